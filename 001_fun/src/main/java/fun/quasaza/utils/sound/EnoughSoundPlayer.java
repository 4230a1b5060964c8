/*
 * Plays custom sounds from the "enough" namespace by short path: fixed-volume interface cues, hit
 * sounds picked by a style name, and a kill sound at the caller's volume. Every public method goes
 * through playCustom. It builds the identifier, creates the event with method_47908, clamps volume
 * and pitch, and passes the result to method_1483's method_4873.
 */
package fun.quasaza.utils.sound;

import net.minecraft.class_1109;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3414;

public final class EnoughSoundPlayer {
    private EnoughSoundPlayer() {
    }

    public static void playModuleToggle(boolean on) {
        playCustom(on ? "ui.en" : "ui.dis", 0.9f, 1.0f);
    }

    public static void playScroll() {
        playCustom("ui.scroll", 0.75f, 1.0f);
    }

    public static void playSlider() {
        playCustom("ui.slider", 0.75f, 1.0f);
    }

    public static void playWarn() {
        playCustom("ui.warn", 0.9f, 1.0f);
    }

    public static void playEvent() {
        playCustom("ui.event", 0.95f, 1.0f);
    }

    public static void playMenuOpen() {
        playCustom("ui.menu_open", 0.9f, 1.0f);
    }

    public static void playMenuClose() {
        playCustom("ui.menu_close", 0.9f, 1.0f);
    }

    /**
     * The style match ignores case, so "PEW" gives hit.pew, while null, an empty string or an
     * unknown style all fall back to hit.bell.
     */
    public static void playHit(String style, float volume) {
        String key;
        String variant = style == null ? "" : style.toLowerCase();
        switch (variant) {
            case "magic" -> key = "hit.magic";
            case "run" -> key = "hit.run";
            case "pew" -> key = "hit.pew";
            case "bell" -> key = "hit.bell";
            default -> key = "hit.bell";
        }
        playCustom(key, volume, 1.0f);
    }

    public static void playKill(float volume) {
        playCustom("kill.kill", volume, 1.0f);
    }

    private static void playCustom(String soundPath, float volume, float pitch) {
        class_310 client = class_310.method_1551();
        // Does nothing, silently, when there is no client or no sound manager to play through.
        if (client == null || client.method_1483() == null) {
            return;
        }

        class_2960 id = class_2960.method_60655("enough", soundPath);
        class_3414 event = class_3414.method_47908(id);
        // Volume is clamped to 0–1 and pitch to 0.5–2, so a volume of 1.4 plays at 1.0 and -0.2
        // plays at 0.
        float v = Math.max(0.0f, Math.min(1.0f, volume));
        float p = Math.max(0.5f, Math.min(2.0f, pitch));
        // method_4757 takes pitch before volume, which is why p comes first here.
        client.method_1483().method_4873(class_1109.method_4757(event, p, v));
    }
}
