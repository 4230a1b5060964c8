// Stand-in for Minecraft 1.21.4 class_9919 (InactivityFpsLimiter): the frame rate the client may run at, here the max FPS option.
package net.minecraft;

public class class_9919 {
    private final class_315 options;

    public class_9919(class_315 options) { this.options = options; }

    /**
     * Always the max FPS option; Minecraft lowers it while the window is minimized or the player
     * has been idle.
     */
    public int method_61937() { return options.method_42524().method_41753(); }
}
