/*
 * drawCircle takes the radius and colour from the HitRange instance and writes 64 segments into
 * LAYER's buffer from the given provider, which draws them later. Each segment adds two quads: a
 * fill wedge from the centre to the inner radius, and a band from the inner radius out to the full
 * radius. It returns without drawing when the instance, the matrices or the provider is null.
 */
package fun.quasaza.utils.render;

import fun.quasaza.systems.modules.modules.visual.HitRange;

import net.minecraft.class_10055;
import net.minecraft.class_1921;
import net.minecraft.class_290;
import net.minecraft.class_293;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4668;

import org.joml.Matrix4f;

/**
 * Flat reach circle on the ground at the current matrix origin: a faint disc with a brighter rim.
 * The matrix stack is left as it was given.
 */
public final class HitRangeCircleRenderer {
    private static final int SEGMENTS = 64;
    /**
     * Created once and shared by every call. It uses position and colour vertices in quads, so
     * each segment below is written as two groups of four vertices.
     */
    private static final class_1921 LAYER = class_1921.method_24049(
            "hit_range_circle",
            class_290.field_1576,
            class_293.class_5596.field_27382,
            16384,
            false,
            true,
            class_1921.class_4688.method_23598()
                    .method_34578(class_4668.field_29442)
                    .method_23615(class_4668.field_21370)
                    .method_23603(class_4668.field_21345)
                    .method_23604(class_4668.field_21348)
                    .method_23616(class_4668.field_21350)
                    .method_23617(false)
    );

    private HitRangeCircleRenderer() {
    }

    public static void drawCircle(class_4587 matrices, class_4597 vertexConsumers, class_10055 state) {
        HitRange config = HitRange.getInstance();
        if (config == null || matrices == null || vertexConsumers == null) return;
        float radius = config.range.get().floatValue();
        // The rim is 0.08 wide, or half the radius for small ranges: a radius of 0.1 gives a rim
        // of 0.05 and an inner radius of 0.05.
        float rim = Math.min(0.08F, radius * 0.5F);
        int color = config.color.get();
        // The fill uses 18% of the colour's alpha and the rim 90%. clear has the same RGB at alpha
        // 0, so the fill fades out toward the centre.
        int fill = RenderUtil.withAlpha(color, RenderUtil.getAlpha(color) * 0.18F);
        int edge = RenderUtil.withAlpha(color, RenderUtil.getAlpha(color) * 0.9F);
        int clear = color & 0x00FFFFFF;
        Matrix4f matrix = matrices.method_23760().method_23761();
        class_4588 buffer = vertexConsumers.getBuffer(LAYER);
        // The circle is lifted slightly above the origin so it does not fight the ground surface
        // at equal depth.
        float y = 0.02F;
        for (int i = 0; i < SEGMENTS; i++) {
            // Each step covers 2π / 64, about 5.6°. a1 of the last segment equals 2π, which closes
            // the circle.
            double a0 = Math.PI * 2.0D * i / SEGMENTS;
            double a1 = Math.PI * 2.0D * (i + 1) / SEGMENTS;
            float c0 = (float) Math.cos(a0);
            float s0 = (float) Math.sin(a0);
            float c1 = (float) Math.cos(a1);
            float s1 = (float) Math.sin(a1);
            float inner = radius - rim;
            // The centre appears twice, so this four-vertex quad covers a single triangle wedge
            // from the centre to the inner edge.
            buffer.method_22918(matrix, 0.0F, y, 0.0F).method_39415(clear);
            buffer.method_22918(matrix, c0 * inner, y, s0 * inner).method_39415(fill);
            buffer.method_22918(matrix, c1 * inner, y, s1 * inner).method_39415(fill);
            buffer.method_22918(matrix, 0.0F, y, 0.0F).method_39415(clear);
            // The rim quad runs inner a0, outer a0, outer a1, inner a1, and all four corners share
            // the edge colour.
            buffer.method_22918(matrix, c0 * inner, y, s0 * inner).method_39415(edge);
            buffer.method_22918(matrix, c0 * radius, y, s0 * radius).method_39415(edge);
            buffer.method_22918(matrix, c1 * radius, y, s1 * radius).method_39415(edge);
            buffer.method_22918(matrix, c1 * inner, y, s1 * inner).method_39415(edge);
        }
    }
}
