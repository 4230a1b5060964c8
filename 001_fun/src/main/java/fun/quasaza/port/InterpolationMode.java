/*
 * Two ways values can be interpolated: Bezier curves or easing functions.
 */
package fun.quasaza.port;

public enum InterpolationMode {
    BEZIER,
    EASING
}
