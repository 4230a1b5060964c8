/*
 * Remembers the last player hit and, each tick while the display time lasts, writes that player's
 * name and combined health into the client's overlay message. recordAttack is called from outside
 * with the victim and stamps the time. onTick either shows the text or, once the target fails a
 * check or the time runs out, drops it. Disabling drops it too.
 */
package fun.quasaza.systems.modules.modules.visual;

import fun.quasaza.systems.modules.Module;
import fun.quasaza.systems.modules.api.Category;
import fun.quasaza.systems.modules.api.Register;
import fun.quasaza.systems.modules.settings.SliderSetting;

import java.util.Locale;

import net.minecraft.class_124;
import net.minecraft.class_1657;
import net.minecraft.class_2561;

/**
 * After hitting a player, shows their health (with absorption) in the action bar for a while.
 */
@Register(name = "Health Indicator", id = "health_indicator", description = "Показывает здоровье игрока, которого вы ударили", category = Category.VISUAL)
public class HealthIndicator extends Module {
    private static HealthIndicator INSTANCE;

    public final SliderSetting duration = add(new SliderSetting("Время показа", "duration", "Сколько секунд показывать после удара", 3.0, 1.0, 10.0, 0.5, "s"));

    private class_1657 target;
    /**
     * Wall-clock milliseconds of the last recorded hit. It is compared against duration, which is
     * in seconds.
     */
    private long lastAttackMs;

    public HealthIndicator() {
        INSTANCE = this;
    }

    public static HealthIndicator getInstance() {
        return INSTANCE;
    }

    public void recordAttack(class_1657 victim) {
        // Hits while disabled are ignored. A new hit replaces the previous target and restarts the
        // timer.
        if (!isEnabled() || victim == null) return;
        target = victim;
        lastAttackMs = System.currentTimeMillis();
    }

    @Override
    public void onTick() {
        if (target == null) return;
        // With the default 3.0 seconds, the text stays until more than 3000 ms have passed since
        // the hit. Leaving the game also ends it at once.
        if (!isInGame() || target.method_31481() || target.method_6032() <= 0.0F
                || System.currentTimeMillis() - lastAttackMs > duration.get() * 1000.0) {
            target = null;
            return;
        }
        // Locale.ROOT keeps the decimal separator a dot. For example, 14.5 prints as "14.5 ❤" in
        // red after the name.
        float health = target.method_6032() + target.method_6067();
        mc.field_1705.method_1758(class_2561.method_43470(target.method_5477().getString() + " ")
                .method_10852(class_2561.method_43470(String.format(Locale.ROOT, "%.1f ❤", health)).method_27692(class_124.field_1061)), false);
    }

    @Override
    protected void onDisable() {
        target = null;
    }
}
