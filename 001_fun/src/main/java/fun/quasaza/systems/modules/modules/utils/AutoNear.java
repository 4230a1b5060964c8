/*
 * Module that, while in game with method_1562 present, passes "near max" to method_45730 at most
 * once per configured interval of 10 to 300 seconds, timed by wall-clock milliseconds.
 */
package fun.quasaza.systems.modules.modules.utils;

import fun.quasaza.systems.modules.Module;
import fun.quasaza.systems.modules.api.Category;
import fun.quasaza.systems.modules.api.Register;
import fun.quasaza.systems.modules.settings.SliderSetting;

@Register(
        name = "Auto Near",
        id = "autonear",
        description = "Автоматически отправляет команду /near max через заданный интервал",
        category = Category.UTILS
)
public class AutoNear extends Module {
    private static AutoNear INSTANCE;

    public final SliderSetting delaySeconds = add(new SliderSetting(
            "Задержка (сек)", "delay",
            "Интервал между отправкой команд /near в секундах",
            60.0, 10.0, 300.0, 10.0
    ));

    private long lastCommandMs = 0L;

    public AutoNear() {
        INSTANCE = this;
    }

    public static AutoNear getInstance() {
        return INSTANCE;
    }

    @Override
    public void onTick() {
        if (!isInGame() || mc.method_1562() == null) return;
        long now = System.currentTimeMillis();
        // The interval is kept at 10 seconds or more, so the default 60 gives 60000 ms between
        // sends.
        long delayMs = Math.max(10L, delaySeconds.get().longValue()) * 1000L;
        if (now - lastCommandMs < delayMs) return;
        mc.method_1562().method_45730("near max");
        lastCommandMs = now;
    }

    @Override
    protected void onDisable() {
        // Resetting to zero makes the first tick after re-enabling send at once, since now minus
        // zero exceeds any interval.
        lastCommandMs = 0;
    }
}
