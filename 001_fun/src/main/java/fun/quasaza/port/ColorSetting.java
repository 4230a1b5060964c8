/*
 * Holds a packed ARGB colour int with a name, starting from a hue and replaceable with any
 * java.awt.Color.
 */
package fun.quasaza.port;

import java.awt.Color;
import java.util.function.Supplier;

public class ColorSetting extends Setting {
    private int color;

    /**
     * The float is a hue in 0..1 turned into a fully saturated, opaque color, so 0f gives red.
     */
    public ColorSetting(String name, float hue) {
        this.name = name;
        // HSBtoRGB sets the top byte to 0xFF, so the starting colour is opaque; a hue of 0.5 gives
        // cyan, 0xFF00FFFF.
        this.color = Color.HSBtoRGB(hue, 1f, 1f);
    }

    /**
     * Keeps the given color's alpha.
     */
    public void invoke(Color color) {
        this.color = color.getRGB();
    }

    public int getColor() {
        return color;
    }

    public ColorSetting setVisibilityCondition(Supplier<Boolean> condition) {
        // Returns this, so the call can be chained after the constructor.
        this.visibilityCondition = condition;
        return this;
    }
}
