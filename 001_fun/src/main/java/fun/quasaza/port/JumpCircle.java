/*
 * Keeps a list of rings, each started at the local player's position on a jump, and draws them on
 * every 3D render. onJump records a Ring with its own stopwatch; onRender3D drops rings past
 * DURATION_MS, then draws each live one as a flat textured square at the feet, sized by an
 * ease-out cubic and faded by linear progress. clear() empties the list.
 */
package fun.quasaza.port;

import fun.quasaza.port.api.Module;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_243;
import net.minecraft.class_4587;
import net.minecraft.class_4588;

import org.joml.Matrix4f;

/**
 * Flat lens rings at the feet where the player jumped. Each ring widens and fades out over
 * DURATION_MS, then is dropped.
 */
public class JumpCircle extends Module {
    static final long DURATION_MS = 1200L;
    private static final float MAX_RADIUS = 1.6F;

    final List<Ring> rings = new ArrayList<>();

    public void clear() {
        rings.clear();
    }

    public void onJump() {
        if (!enabled || CLIENT.field_1724 == null) return;
        rings.add(new Ring(CLIENT.field_1724.method_19538()));
    }

    public void onRender3D(Render3DEvent event) {
        // Pruning runs before the enabled check, so rings expire even while the module is off.
        rings.removeIf(ring -> ring.timer.check(DURATION_MS));
        if (!enabled || rings.isEmpty() || event.getMatrixStack() == null || !WorldRenderBuffer.check(CLIENT)) return;
        class_4587 matrices = event.getMatrixStack();
        class_4588 buffer = WorldRenderBuffer.getIMMEDIATE().getBuffer(JumpCircleRenderLayer.getRENDER_LAYER());
        for (int i = 0; i < rings.size(); i++) {
            Ring ring = rings.get(i);
            float progress = Math.min(1.0F, ring.timer.compute() / (float) DURATION_MS);
            // Ease-out cubic: halfway through, the radius is 1.6 × 0.875 = 1.4.
            float radius = MAX_RADIUS * (1.0F - (float) Math.pow(1.0F - progress, 3.0D));
            // compute40's argument steps by 120 per list index, so neighbouring rings differ in
            // colour; because it uses the index, a ring's colour shifts when an earlier ring is
            // dropped. Alpha falls from 255 to 0.
            int color = ColorUtils.compute29(ColorUtils.compute40(i * 120), Math.round(255.0F * (1.0F - progress)));
            matrices.method_22903();
            // Raised 0.02 above the recorded position so the square does not fight with the ground
            // surface.
            RenderManager.invoke76(matrices, (float) ring.pos.field_1352, (float) ring.pos.field_1351 + 0.02F, (float) ring.pos.field_1350);
            Matrix4f matrix = matrices.method_23760().method_23761();
            // UVs 0..1 cover the whole square, so the layer's texture stretches to the ring's
            // diameter; the normal points straight up.
            buffer.method_22918(matrix, -radius, 0.0F, -radius).method_22913(0.0F, 0.0F).method_39415(color).method_22914(0.0F, 1.0F, 0.0F);
            buffer.method_22918(matrix, -radius, 0.0F, radius).method_22913(0.0F, 1.0F).method_39415(color).method_22914(0.0F, 1.0F, 0.0F);
            buffer.method_22918(matrix, radius, 0.0F, radius).method_22913(1.0F, 1.0F).method_39415(color).method_22914(0.0F, 1.0F, 0.0F);
            buffer.method_22918(matrix, radius, 0.0F, -radius).method_22913(1.0F, 0.0F).method_39415(color).method_22914(0.0F, 1.0F, 0.0F);
            matrices.method_22909();
        }
        WorldRenderBuffer.invoke();
    }

    static final class Ring {
        final class_243 pos;
        final Stopwatch timer = new Stopwatch();

        Ring(class_243 pos) {
            this.pos = pos;
        }
    }
}
