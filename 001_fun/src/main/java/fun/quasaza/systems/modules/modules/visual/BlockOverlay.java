/*
 * Draws a highlight over the block position taken from the client's current hit result. It can be
 * a flat colour fill with an outline, or a textured or shader-driven fill with a fixed-colour
 * outline. renderInWorld forwards each world render to the last constructed instance. Its render
 * method updates the target, then eases position, opacity, scale and box bounds at a
 * frame-rate-independent pace, then draws between beginState and endState. The eased fields carry
 * over between frames, so after the target is lost the overlay fades out at its last position.
 */
package fun.quasaza.systems.modules.modules.visual;

import com.mojang.blaze3d.systems.RenderSystem;

import fun.quasaza.systems.modules.api.Category;
import fun.quasaza.systems.modules.api.Register;
import fun.quasaza.systems.modules.settings.BooleanSetting;
import fun.quasaza.systems.modules.settings.ColorSetting;
import fun.quasaza.systems.modules.settings.ModeSetting;
import fun.quasaza.systems.modules.settings.SliderSetting;

import java.util.Locale;

import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;
import net.minecraft.class_10142;
import net.minecraft.class_10149;
import net.minecraft.class_10156;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_259;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_284;
import net.minecraft.class_286;
import net.minecraft.class_287;
import net.minecraft.class_289;
import net.minecraft.class_290;
import net.minecraft.class_293;
import net.minecraft.class_2960;
import net.minecraft.class_3726;
import net.minecraft.class_3965;
import net.minecraft.class_5944;

import org.joml.Matrix4f;
import org.lwjgl.opengl.GL11;

@Register(name = "Block Overlay", id = "block_overlay", description = "Оверлей на блок под прицелом", category = Category.VISUAL)
public class BlockOverlay extends fun.quasaza.systems.modules.Module {
    /**
     * OFFSET moves each fill face 0.01 outward so it lies just outside the block surface.
     * SHADER_SCALE divides block-local texture coordinates, so one texture repeat spans 3.15
     * blocks. ANIMATION_RATE is the exponential easing rate per second used in tickAnimation.
     */
    private static final float OFFSET = 0.01F, SHADER_SCALE = 3.15F, ANIMATION_RATE = 15.5F;
    private static final class_2960 COSMOS = class_2960.method_60655("enough", "textures/sky/custom_world/block_overlay_cosmos.png");
    private static final class_2960 FOG_NEBULA = class_2960.method_60655("enough", "textures/sky/custom_world/block_overlay_fog_nebula.png");
    /**
     * Used for the procedural texture choices, with the same vertex format as the fill buffer
     * built in renderShader.
     */
    private static final class_10156 EFFECT_SHADER = new class_10156(class_2960.method_60655("enough", "core/block_overlay"),
            class_290.field_1575, class_10149.field_53930);
    /**
     * Most recently constructed instance; renderInWorld does nothing while it is null.
     */
    private static BlockOverlay INSTANCE;

    /**
     * Current target block, or null when the hit result is not of the block kind.
     */
    private class_2338 targetPos;
    /**
     * Eased overlay position in world coordinates; it moves toward targetPos each frame and holds
     * still once the target is lost.
     */
    private double renderX, renderY, renderZ;
    /**
     * visibility runs from 0 to 1 and multiplies every alpha; visualScale shrinks the drawn box
     * around the block centre and eases back to 1.
     */
    private float visibility, visualScale = 0.9F;
    /**
     * Time of the previous animation step in nanoseconds; 0 means there was no previous step.
     */
    private long lastAnimationNs;
    /**
     * False until updateShapeBounds has copied real bounds; until then animatedShape draws the
     * block's own shape.
     */
    private boolean shapeReady;
    /**
     * Eased bounding box of the target's outline shape in block-local units, starting as the full
     * unit cube.
     */
    private double shapeMinX, shapeMinY, shapeMinZ, shapeMaxX = 1, shapeMaxY = 1, shapeMaxZ = 1;

    public final ModeSetting mode = add(new ModeSetting("Режим", "mode", "Обычная цветная заливка или шейдерная текстура", "Шейдерный", "Шейдерный", "Обычный"));
    public final ModeSetting texture = add(new ModeSetting("Текстура", "texture", "Текстура шейдерной заливки", "Cosmos", "Cosmos", "Fog Nebula", "Web", "Plasma", "Aurora", "Stars", "Snow", "Glow", "Caustic", "Clouds"));
    public final ColorSetting shaderColor = add(new ColorSetting("Цвет шейдера", "shader_color", "Цвет шейдерного слоя", 0xFFFFFFFF));
    public final SliderSetting shaderAlpha = add(new SliderSetting("Прозрачность", "shader_alpha", "Сила шейдерной заливки", 0.60, 0.05, 1.00, 0.05));
    public final SliderSetting speed = add(new SliderSetting("Скорость", "speed", "Скорость движения текстуры", 0.30, 0.00, 2.00, 0.05));
    public final ColorSetting normalFill = add(new ColorSetting("Заливка", "normal_fill", "Цвет обычной заливки", 0x553B8CFF));
    public final ColorSetting normalOutline = add(new ColorSetting("Обводка", "normal_outline", "Цвет обычной обводки", 0xFFE8D8FF));
    public final SliderSetting normalWidth = add(new SliderSetting("Толщина", "normal_width", "Толщина обычной обводки", 1.5, 1.0, 5.0, 0.1));
    public final BooleanSetting smooth = add(new BooleanSetting("Плавность", "smooth", "Плавная анимация движения и масштаба", true));
    public final BooleanSetting throughWalls = add(new BooleanSetting("Через стены", "through_walls", "Рисовать сквозь стены", false));

    /**
     * Last non-null target, kept so the fade-out can still be drawn after targetPos is cleared.
     */
    private class_2338 lastVisiblePos;

    /**
     * Each setting is only shown for the mode whose draw path reads it.
     */
    public BlockOverlay() {
        INSTANCE = this;
        texture.visibleWhen(this::isShaderMode);
        shaderColor.visibleWhen(this::isShaderMode);
        shaderAlpha.visibleWhen(this::isShaderMode);
        speed.visibleWhen(this::isShaderMode);
        normalFill.visibleWhen(this::isNormalMode);
        normalOutline.visibleWhen(this::isNormalMode);
        normalWidth.visibleWhen(this::isNormalMode);
    }

    /**
     * Skips when the module is off, no instance exists, or the player, world, matrix stack or
     * camera is missing, so render can rely on all of them.
     */
    public static void renderInWorld(WorldRenderContext context) {
        if (INSTANCE == null || !INSTANCE.isEnabled() || mc.field_1724 == null || mc.field_1687 == null || context.matrixStack() == null || context.camera() == null) return;
        INSTANCE.render(context);
    }

    /**
     * The target must be updated before tickAnimation eases toward it, and endState always follows
     * beginState because renderBlock's early returns sit inside the pair.
     */
    private void render(WorldRenderContext context) {
        updateTarget(mc.field_1765 instanceof class_3965 hit && hit.method_17783() == class_239.class_240.field_1332 ? hit.method_17777() : null);
        tickAnimation();
        // Nothing is drawn with no target and a fade at or below 1%; in non-smooth mode visibility
        // drops to 0 as soon as the target is lost, so this returns at once.
        if (targetPos == null && visibility <= 0.01F) return;
        Matrix4f matrix = context.matrixStack().method_23760().method_23761();
        class_243 camera = context.camera().method_19326();
        beginState();
        // During a fade-out targetPos is null, so the last seen block is drawn at the last eased
        // position.
        class_2338 renderPos = targetPos != null ? targetPos : lastVisiblePos;
        if (renderPos != null) renderBlock(matrix, camera, renderPos, renderX, renderY, renderZ, visibility);
        endState();
    }

    /**
     * A null target only clears targetPos, leaving position, bounds and lastVisiblePos for the
     * fade-out; the same position again is ignored so easing continues uninterrupted.
     */
    private void updateTarget(class_2338 newTarget) {
        if (newTarget == null) { targetPos = null; return; }
        if (newTarget.equals(targetPos)) return;
        targetPos = newTarget.method_10062();
        lastVisiblePos = targetPos;
        // Caps scale at 0.98 so each new target gets a small grow-in; a smaller current scale is
        // kept.
        visualScale = Math.min(visualScale, 0.98F);
        // When the overlay is effectively invisible, the position snaps to the new block instead
        // of sliding from the old one, and the bounds are marked for a fresh copy.
        if (visibility <= 0.01F) {
            renderX = targetPos.method_10263();
            renderY = targetPos.method_10264();
            renderZ = targetPos.method_10260();
            shapeReady = false;
        }
    }

    /**
     * follow is the fraction of the remaining distance covered this frame, taken from real elapsed
     * time so the speed does not depend on frame rate.
     */
    private void tickAnimation() {
        long now = System.nanoTime();
        // The first step after enabling or after onDisable has no previous time, so one 60 fps
        // frame is assumed.
        float seconds = lastAnimationNs == 0L ? 1f / 60f : (now - lastAnimationNs) / 1_000_000_000f;
        lastAnimationNs = now;
        // Clamps to 0 to 0.1 s so a stall or a backward clock cannot overshoot or reverse the
        // easing.
        seconds = Math.max(0f, Math.min(0.1f, seconds));
        // Example: at 60 fps, 15.5 × 0.01667 ≈ 0.258 and exp(−0.258) ≈ 0.772, so follow ≈ 0.228;
        // at the 0.1 s cap, follow ≈ 1 − exp(−1.55) ≈ 0.788. Since follow stays below 1, values
        // approach their goal without jumping to it.
        float follow = 1f - (float) Math.exp(-ANIMATION_RATE * seconds);

        // With smoothing off, every value jumps straight to its goal and bounds are copied at full
        // weight.
        if (!smooth.get()) {
            if (targetPos == null) { visibility = 0f; return; }
            visibility = 1f; visualScale = 1f;
            renderX = targetPos.method_10263(); renderY = targetPos.method_10264(); renderZ = targetPos.method_10260();
            updateShapeBounds(1f);
            return;
        }

        // Only visibility decays while there is no target; scale, position and bounds keep their
        // last values for the fading draw.
        if (targetPos == null) {
            visibility *= 1f - follow;
            return;
        }
        visibility += (1f - visibility) * follow;
        visualScale += (1f - visualScale) * follow;
        renderX += (targetPos.method_10263() - renderX) * follow;
        renderY += (targetPos.method_10264() - renderY) * follow;
        renderZ += (targetPos.method_10260() - renderZ) * follow;
        updateShapeBounds(follow);
    }

    /**
     * Eases the stored bounds toward the bounding box of the target's outline shape; air and empty
     * shapes leave the stored bounds unchanged.
     */
    private void updateShapeBounds(float follow) {
        if (targetPos == null || mc.field_1687 == null) return;
        class_2680 state = mc.field_1687.method_8320(targetPos);
        if (state.method_26215()) return;
        class_265 shape = state.method_26172(mc.field_1687, targetPos, class_3726.method_16195(mc.field_1724));
        if (shape.method_1110()) return;
        class_238 bounds = shape.method_1107();
        // A first use, or a reappearance after fading out, copies the bounds directly instead of
        // morphing from a stale box.
        if (!shapeReady || visibility <= 0.01F) {
            setShapeBounds(bounds);
            shapeReady = true;
            return;
        }
        shapeMinX += (bounds.field_1323 - shapeMinX) * follow;
        shapeMinY += (bounds.field_1322 - shapeMinY) * follow;
        shapeMinZ += (bounds.field_1321 - shapeMinZ) * follow;
        shapeMaxX += (bounds.field_1320 - shapeMaxX) * follow;
        shapeMaxY += (bounds.field_1325 - shapeMaxY) * follow;
        shapeMaxZ += (bounds.field_1324 - shapeMaxZ) * follow;
    }

    private void setShapeBounds(class_238 bounds) {
        shapeMinX = bounds.field_1323; shapeMinY = bounds.field_1322; shapeMinZ = bounds.field_1321;
        shapeMaxX = bounds.field_1320; shapeMaxY = bounds.field_1325; shapeMaxZ = bounds.field_1324;
    }

    /**
     * Looks the block up again at the draw position and draws nothing if it is now air or has an
     * empty shape. Positions are made relative to the camera before being narrowed to floats.
     */
    private void renderBlock(Matrix4f matrix, class_243 camera, class_2338 pos, double smoothX, double smoothY, double smoothZ, float progress) {
        class_2680 state = mc.field_1687.method_8320(pos);
        if (state.method_26215()) return;
        class_265 shape = state.method_26172(mc.field_1687, pos, class_3726.method_16195(mc.field_1724));
        if (shape.method_1110()) return;
        double dx = smoothX - camera.field_1352, dy = smoothY - camera.field_1351, dz = smoothZ - camera.field_1350;
        class_265 renderShape = animatedShape(shape);
        if (isNormalMode()) renderNormal(matrix, dx, dy, dz, renderShape, progress, visualScale);
        else renderShader(matrix, dx, dy, dz, renderShape, progress, visualScale);
    }

    /**
     * Stands in a single box built from the eased bounds for the block's real shape, so shapes
     * made of several boxes are drawn as one box while shapeReady is true.
     */
    private class_265 animatedShape(class_265 fallback) {
        if (!shapeReady) return fallback;
        // Min and max are re-sorted per axis so bounds that crossed during easing still form a
        // valid box.
        double minX = Math.min(shapeMinX, shapeMaxX), minY = Math.min(shapeMinY, shapeMaxY), minZ = Math.min(shapeMinZ, shapeMaxZ);
        double maxX = Math.max(shapeMinX, shapeMaxX), maxY = Math.max(shapeMinY, shapeMaxY), maxZ = Math.max(shapeMinZ, shapeMaxZ);
        // Any side thinner than 0.001 falls back to the real shape instead of building a
        // degenerate box.
        if (maxX - minX < 0.001 || maxY - minY < 0.001 || maxZ - minZ < 0.001) return fallback;
        return class_259.method_1081(minX, minY, minZ, maxX, maxY, maxZ);
    }

    /**
     * Reads the current depth function and depth write flag from GL so endState can restore them.
     * Depth writes start off here, and throughWalls turns the depth test off entirely.
     */
    private void beginState() {
        previousDepthFunc = GL11.glGetInteger(GL11.GL_DEPTH_FUNC);
        previousDepthMask = GL11.glGetBoolean(GL11.GL_DEPTH_WRITEMASK);
        RenderSystem.enableBlend(); RenderSystem.defaultBlendFunc(); RenderSystem.disableCull();
        RenderSystem.depthMask(false);
        if (throughWalls.get()) RenderSystem.disableDepthTest();
        else { RenderSystem.enableDepthTest(); RenderSystem.depthFunc(GL11.GL_LEQUAL); }
        RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
    }

    /**
     * Defaults that apply only if endState runs before any beginState; render always calls
     * beginState first.
     */
    private int previousDepthFunc = GL11.GL_LEQUAL; private boolean previousDepthMask = true;
    /**
     * Restores the saved depth function and mask, but sets depth test, culling, blending, line
     * width and shader colour to fixed values rather than to their earlier ones.
     */
    private void endState() { RenderSystem.depthFunc(previousDepthFunc); RenderSystem.depthMask(previousDepthMask); RenderSystem.enableDepthTest(); RenderSystem.enableCull(); RenderSystem.disableBlend(); RenderSystem.lineWidth(1f); RenderSystem.setShaderColor(1f, 1f, 1f, 1f); }

    /**
     * Procedural textures go through EFFECT_SHADER with Time, Mode and TintColor uniforms; Cosmos
     * and Fog Nebula use a built-in shader with one of the two image textures.
     */
    private void renderShader(Matrix4f matrix, double dx, double dy, double dz, class_265 shape, float progress, float scale) {
        // scroll is seconds within a 1000-second cycle times speed, so it wraps back to 0 every
        // 1000 s; at the default speed of 0.3 it runs from 0 to 300.
        float scroll = (System.currentTimeMillis() % 1_000_000L) / 1000f * speed.get().floatValue();
        // TintColor receives only the RGB part with alpha 1; the computed alpha reaches the draw
        // through the per-vertex colour.
        float[] color = rgba(shaderColor.get(), shaderAlpha.get().floatValue() * progress);
        if (isProceduralTexture()) {
            class_5944 shader = RenderSystem.setShader(EFFECT_SHADER);
            // If setShader returns null, the whole draw for this frame is skipped, outline
            // included.
            if (shader == null) return;
            setUniform(shader, "Time", scroll);
            // effectModeIndex returns an int, so this call resolves to the int overload, while
            // Time and TintColor use the float varargs one.
            setUniform(shader, "Mode", effectModeIndex());
            setUniform(shader, "TintColor", color[0], color[1], color[2], 1f);
        } else {
            RenderSystem.setShader(class_10142.field_53880);
            RenderSystem.setShaderTexture(0, textureId());
        }
        class_287 bb = class_289.method_1348().method_60827(class_293.class_5596.field_27382, class_290.field_1575);
        // Depth writes are on only around the fill draw and are turned off again before the
        // outline.
        RenderSystem.depthMask(true);
        shape.method_1089((minX, minY, minZ, maxX, maxY, maxZ) -> {
            // Example: with scale 0.9, a unit box from 0 to 1 maps to 0.05 to 0.95, and OFFSET
            // widens it to 0.04 to 0.96 before the camera-relative block offset is added.
            float x1 = (float) (dx + scaleCoord(minX, scale)) - OFFSET, y1 = (float) (dy + scaleCoord(minY, scale)) - OFFSET, z1 = (float) (dz + scaleCoord(minZ, scale)) - OFFSET;
            float x2 = (float) (dx + scaleCoord(maxX, scale)) + OFFSET, y2 = (float) (dy + scaleCoord(maxY, scale)) + OFFSET, z2 = (float) (dz + scaleCoord(maxZ, scale)) + OFFSET;
            // Texture coordinates use the unscaled block-local bounds, so the pattern does not
            // shrink with visualScale.
            float ux1 = (float) minX, uy1 = (float) minY, uz1 = (float) minZ, ux2 = (float) maxX, uy2 = (float) maxY, uz2 = (float) maxZ;
            texturedBox(bb, matrix, x1, y1, z1, x2, y2, z2, ux1, uy1, uz1, ux2, uy2, uz2, scroll, color);
        });
        class_286.method_43433(bb.method_60800());
        RenderSystem.depthMask(false);
        drawShaderOutline(matrix, dx, dy, dz, shape, progress, scale);
    }

    /**
     * Unlike the shader path, depth writes stay off during this fill.
     */
    private void renderNormal(Matrix4f matrix, double dx, double dy, double dz, class_265 shape, float progress, float scale) {
        RenderSystem.setShader(class_10142.field_53876);
        class_287 fill = class_289.method_1348().method_60827(class_293.class_5596.field_27382, class_290.field_1576);
        // Example: the default 0x553B8CFF gives r ≈ 0.231, g ≈ 0.549, b = 1.0 and alpha ≈ 0.333,
        // which is then multiplied by progress.
        float[] fillColor = rgba(normalFill.get(), progress);
        shape.method_1089((minX, minY, minZ, maxX, maxY, maxZ) -> {
            float x1 = (float) (dx + scaleCoord(minX, scale)) - OFFSET, y1 = (float) (dy + scaleCoord(minY, scale)) - OFFSET, z1 = (float) (dz + scaleCoord(minZ, scale)) - OFFSET;
            float x2 = (float) (dx + scaleCoord(maxX, scale)) + OFFSET, y2 = (float) (dy + scaleCoord(maxY, scale)) + OFFSET, z2 = (float) (dz + scaleCoord(maxZ, scale)) + OFFSET;
            colorBox(fill, matrix, x1, y1, z1, x2, y2, z2, fillColor);
        });
        class_286.method_43433(fill.method_60800());
        drawNormalOutline(matrix, dx, dy, dz, shape, progress, scale);
    }

    /**
     * Any texture other than Fog Nebula maps to COSMOS.
     */
    private class_2960 textureId() { return texture.is("Fog Nebula") ? FOG_NEBULA : COSMOS; }
    private boolean isProceduralTexture() { return effectModeIndex() != 0; }
    /**
     * Index 0 means an image texture; the case-insensitive match leaves Cosmos, Fog Nebula and any
     * unknown name at 0.
     */
    private int effectModeIndex() {
        return switch (texture.get().toLowerCase(Locale.ROOT)) {
            case "web" -> 2;
            case "plasma" -> 3;
            case "aurora" -> 4;
            case "stars" -> 5;
            case "snow" -> 6;
            case "glow" -> 7;
            case "caustic" -> 8;
            case "clouds" -> 9;
            default -> 0;
        };
    }

    /**
     * Uses a fixed colour, a fixed width and depth function GL_ALWAYS, so this outline draws over
     * everything even with throughWalls off; the depth function it replaced is read first and
     * restored afterwards.
     */
    private void drawShaderOutline(Matrix4f matrix, double dx, double dy, double dz, class_265 shape, float progress, float scale) {
        RenderSystem.setShader(class_10142.field_53876); RenderSystem.lineWidth(1.35f);
        int depthFunc = GL11.glGetInteger(GL11.GL_DEPTH_FUNC); RenderSystem.depthFunc(GL11.GL_ALWAYS);
        class_287 lines = class_289.method_1348().method_60827(class_293.class_5596.field_29344, class_290.field_1576);
        float alpha = 0.82f * progress;
        shape.method_1104((x1, y1, z1, x2, y2, z2) -> line(lines, matrix, dx, dy, dz, x1, y1, z1, x2, y2, z2, scale, 0.86f, 0.78f, 1.00f, alpha));
        class_286.method_43433(lines.method_60800()); RenderSystem.depthFunc(depthFunc);
    }

    /**
     * Outline for the normal mode, coloured from normalOutline at alpha × progress, under the
     * depth settings left by beginState.
     */
    private void drawNormalOutline(Matrix4f matrix, double dx, double dy, double dz, class_265 shape, float progress, float scale) {
        RenderSystem.setShader(class_10142.field_53876); RenderSystem.lineWidth(normalWidth.get().floatValue());
        class_287 lines = class_289.method_1348().method_60827(class_293.class_5596.field_29344, class_290.field_1576);
        float[] color = rgba(normalOutline.get(), progress);
        shape.method_1104((x1, y1, z1, x2, y2, z2) -> line(lines, matrix, dx, dy, dz, x1, y1, z1, x2, y2, z2, scale, color[0], color[1], color[2], color[3]));
        class_286.method_43433(lines.method_60800());
    }

    /**
     * Writes one segment as two vertices, each scaled around the block centre like the fill and
     * shifted by the camera-relative offset, but without OFFSET.
     */
    private void line(class_287 bb, Matrix4f matrix, double dx, double dy, double dz, double x1, double y1, double z1, double x2, double y2, double z2, float scale, float r, float g, float b, float a) {
        bb.method_22918(matrix, (float) (dx + scaleCoord(x1, scale)), (float) (dy + scaleCoord(y1, scale)), (float) (dz + scaleCoord(z1, scale))).method_22915(r, g, b, a);
        bb.method_22918(matrix, (float) (dx + scaleCoord(x2, scale)), (float) (dy + scaleCoord(y2, scale)), (float) (dz + scaleCoord(z2, scale))).method_22915(r, g, b, a);
    }

    // Scales a block-local coordinate around the block centre.
    private static double scaleCoord(double value, float scale) { return 0.5 + (value - 0.5) * scale; }
    /**
     * Emits the six faces of a box as four-vertex quads: top and bottom map x and z to texture
     * coordinates, the z faces map x and y, and the x faces map z and y.
     */
    private void texturedBox(class_287 bb, Matrix4f m, float x1,float y1,float z1,float x2,float y2,float z2,float ux1,float uy1,float uz1,float ux2,float uy2,float uz2,float scroll,float[] c) { texturedQuad(bb,m,x1,y2,z1,x1,y2,z2,x2,y2,z2,x2,y2,z1,ux1,uz1,ux2,uz2,scroll,c); texturedQuad(bb,m,x1,y1,z1,x2,y1,z1,x2,y1,z2,x1,y1,z2,ux1,uz1,ux2,uz2,scroll,c); texturedQuad(bb,m,x1,y1,z1,x1,y2,z1,x2,y2,z1,x2,y1,z1,ux1,uy1,ux2,uy2,scroll,c); texturedQuad(bb,m,x1,y1,z2,x2,y1,z2,x2,y2,z2,x1,y2,z2,ux1,uy1,ux2,uy2,scroll,c); texturedQuad(bb,m,x1,y1,z1,x1,y1,z2,x1,y2,z2,x1,y2,z1,uz1,uy1,uz2,uy2,scroll,c); texturedQuad(bb,m,x2,y1,z1,x2,y2,z1,x2,y2,z2,x2,y1,z2,uz1,uy1,uz2,uy2,scroll,c); }
    /**
     * All four corners get the same scroll shift, +0.07 per unit on u and −0.04 on v, so the
     * pattern drifts diagonally; at scroll 10 that is +0.7 and −0.4.
     */
    private void texturedQuad(class_287 bb, Matrix4f m, float ax,float ay,float az,float bx,float by,float bz,float cx,float cy,float cz,float dx,float dy,float dz,float u1,float v1,float u2,float v2,float scroll,float[] c) { texturedVertex(bb,m,ax,ay,az,u1/SHADER_SCALE+scroll*0.07f,v1/SHADER_SCALE-scroll*0.04f,c); texturedVertex(bb,m,bx,by,bz,u1/SHADER_SCALE+scroll*0.07f,v2/SHADER_SCALE-scroll*0.04f,c); texturedVertex(bb,m,cx,cy,cz,u2/SHADER_SCALE+scroll*0.07f,v2/SHADER_SCALE-scroll*0.04f,c); texturedVertex(bb,m,dx,dy,dz,u2/SHADER_SCALE+scroll*0.07f,v1/SHADER_SCALE-scroll*0.04f,c); }
    private void texturedVertex(class_287 bb, Matrix4f m, float x,float y,float z,float u,float v,float[] c) { bb.method_22918(m,x,y,z).method_22913(u,v).method_22915(c[0],c[1],c[2],c[3]); }
    /**
     * Same face order as texturedBox, but with colour only.
     */
    private void colorBox(class_287 bb, Matrix4f m, float x1,float y1,float z1,float x2,float y2,float z2,float[] c) { colorQuad(bb,m,x1,y2,z1,x1,y2,z2,x2,y2,z2,x2,y2,z1,c); colorQuad(bb,m,x1,y1,z1,x2,y1,z1,x2,y1,z2,x1,y1,z2,c); colorQuad(bb,m,x1,y1,z1,x1,y2,z1,x2,y2,z1,x2,y1,z1,c); colorQuad(bb,m,x1,y1,z2,x2,y1,z2,x2,y2,z2,x1,y2,z2,c); colorQuad(bb,m,x1,y1,z1,x1,y1,z2,x1,y2,z2,x1,y2,z1,c); colorQuad(bb,m,x2,y1,z1,x2,y2,z1,x2,y2,z2,x2,y1,z2,c); }
    private void colorQuad(class_287 bb, Matrix4f m, float ax,float ay,float az,float bx,float by,float bz,float cx,float cy,float cz,float dx,float dy,float dz,float[] c) { bb.method_22918(m,ax,ay,az).method_22915(c[0],c[1],c[2],c[3]); bb.method_22918(m,bx,by,bz).method_22915(c[0],c[1],c[2],c[3]); bb.method_22918(m,cx,cy,cz).method_22915(c[0],c[1],c[2],c[3]); bb.method_22918(m,dx,dy,dz).method_22915(c[0],c[1],c[2],c[3]); }
    /**
     * Splits a packed ARGB int into 0 to 1 floats and scales alpha by alphaMultiplier.
     */
    private float[] rgba(int argb, float alphaMultiplier) { return new float[]{((argb >> 16) & 255) / 255f, ((argb >> 8) & 255) / 255f, (argb & 255) / 255f, ((argb >> 24) & 255) / 255f * alphaMultiplier}; }

    /**
     * Uniforms the shader does not declare are skipped; the value count picks the setter, and a
     * count outside 1 to 4 sets nothing.
     */
    private static void setUniform(class_5944 shader, String name, float... values) {
        class_284 uniform = shader.method_34582(name);
        if (uniform == null) return;
        switch (values.length) {
            case 1 -> uniform.method_1251(values[0]);
            case 2 -> uniform.method_1255(values[0], values[1]);
            case 3 -> uniform.method_1249(values[0], values[1], values[2]);
            case 4 -> uniform.method_35657(values[0], values[1], values[2], values[3]);
            default -> { }
        }
    }
    /**
     * Integer setter that also skips undeclared uniform names.
     */
    private static void setUniform(class_5944 shader, String name, int value) { class_284 uniform = shader.method_34582(name); if (uniform != null) uniform.method_35649(value); }
    private boolean isShaderMode() { return mode.is("Шейдерный"); }
    private boolean isNormalMode() { return mode.is("Обычный"); }
    /**
     * Clears the target and fade state, restores the starting scale and resets the timestamp so
     * the next enable begins with a 1/60 s step.
     */
    @Override protected void onDisable() { targetPos = null; lastVisiblePos = null; visibility = 0f; visualScale = 0.9F; lastAnimationNs = 0L; }
}
