/*
 * Exposes the kill-sound volume, a slider from 0.0 to 1.0 in steps of 0.05 that starts at 0.8.
 */
package fun.quasaza.systems.modules.modules.utils;

import fun.quasaza.systems.modules.Module;
import fun.quasaza.systems.modules.api.Category;
import fun.quasaza.systems.modules.api.Register;
import fun.quasaza.systems.modules.settings.SliderSetting;

/**
 * Holds only the setting: CombatSoundService detects the kill and plays the sound.
 */
@Register(name = "KillSound", id = "kill_sound", description = "Звук при убийстве", category = Category.UTILS)
public class KillSound extends Module {
    public final SliderSetting volume = add(new SliderSetting("Громкость", "volume", "Громкость звука", 0.8, 0.0, 1.0, 0.05));

    /**
     * Converts the slider's stored number to a float; at the default it returns 0.8f.
     */
    public float getVolume() {
        return volume.get().floatValue();
    }
}
