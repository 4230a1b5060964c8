/*
 * Gives other code an ARGB tint for an item stack. It returns the colour setting when the stack's
 * registry identifier has method_12832 equal to "mace" and the player's field_6017 exceeds 1.5,
 * and 0 otherwise. colorForStack, reached through getInstance, is the only entry point.
 */
package fun.quasaza.systems.modules.modules.visual;

import fun.quasaza.systems.modules.Module;
import fun.quasaza.systems.modules.api.Category;
import fun.quasaza.systems.modules.api.Register;
import fun.quasaza.systems.modules.settings.ColorSetting;

import net.minecraft.class_1799;
import net.minecraft.class_7923;

/**
 * Tints mace slots while a fall is long enough for a smash attack (more than 1.5 blocks).
 */
@Register(name = "Mace Indicator", id = "mace_indicator", description = "Подсвечивает булаву, когда удар с падения готов", category = Category.VISUAL)
public class MaceIndicator extends Module {
    private static final float SMASH_FALL_DISTANCE = 1.5F;
    private static MaceIndicator INSTANCE;

    public final ColorSetting color = add(new ColorSetting("Цвет", "color", "Цвет подсветки слота", 0x8032FF64));

    public MaceIndicator() {
        INSTANCE = this;
    }

    public static MaceIndicator getInstance() {
        return INSTANCE;
    }

    /**
     * ARGB tint for the slot; an alpha byte of 0 means no tint.
     */
    public int colorForStack(class_1799 stack) {
        // Empty stacks, a null stack and the absence of a player all give 0.
        if (stack == null || stack.method_7960() || mc.field_1724 == null) return 0;
        if (!"mace".equals(class_7923.field_41178.method_10221(stack.method_7909()).method_12832())) return 0;
        // The comparison is strict, so at exactly 1.5 there is no tint. The module's enabled state
        // is not checked here.
        return mc.field_1724.field_6017 > SMASH_FALL_DISTANCE ? color.get() : 0;
    }
}
