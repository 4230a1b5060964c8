/*
 * Converts between the game's scaled GUI coordinates and a virtual space whose size does not
 * follow the GUI scale setting. Every method reads the window anew on each call, so results follow
 * window resizes and scale changes with no cached state.
 */
package fun.quasaza.utils.render;

import net.minecraft.class_1041;
import net.minecraft.class_310;

/**
 * Fixed virtual space for the client's own screens: the GUI as it would be at GUI scale 2,
 * whatever scale the game uses. Callers scale the pose by scale(), so virtualWidth() * scale()
 * equals the window's scaled width; a 1920x1080 window gives 960x540 virtual units. Returns a
 * size of 0 while the window is not known.
 */
public final class ScreenScaleUtil {
    private static final float VIRTUAL_GUI_SCALE = 2.0f;

    private ScreenScaleUtil() {
    }

    private static class_1041 window() {
        class_310 client = class_310.method_1551();
        return client == null ? null : client.method_22683();
    }

    /** Scaled GUI units per virtual unit, e.g. 2 / 3 at GUI scale 3. */
    public static float scale() {
        class_1041 window = window();
        // A missing window or a non-positive GUI scale yields 1, so later divisions by scale()
        // never divide by zero; at GUI scale 4 the result is 2 / 4 = 0.5.
        if (window == null || window.method_4495() <= 0.0) return 1.0f;
        return VIRTUAL_GUI_SCALE / (float) window.method_4495();
    }

    public static float virtualWidth() {
        class_1041 window = window();
        // At GUI scale 3 a 1920-wide window has a scaled width of 640, and 640 / (2 / 3) gives 960
        // virtual units.
        return window == null ? 0.0f : window.method_4486() / scale();
    }

    public static float virtualHeight() {
        class_1041 window = window();
        return window == null ? 0.0f : window.method_4502() / scale();
    }

    /** Scaled GUI coordinate (e.g. the mouse) to virtual units. */
    public static float screenToVirtual(double value) {
        // Uses the same divisor as virtualWidth, so the scaled right edge maps to virtualWidth();
        // with no window the divisor is 1 and the value passes through.
        return (float) (value / scale());
    }
}
