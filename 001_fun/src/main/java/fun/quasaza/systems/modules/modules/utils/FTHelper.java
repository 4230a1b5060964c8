/*
 * Draws in-world range markers for several held items: a flat circle around the player, a circle
 * where a thrown snowball would land, or a block outline placed from the look direction. onEnable
 * hooks onRender3D into the world render event once; each frame onRender3D sets up blending and a
 * camera-relative matrix, picks the shapes from the held item and the settings, and restores
 * render state. Every shape's color goes through chooseAreaColor, which swaps in playerInsideColor
 * when hasPlayerInRadius or hasPlayerInBox finds another player inside. The draw helpers each fill
 * and flush their own buffer, and the fill color is always a capped-alpha copy of the outline
 * color.
 */
package fun.quasaza.systems.modules.modules.utils;

import com.mojang.blaze3d.systems.RenderSystem;

import fun.quasaza.mixins.accessors.GameRendererAccessor;
import fun.quasaza.systems.modules.api.Category;
import fun.quasaza.systems.modules.api.Register;
import fun.quasaza.systems.modules.settings.BooleanSetting;
import fun.quasaza.systems.modules.settings.ColorSetting;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents;
import net.minecraft.class_10142;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_286;
import net.minecraft.class_287;
import net.minecraft.class_289;
import net.minecraft.class_290;
import net.minecraft.class_293;
import net.minecraft.class_332;
import net.minecraft.class_3532;
import net.minecraft.class_3959;
import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_9779;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector4f;

@Register(name = "FTHelper", id = "ft_helper", description = "Хелпер для сервера FunTime", category = Category.UTILS)
public class FTHelper extends fun.quasaza.systems.modules.Module {

    private static FTHelper INSTANCE;
    /**
     * Guards against adding the render callbacks twice; they stay registered after disabling, so
     * onRender3D checks isEnabled itself.
     */
    private boolean registered = false;

    /**
     * Each shape kind has an on/off toggle followed by a color setting that is visible only while
     * that toggle is on.
     */
    public final BooleanSetting dustEnabled = add(
            new BooleanSetting("Явная пыль", "dust_enabled", true)
    );
    public final ColorSetting dustColor = (ColorSetting) add(
            new ColorSetting("Цвет пыли", "dust_color", "Цвет радиуса явной пыли", 0xFF55FFFF)
    ).visibleWhen(dustEnabled::get);

    public final BooleanSetting disorientEnabled = add(
            new BooleanSetting("Дезориентация", "disorient_enabled", true)
    );
    public final ColorSetting disorientColor = (ColorSetting) add(
            new ColorSetting("Цвет дезориентации", "disorient_color", "Цвет радиуса дезориентации", 0xFFAA00AA)
    ).visibleWhen(disorientEnabled::get);

    public final BooleanSetting godAuraEnabled = add(
            new BooleanSetting("Божья аура", "god_aura_enabled", true)
    );
    public final ColorSetting godAuraColor = (ColorSetting) add(
            new ColorSetting("Цвет божьей ауры", "god_aura_color", "Цвет радиуса божьей ауры", 0xFFFFFF55)
    ).visibleWhen(godAuraEnabled::get);

    public final BooleanSetting plastEnabled = add(
            new BooleanSetting("Пласт", "plast_enabled", true)
    );
    public final ColorSetting plastColor = (ColorSetting) add(
            new ColorSetting("Цвет пласта", "plast_color", "Цвет контура и заливки пласта", 0xFFFFFFFF)
    ).visibleWhen(plastEnabled::get);

    public final BooleanSetting freezeEnabled = add(
            new BooleanSetting("Снежок заморозки", "freeze_enabled", true)
    );
    public final ColorSetting freezeColor = (ColorSetting) add(
            new ColorSetting("Цвет заморозки", "freeze_color", "Цвет радиуса снежка заморозки", 0xFF55FFFF)
    ).visibleWhen(freezeEnabled::get);

    /**
     * Overrides every shape's color, whatever its own setting, whenever chooseAreaColor is told
     * another player is inside.
     */
    public final ColorSetting playerInsideColor = add(
            new ColorSetting("Игрок в радиусе", "player_inside_color", "Цвет, когда в зоне есть игрок", 0xFFFF3030)
    );

    public FTHelper() {
        INSTANCE = this;
    }

    @Override
    protected void onEnable() {
        // Enabling, disabling and enabling again must not register a second listener, which would
        // draw every shape twice per frame.
        if (!registered) {
            WorldRenderEvents.LAST.register(this::onRender3D);
            HudRenderCallback.EVENT.register(this::onRender2D);
            registered = true;
        }
    }

    @Override
    public void onTick() {
        // no-op
    }

    @Override
    protected void onDisable() {
        // no-op
    }

    private void onRender2D(class_332 ctx, class_9779 tickCounter) {
    }

    private void onRender3D(WorldRenderContext context) {
        // Runs on every world render once registered, so disabled or out-of-game frames must bail
        // out here.
        if (!isEnabled() || !isInGame()) return;

        class_4587 stack = context.matrixStack();
        class_4184 camera = context.camera();
        class_243 camPos = camera.method_19326();

        class_1799 handStack = mc.field_1724.method_6047();
        class_1792 heldItem = handStack.method_7909();
        String itemName = handStack.method_7964().getString().toLowerCase();
        class_2338 playerPos = mc.field_1724.method_24515();
        // Without a tick counter the fraction is 1.0, which makes every interpolation below return
        // the current rather than the previous value.
        float tickDelta = context.tickCounter() == null ? 1.0f : context.tickCounter().method_60637(true);
        class_243 playerRenderPos = interpolatedPos(mc.field_1724, tickDelta);

        // Blending lets the translucent fills show; depth test and depth writes are off so the
        // shapes draw over blocks, and culling is off so faces show from both sides. Everything
        // except the shader and line width is restored at the end.
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableDepthTest();
        RenderSystem.depthMask(false);
        RenderSystem.disableCull();
        RenderSystem.lineWidth(2f);
        RenderSystem.setShader(class_10142.field_53876);

        // The push here pairs with the pop at the end; no return sits between them, and any added
        // one would leave the matrix stack unbalanced.
        stack.method_22903();
        // Shifting by the negated camera position lets the helpers pass raw world coordinates as
        // vertices.
        stack.method_22904(-camPos.field_1352, -camPos.field_1351, -camPos.field_1350);

        if (plastEnabled.get() && heldItem == class_1802.field_8551) {
            drawPlast(stack, playerPos, tickDelta);
        }

        // Both the item type and a substring of the lowercased display name must match, so a plain
        // item of that type draws nothing.
        if (dustEnabled.get() && heldItem == class_1802.field_8479 && itemName.contains("пыль")) {
            class_243 center = playerRenderPos;
            drawCircle(stack, center, 10.0, chooseAreaColor(dustColor.get(), hasPlayerInRadius(center, 10.0)));
        }

        if (disorientEnabled.get() && heldItem == class_1802.field_8449 && itemName.contains("дезориентация")) {
            class_243 center = playerRenderPos;
            drawCircle(stack, center, 10.0, chooseAreaColor(disorientColor.get(), hasPlayerInRadius(center, 10.0)));
        }

        if (godAuraEnabled.get() && heldItem == class_1802.field_8614 && itemName.contains("божья аура")) {
            class_243 center = playerRenderPos;
            // This marker is the same kind of circle as the two above, with a radius of 2 instead
            // of 10.
            drawCircle(stack, center, 2.0, chooseAreaColor(godAuraColor.get(), hasPlayerInRadius(center, 2.0)));
        }

        if (freezeEnabled.get() && heldItem == class_1802.field_8543 && itemName.contains("заморозк")) {
            // This circle is centered on the predicted landing point rather than the player, and
            // is skipped when no landing point is found within the step limit.
            class_243 hitPos = calculateSnowballHitPos(mc.field_1724);
            if (hitPos != null) {
                drawCircle(stack, hitPos, 7.0, chooseAreaColor(freezeColor.get(), hasPlayerInRadius(hitPos, 7.0)));
            }
        }

        stack.method_22909();
        RenderSystem.depthMask(true);
        RenderSystem.enableDepthTest();
        RenderSystem.enableCull();
        RenderSystem.disableBlend();
    }

    // Steps a thrown snowball's trajectory until it hits a block; null if nothing is hit
    private class_243 calculateSnowballHitPos(class_1657 player) {
        double x = player.method_23317();
        double y = player.method_23320() - 0.1;
        double z = player.method_23321();
        float yaw = player.method_36454();
        float pitch = player.method_36455();

        double vx = -class_3532.method_15374(yaw * 0.017453292f) * class_3532.method_15362(pitch * 0.017453292f);
        double vy = -class_3532.method_15374(pitch * 0.017453292f);
        double vz = class_3532.method_15362(yaw * 0.017453292f) * class_3532.method_15362(pitch * 0.017453292f);

        // Normalizing then scaling makes the launch speed 1.5 per step whatever the pitch.
        class_243 velocity = new class_243(vx, vy, vz).method_1029().method_1021(1.5);

        // Each of up to 200 steps casts a ray from the current to the next point, so a block
        // anywhere between two samples is still caught.
        for (int i = 0; i < 200; i++) {
            class_243 currentPos = new class_243(x, y, z);
            class_243 nextPos = currentPos.method_1019(velocity);

            class_3959 context = new class_3959(
                    currentPos,
                    nextPos,
                    class_3959.class_3960.field_17558,
                    class_3959.class_242.field_1348,
                    player
            );
            class_239 hit = mc.field_1687.method_17742(context);
            // The first result whose type differs from field_1333 ends the search, and its
            // position is the answer.
            if (hit.method_17783() != class_239.class_240.field_1333) {
                return hit.method_17784();
            }

            x = nextPos.field_1352;
            y = nextPos.field_1351;
            z = nextPos.field_1350;
            // Drag scales the velocity before gravity is subtracted: a level throw of 1.5 becomes
            // 1.485 horizontal and -0.03 vertical after one step.
            velocity = velocity.method_1021(0.99);
            velocity = velocity.method_1023(0, 0.03, 0);
        }
        return null;
    }

    /**
     * Draws the translucent fill first, then the full-strength outline over it, using the same
     * corners.
     */
    private void drawBox(class_4587 stack, class_2338 min, class_2338 max, int color) {
        drawFilledBox(stack, min, max, toFillColor(color));
        drawWireBox(stack, min, max, color);
    }

    /**
     * Corner block positions become float coordinates, so the box spans from the min block's
     * corner to the max block's corner and max is not included as a full block.
     */
    private void drawFilledBox(class_4587 stack, class_2338 min, class_2338 max, int color) {
        class_289 tess = class_289.method_1348();
        class_287 buf = tess.method_60827(class_293.class_5596.field_27382, class_290.field_1576);
        Matrix4f m = stack.method_23760().method_23761();

        float a = alpha(color);
        float r = red(color);
        float g = green(color);
        float b = blue(color);

        float x1 = min.method_10263(), y1 = min.method_10264(), z1 = min.method_10260();
        float x2 = max.method_10263(), y2 = max.method_10264(), z2 = max.method_10260();

        // Six quads give the bottom, top and four sides; each quad lists its corners in order
        // around the face.
        addQuad(buf, m, x1, y1, z1, x2, y1, z1, x2, y1, z2, x1, y1, z2, r, g, b, a);
        addQuad(buf, m, x1, y2, z1, x1, y2, z2, x2, y2, z2, x2, y2, z1, r, g, b, a);
        addQuad(buf, m, x1, y1, z1, x1, y2, z1, x2, y2, z1, x2, y1, z1, r, g, b, a);
        addQuad(buf, m, x2, y1, z1, x2, y2, z1, x2, y2, z2, x2, y1, z2, r, g, b, a);
        addQuad(buf, m, x2, y1, z2, x2, y2, z2, x1, y2, z2, x1, y1, z2, r, g, b, a);
        addQuad(buf, m, x1, y1, z2, x1, y2, z2, x1, y2, z1, x1, y1, z1, r, g, b, a);

        // Each call ends its own buffer and draws it at once, so nothing is batched across boxes.
        class_286.method_43433(buf.method_60800());
    }

    /**
     * Twelve segments: four around the bottom, four around the top and four verticals, each
     * emitted as an independent two-vertex line.
     */
    private void drawWireBox(class_4587 stack, class_2338 min, class_2338 max, int color) {
        class_289 tess = class_289.method_1348();
        class_287 buf = tess.method_60827(class_293.class_5596.field_29344, class_290.field_1576);
        Matrix4f m = stack.method_23760().method_23761();

        float a = alpha(color);
        float r = red(color);
        float g = green(color);
        float b = blue(color);

        float x1 = min.method_10263(), y1 = min.method_10264(), z1 = min.method_10260();
        float x2 = max.method_10263(), y2 = max.method_10264(), z2 = max.method_10260();

        addLine(buf, m, x1, y1, z1, x2, y1, z1, r, g, b, a);
        addLine(buf, m, x2, y1, z1, x2, y1, z2, r, g, b, a);
        addLine(buf, m, x2, y1, z2, x1, y1, z2, r, g, b, a);
        addLine(buf, m, x1, y1, z2, x1, y1, z1, r, g, b, a);

        addLine(buf, m, x1, y2, z1, x2, y2, z1, r, g, b, a);
        addLine(buf, m, x2, y2, z1, x2, y2, z2, r, g, b, a);
        addLine(buf, m, x2, y2, z2, x1, y2, z2, r, g, b, a);
        addLine(buf, m, x1, y2, z2, x1, y2, z1, r, g, b, a);

        addLine(buf, m, x1, y1, z1, x1, y2, z1, r, g, b, a);
        addLine(buf, m, x2, y1, z1, x2, y2, z1, r, g, b, a);
        addLine(buf, m, x2, y1, z2, x2, y2, z2, r, g, b, a);
        addLine(buf, m, x1, y1, z2, x1, y2, z2, r, g, b, a);

        class_286.method_43433(buf.method_60800());
    }

    /**
     * Emits the four corners in the order given, each with the same matrix transform and color.
     */
    private void addQuad(class_287 buf, Matrix4f m, float x1, float y1, float z1, float x2, float y2, float z2, float x3, float y3, float z3, float x4, float y4, float z4, float r, float g, float b, float a) {
        buf.method_22918(m, x1, y1, z1).method_22915(r, g, b, a);
        buf.method_22918(m, x2, y2, z2).method_22915(r, g, b, a);
        buf.method_22918(m, x3, y3, z3).method_22915(r, g, b, a);
        buf.method_22918(m, x4, y4, z4).method_22915(r, g, b, a);
    }

    /**
     * Emits one two-vertex segment; the buffer's line mode pairs consecutive vertices.
     */
    private void addLine(class_287 buf, Matrix4f m, float x1, float y1, float z1, float x2, float y2, float z2, float r, float g, float b, float a) {
        buf.method_22918(m, x1, y1, z1).method_22915(r, g, b, a);
        buf.method_22918(m, x2, y2, z2).method_22915(r, g, b, a);
    }

    private void drawPlast(class_4587 stack, class_2338 playerPos, float tickDelta) {
        // The diagonal test runs first and returns early, so the axis-aligned boxes below apply
        // only when the view is not near a 45-degree yaw.
        if (isDiagonalPlastYaw(tickDelta)) {
            class_243 look = interpolatedLookVector(tickDelta);
            // The signs of the look vector's x and z pick the quadrant; an exact zero counts as
            // positive.
            drawDiagonalPlast(stack, playerPos, look.field_1352 >= 0 ? 1 : -1, look.field_1350 >= 0 ? 1 : -1);
            return;
        }

        class_2350 dir = resolvePlastDirection(tickDelta);
        class_2338 origin = playerPos;
        class_2338 min = null;
        class_2338 max = null;
        // Each horizontal case places a box 2 blocks deep starting 2 blocks out, 4 high and 5
        // wide; for example field_11034, chosen when looking mostly toward +x, spans x+2..x+4,
        // y..y+4, z-2..z+3 from the player's block.
        switch (dir) {
            case field_11043 -> {
                min = origin.method_10069(-2, 0, -4);
                max = origin.method_10069(3, 4, -2);
            }
            case field_11035 -> {
                min = origin.method_10069(-2, 0, 2);
                max = origin.method_10069(3, 4, 4);
            }
            case field_11039 -> {
                min = origin.method_10069(-4, 0, -2);
                max = origin.method_10069(-2, 4, 3);
            }
            case field_11034 -> {
                min = origin.method_10069(2, 0, -2);
                max = origin.method_10069(4, 4, 3);
            }
            // The two vertical cases place a 5 by 5 slab 2 high above the player (y+3..y+5) or
            // below (y-5..y-3).
            case field_11036 -> {
                min = origin.method_10069(-2, 3, -2);
                max = origin.method_10069(3, 5, 3);
            }
            case field_11033 -> {
                min = origin.method_10069(-2, -5, -2);
                max = origin.method_10069(3, -3, 3);
            }
        }
        if (min != null && max != null) {
            drawBox(stack, min, max, chooseAreaColor(plastColor.get(), hasPlayerInBox(min, max)));
        }
    }

    /**
     * Picks whole block columns from an 11 by 11 grid around the player whose centers lie 2 to 4
     * units forward and within 2 units sideways along the diagonal given by sx and sz.
     */
    private void drawDiagonalPlast(class_4587 stack, class_2338 origin, int sx, int sz) {
        List<class_2338> cells = new ArrayList<>();
        double invSqrt2 = 1.0 / Math.sqrt(2.0);
        for (int dx = -5; dx <= 5; dx++) {
            for (int dz = -5; dz <= 5; dz++) {
                double cx = dx + 0.5;
                double cz = dz + 0.5;
                // Projecting the cell center onto the diagonal axis and its perpendicular, each
                // scaled by 1/√2, keeps the distances in block units: for sx=sz=1 and cell (2,1),
                // center (2.5,1.5) gives forward 2.83 and lateral -0.71, so it is kept.
                double forward = (cx * sx + cz * sz) * invSqrt2;
                double lateral = (cx * (-sz) + cz * sx) * invSqrt2;
                boolean keep = forward >= 2.0 && forward <= 4.0 && lateral >= -2.0 && lateral <= 2.0;
                if (keep) {
                    cells.add(origin.method_10069(dx, 0, dz));
                }
            }
        }

        // One occupied cell colors every column, so the whole diagonal shape changes color
        // together.
        boolean hasPlayerInside = false;
        for (class_2338 cell : cells) {
            if (hasPlayerInBox(cell, cell.method_10069(1, 4, 1))) {
                hasPlayerInside = true;
                break;
            }
        }

        int color = chooseAreaColor(plastColor.get(), hasPlayerInside);
        for (class_2338 cell : cells) {
            // Each kept cell is drawn as its own 1 by 4 by 1 box, so neighboring columns show
            // their shared walls.
            drawBox(stack, cell, cell.method_10069(1, 4, 1), color);
        }
    }

    private void drawCircle(class_4587 stack, class_243 center, double radius, int color) {
        drawFilledCircle(stack, center, radius, toFillColor(color));
        drawWireCircle(stack, center, radius, color);
    }

    /**
     * Builds a fan of 48 triangles, each from the center to two consecutive rim points, lifted 0.1
     * above the center's y.
     */
    private void drawFilledCircle(class_4587 stack, class_243 center, double radius, int color) {
        class_289 tess = class_289.method_1348();
        class_287 buf = tess.method_60827(class_293.class_5596.field_27379, class_290.field_1576);
        Matrix4f m = stack.method_23760().method_23761();

        float r = red(color);
        float g = green(color);
        float b = blue(color);
        float a = alpha(color);
        float y = (float) center.field_1351 + 0.1f;

        int segments = 48;
        for (int i = 0; i < segments; i++) {
            double angle1 = i * Math.PI * 2 / segments;
            double angle2 = (i + 1) * Math.PI * 2 / segments;

            float x1 = (float) (center.field_1352 + Math.cos(angle1) * radius);
            float z1 = (float) (center.field_1350 + Math.sin(angle1) * radius);
            float x2 = (float) (center.field_1352 + Math.cos(angle2) * radius);
            float z2 = (float) (center.field_1350 + Math.sin(angle2) * radius);

            buf.method_22918(m, (float) center.field_1352, y, (float) center.field_1350).method_22915(r, g, b, a);
            buf.method_22918(m, x1, y, z1).method_22915(r, g, b, a);
            buf.method_22918(m, x2, y, z2).method_22915(r, g, b, a);
        }

        // As with the boxes, the circle's buffer is drawn immediately after it is filled.
        class_286.method_43433(buf.method_60800());
    }

    private void drawWireCircle(class_4587 stack, class_243 center, double radius, int color) {
        class_289 tess = class_289.method_1348();
        class_287 buf = tess.method_60827(class_293.class_5596.field_29345, class_290.field_1576);
        Matrix4f m = stack.method_23760().method_23761();

        float r = red(color);
        float g = green(color);
        float b = blue(color);
        float a = alpha(color);

        int segments = 48;
        // Runs to segments inclusive, producing 49 vertices so the last rim point repeats the
        // first and the strip closes the loop.
        for (int i = 0; i <= segments; i++) {
            double angle = i * Math.PI * 2 / segments;
            double x = center.field_1352 + Math.cos(angle) * radius;
            double z = center.field_1350 + Math.sin(angle) * radius;
            buf.method_22918(m, (float) x, (float) center.field_1351 + 0.1f, (float) z).method_22915(r, g, b, a);
        }
        class_286.method_43433(buf.method_60800());
    }

    private int chooseAreaColor(int normalColor, boolean hasPlayerInside) {
        // The second color wins outright; the shape's own color is used only when no other player
        // was found.
        return hasPlayerInside ? playerInsideColor.get() : normalColor;
    }

    /**
     * Compares squared distances to avoid a square root: a radius of 10 becomes 100. The local
     * player is skipped, so standing in your own circle never triggers the override.
     */
    private boolean hasPlayerInRadius(class_243 center, double radius) {
        double radiusSq = radius * radius;
        for (class_1657 player : mc.field_1687.method_18456()) {
            if (player == mc.field_1724) continue;
            if (player.method_5707(center) <= radiusSq) return true;
        }
        return false;
    }

    /**
     * Blends each axis from the previous-tick field to the current value by tickDelta, so circles
     * follow the player smoothly between ticks.
     */
    private class_243 interpolatedPos(class_1657 player, float tickDelta) {
        return new class_243(
                class_3532.method_16436(tickDelta, player.field_6014, player.method_23317()),
                class_3532.method_16436(tickDelta, player.field_6036, player.method_23318()),
                class_3532.method_16436(tickDelta, player.field_5969, player.method_23321())
        );
    }

    /**
     * Steep pitch decides first: at -60 or below the box goes above, at 60 or above below.
     * Otherwise the larger of |x| and |z| picks the axis, with a tie going to x.
     */
    private class_2350 resolvePlastDirection(float tickDelta) {
        class_243 look = interpolatedLookVector(tickDelta);
        double ax = Math.abs(look.field_1352);
        double az = Math.abs(look.field_1350);
        float pitch = class_3532.method_16439(tickDelta, mc.field_1724.field_6004, mc.field_1724.method_36455());

        if (pitch <= -60.0f) return class_2350.field_11036;
        if (pitch >= 60.0f) return class_2350.field_11033;

        if (ax >= az) {
            return look.field_1352 >= 0 ? class_2350.field_11034 : class_2350.field_11039;
        } else {
            return look.field_1350 >= 0 ? class_2350.field_11035 : class_2350.field_11043;
        }
    }

    /**
     * Matches the pitch cutoff in resolvePlastDirection, so a steep view always gets the vertical
     * box and never the diagonal one.
     */
    private boolean isDiagonalPlastYaw(float tickDelta) {
        float pitch = class_3532.method_16439(tickDelta, mc.field_1724.field_6004, mc.field_1724.method_36455());
        if (Math.abs(pitch) >= 60.0f) return false;

        float yaw = class_3532.method_15393(class_3532.method_16439(tickDelta, mc.field_1724.field_5982, mc.field_1724.method_36454()));
        // Tests the four diagonals, each with a 20-degree tolerance from isYawNearDiagonal.
        return isYawNearDiagonal(yaw, 45.0f) || isYawNearDiagonal(yaw, -45.0f) || isYawNearDiagonal(yaw, 135.0f) || isYawNearDiagonal(yaw, -135.0f);
    }

    private boolean isYawNearDiagonal(float yaw, float target) {
        // The difference goes through method_15393 before the 20-degree test: a yaw of 30 is 15
        // from 45 and counts as diagonal, while 20 is 25 away and does not.
        float delta = Math.abs(class_3532.method_15393(yaw - target));
        return delta <= 20.0f;
    }

    /**
     * Uses the same sine and cosine formula as the snowball aim, but on yaw and pitch interpolated
     * by tickDelta; the result has unit length because x² + z² equals cos² of the pitch.
     */
    private class_243 interpolatedLookVector(float tickDelta) {
        float yaw = class_3532.method_16439(tickDelta, mc.field_1724.field_5982, mc.field_1724.method_36454());
        float pitch = class_3532.method_16439(tickDelta, mc.field_1724.field_6004, mc.field_1724.method_36455());

        float yawRad = yaw * ((float) Math.PI / 180.0f);
        float pitchRad = pitch * ((float) Math.PI / 180.0f);

        double x = -class_3532.method_15374(yawRad) * class_3532.method_15362(pitchRad);
        double y = -class_3532.method_15374(pitchRad);
        double z = class_3532.method_15362(yawRad) * class_3532.method_15362(pitchRad);
        return new class_243(x, y, z);
    }

    /**
     * Sorts the corners per axis first, so arguments may come in either order. A player's position
     * counts as inside when it lies within the corner coordinates, bounds included; the local
     * player is skipped.
     */
    private boolean hasPlayerInBox(class_2338 min, class_2338 max) {
        double x1 = Math.min(min.method_10263(), max.method_10263());
        double y1 = Math.min(min.method_10264(), max.method_10264());
        double z1 = Math.min(min.method_10260(), max.method_10260());
        double x2 = Math.max(min.method_10263(), max.method_10263());
        double y2 = Math.max(min.method_10264(), max.method_10264());
        double z2 = Math.max(min.method_10260(), max.method_10260());

        for (class_1657 player : mc.field_1687.method_18456()) {
            if (player == mc.field_1724) continue;
            double x = player.method_23317();
            double y = player.method_23318();
            double z = player.method_23321();
            if (x >= x1 && x <= x2 && y >= y1 && y <= y2 && z >= z1 && z <= z2) {
                return true;
            }
        }
        return false;
    }

    /**
     * A zero alpha counts as fully opaque, then alpha is capped at 70: 0xFFFFFFFF becomes
     * 0x46FFFFFF, and a color already below 70 keeps its own alpha.
     */
    private int toFillColor(int color) {
        int alpha = (color >>> 24) & 0xFF;
        if (alpha == 0) alpha = 0xFF;
        return (color & 0x00FFFFFF) | (Math.min(alpha, 70) << 24);
    }

    /**
     * The channel helpers read 8-bit ARGB fields and scale them to 0 to 1 for the vertex color
     * calls.
     */
    private float red(int color) {
        return ((color >> 16) & 0xFF) / 255f;
    }

    private float green(int color) {
        return ((color >> 8) & 0xFF) / 255f;
    }

    private float blue(int color) {
        return (color & 0xFF) / 255f;
    }

    private float alpha(int color) {
        // Uses the same zero-means-opaque rule as toFillColor, so a color setting with zero alpha
        // still draws a visible outline.
        int alpha = (color >>> 24) & 0xFF;
        return (alpha == 0 ? 255 : alpha) / 255f;
    }

    /**
     * Moves the point into camera space by subtracting the camera position and rotating by the
     * conjugate of the camera rotation, then applies a perspective divide scaled from the vertical
     * field of view.
     */
    private static class_243 projectToScreen(double x, double y, double z, class_4184 camera, float tickDelta) {
        class_243 camPos = camera.method_19326();
        Vector4f pos = new Vector4f(
                (float) (x - camPos.field_1352),
                (float) (y - camPos.field_1351),
                (float) (z - camPos.field_1350),
                1f
        );

        Quaternionf rotation = new Quaternionf(camera.method_23767()).conjugate();
        pos.rotate(rotation);

        // A z of zero or more means the point is not in front of the camera, so no screen position
        // exists.
        if (pos.z >= 0) return null;

        GameRendererAccessor gameRendererAccessor = (GameRendererAccessor) mc.field_1773;
        double fov = gameRendererAccessor.invokeGetFov(camera, tickDelta, true);

        float halfFovTan = (float) Math.tan(Math.toRadians(fov) / 2.0);
        float screenWidth = mc.method_22683().method_4486();
        float screenHeight = mc.method_22683().method_4502();
        // The scale maps a tangent of one half-FOV to half the screen height; x uses the same
        // scale, so it is centered horizontally without a separate aspect term.
        float scale = screenHeight / 2f / halfFovTan;

        float screenX = screenWidth / 2f + (pos.x / -pos.z) * scale;
        float screenY = screenHeight / 2f - (pos.y / -pos.z) * scale;

        // Points more than 500 units past any screen edge return null rather than a far off-screen
        // coordinate.
        if (screenX < -500 || screenX > screenWidth + 500 || screenY < -500 || screenY > screenHeight + 500) return null;
        return new class_243(screenX, screenY, 0);
    }
}
