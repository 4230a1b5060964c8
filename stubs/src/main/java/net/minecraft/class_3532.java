// Stand-in for Minecraft 1.21.4 class_3532 (MathHelper): the clamps, roundings, trigonometry and interpolations this project calls.
package net.minecraft;

public class class_3532 {
    public static int method_15340(int value, int min, int max) { return Math.min(Math.max(value, min), max); }

    public static long method_53062(long value, long min, long max) { return Math.min(Math.max(value, min), max); }

    public static float method_15363(float value, float min, float max) { return value < min ? min : Math.min(value, max); }

    public static double method_15350(double value, double min, double max) { return value < min ? min : Math.min(value, max); }

    public static float method_15355(float value) { return (float) Math.sqrt(value); }

    public static int method_15357(double value) { return (int) Math.floor(value); }

    public static int method_15375(float value) { return (int) Math.floor(value); }

    public static int method_15384(double value) { return (int) Math.ceil(value); }

    /**
     * Exact Math.sin and Math.cos here, unlike Minecraft, which reads its sine from a precomputed
     * table.
     */
    public static float method_15374(float radians) { return (float) Math.sin(radians); }

    public static float method_15362(float radians) { return (float) Math.cos(radians); }

    // Wraps an angle into [-180, 180).
    public static float method_15393(float degrees) {
        float wrapped = degrees % 360.0F;
        if (wrapped >= 180.0F) wrapped -= 360.0F;
        if (wrapped < -180.0F) wrapped += 360.0F;
        return wrapped;
    }

    public static double method_16436(double delta, double start, double end) { return start + delta * (end - start); }

    public static float method_16439(float delta, float start, float end) { return start + delta * (end - start); }

    // Interpolates along the shorter way round the circle.
    public static float method_17821(float delta, float start, float end) { return start + delta * method_15393(end - start); }
}
