/*
 * A single shared instance blurs the main framebuffer along the camera's on-screen motion. Each
 * invoke call stores that frame's matrices and camera position as history; from the second call on
 * it reprojects a probe point with the previous frame's matrices to get a pixel velocity, scales
 * and caps it, and, if it is large enough, blends shifted copies of the frame over itself. invoke3
 * wipes the history, so the next call only records.
 */
package fun.quasaza.port;

import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.class_10142;
import net.minecraft.class_243;
import net.minecraft.class_276;
import net.minecraft.class_286;
import net.minecraft.class_287;
import net.minecraft.class_289;
import net.minecraft.class_290;
import net.minecraft.class_293;
import net.minecraft.class_310;
import net.minecraft.class_4184;
import net.minecraft.class_6367;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Camera motion blur of the main framebuffer. The camera's screen-space motion since the previous
 * frame is found by reprojecting a point 8 blocks ahead with the previous frame's matrices; the
 * frame is then blended over itself at steps along that motion.
 */
public final class MotionBlurRenderer {
    private static final MotionBlurRenderer INSTANCE = new MotionBlurRenderer();

    /**
     * False until remember() runs once, and reset by invoke3; the first call after either only
     * records.
     */
    boolean hasHistory;
    final Matrix4f prevPosition = new Matrix4f();
    final Matrix4f prevProjection = new Matrix4f();
    class_243 prevCamera;
    float velocityX;
    float velocityY;
    /**
     * An offscreen copy of the main framebuffer, created on first blur and recreated when its
     * field_1482 or field_1481 no longer matches the main buffer's.
     */
    private class_6367 copy;

    private MotionBlurRenderer() {
    }

    public static MotionBlurRenderer getINSTANCE() {
        return INSTANCE;
    }

    /**
     * Forgets the previous frame, so the next frame only records history and is not blurred.
     */
    public void invoke3() {
        hasHistory = false;
        prevCamera = null;
        velocityX = 0.0F;
        velocityY = 0.0F;
    }

    public void invoke(class_310 client, class_4184 camera, Matrix4f position, Matrix4f projection, MotionBlurRendererState2 state) {
        class_243 cameraPos = camera.method_19326();
        if (!hasHistory || prevCamera == null) {
            remember(position, projection, cameraPos);
            return;
        }
        int width = client.method_22683().method_4486();
        int height = client.method_22683().method_4502();
        // Inverting the view matrix maps a point 8 units in front of the camera back out of view
        // space.
        Vector3f probe = new Matrix4f(position).invert().transformPosition(new Vector3f(0.0F, 0.0F, -8.0F));
        // Adding the camera's movement since the last frame expresses the probe relative to the
        // previous camera position, which the stored matrices were built around.
        probe.add((float) (cameraPos.field_1352 - prevCamera.field_1352), (float) (cameraPos.field_1351 - prevCamera.field_1351), (float) (cameraPos.field_1350 - prevCamera.field_1350));
        // The previous projection times the previous view matrix, then the perspective divide,
        // gives where the probe lay on screen last frame in normalised device coordinates.
        Vector3f previous = new Matrix4f(prevProjection).mul(prevPosition).transformProject(probe);
        // The probe is at the screen centre now, so its motion is minus where it was last frame.
        // Screen y grows downwards, NDC y upwards.
        float vx = -previous.x * width * 0.5F * state.floatValue2;
        // With height 1080 and velocity scale 0.84, previous.y 0.02 gives vy = 0.02 × 540 × 0.84 ≈
        // 9.1 px.
        float vy = previous.y * height * 0.5F * state.floatValue2;
        float length = (float) Math.sqrt(vx * vx + vy * vy);
        // A degenerate projection can give NaN or infinity; such frames get no motion.
        if (!Float.isFinite(length)) {
            vx = 0.0F;
            vy = 0.0F;
        } else if (length > state.floatValue3) {
            vx *= state.floatValue3 / length;
            vy *= state.floatValue3 / length;
        }
        velocityX = vx;
        velocityY = vy;
        // History is stored before the early return below, so frames with little motion still
        // update it.
        remember(position, projection, cameraPos);
        // Under half a pixel of motion, zero strength or fewer than two samples draws nothing.
        if (Math.abs(vx) + Math.abs(vy) < 0.5F || state.floatValue <= 0.0F || state.intValue < 2) return;
        blur(client.method_1522(), width, height, vx, vy, state);
    }

    private void remember(Matrix4f position, Matrix4f projection, class_243 cameraPos) {
        prevPosition.set(position);
        prevProjection.set(projection);
        prevCamera = cameraPos;
        hasHistory = true;
    }

    private void blur(class_276 main, int width, int height, float vx, float vy, MotionBlurRendererState2 state) {
        if (copy == null || copy.field_1482 != main.field_1482 || copy.field_1481 != main.field_1481) {
            if (copy != null) copy.method_1238();
            copy = new class_6367(main.field_1482, main.field_1481, false);
        }
        RenderSystem.disableDepthTest();
        RenderSystem.depthMask(false);
        RenderSystem.setShader(class_10142.field_53880);
        // The frame is copied first, because the main framebuffer cannot sample itself.
        copy.method_1235(true);
        // Blending is off, so the copy gets an exact duplicate of the frame, alpha included.
        RenderSystem.disableBlend();
        quad(main.method_30277(), 0.0F, 0.0F, width, height, 0xFFFFFFFF);
        // Rebinding main with the copy's texture as source lets each shifted pass blend over the
        // unshifted frame.
        main.method_1235(true);
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        // Each pass gets strength divided by samples of full alpha, clamped to 1..255: 0.5784 and
        // 7 samples give round(255 × 0.5784 / 7) = 21.
        int alpha = Math.max(1, Math.min(255, Math.round(255.0F * state.floatValue / state.intValue)));
        // Passes start at 1 because 0 would sit exactly on the unshifted frame; with 7 samples the
        // offsets run from 1/6 to 6/6 of the velocity, against its direction.
        for (int i = 1; i < state.intValue; i++) {
            float t = i / (float) (state.intValue - 1);
            quad(copy.method_30277(), -vx * t, -vy * t, width, height, (alpha << 24) | 0xFFFFFF);
        }
        // Afterwards blending is always off and depth testing and writes are on, whatever they
        // were before.
        RenderSystem.disableBlend();
        RenderSystem.depthMask(true);
        RenderSystem.enableDepthTest();
    }

    private static void quad(int texture, float x, float y, float width, float height, int color) {
        RenderSystem.setShaderTexture(0, texture);
        class_287 buffer = class_289.method_1348().method_60827(class_293.class_5596.field_27382, class_290.field_1575);
        // Framebuffer textures are stored bottom-up, so the top edge samples v 1.
        buffer.method_22912(x, y, 0.0F).method_22913(0.0F, 1.0F).method_39415(color);
        buffer.method_22912(x, y + height, 0.0F).method_22913(0.0F, 0.0F).method_39415(color);
        buffer.method_22912(x + width, y + height, 0.0F).method_22913(1.0F, 0.0F).method_39415(color);
        buffer.method_22912(x + width, y, 0.0F).method_22913(1.0F, 1.0F).method_39415(color);
        // Each quad is built and drawn on its own.
        class_286.method_43433(buffer.method_60800());
    }

    /**
     * Parameter block from MotionBlur.resolve: floatValue is strength, floatValue2 velocity scale,
     * floatValue3 the pixel cap and intValue the sample count, as read in invoke and blur.
     */
    public static class MotionBlurRendererState2 {
        public float floatValue;
        public float floatValue2;
        public float floatValue3;
        public int intValue;
    }
}
