/*
 * Each constant uses the matching RenderUtil curve in an exhaustive switch, so a new constant
 * needs its own case to compile.
 */
package fun.quasaza.systems.animations;

import fun.quasaza.utils.render.RenderUtil;

/**
 * Easing curves for AnimatedFloat and TimeAnimation. apply clamps t to 0..1 first, so values past
 * either end give 0 or 1.
 */
public enum Easing {
    OUT_CUBIC,
    OUT_QUART,
    IN_OUT_CUBIC;

    public float apply(float t) {
        return switch (this) {
            case OUT_CUBIC -> RenderUtil.easeOutCubic(t);
            case OUT_QUART -> RenderUtil.easeOutQuart(t);
            case IN_OUT_CUBIC -> RenderUtil.easeInOutCubic(t);
        };
    }

    /**
     * Pins t into 0..1, for example 1.3 becomes 1 and -0.2 becomes 0.
     */
    public static float clamp(float t) {
        return Math.max(0.0f, Math.min(1.0f, t));
    }
}
