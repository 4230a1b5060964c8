// Stand-in for Minecraft 1.21.4 class_1109 (PositionedSoundInstance): a sound event with category, volume, pitch, seed and position (relative sounds sit at 0,0,0).
package net.minecraft;

public class class_1109 implements class_1113 {
    private final class_3414 sound;
    private final class_3419 category;
    private final float volume, pitch;
    private final long seed;
    private final double x, y, z;
    private final boolean relative;

    public class_1109(class_3414 sound, class_3419 category, float volume, float pitch, long seed, double x, double y, double z) { this(sound, category, volume, pitch, seed, x, y, z, false); }

    private class_1109(class_3414 sound, class_3419 category, float volume, float pitch, long seed, double x, double y, double z, boolean relative) {
        this.sound = sound;
        this.category = category;
        this.volume = volume;
        this.pitch = pitch;
        this.seed = seed;
        this.x = x;
        this.y = y;
        this.z = z;
        this.relative = relative;
    }

    /**
     * Seed fixed at 0 here; Minecraft gives each such sound a random seed.
     */
    public static class_1109 method_4757(class_3414 sound, float pitch, float volume) { return new class_1109(sound, class_3419.field_15250, volume, pitch, 0L, 0.0, 0.0, 0.0, true); }

    @Override
    public class_2960 method_4775() { return sound.method_14833(); }
}
