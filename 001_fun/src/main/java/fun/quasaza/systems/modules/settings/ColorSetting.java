package fun.quasaza.systems.modules.settings;

import java.awt.Color;

/**
 * Color setting with RGB + optional Alpha.
 * Color is stored as ARGB int: 0xAARRGGBB.
 *
 * <p>Supports:
 * <ul>
 *   <li>RGBA values (0-255 each)</li>
 *   <li>RGB only mode (alpha always 255)</li>
 *   <li>HSB/HSV system conversion</li>
 * </ul>
 */
public class ColorSetting extends Setting<Integer> {

    private final boolean allowAlpha;

    /**
     * Create a color setting with optional alpha channel.
     *
     * @param name        setting name
     * @param id          unique id
     * @param description tooltip text
     * @param defaultColor default ARGB color (0xAARRGGBB)
     * @param allowAlpha  if false, alpha is always forced to 255
     */
    public ColorSetting(String name, String id, String description, int defaultColor, boolean allowAlpha) {
        // The default is stored without passing through validate, so its alpha is forced only on
        // the first set.
        super(name, id, description, defaultColor);
        this.allowAlpha = allowAlpha;
    }

    public ColorSetting(String name, String id, int defaultColor) {
        this(name, id, "", defaultColor, true);
    }

    public ColorSetting(String name, String id, String description, int defaultColor) {
        this(name, id, description, defaultColor, true);
    }

    @Override
    protected Integer validate(Integer value) {
        if (!allowAlpha) {
            // With alpha disabled every set ends up opaque, e.g. 0x80FF0000 is stored as
            // 0xFFFF0000, so setAlpha and eight-digit loads cannot add transparency.
            return 0xFF000000 | (value & 0x00FFFFFF);
        }
        return value;
    }

    // --- Channel getters ---

    /** @return Red channel 0-255 */
    public int getRed() { return (get() >> 16) & 0xFF; }

    /** @return Green channel 0-255 */
    public int getGreen() { return (get() >> 8) & 0xFF; }

    /** @return Blue channel 0-255 */
    public int getBlue() { return get() & 0xFF; }

    /** @return Alpha channel 0-255 */
    public int getAlpha() { return (get() >> 24) & 0xFF; }

    // --- Channel getters as float (0.0 - 1.0) ---

    public float getRedF() { return getRed() / 255f; }
    public float getGreenF() { return getGreen() / 255f; }
    public float getBlueF() { return getBlue() / 255f; }
    public float getAlphaF() { return getAlpha() / 255f; }

    // --- Channel setters ---

    public void setRed(int r) {
        set((get() & 0xFF00FFFF) | ((r & 0xFF) << 16));
    }

    /**
     * Each channel setter masks its input to 0-255, so 256 becomes 0 and -1 becomes 255, and it
     * leaves the other three channels unchanged.
     */
    public void setGreen(int g) {
        set((get() & 0xFFFF00FF) | ((g & 0xFF) << 8));
    }

    public void setBlue(int b) {
        set((get() & 0xFFFFFF00) | (b & 0xFF));
    }

    public void setAlpha(int a) {
        set((get() & 0x00FFFFFF) | ((a & 0xFF) << 24));
    }

    /**
     * Set all channels at once.
     *
     * @param r red   0-255
     * @param g green 0-255
     * @param b blue  0-255
     * @param a alpha 0-255
     */
    public void setRGBA(int r, int g, int b, int a) {
        set(((a & 0xFF) << 24) | ((r & 0xFF) << 16) | ((g & 0xFF) << 8) | (b & 0xFF));
    }

    /**
     * Set color from HSB float values (hue, saturation, brightness all 0-1).
     */
    public void setFromHSB(float hue, float saturation, float brightness) {
        // Color.HSBtoRGB returns an opaque color; only its RGB bits are used, so the current alpha
        // is kept.
        int rgb = Color.HSBtoRGB(hue, saturation, brightness);
        set((get() & 0xFF000000) | (rgb & 0x00FFFFFF));
    }

    /**
     * @return Color as float HSB array [hue, saturation, brightness]
     */
    public float[] getHSB() {
        // Alpha is ignored. Each of the three results is in [0,1].
        return Color.RGBtoHSB(getRed(), getGreen(), getBlue(), null);
    }

    /**
     * Check if alpha channel editing is enabled.
     */
    public boolean hasAlpha() { return allowAlpha; }

    @Override
    public Object serialize() {
        // Always eight uppercase hex digits with alpha first, e.g. opaque red is "#FFFF0000".
        return String.format("#%08X", get());
    }

    @Override
    public void deserialize(Object data) {
        if (data instanceof String s) {
            try {
                // Support both #RRGGBB and #AARRGGBB
                s = s.replace("#", "");
                // Every '#' is removed, not only a leading one. Any length other than 6 or 8
                // leaves the color unchanged. Eight digits are parsed as a long because values
                // from 80000000 up overflow Integer.parseInt; the int cast keeps the low 32 bits.
                if (s.length() == 6) {
                    // RGB only - add full alpha
                    set(0xFF000000 | Integer.parseInt(s, 16));
                } else if (s.length() == 8) {
                    // ARGB
                    set((int) Long.parseLong(s, 16));
                }
            } catch (NumberFormatException ignored) {}
        } else if (data instanceof Number n) {
            set(n.intValue());
        }
    }
}
