/*
 * Holds the HUD's fixed ARGB palette, its scale slider and the conversion of that slider to a
 * multiplier. Also wraps RenderUtil and GlassUtil to draw panels, rounded rectangles, outlines,
 * dividers, keycaps and item slots. The "rounder" variants set RenderUtil's squircle exponent to
 * 2.35 and restore the previous value in a finally block, so later draws see the old exponent even
 * if drawing throws. Item slot geometry and opacities come from itemSlotStyle, which scales every
 * value from a 22-unit reference slot.
 */
package fun.quasaza.systems.hud;

import fun.quasaza.systems.modules.modules.client.CustomTheme;
import fun.quasaza.systems.modules.settings.SliderSetting;
import fun.quasaza.utils.render.RenderUtil;
import fun.quasaza.utils.render.blur.GlassUtil;

import net.minecraft.class_332;

public final class HudDesign {
    /**
     * Squircle exponent used by each drawRounder* helper and drawRounderPanel; item slots use 2.0
     * instead.
     */
    private static final float ROUNDER_HUD_EXPONENT = 2.35f;

    public static final int PANEL = 0xFF121214;
    public static final int ITEM_SLOT_COLOR = 0xFF121214;
    public static final int ITEM_SLOT_OUTLINE = 0xFF2A2A2E;
    public static final float ITEM_SLOT_BASE_SIZE = 22.0f;
    public static final float ITEM_SLOT_RADIUS = 7.25f;
    public static final float ITEM_SLOT_INSET = 0.75f;
    public static final int DIVIDER = 0xFF34343A;
    public static final int ROW_MARK = 0xFF29292C;
    public static final int TEXT = 0xFFFFFFFF;
    public static final int TEXT_DIM = 0xFF8D8D94;
    public static final int TEXT_SOFT = 0xFFC3C3CB;
    public static final int TRACK = 0xFF2A2A2E;
    public static final int DANGER = 0xFFED2E2E;

    private HudDesign() {
    }

    public static int accent() {
        return CustomTheme.hudAccent();
    }

    public static float rounderHudExponent() {
        return ROUNDER_HUD_EXPONENT;
    }

    public static SliderSetting scaleSetting() {
        // Stored as a percentage: default 100, range 50 to 200, step 5.
        return new SliderSetting("Масштаб", "scale", "Масштаб HUD", 100.0, 50.0, 200.0, 5.0, "%");
    }

    public static float scale(SliderSetting setting) {
        return scale(setting, 1.0f);
    }

    public static float scale(SliderSetting setting, float baseScale) {
        // A missing setting or value yields 1.0 and ignores baseScale. Otherwise the percentage is
        // clamped to 0.5–2.0 before multiplying; for example, 150 with baseScale 0.8 gives 1.2.
        if (setting == null || setting.get() == null) return 1.0f;
        return Math.max(0.5f, Math.min(2.0f, setting.get().floatValue() / 100.0f)) * baseScale;
    }

    public static void drawPanel(class_332 ctx, float x, float y, float width, float height, float radius, float alpha) {
        // Nothing is drawn for a zero or negative size or a near-invisible alpha.
        if (width <= 0.0f || height <= 0.0f || alpha <= 0.001f) return;
        // The shadow uses spread 6 and black at 18 percent of alpha. It is drawn before the glass
        // panel, so it lies underneath it.
        RenderUtil.drawShadow(ctx, x, y, width, height, radius, 6.0f, RenderUtil.withAlpha(0x000000, alpha * 0.18f));

        // Use the shared GlassUtil pipeline for every HUD panel.
        GlassUtil.drawGlassPanel(ctx, x, y, width, height, radius,
                PANEL, alpha * 0.90f, alpha);
    }

    public static void drawRounderPanel(class_332 ctx, float x, float y, float width, float height, float radius, float alpha) {
        float previous = RenderUtil.pushSquircleExponent(ROUNDER_HUD_EXPONENT);
        try {
            drawPanel(ctx, x, y, width, height, radius, alpha);
        } finally {
            RenderUtil.restoreSquircleExponent(previous);
        }
    }

    public static void drawRounderRect(class_332 ctx, float x, float y, float width, float height, float radius, int color) {
        float previous = RenderUtil.pushSquircleExponent(ROUNDER_HUD_EXPONENT);
        try {
            RenderUtil.drawRoundedRect(ctx, x, y, width, height, radius, color);
        } finally {
            RenderUtil.restoreSquircleExponent(previous);
        }
    }

    public static void drawRounderRect(class_332 ctx, float x, float y, float width, float height,
                                       float topLeft, float topRight, float bottomRight, float bottomLeft,
                                       int color) {
        float previous = RenderUtil.pushSquircleExponent(ROUNDER_HUD_EXPONENT);
        try {
            RenderUtil.drawRoundedRect(ctx, x, y, width, height, topLeft, topRight, bottomRight, bottomLeft, color);
        } finally {
            RenderUtil.restoreSquircleExponent(previous);
        }
    }

    public static void drawRounderOutline(class_332 ctx, float x, float y, float width, float height, float radius, float thickness, int color) {
        float previous = RenderUtil.pushSquircleExponent(ROUNDER_HUD_EXPONENT);
        try {
            RenderUtil.drawRoundedOutline(ctx, x, y, width, height, radius, thickness, color);
        } finally {
            RenderUtil.restoreSquircleExponent(previous);
        }
    }

    public static void drawDivider(class_332 ctx, float x, float y, float width, float alpha) {
        // The bar is one unit tall with radius 0.5, so both ends are fully rounded.
        RenderUtil.drawRoundedRect(ctx, x, y, width, 1.0f, 0.5f, RenderUtil.withAlpha(DIVIDER, alpha));
    }

    public static void drawKeycap(class_332 ctx, float x, float y, float size, float alpha) {
        // Bind/key capsules use the HUD accent.
        RenderUtil.drawRoundedRect(ctx, x, y, size, size, 3.0f, RenderUtil.withAlpha(accent(), alpha * 0.20f));
    }

    public static void drawItemSlot(class_332 ctx, float x, float y, float size, float alpha) {
        drawItemSlot(ctx, x, y, size, alpha, true);
    }

    public static void drawItemSlot(class_332 ctx, float x, float y, float size, float alpha, boolean outline) {
        // Shared container for HUD item slots: a dark rounded plate with glass
        // blur and an optional thin stroke. Every geometry value is derived from
        // the passed size.
        ItemSlotStyle style = itemSlotStyle(size, alpha);
        // The check runs on the clamped style values, so a negative size or alpha also skips
        // drawing.
        if (style.size() <= 0.0f || style.alpha() <= 0.001f) return;

        // Item slots use a plain exponent of 2.0 rather than the rounder HUD exponent; the
        // caller's exponent is restored in finally.
        float previous = RenderUtil.pushSquircleExponent(2.0f);
        try {
            // The dark glass tint keeps item art legible over bright backgrounds.
            GlassUtil.drawGlassPanel(ctx, x, y, style.size(), style.size(), style.radius(),
                    ITEM_SLOT_COLOR, style.glassTintAlpha(), style.blurAlpha());
            // A plate at 90 percent of alpha goes over the glass layer, and the optional stroke is
            // drawn last on top.
            RenderUtil.drawRoundedRect(ctx, x, y, style.size(), style.size(), style.radius(),
                    RenderUtil.withAlpha(ITEM_SLOT_COLOR, style.insetAlpha()));

            if (outline) {
                RenderUtil.drawRoundedOutline(ctx, x, y, style.size(), style.size(), style.radius(),
                        style.outlineWidth(), RenderUtil.withAlpha(ITEM_SLOT_OUTLINE, style.outlineAlpha()));
            }
        } finally {
            RenderUtil.restoreSquircleExponent(previous);
        }
    }

    /**
     * Geometry and opacities for one item slot, all derived by itemSlotStyle from a single size
     * and alpha.
     */
    public record ItemSlotStyle(float size, float radius, float inset, float insetSize, float insetRadius,
                                float alpha, float blurAlpha, float glassTintAlpha, float insetAlpha,
                                float outlineWidth, float outlineAlpha) {
    }

    public static ItemSlotStyle itemSlotStyle(float size, float alpha) {
        // Stroke and inset scale with the slot size.
        float safeSize = Math.max(0.0f, size);
        // Example: size 33 gives scale 1.5, radius 10.875, inset 1.125, inner size 30.75, inner
        // radius 9.75 and stroke width 0.825. Alpha is clamped to 0..1, then multiplied by 0.72
        // for blur, 0.34 for glass tint, 0.90 for the plate and 0.78 for the stroke.
        float scale = safeSize / ITEM_SLOT_BASE_SIZE;
        float safeAlpha = Math.max(0.0f, Math.min(1.0f, alpha));
        float inset = ITEM_SLOT_INSET * scale;
        return new ItemSlotStyle(
                safeSize, ITEM_SLOT_RADIUS * scale,
                inset, Math.max(0.0f, safeSize - inset * 2.0f),
                Math.max(0.0f, (ITEM_SLOT_RADIUS - 0.75f) * scale),
                safeAlpha, safeAlpha * 0.72f, safeAlpha * 0.34f, safeAlpha * 0.90f,
                0.55f * scale, safeAlpha * 0.78f);
    }

    public static void drawProgressOutline(class_332 ctx, float x, float y, float width, float height, float radius, float thickness, float progress, int color) {
        // Passes straight through to RenderUtil with no size or alpha guard of its own.
        RenderUtil.drawSquircleProgressOutline(ctx, x, y, width, height, radius, thickness, progress, color);
    }
}
