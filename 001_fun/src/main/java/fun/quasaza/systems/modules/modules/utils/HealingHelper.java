/*
 * Chooses a slot highlight colour for golden and enchanted golden apples, each taken from its own
 * colour setting. The slot renderer reaches the live instance through getInstance, which the
 * constructor sets, and calls colorForStack for each stack. Every other item maps to 0.
 */
package fun.quasaza.systems.modules.modules.utils;

import fun.quasaza.systems.modules.Module;
import fun.quasaza.systems.modules.api.Category;
import fun.quasaza.systems.modules.api.Register;
import fun.quasaza.systems.modules.settings.ColorSetting;

import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;

@Register(name = "Healing Helper", id = "healing_helper", description = "Подсвечивает лечащие предметы в слотах", category = Category.UTILS)
public final class HealingHelper extends Module {
    private static HealingHelper INSTANCE;

    /**
     * Both defaults carry 0x60 in the alpha byte, so the highlight is translucent over the item.
     */
    private final ColorSetting goldenApple = add(new ColorSetting("Золотое яблоко", "golden_apple", "Цвет подсветки золотого яблока", 0x60FFD700));
    private final ColorSetting enchantedApple = add(new ColorSetting("Чарка", "enchanted_apple", "Цвет подсветки зачарованного золотого яблока", 0x60FF55FF));

    public HealingHelper() {
        INSTANCE = this;
    }

    public static HealingHelper getInstance() {
        return INSTANCE;
    }

    /**
     * ARGB tint for the slot; 0 (alpha 0) means no tint. Called per slot per frame, so it only
     * compares the item.
     */
    public int colorForStack(class_1799 stack) {
        // Null and empty stacks return 0 before the item is even read.
        if (stack == null || stack.method_7960()) return 0;
        class_1792 item = stack.method_7909();
        if (item == class_1802.field_8463) return goldenApple.get();
        if (item == class_1802.field_8367) return enchantedApple.get();
        return 0;
    }
}
