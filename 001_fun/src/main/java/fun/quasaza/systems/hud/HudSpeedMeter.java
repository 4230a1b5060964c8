package fun.quasaza.systems.hud;

/**
 * Horizontal movement speed sampler. Timestamps are in nanoseconds and the value
 * is recomputed at most every 100 ms, so the HUD value stays readable.
 */
public final class HudSpeedMeter {
    private boolean initialized;
    private long sampledAt;
    private double lastX;
    private double lastZ;
    private float speed;

    public float sample(double x, double z, long now) {
        // The first sample only sets the baseline and reports 0.
        if (!initialized) {
            initialized = true;
            sampledAt = now;
            lastX = x;
            lastZ = z;
            speed = 0.0f;
            return 0.0f;
        }

        long elapsed = now - sampledAt;
        if (elapsed >= 100_000_000L) {
            // The value is distance per second. For example, 0.5 blocks moved over 100 ms gives 5.
            double measured = Math.hypot(x - lastX, z - lastZ) * 1_000_000_000D / elapsed;
            // Non-finite values and values under 0.05 read as 0. Between recomputations the cached
            // speed is returned.
            speed = Double.isFinite(measured) && measured >= 0.05D ? (float) measured : 0.0f;
            lastX = x;
            lastZ = z;
            sampledAt = now;
        }
        return speed;
    }

    public void reset() {
        // The next sample re-establishes the baseline, so the stale sampledAt and position are
        // never used.
        initialized = false;
        speed = 0.0f;
    }
}
