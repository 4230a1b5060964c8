/*
 * Draws two effects anchored to an entity in world space: three stacked tiers of crystals orbiting
 * it, and a single crystal floating above its head. Both public entry points follow the same
 * order. They take the entity's interpolated position relative to the camera and translate the
 * matrices there. They then draw additive glow discs and switch to ordinary alpha blending for
 * octahedron meshes batched into one buffer. Last, they reset cull, depth writes and blending.
 * drawProceduralGlow and drawCrystalMesh work inside that translated frame and undo their own
 * rotations, while mixColor and interpolatePos are shared helpers.
 */
package fun.quasaza.utils.render;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.class_10142;
import net.minecraft.class_1309;
import net.minecraft.class_243;
import net.minecraft.class_286;
import net.minecraft.class_287;
import net.minecraft.class_289;
import net.minecraft.class_290;
import net.minecraft.class_293;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_7833;

import org.joml.Matrix4f;

public final class CrystalRenderer {
    private CrystalRenderer() {
    }

    /**
     * Draws 3 tiers of perTier crystals each, with shardCount below 1 raised to 1. Returns without
     * drawing when mc.field_1724 or mc.field_1773 is null. The matrices come back as they were,
     * but cull, depth-write and blend state end at fixed values, and the depth test stays as
     * throughWalls set it.
     */
    public static void render(class_4587 matrices, class_1309 entity, float alpha, float partialTicks,
                              int colorA, int colorB, float glowStrength, int shardCount, boolean throughWalls) {
        class_310 mc = class_310.method_1551();
        if (mc.field_1724 == null || mc.field_1773 == null) return;
        class_4184 camera = mc.field_1773.method_19418();
        class_243 targetPos = interpolatePos(entity, partialTicks);
        class_243 cameraPos = camera.method_19326();
        class_243 renderPos = targetPos.method_1020(cameraPos);
        // time rises 3.5 units per tick and becomes degrees once multiplied by tierSpeed, so tier
        // 0 turns 3.5 degrees per tick.
        float time = (mc.field_1724.field_6012 + partialTicks) * 3.5f;
        float entityHeight = entity.method_17682();
        float entityWidth = entity.method_17681();
        float halfWidth = entityWidth * 0.5f;
        final int tiers = 3;
        final int perTier = Math.max(1, shardCount);
        final float radiusBoost = 0.4f;
        final float crystalScale = 0.22f;

        matrices.method_22903();
        // Translating by the camera-relative offset makes every later coordinate local to the
        // entity's interpolated position, so tierY is a height above that point.
        matrices.method_22904(renderPos.field_1352, renderPos.field_1351, renderPos.field_1350);

        RenderSystem.enableBlend();
        RenderSystem.disableCull();
        // Depth writes stay off in both passes so translucent glows and crystals don't hide each
        // other; with throughWalls the depth test is off too, so the effect draws over blocks.
        RenderSystem.depthMask(false);
        if (throughWalls) {
            RenderSystem.disableDepthTest();
        } else {
            RenderSystem.enableDepthTest();
        }
        // Additive glow pass behind each crystal
        RenderSystem.blendFunc(GlStateManager.class_4535.SRC_ALPHA, GlStateManager.class_4534.ONE);
        RenderSystem.setShader(class_10142.field_53876);

        // This loop and the mesh loop must compute the same x, tierY and z for each tier and
        // index, or the glows drift off their crystals, so orbit changes belong in both. Example:
        // height 1.8 gives tierY 0.45, 0.9 and 1.35.
        for (int tier = 0; tier < tiers; tier++) {
            float tierY = (entityHeight / (tiers + 1)) * (tier + 1);
            // Speed grows by 0.3 per tier and alternates direction: tier 0 is -1.0, tier 1 is 1.3,
            // tier 2 is -1.6.
            float tierSpeed = (1.0f + tier * 0.3f) * (tier % 2 == 0 ? -1.0f : 1.0f);
            for (int i = 0; i < perTier; i++) {
                // Crystals in a tier are evenly spaced, so perTier 4 gives offsets 0, 90, 180 and
                // 270 degrees.
                float angleOffset = i * (360.0f / perTier);
                float angle = time * tierSpeed + angleOffset;
                // The orbit clears the entity's width by radiusBoost: width 0.6 gives radius 0.3 +
                // 0.4 = 0.7.
                float radius = halfWidth + radiusBoost;
                float x = radius * class_3532.method_15362((float) Math.toRadians(angle));
                float z = radius * class_3532.method_15374((float) Math.toRadians(angle));
                int glowColor = mixColor(colorA, colorB, 0.5f);
                // With alpha 1 and glowStrength 1 each glow gets alpha 0.22 and size 0.22 * 3.5 *
                // 1.3, about 1.0 units.
                float glowAlpha = alpha * 0.22f * glowStrength;
                float glowSize = crystalScale * alpha * 3.5f * (0.8f + glowStrength * 0.5f);
                drawProceduralGlow(matrices, camera, x, tierY, z, glowSize, glowColor, glowAlpha);
            }
        }

        // Crystal meshes, all batched into one buffer
        RenderSystem.blendFunc(GlStateManager.class_4535.SRC_ALPHA, GlStateManager.class_4534.ONE_MINUS_SRC_ALPHA);
        // One buffer collects every crystal of every tier and is drawn once, so the blend function
        // set just above covers all of them.
        class_287 buffer = class_289.method_1348().method_60827(class_293.class_5596.field_27379, class_290.field_1576);

        for (int tier = 0; tier < tiers; tier++) {
            float tierY = (entityHeight / (tiers + 1)) * (tier + 1);
            float tierSpeed = (1.0f + tier * 0.3f) * (tier % 2 == 0 ? -1.0f : 1.0f);
            for (int i = 0; i < perTier; i++) {
                float angleOffset = i * (360.0f / perTier);
                float angle = time * tierSpeed + angleOffset;
                float radius = halfWidth + radiusBoost;
                float x = radius * class_3532.method_15362((float) Math.toRadians(angle));
                float z = radius * class_3532.method_15374((float) Math.toRadians(angle));
                // colorT swings between 0 and 1 along a sine of the tick count at 3 degrees per
                // tick, shifted 30 degrees per crystal and 60 per tier. It ignores partialTicks,
                // so colour changes once per tick.
                float colorT = (float) (Math.sin(Math.toRadians(i * 30 + tier * 60 + mc.field_1724.field_6012 * 3)) * 0.5 + 0.5);
                int c1 = mixColor(colorA, colorB, colorT);
                // c2 mixes the swapped pair, so at colorT 0 the upper tip gets colorA and the
                // lower tip colorB, and they trade places at colorT 1.
                int c2 = mixColor(colorB, colorA, colorT);
                // Half the entity height makes each crystal aim at the entity's middle; the spin
                // runs at twice the orbit angle.
                drawCrystalMesh(buffer, matrices, x, tierY, z, entityHeight * 0.5f,
                        crystalScale * alpha * (0.9f + glowStrength * 0.1f), angle * 2.0f, c1, c2, alpha * 0.85f);
            }
        }
        class_286.method_43433(buffer.method_60800());

        matrices.method_22909();
        RenderSystem.enableCull();
        RenderSystem.depthMask(true);
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableBlend();
    }

    /**
     * Draws one glow and one crystal above the entity's head. Unlike render, scale is used as
     * given rather than multiplied by alpha, and the depth test is always on.
     */
    public static void renderMarkerAboveHead(class_4587 matrices, class_1309 entity, float alpha, float partialTicks,
                                             int colorA, int colorB, float glowStrength, float scale) {
        class_310 mc = class_310.method_1551();
        if (mc.field_1724 == null || mc.field_1773 == null) return;
        class_4184 camera = mc.field_1773.method_19418();
        class_243 targetPos = interpolatePos(entity, partialTicks);
        class_243 cameraPos = camera.method_19326();
        float time = (mc.field_1724.field_6012 + partialTicks) * 4.2f;
        // The marker sits 0.65 above the top of the entity's height, measured from its
        // interpolated position.
        double markerY = targetPos.field_1351 + entity.method_17682() + 0.65;

        matrices.method_22903();
        matrices.method_22904(targetPos.field_1352 - cameraPos.field_1352, markerY - cameraPos.field_1351,
                targetPos.field_1350 - cameraPos.field_1350);
        RenderSystem.enableBlend();
        RenderSystem.disableCull();
        RenderSystem.depthMask(false);
        RenderSystem.enableDepthTest();
        RenderSystem.blendFunc(GlStateManager.class_4535.SRC_ALPHA, GlStateManager.class_4534.ONE);
        RenderSystem.setShader(class_10142.field_53876);

        int glowColor = mixColor(colorA, colorB, 0.5f);
        float glowAlpha = alpha * 0.28f * glowStrength;
        // Example: scale 0.3 and glowStrength 1 give 0.3 * 2.6 * 1.2 = 0.936.
        float glowSize = scale * 2.6f * (0.85f + glowStrength * 0.35f);
        drawProceduralGlow(matrices, camera, 0.0f, 0.0f, 0.0f, glowSize, glowColor, glowAlpha);

        RenderSystem.blendFunc(GlStateManager.class_4535.SRC_ALPHA, GlStateManager.class_4534.ONE_MINUS_SRC_ALPHA);
        class_287 buffer = class_289.method_1348().method_60827(class_293.class_5596.field_27379, class_290.field_1576);
        // At the origin with targetCenterY 1.0 the look vector is straight up, so yaw and pitch
        // are fixed and only the spin, time * 1.8, moves the crystal.
        drawCrystalMesh(buffer, matrices, 0.0f, 0.0f, 0.0f, 1.0f, scale, time * 1.8f, colorA, colorB, alpha);
        class_286.method_43433(buffer.method_60800());

        matrices.method_22909();
        RenderSystem.enableCull();
        RenderSystem.depthMask(true);
        RenderSystem.enableDepthTest();
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableBlend();
    }

    // Camera-facing radial gradient disc: opaque center fading to transparent edge
    private static void drawProceduralGlow(class_4587 matrices, class_4184 camera, float x, float y, float z, float size, int color, float alpha) {
        // alpha becomes a byte clamped to 0..255 (0.22 gives 56); at 0 the glow is skipped. Only
        // the disc centre carries that alpha and the rim vertices carry 0, so each triangle fades
        // outward.
        int alphaByte = class_3532.method_15340((int) (alpha * 255), 0, 255);
        if (alphaByte <= 0) return;
        int centerColor = (alphaByte << 24) | (color & 0xFFFFFF);
        int outerColor = (0 << 24) | (color & 0xFFFFFF);
        float r = size * 0.5f;
        matrices.method_22903();
        matrices.method_46416(x, y, z);
        matrices.method_22907(class_7833.field_40716.rotationDegrees(-camera.method_19330()));
        matrices.method_22907(class_7833.field_40714.rotationDegrees(camera.method_19329()));

        // Each glow builds and draws its own buffer of 12 segments * 3 vertices. It cannot share
        // the crystal buffer, because that buffer is drawn under the other blend function.
        class_287 bb = class_289.method_1348().method_60827(class_293.class_5596.field_27379, class_290.field_1576);
        Matrix4f m = matrices.method_23760().method_23761();
        int segments = 12;
        for (int i = 0; i < segments; i++) {
            float angle1 = (float) (i * Math.PI * 2 / segments);
            float angle2 = (float) ((i + 1) * Math.PI * 2 / segments);
            float x1 = class_3532.method_15362(angle1) * r;
            float y1 = class_3532.method_15374(angle1) * r;
            float x2 = class_3532.method_15362(angle2) * r;
            float y2 = class_3532.method_15374(angle2) * r;
            bb.method_22918(m, 0.0f, 0.0f, 0.0f).method_39415(centerColor);
            bb.method_22918(m, x1, y1, 0.0f).method_39415(outerColor);
            bb.method_22918(m, x2, y2, 0.0f).method_39415(outerColor);
        }
        class_286.method_43433(bb.method_60800());
        matrices.method_22909();
    }

    // Octahedron oriented towards the target's center, spun around its own axis
    private static void drawCrystalMesh(class_287 buffer, class_4587 matrices, float x, float y, float z, float targetCenterY, float scale, float rotation, int color1, int color2, float alpha) {
        // Appends to buffer without drawing it, so the caller must draw the buffer afterwards.
        // Vertices are multiplied by m as they are written, so undoing the transforms at the end
        // leaves them in place; this is what lets one buffer hold crystals with different
        // rotations.
        matrices.method_22903();
        matrices.method_46416(x, y, z);
        // The look vector points from the crystal to (0, targetCenterY, 0); yaw comes from its
        // horizontal direction and pitch from its vertical part.
        class_243 look = new class_243(-x, targetCenterY - y, -z).method_1029();
        float yaw = (float) Math.toDegrees(Math.atan2(look.field_1352, look.field_1350));
        float pitch = (float) -Math.toDegrees(Math.atan2(look.field_1351, Math.sqrt(look.field_1352 * look.field_1352 + look.field_1350 * look.field_1350)));
        matrices.method_22907(class_7833.field_40716.rotationDegrees(yaw));
        matrices.method_22907(class_7833.field_40714.rotationDegrees(pitch));
        matrices.method_22907(class_7833.field_40718.rotationDegrees(rotation));
        matrices.method_22905(scale, scale, scale);

        Matrix4f m = matrices.method_23760().method_23761();
        int r1 = (color1 >> 16) & 0xFF, g1 = (color1 >> 8) & 0xFF, b1 = color1 & 0xFF;
        int r2 = (color2 >> 16) & 0xFF, g2 = (color2 >> 8) & 0xFF, b2 = color2 & 0xFF;
        // The four rim points use the per-channel average of both colours, so each face blends
        // from its tip colour to the midpoint.
        int rm = (r1 + r2) / 2, gm = (g1 + g2) / 2, bm = (b1 + b2) / 2;
        // Example: alpha 0.85 gives an alpha byte of 153.
        int alphaByte = class_3532.method_15340((int) (180 * alpha), 0, 255);

        // The octahedron has tips at z = +h and -h and rim points at ±w on x and y, so after
        // scaling it is 2 * scale long and scale wide. The first four faces use color1 at the
        // upper tip and the last four use color2 at the lower tip.
        float w = 0.5f;
        float h = 1.0f;
        tri(buffer, m, 0, 0,  h, r1, g1, b1, alphaByte, -w, 0, 0, rm, gm, bm, alphaByte, 0,  w, 0, rm, gm, bm, alphaByte);
        tri(buffer, m, 0, 0,  h, r1, g1, b1, alphaByte, 0,  w, 0, rm, gm, bm, alphaByte,  w, 0, 0, rm, gm, bm, alphaByte);
        tri(buffer, m, 0, 0,  h, r1, g1, b1, alphaByte,  w, 0, 0, rm, gm, bm, alphaByte, 0, -w, 0, rm, gm, bm, alphaByte);
        tri(buffer, m, 0, 0,  h, r1, g1, b1, alphaByte, 0, -w, 0, rm, gm, bm, alphaByte, -w, 0, 0, rm, gm, bm, alphaByte);
        tri(buffer, m, 0, 0, -h, r2, g2, b2, alphaByte, 0,  w, 0, rm, gm, bm, alphaByte, -w, 0, 0, rm, gm, bm, alphaByte);
        tri(buffer, m, 0, 0, -h, r2, g2, b2, alphaByte,  w, 0, 0, rm, gm, bm, alphaByte, 0,  w, 0, rm, gm, bm, alphaByte);
        tri(buffer, m, 0, 0, -h, r2, g2, b2, alphaByte, 0, -w, 0, rm, gm, bm, alphaByte,  w, 0, 0, rm, gm, bm, alphaByte);
        tri(buffer, m, 0, 0, -h, r2, g2, b2, alphaByte, -w, 0, 0, rm, gm, bm, alphaByte, 0, -w, 0, rm, gm, bm, alphaByte);

        matrices.method_22909();
    }

    private static void tri(class_287 buf, Matrix4f m, float x1, float y1, float z1, int r1, int g1, int b1, int a1,
                            float x2, float y2, float z2, int r2, int g2, int b2, int a2,
                            float x3, float y3, float z3, int r3, int g3, int b3, int a3) {
        buf.method_22918(m, x1, y1, z1).method_1336(r1, g1, b1, a1);
        buf.method_22918(m, x2, y2, z2).method_1336(r2, g2, b2, a2);
        buf.method_22918(m, x3, y3, z3).method_1336(r3, g3, b3, a3);
    }

    /**
     * Each axis is interpolated by tickDelta, going from the field_ value toward the method value.
     */
    public static class_243 interpolatePos(class_1309 entity, float tickDelta) {
        return new class_243(
                class_3532.method_16436(tickDelta, entity.field_6014, entity.method_23317()),
                class_3532.method_16436(tickDelta, entity.field_6036, entity.method_23318()),
                class_3532.method_16436(tickDelta, entity.field_5969, entity.method_23321())
        );
    }

    /**
     * t is clamped to 0..1 and only the low 24 bits are kept, so the result has no alpha byte.
     * Example: 0xFF0000 and 0x0000FF at t 0.5 give red 127 and blue 127, which is 0x7F007F.
     */
    public static int mixColor(int c1, int c2, float t) {
        t = class_3532.method_15363(t, 0.0f, 1.0f);
        int r = (int) ((c1 >> 16 & 0xFF) + ((c2 >> 16 & 0xFF) - (c1 >> 16 & 0xFF)) * t);
        int g = (int) ((c1 >> 8 & 0xFF) + ((c2 >> 8 & 0xFF) - (c1 >> 8 & 0xFF)) * t);
        int b = (int) ((c1 & 0xFF) + ((c2 & 0xFF) - (c1 & 0xFF)) * t);
        return (r << 16) | (g << 8) | b;
    }
}
