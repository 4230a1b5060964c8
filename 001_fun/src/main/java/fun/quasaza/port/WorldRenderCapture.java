/*
 * Keeps a camera together with its own copies of two matrices, so later code sees the values as
 * they were when the capture was made.
 */
package fun.quasaza.port;

import net.minecraft.class_4184;

import org.joml.Matrix4f;

public final class WorldRenderCapture {
    private final class_4184 camera;
    private final Matrix4f positionMatrix;
    private final Matrix4f projectionMatrix;

    public WorldRenderCapture(class_4184 camera, Matrix4f positionMatrix, Matrix4f projectionMatrix) {
        this.camera = camera;
        // Copying here and again in each getter means callers can neither change the stored
        // matrices nor see each other's edits, while the camera is kept by reference.
        this.positionMatrix = new Matrix4f(positionMatrix);
        this.projectionMatrix = new Matrix4f(projectionMatrix);
    }

    public class_4184 getCamera() {
        return camera;
    }

    public Matrix4f resolve2() {
        return new Matrix4f(positionMatrix);
    }

    public Matrix4f resolve4() {
        return new Matrix4f(projectionMatrix);
    }
}
