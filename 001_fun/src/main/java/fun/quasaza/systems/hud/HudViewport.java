/*
 * Converts a HUD element position into a 0–1 fraction of the room it can travel in a viewport, and
 * back again. remap uses this to keep an element at the same relative spot when the viewport size
 * changes.
 */
package fun.quasaza.systems.hud;

/** Maps HUD element positions between viewport sizes through normalized positions. */
public final class HudViewport {
    private HudViewport() { }

    public static float normalizedPosition(float position, float elementSize, float viewportSize) {
        float travel = travel(elementSize, viewportSize);
        // Position 0 is used when the element fills the viewport or the position is not finite.
        if (travel <= 0.001f || !Float.isFinite(position)) return 0.0f;
        return clamp01(position / travel);
    }

    public static float positionFromNormalized(float normalized, float elementSize, float viewportSize) {
        if (!Float.isFinite(normalized)) normalized = 0.0f;
        return travel(elementSize, viewportSize) * clamp01(normalized);
    }

    /**
     * Example: a 50-wide element at 200 in an 850 viewport has travel 800 and fraction 0.25. In a
     * 450 viewport the travel is 400, so the element lands at 100.
     */
    public static float remap(float position, float elementSize,
                              float oldViewportSize, float newViewportSize) {
        return positionFromNormalized(
                normalizedPosition(position, elementSize, oldViewportSize),
                elementSize,
                newViewportSize
        );
    }

    private static float travel(float elementSize, float viewportSize) {
        if (!Float.isFinite(elementSize) || !Float.isFinite(viewportSize)) return 0.0f;
        return Math.max(0.0f, viewportSize - Math.max(0.0f, elementSize));
    }

    private static float clamp01(float value) {
        return Math.max(0.0f, Math.min(1.0f, value));
    }
}
