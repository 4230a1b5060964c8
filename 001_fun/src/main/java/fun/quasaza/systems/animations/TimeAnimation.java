/*
 * Plays an eased transition between two explicit values over a duration, reading the wall clock on
 * every call. duration and easing can be changed by chained calls at any time, and the change
 * applies to the run already in progress.
 */
package fun.quasaza.systems.animations;

public final class TimeAnimation {
    private long startMs;
    private long durationMs;
    private float from;
    private float to;
    private Easing easing;

    public TimeAnimation(long durationMs, Easing easing) {
        // At least 1 ms, so progress never divides by zero; a null easing falls back to OUT_CUBIC.
        this.durationMs = Math.max(1L, durationMs);
        this.easing = easing == null ? Easing.OUT_CUBIC : easing;
        this.startMs = System.currentTimeMillis();
        this.from = 0f;
        this.to = 1f;
    }

    public void play(float from, float to) {
        this.from = from;
        this.to = to;
        this.startMs = System.currentTimeMillis();
    }

    public void playTo(float target) {
        // Starts from the value shown at this moment, so an interrupted transition continues from
        // where it is instead of jumping back.
        play(value(), target);
    }

    public void reset(float value) {
        this.from = value;
        this.to = value;
        this.startMs = System.currentTimeMillis();
    }

    public float value() {
        float t = progress();
        return from + (to - from) * easing.apply(t);
    }

    public float progress() {
        return Easing.clamp((System.currentTimeMillis() - startMs) / (float) durationMs);
    }

    public boolean finished() {
        // Becomes true once the full duration has passed since the last play or reset.
        return progress() >= 1f;
    }

    public TimeAnimation duration(long durationMs) {
        // Changing the duration mid-play rescales progress at once: 150 ms into a 300 ms run is
        // 0.5, and switching to 600 ms makes it 0.25.
        this.durationMs = Math.max(1L, durationMs);
        return this;
    }

    public TimeAnimation easing(Easing easing) {
        this.easing = easing == null ? Easing.OUT_CUBIC : easing;
        return this;
    }
}
