/*
 * Float setting bounded by minimum and maximum, with a step size kept for callers.
 */
package fun.quasaza.port;

import java.util.function.Supplier;

public class NumberSetting extends Setting {
    public float value;
    public final float minimum;
    public final float maximum;
    public final float step;

    public NumberSetting(String name, float value, float minimum, float maximum, float step, boolean percent) {
        this.name = name;
        this.minimum = minimum;
        this.maximum = maximum;
        this.step = step;
        // The constructor stores value without clamping, so a starting value outside the range
        // stays until invoke is called.
        this.value = value;
    }

    public float getValue() {
        return value;
    }

    /**
     * Clamps into [minimum, maximum]: with range 0..10, 12 becomes 10 and -3 becomes 0; step is
     * not applied here.
     */
    public void invoke(float value) {
        this.value = Math.max(minimum, Math.min(maximum, value));
    }

    public NumberSetting setVisibilityCondition(Supplier<Boolean> condition) {
        this.visibilityCondition = condition;
        return this;
    }
}
