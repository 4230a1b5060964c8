/*
 * A module whose static playHit builds a sound event from the selected mode and passes it, with
 * the volume slider value, to mc.field_1687.method_8486. It also exposes the replaceCrit toggle to
 * callers through shouldReplaceCrit. playHit works only after the constructor has stored an
 * instance in INSTANCE.
 */
package fun.quasaza.systems.modules.modules.utils;

import fun.quasaza.systems.modules.Module;
import fun.quasaza.systems.modules.api.Category;
import fun.quasaza.systems.modules.api.Register;
import fun.quasaza.systems.modules.settings.BooleanSetting;
import fun.quasaza.systems.modules.settings.ModeSetting;
import fun.quasaza.systems.modules.settings.SliderSetting;

import net.minecraft.class_2960;
import net.minecraft.class_3414;
import net.minecraft.class_3419;

@Register(name = "HitSound", id = "hit_sound", description = "Звук при ударе", category = Category.UTILS)
public class HitSound extends Module {
    /**
     * Set by the constructor, so the last instance built wins. playHit does nothing while it is
     * null.
     */
    public static HitSound INSTANCE;

    public final ModeSetting sound = add(new ModeSetting("Звук", "sound", "Звук",
        "bell",
        "bell", "magic", "pew", "run", "bonk",
        "hit1", "hit2", "hit3",
        "moan1", "moan2", "moan3", "moan4",
        "pop", "uwu"
    ));

    public final SliderSetting volume = add(new SliderSetting("Громкость", "volume", "Громкость звука", 0.8, 0.0, 1.0, 0.05));

    public final BooleanSetting replaceCrit = add(new BooleanSetting("Заменять крит", "replace_crit", "Отключать ванильный звук критического удара", true));

    public HitSound() {
        INSTANCE = this;
    }

    public static void playHit() {
        // Returns early unless the module exists and is enabled and both mc.field_1724 and
        // mc.field_1687 are non-null, because both are dereferenced below.
        if (INSTANCE == null || !INSTANCE.isEnabled() || mc.field_1724 == null || mc.field_1687 == null) return;
        // The mode "bell" yields the path "hit.bell", which is paired with the namespace string
        // "enough" to build the event.
        String soundName = "hit." + INSTANCE.sound.get().toLowerCase();
        class_3414 event = class_3414.method_47908(class_2960.method_60655("enough", soundName));
        // The volume is the slider value (0.0 to 1.0 in 0.05 steps, default 0.8) narrowed to
        // float; the remaining arguments are fixed.
        mc.field_1687.method_8486(mc.field_1724.method_23317(), mc.field_1724.method_23318(), mc.field_1724.method_23321(),
            event, class_3419.field_15248, INSTANCE.volume.get().floatValue(), 1.0f, false);
    }

    public boolean shouldReplaceCrit() {
        return replaceCrit.get();
    }
}
