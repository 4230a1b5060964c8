// Stand-in for Minecraft 1.21.4 class_1293 (StatusEffectInstance): effect, duration in ticks (-1 = infinite), amplifier and display flags.
package net.minecraft;

public class class_1293 {
    private final class_6880<class_1291> type;
    private final int duration;
    private final int amplifier;
    private final boolean ambient, showParticles, showIcon;

    public class_1293(class_6880<class_1291> type, int duration, int amplifier) { this(type, duration, amplifier, false, true); }

    public class_1293(class_6880<class_1291> type, int duration, int amplifier, boolean ambient, boolean showParticles) { this(type, duration, amplifier, ambient, showParticles, showParticles); }

    public class_1293(class_6880<class_1291> type, int duration, int amplifier, boolean ambient, boolean showParticles, boolean showIcon) {
        this.type = type;
        this.duration = duration;
        this.amplifier = amplifier;
        this.ambient = ambient;
        this.showParticles = showParticles;
        this.showIcon = showIcon;
    }

    public class_6880<class_1291> method_5579() { return type; }
    public int method_5584() { return duration; }
    public int method_5578() { return amplifier; }
    public boolean method_48559() { return duration == -1; }
}
