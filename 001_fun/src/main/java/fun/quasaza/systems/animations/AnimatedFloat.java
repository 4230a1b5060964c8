/*
 * Eases a float from its value at the last retarget toward a target over a fixed duration, working
 * out the position from the wall clock on every value call.
 */
package fun.quasaza.systems.animations;

public final class AnimatedFloat {
    private float current;
    private float target;
    private float from;
    private long startMs;
    private long durationMs;
    private Easing easing;

    public AnimatedFloat(float initial, long durationMs, Easing easing) {
        this.current = initial;
        this.target = initial;
        this.from = initial;
        this.durationMs = Math.max(1L, durationMs);
        this.easing = easing == null ? Easing.OUT_CUBIC : easing;
        this.startMs = System.currentTimeMillis();
    }

    public void setTarget(float target) {
        // Targets within 0.0001 of the current one are ignored, so repeating a target does not
        // restart the motion. Otherwise the eased value at this moment becomes the new start, so
        // retargeting partway continues smoothly instead of jumping.
        if (Math.abs(this.target - target) < 0.0001f) return;
        this.from = value();
        this.target = target;
        this.startMs = System.currentTimeMillis();
    }

    public float value() {
        // Elapsed time over the duration, passed through Easing.clamp: 50 ms of a 200 ms duration
        // gives 0.25. durationMs is at least 1, so this never divides by zero.
        float t = Easing.clamp((System.currentTimeMillis() - startMs) / (float) durationMs);
        current = from + (target - from) * easing.apply(t);
        return current;
    }

    public void snap(float value) {
        current = value;
        from = value;
        target = value;
        startMs = System.currentTimeMillis();
    }
}
