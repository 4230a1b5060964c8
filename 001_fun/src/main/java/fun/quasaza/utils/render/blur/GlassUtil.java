/*
 * Blurs the main framebuffer into a small offscreen chain once per frame, then paints screen
 * regions with that blurred image as tinted panels, circles and ring sectors. beginFrame runs the
 * down and up shader passes and sets resultTexture and frameReady. The draw methods read those
 * statics and lastWidth/lastHeight to map GUI coordinates onto the blurred texture. For that
 * reason, beginFrame (or drawScreenBackgroundBlur, which calls it) has to run earlier in the frame
 * than the panels that sample it. When the theme turns blur off, the shaders fail to load, or no
 * frame was prepared, the draw methods fall back to flat translucent rounded rectangles.
 */
package fun.quasaza.utils.render.blur;

import com.mojang.blaze3d.systems.RenderSystem;

import fun.quasaza.mixins.accessors.ShaderProgramAccessor;
import fun.quasaza.systems.modules.api.ModuleManager;
import fun.quasaza.systems.modules.modules.client.CustomTheme;
import fun.quasaza.utils.render.RenderUtil;
import fun.quasaza.utils.render.StencilUtil;

import java.util.Map;

import net.minecraft.class_10142;
import net.minecraft.class_10149;
import net.minecraft.class_10151;
import net.minecraft.class_10156;
import net.minecraft.class_276;
import net.minecraft.class_284;
import net.minecraft.class_286;
import net.minecraft.class_287;
import net.minecraft.class_289;
import net.minecraft.class_290;
import net.minecraft.class_293;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_5944;
import net.minecraft.class_6367;

import org.joml.Matrix4f;
import org.lwjgl.opengl.GL11;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GlassUtil {

    private static final Logger LOGGER = LoggerFactory.getLogger("blurnishiy");

    /**
     * Set once the down and up programs resolve from their keys; cleared again only when
     * beginFrame throws.
     */
    private static boolean initialized = false;
    /**
     * Latched failure flag: nothing in this class sets it back to false, so once it is set, init
     * returns at once and beginFrame stops at its second initialized check from then on.
     */
    private static boolean initFailed = false;

    private static class_10156 kawaseDownKey = null;
    private static class_10156 kawaseUpKey = null;
    private static class_10156 glassPanelKey = null;

    /**
     * Once built it holds two buffers: index 0 receives each down pass and index 1 each up pass,
     * which holds the final blur.
     */
    private static class_6367[] fboChain = null;
    /**
     * Texture id of fboChain[1] after the last pass; 0 means no blurred image exists, and the draw
     * methods then take their fallback paths.
     */
    private static int resultTexture = 0;
    /**
     * True only between a successful beginFrame and the next skipFrame, cleanup or failure.
     */
    private static boolean frameReady = false;

    // Kawase-style blur offset, in texels of the captured frame.
    public static float BLUR_OFFSET = 1.0f;
    /**
     * Number of down/up pass pairs beginFrame runs; values below 1 still give one pair. Changing
     * it forces ensureFBOs to rebuild, though the buffer count and size do not depend on it.
     */
    public static int CHAIN_LENGTH = 2;

    /**
     * Full size of the main framebuffer the chain was built for; the draw methods divide
     * framebuffer-pixel positions by these to get texture coordinates, and 0 marks an unbuilt
     * chain.
     */
    private static int lastWidth = 0;
    private static int lastHeight = 0;
    private static int lastChainLength = 0;

    /**
     * Builds the three shader keys and asks the loader for each program. A null loader returns
     * without setting either flag, so the next beginFrame tries again. Missing down or up programs
     * are fatal. A missing panel program only logs; drawGlassPanel then uses its stencil path
     * whenever setShader gives null for that key.
     */
    private static void init() {
        if (initialized || initFailed) return;

        class_310 mc = class_310.method_1551();
        if (mc.method_62887() == null) return;

        try {
            kawaseDownKey = new class_10156(
                class_2960.method_60655("enough", "core/blur/kawase_down"),
                class_290.field_1575,
                class_10149.field_53930
            );

            kawaseUpKey = new class_10156(
                class_2960.method_60655("enough", "core/blur/kawase_up"),
                class_290.field_1575,
                class_10149.field_53930
            );

            // Glass panel composite shader
            glassPanelKey = new class_10156(
                class_2960.method_60655("enough", "core/blur/glass_panel"),
                class_290.field_1575,
                class_10149.field_53930
            );

            class_10151 loader = mc.method_62887();
            class_5944 down = loader.method_64062(kawaseDownKey);
            class_5944 up   = loader.method_64062(kawaseUpKey);
            class_5944 panel = loader.method_64062(glassPanelKey);

            if (down == null || up == null) {
                LOGGER.error("blur shaders null! down={}, up={}", down, up);
                initFailed = true;
                return;
            }

            if (panel == null) {
                LOGGER.warn("shader panel not found");
            }

            initialized = true;
        } catch (Exception e) {
            LOGGER.error("failed to init blur", e);
            initFailed = true;
        }
    }

    /**
     * Both the shaders and this frame's passes must be done before the blurred texture is worth
     * sampling.
     */
    public static boolean isReady() {
        return initialized && frameReady;
    }

    public static int getResultTexture() {
        return resultTexture;
    }

    /**
     * Marks the blurred image as stale without freeing the buffers, so panel draws use the flat
     * fallback until the next beginFrame.
     */
    public static void skipFrame() {
        frameReady = false;
    }

    /**
     * Runs the blur passes for this frame. Disabled blur or an offset at or below 0.01 frees the
     * buffers through cleanup. A missing framebuffer or a zero size returns and leaves frameReady
     * unchanged, while an unset screen texture clears it.
     */
    public static void beginFrame() {
        if (CustomTheme.blurDisabled() || BLUR_OFFSET <= 0.01f) {
            frameReady = false;
            cleanup();
            return;
        }

        if (!initialized) init();
        if (!initialized) return;

        try {
            class_310 mc = class_310.method_1551();
            class_276 mainFbo = mc.method_1522();
            if (mainFbo == null) return;

            int w = mainFbo.field_1482;
            int h = mainFbo.field_1481;
            if (w <= 0 || h <= 0) return;

            int screenTex = mainFbo.method_30277();
            if (screenTex <= 0) {
                frameReady = false;
                return;
            }

            ensureFBOs(w, h);

            // Depth test and blend are read straight from GL so restoreState can put back exactly
            // what the caller had.
            boolean wasDepthTest = GL11.glIsEnabled(GL11.GL_DEPTH_TEST);
            boolean wasBlend     = GL11.glIsEnabled(GL11.GL_BLEND);

            RenderSystem.disableDepthTest();
            RenderSystem.disableBlend();

            int sourceTexture = screenTex;
            int sourceWidth = w;
            int sourceHeight = h;
            int scaledWidth = mc.method_22683().method_4486();
            int scaledHeight = mc.method_22683().method_4502();
            // Example with CHAIN_LENGTH 2 on a 1920x1080 framebuffer: pass 0 reads the screen at
            // 1920x1080 into fboChain[0], then reads fboChain[0] into fboChain[1], both 960x540.
            // Pass 1 reads fboChain[1] back through fboChain[0] into fboChain[1], blurring the
            // result a second time.
            int passes = Math.max(1, CHAIN_LENGTH);

            for (int i = 0; i < passes; i++) {
                fboChain[0].method_1235(true);
                class_5944 horizontal = RenderSystem.setShader(kawaseDownKey);
                if (horizontal == null) {
                    restoreState(mainFbo, wasDepthTest, wasBlend);
                    return;
                }
                // Resolution is recomputed every pass because the source changes from the full
                // framebuffer on pass 0 to fboChain[1] on later passes; Offset is written only on
                // pass 0.
                setUniform2f(horizontal, "Resolution", 1.0f / sourceWidth, 1.0f / sourceHeight);
                if (i == 0) {
                    setUniform1f(horizontal, "Offset", BLUR_OFFSET);
                }
                RenderSystem.setShaderTexture(0, sourceTexture);
                drawFullscreenQuad(scaledWidth, scaledHeight);

                fboChain[1].method_1235(true);
                class_5944 vertical = RenderSystem.setShader(kawaseUpKey);
                if (vertical == null) {
                    restoreState(mainFbo, wasDepthTest, wasBlend);
                    return;
                }
                if (i == 0) {
                    // fboChain[0] keeps the same size for every pass, so the up program's
                    // resolution and offset are set on the first pass only.
                    setUniform2f(vertical, "Resolution", 1.0f / fboChain[0].field_1482, 1.0f / fboChain[0].field_1481);
                    setUniform1f(vertical, "Offset", BLUR_OFFSET);
                }
                RenderSystem.setShaderTexture(0, fboChain[0].method_30277());
                drawFullscreenQuad(scaledWidth, scaledHeight);

                // The up pass output becomes the next pass's source, which is what chains the
                // blurs together.
                sourceTexture = fboChain[1].method_30277();
                sourceWidth = fboChain[1].field_1482;
                sourceHeight = fboChain[1].field_1481;
            }

            resultTexture = fboChain[1].method_30277();
            frameReady = true;
            // Rebinds mainFbo so later GUI drawing targets it again instead of fboChain[1], then
            // restores the saved depth and blend flags.
            restoreState(mainFbo, wasDepthTest, wasBlend);
        } catch (Exception e) {
            // Any exception here turns blur off for good: initialized is cleared and initFailed is
            // latched, so init will not run again.
            LOGGER.error("beginFrame() failed", e);
            frameReady = false;
            initFailed = true;
            initialized = false;
            cleanup();
        }
    }

    /**
     * Every exit after the passes start goes through here, including the null-shader returns, so
     * the caller's target and flags come back.
     */
    private static void restoreState(class_276 mainFbo, boolean depthTest, boolean blend) {
        mainFbo.method_1235(true);
        if (depthTest) RenderSystem.enableDepthTest(); else RenderSystem.disableDepthTest();
        if (blend)     RenderSystem.enableBlend();     else RenderSystem.disableBlend();
    }

    /**
     * Blur only, no tint: it passes colour 0 and tint alpha 0 on to drawGlassPanel.
     */
    public static void drawBlurPanel(class_332 ctx, float x, float y, float w, float h, float radius) {
        drawBlurPanel(ctx, x, y, w, h, radius, 1f);
    }

    public static void drawBlurPanel(class_332 ctx, float x, float y, float w, float h, float radius, float blurAlpha) {
        drawGlassPanel(ctx, x, y, w, h, radius, 0, 0.0f, blurAlpha);
    }

    /**
     * Fullscreen backdrop blur that writes the theme's blur level into the shared BLUR_OFFSET
     * before calling beginFrame itself, replacing any offset other callers set. Tint alpha is 0.12
     * times the GUI opacity, so 0.06 at opacity 0.5.
     */
    public static void drawScreenBackgroundBlur(class_332 ctx, float width, float height) {
        if (width <= 0f || height <= 0f) return;
        float blurOffset = screenBackgroundBlurLevel();
        boolean blurEnabled = !CustomTheme.blurDisabled() && blurOffset > 0.01f;
        BLUR_OFFSET = blurOffset;
        if (blurEnabled) {
            beginFrame();
        } else {
            skipFrame();
        }
        float tintAlpha = 0.12f * CustomTheme.clickGuiOpacity();
        // With blur off, blurAlpha is 0, so drawGlassPanel shows only the tint through its static
        // or fallback panel.
        drawGlassPanel(ctx, 0f, 0f, width, height, 0f, 0, tintAlpha, blurEnabled ? 1f : 0f);
    }

    /**
     * Returns 1.25 when the theme module is missing or disabled.
     */
    private static float screenBackgroundBlurLevel() {
        CustomTheme theme = ModuleManager.getInstance().get(CustomTheme.class);
        if (theme != null && theme.isEnabled()) {
            return CustomTheme.clickGuiBlurLevel();
        }
        return 1.25f;
    }

    public static void drawGlassPanel(class_332 ctx,
                                      float x, float y, float w, float h, float radius,
                                      int tintColor, float tintAlpha) {
        drawGlassPanel(ctx, x, y, w, h, radius, tintColor, tintAlpha, 1f);
    }

    /**
     * Draws the blurred frame over the screen area the panel covers, then tints it. blurAlpha is
     * clamped to 0..1, and nothing is drawn when both it and tintAlpha are at or below 0.001.
     */
    public static void drawGlassPanel(class_332 ctx,
                                      float x, float y, float w, float h, float radius,
                                      int tintColor, float tintAlpha, float blurAlpha) {
        float blur = Math.max(0f, Math.min(1f, blurAlpha));
        if (blur <= 0.001f && tintAlpha <= 0.001f) return;

        if (CustomTheme.blurDisabled()) {
            drawStaticPanel(ctx, x, y, w, h, radius, tintColor, tintAlpha, blur);
            return;
        }

        // A frame marked ready but with texture id 0 still takes the fallback.
        if (!frameReady || resultTexture == 0) {
            drawFallbackPanel(ctx, x, y, w, h, radius, tintColor, tintAlpha, blur);
            return;
        }

        class_310 mc = class_310.method_1551();
        float guiScale = (float) mc.method_22683().method_4495();

        // These are full framebuffer sizes; the blur buffers are half that, but normalized texture
        // coordinates keep the mapping correct.
        float texW = lastWidth;
        float texH = lastHeight;

        var ms = ctx.method_51448();
        Matrix4f mat = ms.method_23760().method_23761();

        // Each corner goes through the pose matrix (x, y and translation only, z ignored), and the
        // axis-aligned box around the four results is used. A scaled or moved panel thus samples
        // the right screen area, and a rotated one samples its bounding box.
        float x1 = x + w;
        float y1 = y + h;
        float p0x = mat.m00() * x  + mat.m10() * y  + mat.m30();
        float p0y = mat.m01() * x  + mat.m11() * y  + mat.m31();
        float p1x = mat.m00() * x1 + mat.m10() * y  + mat.m30();
        float p1y = mat.m01() * x1 + mat.m11() * y  + mat.m31();
        float p2x = mat.m00() * x1 + mat.m10() * y1 + mat.m30();
        float p2y = mat.m01() * x1 + mat.m11() * y1 + mat.m31();
        float p3x = mat.m00() * x  + mat.m10() * y1 + mat.m30();
        float p3y = mat.m01() * x  + mat.m11() * y1 + mat.m31();

        float minX = Math.min(Math.min(p0x, p1x), Math.min(p2x, p3x));
        float minY = Math.min(Math.min(p0y, p1y), Math.min(p2y, p3y));
        float maxX = Math.max(Math.max(p0x, p1x), Math.max(p2x, p3x));
        float maxY = Math.max(Math.max(p0y, p1y), Math.max(p2y, p3y));

        // Example: with gui scale 2, minX 100 and lastWidth 1920, px is 200 framebuffer pixels and
        // u0 is about 0.104.
        float px = minX * guiScale;
        float py = minY * guiScale;
        float pw = (maxX - minX) * guiScale;
        float ph = (maxY - minY) * guiScale;

        float u0 = px / texW;
        float u1 = (px + pw) / texW;
        // v counts from the bottom of the texture while GUI y counts from the top, so it is
        // flipped; py 0 gives v0 1.
        float v0 = 1f - py / texH;
        float v1 = 1f - (py + ph) / texH;

        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.setShaderColor(1f, 1f, 1f, 1f);

        // Use glass_panel composite shader if available
        if (radius > 0.5f && glassPanelKey != null) {
            // The shader gets panel size and radius in GUI units plus the clamped blur alpha; the
            // tint is still drawn afterwards as a separate rounded rectangle.
            class_5944 panelShader = RenderSystem.setShader(glassPanelKey);
            if (panelShader != null) {
                setUniform2f(panelShader, "PanelSize", w, h);
                setUniform1f(panelShader, "Radius", radius);
                setUniform1f(panelShader, "BlurAlpha", blur);
                setUniform1f(panelShader, "SquircleExponent", RenderUtil.squircleExponent());

                // Only the low 24 bits of tintColor are read; the alpha comes from tintAlpha.
                float cr = ((tintColor >> 16) & 0xFF) / 255f;
                float cg = ((tintColor >> 8)  & 0xFF) / 255f;
                float cb = ( tintColor        & 0xFF) / 255f;
                
                setUniform4f(panelShader, "TintColor", cr, cg, cb, tintAlpha);

                RenderSystem.setShaderTexture(0, resultTexture);

                if (blur > 0.001f) drawPanelQuad(mat, x, y, w, h, u0, v0, u1, v1);
                if (tintAlpha > 0.001f) RenderUtil.drawRoundedRect(ctx, x, y, w, h, radius, RenderUtil.withAlpha(tintColor, tintAlpha));

                // Blend and shader colour are reset so later GUI drawing does not inherit this
                // panel's state.
                RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
                RenderSystem.enableBlend();
                RenderSystem.defaultBlendFunc();
                return;
            }
        }

        // Fallback stencil path
        if (radius > 0.5f) {
            // The rounded mask goes into the stencil first, so the blur quad drawn after
            // applyStencil shows only inside the rounded shape; the tint is drawn after endStencil
            // with its own rounding.
            StencilUtil.beginStencil();
            RenderUtil.drawRoundedMask(ctx, x, y, w, h, radius);
            StencilUtil.applyStencil();
            drawBlurQuad(mat, x, y, w, h, u0, v0, u1, v1);
            StencilUtil.endStencil();
            RenderUtil.drawRoundedRect(ctx, x, y, w, h, radius, RenderUtil.withAlpha(tintColor, tintAlpha));
        } else {
            // Square corners need no mask: a textured quad, then a flat colour quad over it.
            drawBlurQuad(mat, x, y, w, h, u0, v0, u1, v1);
            drawTintQuad(mat, x, y, w, h, tintColor, tintAlpha);
        }

        RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
    }

    /**
     * Blurred ring slice between two radii, with angles in degrees from startAngle to endAngle.
     * Inverted ranges, or both alphas at or below 0.001, draw nothing. The blur part also needs a
     * prepared frame, while the tint part is drawn either way.
     */
    public static void drawGlassRingSector(class_332 ctx,
                                           float cx, float cy,
                                           float innerRadius, float outerRadius,
                                           float startAngle, float endAngle,
                                           int tintColor, float tintAlpha, float blurAlpha) {
        float blur = Math.max(0f, Math.min(1f, blurAlpha));
        float tint = Math.max(0f, Math.min(1f, tintAlpha));
        if (outerRadius <= innerRadius || endAngle <= startAngle || blur <= 0.001f && tint <= 0.001f) {
            return;
        }

        if (!CustomTheme.blurDisabled() && frameReady && resultTexture != 0 && blur > 0.001f) {
            Matrix4f matrix = ctx.method_51448().method_23760().method_23761();
            // Segment count grows with arc span times outer radius, with a minimum of 8; a 90
            // degree arc of outer radius 40 gives ceil(40) = 40 segments.
            int segments = Math.max(8, (int) Math.ceil((endAngle - startAngle) * outerRadius / 90f));

            class_310 mc = class_310.method_1551();
            float guiScale = (float) mc.method_22683().method_4495();
            // Max(1, ...) keeps the division finite before any chain is built, when the sizes are
            // 0; the factor turns GUI screen positions into texture coordinates.
            float uvScaleX = guiScale / Math.max(1f, lastWidth);
            float uvScaleY = guiScale / Math.max(1f, lastHeight);

            RenderSystem.enableBlend();
            RenderSystem.defaultBlendFunc();
            RenderSystem.setShader(class_10142.field_53880);
            RenderSystem.setShaderTexture(0, resultTexture);
            RenderSystem.setShaderColor(1f, 1f, 1f, 1f);

            class_287 builder = class_289.method_1348()
                .method_60827(class_293.class_5596.field_27380, class_290.field_1575);

            // Each step emits one inner and one outer vertex at the same angle; i runs to segments
            // inclusive, so the last pair lands exactly on endAngle.
            for (int i = 0; i <= segments; i++) {
                float angle = (float) Math.toRadians(startAngle + (endAngle - startAngle) * i / segments);
                float cos = (float) Math.cos(angle);
                float sin = (float) Math.sin(angle);
                addScreenSampledVertex(builder, matrix, cx + cos * innerRadius, cy + sin * innerRadius, blur, uvScaleX, uvScaleY);
                addScreenSampledVertex(builder, matrix, cx + cos * outerRadius, cy + sin * outerRadius, blur, uvScaleX, uvScaleY);
            }
            class_286.method_43433(builder.method_60800());
        }

        if (tint > 0.001f) {
            RenderUtil.drawRingSector(ctx, cx, cy, innerRadius, outerRadius, startAngle, endAngle, RenderUtil.withAlpha(tintColor, tint));
        }
        restoreOverlayState();
    }

    /**
     * Blurred disc made of a centre vertex and rim vertices, with an optional tint circle on top;
     * it uses the same clamping and skip rules as drawGlassRingSector.
     */
    public static void drawGlassCircle(class_332 ctx,
                                       float cx, float cy, float radius,
                                       int tintColor, float tintAlpha, float blurAlpha) {
        float blur = Math.max(0f, Math.min(1f, blurAlpha));
        float tint = Math.max(0f, Math.min(1f, tintAlpha));
        if (radius <= 0f || blur <= 0.001f && tint <= 0.001f) {
            return;
        }

        if (!CustomTheme.blurDisabled() && frameReady && resultTexture != 0 && blur > 0.001f) {
            Matrix4f matrix = ctx.method_51448().method_23760().method_23761();
            // At least 32 rim segments, growing with radius; radius 40 gives ceil(50) = 50.
            int segments = Math.max(32, (int) Math.ceil(radius * 1.25f));

            class_310 mc = class_310.method_1551();
            float guiScale = (float) mc.method_22683().method_4495();
            float uvScaleX = guiScale / Math.max(1f, lastWidth);
            float uvScaleY = guiScale / Math.max(1f, lastHeight);

            RenderSystem.enableBlend();
            RenderSystem.defaultBlendFunc();
            RenderSystem.setShader(class_10142.field_53880);
            RenderSystem.setShaderTexture(0, resultTexture);
            RenderSystem.setShaderColor(1f, 1f, 1f, 1f);

            class_287 builder = class_289.method_1348()
                .method_60827(class_293.class_5596.field_27381, class_290.field_1575);
            addScreenSampledVertex(builder, matrix, cx, cy, blur, uvScaleX, uvScaleY);
            // The loop runs to segments inclusive, so the last vertex at 2π repeats the first rim
            // point and closes the rim.
            for (int i = 0; i <= segments; i++) {
                float angle = (float) (Math.PI * 2f * i / segments);
                addScreenSampledVertex(builder, matrix, cx + (float) Math.cos(angle) * radius, cy + (float) Math.sin(angle) * radius, blur, uvScaleX, uvScaleY);
            }
            class_286.method_43433(builder.method_60800());
        }

        if (tint > 0.001f) {
            RenderUtil.drawCrispCircle(ctx, cx, cy, radius, RenderUtil.withAlpha(tintColor, tint));
        }
        restoreOverlayState();
    }

    /**
     * The matrix is applied here only to find where the point lands on screen for its texture
     * coordinates. The untransformed point is still passed, so the builder applies the matrix
     * itself, and blur strength becomes vertex alpha.
     */
    private static void addScreenSampledVertex(class_287 builder, Matrix4f matrix, float x, float y, float alpha,
                                               float uvScaleX, float uvScaleY) {
        float screenX = matrix.m00() * x + matrix.m10() * y + matrix.m30();
        float screenY = matrix.m01() * x + matrix.m11() * y + matrix.m31();
        float u = screenX * uvScaleX;
        float v = 1f - screenY * uvScaleY;
        builder.method_22918(matrix, x, y, 0f).method_22913(u, v).method_22915(1f, 1f, 1f, alpha);
    }

    private static void restoreOverlayState() {
        RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
    }

    /**
     * Used when blur is on but no frame is ready: a flat rounded rectangle whose alpha is tint
     * alpha plus 0.15, times blurAlpha. Tint 0 with blur 1 gives 0.15, and blur 0 draws nothing.
     */
    private static void drawFallbackPanel(class_332 ctx,
                                          float x, float y, float w, float h, float radius,
                                          int tintColor, float tintAlpha, float blurAlpha) {
        float adjustedAlpha = Math.min(1f, (tintAlpha + 0.15f) * blurAlpha);
        if (adjustedAlpha <= 0.001f) return;
        try {
            int color = RenderUtil.withAlpha(tintColor, adjustedAlpha);
            RenderUtil.drawRoundedRect(ctx, x, y, w, h, radius, color);
        } catch (Exception e) {
            int a = (int)(adjustedAlpha * 255f);
            int r = (tintColor >> 16) & 0xFF;
            int g = (tintColor >> 8)  & 0xFF;
            int b = tintColor & 0xFF;
            ctx.method_25294((int) x, (int) y, (int)(x + w), (int)(y + h), (a << 24) | (r << 16) | (g << 8) | b);
        }
    }

    /**
     * Used when the theme disables blur. Alpha is the tint alpha when that is above 0.001;
     * otherwise it is blurAlpha times 0.14, capped at 0.18, so blur 1 gives 0.14.
     */
    private static void drawStaticPanel(class_332 ctx,
                                        float x, float y, float w, float h, float radius,
                                        int tintColor, float tintAlpha, float blurAlpha) {
        float alpha = tintAlpha > 0.001f ? tintAlpha : Math.min(0.18f, blurAlpha * 0.14f);
        if (alpha <= 0.001f) return;
        RenderUtil.drawRoundedRect(ctx, x, y, w, h, radius, RenderUtil.withAlpha(tintColor, alpha));
    }

    // Composite quad for the glass panel shader, no stencil needed
    private static void drawPanelQuad(Matrix4f mat,
                                      float x, float y, float w, float h,
                                      float u0, float v0, float u1, float v1) {
        class_287 wb = class_289.method_1348()
            .method_60827(class_293.class_5596.field_27382, class_290.field_1575);

        // Local panel coordinates (0-1) are passed in the vertex color's red and green channels
        int c00 = packLocalCoord(0f, 0f);
        int c01 = packLocalCoord(0f, 1f);
        int c11 = packLocalCoord(1f, 1f);
        int c10 = packLocalCoord(1f, 0f);

        // Vertex order matches drawBlurQuad, so both paths cover the quad the same way.
        wb.method_22918(mat, x,     y,     0).method_22913(u0, v0).method_39415(c00);
        wb.method_22918(mat, x,     y + h, 0).method_22913(u0, v1).method_39415(c01);
        wb.method_22918(mat, x + w, y + h, 0).method_22913(u1, v1).method_39415(c11);
        wb.method_22918(mat, x + w, y,     0).method_22913(u1, v0).method_39415(c10);
        class_286.method_43433(wb.method_60800());
    }

    /**
     * Packs 0..1 coordinates into the red and green bytes of an opaque ARGB colour with blue 255;
     * (1, 0) becomes 0xFFFF00FF. Values are truncated, so 0.5 becomes 127.
     */
    private static int packLocalCoord(float lx, float ly) {
        int r = (int)(lx * 255f);
        int g = (int)(ly * 255f);
        int b = 255;
        int a = 255;
        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    /**
     * Sets the textured shader and binds resultTexture itself, so it does not depend on shader
     * state left by earlier calls such as the stencil mask.
     */
    private static void drawBlurQuad(Matrix4f mat,
                                     float x, float y, float w, float h,
                                     float u0, float v0, float u1, float v1) {
        RenderSystem.setShader(class_10142.field_53880);
        RenderSystem.setShaderTexture(0, resultTexture);

        class_287 wb = class_289.method_1348()
            .method_60827(class_293.class_5596.field_27382, class_290.field_1575);
        wb.method_22918(mat, x,     y,     0).method_22913(u0, v0).method_39415(0xFFFFFFFF);
        wb.method_22918(mat, x,     y + h, 0).method_22913(u0, v1).method_39415(0xFFFFFFFF);
        wb.method_22918(mat, x + w, y + h, 0).method_22913(u1, v1).method_39415(0xFFFFFFFF);
        wb.method_22918(mat, x + w, y,     0).method_22913(u1, v0).method_39415(0xFFFFFFFF);
        class_286.method_43433(wb.method_60800());
    }

    /**
     * Flat colour quad with RGB from tintColor and the given alpha; the colour's own alpha byte is
     * ignored.
     */
    private static void drawTintQuad(Matrix4f mat,
                                     float x, float y, float w, float h,
                                     int tintColor, float tintAlpha) {
        if (tintAlpha <= 0.001f) return;
        float cr = ((tintColor >> 16) & 0xFF) / 255f;
        float cg = ((tintColor >> 8)  & 0xFF) / 255f;
        float cb = ( tintColor        & 0xFF) / 255f;
        RenderSystem.setShader(class_10142.field_53876);
        class_287 wb = class_289.method_1348()
            .method_60827(class_293.class_5596.field_27382, class_290.field_1576);
        wb.method_22918(mat, x,     y,     0).method_22915(cr, cg, cb, tintAlpha);
        wb.method_22918(mat, x,     y + h, 0).method_22915(cr, cg, cb, tintAlpha);
        wb.method_22918(mat, x + w, y + h, 0).method_22915(cr, cg, cb, tintAlpha);
        wb.method_22918(mat, x + w, y,     0).method_22915(cr, cg, cb, tintAlpha);
        class_286.method_43433(wb.method_60800());
    }

    /**
     * Untransformed quad from (0,0) to the GUI-scaled size, with v flipped: the top-left corner
     * samples v 1 and the bottom-left samples v 0.
     */
    private static void drawFullscreenQuad(int sw, int sh) {
        class_287 wb = class_289.method_1348()
            .method_60827(class_293.class_5596.field_27382, class_290.field_1575);
        wb.method_22912(0,  0,  0).method_22913(0f, 1f).method_39415(0xFFFFFFFF);
        wb.method_22912(0,  sh, 0).method_22913(0f, 0f).method_39415(0xFFFFFFFF);
        wb.method_22912(sw, sh, 0).method_22913(1f, 0f).method_39415(0xFFFFFFFF);
        wb.method_22912(sw, 0,  0).method_22913(1f, 1f).method_39415(0xFFFFFFFF);
        class_286.method_43433(wb.method_60800());
    }

    /**
     * Looks the uniform up in the program's name map through the accessor and, when that yields
     * nothing, through method_34582. Every exception is swallowed, so a missing uniform returns
     * null and the setters below skip it.
     */
    private static class_284 uniform(class_5944 prog, String name) {
        if (prog == null) return null;
        class_284 u = null;
        try {
            Map<String, class_284> m = ((ShaderProgramAccessor) prog).getUniformsByName();
            if (m != null) u = m.get(name);
        } catch (Exception ignored) {}
        if (u == null) {
            try { u = prog.method_34582(name); } catch (Exception ignored) {}
        }
        return u;
    }

    private static void setUniform1f(class_5944 prog, String name, float v) {
        class_284 u = uniform(prog, name);
        if (u != null) u.method_1251(v);
    }

    private static void setUniform2f(class_5944 prog, String name, float x, float y) {
        class_284 u = uniform(prog, name);
        if (u != null) u.method_1255(x, y);
    }

    private static void setUniform4f(class_5944 prog, String name, float x, float y, float z, float w) {
        class_284 u = uniform(prog, name);
        if (u != null) u.method_35657(x, y, z, w);
    }

    /**
     * Rebuilds only when the framebuffer size or CHAIN_LENGTH changed or no chain exists. Both
     * buffers are half size with at least one pixel per side, so 1920x1080 gives 960x540 and a
     * width of 1 stays 1; linear filtering is set on each.
     */
    private static void ensureFBOs(int w, int h) {
        if (lastWidth == w && lastHeight == h && lastChainLength == CHAIN_LENGTH && fboChain != null) return;
        cleanup();

        lastWidth = w;
        lastHeight = h;
        lastChainLength = CHAIN_LENGTH;

        fboChain = new class_6367[2];
        int fbW = Math.max(1, w / 2);
        int fbH = Math.max(1, h / 2);
        for (int i = 0; i < fboChain.length; i++) {
            fboChain[i] = new class_6367(fbW, fbH, false);
            fboChain[i].method_58226(GL11.GL_LINEAR);
        }
    }

    /**
     * Calls method_1238 on each buffer and zeroes the stored sizes, so the next ensureFBOs call
     * rebuilds. It also clears resultTexture and frameReady, which sends draw calls to their
     * fallbacks.
     */
    public static void cleanup() {
        if (fboChain != null) {
            for (class_6367 fbo : fboChain) {
                if (fbo != null) fbo.method_1238();
            }
            fboChain = null;
        }
        resultTexture = 0;
        frameReady = false;
        lastWidth = 0;
        lastHeight = 0;
        lastChainLength = 0;
    }
}
