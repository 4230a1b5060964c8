/*
 * Shows the three main inventory rows, and optionally the hotbar as a fourth row, as a grid of
 * 22-unit slots with 2-unit gaps scaled by the slider. update resizes the box to the row count.
 * renderContent draws every slot background first, then draws non-empty stacks in a second pass
 * inside GuiAlphaLayer with the panel alpha.
 */
package fun.quasaza.ui.hud;

import fun.quasaza.systems.hud.HudDesign;
import fun.quasaza.systems.hud.HudElement;
import fun.quasaza.systems.modules.settings.BooleanSetting;
import fun.quasaza.systems.modules.settings.SliderSetting;
import fun.quasaza.utils.render.GuiAlphaLayer;

import net.minecraft.class_1799;
import net.minecraft.class_310;
import net.minecraft.class_332;

public final class InventoryHud extends HudElement {
    private static final float SLOT = 22f;
    private static final float GAP = 2f;
    /**
     * 9 × 22 + 8 × 2 = 214, the same base width as HotbarHud.
     */
    private static final float BASE_WIDTH = SLOT * 9f + GAP * 8f;

    public final SliderSetting scale = addSetting(HudDesign.scaleSetting());
    public final BooleanSetting hotbar = addSetting(new BooleanSetting("Хотбар", "hotbar", "Добавляет четвёртый ряд хотбара", false));

    public InventoryHud(float x, float y) {
        super(x, y, BASE_WIDTH, SLOT * 3f + GAP * 2f);
    }

    @Override
    protected void update(float delta) {
        float s = HudDesign.scale(scale);
        int rows = hotbar.get() ? 4 : 3;
        setWidth(BASE_WIDTH * s);
        // For example, with four rows the height is 4 × 22 + 3 × 2 = 94 before scaling.
        setHeight((SLOT * rows + GAP * (rows - 1)) * s);
    }

    @Override
    protected void renderContent(class_332 ctx, float x, float y, float w, float h, float delta, float alpha) {
        var client = class_310.method_1551();
        if (client.field_1724 == null) return;
        float s = HudDesign.scale(scale);
        int rows = hotbar.get() ? 4 : 3;
        var inventory = client.field_1724.method_31548();
        for (int row = 0; row < rows; row++) {
            for (int column = 0; column < 9; column++) {
                int index = row < 3 ? 9 + row * 9 + column : column;
                float slotX = x + column * (SLOT + GAP) * s;
                float slotY = y + row * (SLOT + GAP) * s;
                drawSlot(ctx, slotX, slotY, SLOT * s, alpha);
            }
        }
        GuiAlphaLayer.render(ctx, alpha, () -> {
            for (int row = 0; row < rows; row++) {
                for (int column = 0; column < 9; column++) {
                    // Rows 0 to 2 read inventory indices 9..35 (row 1 reads 18..26), and row 3
                    // reads 0..8, so the hotbar row is drawn last, at the bottom.
                    int index = row < 3 ? 9 + row * 9 + column : column;
                    var stack = inventory.method_5438(index);
                    if (stack.method_7960()) continue;
                    float slotX = x + column * (SLOT + GAP) * s;
                    float slotY = y + row * (SLOT + GAP) * s;
                    // The 3-unit inset centres a 16-unit item in a 22-unit slot, since (22 − 16) /
                    // 2 = 3.
                    drawStack(ctx, client, stack, slotX + 3f * s, slotY + 3f * s, s);
                }
            }
        });
    }

    private static void drawSlot(class_332 ctx, float x, float y, float size, float alpha) {
        HudDesign.drawItemSlot(ctx, x, y, size, alpha, false);
    }

    private static void drawStack(class_332 ctx, class_310 client, class_1799 stack, float x, float y, float scale) {
        ctx.method_51448().method_22903();
        ctx.method_51448().method_46416(x, y, 30f);
        ctx.method_51448().method_22905(scale, scale, 1f);
        ctx.method_51427(stack, 0, 0);
        ctx.method_51431(client.field_1772, stack, 0, 0);
        ctx.method_51448().method_22909();
    }
}
