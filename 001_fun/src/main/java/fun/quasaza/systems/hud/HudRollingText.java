/*
 * Draws a string that animates from its previous value to a new one over 420 ms after each change.
 * set records the old value and the change time, and layoutWidth and draw derive progress from the
 * wall clock. draw lays out right-aligned glyph slots whose positions and total width ease between
 * the two strings. Matching characters stay in place, while differing ones roll out downward and
 * in from above inside a scissor clip. A changedAt of zero means no animation is running.
 */
package fun.quasaza.systems.hud;

import fun.quasaza.utils.font.CustomFontRenderer;
import fun.quasaza.utils.render.RenderUtil;

import java.util.function.ToDoubleFunction;

import net.minecraft.class_332;

/**
 * Per-character rolling text renderer.
 *
 * <p>Both strings are right-aligned by left padding; glyph positions and the
 * caller-facing layout width ease between the old and new values, and only
 * characters that actually changed roll vertically inside a clipped area.
 */
public final class HudRollingText {
    private static final long DURATION_MS = 420L;

    private String previous;
    private String current;
    private long changedAt;

    public HudRollingText(String initial) {
        String value = initial == null ? "" : initial;
        this.previous = value;
        this.current = value;
    }

    public void set(String value) {
        String next = value == null ? "" : value;
        // Setting the same text again does not restart the animation.
        if (next.equals(current)) return;
        previous = current;
        current = next;
        changedAt = System.currentTimeMillis();
    }

    public float width(float size, CustomFontRenderer.FontWeight weight) {
        return CustomFontRenderer.getTextWidth(current, size, weight);
    }

    /** Animated width used by callers for right-alignment and anchoring. */
    public float layoutWidth(float size, CustomFontRenderer.FontWeight weight) {
        float currentWidth = width(size, weight);
        // Example: at 210 ms progress is 0.5 and easeOutCubic gives 0.875, so the width is 87.5%
        // of the way from the old width to the new one.
        if (changedAt == 0L) return currentWidth;
        float p = progress();
        if (p >= 1f) return currentWidth;
        float previousWidth = CustomFontRenderer.getTextWidth(previous, size, weight);
        return lerp(previousWidth, currentWidth, easeOutCubic(p));
    }

    public float draw(class_332 ctx, float x, float y, float clipWidth,
                      float size, float alpha, int color, CustomFontRenderer.FontWeight weight) {
        float currentWidth = width(size, weight);
        if (changedAt == 0L) {
            drawGlyph(ctx, current, x, y, size, color, alpha, weight);
            return currentWidth;
        }

        float p = progress();
        if (p >= 1f) {
            // The animation ends only here, by syncing previous and zeroing changedAt. layoutWidth
            // needs no reset because it also returns the current width once progress reaches 1.
            previous = current;
            changedAt = 0L;
            drawGlyph(ctx, current, x, y, size, color, alpha, weight);
            return currentWidth;
        }

        float eased = easeOutCubic(p);
        // The roll distance equals the clip height. An outgoing glyph therefore slides down to the
        // clip's lower edge, and an incoming one starts a full roll above y, outside the clip.
        float roll = size + 3f;
        Layout layout = layout(previous, current, eased,
                text -> CustomFontRenderer.getTextWidth(text, size, weight));
        float animatedWidth = layout.width();
        RenderUtil.enableScissor(x - 0.5f, y - 1f, clipWidth + 1f, roll);
        try {
            // Both strings are padded with leading spaces to one length, so index i is the same
            // right-aligned slot in each; padding spaces are never drawn.
            int length = Math.max(previous.length(), current.length());
            String oldValue = leftPad(previous, length);
            String newValue = leftPad(current, length);
            float newEased = easeOutBack(p);
            for (int i = 0; i < length; i++) {
                String oldGlyph = String.valueOf(oldValue.charAt(i));
                String newGlyph = String.valueOf(newValue.charAt(i));
                float cursor = x + layout.positions()[i];
                if (oldGlyph.equals(newGlyph)) {
                    if (!" ".equals(newGlyph)) drawGlyph(ctx, newGlyph, cursor, y, size, color, alpha, weight);
                } else {
                    if (!" ".equals(oldGlyph)) {
                        // Outgoing glyphs slide down linearly with progress and fade linearly to
                        // zero.
                        drawGlyph(ctx, oldGlyph, cursor, y + p * roll, size,
                                color, alpha * (1f - p), weight);
                    }
                    if (!" ".equals(newGlyph)) {
                        // easeOutBack overshoots past 1 before settling, so incoming glyphs dip
                        // slightly below the line. Their alpha reaches full at 40% progress (p ×
                        // 2.5).
                        drawGlyph(ctx, newGlyph, cursor, y - (1f - newEased) * roll, size,
                                color, alpha * Math.min(1f, p * 2.5f), weight);
                    }
                }
            }
        } finally {
            RenderUtil.disableScissor();
        }
        return animatedWidth;
    }

    public float drawCentered(class_332 ctx, float centerX, float y, float clipWidth,
                              float size, float alpha, int color, CustomFontRenderer.FontWeight weight) {
        // Centers on the animated width, the same value draw returns, so the text stays centered
        // while its width changes.
        float textWidth = layoutWidth(size, weight);
        return draw(ctx, centerX - textWidth * 0.5f, y, clipWidth, size, alpha, color, weight);
    }

    private static void drawGlyph(class_332 ctx, String glyph, float x, float y, float size,
                                  int color, float alpha, CustomFontRenderer.FontWeight weight) {
        CustomFontRenderer.drawText(ctx, glyph, x, y, size, RenderUtil.withAlpha(color, alpha), weight);
    }

    record Layout(float width, float[] positions) { }

    static Layout layout(String previous, String current, float progress,
                         ToDoubleFunction<String> measure) {
        int length = Math.max(previous.length(), current.length());
        float[] positions = new float[length];
        for (int i = 0; i < length; i++) {
            // Example: with previous "9" and current "10", slot 0 has old index −1 and new index
            // 0, and slot 1 has old index 0 and new index 1.
            int oldIndex = i - (length - previous.length());
            int newIndex = i - (length - current.length());
            positions[i] = lerp(glyphPosition(previous, oldIndex, measure),
                    glyphPosition(current, newIndex, measure), progress);
        }
        return new Layout(
                lerp((float) measure.applyAsDouble(previous), (float) measure.applyAsDouble(current), progress),
                positions);
    }

    private static float glyphPosition(String text, int index, ToDoubleFunction<String> measure) {
        // Slots before the start of a shorter string sit at offset 0, so a new leading glyph
        // slides out from the left edge.
        if (index < 0) return 0f;
        // The glyph's left edge is the width of the prefix through this glyph minus the glyph's
        // own width.
        return (float) (measure.applyAsDouble(text.substring(0, index + 1))
                - measure.applyAsDouble(text.substring(index, index + 1)));
    }

    private static String leftPad(String value, int length) {
        if (value.length() >= length) return value;
        return " ".repeat(length - value.length()) + value;
    }

    private float progress() {
        return Math.min(1f, Math.max(0f, (System.currentTimeMillis() - changedAt) / (float) DURATION_MS));
    }

    private static float easeOutCubic(float p) {
        float q = 1f - Math.max(0f, Math.min(1f, p));
        return 1f - q * q * q;
    }

    private static float easeOutBack(float p) {
        float c1 = 1.32f;
        float c3 = c1 + 1f;
        float q = Math.max(0f, Math.min(1f, p)) - 1f;
        return 1f + c3 * q * q * q + c1 * q * q;
    }

    private static float lerp(float from, float to, float progress) {
        return from + (to - from) * progress;
    }
}
