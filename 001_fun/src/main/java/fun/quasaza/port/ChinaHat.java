/*
 * Draws a cone hat on the local player's head while the player model is being rendered.
 * renderForPlayer is static and reads the single instance held in VisualPortRegistry, skipping
 * other entities; it pushes a matrix, applies the head part's transform, emits 48 wedge quads from
 * a shared apex to the rim, then pops.
 */
package fun.quasaza.port;

import fun.quasaza.port.api.Module;

import net.minecraft.class_10055;
import net.minecraft.class_1921;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_591;

import org.joml.Matrix4f;

/**
 * A translucent cone on the local player's head, in theme colors cycling around the rim.
 */
public class ChinaHat extends Module {
    private static final int SEGMENTS = 48;
    private static final float RADIUS = 0.62F;
    private static final float HEIGHT = 0.3F;
    private static final class_1921 LAYER = AttackEffect.layer("ported/china_hat", true);

    /**
     * Called in model space just before the player model's matrices are popped; draws nothing unless
     * the registered instance is enabled.
     */
    public static void renderForPlayer(class_10055 state, class_591 model, class_4587 matrices, class_4597 buffers, int light) {
        ChinaHat hat = VisualPortRegistry.chinaHat;
        // Any null argument or a missing instance means nothing is drawn, so callers can pass the
        // render state straight through.
        if (hat == null || !hat.enabled || state == null || model == null || matrices == null || buffers == null) return;
        // Only the entity whose id matches the local player's is drawn, and a true
        // state.field_53333 skips it as well.
        if (CLIENT.field_1724 == null || state.field_53528 != CLIENT.field_1724.method_5628() || state.field_53333) return;

        // The push is paired with the pop at the end, so the head transform does not leak into the
        // rest of the model.
        matrices.method_22903();
        // Follows the head's rotation. Model space has y pointing down, so the apex is at negative y.
        model.field_3398.method_22703(matrices);
        Matrix4f matrix = matrices.method_23760().method_23761();
        class_4588 buffer = buffers.getBuffer(LAYER);
        // The rim sits at -0.44 and the apex 0.3 above it, at -0.74.
        float rimY = -0.44F;
        float apexY = rimY - HEIGHT;
        // The apex colour comes from compute40(0) with 200 passed as alpha, against 120 at the
        // rim.
        int apex = ColorUtils.compute29(ColorUtils.compute40(0), 200);
        for (int i = 0; i < SEGMENTS; i++) {
            double a0 = Math.PI * 2.0D * i / SEGMENTS;
            double a1 = Math.PI * 2.0D * (i + 1) / SEGMENTS;
            // compute40's argument steps by 1000 / 48 per segment, from 0 up to 1000, so the
            // colours run once around the rim.
            int c0 = ColorUtils.compute29(ColorUtils.compute40(i * 1000 / SEGMENTS), 120);
            int c1 = ColorUtils.compute29(ColorUtils.compute40((i + 1) * 1000 / SEGMENTS), 120);
            // The apex is emitted twice, so each four-vertex quad collapses into a triangle.
            buffer.method_22918(matrix, 0.0F, apexY, 0.0F).method_39415(apex);
            buffer.method_22918(matrix, (float) Math.cos(a0) * RADIUS, rimY, (float) Math.sin(a0) * RADIUS).method_39415(c0);
            buffer.method_22918(matrix, (float) Math.cos(a1) * RADIUS, rimY, (float) Math.sin(a1) * RADIUS).method_39415(c1);
            buffer.method_22918(matrix, 0.0F, apexY, 0.0F).method_39415(apex);
        }
        matrices.method_22909();
    }
}
