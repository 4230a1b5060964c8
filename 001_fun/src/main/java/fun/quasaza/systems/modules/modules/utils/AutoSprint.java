/*
 * Module that, while enabled and in game, holds down key binding field_1867 every tick. It also
 * calls method_5728(true) when forward input is high and a few player conditions hold. When the
 * module is off, onTick releases the key if it is pressed, and onDisable does the same, so the key
 * is not left held down.
 */
package fun.quasaza.systems.modules.modules.utils;

import fun.quasaza.systems.modules.Module;
import fun.quasaza.systems.modules.api.Category;
import fun.quasaza.systems.modules.api.Register;

@Register(name = "Auto Sprint", id = "auto_sprint", description = "Автоматически зажимает клавишу бега при движении вперед", category = Category.UTILS)
public final class AutoSprint extends Module {
    private static AutoSprint INSTANCE;

    public AutoSprint() { INSTANCE = this; }

    public static AutoSprint getInstance() { return INSTANCE; }

    @Override
    public void onTick() {
        if (!isInGame() || mc.field_1690 == null) return;

        if (!isEnabled()) {
            if (mc.field_1690.field_1867.method_1434()) mc.field_1690.field_1867.method_23481(false);
            return;
        }

        // Держим клавишу спринта всегда зажатой
        mc.field_1690.field_1867.method_23481(true);

        // Дополнительно включаем спринт напрямую, если игрок движется вперёд
        if (mc.field_1724.field_3913 != null
                && mc.field_1724.field_3913.field_3905 > 0.8f
                && !mc.field_1724.method_5624()
                && !mc.field_1724.method_5715()
                && !mc.field_1724.method_6115()
                && mc.field_1724.method_7344().method_7586() > 6) {
            // Reached only when field_3913 exists, its field_3905 exceeds 0.8, the three player
            // checks are false and method_7344().method_7586() exceeds 6. With input 1.0 and a
            // value of 20, sprint is set.
            mc.field_1724.method_5728(true);
        }
    }

    @Override
    protected void onDisable() {
        if (mc.field_1690 != null && mc.field_1690.field_1867.method_1434()) {
            mc.field_1690.field_1867.method_23481(false);
        }
    }
}
