/*
 * Time-based interpolation of a double between a start and a target. animateTo sets up an ease,
 * check() must be called each frame to move the value along it, and measure3 reads the last
 * computed value; without check() the value never changes.
 */
package fun.quasaza.port;

public class EasedAnimation {
    private double from;
    private double to;
    private double value;
    private long start;
    private double durationMs;
    private EasingFunction easing = Easings.EASE_OUT_QUART;

    /**
     * Jumps straight to the value and stops any running ease.
     */
    public void invoke(double value) {
        this.from = value;
        this.to = value;
        this.value = value;
        this.durationMs = 0.0D;
    }

    /**
     * Advances the value along the current ease; it lands exactly on the target once the duration
     * has passed.
     */
    public void check() {
        // Zero duration, as set by invoke(double), counts as finished at once; 250 ms into a 500
        // ms ease, progress is 0.5 and EASE_OUT_QUART puts the value 0.9375 of the way.
        double progress = durationMs <= 0.0D ? 1.0D : Math.min(1.0D, (System.currentTimeMillis() - start) / durationMs);
        value = progress >= 1.0D ? to : from + (to - from) * easing.ease(progress);
    }

    /**
     * Duration is in seconds. Only a changed target restarts the ease, from the current value.
     */
    public void animateTo(float target, double duration, EasingFunction easing) {
        if (target == to) return;
        this.from = value;
        this.to = target;
        this.start = System.currentTimeMillis();
        this.durationMs = duration * 1000.0D;
        this.easing = easing;
    }

    public float measure3() {
        return (float) value;
    }
}
