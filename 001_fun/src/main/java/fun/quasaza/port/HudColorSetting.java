/*
 * Color setting built from a java.awt Color, with a chained setter for its visibility condition.
 */
package fun.quasaza.port;

import java.awt.Color;
import java.util.function.Supplier;

public class HudColorSetting extends ColorSetting {
    public HudColorSetting(String name, Color color) {
        super(name, 0f);
        invoke(color);
    }

    /**
     * Returns this so the call can follow the constructor in one expression.
     */
    public HudColorSetting resolve(Supplier<Boolean> condition) {
        setVisibilityCondition(condition);
        return this;
    }
}
