/*
 * Animates one shared bottom inset toward 20 units while chat is open and back to 0 when it
 * closes, and turns that inset into an upward lift for HUD elements. beginFrame advances the
 * shared value once per frame. offsetFor and layoutYForVisual then read it, lifting elements near
 * the screen bottom by the full inset and higher ones by less.
 */
package fun.quasaza.systems.hud;

public final class HudBottomInset {
    static final float CHAT_HEIGHT = 20.0f;

    private static final float OPEN_SPEED = 0.20f;
    private static final float CLOSE_SPEED = 0.16f;

    private static final float FULL_INSET_BOTTOM_GAP = 32.0f;
    private static final float NO_INSET_BOTTOM_GAP = 96.0f;

    private static float current;

    private HudBottomInset() {
    }

    public static void beginFrame(boolean chatOpen, float frameDelta) {
        float target = chatOpen ? CHAT_HEIGHT : 0.0f;
        // This is an exponential approach: starting from 0 with frameDelta 1 and speed 0.20, one
        // frame reaches 4.0.
        current = advance(current, target, frameDelta, chatOpen ? OPEN_SPEED : CLOSE_SPEED);
    }

    /**
     * Current animated bottom inset.
     */
    public static float current() {
        return current;
    }

    public static float offsetFor(float y, float height, float screenHeight) {
        return offsetFor(y, height, screenHeight, current);
    }

    /**
     * Converts a moving visual Y back to the stable stored Y for drag/resize.
     * We solve `layoutY + offset(layoutY) = visualY` iteratively instead of using
     * a linear inverse.
     */
    public static float layoutYForVisual(float visualY, float height, float screenHeight) {
        // Fixed-point search seeded with visualY that re-evaluates the lift at each guess for six
        // passes; with no inset the lift is 0 and visualY comes back unchanged.
        float layoutY = visualY;
        for (int i = 0; i < 6; i++) {
            layoutY = visualY + offsetFor(layoutY, height, screenHeight, current);
        }
        return layoutY;
    }

    static float offsetFor(float y, float height, float screenHeight, float inset) {
        if (!Float.isFinite(y) || !Float.isFinite(height) || !Float.isFinite(screenHeight) || !Float.isFinite(inset)
                || screenHeight <= 0.0f || inset <= 0.0f) {
            return 0.0f;
        }

        float bottomGap = screenHeight - (y + Math.max(0.0f, height));
        // Full lift when the element's bottom is within 32 units of the screen bottom, none past
        // 96, and a smoothstep curve between. Example: screen 480, y 400, height 20 gives gap 60
        // and falloff 0.4375, which smooths to about 0.407, so an inset of 20 lifts by about
        // 11.87.
        float falloff = clamp01((bottomGap - FULL_INSET_BOTTOM_GAP) / (NO_INSET_BOTTOM_GAP - FULL_INSET_BOTTOM_GAP));
        falloff = falloff * falloff * (3.0f - 2.0f * falloff);

        float influence = 1.0f - falloff;
        return Math.max(0.0f, inset) * influence;
    }

    static float advance(float value, float target, float frameDelta, float speed) {
        target = Math.max(0.0f, target);
        if (!Float.isFinite(value)) {
            value = target;
        }
        if (!Float.isFinite(frameDelta) || frameDelta <= 0.0f) {
            return Math.max(0.0f, value);
        }

        float amount = Math.min(1.0f, Math.max(0.0f, speed) * frameDelta);
        float next = value + (target - value) * amount;
        // Snapping ends the approach instead of leaving it creeping toward the target forever.
        if (Math.abs(next - target) < 0.01f) {
            return target;
        }
        return Math.max(0.0f, next);
    }

    static void resetForTest() {
        current = 0.0f;
    }

    private static float clamp01(float value) {
        return Math.max(0.0f, Math.min(1.0f, value));
    }
}
