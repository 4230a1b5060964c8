package fun.quasaza.systems.modules.modules.visual;

import com.mojang.blaze3d.systems.RenderSystem;

import fun.quasaza.mixins.accessors.GameRendererAccessor;
import fun.quasaza.mixins.accessors.PersistentProjectileEntityAccessor;
import fun.quasaza.systems.modules.api.Category;
import fun.quasaza.systems.modules.api.Register;
import fun.quasaza.utils.render.RenderUtil;
import fun.quasaza.utils.render.ScreenScaleUtil;
import fun.quasaza.utils.render.blur.GlassUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents;
import net.minecraft.class_10142;
import net.minecraft.class_1297;
import net.minecraft.class_1665;
import net.minecraft.class_1676;
import net.minecraft.class_1683;
import net.minecraft.class_1686;
import net.minecraft.class_1753;
import net.minecraft.class_1764;
import net.minecraft.class_1771;
import net.minecraft.class_1776;
import net.minecraft.class_1779;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1803;
import net.minecraft.class_1823;
import net.minecraft.class_1828;
import net.minecraft.class_1835;
import net.minecraft.class_238;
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
import net.minecraft.class_3965;
import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_9801;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector4f;

@Register(name = "Prediction", id = "prediction", description = "Траектория полета", category = Category.VISUAL)
public class Prediction extends fun.quasaza.systems.modules.Module {
    private static final int HELD_MAX_TICKS = 320;
    private static final int FLYING_MAX_TICKS = 200;
    private static final long LABEL_TTL_MS = 10_000L;
    private static final double LABEL_HIT_SMOOTH = 0.28;
    private static final float PREDICT_TUBE_RADIUS = 0.03F;
    private static final int PREDICT_TUBE_SIDES = 24;

    private static final float HELD_LINE_WIDTH = 2.0F;
    /**
     * Set by the constructor so the static 2D overlay hook can reach the live module. It stays
     * null until one is built.
     */
    private static Prediction INSTANCE;

    /**
     * The world render callback is registered once and never removed, so onRender3D must check
     * isEnabled itself.
     */
    private boolean registered = false;
    private final List<PredictionResult> tickPredictions = new ArrayList<>();
    private PredictionResult framePrediction = null;
    private final Map<Integer, ImpactLabel> impactLabels = new HashMap<>();
    private final Map<Integer, Long> projectileSpawnTimesMs = new HashMap<>();
    private final Set<Integer> activeProjectileIds = new HashSet<>();

    public Prediction() {
        INSTANCE = this;
    }

    @Override
    public void onEnable() {
        if (!registered) {
            WorldRenderEvents.LAST.register(this::onRender3D);
            registered = true;
        }
    }

    @Override
    public void onTick() {
        if (!isInGame()) {
            tickPredictions.clear();
            framePrediction = null;
            impactLabels.clear();
            projectileSpawnTimesMs.clear();
            activeProjectileIds.clear();
        }
    }

    @Override
    protected void onDisable() {
        tickPredictions.clear();
        framePrediction = null;
        impactLabels.clear();
        projectileSpawnTimesMs.clear();
        activeProjectileIds.clear();
    }

    /**
     * Each frame rebuilds paths for the player's own projectiles, then for the held item,
     * refreshes labels and draws. Predictions and active ids are cleared first, so nothing
     * survives from the previous frame.
     */
    private void onRender3D(WorldRenderContext context) {
        if (!isEnabled() || !isInGame()) return;
        framePrediction = null;
        tickPredictions.clear();
        activeProjectileIds.clear();
        long now = System.currentTimeMillis();
        float tickDelta = context.tickCounter().method_60637(true);

        class_4184 camera = context.camera();
        if (camera == null) return;
        class_243 camPos = Prediction.stableCameraPos(tickDelta);

        // Candidates come from a box grown by 96 around the player. The camera-distance check
        // below also uses 96, compared squared (96 * 96 = 9216).
        class_238 projectileSearchBox = mc.field_1724.method_5829().method_1014(96.0);
        for (class_1297 entity : mc.field_1687.method_8333(mc.field_1724, projectileSearchBox, candidate -> candidate instanceof class_1676)) {
            class_1676 proj = (class_1676) entity;
            // Only projectiles owned by the local player are tracked.
            if (proj.method_24921() != mc.field_1724) continue;

            int projectileId = proj.method_5628();
            if (isProjectileFinished(proj)) {
                removeProjectileState(projectileId);
                continue;
            }

            // The id is marked active before the distance check, so a far projectile keeps its
            // spawn time and label but gets no new path this frame.
            activeProjectileIds.add(projectileId);
            // putIfAbsent keeps the time of first sighting, and the label lifetime counts from it.
            projectileSpawnTimesMs.putIfAbsent(projectileId, now);

            if (camPos.method_1025(proj.method_19538()) > 96.0 * 96.0) continue;

            class_1799 stack = getProjectileStack(proj);
            // A projectile type that getProjectileStack does not recognise yields an empty stack
            // and gets no path.
            if (!stack.method_7960()) {
                PredictionResult prediction = calculatePath(proj.method_19538(), proj.method_18798(), stack.method_7972(), true, FLYING_MAX_TICKS, projectileId);
                tickPredictions.add(prediction);
            }
        }
        // Runs after the loop so it sees this frame's complete active set.
        pruneProjectileState();

        class_1799 mainHand = mc.field_1724.method_6047();
        class_1799 offHand = mc.field_1724.method_6079();
        // The main hand wins when both hands hold a supported item.
        class_1799 held = isThrowable(mainHand) ? mainHand : (isThrowable(offHand) ? offHand : class_1799.field_8037);

        if (!held.method_7960()) {
            PredictionStart start = getHeldPredictionStart(held, mc.field_1724.method_5836(tickDelta), tickDelta);
            if (start != null) {
                framePrediction = calculatePath(start.pos, start.vel, held, false, HELD_MAX_TICKS, -1);
            }
        }

        // Must follow the projectile loop, since labels are built from this frame's
        // tickPredictions.
        updateImpactLabels();

        List<PredictionResult> allToRender = new ArrayList<>(tickPredictions);
        if (framePrediction != null) allToRender.add(framePrediction);
        if (allToRender.isEmpty()) return;

        class_4587 matrices = context.matrixStack();
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableCull();
        RenderSystem.setShader(class_10142.field_53876);
        // Depth writes stay off while the translucent geometry is drawn. They are restored at the
        // end, along with culling and blending.
        RenderSystem.depthMask(false);

        Matrix4f matrix = matrices.method_23760().method_23761();

        drawHeldPredictionLine(matrices, matrix, camPos);
        drawFlyingPredictions(matrices, matrix, camPos, allToRender);

        // Only the held-item prediction gets a landing disc. A missing or near-zero normal falls
        // back to straight up.
        if (framePrediction != null && framePrediction.hit) {
            class_243 normal = framePrediction.hitNormal;
            if (normal == null || normal.method_1027() < 1e-6) normal = new class_243(0, 1, 0);
            drawLandingCircle(context.matrixStack(), camPos, framePrediction.hitPos, normal.method_1029());
        }
        RenderSystem.depthMask(true);
        RenderSystem.enableCull();
        RenderSystem.disableBlend();
    }

    /**
     * Tubes for every flying prediction share one buffer and one draw. Entity hits are tinted red
     * (g and b 0.3); all other paths are white.
     */
    private void drawFlyingPredictions(class_4587 matrices, Matrix4f matrix, class_243 camPos, List<PredictionResult> allToRender) {
        class_289 tessellator = class_289.method_1348();
        class_287 buffer = tessellator.method_60827(class_293.class_5596.field_27379, class_290.field_1576);

        boolean wroteAny = false;

        for (PredictionResult res : allToRender) {
            if (!res.isFlying) continue;

            float r = 1.0F;
            float g = res.hitEntity ? 0.3F : 1.0F;
            float b = res.hitEntity ? 0.3F : 1.0F;
            float a = 0.85f;

            wroteAny |= drawPredictionTube(buffer, matrix, camPos, res, r, g, b, a);
        }

        // The buffer is always ended, but it is drawn only when a tube wrote vertices and a built
        // buffer came back.
        class_9801 builtBuffer = buffer.method_60794();
        if (wroteAny && builtBuffer != null) {
            class_286.method_43433(builtBuffer);
        }
    }

    private void drawHeldPredictionLine(class_4587 matrices, Matrix4f matrix, class_243 camPos) {
        if (framePrediction == null || framePrediction.path.size() < 2) return;

        RenderSystem.lineWidth(HELD_LINE_WIDTH);
        class_287 buffer = class_289.method_1348()
                .method_60827(class_293.class_5596.field_29344, class_290.field_1576);

        // Each segment writes both of its endpoints, so inner points appear twice. Coordinates are
        // relative to camPos.
        for (int i = 0; i < framePrediction.path.size() - 1; i++) {
            class_243 p1 = framePrediction.path.get(i);
            class_243 p2 = framePrediction.path.get(i + 1);

            buffer.method_22918(matrix, (float)(p1.field_1352 - camPos.field_1352), (float)(p1.field_1351 - camPos.field_1351), (float)(p1.field_1350 - camPos.field_1350))
                    .method_22915(1.0F, 1.0F, 1.0F, 0.48f);
            buffer.method_22918(matrix, (float)(p2.field_1352 - camPos.field_1352), (float)(p2.field_1351 - camPos.field_1351), (float)(p2.field_1350 - camPos.field_1350))
                    .method_22915(1.0F, 1.0F, 1.0F, 0.48f);

        }

        class_286.method_43433(buffer.method_60800());
        // Line width is shared render state, so it is put back to 1 after the draw.
        RenderSystem.lineWidth(1.0F);
    }

    public static void renderOverlay2D(class_332 ctx, float tickDelta) {
        if (INSTANCE == null || !INSTANCE.isEnabled() || !INSTANCE.isInGame()) {
            return;
        }
        INSTANCE.render2D(ctx, tickDelta);
    }

    /**
     * Entries whose projectile is no longer active, or whose lifetime has passed, are removed
     * through the iterator while looping.
     */
    private void render2D(class_332 ctx, float tickDelta) {
        class_4184 camera = mc.field_1773.method_19418();
        class_243 camPos = Prediction.stableCameraPos(tickDelta);

        long now = System.currentTimeMillis();
        Iterator<Map.Entry<Integer, ImpactLabel>> it = impactLabels.entrySet().iterator();
        while (it.hasNext()) {
            ImpactLabel label = it.next().getValue();

            if (!activeProjectileIds.contains(label.sourceId)) {
                it.remove();
                continue;
            }

            if (now - label.thrownAtMs > LABEL_TTL_MS) {
                it.remove();
                continue;
            }

            // Anchored 0.3 above the impact point. A null result skips drawing this frame but
            // keeps the label.
            class_243 pos2d = projectToScreen(label.hitPos.field_1352, label.hitPos.field_1351 + 0.3, label.hitPos.field_1350, camera, camPos, tickDelta);
            if (pos2d != null) {
                drawItemLabel(ctx, label.stack, Prediction.snapHalf((float) pos2d.field_1352), Prediction.snapHalf((float) pos2d.field_1351));
            }
        }
    }

    /**
     * Steps the path one tick at a time: block test, then entity test, then move, then drag and
     * gravity on the velocity. A block hit ends the step before entities are checked, so it wins
     * even when an entity lies nearer in the same step. With no hit, the path ends after maxTicks
     * steps with hit false and hitPos still at the start position.
     */
    private PredictionResult calculatePath(class_243 startPos, class_243 startVel, class_1799 stack, boolean isFlying, int maxTicks, int sourceId) {
        List<class_243> path = new ArrayList<>();
        class_243 pos = startPos;
        class_243 vel = startVel;
        path.add(pos);

        float gravity = getGravity(stack.method_7909());
        float drag = getDrag(stack.method_7909());

        boolean hit = false;
        boolean hitEntity = false;
        class_243 hitPos = pos;
        class_243 hitNormal = new class_243(0, 1, 0);

        for (int i = 0; i < maxTicks; i++) {
            class_243 nextPos = pos.method_1019(vel);

            class_3959 context = new class_3959(pos, nextPos, class_3959.class_3960.field_17558, class_3959.class_242.field_1348, mc.field_1724);
            class_3965 blockHit = mc.field_1687.method_17742(context);
            if (blockHit.method_17783() != class_239.class_240.field_1333) {
                hitPos = blockHit.method_17784();
                hitNormal = class_243.method_24954(blockHit.method_17780().method_62675());
                path.add(hitPos);
                hit = true;
                break;
            }

            class_238 box = new class_238(pos, nextPos).method_1014(0.5);
            class_243 closestEntityHit = null;
            double closestDistSq = Double.MAX_VALUE;

            // The query excludes the shooter and the filter excludes the projectile itself by
            // sourceId. Held predictions pass -1.
            for (class_1297 e : mc.field_1687.method_8333(mc.field_1724, box, entity -> entity.method_5628() != sourceId && !entity.method_7325() && entity.method_5863())) {
                // Entity boxes are grown by 0.3, and the intersection nearest the step start is
                // kept.
                Optional<class_243> entityHit = e.method_5829().method_1014(0.3).method_992(pos, nextPos);
                if (entityHit.isPresent()) {
                    class_243 hitVec = entityHit.get();
                    double distSq = pos.method_1025(hitVec);
                    if (distSq < closestDistSq) {
                        closestDistSq = distSq;
                        closestEntityHit = hitVec;
                    }
                }
            }

            if (closestEntityHit != null) {
                hitPos = closestEntityHit;
                path.add(hitPos);
                hit = true;
                hitEntity = true;
                break;
            }

            pos = nextPos;
            path.add(pos);

            // Drag is applied before gravity. With drag 0.99 and gravity 0.05, a vertical speed of
            // 1.0 becomes 1.0 * 0.99 - 0.05 = 0.94.
            vel = vel.method_1021(drag);
            vel = new class_243(vel.field_1352, vel.field_1351 - gravity, vel.field_1350);
        }

        return new PredictionResult(path, hitPos, hitNormal, stack, hit, hitEntity, isFlying, sourceId);
    }

    /**
     * Layout is icon, a 2.5 gap, then the name, with 5.5 padding on each side. For a name 30 wide
     * the panel is 9.5 + 2.5 + 30 + 11 = 53 wide and 13 high, centred on (x, y).
     */
    private void drawItemLabel(class_332 ctx, class_1799 stack, float x, float y) {
        x = Prediction.snapHalf(x);
        y = Prediction.snapHalf(y);
        String name = stack.method_7964().getString();
        float nameSize = 5.8f;
        float iconSize = 9.5f;
        float gap = 2.5f;
        float height = 13.0f;
        float paddingX = 5.5f;
        
        float nameWidth = fun.quasaza.utils.font.CustomFontRenderer.getTextWidth(name, nameSize, fun.quasaza.utils.font.CustomFontRenderer.FontWeight.SEMIBOLD);
        float totalWidth = iconSize + gap + nameWidth;
        
        float absStartX = x - totalWidth / 2f;
        float absStartY = y - height / 2f;

        float panelX = Prediction.snapHalf(absStartX - paddingX);
        float panelY = Prediction.snapHalf(absStartY);
        float panelW = totalWidth + paddingX * 2.0f;

        RenderUtil.drawShadow(ctx, panelX, panelY, panelW, height, 3.5f, 7.0f, RenderUtil.withAlpha(0, 0.24f));
        GlassUtil.drawGlassPanel(ctx, panelX, panelY, panelW, height, 3.5f, 0, 0.6f, 1.0f);

        float startX = -(totalWidth / 2f);
        float startY = -(height / 2f);

        ctx.method_51448().method_22903();
        ctx.method_51448().method_46416(x, y, 0);

        // The icon top sits at -6.5 + 1.75 - 0.5 = -5.25 relative to the centre, and the icon is
        // scaled by 9.5 / 16.
        float iconY = startY + (height - iconSize) / 2f - 0.5f;
        ctx.method_51448().method_22903();
        ctx.method_51448().method_46416(startX, iconY, 0f);
        ctx.method_51448().method_22905(iconSize / 16f, iconSize / 16f, 1f);
        ctx.method_51427(stack, 0, 0);
        ctx.method_51448().method_22909();

        // The text top sits at -6.5 + 3.6 - 0.5 = -3.4 relative to the centre.
        float textY = startY + (height - nameSize) / 2f - 0.5f;
        float textX = startX + iconSize + gap;
        fun.quasaza.utils.font.CustomFontRenderer.drawText(ctx, name, textX, textY, nameSize, -1, fun.quasaza.utils.font.CustomFontRenderer.FontWeight.SEMIBOLD);

        ctx.method_51448().method_22909();
    }

    /**
     * Builds a ring of 24 points around every path point and joins neighbouring rings with two
     * triangles per side. All rings are computed before any vertex is written, so an early false
     * return leaves the buffer untouched.
     */
    private boolean drawPredictionTube(class_287 buffer, Matrix4f matrix, class_243 camPos, PredictionResult result, float r, float g, float b, float a) {
        if (result.path.size() < 2) return false;

        float radius = result.isFlying ? 0.0246F : PREDICT_TUBE_RADIUS;
        int ringCount = result.path.size();
        class_243[][] rings = new class_243[ringCount][PREDICT_TUBE_SIDES];

        class_243 previousRight = null;
        class_243 previousUp = null;

        for (int point = 0; point < ringCount; point++) {
            class_243 tangent = Prediction.pathTangent(result.path, point);
            // One degenerate tangent, such as from two equal consecutive points, abandons the
            // whole tube.
            if (tangent.method_1027() < 1.0E-7) return false;

            // Carry the previous frame along the path so the tube does not twist
            class_243 right;
            if (previousRight == null) {
                // The reference axis switches when the tangent is within about 31 degrees of
                // vertical (|y| > 0.86), so the cross product stays well away from zero.
                class_243 reference = Math.abs(tangent.field_1351) > 0.86 ? new class_243(1, 0, 0) : new class_243(0, 1, 0);
                right = tangent.method_1036(reference).method_1029();
            } else {
                // Removes the tangent component from the previous right vector. If that vanishes,
                // the previous up is tried, then a fixed axis.
                right = previousRight.method_1020(tangent.method_1021(previousRight.method_1026(tangent)));
                if (right.method_1027() < 1.0E-7 && previousUp != null) {
                    right = previousUp.method_1020(tangent.method_1021(previousUp.method_1026(tangent)));
                }
                if (right.method_1027() < 1.0E-7) {
                    class_243 reference = Math.abs(tangent.field_1351) > 0.86 ? new class_243(1, 0, 0) : new class_243(0, 1, 0);
                    right = tangent.method_1036(reference);
                }
                right = right.method_1029();
            }

            class_243 up = right.method_1036(tangent).method_1029();
            previousRight = right;
            previousUp = up;

            class_243 center = result.path.get(point);
            double distance = Math.sqrt(center.method_1025(camPos));
            // Shrink the tube right in front of the camera
            float nearCamera = Prediction.smoothstep(0.16F, 0.72F, (float) distance);
            // The radius runs from 10% at distance 0.16 or less to full size at 0.72 or more. At
            // 0.44 the smoothstep gives 0.5, so the radius is 0.10 + 0.45 = 55%.
            float ringRadius = radius * (0.10f + nearCamera * 0.90f);
            for (int side = 0; side < PREDICT_TUBE_SIDES; side++) {
                double angle = Math.PI * 2.0 * side / PREDICT_TUBE_SIDES;
                rings[point][side] = center
                        .method_1019(right.method_1021(Math.cos(angle) * ringRadius))
                        .method_1019(up.method_1021(Math.sin(angle) * ringRadius));
            }
        }

        for (int ring = 0; ring < ringCount - 1; ring++) {
            for (int side = 0; side < PREDICT_TUBE_SIDES; side++) {
                // Wraps so the last side joins side 0.
                int nextSide = (side + 1) % PREDICT_TUBE_SIDES;
                class_243 v1 = rings[ring][side];
                class_243 v2 = rings[ring + 1][side];
                class_243 v3 = rings[ring + 1][nextSide];
                class_243 v4 = rings[ring][nextSide];

                // Each side edge gets its own shade, so shading varies around the tube but not
                // along it.
                float shade1 = Prediction.tubeShade(side);
                float shade2 = Prediction.tubeShade(nextSide);

                // Each quad is split into two triangles, v1-v2-v3 and v1-v3-v4, with the same
                // winding.
                tubeVertex(buffer, matrix, camPos, v1, r * shade1, g * shade1, b * shade1, a);
                tubeVertex(buffer, matrix, camPos, v2, r * shade1, g * shade1, b * shade1, a);
                tubeVertex(buffer, matrix, camPos, v3, r * shade2, g * shade2, b * shade2, a);

                tubeVertex(buffer, matrix, camPos, v1, r * shade1, g * shade1, b * shade1, a);
                tubeVertex(buffer, matrix, camPos, v3, r * shade2, g * shade2, b * shade2, a);
                tubeVertex(buffer, matrix, camPos, v4, r * shade2, g * shade2, b * shade2, a);
            }
        }

        return true;
    }

    /**
     * Uses a central difference inside the path and a one-sided one at the ends. A squared length
     * under 1e-7 returns field_1353. The path needs at least two points.
     */
    private static class_243 pathTangent(List<class_243> path, int index) {
        class_243 tangent;
        if (index <= 0) {
            tangent = path.get(1).method_1020(path.get(0));
        } else if (index >= path.size() - 1) {
            tangent = path.get(index).method_1020(path.get(index - 1));
        } else {
            tangent = path.get(index + 1).method_1020(path.get(index - 1));
        }
        return tangent.method_1027() < 1.0E-7 ? class_243.field_1353 : tangent.method_1029();
    }

    /**
     * The shade stays between about 0.79 and 0.97. Side 0 gives 0.76 + 0.24 * (0.68 + 1) / 2 =
     * 0.9616.
     */
    private static float tubeShade(int side) {
        double angle = Math.PI * 2.0 * side / PREDICT_TUBE_SIDES;
        return 0.76f + 0.24f * (float) ((Math.cos(angle) * 0.68 + Math.sin(angle) * 0.32 + 1.0) * 0.5);
    }

    /**
     * Returns 0 at or below edge0 and 1 at or above edge1. edge0 must differ from edge1.
     */
    private static float smoothstep(float edge0, float edge1, float value) {
        float t = Math.max(0.0F, Math.min(1.0F, (value - edge0) / (edge1 - edge0)));
        return t * t * (3.0F - 2.0F * t);
    }

    private void tubeVertex(class_287 buffer, Matrix4f matrix, class_243 camPos, class_243 pos, float r, float g, float b, float a) {
        buffer.method_22918(matrix, (float) (pos.field_1352 - camPos.field_1352), (float) (pos.field_1351 - camPos.field_1351), (float) (pos.field_1350 - camPos.field_1350))
                .method_22915(r, g, b, a);
    }

    private boolean isThrowable(class_1799 stack) {
        class_1792 item = stack.method_7909();
        return item instanceof class_1776 ||         item instanceof class_1823 ||         item instanceof class_1771 ||         item instanceof class_1828 ||         item instanceof class_1803 ||         item instanceof class_1779 ||         item instanceof class_1753 ||         item instanceof class_1764 ||         item instanceof class_1835;
    }

    /**
     * A zero result means no held prediction. A bow counts only while it is being drawn, a
     * crossbow only when loaded (3.15), and a trident only while in use (2.5).
     */
    private float getThrowVelocity(class_1799 stack) {
        class_1792 item = stack.method_7909();

        if (item instanceof class_1753) {
            if (mc.field_1724.method_6115() && mc.field_1724.method_6030().method_7909() instanceof class_1753) {
                int useTicks = mc.field_1724.method_6048();
                if (useTicks <= 0) return 0.0f;
                // Draw progress: 10 ticks gives 0.5, then (0.25 + 1) / 3 ≈ 0.417 and a speed of
                // 1.25. At 20 ticks or more the speed is the full 3.0.
                float pull = useTicks / 20.0f;
                pull = (pull * pull + pull * 2.0f) / 3.0f;
                if (pull > 1.0f) pull = 1.0f;
                return pull * 3.0f;
            }
            return 0.0f;
        }
        if (item instanceof class_1764) {
            return class_1764.method_7781(stack) ? 3.15f : 0.0f;
        }
        if (item instanceof class_1835) {
            return mc.field_1724.method_6115() && mc.field_1724.method_6030().method_7909() instanceof class_1835
                    ? 2.5f
                    : 0.0f;
        }

        if (item instanceof class_1828 || item instanceof class_1803) return 0.5f;
        if (item instanceof class_1779) return 0.7f;
        return 1.5f;
    }

    private float getGravity(class_1792 item) {
        if (item instanceof class_1753 || item instanceof class_1764 ||             item instanceof class_1835 || item instanceof class_1828 || item instanceof class_1803) {
            return 0.05f;
        }
        if (item instanceof class_1779) return 0.07f;
        return 0.03f;
    }

    /**
     * Every item currently uses the same 0.99 factor per tick.
     */
    private float getDrag(class_1792 item) {
        if (item instanceof class_1835) return 0.99f;
        return 0.99f;
    }

    private record PredictionStart(class_243 pos, class_243 vel) {
    }

    /**
     * Starts 0.16 ahead of the given eye position along a view direction built from yaw and pitch
     * interpolated by tickDelta. Returns null when the item cannot fire now.
     */
    private PredictionStart getHeldPredictionStart(class_1799 stack, class_243 eyePos, float tickDelta) {
        float velocity = getThrowVelocity(stack);
        if (velocity <= 0.0F) return null;

        float yaw = class_3532.method_17821(tickDelta, mc.field_1724.field_5982, mc.field_1724.method_36454());
        float pitch = class_3532.method_16439(tickDelta, mc.field_1724.field_6004, mc.field_1724.method_36455());
        class_243 direction = getShootDirection(pitch, yaw, 0.0F);
        class_243 startPos = eyePos.method_1019(direction.method_1021(0.16));
        class_243 shotVelocity = direction.method_1021(velocity);

        return new PredictionStart(startPos, shotVelocity);
    }

    /**
     * Draws a fan of 28 triangles, radius 0.18, in the plane across the normal. Its vertices are
     * already camera-relative, unlike the tube path.
     */
    private void drawLandingCircle(class_4587 matrices, class_243 camPos, class_243 hitPos, class_243 normal) {
        class_289 tessellator = class_289.method_1348();
        class_287 circle = tessellator.method_60827(class_293.class_5596.field_27379, class_290.field_1576);

        int segments = 28;
        float radius = 0.18F;

        class_243 n = normal.method_1027() < 1.0E-6 ? new class_243(0, 1, 0) : normal.method_1029();
        // Lifted 0.02 along the normal so the disc does not lie exactly on the surface.
        class_243 origin = hitPos.method_1020(camPos).method_1019(n.method_1021(0.02));
        class_243 tangent = Math.abs(n.field_1351) > 0.9 ? new class_243(1, 0, 0) : new class_243(0, 1, 0);
        class_243 u = n.method_1036(tangent).method_1029();
        class_243 v = n.method_1036(u).method_1029();

        float cx = (float) origin.field_1352;
        float cy = (float) origin.field_1351;
        float cz = (float) origin.field_1350;
        for (int i = 0; i < segments; i++) {
            double a1 = Math.PI * 2.0 * i / segments;
            double a2 = Math.PI * 2.0 * (i + 1) / segments;

            class_243 p1 = origin.method_1019(u.method_1021(Math.cos(a1) * radius)).method_1019(v.method_1021(Math.sin(a1) * radius));
            class_243 p2 = origin.method_1019(u.method_1021(Math.cos(a2) * radius)).method_1019(v.method_1021(Math.sin(a2) * radius));

            circle.method_22918(matrices.method_23760().method_23761(), cx, cy, cz).method_22915(1.0F, 0.1F, 0.1F, 0.52F);
            circle.method_22918(matrices.method_23760().method_23761(), (float) p1.field_1352, (float) p1.field_1351, (float) p1.field_1350).method_22915(1.0F, 0.1F, 0.1F, 0.52F);
            circle.method_22918(matrices.method_23760().method_23761(), (float) p2.field_1352, (float) p2.field_1351, (float) p2.field_1350).method_22915(1.0F, 0.1F, 0.1F, 0.52F);
        }

        class_286.method_43433(circle.method_60800());
    }

    /**
     * Creates a label the first time a flying projectile's path hits something, then updates it on
     * every later frame. Held predictions are skipped by the isFlying and sourceId checks.
     */
    private void updateImpactLabels() {
        long now = System.currentTimeMillis();

        for (PredictionResult res : tickPredictions) {
            if (!res.isFlying || !res.hit || res.sourceId < 0) continue;

            // Falls back to now only if no spawn time was recorded.
            long thrownAtMs = projectileSpawnTimesMs.getOrDefault(res.sourceId, now);
            ImpactLabel label = impactLabels.get(res.sourceId);
            if (label == null) {
                impactLabels.put(res.sourceId, new ImpactLabel(res.sourceId, res.stack.method_7972(), res.hitPos, thrownAtMs));
                continue;
            }

            // Jump on large changes, otherwise ease towards the new impact point
            if (label.hitPos.method_1025(res.hitPos) > 9.0) {
                // Taken when the squared distance exceeds 9.0, i.e. a move of more than 3 units.
                label.hitPos = res.hitPos;
            } else {
                label.hitPos = label.hitPos.method_35590(res.hitPos, LABEL_HIT_SMOOTH);
            }
            label.stack = res.stack.method_7972();
        }
    }

    private void pruneProjectileState() {
        projectileSpawnTimesMs.keySet().removeIf(id -> !activeProjectileIds.contains(id));
        impactLabels.keySet().removeIf(id -> !activeProjectileIds.contains(id));
    }

    private void removeProjectileState(int projectileId) {
        projectileSpawnTimesMs.remove(projectileId);
        impactLabels.remove(projectileId);
    }

    /**
     * A removed or dead projectile is always finished; within its first two ticks of age nothing
     * else counts. Later, collision flags, lying in the ground, or stalling also count: speed
     * under 0.1 on the ground, or under 0.02 after 10 ticks (0.01 and 0.0004 are squared values).
     */
    private boolean isProjectileFinished(class_1676 projectile) {
        if (projectile.method_31481() || !projectile.method_5805()) return true;
        if (projectile.field_6012 <= 2) return false;
        if (projectile.field_5976 || projectile.field_5992 || projectile.field_36331) return true;

        if (projectile instanceof class_1665 persistent
                && ((PersistentProjectileEntityAccessor) persistent).enough$isInGround()) {
            return true;
        }

        double speedSq = projectile.method_18798().method_1027();
        if (projectile.method_24828() && speedSq < 0.01) return true;
        return projectile.field_6012 > 10 && speedSq < 0.0004;
    }

    private class_243 getShootDirection(float pitch, float yaw, float roll) {
        // Converts degrees to radians (π / 180).
        float rad = 0.017453292F;
        float x = -class_3532.method_15374(yaw * rad) * class_3532.method_15362(pitch * rad);
        float y = -class_3532.method_15374((pitch + roll) * rad);
        float z = class_3532.method_15362(yaw * rad) * class_3532.method_15362(pitch * rad);
        return new class_243(x, y, z).method_1029();
    }

    /**
     * Potions return their own stack. Other types are matched by a substring of the simple class
     * name in this order, so the first match wins. Unknown types give the empty stack.
     */
    private class_1799 getProjectileStack(class_1676 proj) {
        if (proj instanceof class_1686 potion) {
            return potion.method_7495();
        }
        if (proj instanceof class_1683) return new class_1799(class_1802.field_8287);
        if (proj.getClass().getSimpleName().contains("EnderPearl")) return new class_1799(class_1802.field_8634);
        if (proj.getClass().getSimpleName().contains("Snowball")) return new class_1799(class_1802.field_8543);
        if (proj.getClass().getSimpleName().contains("Egg")) return new class_1799(class_1802.field_8803);
        if (proj.getClass().getSimpleName().contains("Arrow")) return new class_1799(class_1802.field_8107);
        if (proj.getClass().getSimpleName().contains("Trident")) return new class_1799(class_1802.field_8547);
        return class_1799.field_8037;
    }

    /**
     * Rotates the camera-relative point by the conjugated camera rotation. A z of 0 or more there
     * is treated as behind the camera.
     */
    private static class_243 projectToScreen(double x, double y, double z, class_4184 camera, class_243 camPos, float tickDelta) {
        Vector4f pos = new Vector4f((float)(x - camPos.field_1352), (float)(y - camPos.field_1351), (float)(z - camPos.field_1350), 1.0f);
        Quaternionf rotation = new Quaternionf(camera.method_23767());
        rotation.conjugate();
        pos.rotate(rotation);

        if (pos.z >= 0) return null;

        GameRendererAccessor gameRendererAccessor = (GameRendererAccessor) mc.field_1773;
        double fov = gameRendererAccessor.invokeGetFov(camera, tickDelta, true);
        float halfFovTan = (float) Math.tan(Math.toRadians(fov) / 2.0);

        float screenWidth = ScreenScaleUtil.virtualWidth();
        float screenHeight = ScreenScaleUtil.virtualHeight();
        // Pixels per unit of x / -z. With a 70 degree fov and a height of 270 this is 135 / tan
        // 35° ≈ 192.8.
        float scale = (screenHeight / 2f) / halfFovTan;

        float screenX = (screenWidth / 2f) + (pos.x / -pos.z) * scale;
        float screenY = (screenHeight / 2f) - (pos.y / -pos.z) * scale;

        // Points more than 500 outside the virtual screen are rejected.
        if (screenX < -500 || screenX > screenWidth + 500 || screenY < -500 || screenY > screenHeight + 500) return null;

        return new class_243(screenX, screenY, 0);
    }

    /**
     * Prefers the camera position, then the player's position at tickDelta, then field_1353 when
     * neither exists.
     */
    private static class_243 stableCameraPos(float tickDelta) {
        class_4184 camera = mc.field_1773 == null ? null : mc.field_1773.method_19418();
        if (camera != null) {
            return camera.method_19326();
        }
        return mc.field_1724 == null ? class_243.field_1353 : mc.field_1724.method_5836(tickDelta);
    }

    /**
     * Rounds to the nearest 0.5, so 3.3 becomes round(6.6) * 0.5 = 3.5.
     */
    private static float snapHalf(float value) {
        return Math.round(value * 2.0f) * 0.5f;
    }

    /**
     * One simulated path. hitPos equals the start position when hit is false, and sourceId is -1
     * for the held item.
     */
    private static class PredictionResult {
        final List<class_243> path;
        final class_243 hitPos;
        final class_243 hitNormal;
        final class_1799 stack;
        final boolean hit;
        final boolean hitEntity;
        final boolean isFlying;
        final int sourceId;

        PredictionResult(List<class_243> path, class_243 hitPos, class_243 hitNormal, class_1799 stack, boolean hit, boolean hitEntity, boolean isFlying, int sourceId) {
            this.path = path;
            this.hitPos = hitPos;
            this.hitNormal = hitNormal;
            this.stack = stack;
            this.hit = hit;
            this.hitEntity = hitEntity;
            this.isFlying = isFlying;
            this.sourceId = sourceId;
        }
    }

    /**
     * Screen label for one projectile's predicted impact. hitPos and stack are replaced each frame
     * while the projectile stays active.
     */
    private static class ImpactLabel {
        private final int sourceId;
        private class_1799 stack;
        private class_243 hitPos;
        private final long thrownAtMs;

        private ImpactLabel(int sourceId, class_1799 stack, class_243 hitPos, long thrownAtMs) {
            this.sourceId = sourceId;
            this.stack = stack;
            this.hitPos = hitPos;
            this.thrownAtMs = thrownAtMs;
        }
    }
}
