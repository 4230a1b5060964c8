/*
 * Provides two frame-delta-driven easing helpers for HUD animation: a spring whose value chases a
 * target through a velocity, and a stateless exponential approach between two numbers.
 */
package fun.quasaza.systems.hud;

/** Small deterministic motion primitives for HUD animations. */
public final class HudMotion {
    private HudMotion() { }

    /** Damped spring with fixed constants. */
    public static final class Spring {
        private float value;
        private float velocity;
        private boolean initialized;

        public Spring() { }

        public Spring(float initial) {
            set(initial);
        }

        /**
         * A spring that was never set jumps straight to the target on its first step and starts at
         * rest there. Example at dt 1 from value 0 toward 10: velocity becomes 10 × 0.19 × 0.66 ≈
         * 1.25, and value becomes 1.25.
         */
        public float step(float target, float frameDelta) {
            if (!initialized) set(target);
            float dt = Math.max(0.05f, Math.min(3.0f, frameDelta));
            float stiffness = 0.19f;
            float damping = (float) Math.pow(0.66f, dt);
            velocity += (target - value) * stiffness * dt;
            velocity *= damping;
            value += velocity * dt;

            if (Math.abs(target - value) < 0.001f && Math.abs(velocity) < 0.001f) {
                value = target;
                velocity = 0.0f;
            }
            return value;
        }

        public void set(float newValue) {
            value = newValue;
            velocity = 0.0f;
            initialized = true;
        }

        public float value() { return value; }
    }

    /** Frame-rate-independent exponential approach of current toward target; snaps when close enough. */
    public static float damp(float current, float target, float response, float frameDelta) {
        float dt = Math.max(0.0f, Math.min(4.0f, frameDelta));
        // With response 0.24, one frame unit covers 24% of the gap and two units cover 1 − 0.76² ≈
        // 42%, so the result is the same however the delta is split.
        float factor = 1.0f - (float) Math.pow(1.0f - Math.max(0.001f, Math.min(0.999f, response)), dt);
        float next = current + (target - current) * factor;
        return Math.abs(next - target) < 0.0005f ? target : next;
    }
}
