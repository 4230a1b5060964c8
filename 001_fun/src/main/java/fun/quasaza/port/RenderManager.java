/*
 * Moves a matrix stack so world coordinates become offsets from the current camera position.
 */
package fun.quasaza.port;

import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_4587;

public final class RenderManager {
    private RenderManager() {
    }

    public static void invoke76(class_4587 matrices, float x, float y, float z) {
        class_243 camera = class_310.method_1551().field_1773.method_19418().method_19326();
        // Subtracting the camera makes the point camera-relative: world x 105 with the camera at x
        // 100 translates by 5.
        matrices.method_22904(x - camera.field_1352, y - camera.field_1351, z - camera.field_1350);
    }
}
