/*
 * Groups colour arithmetic, easing curves, a per-frame delta, a squircle exponent shared by the
 * shader programs, and GUI draw helpers. Shader shapes follow beginShader, then shape-specific
 * uniforms, then endShader. beginShader turns GUI coordinates into framebuffer pixels through the
 * pose matrix and the window's GUI scale. Texture shapes use beginTexture and stay in GUI units,
 * while vertex geometry goes through beginGeometry and is submitted at once. beginFrame is meant
 * to run once per frame before getFrameDelta is read.
 */
package fun.quasaza.utils.render;

import com.mojang.blaze3d.systems.RenderSystem;

import fun.quasaza.port.ColorUtils;
import fun.quasaza.systems.hud.HudMotion;
import fun.quasaza.utils.font.CustomFontRenderer;

import net.minecraft.class_10142;
import net.minecraft.class_286;
import net.minecraft.class_287;
import net.minecraft.class_289;
import net.minecraft.class_290;
import net.minecraft.class_293;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_7833;

import org.joml.Matrix4f;
import org.lwjgl.opengl.GL13;

/**
 * Static GUI drawing helpers. Colours are ARGB ints, coordinates and radii are GUI units. Rounded
 * shapes go through the ShaderManager programs and draw nothing while a program is missing; plain
 * rects, crisp circles, arcs and lines are built as vertex geometry. Every draw flushes the
 * DrawContext batch first so it keeps its place in the draw order.
 */
public final class RenderUtil {
    /**
     * Exponent of the superellipse corners; 2 gives circular corners. Callers swap it with
     * pushSquircleExponent and put it back in finally.
     */
    private static float squircleExponent = 4.0f;
    /**
     * Zero means no frame has been measured yet, which lets beginFrame skip the first measurement.
     */
    private static long lastFrameNanos = 0L;
    /**
     * Starts at 1, so reads before the second beginFrame see exactly one frame.
     */
    private static float frameDelta = 1.0f;

    private RenderUtil() {
    }

    // Colour maths

    /** Keeps the RGB and replaces the alpha byte with alpha (clamped to 0..1) * 255. */
    public static int withAlpha(int color, float alpha) {
        // An alpha of 0.45 becomes round(114.75) = 115, and values outside 0..1 are clamped first,
        // so 1.3 gives 255.
        return ColorUtils.compute29(color, Math.round(Math.max(0.0f, Math.min(1.0f, alpha)) * 255.0f));
    }

    public static int withAlphaInt(int color, int alpha) {
        return ColorUtils.compute29(color, alpha);
    }

    /** Alpha byte as 0..1. */
    public static float getAlpha(int color) {
        // The unsigned shift keeps the sign bit from spreading, so 0xFF000000 gives 1.0 and not a
        // negative value.
        return ((color >>> 24) & 0xFF) / 255.0f;
    }

    /** Per-channel lerp of all four ARGB channels; t is clamped to 0..1. */
    public static int lerpColor(int from, int to, float t) {
        float k = Math.max(0.0f, Math.min(1.0f, t));
        // Alpha uses >>> to get 0..255; the other channels are masked after a signed shift.
        int a = lerpChannel(from >>> 24, to >>> 24, k);
        int r = lerpChannel(from >> 16 & 0xFF, to >> 16 & 0xFF, k);
        int g = lerpChannel(from >> 8 & 0xFF, to >> 8 & 0xFF, k);
        int b = lerpChannel(from & 0xFF, to & 0xFF, k);
        // Halfway from 0xFF000000 to 0xFFFFFFFF, each RGB channel is round(127.5) = 128, which
        // gives 0xFF808080.
        return a << 24 | r << 16 | g << 8 | b;
    }

    private static int lerpChannel(int from, int to, float t) {
        return Math.round(from + (to - from) * t);
    }

    /** Moves each RGB channel the given fraction toward 255 and returns an opaque colour. */
    public static int lighten(int color, float amount) {
        int r = color >> 16 & 0xFF;
        int g = color >> 8 & 0xFF;
        int b = color & 0xFF;
        // amount is not clamped. With amount 0.5, a red of 100 becomes 100 + round(77.5) = 178.
        r += Math.round((255 - r) * amount);
        g += Math.round((255 - g) * amount);
        b += Math.round((255 - b) * amount);
        // The alpha byte of the input is dropped; the result is always fully opaque.
        return 0xFF000000 | r << 16 | g << 8 | b;
    }

    // Easing; t is clamped to 0..1 first

    private static float clamp01(float t) {
        return Math.max(0.0f, Math.min(1.0f, t));
    }

    public static float easeInQuad(float t) {
        t = clamp01(t);
        return t * t;
    }

    public static float easeOutQuad(float t) {
        t = clamp01(t);
        return 1.0f - (1.0f - t) * (1.0f - t);
    }

    public static float easeInOutQuad(float t) {
        t = clamp01(t);
        // t 0.25 gives 0.125 and t 0.75 gives 1 - 0.25 / 2 = 0.875, so the two halves meet at 0.5.
        return t < 0.5f ? 2.0f * t * t : 1.0f - (float) Math.pow(-2.0f * t + 2.0f, 2.0) / 2.0f;
    }

    public static float easeInCubic(float t) {
        t = clamp01(t);
        return t * t * t;
    }

    public static float easeOutCubic(float t) {
        t = clamp01(t);
        return 1.0f - (float) Math.pow(1.0f - t, 3.0);
    }

    public static float easeInOutCubic(float t) {
        t = clamp01(t);
        // t 0.25 gives 4 × 0.015625 = 0.0625, and t 0.75 gives 1 - 0.125 / 2 = 0.9375.
        return t < 0.5f ? 4.0f * t * t * t : 1.0f - (float) Math.pow(-2.0f * t + 2.0f, 3.0) / 2.0f;
    }

    public static float easeOutQuart(float t) {
        t = clamp01(t);
        return 1.0f - (float) Math.pow(1.0f - t, 4.0);
    }

    public static float easeOutExpo(float t) {
        t = clamp01(t);
        // The formula alone would give 1 - 1/1024 at t = 1, so t = 1 returns exactly 1.
        return t >= 1.0f ? 1.0f : 1.0f - (float) Math.pow(2.0, -10.0 * t);
    }

    /** Overshoots past 1 (about 1.10 near t 0.58) before settling at 1. */
    public static float easeOutBack(float t) {
        t = clamp01(t);
        float c1 = 1.70158f;
        float c3 = c1 + 1.0f;
        // t = 0 gives 1 + 2.70158 × (-1) + 1.70158 × 1 = 0, and t = 1 gives 1, so the curve starts
        // and ends on target.
        return 1.0f + c3 * (float) Math.pow(t - 1.0f, 3.0) + c1 * (float) Math.pow(t - 1.0f, 2.0);
    }

    // Frame timing

    /** Measures the time since the previous call; the first call counts as one frame. */
    public static void beginFrame() {
        long now = System.nanoTime();
        if (lastFrameNanos != 0L) {
            // 1.0 is one 60 fps frame (16.67 ms), clamped to 0..4 like HudMotion.damp.
            float frames = (now - lastFrameNanos) / 1.0e9f * 60.0f;
            frameDelta = Math.max(0.0f, Math.min(4.0f, frames));
        }
        // Stored on every call, including the first, so the next delta is measured from this
        // moment.
        lastFrameNanos = now;
    }

    /** Time of the current frame in 60 fps frames. */
    public static float getFrameDelta() {
        return frameDelta;
    }

    /** Frame-rate-independent approach toward target; speed is the share covered per 60 fps frame. */
    public static float animate(float current, float target, float speed, float frameDelta) {
        return HudMotion.damp(current, target, speed, frameDelta);
    }

    // Squircle exponent

    public static float pushSquircleExponent(float exponent) {
        // beginShader and beginTexture read the exponent when they upload uniforms, so it must be
        // set before the draw call. Because previous is returned, nested pushes restore in the
        // right order when each caller keeps its own copy.
        float previous = squircleExponent;
        squircleExponent = exponent;
        return previous;
    }

    public static void restoreSquircleExponent(float previous) {
        squircleExponent = previous;
    }

    public static float squircleExponent() {
        return squircleExponent;
    }

    // Scissor, in GUI units (see StencilUtil)

    public static void enableScissor(float x, float y, float width, float height) {
        StencilUtil.enableScissor(x, y, width, height);
    }

    public static void disableScissor() {
        StencilUtil.disableScissor();
    }

    // Shader-drawn shapes. Uniforms of the rect programs are framebuffer pixels with y growing
    // down (uLocation = top-left, uSize); the fragment shader flips gl_FragCoord with uScreenSize.

    /**
     * Flushes, binds the program and uploads uLocation, uSize and uExponent. Returns framebuffer
     * pixels per GUI unit, or -1 when the program is not available.
     */
    private static float beginShader(String program, class_332 ctx, float x, float y, float w, float h, boolean crisp) {
        // A missing program returns -1 before anything is flushed or bound, and every caller then
        // returns without drawing.
        if (!ShaderManager.hasProgram(program)) return -1.0f;
        ctx.method_51452();
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        ShaderManager.useProgram(program);
        Matrix4f mat = ctx.method_51448().method_23760().method_23761();
        // The window's GUI scale; one GUI unit at pose scale 1 covers this many framebuffer
        // pixels.
        float gui = (float) class_310.method_1551().method_22683().method_4495();
        // unit takes the pose's x scale. A pose scale of 1 and a GUI scale of 2 give 2 pixels per
        // unit, so a radius of 4 is uploaded as 8.
        float unit = Math.abs(mat.m00()) * gui;
        // The top-left corner passes through the 2D part of the pose and its translation, and is
        // then scaled to pixels. x 10 with a translation of 5 and a GUI scale of 2 gives 30.
        float px = (mat.m00() * x + mat.m10() * y + mat.m30()) * gui;
        float py = (mat.m01() * x + mat.m11() * y + mat.m31()) * gui;
        float pw = w * unit;
        // The height uses the y scale, m11, separately from the width.
        float ph = h * Math.abs(mat.m11()) * gui;
        if (crisp) {
            // Snaps the edges to whole pixels, e.g. 10.4..30.6 becomes 10..31.
            float x1 = Math.round(px + pw);
            float y1 = Math.round(py + ph);
            px = Math.round(px);
            py = Math.round(py);
            pw = x1 - px;
            ph = y1 - py;
        }
        // The uploads come after any snapping, so the shader sees the rounded rectangle.
        ShaderManager.setUniform2f(program, "uLocation", px, py);
        ShaderManager.setUniform2f(program, "uSize", pw, ph);
        ShaderManager.setUniform1f(program, "uExponent", squircleExponent);
        // Callers multiply radii, thicknesses and cell sizes by this value so that every uniform
        // is in pixels.
        return unit;
    }

    private static void endShader(String program, class_332 ctx, float x, float y, float w, float h, float pad) {
        // pad is the margin each caller chooses: 1 for fills, 1 + thickness for outlines and
        // softness for shadows, so the quad reaches the parts drawn outside the rectangle.
        ShaderManager.drawQuad(program, ctx, x, y, w, h, pad);
        ShaderManager.stopProgram();
    }

    private static void colorUniform(String program, String name, int color) {
        // The colour becomes a vec4 in 0..1, with the unsigned shift for alpha; 0x80FF0000 gives
        // (1, 0, 0, 0.502).
        ShaderManager.setUniform4f(program, name, (color >> 16 & 0xFF) / 255.0f, (color >> 8 & 0xFF) / 255.0f,
                (color & 0xFF) / 255.0f, (color >>> 24) / 255.0f);
    }

    private static void radiusUniform(String program, float unit, float tl, float tr, float br, float bl) {
        // Corner order is top-left, top-right, bottom-right, bottom-left, each turned from GUI
        // units into pixels.
        ShaderManager.setUniform4f(program, "uRadius", tl * unit, tr * unit, br * unit, bl * unit);
    }

    public static void drawRoundedRect(class_332 ctx, float x, float y, float w, float h, float radius, int color) {
        drawRoundedRect(ctx, x, y, w, h, radius, radius, radius, radius, color);
    }

    public static void drawRoundedRect(class_332 ctx, float x, float y, float w, float h,
                                       float topLeft, float topRight, float bottomRight, float bottomLeft, int color) {
        String p = ShaderManager.ROUNDED_RECT;
        float unit = beginShader(p, ctx, x, y, w, h, false);
        if (unit < 0.0f) return;
        radiusUniform(p, unit, topLeft, topRight, bottomRight, bottomLeft);
        colorUniform(p, "uColor", color);
        endShader(p, ctx, x, y, w, h, 1.0f);
    }

    /** Stencil mask shape: the rounded_rect fill in opaque white; colour writes are off at the caller. */
    public static void drawRoundedMask(class_332 ctx, float x, float y, float w, float h, float radius) {
        drawRoundedRect(ctx, x, y, w, h, radius, 0xFFFFFFFF);
    }

    public static void drawRoundedOutline(class_332 ctx, float x, float y, float w, float h, float radius, float thickness, int color) {
        String p = ShaderManager.ROUNDED_RECT_OUTLINE;
        float unit = beginShader(p, ctx, x, y, w, h, false);
        if (unit < 0.0f) return;
        radiusUniform(p, unit, radius, radius, radius, radius);
        // The stroke width is uploaded in pixels, like the radii.
        ShaderManager.setUniform1f(p, "uThickness", thickness * unit);
        colorUniform(p, "uColor", color);
        endShader(p, ctx, x, y, w, h, 1.0f + thickness);
    }

    public static void drawSquircleProgressOutline(class_332 ctx, float x, float y, float w, float h, float radius,
                                                   float thickness, float progress, int color) {
        drawProgressOutline(ctx, x, y, w, h, radius, thickness, progress, color, false);
    }

    /** Same as drawSquircleProgressOutline with the edges and stroke snapped to whole pixels. */
    public static void drawCrispSquircleProgressOutline(class_332 ctx, float x, float y, float w, float h, float radius,
                                                        float thickness, float progress, int color) {
        drawProgressOutline(ctx, x, y, w, h, radius, thickness, progress, color, true);
    }

    private static void drawProgressOutline(class_332 ctx, float x, float y, float w, float h, float radius,
                                            float thickness, float progress, int color, boolean crisp) {
        String p = ShaderManager.ROUNDED_RECT_PROGRESS;
        float unit = beginShader(p, ctx, x, y, w, h, crisp);
        if (unit < 0.0f) return;
        radiusUniform(p, unit, radius, radius, radius, radius);
        float stroke = thickness * unit;
        // A crisp stroke is rounded to whole pixels with a minimum of 1, so 1.4 becomes 1 and 0.3
        // also becomes 1.
        ShaderManager.setUniform1f(p, "uThickness", crisp ? Math.max(1.0f, Math.round(stroke)) : stroke);
        // Progress outside 0..1 is clamped, so 1.5 draws the full outline.
        ShaderManager.setUniform1f(p, "uProgress", clamp01(progress));
        colorUniform(p, "uColor", color);
        endShader(p, ctx, x, y, w, h, 1.0f + thickness);
    }

    /** Corner colours in the order of the radii: top-left, top-right, bottom-right, bottom-left. */
    public static void drawRoundedGradient(class_332 ctx, float x, float y, float w, float h,
                                           float topLeft, float topRight, float bottomRight, float bottomLeft,
                                           int c1, int c2, int c3, int c4) {
        String p = ShaderManager.ROUNDED_RECT_GRADIENT;
        float unit = beginShader(p, ctx, x, y, w, h, false);
        if (unit < 0.0f) return;
        radiusUniform(p, unit, topLeft, topRight, bottomRight, bottomLeft);
        colorUniform(p, "uColor1", c1);
        colorUniform(p, "uColor2", c2);
        colorUniform(p, "uColor3", c3);
        colorUniform(p, "uColor4", c4);
        endShader(p, ctx, x, y, w, h, 1.0f);
    }

    public static void drawRoundedGradientH(class_332 ctx, float x, float y, float w, float h, float radius, int left, int right) {
        // The left colour goes to the top-left and bottom-left corners and the right colour to the
        // other two.
        drawRoundedGradient(ctx, x, y, w, h, radius, radius, radius, radius, left, right, right, left);
    }

    public static void drawRoundedGradientV(class_332 ctx, float x, float y, float w, float h, float radius, int top, int bottom) {
        // The top colour goes to both top corners and the bottom colour to both bottom corners.
        drawRoundedGradient(ctx, x, y, w, h, radius, radius, radius, radius, top, top, bottom, bottom);
    }

    /** Alpha-bar background: grey/white cells of cellSize inside the rounded shape. */
    public static void drawRoundedCheckerboard(class_332 ctx, float x, float y, float w, float h, float radius,
                                               float cellSize, float alpha) {
        String p = ShaderManager.ROUNDED_CHECKERBOARD;
        float unit = beginShader(p, ctx, x, y, w, h, false);
        if (unit < 0.0f) return;
        radiusUniform(p, unit, radius, radius, radius, radius);
        // The cell size is converted to pixels, so the checker pattern keeps the same size in GUI
        // units at any scale.
        ShaderManager.setUniform1f(p, "uCellSize", cellSize * unit);
        ShaderManager.setUniform1f(p, "uAlpha", alpha);
        endShader(p, ctx, x, y, w, h, 1.0f);
    }

    /** Saturation grows left to right from white to the hue, brightness falls top to bottom. */
    public static void drawColorPickerSquare(class_332 ctx, float x, float y, float w, float h, float radius,
                                             int hueColor, float alpha) {
        String p = ShaderManager.COLOR_PICKER;
        float unit = beginShader(p, ctx, x, y, w, h, false);
        if (unit < 0.0f) return;
        radiusUniform(p, unit, radius, radius, radius, radius);
        // The hue is forced opaque so that only uAlpha controls how transparent the square is.
        colorUniform(p, "uColor", hueColor | 0xFF000000);
        ShaderManager.setUniform1f(p, "uAlpha", alpha);
        endShader(p, ctx, x, y, w, h, 1.0f);
    }

    /** Soft shadow around the rounded rect, fading out over softness units. */
    public static void drawShadow(class_332 ctx, float x, float y, float w, float h, float radius, float softness, int color) {
        String p = ShaderManager.SHADOW;
        float unit = beginShader(p, ctx, x, y, w, h, false);
        if (unit < 0.0f) return;
        radiusUniform(p, unit, radius, radius, radius, radius);
        ShaderManager.setUniform1f(p, "uSoftness", softness * unit);
        colorUniform(p, "uColor", color);
        // The quad is padded by the softness, because the shadow spreads that far outside the
        // rectangle.
        endShader(p, ctx, x, y, w, h, softness);
    }

    public static void drawCircle(class_332 ctx, float cx, float cy, float radius, int color) {
        drawCircleShader(ctx, cx, cy, radius, 0.0f, 1.0f, color);
    }

    public static void drawCircleOutline(class_332 ctx, float cx, float cy, float radius, float thickness, int color) {
        drawCircleShader(ctx, cx, cy, radius, thickness, 1.0f, color);
    }

    /** Ring of the given thickness from the top, clockwise, over progress of the full turn. */
    public static void drawArc(class_332 ctx, float cx, float cy, float radius, float thickness, int color, float progress) {
        drawCircleShader(ctx, cx, cy, radius, thickness, progress, color);
    }

    /** Thickness 0 fills the disc; otherwise the ring runs inward from the radius. */
    private static void drawCircleShader(class_332 ctx, float cx, float cy, float radius, float thickness, float progress, int color) {
        String p = ShaderManager.CIRCLE;
        // The circle is drawn in the square of side 2r that surrounds it; radius 5 around (20, 20)
        // covers 15..25.
        float x = cx - radius;
        float y = cy - radius;
        float size = radius * 2.0f;
        float unit = beginShader(p, ctx, x, y, size, size, false);
        if (unit < 0.0f) return;
        ShaderManager.setUniform1f(p, "uThickness", thickness * unit);
        ShaderManager.setUniform1f(p, "uProgress", clamp01(progress));
        colorUniform(p, "uColor", color);
        endShader(p, ctx, x, y, size, size, 1.0f);
    }

    // Textures through rounded_texture / menu_preview. LocalPos runs in GUI units, so uSize and
    // uRadius are GUI units too.

    public static void drawRoundedTextureShader(class_332 ctx, class_2960 texture, float x, float y, float w, float h,
                                                float radius, float alpha, int u, int v, int regionW, int regionH,
                                                int texW, int texH) {
        // The int region arguments widen to float for the exact overload.
        drawRoundedTextureShaderExact(ctx, texture, x, y, w, h, radius, alpha, u, v, regionW, regionH, texW, texH);
    }

    public static void drawRoundedTextureShaderExact(class_332 ctx, class_2960 texture, float x, float y, float w, float h,
                                                     float radius, float alpha, float u, float v, float regionW,
                                                     float regionH, float texW, float texH) {
        String p = ShaderManager.ROUNDED_TEXTURE;
        // Unlike beginShader, the texture path uploads sizes in GUI units and applies no pixel
        // snapping.
        if (!beginTexture(p, ctx, texture, w, h, radius, alpha)) return;
        ShaderManager.drawTexturedQuad(p, ctx, x, y, w, h, 1.0f, u, v, regionW, regionH, texW, texH);
        ShaderManager.stopProgram();
    }

    /** Like the rounded texture, with uTone scaling the image brightness. */
    public static void drawMenuPreviewShader(class_332 ctx, class_2960 texture, float x, float y, float w, float h,
                                             float radius, float alpha, float tone, float u, float v, float uw, float vh,
                                             int texW, int texH) {
        String p = ShaderManager.MENU_PREVIEW;
        if (!beginTexture(p, ctx, texture, w, h, radius, alpha)) return;
        ShaderManager.setUniform1f(p, "uTone", tone);
        ShaderManager.drawTexturedQuad(p, ctx, x, y, w, h, 1.0f, u, v, uw, vh, texW, texH);
        ShaderManager.stopProgram();
    }

    private static boolean beginTexture(String program, class_332 ctx, class_2960 texture, float w, float h,
                                        float radius, float alpha) {
        if (!ShaderManager.hasProgram(program)) return false;
        ctx.method_51452();
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.activeTexture(GL13.GL_TEXTURE0);
        // The texture is bound on unit 0, which was made active on the line before.
        class_310.method_1551().method_1531().method_4619(texture).method_23207();
        ShaderManager.useProgram(program);
        ShaderManager.setUniform2f(program, "uSize", w, h);
        ShaderManager.setUniform1f(program, "uRadius", radius);
        ShaderManager.setUniform1f(program, "uAlpha", alpha);
        ShaderManager.setUniform1f(program, "uExponent", squircleExponent);
        return true;
    }

    /** A u/v region of a texW x texH texture, e.g. one cell of an atlas. */
    public static void drawTextureUV(class_332 ctx, class_2960 texture, float x, float y, float w, float h,
                                     int u, int v, int regionW, int regionH, int texW, int texH, float alpha) {
        ctx.method_51452();
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.setShader(class_10142.field_53879);
        RenderSystem.setShaderTexture(0, texture);
        RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, alpha);
        // u 16, regionW 16 and texW 256 give u 0.0625 to 0.125.
        float u0 = u / (float) texW;
        float u1 = (u + regionW) / (float) texW;
        float v0 = v / (float) texH;
        float v1 = (v + regionH) / (float) texH;
        Matrix4f mat = ctx.method_51448().method_23760().method_23761();
        class_287 buffer = class_289.method_1348().method_60827(class_293.class_5596.field_27382, class_290.field_1585);
        // Corners are written top-left, bottom-left, bottom-right, top-right, the same order as
        // drawGradientRect.
        buffer.method_22918(mat, x, y, 0.0f).method_22913(u0, v0);
        buffer.method_22918(mat, x, y + h, 0.0f).method_22913(u0, v1);
        buffer.method_22918(mat, x + w, y + h, 0.0f).method_22913(u1, v1);
        buffer.method_22918(mat, x + w, y, 0.0f).method_22913(u1, v0);
        class_286.method_43433(buffer.method_60800());
        RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);
    }

    // Vertex geometry (position + colour)

    private static class_287 beginGeometry(class_332 ctx, class_293.class_5596 mode) {
        ctx.method_51452();
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.setShader(class_10142.field_53876);
        // The format is position plus colour, which the quads, fans and strips below all share.
        return class_289.method_1348().method_60827(mode, class_290.field_1576);
    }

    private static Matrix4f pose(class_332 ctx) {
        return ctx.method_51448().method_23760().method_23761();
    }

    /** Filled rect given by position and size; sub-pixel sizes are kept. */
    public static void drawRect(class_332 ctx, float x, float y, float w, float h, int color) {
        // Passing the same colour for top and bottom gives a flat fill.
        drawGradientRect(ctx, x, y, w, h, color, color);
    }

    /** Vertical gradient from topColor to bottomColor. */
    public static void drawGradientRect(class_332 ctx, float x, float y, float w, float h, int topColor, int bottomColor) {
        class_287 buffer = beginGeometry(ctx, class_293.class_5596.field_27382);
        Matrix4f mat = pose(ctx);
        buffer.method_22918(mat, x, y, 0.0f).method_39415(topColor);
        buffer.method_22918(mat, x, y + h, 0.0f).method_39415(bottomColor);
        buffer.method_22918(mat, x + w, y + h, 0.0f).method_39415(bottomColor);
        buffer.method_22918(mat, x + w, y, 0.0f).method_39415(topColor);
        class_286.method_43433(buffer.method_60800());
    }

    /** Segments for a sweep of the given degrees: about one per framebuffer pixel of arc, at least 12 per turn. */
    private static int segments(class_332 ctx, float radius, float sweepDegrees) {
        // pixels is the radius in framebuffer pixels, and perTurn the circumference in pixels,
        // clamped to 12..256. A radius of 5 at a GUI scale of 2 gives 10 pixels, 62.8 per turn and
        // 63 segments for a full circle.
        float pixels = radius * Math.abs(pose(ctx).m00()) * (float) class_310.method_1551().method_22683().method_4495();
        float perTurn = Math.max(12.0f, Math.min(256.0f, pixels * 2.0f * (float) Math.PI));
        // Any sweep, including zero, gets at least 2 segments.
        return Math.max(2, (int) Math.ceil(perTurn * Math.abs(sweepDegrees) / 360.0f));
    }

    public static void drawCrispCircle(class_332 ctx, float cx, float cy, float radius, int color) {
        int segments = segments(ctx, radius, 360.0f);
        // A triangle fan from the centre; the loop runs to i = segments, so the last rim vertex
        // repeats the first and closes the disc.
        class_287 buffer = beginGeometry(ctx, class_293.class_5596.field_27381);
        Matrix4f mat = pose(ctx);
        buffer.method_22918(mat, cx, cy, 0.0f).method_39415(color);
        for (int i = 0; i <= segments; i++) {
            double angle = Math.PI * 2.0 * i / segments;
            buffer.method_22918(mat, cx + (float) Math.cos(angle) * radius, cy + (float) Math.sin(angle) * radius, 0.0f)
                    .method_39415(color);
        }
        class_286.method_43433(buffer.method_60800());
    }

    public static void drawCrispCircleOutline(class_332 ctx, float cx, float cy, float radius, float lineWidth, int color) {
        // The stroke is centred on the radius: radius 10 with a line width of 2 covers 9 to 11.
        drawRingSector(ctx, cx, cy, radius - lineWidth * 0.5f, radius + lineWidth * 0.5f, 0.0f, 360.0f, color);
    }

    /** Stroke centred on the radius from the top, clockwise, over progress of the full turn. */
    public static void drawCrispArc(class_332 ctx, float cx, float cy, float radius, float lineWidth, int color, float progress) {
        // Starting at -90° puts the start at the top, because y grows downward.
        drawCrispArcSegment(ctx, cx, cy, radius, lineWidth, -90.0f, 360.0f * clamp01(progress), color);
    }

    /** Degrees with 0 along +x; positive sweeps run clockwise on screen because y grows down. */
    public static void drawCrispArcSegment(class_332 ctx, float cx, float cy, float radius, float lineWidth,
                                           float startDeg, float sweepDeg, int color) {
        drawRingSector(ctx, cx, cy, radius - lineWidth * 0.5f, radius + lineWidth * 0.5f, startDeg, startDeg + sweepDeg, color);
    }

    /** Band between the radii from startDeg to endDeg (0 along +x, y down). */
    public static void drawRingSector(class_332 ctx, float cx, float cy, float innerRadius, float outerRadius,
                                      float startDeg, float endDeg, int color) {
        int segments = segments(ctx, outerRadius, endDeg - startDeg);
        // A negative inner radius is clamped to 0, so a line wider than twice the radius becomes a
        // solid sector.
        float inner = Math.max(0.0f, innerRadius);
        // The triangle strip alternates inner and outer vertices at each angle step.
        class_287 buffer = beginGeometry(ctx, class_293.class_5596.field_27380);
        Matrix4f mat = pose(ctx);
        for (int i = 0; i <= segments; i++) {
            // From 0° to 90° with 4 segments, the steps fall at 0, 22.5, 45, 67.5 and 90 degrees.
            double angle = Math.toRadians(startDeg + (endDeg - startDeg) * i / segments);
            float cos = (float) Math.cos(angle);
            float sin = (float) Math.sin(angle);
            buffer.method_22918(mat, cx + cos * inner, cy + sin * inner, 0.0f).method_39415(color);
            buffer.method_22918(mat, cx + cos * outerRadius, cy + sin * outerRadius, 0.0f).method_39415(color);
        }
        class_286.method_43433(buffer.method_60800());
    }

    /** Line of the given width with round caps, drawn as one convex capsule fan. */
    public static void drawRoundedLine(class_332 ctx, float x1, float y1, float x2, float y2, float width, int color) {
        float half = width * 0.5f;
        double direction = Math.atan2(y2 - y1, x2 - x1);
        // Each cap is a half circle with half the width as its radius, sized by the same segment
        // rule.
        int capSegments = segments(ctx, half, 180.0f);
        class_287 buffer = beginGeometry(ctx, class_293.class_5596.field_27381);
        Matrix4f mat = pose(ctx);
        // The midpoint is the fan's centre; the capsule is convex, so every triangle from it stays
        // inside the shape.
        buffer.method_22918(mat, (x1 + x2) * 0.5f, (y1 + y2) * 0.5f, 0.0f).method_39415(color);
        // Cap at the end point from -90° to +90° around the direction, then the start cap, then
        // back to the first vertex to close the fan.
        for (int cap = 0; cap < 2; cap++) {
            float px = cap == 0 ? x2 : x1;
            float py = cap == 0 ? y2 : y1;
            // The end cap starts at direction - 90° and the start cap at direction + 90°, so the
            // two half circles together go once around the outline.
            double base = direction - Math.PI * 0.5 + Math.PI * cap;
            for (int i = 0; i <= capSegments; i++) {
                double angle = base + Math.PI * i / capSegments;
                buffer.method_22918(mat, px + (float) Math.cos(angle) * half, py + (float) Math.sin(angle) * half, 0.0f)
                        .method_39415(color);
            }
        }
        buffer.method_22918(mat, x2 + (float) Math.cos(direction - Math.PI * 0.5) * half,
                y2 + (float) Math.sin(direction - Math.PI * 0.5) * half, 0.0f).method_39415(color);
        class_286.method_43433(buffer.method_60800());
    }

    // Text

    /**
     * Scrolls text that is wider than maxWidth through a maxWidth x clipHeight clip, two and a half
     * text sizes per second. A second copy follows gap units behind, so the loop has no jump.
     */
    public static void drawMarqueeText(class_332 ctx, String text, float x, float y, float maxWidth, float clipHeight,
                                       float size, int color, CustomFontRenderer.FontWeight weight, float gap) {
        // One loop is the text width plus the gap, after which the second copy stands where the
        // first began.
        float loop = CustomFontRenderer.getTextWidth(text, size, weight) + gap;
        // Speed is 2.5 × size units per second. Size 8, width 100 and gap 20 give 20 units per
        // second over a 120-unit loop, so one cycle takes 6 seconds.
        float offset = loop <= 0.0f ? 0.0f : (float) ((System.currentTimeMillis() / 1000.0 * size * 2.5) % loop);
        ctx.method_51452();
        // The clip is centred vertically on the text line, extending (clipHeight - size) / 2 above
        // and below it.
        enableScissor(x, y - (clipHeight - size) * 0.5f, maxWidth, clipHeight);
        CustomFontRenderer.drawText(ctx, text, x - offset, y, size, color, weight);
        CustomFontRenderer.drawText(ctx, text, x - offset + loop, y, size, color, weight);
        // Flushing again before the scissor is turned off draws the batched text while the clip is
        // still active.
        ctx.method_51452();
        disableScissor();
    }

    /**
     * Text with the character at typedIndex popping in over 220 ms (easeOutBack): scale 0.10 to 1,
     * rotation -50° to 0 and alpha 0.70 to 1 of the colour's alpha. typedIndex -1 draws plain
     * text; typedStartMs 0 or less counts as finished.
     */
    public static void drawAnimatedInputText(class_332 ctx, String text, float x, float y, float size, int color,
                                             CustomFontRenderer.FontWeight weight, int typedIndex, long typedStartMs) {
        if (text == null || text.isEmpty()) return;
        // An index outside the text draws plain text. The index counts chars, not code points.
        if (typedIndex < 0 || typedIndex >= text.length()) {
            CustomFontRenderer.drawText(ctx, text, x, y, size, color, weight);
            return;
        }
        String prefix = text.substring(0, typedIndex);
        String symbol = text.substring(typedIndex, typedIndex + 1);
        String suffix = text.substring(typedIndex + 1);
        // An empty prefix is not measured and has a width of 0.
        float prefixW = prefix.isEmpty() ? 0.0f : CustomFontRenderer.getTextWidth(prefix, size, weight);
        float symbolW = CustomFontRenderer.getTextWidth(symbol, size, weight);
        float symbolX = x + prefixW;

        // 110 ms after typedStartMs, progress is 0.5.
        float progress = typedStartMs <= 0L ? 1.0f : clamp01((System.currentTimeMillis() - typedStartMs) / 220.0f);
        float eased = easeOutBack(progress);
        // settled caps the overshoot at 1 for rotation and alpha, while the scale follows eased
        // and briefly reaches about 0.1 + 0.9 × 1.10 ≈ 1.09.
        float settled = Math.min(1.0f, eased);
        float scale = 0.10f + 0.90f * eased;
        int symbolColor = withAlpha(color, getAlpha(color) * (0.70f + 0.30f * settled));

        if (!prefix.isEmpty()) CustomFontRenderer.drawText(ctx, prefix, x, y, size, color, weight);
        ctx.method_51448().method_22903();
        // The pose is moved to the character's centre before it is rotated and scaled, and the
        // character is then drawn offset by half its size, so it pops around its middle.
        ctx.method_51448().method_46416(symbolX + symbolW * 0.5f, y + size * 0.5f, 0.0f);
        ctx.method_51448().method_22907(class_7833.field_40718.rotationDegrees(-50.0f * (1.0f - settled)));
        ctx.method_51448().method_22905(scale, scale, 1.0f);
        CustomFontRenderer.drawText(ctx, symbol, -symbolW * 0.5f, -size * 0.5f, size, symbolColor, weight);
        ctx.method_51448().method_22909();
        // The suffix starts at the character's full unscaled width, so the following text stays
        // still while the character animates.
        if (!suffix.isEmpty()) CustomFontRenderer.drawText(ctx, suffix, symbolX + symbolW, y, size, color, weight);
    }
}
