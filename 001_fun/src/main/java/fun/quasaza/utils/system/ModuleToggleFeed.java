/*
 * Keeps the latest module on/off change for 3.2 seconds and forwards each change straight to the
 * HUD notification center. getActive returns it until it expires, then clears it on that read.
 * Blank names are neither stored nor forwarded.
 */
package fun.quasaza.utils.system;

import fun.quasaza.systems.hud.HudNotificationCenter;

public final class ModuleToggleFeed {
    private static final long SHOW_MS = 3200L;

    private static volatile ToggleEvent active;

    private ModuleToggleFeed() {
    }

    public static void push(String moduleName, boolean enabled) {
        if (moduleName == null || moduleName.isBlank()) return;
        active = new ToggleEvent(moduleName, enabled, System.currentTimeMillis() + SHOW_MS);
        HudNotificationCenter.module(moduleName, enabled);
    }

    public static ToggleEvent getActive() {
        final ToggleEvent event = active;
        if (event == null) return null;
        if (System.currentTimeMillis() > event.expiresAtMs()) {
            active = null;
            return null;
        }
        return event;
    }

    public record ToggleEvent(String moduleName, boolean enabled, long expiresAtMs) {
        public String formattedText() {
            // Appends the on or off word to the module name.
            return moduleName + (enabled ? " включен" : " выключен");
        }
    }
}
