/*
 * Once per configurable cooldown, scans each stack from method_5661 and reports in chat the first
 * non-empty one whose remaining durability percentage is at or below the threshold. The cooldown
 * starts only when a message is sent.
 */
package fun.quasaza.systems.modules.modules.utils;

import fun.quasaza.systems.modules.Module;
import fun.quasaza.systems.modules.api.Category;
import fun.quasaza.systems.modules.api.Register;
import fun.quasaza.systems.modules.settings.SliderSetting;
import fun.quasaza.utils.player.ClientActionUtil;

import net.minecraft.class_1799;

@Register(name = "Low Armor Notify", id = "low_armor_notify", description = "Предупреждает о низкой прочности брони", category = Category.UTILS)
public class LowArmorNotify extends Module {

    private final SliderSetting threshold = add(new SliderSetting("Порог %", "threshold", 15, 5, 50, 1));
    private final SliderSetting delaySec  = add(new SliderSetting("Задержка (сек)", "delay", 30, 5, 120, 5));

    /**
     * Starting at 0 lets the first check run immediately.
     */
    private long lastNotify = 0;

    @Override
    public void onTick() {
        if (!ClientActionUtil.inGame() || mc.field_1724 == null) return;
        long now = System.currentTimeMillis();
        // A delay of 30 gives 30000 ms. lastNotify changes only after a message, so while nothing
        // is low the check runs on every tick.
        if (now - lastNotify < (long) delaySec.get().intValue() * 1000L) return;

        int pct = threshold.get().intValue();
        for (class_1799 armor : mc.field_1724.method_5661()) {
            if (armor.method_7960()) continue;
            int max = armor.method_7936();
            int cur = max - armor.method_7919();
            // With max 250 and damage 220, cur is 30 and 30*100/250 is 12, which is at or below
            // the default 15, so it reports. Integer division rounds down, so 15.9% counts as 15.
            // The max > 0 test avoids division by zero.
            if (max > 0 && (cur * 100 / max) <= pct) {
                String name = armor.method_7964().getString();
                ClientActionUtil.clientMessage("§c" + name + " §fпрочность §e" + (cur * 100 / max) + "% §7(" + cur + "/" + max + ")");
                lastNotify = now;
                // Only one item is reported per cooldown.
                break;
            }
        }
    }
}
