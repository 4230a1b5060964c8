/*
 * Draws wireframe boxes around nearby entities during world rendering, and can add a short
 * look-direction line from each one, with filtering, color and line width taken from the module's
 * settings. The static renderInWorld entry reaches the most recently constructed instance through
 * INSTANCE, so nothing draws until the module exists and is enabled. renderHitboxes sets the
 * blend, cull and depth state once and queries entities through canConsiderEntity. It then
 * interpolates each box to the partial tick, picks a color via isCrosshairTarget, and submits each
 * box and line as its own buffer before restoring the state.
 */
package fun.quasaza.systems.modules.modules.visual;

import com.mojang.blaze3d.systems.RenderSystem;

import fun.quasaza.systems.modules.Module;
import fun.quasaza.systems.modules.api.Category;
import fun.quasaza.systems.modules.api.Register;
import fun.quasaza.systems.modules.settings.BooleanSetting;
import fun.quasaza.systems.modules.settings.ColorSetting;
import fun.quasaza.systems.modules.settings.SliderSetting;

import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;
import net.minecraft.class_10142;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_286;
import net.minecraft.class_287;
import net.minecraft.class_289;
import net.minecraft.class_290;
import net.minecraft.class_293;
import net.minecraft.class_3532;
import net.minecraft.class_3966;

import org.joml.Matrix4f;

@Register(name = "HitBox Customizer", id = "custom_hitbox", description = "Настраивает отображение хитбоксов сущностей", category = Category.VISUAL)
public class CustomHitbox extends Module {
    private static CustomHitbox INSTANCE;

    public final BooleanSetting playersOnly = add(new BooleanSetting("Только игроки", "players_only", "Рисовать только игроков", false));
    public final ColorSetting hitboxColor = add(new ColorSetting("Цвет хитбокса", "hitbox_color", "Цвет линий хитбокса", 0xFFFFFFFF));
    public final ColorSetting reachColor = add(new ColorSetting("Цвет при наведении", "reach_color", "Цвет, когда цель в радиусе атаки под прицелом", 0xFFFF3030));
    public final SliderSetting outlineThickness = add(new SliderSetting("Толщина обводки", "outline_thickness", "Толщина линий хитбокса", 1.0, 1.0, 6.0, 0.5));
    public final BooleanSetting showLookLine = add(new BooleanSetting("Линия взгляда", "show_look_line", "Показывать направление взгляда существа", true));
    public final BooleanSetting redInReach = add(new BooleanSetting("Подсветка в радиусе", "red_in_reach", "Менять цвет на красный в радиусе удара", false));

    public CustomHitbox() {
        INSTANCE = this;
        // The reach color is used only when redInReach is on, so it is shown only then.
        reachColor.visibleWhen(redInReach::get);
    }

    public static void renderInWorld(WorldRenderContext context) {
        if (INSTANCE == null || !INSTANCE.isEnabled()) return;
        // renderHitboxes dereferences field_1724 and field_1687 without checks, so rendering stops
        // here when either is null.
        if (mc.field_1724 == null || mc.field_1687 == null) return;
        INSTANCE.renderHitboxes(context);
    }

    private void renderHitboxes(WorldRenderContext context) {
        if (context.matrixStack() == null || context.camera() == null) return;

        // Without a tick counter the boxes fall back to a tickDelta of 1.0.
        float tickDelta = context.tickCounter() == null ? 1.0F : context.tickCounter().method_60637(true);
        class_243 camPos = context.camera().method_19326();
        Matrix4f matrix = context.matrixStack().method_23760().method_23761();

        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableCull();
        // Depth writes are off while the depth test stays on, so lines can be hidden by nearer
        // geometry but never occlude anything themselves; the end of the method undoes every
        // change made here.
        RenderSystem.depthMask(false);
        RenderSystem.enableDepthTest();
        RenderSystem.setShader(class_10142.field_53876);

        float thickness = outlineThickness.get().floatValue();
        double viewDistanceChunks = ((Integer) mc.field_1690.method_42503().method_41753()).intValue();
        // The cutoff follows the view distance: 12 chunks gives 12*16+8 = 200 blocks, and the
        // 24-block floor only matters below 1 chunk.
        double maxDist = Math.max(24.0, viewDistanceChunks * 16.0 + 8.0);
        double maxDistSq = maxDist * maxDist;
        // The query box extends 2 blocks past maxDist so entities near the edge still reach the
        // exact distance check below.
        class_238 searchBox = mc.field_1724.method_5829().method_1014(maxDist + 2.0);

        for (class_1297 entity : mc.field_1687.method_8333(mc.field_1724, searchBox, this::canConsiderEntity)) {
            class_238 box = interpolateBox(entity, tickDelta);
            // Squared distance from the camera to the interpolated box center is compared, which
            // avoids a square root; this also drops the corners of the axis-aligned query box that
            // lie beyond maxDist.
            if (camPos.method_1025(box.method_1005()) > maxDistSq) continue;

            int color = hitboxColor.get();
            if (redInReach.get() && isCrosshairTarget(entity)) color = reachColor.get();

            drawOutlineBox(matrix, camPos, box, color, thickness);

            if (showLookLine.get()) {
                // The eye point uses the current, non-interpolated coordinates plus the
                // method_5751 offset, unlike the box, and the direction is scaled by 2.
                class_243 eyePos = new class_243(entity.method_23317(), entity.method_5751() + entity.method_23318(), entity.method_23321());
                class_243 lookVec = entity.method_5828(tickDelta).method_1021(2.0);
                drawVector(matrix, camPos, eyePos, lookVec, color, thickness);
            }
        }

        // Line width is reset because drawOutlineBox and drawVector set it for each entity.
        RenderSystem.lineWidth(1.0F);
        RenderSystem.depthMask(true);
        RenderSystem.enableCull();
        RenderSystem.enableDepthTest();
        RenderSystem.disableBlend();
    }

    /**
     * Filter for the world query: rejects null or removed entities, the local player, non-players
     * while playersOnly is on, living entities not reported alive, and entities for which
     * method_5767 is true.
     */
    private boolean canConsiderEntity(class_1297 entity) {
        if (entity == null || entity.method_31481()) return false;
        if (entity == mc.field_1724) return false;
        if (playersOnly.get() && !(entity instanceof class_1657)) return false;
        if (entity instanceof class_1309 livingEntity && !livingEntity.method_5805()) return false;
        return !entity.method_5767();
    }

    private boolean isCrosshairTarget(class_1297 entity) {
        // Any hit result other than an entity hit on this exact entity returns false.
        if (!((Object) mc.field_1765 instanceof class_3966 entityHit)) return false;
        if (entityHit.method_17782() != entity) return false;

        // 3.0 is kept if method_55755 throws, so a failing lookup never aborts rendering.
        double reach = 3.0;
        try {
            reach = mc.field_1724.method_55755();
        } catch (Throwable ignored) {
        }

        // Squared distances: with reach 3.0, a hit point 2.9 away passes (8.41 <= 9.0) and one 3.1
        // away fails (9.61).
        return mc.field_1724.method_5836(1.0F).method_1025(entityHit.method_17784()) <= reach * reach;
    }

    /**
     * Lerps the position by tickDelta between field_6014/field_6036/field_5969 and the current
     * coordinates, then rebuilds a box of the same size centered on x and z with y as its bottom.
     * For example, a 0.6 wide, 1.8 high box at (10, 64, 5) spans x 9.7..10.3, y 64..65.8 and z
     * 4.7..5.3.
     */
    private class_238 interpolateBox(class_1297 entity, float tickDelta) {
        double x = class_3532.method_16436(tickDelta, entity.field_6014, entity.method_23317());
        double y = class_3532.method_16436(tickDelta, entity.field_6036, entity.method_23318());
        double z = class_3532.method_16436(tickDelta, entity.field_5969, entity.method_23321());

        class_238 box = entity.method_5829();
        double w = box.method_17939() / 2.0;
        double h = box.method_17940();
        double d = box.method_17941() / 2.0;

        return new class_238(x - w, y, z - d, x + w, y + h, z + d);
    }

    private void drawOutlineBox(Matrix4f matrix, class_243 cam, class_238 box, int color, float width) {
        float[] c = rgba(color);
        // Alpha at or below 0.002 only matches an alpha byte of 0, so only fully transparent
        // colors are skipped, before any buffer is started.
        if (c[3] <= 0.002F) return;

        // Subtracting the camera position before the float cast keeps vertex coordinates small.
        float x1 = (float) (box.field_1323 - cam.field_1352);
        float y1 = (float) (box.field_1322 - cam.field_1351);
        float z1 = (float) (box.field_1321 - cam.field_1350);
        float x2 = (float) (box.field_1320 - cam.field_1352);
        float y2 = (float) (box.field_1325 - cam.field_1351);
        float z2 = (float) (box.field_1324 - cam.field_1350);

        // The clamp to 1 matches the slider's own minimum of 1.0.
        RenderSystem.lineWidth(Math.max(1.0F, width));
        // Each line() call appends one vertex pair, so the twelve calls below add 24 vertices:
        // four bottom edges, four top edges and four verticals.
        class_287 bb = class_289.method_1348().method_60827(class_293.class_5596.field_29344, class_290.field_1576);

        line(bb, matrix, x1, y1, z1, x2, y1, z1, c);
        line(bb, matrix, x2, y1, z1, x2, y1, z2, c);
        line(bb, matrix, x2, y1, z2, x1, y1, z2, c);
        line(bb, matrix, x1, y1, z2, x1, y1, z1, c);

        line(bb, matrix, x1, y2, z1, x2, y2, z1, c);
        line(bb, matrix, x2, y2, z1, x2, y2, z2, c);
        line(bb, matrix, x2, y2, z2, x1, y2, z2, c);
        line(bb, matrix, x1, y2, z2, x1, y2, z1, c);

        line(bb, matrix, x1, y1, z1, x1, y2, z1, c);
        line(bb, matrix, x2, y1, z1, x2, y2, z1, c);
        line(bb, matrix, x2, y1, z2, x2, y2, z2, c);
        line(bb, matrix, x1, y1, z2, x1, y2, z2, c);

        class_286.method_43433(bb.method_60800());
    }

    /**
     * Draws one segment from start to start+dir, both offset by the camera, with the same alpha
     * cutoff and width clamp as drawOutlineBox.
     */
    private void drawVector(Matrix4f matrix, class_243 cam, class_243 start, class_243 dir, int color, float thickness) {
        float[] c = rgba(color);
        if (c[3] <= 0.002F) return;

        RenderSystem.lineWidth(Math.max(1.0F, thickness));
        class_287 bb = class_289.method_1348().method_60827(class_293.class_5596.field_29344, class_290.field_1576);

        float x1 = (float) (start.field_1352 - cam.field_1352);
        float y1 = (float) (start.field_1351 - cam.field_1351);
        float z1 = (float) (start.field_1350 - cam.field_1350);
        float x2 = (float) (start.field_1352 + dir.field_1352 - cam.field_1352);
        float y2 = (float) (start.field_1351 + dir.field_1351 - cam.field_1351);
        float z2 = (float) (start.field_1350 + dir.field_1350 - cam.field_1350);

        bb.method_22918(matrix, x1, y1, z1).method_22915(c[0], c[1], c[2], c[3]);
        bb.method_22918(matrix, x2, y2, z2).method_22915(c[0], c[1], c[2], c[3]);

        class_286.method_43433(bb.method_60800());
    }

    /**
     * Only appends two vertices of one color; the caller must start the buffer before this call
     * and build it afterwards.
     */
    private void line(class_287 bb, Matrix4f matrix, float x1, float y1, float z1, float x2, float y2, float z2, float[] c) {
        bb.method_22918(matrix, x1, y1, z1).method_22915(c[0], c[1], c[2], c[3]);
        bb.method_22918(matrix, x2, y2, z2).method_22915(c[0], c[1], c[2], c[3]);
    }

    /**
     * Unpacks an ARGB int into RGBA floats, so 0xFFFF3030 gives {1.0, 0.188, 0.188, 1.0}.
     */
    private float[] rgba(int color) {
        return new float[]{((color >> 16) & 255) / 255.0F, ((color >> 8) & 255) / 255.0F, (color & 255) / 255.0F, ((color >> 24) & 255) / 255.0F};
    }
}
