/*
 * Color helpers that work on packed ARGB ints: one replaces a color's alpha byte, the other blends
 * the two HUD accent colors along a cosine wave driven by the clock.
 */
package fun.quasaza.port;

import fun.quasaza.systems.modules.modules.client.CustomTheme;

public final class ColorUtils {
    private ColorUtils() {
    }

    /**
     * Alpha is clamped to 0..255 before the shift, so 300 becomes 255 and -5 becomes 0, while the
     * low 24 RGB bits of color pass through unchanged.
     */
    public static int compute29(int color, int alpha) {
        return (Math.max(0, Math.min(255, alpha)) << 24) | (color & 0x00FFFFFF);
    }

    public static int compute40(int offset) {
        int first = CustomTheme.hudAccent();
        int second = CustomTheme.hudAccentLight();
        // The clock in 10 ms units plus offset, taken modulo 1000, repeats every 10 seconds; an
        // offset of 250 puts the wave a quarter cycle ahead.
        float phase = ((System.currentTimeMillis() / 10L + offset) % 1000L) / 1000F;
        // mix runs 0 to 1 and back: phase 0 gives 0 (the first accent), phase 0.5 gives 1 (the
        // light accent).
        float mix = 0.5F - 0.5F * (float) Math.cos(phase * Math.PI * 2.0D);
        int r = Math.round(((first >> 16) & 0xFF) + ((((second >> 16) & 0xFF) - ((first >> 16) & 0xFF)) * mix));
        int g = Math.round(((first >> 8) & 0xFF) + ((((second >> 8) & 0xFF) - ((first >> 8) & 0xFF)) * mix));
        int b = Math.round((first & 0xFF) + (((second & 0xFF) - (first & 0xFF)) * mix));
        return 0xFF000000 | (r << 16) | (g << 8) | b;
    }
}
