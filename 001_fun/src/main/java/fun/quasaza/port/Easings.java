/*
 * Holds easing curves; EASE_OUT_QUART maps 0.5 to 0.9375, slowing sharply near the end.
 */
package fun.quasaza.port;

public final class Easings {
    public static final EasingFunction EASE_OUT_QUART = t -> 1.0D - Math.pow(1.0D - t, 4.0D);

    private Easings() {
    }
}
