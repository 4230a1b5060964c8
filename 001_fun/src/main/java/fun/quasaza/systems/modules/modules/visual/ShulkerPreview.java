/*
 * Offers three steps to tooltip code. shouldShow applies the Shift setting, extractContainer reads
 * the class_9334.field_49622 component of the hovered stack, and renderPreview draws the stack
 * name over a 9 by 3 grid of items. renderPreview copies the container into a fixed list of 27
 * entries before drawing, so the grid never shows more than 27 slots.
 */
package fun.quasaza.systems.modules.modules.visual;

import fun.quasaza.systems.modules.Module;
import fun.quasaza.systems.modules.api.Category;
import fun.quasaza.systems.modules.api.Register;
import fun.quasaza.systems.modules.settings.BooleanSetting;

import net.minecraft.class_1799;
import net.minecraft.class_2371;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_9288;
import net.minecraft.class_9334;

/**
 * Replaces the tooltip of container items (shulker boxes) with a grid of their contents.
 */
@Register(name = "Shulker Preview", id = "shulker_preview", description = "Показывает содержимое шалкера при наведении", category = Category.VISUAL)
public class ShulkerPreview extends Module {
    private static final int SLOTS = 27;
    private static final int COLUMNS = 9;
    private static ShulkerPreview INSTANCE;

    public final BooleanSetting onlyShift = add(new BooleanSetting("Только с Shift", "only_shift", "Показывать, только пока зажат Shift", false));

    public ShulkerPreview() {
        INSTANCE = this;
    }

    public static ShulkerPreview getInstance() {
        return INSTANCE;
    }

    public boolean shouldShow() {
        // Always true when onlyShift is off. Otherwise it follows class_437.method_25442 at the
        // moment of the call.
        return !onlyShift.get() || class_437.method_25442();
    }

    /**
     * Null for empty stacks and items without a container component.
     */
    public class_9288 extractContainer(class_1799 stack) {
        if (stack == null || stack.method_7960()) return null;
        return stack.method_58694(class_9334.field_49622);
    }

    public void renderPreview(class_332 context, int mouseX, int mouseY, class_9288 container, class_1799 stack) {
        // Every slot starts as class_1799.field_8037, and the loop skips slots that are still
        // empty after the copy.
        class_2371<class_1799> items = class_2371.method_10213(SLOTS, class_1799.field_8037);
        container.method_57492(items);
        // Nine slots of 18 plus 8 of padding make 170 wide. Three rows of 18 plus 20 for the title
        // make 74 high.
        int width = COLUMNS * 18 + 8;
        int height = SLOTS / COLUMNS * 18 + 20;
        // Placed like a vanilla tooltip, moved back inside the screen when it would overflow.
        int x = Math.max(4, Math.min(mouseX + 12, mc.method_22683().method_4486() - width - 4));
        // Example: on a screen 480 high with the mouse at y 460, min(448, 480 - 74 - 4 = 402)
        // gives 402. The outer max keeps the box at least 4 from the top.
        int y = Math.max(4, Math.min(mouseY - 12, mc.method_22683().method_4502() - height - 4));
        context.method_51448().method_22903();
        // Pushed 400 units forward so the box is drawn in front of the screen's other items. The
        // matching pop is at the end.
        context.method_51448().method_46416(0.0F, 0.0F, 400.0F);
        context.method_25294(x - 1, y - 1, x + width + 1, y + height + 1, 0xF0100010);
        context.method_25294(x, y, x + width, y + height, 0xFF2A1A3A);
        context.method_25303(mc.field_1772, stack.method_7964().getString(), x + 4, y + 4, 0xFFFFFFFF);
        for (int i = 0; i < SLOTS; i++) {
            int slotX = x + 4 + (i % COLUMNS) * 18;
            int slotY = y + 16 + (i / COLUMNS) * 18;
            // Every slot gets a translucent backing, empty ones included, so the grid shape stays
            // visible.
            context.method_25294(slotX, slotY, slotX + 16, slotY + 16, 0x40FFFFFF);
            class_1799 item = items.get(i);
            if (item.method_7960()) continue;
            context.method_51427(item, slotX, slotY);
            context.method_51431(mc.field_1772, item, slotX, slotY);
        }
        context.method_51448().method_22909();
    }
}
