/*
 * Draws a highlight around the living entity the player is aiming at or hitting, in one of five
 * styles: crystals, two textured squares, a turning corner-bar cube, or souls. onTick picks the
 * logical target from the existing crosshair hit within effectiveAttackRange, keeps it for 2
 * seconds after losing it, and hands the old target to the prev slot so both can cross-fade.
 * doRender, reached through the static renderInWorld hook, animates the alphas and draws the
 * previous target first and the current one on top. The static attack hooks switch the target at
 * once, start a short red flash and, in cube style, queue 180-degree cube turns. When a cube
 * target is dropped, the cube breaks into shards that fall and bounce off blocks until their life
 * runs out.
 */
package fun.quasaza.systems.modules.modules.visual;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;

import fun.quasaza.systems.modules.api.Category;
import fun.quasaza.systems.modules.api.Register;
import fun.quasaza.systems.modules.settings.BooleanSetting;
import fun.quasaza.systems.modules.settings.ColorSetting;
import fun.quasaza.systems.modules.settings.ModeSetting;
import fun.quasaza.systems.modules.settings.SliderSetting;
import fun.quasaza.utils.render.CrystalRenderer;
import fun.quasaza.utils.render.RenderUtil;
import fun.quasaza.utils.render.TargetSoulRenderer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;
import net.minecraft.class_10142;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_286;
import net.minecraft.class_287;
import net.minecraft.class_289;
import net.minecraft.class_290;
import net.minecraft.class_293;
import net.minecraft.class_2960;
import net.minecraft.class_3532;
import net.minecraft.class_3966;
import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_7833;

import org.joml.Matrix4f;

@Register(name = "Target ESP", id = "target_esp", description = "Highlights the current target", category = Category.VISUAL)
public class TargetESP extends fun.quasaza.systems.modules.Module {

    /**
     * Mode ids shared by the style setting, the visibility rules in the constructor and the
     * branches in doRender. A new style needs all three updated.
     */
    private static final String MODE_CRYSTALS = "crystals";
    private static final String MODE_SQUARE_1 = "square_1";
    private static final String MODE_SQUARE_2 = "square_2";
    private static final String MODE_CUBE = "cube";
    private static final String MODE_SOULS = "souls";
    /**
     * Textures used by the two square styles and by every glow quad. All of them are loaded from
     * the "enough" namespace.
     */
    private static final class_2960 SQUARE_1 = class_2960.method_60655("enough", "textures/targetesp/target.png");
    private static final class_2960 SQUARE_2 = class_2960.method_60655("enough", "textures/targetesp/target2.png");
    private static final class_2960 BLOOM_TEXTURE = class_2960.method_60655("enough", "textures/bloom.png");
    /**
     * Half edge of the target cube in blocks. The corner bar length (0.42 of this) and the bar
     * thickness are derived from it, both in rendering and in the shatter.
     */
    private static final float CUBE_HALF_SIZE = 0.22f;
    /**
     * Each queued cube turn lasts 300 ms. MAX_PENDING_CUBE_TURNS caps the queue at 8, so rapid
     * hits can build up at most 8 × 300 = 2.4 s of turning.
     */
    private static final long CUBE_TURN_DURATION_MS = 300L;
    private static final int MAX_PENDING_CUBE_TURNS = 8;
    /**
     * Set by the constructor so the static hooks and effectiveAttackRange can reach the module.
     * Until it is set, those hooks return early and the range falls back to 3.0.
     */
    private static TargetESP INSTANCE;

    public final ModeSetting style = add(new ModeSetting("Style", "style", "Target ESP style",
            MODE_CRYSTALS, MODE_CRYSTALS, MODE_SQUARE_1, MODE_SQUARE_2, MODE_CUBE, MODE_SOULS));
    public final ColorSetting colorA = add(new ColorSetting("Color 1", "color_a", "First crystal color", 0xFF8A5CFF));
    public final ColorSetting colorB = add(new ColorSetting("Color 2", "color_b", "Second crystal color", 0xFF5CA0FF));
    public final ColorSetting squareColor = add(new ColorSetting("Square Color", "square_color", "Square texture color", 0xFFFFFFFF, false));
    public final SliderSetting squareSize = add(new SliderSetting("Square Size", "square_size", "Square texture size", 0.85, 0.35, 1.6, 0.05, "x"));
    /**
     * Upper bound for target pickup. effectiveAttackRange still clamps this to the player's
     * method_55755 value, so values above it have no effect.
     */
    public final SliderSetting attackRange = add(new SliderSetting("Attack Range", "attack_range", "Real target highlight distance", 3.0, 2.0, 6.0, 0.05, "b"));
    /**
     * When on, targets stay selected and drawn without the method_6057 check, and depth testing is
     * turned off while the highlight is drawn.
     */
    public final BooleanSetting throughWalls = add(new BooleanSetting("Сквозь стены", "through_walls", "Показывать Target ESP за блоками", false));
    /**
     * The entity currently shown, published for other code. onTick sets it only while displayAlpha
     * is above zero, and markAttackVisual sets it directly on a switch.
     */
    public static class_1309 globalTarget = null;

    /**
     * Entity being drawn and faded in. Its alpha rises toward 1 while logicTarget is set and falls
     * toward 0 otherwise.
     */
    private class_1309 displayTarget = null;
    private float displayAlpha = 0f;

    /**
     * Previous target kept only to fade it out after a switch. doRender clears it once prevAlpha
     * drops to 0.01 or below.
     */
    private class_1309 prevTarget = null;
    private float prevAlpha = 0f;

    /**
     * Target chosen by onTick or by an attack. Its presence alone decides whether displayAlpha
     * animates up or down.
     */
    private class_1309 logicTarget = null;
    /**
     * Time of the last crosshair match. onTick drops the target once more than 2000 ms pass
     * without one.
     */
    private long lastTargetTime = 0L;
    /**
     * A hit sets hitFlashUntilMs 340 ms ahead. doRender animates hitFlash toward 1 until then and
     * back toward 0 afterwards.
     */
    private long hitFlashUntilMs = 0L;
    private float hitFlash = 0f;
    /**
     * Current cube angles in degrees. They are read by the cube renderer, the glow bars and the
     * shatter, and are wrapped into 0..360 after each finished turn.
     */
    private float cubeRotationX = 0f;
    private float cubeRotationY = 0f;
    private float cubeRotationZ = 0f;
    /**
     * Start and end angles of the turn in progress. updateCubeRotation blends between them by the
     * eased progress.
     */
    private float cubeStartX = 0f;
    private float cubeStartY = 0f;
    private float cubeStartZ = 0f;
    private float cubeTargetX = 0f;
    private float cubeTargetY = 0f;
    private float cubeTargetZ = 0f;
    /**
     * Runs from 0 to 1 over one turn. A value of 1 means idle, which lets kickCubeSpin start the
     * next queued turn at once.
     */
    private float cubeTurnProgress = 1f;
    private long cubeTurnStartMs = 0L;
    /**
     * Round-robin index 0..2 used by nextSingleAxisMask, so single-axis turns cycle through the
     * axes rather than repeating.
     */
    private int cubeNextAxis = 0;
    /**
     * Axis bits (1, 2, 4) of the previous turn. They steer the next choice so a turn never repeats
     * the previous mask.
     */
    private int lastCubeAxisMask = 0;
    private int pendingCubeTurns = 0;
    /**
     * An entity id awaiting hit confirmation, with the hurt time seen when it was recorded and a
     * deadline. A value of -1 means nothing is pending.
     */
    private int pendingHitEntityId = -1;
    private int pendingHitBaselineHurtTime = 0;
    private long pendingHitUntilMs = 0L;
    /**
     * Entity id, world centre and cube angles recorded by renderSquare for the current target.
     * spawnCubeShatter reuses them when the id matches the entity being dropped.
     */
    private int lastCubeEntityId = -1;
    private class_243 lastCubeCenter = null;
    private float lastCubeRenderRotationX = 0f;
    private float lastCubeRenderRotationY = 0f;
    private float lastCubeRenderRotationZ = 0f;
    private final Random random = new Random();
    /**
     * Live shards from the last shatter. Each new shatter clears the list first, and shards are
     * removed when their age reaches life.
     */
    private final List<CubeShard> cubeShards = new ArrayList<>();
    /**
     * Two soul renderers are kept so the fading previous target and the current target each have
     * their own state; both are reset on disable.
     */
    private final TargetSoulRenderer soulRenderer = new TargetSoulRenderer();
    private final TargetSoulRenderer previousSoulRenderer = new TargetSoulRenderer();

    /**
     * Stores the instance for the static hooks, then ties each colour and size setting's
     * visibility to the style that uses it.
     */
    public TargetESP() {
        INSTANCE = this;
        // Показываем только те настройки, которые реально влияют на выбранный стиль.
        colorA.visibleWhen(() -> style.is(MODE_CRYSTALS));
        colorB.visibleWhen(() -> style.is(MODE_CRYSTALS));
        squareColor.visibleWhen(() -> !style.is(MODE_CRYSTALS) && !style.is(MODE_SOULS));
        squareSize.visibleWhen(() -> style.is(MODE_SQUARE_1) || style.is(MODE_SQUARE_2));
    }

    /**
     * Resets every target, fade, flash, turn queue, pending hit and shard field, so that enabling
     * the module again starts idle with no stale entity references. It does not reset the cube
     * angles or cubeNextAxis.
     */
    @Override
    public void onDisable() {
        displayTarget = null;
        prevTarget = null;
        displayAlpha = 0f;
        prevAlpha = 0f;
        logicTarget = null;
        globalTarget = null;
        lastTargetTime = 0L;
        hitFlashUntilMs = 0L;
        hitFlash = 0f;
        cubeTurnProgress = 1f;
        cubeTurnStartMs = 0L;
        cubeNextAxis = 0;
        lastCubeAxisMask = 0;
        pendingCubeTurns = 0;
        pendingHitEntityId = -1;
        pendingHitBaselineHurtTime = 0;
        pendingHitUntilMs = 0L;
        lastCubeEntityId = -1;
        lastCubeCenter = null;
        lastCubeRenderRotationX = 0f;
        lastCubeRenderRotationY = 0f;
        lastCubeRenderRotationZ = 0f;
        cubeShards.clear();
        soulRenderer.reset();
        previousSoulRenderer.reset();
    }

    /**
     * Runs confirmPendingHit first, so a confirmed hit can set logicTarget before the drop and
     * search logic below sees it.
     */
    @Override
    public void onTick() {
        confirmPendingHit();

        // Drops the current target immediately if it fails any of the same checks isRenderable
        // uses. Unlike the 2-second timeout below, this drop skips the fade: displayAlpha goes
        // straight to 0 and prevTarget is not set.
        if (logicTarget != null) {
            if (!logicTarget.method_5805() || logicTarget.method_31481() || logicTarget.method_5767()
                    || mc.field_1724 == null || (!throughWalls.get() && !mc.field_1724.method_6057(logicTarget))) {
                // The shatter has to be spawned before logicTarget is cleared, because it needs
                // the entity to place the shards.
                if (style.is(MODE_CUBE)) {
                    spawnCubeShatter(logicTarget);
                }

                clearPendingHit();
                logicTarget = null;
                displayTarget = null;
                displayAlpha = 0f;
                globalTarget = null;
                lastTargetTime = 0L;
                lastCubeEntityId = -1;
                lastCubeCenter = null;
                return;
            }
        }

        class_1309 found = findTarget();
        long now = System.currentTimeMillis();

        // A new match replaces the target and restarts its fade from 0. The old one moves to the
        // prev slot only if it was visibly shown (alpha above 0.01), so an almost faded target is
        // not revived.
        if (found != null) {
            if (found != logicTarget) {
                if (displayTarget != null && displayAlpha > 0.01f) {
                    prevTarget = displayTarget;
                    prevAlpha = displayAlpha;
                }
                logicTarget = found;
                displayTarget = found;
                displayAlpha = 0f;
            }
            lastTargetTime = now;
        } else {
            // No match: the target is held for 2000 ms from the last match. After that,
            // displayTarget hands its current alpha to prevTarget so it fades out instead of
            // vanishing.
            if (now - lastTargetTime > 2000L) {
                if (logicTarget != null && displayTarget != null) {
                    prevTarget = displayTarget;
                    prevAlpha = displayAlpha;
                }
                logicTarget = null;
                displayTarget = null;
                displayAlpha = 0f;
            }
        }

        // Right after a switch, displayAlpha is 0, so globalTarget stays null until doRender has
        // animated the alpha above zero.
        globalTarget = (displayAlpha > 0f) ? displayTarget : null;
    }

    /**
     * World-render entry point. Only the enabled instance draws, and only while both the world and
     * the player exist.
     */
    public static void renderInWorld(WorldRenderContext ctx) {
        if (INSTANCE == null || !INSTANCE.isEnabled()) return;
        if (mc.field_1687 == null || mc.field_1724 == null) return;
        INSTANCE.doRender(ctx);
    }

    /**
     * Shares its effect with onAttack: both clear any pending confirmation and mark the entity
     * visually. Non-living entities are ignored.
     */
    public static void onAttackAttempt(class_1297 target) {
        if (INSTANCE == null || !INSTANCE.isEnabled()) return;
        if (!(target instanceof class_1309 living)) return;
        INSTANCE.clearPendingHit();
        INSTANCE.markAttackVisual(living);
    }

    public static void onAttack(class_1297 target) {
        if (INSTANCE == null || !INSTANCE.isEnabled()) return;
        if (!(target instanceof class_1309 living)) return;
        INSTANCE.clearPendingHit(); // сброс предыдущей pending-цели если выставлялась
        INSTANCE.applyConfirmedHit(living);
    }

    /**
     * Resolves a pending hit by polling. Missing world, a passed deadline, or a missing or dead
     * entity cancel it. A rise of field_6235 above the recorded baseline counts as confirmation.
     * Example: with a baseline of 0, a reading of 10 confirms, while a reading still at 0 waits
     * until the deadline.
     */
    private void confirmPendingHit() {
        if (pendingHitEntityId == -1) return;

        if (mc.field_1687 == null) {
            clearPendingHit();
            return;
        }

        long now = System.currentTimeMillis();
        if (now > pendingHitUntilMs) {
            clearPendingHit();
            return;
        }

        class_1297 entity = mc.field_1687.method_8469(pendingHitEntityId);
        if (!(entity instanceof class_1309 living) || living.method_31481() || !living.method_5805()) {
            clearPendingHit();
            return;
        }

        // The pending state is cleared before applying, so applyConfirmedHit cannot see its own
        // hit as still pending.
        if (living.field_6235 > pendingHitBaselineHurtTime) {
            clearPendingHit();
            applyConfirmedHit(living);
        }
    }

    private void clearPendingHit() {
        pendingHitEntityId = -1;
        pendingHitBaselineHurtTime = 0;
        pendingHitUntilMs = 0L;
    }

    private void applyConfirmedHit(class_1309 living) {
        markAttackVisual(living);
    }

    /**
     * Refuses entities that fail the liveness checks, or the method_6057 check when throughWalls
     * is off, so a hit never selects something that onTick would drop on the next tick.
     */
    private void markAttackVisual(class_1309 living) {
        if (living == null || living.method_31481() || !living.method_5805() || living.method_5767()) return;
        if (mc.field_1724 == null || (!throughWalls.get() && !mc.field_1724.method_6057(living))) return;

        // Удар по новой сущности сразу переключает подсветку на неё.
        if (living != logicTarget && living != displayTarget) {
            // Same hand-over as in onTick. The new target starts at alpha 0.35 rather than 0, so
            // it appears immediately instead of fading in from nothing.
            if (displayTarget != null && displayAlpha > 0.01f) {
                prevTarget = displayTarget;
                prevAlpha = displayAlpha;
            }
            logicTarget = living;
            displayTarget = living;
            displayAlpha = Math.max(displayAlpha, 0.35f);
            lastTargetTime = System.currentTimeMillis();
            globalTarget = living;
        }

        // A flash value of at least 0.65 is applied now. The 340 ms window then lets doRender keep
        // pushing it toward 1 before it decays.
        hitFlashUntilMs = System.currentTimeMillis() + 340L;
        hitFlash = Math.max(hitFlash, 0.65f);
        if (style.is(MODE_CUBE)) {
            kickCubeSpin();
        }
    }

    /**
     * Per-frame step: advance fades, flash, cube turns and shards, then draw for the chosen style.
     * The previous target is always drawn before the current one, so the current target ends up on
     * top.
     */
    private void doRender(WorldRenderContext ctx) {
        class_4587 matrices = ctx.matrixStack();
        if (matrices == null) return;

        float frameDelta = RenderUtil.getFrameDelta();
        float targetAlpha = logicTarget != null ? 1f : 0f;
        // Fades use the same rate of 0.15. A target dropped by timeout and its replacement
        // therefore cross at a matching speed.
        displayAlpha = RenderUtil.animate(displayAlpha, targetAlpha, 0.15f, frameDelta);

        if (prevTarget != null) {
            prevAlpha = RenderUtil.animate(prevAlpha, 0f, 0.15f, frameDelta);
            if (prevAlpha <= 0.01f) {
                prevTarget = null;
            }
        }

        float tickDelta = mc.method_61966().method_60637(true);
        float targetFlash = System.currentTimeMillis() < hitFlashUntilMs ? 1f : 0f;
        hitFlash = RenderUtil.animate(hitFlash, targetFlash, 0.22f, frameDelta);
        // Cube turns advance every frame whatever the style, so queued turns keep running and
        // finish even when another style is selected. Shards, by contrast, only move in cube
        // style.
        updateCubeRotation();
        if (style.is(MODE_CUBE)) {
            updateCubeShards(frameDelta);
        }

        if (style.is(MODE_SOULS)) {
            if (isRenderable(prevTarget, prevAlpha)) {
                previousSoulRenderer.render(ctx, prevTarget, prevAlpha, tickDelta, throughWalls.get());
            }
            if (isRenderable(displayTarget, displayAlpha)) {
                soulRenderer.render(ctx, displayTarget, displayAlpha, tickDelta, throughWalls.get());
            }
        } else if (style.is(MODE_CRYSTALS)) {
            // Crystal colours drop their alpha byte. Only the RGB part is passed on, and opacity
            // comes from the fade alpha alone.
            int crystalA = colorA.get() & 0x00FFFFFF;
            int crystalB = colorB.get() & 0x00FFFFFF;
            if (isRenderable(prevTarget, prevAlpha)) {
                CrystalRenderer.render(matrices, prevTarget, prevAlpha, tickDelta, crystalA, crystalB, 0.85f, 4, throughWalls.get());
            }
            if (isRenderable(displayTarget, displayAlpha)) {
                CrystalRenderer.render(matrices, displayTarget, displayAlpha, tickDelta, crystalA, crystalB, 0.85f, 4, throughWalls.get());
            }
        } else if (style.is(MODE_CUBE)) {
            int cubeColor = squareColor.get();
            if (isRenderable(prevTarget, prevAlpha)) {
                // The previous target gets a flash of 0, so only the current target turns red on a
                // hit.
                renderTargetCube(ctx, prevTarget, prevAlpha, tickDelta, 0f, cubeColor);
            }
            if (isRenderable(displayTarget, displayAlpha)) {
                renderTargetCube(ctx, displayTarget, displayAlpha, tickDelta, hitFlash, cubeColor);
            }
            // Shards are drawn after both cubes. They stay visible even after both targets are
            // gone.
            renderCubeShards(ctx, cubeColor);
        } else {
            // Any style not matched above falls through to the square path. Only square_2 picks
            // the second texture.
            class_2960 texture = style.is(MODE_SQUARE_2) ? SQUARE_2 : SQUARE_1;
            if (isRenderable(prevTarget, prevAlpha)) {
                renderSquare(ctx, prevTarget, texture, prevAlpha, tickDelta, 0f);
            }
            if (isRenderable(displayTarget, displayAlpha)) {
                renderSquare(ctx, displayTarget, texture, displayAlpha, tickDelta, hitFlash);
            }
        }
    }

    /**
     * One gate shared by every style. It requires an alpha above 0.01, the liveness checks, and
     * the method_6057 check unless throughWalls is on.
     */
    private boolean isRenderable(class_1309 entity, float alpha) {
        return entity != null && alpha > 0.01f && entity.method_5805() && !entity.method_31481()
                && !entity.method_5767() && mc.field_1724 != null
                && (throughWalls.get() || mc.field_1724.method_6057(entity));
    }

    private void renderSquare(WorldRenderContext ctx, class_1309 entity, class_2960 texture, float alpha, float tickDelta, float flash) {
        class_4587 matrices = ctx.matrixStack();
        class_4184 camera = ctx.camera();
        if (matrices == null || camera == null || alpha <= 0.01f) return;

        class_243 cameraPos = camera.method_19326();
        // The position is computed from field_6014/method_23317 and the Y and Z pairs with
        // tickDelta. It is lifted by 0.52 of method_17682 and then made relative to the camera
        // position, as the matrix stack expects.
        double worldX = class_3532.method_16436(tickDelta, entity.field_6014, entity.method_23317());
        double worldY = class_3532.method_16436(tickDelta, entity.field_6036, entity.method_23318()) + entity.method_17682() * 0.52;
        double worldZ = class_3532.method_16436(tickDelta, entity.field_5969, entity.method_23321());
        double x = worldX - cameraPos.field_1352;
        double y = worldY - cameraPos.field_1351;
        double z = worldZ - cameraPos.field_1350;

        // Records the centre and the current cube angles for the live target. spawnCubeShatter
        // uses them when that same entity id is later dropped.
        if (entity == displayTarget || entity == logicTarget) {
            lastCubeEntityId = entity.method_5628();
            lastCubeCenter = new class_243(worldX, worldY, worldZ);
            lastCubeRenderRotationX = cubeRotationX;
            lastCubeRenderRotationY = cubeRotationY;
            lastCubeRenderRotationZ = cubeRotationZ;
        }

        // The size follows the larger of two scaled entity dimensions. Example: method_17681 0.6
        // and method_17682 1.8 give max(0.87, 1.476) = 1.476, times the default 0.85 = 1.2546, so
        // half = 0.6273.
        float size = Math.max(entity.method_17681() * 1.45f, entity.method_17682() * 0.82f) * squareSize.get().floatValue();
        float half = size * 0.5f;
        // A clock-based spin of 0.1 degrees per millisecond, so one full turn every 3.6 s,
        // independent of the frame rate.
        float rotation = (System.currentTimeMillis() % 3600L) * 0.1f;

        int color = squareColor.get();
        // The flash pulls the colour toward (1, 0.12, 0.12) by redMix. The setting's alpha byte is
        // kept at 1/255 or above, so even a zero alpha byte never makes the square fully vanish by
        // itself.
        float redMix = Math.max(0f, Math.min(1f, flash));
        float baseR = ((color >> 16) & 0xFF) / 255f;
        float baseG = ((color >> 8) & 0xFF) / 255f;
        float baseB = (color & 0xFF) / 255f;
        float baseA = Math.max(1f / 255f, ((color >> 24) & 0xFF) / 255f);
        float r = class_3532.method_16439(redMix, baseR, 1f);
        float g = class_3532.method_16439(redMix, baseG, 0.12f);
        float b = class_3532.method_16439(redMix, baseB, 0.12f);
        float a = Math.max(0f, Math.min(1f, alpha)) * 0.92f * baseA;

        // The GL state set here is restored at the end of the method. Depth writes are off, so the
        // transparent quad does not hide what is drawn after it.
        com.mojang.blaze3d.systems.RenderSystem.enableBlend();
        com.mojang.blaze3d.systems.RenderSystem.blendFuncSeparate(770, 771, 1, 771);
        com.mojang.blaze3d.systems.RenderSystem.disableCull();
        applyTargetDepth();
        com.mojang.blaze3d.systems.RenderSystem.depthMask(false);
        com.mojang.blaze3d.systems.RenderSystem.setShader(class_10142.field_53880);
        com.mojang.blaze3d.systems.RenderSystem.setShaderTexture(0, texture);

        matrices.method_22903();
        matrices.method_22904(x, y, z);
        // The quad is first turned by the camera's method_23767 and then by the clock angle, so
        // the square spins within that plane.
        matrices.method_22907(camera.method_23767());
        matrices.method_22907(class_7833.field_40718.rotationDegrees(rotation));

        Matrix4f matrix = matrices.method_23760().method_23761();
        class_287 buffer = class_289.method_1348().method_60827(class_293.class_5596.field_27382, class_290.field_1575);
        // Four corners with texture coordinates 0/1. They go through the format passed to
        // method_60827 and are drawn by method_43433 once the buffer is built.
        buffer.method_22918(matrix, -half, -half, 0f).method_22913(0f, 1f).method_22915(r, g, b, a);
        buffer.method_22918(matrix, half, -half, 0f).method_22913(1f, 1f).method_22915(r, g, b, a);
        buffer.method_22918(matrix, half, half, 0f).method_22913(1f, 0f).method_22915(r, g, b, a);
        buffer.method_22918(matrix, -half, half, 0f).method_22913(0f, 0f).method_22915(r, g, b, a);
        class_286.method_43433(buffer.method_60800());

        matrices.method_22909();
        com.mojang.blaze3d.systems.RenderSystem.depthMask(true);
        com.mojang.blaze3d.systems.RenderSystem.enableDepthTest();
        com.mojang.blaze3d.systems.RenderSystem.enableCull();
        com.mojang.blaze3d.systems.RenderSystem.disableBlend();
        com.mojang.blaze3d.systems.RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
    }

    /**
     * Shared by the square, cube and shard paths. It either turns depth testing off for
     * throughWalls or turns it on with the given depth function.
     */
    private void applyTargetDepth() {
        if (throughWalls.get()) {
            RenderSystem.disableDepthTest();
        } else {
            RenderSystem.enableDepthTest();
            RenderSystem.depthFunc(515);
        }
    }

    /**
     * Queues one more turn, capped at 8. It starts the turn at once only when none is running;
     * otherwise updateCubeRotation chains it when the current turn ends.
     */
    private void kickCubeSpin() {
        pendingCubeTurns = Math.min(MAX_PENDING_CUBE_TURNS, pendingCubeTurns + 1);
        if (cubeTurnProgress >= 1f) {
            startNextCubeTurn();
        }
    }

    /**
     * Each turn starts from the current angles and adds 180 degrees on every axis in the chosen
     * mask. Example: from (0, 90, 0) with mask 0b101, the target becomes (180, 90, 180).
     */
    private void startNextCubeTurn() {
        if (pendingCubeTurns <= 0) return;

        pendingCubeTurns--;
        cubeStartX = cubeRotationX;
        cubeStartY = cubeRotationY;
        cubeStartZ = cubeRotationZ;
        cubeTargetX = cubeRotationX;
        cubeTargetY = cubeRotationY;
        cubeTargetZ = cubeRotationZ;

        int axisMask = nextCubeAxisMask();
        float turn = 180f;
        if ((axisMask & 1) != 0) cubeTargetX += turn;
        if ((axisMask & 2) != 0) cubeTargetY += turn;
        if ((axisMask & 4) != 0) cubeTargetZ += turn;

        cubeTurnProgress = 0f;
        cubeTurnStartMs = System.currentTimeMillis();
    }

    /**
     * After a two-axis turn, a single axis always follows. After a single axis, there is a 42%
     * chance of a combo made of the other two. Before any turn, there is a 36% chance of a random
     * combo. Otherwise the next axis comes from the round-robin. Example: last 0b001 with a combo
     * roll gives 0b110.
     */
    private int nextCubeAxisMask() {
        boolean lastWasCombo = Integer.bitCount(lastCubeAxisMask) > 1;
        int mask;

        if (lastWasCombo) {
            mask = nextSingleAxisMask(lastCubeAxisMask);
        } else if (lastCubeAxisMask != 0 && random.nextFloat() < 0.42f) {
            mask = comboWithoutAxis(lastCubeAxisMask);
        } else if (lastCubeAxisMask == 0 && random.nextFloat() < 0.36f) {
            mask = randomComboAxisMask();
        } else {
            mask = nextSingleAxisMask(lastCubeAxisMask);
        }

        // Guard that falls back to a single axis if a choice came out empty, repeated the previous
        // mask, or used all three axes.
        if (mask == 0 || mask == lastCubeAxisMask || Integer.bitCount(mask) > 2) {
            mask = nextSingleAxisMask(lastCubeAxisMask);
        }

        lastCubeAxisMask = mask;
        return mask;
    }

    /**
     * Walks the round-robin from cubeNextAxis and returns the first bit outside forbiddenMask,
     * advancing the index each step. Example: index 0 with forbidden 0b001 skips bit 1, returns
     * 0b010 and leaves the index at 2.
     */
    private int nextSingleAxisMask(int forbiddenMask) {
        for (int i = 0; i < 3; i++) {
            int mask = (1 << cubeNextAxis);
            cubeNextAxis = (cubeNextAxis + 1) % 3;
            if ((mask & forbiddenMask) == 0) return mask;
        }

        int fallback = 1 << cubeNextAxis;
        cubeNextAxis = (cubeNextAxis + 1) % 3;
        return fallback;
    }

    /**
     * Complements a single-axis mask within the three bits. Example: 0b010 becomes 0b101. A mask
     * that does not leave exactly two bits falls back to a random combo.
     */
    private int comboWithoutAxis(int singleAxisMask) {
        int mask = 0b111 & ~singleAxisMask;
        return Integer.bitCount(mask) == 2 ? mask : randomComboAxisMask();
    }

    private int randomComboAxisMask() {
        int[] combos = {0b011, 0b101, 0b110};
        return combos[random.nextInt(combos.length)];
    }

    /**
     * Called once per frame. When idle it only tries to start a queued turn; otherwise it sets the
     * angles from elapsed wall-clock time, so the speed does not depend on frame rate.
     */
    private void updateCubeRotation() {
        if (cubeTurnProgress >= 1f) {
            startNextCubeTurn();
            return;
        }

        long elapsed = System.currentTimeMillis() - cubeTurnStartMs;
        cubeTurnProgress = class_3532.method_15363(elapsed / (float) CUBE_TURN_DURATION_MS, 0f, 1f);
        float eased = cubeTurnCurve(cubeTurnProgress);
        cubeRotationX = class_3532.method_16439(eased, cubeStartX, cubeTargetX);
        cubeRotationY = class_3532.method_16439(eased, cubeStartY, cubeTargetY);
        cubeRotationZ = class_3532.method_16439(eased, cubeStartZ, cubeTargetZ);

        // At the end of a turn the angles are wrapped into 0..360 so repeated 180-degree turns do
        // not grow without bound. The next queued turn starts in the same frame, with no idle gap.
        if (cubeTurnProgress >= 1f) {
            cubeRotationX = wrapDegrees(cubeTargetX);
            cubeRotationY = wrapDegrees(cubeTargetY);
            cubeRotationZ = wrapDegrees(cubeTargetZ);
            startNextCubeTurn();
        }
    }

    /**
     * Linear at slope 1.16 up to progress 0.62, which gives 0.7192. After that, a cubic Hermite
     * tail starts at that value with the same slope and ends at 1 with zero slope. Example: 0.5
     * gives 0.58; 0.81 gives u = 0.5, tail 0.6962, so 0.7192 + 0.2808 × 0.6962 ≈ 0.915; 1 gives
     * exactly 1.
     */
    private float cubeTurnCurve(float progress) {
        progress = class_3532.method_15363(progress, 0f, 1f);

        // Быстро разгоняемся, держим "ровную" скорость почти всё время,
        // и только в самом конце мягко тормозим через smoothstep-хвост.
        float slowStart = 0.62f;
        float startSpeed = 1.16f;
        float startValue = slowStart * startSpeed;
        if (progress <= slowStart) {
            return progress * startSpeed;
        }

        float u = (progress - slowStart) / (1f - slowStart);
        float remaining = 1f - startValue;
        // The tail slope is rescaled from progress units to u units so the curve has no kink at
        // 0.62: 1.16 × 0.38 / 0.2808 ≈ 1.57.
        float startSlope = startSpeed * (1f - slowStart) / remaining;
        float u2 = u * u;
        float u3 = u2 * u;
        float easedTail = (u3 - 2f * u2 + u) * startSlope + (-2f * u3 + 3f * u2);
        return startValue + remaining * easedTail;
    }

    /**
     * Java's % keeps the sign of the dividend, so negative results are shifted up. Example: -90
     * becomes 270, and 540 becomes 180.
     */
    private float wrapDegrees(float value) {
        value %= 360f;
        return value < 0f ? value + 360f : value;
    }

    /**
     * Draws the cube from solid corner bars through the matrix stack, then additive glow quads
     * placed on the CPU. The glow is added after the pop, because every glow quad pushes its own
     * camera-facing transform.
     */
    private void renderTargetCube(WorldRenderContext ctx, class_1309 entity, float alpha, float tickDelta, float flash, int color) {
        class_4587 matrices = ctx.matrixStack();
        class_4184 camera = ctx.camera();
        if (matrices == null || camera == null || alpha <= 0.01f) return;

        class_243 cameraPos = camera.method_19326();
        double x = class_3532.method_16436(tickDelta, entity.field_6014, entity.method_23317()) - cameraPos.field_1352;
        double y = class_3532.method_16436(tickDelta, entity.field_6036, entity.method_23318()) + entity.method_17682() * 0.52 - cameraPos.field_1351;
        double z = class_3532.method_16436(tickDelta, entity.field_5969, entity.method_23321()) - cameraPos.field_1350;

        float redMix = class_3532.method_15363(flash, 0f, 1f);

        float half = CUBE_HALF_SIZE;
        // With a half edge of 0.22, each corner bar runs 0.0924 inward. The thickness is
        // max(0.046, 0.0286) = 0.046, growing up to 12% (about 0.0515) at full flash.
        float corner = half * 0.42f;
        float baseThickness = Math.max(0.046f, half * 0.13f);
        float thickness = baseThickness * (1f + redMix * 0.12f);
        float baseR = ((color >> 16) & 0xFF) / 255f;
        float baseG = ((color >> 8) & 0xFF) / 255f;
        float baseB = (color & 0xFF) / 255f;
        float baseA = Math.max(1f / 255f, ((color >> 24) & 0xFF) / 255f);
        // The setting colour is first moved 34% toward (0.74, 0.54, 1), then toward (1, 0.2, 0.26)
        // by the flash. The edge colour brightens each channel by 1.55, capped at 1, and uses 0.92
        // of the alpha.
        float r = class_3532.method_16439(redMix, class_3532.method_16439(0.34f, baseR, 0.74f), 1f);
        float g = class_3532.method_16439(redMix, class_3532.method_16439(0.34f, baseG, 0.54f), 0.20f);
        float b = class_3532.method_16439(redMix, class_3532.method_16439(0.34f, baseB, 1f), 0.26f);
        float a = class_3532.method_15363(alpha, 0f, 1f) * baseA;
        float[] edge = new float[]{Math.min(1f, r * 1.55f), Math.min(1f, g * 1.55f), Math.min(1f, b * 1.55f), a * 0.92f};

        RenderSystem.enableBlend();
        RenderSystem.disableCull();
        applyTargetDepth();
        RenderSystem.depthMask(false);

        matrices.method_22903();
        matrices.method_22904(x, y, z);
        matrices.method_22907(class_7833.field_40714.rotationDegrees(cubeRotationX));
        matrices.method_22907(class_7833.field_40716.rotationDegrees(cubeRotationY));
        matrices.method_22907(class_7833.field_40718.rotationDegrees(cubeRotationZ));

        Matrix4f matrix = matrices.method_23760().method_23761();
        RenderSystem.setShader(class_10142.field_53876);
        RenderSystem.blendFuncSeparate(770, 771, 1, 771);

        class_287 bars = class_289.method_1348().method_60827(class_293.class_5596.field_27382, class_290.field_1576);
        cubeCornerBars(bars, matrix, -half, -half, -half, half, half, half, corner, thickness, edge);
        class_286.method_43433(bars.method_60800());

        matrices.method_22909();

        // Additive blending for the glow, so overlapping bloom quads brighten instead of covering
        // each other.
        RenderSystem.blendFunc(GlStateManager.class_4535.SRC_ALPHA, GlStateManager.class_4534.ONE);
        renderCubeGlowBars(matrices, camera, x, y, z, half, corner, r, g, b, a, redMix);
        RenderSystem.depthMask(true);
        RenderSystem.enableDepthTest();
        RenderSystem.enableCull();
        RenderSystem.disableBlend();
        RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
    }

    /**
     * Mirrors cubeCornerBars: three segments from each of the 8 corners, 4 points per segment, so
     * 96 camera-facing quads in one buffer. The glow size grows from 0.066 to about 0.081 with the
     * flash; alpha is 0.23–0.34 of the cube alpha.
     */
    private void renderCubeGlowBars(class_4587 matrices, class_4184 camera, double centerX, double centerY, double centerZ,
                                    float half, float length, float r, float g, float b, float alpha, float flash) {
        float size = half * (0.30f + flash * 0.07f);
        float glowAlpha = alpha * (0.23f + flash * 0.11f);
        // Skips everything, including the shader and texture setup, when the glow would be
        // invisible.
        if (glowAlpha <= 0.004f) return;

        RenderSystem.setShader(class_10142.field_53880);
        RenderSystem.setShaderTexture(0, BLOOM_TEXTURE);
        class_287 glow = class_289.method_1348().method_60827(class_293.class_5596.field_27382, class_290.field_1575);

        for (int ix = -1; ix <= 1; ix += 2) {
            float x = ix * half;
            float xInner = x - ix * length;
            for (int iy = -1; iy <= 1; iy += 2) {
                float y = iy * half;
                float yInner = y - iy * length;
                for (int iz = -1; iz <= 1; iz += 2) {
                    float z = iz * half;
                    float zInner = z - iz * length;
                    appendBloomSegment(glow, matrices, camera, centerX, centerY, centerZ, x, y, z, xInner, y, z, cubeRotationX, cubeRotationY, cubeRotationZ, size, r, g, b, glowAlpha, true);
                    appendBloomSegment(glow, matrices, camera, centerX, centerY, centerZ, x, y, z, x, yInner, z, cubeRotationX, cubeRotationY, cubeRotationZ, size, r, g, b, glowAlpha, true);
                    appendBloomSegment(glow, matrices, camera, centerX, centerY, centerZ, x, y, z, x, y, zInner, cubeRotationX, cubeRotationY, cubeRotationZ, size, r, g, b, glowAlpha, true);
                }
            }
        }

        class_286.method_43433(glow.method_60800());
    }

    /**
     * Spreads 4 glow points evenly from one end of the segment to the other (t = 0, 1/3, 2/3, 1).
     * Each is turned by rotatePoint, then offset from the given centre. With hotEnds, the two end
     * points are 1.18 times larger and brighter.
     */
    private void appendBloomSegment(class_287 buffer, class_4587 matrices, class_4184 camera,
                                    double centerX, double centerY, double centerZ,
                                    float x1, float y1, float z1, float x2, float y2, float z2,
                                    float rotationX, float rotationY, float rotationZ,
                                    float size, float r, float g, float b, float alpha, boolean hotEnds) {
        int steps = 4;
        for (int i = 0; i < steps; i++) {
            float t = steps == 1 ? 0f : i / (float) (steps - 1);
            float lx = class_3532.method_16439(t, x1, x2);
            float ly = class_3532.method_16439(t, y1, y2);
            float lz = class_3532.method_16439(t, z1, z2);
            class_243 rotated = rotatePoint(lx, ly, lz, rotationX, rotationY, rotationZ);
            float endBoost = hotEnds && (i == 0 || i == steps - 1) ? 1.18f : 1f;
            appendCubeGlowPoint(buffer, matrices, camera,
                    centerX + rotated.field_1352,
                    centerY + rotated.field_1351,
                    centerZ + rotated.field_1350,
                    size * endBoost,
                    r, g, b, alpha * endBoost);
        }
    }

    /**
     * Turns a local point on the CPU, in the order Z, then Y, then X, each in its own plane. Used
     * wherever a point must follow the cube or shard angles without going through the matrix
     * stack.
     */
    private class_243 rotatePoint(float x, float y, float z, float rotationX, float rotationY, float rotationZ) {
        double rx = Math.toRadians(rotationX);
        double ry = Math.toRadians(rotationY);
        double rz = Math.toRadians(rotationZ);

        double cos = Math.cos(rz);
        double sin = Math.sin(rz);
        double px = x * cos - y * sin;
        double py = x * sin + y * cos;
        double pz = z;

        cos = Math.cos(ry);
        sin = Math.sin(ry);
        double px2 = px * cos + pz * sin;
        double pz2 = -px * sin + pz * cos;

        cos = Math.cos(rx);
        sin = Math.sin(rx);
        double py3 = py * cos - pz2 * sin;
        double pz3 = py * sin + pz2 * cos;

        return new class_243(px2, py3, pz3);
    }

    /**
     * Adds one quad of side size at a world-relative point, turned by camera.method_23767 as
     * renderSquare does. Points below 0.004 alpha add nothing to the buffer.
     */
    private void appendCubeGlowPoint(class_287 buffer, class_4587 matrices, class_4184 camera,
                                     double x, double y, double z, float size,
                                     float r, float g, float b, float alpha) {
        if (alpha <= 0.004f) return;

        float h = size * 0.5f;
        matrices.method_22903();
        matrices.method_22904(x, y, z);
        matrices.method_22907(camera.method_23767());

        Matrix4f matrix = matrices.method_23760().method_23761();
        buffer.method_22918(matrix, -h, -h, 0f).method_22913(0f, 1f).method_22915(r, g, b, alpha);
        buffer.method_22918(matrix, h, -h, 0f).method_22913(1f, 1f).method_22915(r, g, b, alpha);
        buffer.method_22918(matrix, h, h, 0f).method_22913(1f, 0f).method_22915(r, g, b, alpha);
        buffer.method_22918(matrix, -h, h, 0f).method_22913(0f, 0f).method_22915(r, g, b, alpha);

        matrices.method_22909();
    }

    /**
     * Splits the cube into 24 shards, three per corner, each centred halfway along its corner bar.
     * The recorded centre and angles are used only if they belong to this entity; otherwise the
     * centre comes from the entity position and the angles from the live cube.
     */
    private void spawnCubeShatter(class_1309 entity) {
        if (entity == null || mc.field_1687 == null) return;

        class_243 center = lastCubeEntityId == entity.method_5628() && lastCubeCenter != null
                ? lastCubeCenter
                : new class_243(entity.method_23317(), entity.method_23318() + entity.method_17682() * 0.52, entity.method_23321());
        float shatterRotationX = lastCubeEntityId == entity.method_5628() ? lastCubeRenderRotationX : cubeRotationX;
        float shatterRotationY = lastCubeEntityId == entity.method_5628() ? lastCubeRenderRotationY : cubeRotationY;
        float shatterRotationZ = lastCubeEntityId == entity.method_5628() ? lastCubeRenderRotationZ : cubeRotationZ;
        int rgb = squareColor.get() & 0x00FFFFFF;
        float half = CUBE_HALF_SIZE;
        float length = half * 0.42f;
        float thickness = Math.max(0.046f, half * 0.13f);

        // Clearing first means a new shatter replaces any shards still flying from an earlier one.
        cubeShards.clear();
        for (int ix = -1; ix <= 1; ix += 2) {
            for (int iy = -1; iy <= 1; iy += 2) {
                for (int iz = -1; iz <= 1; iz += 2) {
                    for (int axis = 0; axis < 3; axis++) {
                        float lx = ix * half;
                        float ly = iy * half;
                        float lz = iz * half;
                        if (axis == 0) lx -= ix * length * 0.5f;
                        if (axis == 1) ly -= iy * length * 0.5f;
                        if (axis == 2) lz -= iz * length * 0.5f;

                        class_243 local = rotatePoint(lx, ly, lz, shatterRotationX, shatterRotationY, shatterRotationZ);
                        // Shards fly away from the cube centre. If a point lies at the centre, the
                        // corner signs give the direction instead.
                        class_243 outward = local.method_1027() > 0.00001 ? local.method_1029() : new class_243(ix, iy, iz).method_1029();
                        // Outward speed of 1.25–1.87, plus a horizontal jitter of ±0.14 and an
                        // upward kick of 0.36–0.78, so shards burst outward and slightly up before
                        // gravity takes over.
                        class_243 velocity = outward.method_1021(1.25 + random.nextDouble() * 0.62)
                                .method_1031((random.nextDouble() - 0.5) * 0.28, 0.36 + random.nextDouble() * 0.42, (random.nextDouble() - 0.5) * 0.28);

                        cubeShards.add(new CubeShard(
                                center.method_1019(local),
                                velocity,
                                5.0f,
                                length,
                                thickness,
                                axis,
                                shatterRotationX,
                                shatterRotationY,
                                shatterRotationZ,
                                randomSpin(210f, 430f),
                                randomSpin(210f, 430f),
                                randomSpin(210f, 430f),
                                rgb
                        ));
                    }
                }
            }
        }
    }

    /**
     * Returns a magnitude in [min, max) with a random sign. Example: 210..430 gives a spin of
     * 210–430 degrees per second in either direction.
     */
    private float randomSpin(float min, float max) {
        float value = min + random.nextFloat() * (max - min);
        return random.nextBoolean() ? value : -value;
    }

    /**
     * Time step: frameDelta is clamped to 0.25..3 and divided by 60. A frameDelta of 1 gives 1/60,
     * so a life of 5.0 lasts 300 such steps, and a single long frame cannot move a shard more than
     * 3/60.
     */
    private void updateCubeShards(float frameDelta) {
        if (cubeShards.isEmpty()) return;

        float dt = class_3532.method_15363(frameDelta, 0.25f, 3f) / 60f;
        Iterator<CubeShard> iterator = cubeShards.iterator();
        while (iterator.hasNext()) {
            CubeShard shard = iterator.next();
            shard.age += dt;
            if (shard.age >= shard.life) {
                iterator.remove();
                continue;
            }

            shard.prevPos = shard.pos;
            // Gravity adds -4.1 × dt to the vertical velocity. Drag scales by 0.985 per unit of
            // frameDelta, so slower frames get proportionally more damping.
            shard.velocity = shard.velocity.method_1031(0.0, -4.1 * dt, 0.0).method_1021(Math.pow(0.985, frameDelta));
            shard.rotationX = wrapDegrees(shard.rotationX + shard.spinX * dt);
            shard.rotationY = wrapDegrees(shard.rotationY + shard.spinY * dt);
            shard.rotationZ = wrapDegrees(shard.rotationZ + shard.spinZ * dt);

            moveShard(shard, dt);
        }
    }

    /**
     * Moves one axis at a time, so hitting a wall only stops and reflects that axis while movement
     * along the others continues.
     */
    private void moveShard(CubeShard shard, float dt) {
        moveShardAxis(shard, shard.velocity.field_1352 * dt, 0.0, 0.0);
        moveShardAxis(shard, 0.0, shard.velocity.field_1351 * dt, 0.0);
        moveShardAxis(shard, 0.0, 0.0, shard.velocity.field_1350 * dt);
    }

    /**
     * A blocked move leaves the position unchanged and only changes the velocity and spin. A side
     * hit reverses that axis at 0.58 and damps the others. Ground contact keeps 54% of horizontal
     * speed.
     */
    private void moveShardAxis(CubeShard shard, double dx, double dy, double dz) {
        if (dx == 0.0 && dy == 0.0 && dz == 0.0) return;

        class_243 next = shard.pos.method_1031(dx, dy, dz);
        if (!shardCollides(next)) {
            shard.pos = next;
            return;
        }

        if (dx != 0.0) {
            shard.velocity = new class_243(-shard.velocity.field_1352 * 0.58, shard.velocity.field_1351 * 0.92, shard.velocity.field_1350 * 0.82);
            dampShardSpin(shard, 0.74f);
        } else if (dy != 0.0) {
            // Bounce depends on impact speed. Example: -2.0 gives 1.28 (floor 0.58); -0.8 gives
            // 0.512 (floor 0.24); -0.3 or slower gives 0, so shards settle instead of jittering
            // forever.
            double impact = Math.abs(shard.velocity.field_1351);
            double bounce = -shard.velocity.field_1351 * 0.64;
            if (impact > 1.15) {
                bounce = Math.max(bounce, 0.58);
            } else if (impact > 0.42) {
                bounce = Math.max(bounce, 0.24);
            } else {
                bounce = 0.0;
            }
            shard.velocity = new class_243(shard.velocity.field_1352 * 0.54, bounce, shard.velocity.field_1350 * 0.54);
            dampShardSpin(shard, bounce > 0.0 ? 0.62f : 0.16f);
        } else {
            shard.velocity = new class_243(shard.velocity.field_1352 * 0.82, shard.velocity.field_1351 * 0.92, -shard.velocity.field_1350 * 0.58);
            dampShardSpin(shard, 0.74f);
        }
    }

    /**
     * Spins below 8 degrees per second snap to 0 so shards come to rest. Example: 300 × 0.16 = 48,
     * and a second 0.16 gives 7.68, which becomes 0.
     */
    private void dampShardSpin(CubeShard shard, float factor) {
        shard.spinX *= factor;
        shard.spinY *= factor;
        shard.spinZ *= factor;
        if (Math.abs(shard.spinX) < 8f) shard.spinX = 0f;
        if (Math.abs(shard.spinY) < 8f) shard.spinY = 0f;
        if (Math.abs(shard.spinZ) < 8f) shard.spinZ = 0f;
    }

    /**
     * Tests only the block at the shard's centre position. Returns false without a world, so
     * shards then move freely.
     */
    private boolean shardCollides(class_243 pos) {
        return mc.field_1687 != null && !mc.field_1687.method_8320(class_2338.method_49638(pos)).method_26215();
    }

    /**
     * Blooms are drawn first with additive blending, then solid cores on top with the shader set
     * here. The core buffer is created lazily, so a frame with no visible shard builds no buffer.
     */
    private void renderCubeShards(WorldRenderContext ctx, int color) {
        if (cubeShards.isEmpty()) return;

        class_4587 matrices = ctx.matrixStack();
        class_4184 camera = ctx.camera();
        if (matrices == null || camera == null) return;

        class_243 cam = camera.method_19326();
        RenderSystem.enableBlend();
        RenderSystem.disableCull();
        applyTargetDepth();
        RenderSystem.depthMask(false);

        RenderSystem.blendFunc(GlStateManager.class_4535.SRC_ALPHA, GlStateManager.class_4534.ONE);
        renderShardBlooms(matrices, camera, cam);

        RenderSystem.setShader(class_10142.field_53876);
        RenderSystem.blendFuncSeparate(770, 771, 1, 771);

        class_287 core = null;
        for (CubeShard shard : cubeShards) {
            float progress = class_3532.method_15363(shard.age / shard.life, 0f, 1f);
            // Shards stay fully opaque until 58% of their life (age 2.9 of 5.0) and then fade
            // linearly to zero at life.
            float alpha = class_3532.method_15363((1f - progress) / 0.42f, 0f, 1f);

            if (alpha <= 0.01f) continue;

            if (core == null) {
                core = class_289.method_1348().method_60827(class_293.class_5596.field_27382, class_290.field_1576);
            }

            float r = ((shard.rgb >> 16) & 0xFF) / 255f;
            float g = ((shard.rgb >> 8) & 0xFF) / 255f;
            float b = (shard.rgb & 0xFF) / 255f;
            float[] colorCore = new float[]{Math.min(1f, r * 1.55f), Math.min(1f, g * 1.55f), Math.min(1f, b * 1.55f), alpha * 0.92f};

            matrices.method_22903();
            class_243 pos = shard.pos.method_1020(cam);
            matrices.method_22904(pos.field_1352, pos.field_1351, pos.field_1350);
            matrices.method_22907(class_7833.field_40714.rotationDegrees(shard.rotationX));
            matrices.method_22907(class_7833.field_40716.rotationDegrees(shard.rotationY));
            matrices.method_22907(class_7833.field_40718.rotationDegrees(shard.rotationZ));
            renderShardBar(core, matrices.method_23760().method_23761(), shard, shard.thickness, colorCore);
            matrices.method_22909();
        }

        if (core != null) {
            class_286.method_43433(core.method_60800());
        }

        RenderSystem.depthMask(true);
        RenderSystem.enableDepthTest();
        RenderSystem.enableCull();
        RenderSystem.disableBlend();
        RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
    }

    /**
     * Glow is 0.18 of the shard alpha. The shader and texture are set, and the buffer is started,
     * only when a first visible shard is reached.
     */
    private void renderShardBlooms(class_4587 matrices, class_4184 camera, class_243 cam) {
        class_287 glow = null;
        for (CubeShard shard : cubeShards) {
            float progress = class_3532.method_15363(shard.age / shard.life, 0f, 1f);
            float alpha = class_3532.method_15363((1f - progress) / 0.42f, 0f, 1f) * 0.18f;
            if (alpha <= 0.004f) continue;

            if (glow == null) {
                RenderSystem.setShader(class_10142.field_53880);
                RenderSystem.setShaderTexture(0, BLOOM_TEXTURE);
                glow = class_289.method_1348().method_60827(class_293.class_5596.field_27382, class_290.field_1575);
            }

            float r = ((shard.rgb >> 16) & 0xFF) / 255f;
            float g = ((shard.rgb >> 8) & 0xFF) / 255f;
            float b = (shard.rgb & 0xFF) / 255f;
            class_243 pos = shard.pos.method_1020(cam);
            appendShardBloom(glow, matrices, camera, pos, shard, r, g, b, alpha);
        }
        if (glow != null) {
            class_286.method_43433(glow.method_60800());
        }
    }

    /**
     * The bloom segment spans the shard's length along its own axis, centred on the shard. Its
     * size is 5.2 times the thickness, about 0.24.
     */
    private void appendShardBloom(class_287 glow, class_4587 matrices, class_4184 camera, class_243 pos, CubeShard shard, float r, float g, float b, float alpha) {
        float halfLength = shard.length * 0.5f;
        float x1 = shard.axis == 0 ? -halfLength : 0f;
        float y1 = shard.axis == 1 ? -halfLength : 0f;
        float z1 = shard.axis == 2 ? -halfLength : 0f;
        float x2 = shard.axis == 0 ? halfLength : 0f;
        float y2 = shard.axis == 1 ? halfLength : 0f;
        float z2 = shard.axis == 2 ? halfLength : 0f;

        appendBloomSegment(glow, matrices, camera, pos.field_1352, pos.field_1351, pos.field_1350, x1, y1, z1, x2, y2, z2,
                shard.rotationX, shard.rotationY, shard.rotationZ, shard.thickness * 5.2f, r, g, b, alpha, true);
    }

    /**
     * Draws a box centred on the local origin, long along the shard's axis and square in
     * cross-section. The shard's own rotation comes from the matrix passed in.
     */
    private void renderShardBar(class_287 buffer, Matrix4f matrix, CubeShard shard, float thickness, float[] color) {
        float h = thickness * 0.5f;
        float len = shard.length * 0.5f;
        if (shard.axis == 0) {
            cubeBox(buffer, matrix, -len, -h, -h, len, h, h, color);
        } else if (shard.axis == 1) {
            cubeBox(buffer, matrix, -h, -len, -h, h, len, h, color);
        } else {
            cubeBox(buffer, matrix, -h, -h, -len, h, h, len, color);
        }
    }

    /**
     * For each of the 8 corners of the box, adds three bars reaching inward by length, plus a cap
     * cube of half-size 1.18 × h. The cap covers the joint where the three bars meet.
     */
    private void cubeCornerBars(class_287 buffer, Matrix4f matrix, float x1, float y1, float z1, float x2, float y2, float z2, float length, float thickness, float[] color) {
        float h = thickness * 0.5f;

        for (int ix = 0; ix < 2; ix++) {
            float x = ix == 0 ? x1 : x2;
            float xInner = x + (ix == 0 ? length : -length);
            for (int iy = 0; iy < 2; iy++) {
                float y = iy == 0 ? y1 : y2;
                float yInner = y + (iy == 0 ? length : -length);
                for (int iz = 0; iz < 2; iz++) {
                    float z = iz == 0 ? z1 : z2;
                    float zInner = z + (iz == 0 ? length : -length);
                    cubeBarX(buffer, matrix, x, xInner, y, z, h, color);
                    cubeBarY(buffer, matrix, x, y, yInner, z, h, color);
                    cubeBarZ(buffer, matrix, x, y, z, zInner, h, color);

                    float cap = h * 1.18f;
                    cubeBox(buffer, matrix, x - cap, y - cap, z - cap, x + cap, y + cap, z + cap, color);
                }
            }
        }
    }

    /**
     * The min/max ordering lets callers pass bar ends in either direction. Corners on the positive
     * side run from the corner back toward the centre.
     */
    private void cubeBarX(class_287 buffer, Matrix4f matrix, float fromX, float toX, float y, float z, float h, float[] color) {
        cubeBox(buffer, matrix, Math.min(fromX, toX), y - h, z - h, Math.max(fromX, toX), y + h, z + h, color);
    }

    private void cubeBarY(class_287 buffer, Matrix4f matrix, float x, float fromY, float toY, float z, float h, float[] color) {
        cubeBox(buffer, matrix, x - h, Math.min(fromY, toY), z - h, x + h, Math.max(fromY, toY), z + h, color);
    }

    private void cubeBarZ(class_287 buffer, Matrix4f matrix, float x, float y, float fromZ, float toZ, float h, float[] color) {
        cubeBox(buffer, matrix, x - h, y - h, Math.min(fromZ, toZ), x + h, y + h, Math.max(fromZ, toZ), color);
    }

    /**
     * Six faces, one quad each, all in a single colour. The vertices carry only position and
     * colour, matching the format used for the core and bar buffers.
     */
    private void cubeBox(class_287 buffer, Matrix4f matrix, float x1, float y1, float z1, float x2, float y2, float z2, float[] color) {
        cubeQuad(buffer, matrix, x1, y2, z1, x1, y2, z2, x2, y2, z2, x2, y2, z1, color);
        cubeQuad(buffer, matrix, x1, y1, z1, x2, y1, z1, x2, y1, z2, x1, y1, z2, color);
        cubeQuad(buffer, matrix, x1, y1, z1, x1, y2, z1, x2, y2, z1, x2, y1, z1, color);
        cubeQuad(buffer, matrix, x1, y1, z2, x2, y1, z2, x2, y2, z2, x1, y2, z2, color);
        cubeQuad(buffer, matrix, x1, y1, z1, x1, y1, z2, x1, y2, z2, x1, y2, z1, color);
        cubeQuad(buffer, matrix, x2, y1, z1, x2, y2, z1, x2, y2, z2, x2, y1, z2, color);
    }

    private void cubeQuad(class_287 buffer, Matrix4f matrix, float x1, float y1, float z1, float x2, float y2, float z2, float x3, float y3, float z3, float x4, float y4, float z4, float[] color) {
        buffer.method_22918(matrix, x1, y1, z1).method_22915(color[0], color[1], color[2], color[3]);
        buffer.method_22918(matrix, x2, y2, z2).method_22915(color[0], color[1], color[2], color[3]);
        buffer.method_22918(matrix, x3, y3, z3).method_22915(color[0], color[1], color[2], color[3]);
        buffer.method_22918(matrix, x4, y4, z4).method_22915(color[0], color[1], color[2], color[3]);
    }

    /**
     * State of one flying piece. Position and velocity are replaced as whole objects on every
     * step. The angles change with spin each update, and the final fields are fixed at spawn.
     */
    private static final class CubeShard {
        class_243 pos;
        class_243 prevPos;
        class_243 velocity;
        final float life;
        final float length;
        final float thickness;
        final int axis;
        float rotationX;
        float rotationY;
        float rotationZ;
        float spinX;
        float spinY;
        float spinZ;
        final int rgb;
        float age;

        private CubeShard(class_243 pos, class_243 velocity, float life, float length, float thickness, int axis,
                          float rotationX, float rotationY, float rotationZ, float spinX, float spinY, float spinZ, int rgb) {
            this.pos = pos;
            this.prevPos = pos;
            this.velocity = velocity;
            this.life = life;
            this.length = length;
            this.thickness = thickness;
            this.axis = axis;
            this.rotationX = rotationX;
            this.rotationY = rotationY;
            this.rotationZ = rotationZ;
            this.spinX = spinX;
            this.spinY = spinY;
            this.spinZ = spinZ;
            this.rgb = rgb;
        }
    }


    private class_1309 findTarget() {
        if (mc.field_1687 == null || mc.field_1724 == null) return null;

        return raycastTarget(effectiveAttackRange());
    }

    /**
     * The configured range is clamped to the player's method_55755 value and floored at 1.0.
     * Example: 4.5 configured with 3.0 from the player gives 3.0; 2.0 configured gives 2.0. If
     * that call throws, 3.0 is used as the cap.
     */
    public static double effectiveAttackRange() {
        double configured = INSTANCE == null ? 3.0 : INSTANCE.attackRange.get();
        double vanilla = 3.0;
        try {
            if (mc.field_1724 != null) vanilla = mc.field_1724.method_55755();
        } catch (Throwable ignored) {
        }
        return Math.max(1.0, Math.min(configured, vanilla));
    }

    /**
     * Does not cast a ray itself; it accepts only the existing crosshair hit result. The hit point
     * must be within maxDist of the player's method_5836(1.0f) point. The comparison is squared,
     * so 3.0 blocks means 9.0.
     */
    private class_1309 raycastTarget(double maxDist) {
        if (mc.field_1724 == null || mc.field_1687 == null) return null;

        // Логическая цель Target ESP привязана к реально видимому касту координат прицела.
        if (mc.field_1765 instanceof class_3966 entityHit
                && entityHit.method_17782() instanceof class_1309 living
                && living.method_5805() && !living.method_31481() && !living.method_5767()
                && mc.field_1724.method_6057(living)
                && mc.field_1724.method_5836(1.0f).method_1025(entityHit.method_17784()) <= maxDist * maxDist) {
            return living;
        }

        return null;
    }
}
