/*
 * Floating HSB color picker bound to one ColorSetting, with a saturation/brightness square, a
 * vertical hue bar, an optional alpha bar, a theme-accent button and ARGB/RGBA readouts. Each
 * render call recomputes the layout from the current scale, picks up changes made to the setting
 * elsewhere, and runs the open or close fade-and-scale animation. The mouse handlers hit-test
 * against the rectangles from the last layout pass and start a drag on one control. Each drag
 * position is written straight into the setting without changing its alpha byte. Hue, saturation,
 * brightness and alpha are kept as floats next to observedArgb, so hue survives grey colors and
 * edits made elsewhere can be detected.
 */
package fun.quasaza.ui.clickgui.components;

import com.mojang.blaze3d.systems.RenderSystem;

import fun.quasaza.systems.modules.modules.client.CustomTheme;
import fun.quasaza.systems.modules.settings.ColorSetting;
import fun.quasaza.ui.clickgui.MenuScreen;
import fun.quasaza.utils.font.CustomFontRenderer;
import fun.quasaza.utils.render.RenderUtil;

import java.awt.Color;
import java.util.Locale;

import net.minecraft.class_10142;
import net.minecraft.class_286;
import net.minecraft.class_287;
import net.minecraft.class_289;
import net.minecraft.class_290;
import net.minecraft.class_293;
import net.minecraft.class_332;

import org.joml.Matrix4f;

public final class ColorPickerPopup {
    /**
     * Durations of the open and close animations in milliseconds; isFinished turns true once
     * CLOSE_MS has passed since close().
     */
    private static final long OPEN_MS = 240L;
    private static final long CLOSE_MS = 180L;

    /**
     * Unscaled panel size. The height grows from 164 to 182 when the setting has alpha, which
     * makes room for the alpha bar and moves the readout box down by the same 18 units.
     * updateLayout multiplies every base size by the render scale.
     */
    private static final float BASE_W = 134.0f;
    private static final float BASE_H_OPAQUE = 164.0f;
    private static final float BASE_H_ALPHA = 182.0f;
    private static final float PAD = 8.0f;
    /**
     * Side of the SV square; the hue bar takes the same height, so both controls cover the same
     * vertical range.
     */
    private static final float SV_SIZE = 101.0f;
    private static final float HUE_GAP = 6.0f;
    private static final float HUE_W = 9.0f;
    private static final float BAR_H = 8.0f;
    private static final float RADIUS = 11.0f;

    /**
     * Which control the current left-button drag is editing. DRAG_NONE also allows
     * syncExternalChange to pull in edits made elsewhere.
     */
    private static final int DRAG_NONE = 0;
    private static final int DRAG_SV = 1;
    private static final int DRAG_HUE = 2;
    private static final int DRAG_ALPHA = 3;

    private final ColorSetting setting;
    private final float anchorX;
    private final float anchorY;
    /**
     * Point the panel is placed beside, and the width and height of the area it is clamped into.
     */
    private final float virtualW;
    private final float virtualH;

    /**
     * Start of the open animation, so the popup begins animating in as soon as it is constructed.
     */
    private final long openedAt = System.currentTimeMillis();
    /**
     * -1 means not closing; any non-negative value is the time the close started.
     */
    private long closeStartedAt = -1L;
    private int dragPart = DRAG_NONE;

    /**
     * Current selection in HSB plus alpha, each in 0..1. They are kept as floats so dragging is
     * smooth and hue is not lost on grey colors.
     */
    private float hue;
    private float saturation;
    private float brightness;
    private float alphaValue;
    /**
     * ARGB value last read from or written to the setting; a mismatch at render time means the
     * setting was changed elsewhere.
     */
    private int observedArgb;

    /**
     * Screen rectangles of the panel and its controls. updateLayout recomputes them on every
     * render, and both drawing and hit-testing use them.
     */
    private float panelX, panelY, panelW, panelH;
    private float svX, svY, svSize;
    private float hueX, hueY, hueW, hueH;
    private float alphaX, alphaY, alphaW, alphaH;
    private float themeX, themeY, themeW, themeH, themeHover;
    private float lastMouseX, lastMouseY;
    /**
     * Scale of the last layout; mouseClicked uses it to widen hit areas to match what was drawn.
     */
    private float lastScale = 1.0f;

    public ColorPickerPopup(ColorSetting setting, float anchorX, float anchorY, float virtualW, float virtualH) {
        this.setting = setting;
        this.anchorX = anchorX;
        this.anchorY = anchorY;
        this.virtualW = virtualW;
        this.virtualH = virtualH;
        // Sync runs first so the HSB fields are filled before anything uses them. The unit-scale
        // layout gives hit-testing valid rectangles until the first render.
        syncFromSetting();
        updateLayout(1.0f);
    }

    public ColorSetting getSetting() {
        return setting;
    }

    public boolean isClosing() {
        return closeStartedAt >= 0L;
    }

    /**
     * Idempotent, so a second call does not restart the fade; any active drag is dropped.
     */
    public void close() {
        if (isClosing()) {
            return;
        }
        closeStartedAt = System.currentTimeMillis();
        dragPart = DRAG_NONE;
    }

    public boolean isFinished() {
        return isClosing() && System.currentTimeMillis() - closeStartedAt >= CLOSE_MS;
    }

    /**
     * Draws one frame. Scale is floored at 0.45 so the panel never collapses. The mouse position
     * is stored before layout because updateLayout animates the theme button hover from it.
     */
    public void render(class_332 ctx, float scale, int mouseX, int mouseY, float parentAlpha) {
        if (isFinished()) {
            return;
        }

        scale = Math.max(0.45f, scale);
        lastMouseX = mouseX;
        lastMouseY = mouseY;
        updateLayout(scale);
        // Runs after layout but before drawing, so this frame already shows a color changed
        // elsewhere.
        syncExternalChange();

        long now = System.currentTimeMillis();
        float opacity;
        float popupScale;
        // While closing, opacity goes from 1 to 0 and scale from 1.0 to 0.9 over 180 ms. While
        // opening, opacity goes from 0 to 1 and scale from 0.88 to 1.0 over 240 ms; the eased
        // progress drives both.
        if (isClosing()) {
            float progress = clamp((now - closeStartedAt) / (float) CLOSE_MS);
            float eased = RenderUtil.easeInCubic(progress);
            opacity = 1.0f - eased;
            popupScale = 1.0f - 0.10f * eased;
        } else {
            float progress = clamp((now - openedAt) / (float) OPEN_MS);
            float eased = RenderUtil.easeOutCubic(progress);
            opacity = eased;
            popupScale = 0.88f + 0.12f * eased;
        }

        // Combined with the parent's fade; if the result is below about 0.3% nothing is drawn.
        float alpha = clamp(parentAlpha) * clamp(opacity);
        if (alpha <= 0.003f) {
            return;
        }

        // Translate to the panel centre, scale, then translate back, so the popup grows and
        // shrinks around its middle instead of its corner; the call after renderPanel ends this
        // transform.
        ctx.method_51448().method_22903();
        float centerX = panelX + panelW * 0.5f;
        float centerY = panelY + panelH * 0.5f;
        ctx.method_51448().method_46416(centerX, centerY, 0.0f);
        ctx.method_51448().method_22905(popupScale, popupScale, 1.0f);
        ctx.method_51448().method_46416(-centerX, -centerY, 0.0f);

        renderPanel(ctx, scale, alpha);
        ctx.method_51448().method_22909();
    }

    /**
     * Draws the shadow, the body and an accent-tinted band over the top 28 units, then the
     * controls; the alpha bar is drawn only for settings that have alpha.
     */
    private void renderPanel(class_332 ctx, float scale, float alpha) {
        float radius = RADIUS * scale;
        RenderUtil.drawShadow(ctx, panelX, panelY, panelW, panelH,
                radius, 15.0f * scale, RenderUtil.withAlpha(0x000000, 0.54f * alpha));
        RenderUtil.drawRoundedRect(ctx, panelX, panelY, panelW, panelH, radius,
                RenderUtil.withAlpha(MenuScreen.WINDOW_BG, 0.985f * alpha));
        // The header band is inset by half a unit, so its corner radius shrinks by the same amount
        // to follow the panel outline.
        float headerRadius = Math.max(0.0f, radius - 0.5f * scale);
        RenderUtil.drawRoundedGradient(ctx, panelX + 0.5f * scale, panelY + 0.5f * scale, panelW - scale, 28.0f * scale,
                headerRadius, headerRadius, 0.0f, 0.0f,
                RenderUtil.withAlpha(MenuScreen.ACCENT, 0.105f * alpha),
                RenderUtil.withAlpha(MenuScreen.ACCENT, 0.105f * alpha),
                RenderUtil.withAlpha(MenuScreen.ACCENT, 0.0f),
                RenderUtil.withAlpha(MenuScreen.ACCENT, 0.0f));

        renderHeader(ctx, scale, alpha);
        renderSvSquare(ctx, scale, alpha);
        renderHueBar(ctx, scale, alpha);
        if (setting.hasAlpha()) {
            renderAlphaBar(ctx, scale, alpha);
        }
        renderValueLabels(ctx, scale, alpha);
    }

    private void renderHeader(class_332 ctx, float scale, float alpha) {
        float textX = panelX + PAD * scale;
        float textY = panelY + 9.2f * scale;
        float previewW = 14.0f * scale;
        float previewH = 12.0f * scale;
        float previewX = panelX + panelW - PAD * scale - previewW;
        float previewY = panelY + 7.0f * scale;

        // The title width leaves 78 units on the right for the theme button and the preview
        // swatch; longer names are trimmed.
        String title = CustomFontRenderer.trimToWidth(setting.getName(), panelW - 78.0f * scale,
                7.6f * scale, CustomFontRenderer.FontWeight.SEMIBOLD);
        CustomFontRenderer.drawText(ctx, title, textX, textY - 0.2f * scale,
                7.6f * scale, RenderUtil.withAlpha(0xFFF4F1FA, 0.96f * alpha),
                CustomFontRenderer.FontWeight.SEMIBOLD);

        // The swatch is painted over an inset backdrop. For alpha settings the color's own alpha
        // scales the fill, so translucency is visible.
        float previewRadius = 4.0f * scale;
        float selectedAlpha = setting.hasAlpha() ? alphaValue : 1.0f;
        RenderUtil.drawRoundedRect(ctx, previewX, previewY, previewW, previewH, previewRadius,
                RenderUtil.withAlpha(MenuScreen.INSET_BG, alpha));
        RenderUtil.drawRoundedRect(ctx, previewX, previewY, previewW, previewH, previewRadius,
                RenderUtil.withAlpha(setting.get(), alpha * selectedAlpha));

        // The theme button tint rises from 0.18 to 0.27 opacity as themeHover goes to 1. Its label
        // switches to near-white once hover passes 0.02.
        int accent = CustomTheme.guiAccent();
        RenderUtil.drawRoundedRect(ctx, themeX, themeY, themeW, themeH, 4.0f * scale,
                RenderUtil.withAlpha(accent, alpha * (0.18f + themeHover * 0.09f)));
        CustomFontRenderer.drawCenteredText(ctx, "\u0422\u0435\u043c\u0430", themeX + themeW * 0.5f,
                themeY + 3.25f * scale, 5.5f * scale,
                RenderUtil.withAlpha(themeHover > 0.02f ? 0xFFF4F1FA : MenuScreen.ACCENT_LIGHT, alpha),
                CustomFontRenderer.FontWeight.SEMIBOLD);
    }

    private void renderSvSquare(class_332 ctx, float scale, float alpha) {
        float radius = 7.0f * scale;
        // The square is drawn from the pure hue. The indicator maps saturation to x and inverted
        // brightness to y; for example, saturation 0.5 and brightness 0.75 on a 101-unit square
        // put it 50.5 right and 25.25 down.
        int hueColor = Color.HSBtoRGB(hue, 1.0f, 1.0f);
        RenderUtil.drawShadow(ctx, svX, svY, svSize, svSize, radius,
                5.0f * scale, RenderUtil.withAlpha(0x000000, 0.24f * alpha));
        RenderUtil.drawColorPickerSquare(ctx, svX, svY, svSize, svSize, radius, hueColor, alpha);

        float indicatorX = svX + saturation * svSize;
        float indicatorY = svY + (1.0f - brightness) * svSize;
        int selectedRgb = Color.HSBtoRGB(hue, saturation, brightness);
        float outerRadius = 4.2f * scale;
        // An offset dark circle is drawn under a white ring, then an inner dot in the selected
        // color.
        RenderUtil.drawCircle(ctx, indicatorX + 0.65f * scale, indicatorY + 0.85f * scale,
                outerRadius + 0.8f * scale, RenderUtil.withAlpha(0x000000, 0.43f * alpha));
        RenderUtil.drawCircle(ctx, indicatorX, indicatorY, outerRadius, RenderUtil.withAlpha(0xFFFFFF, 0.96f * alpha));
        RenderUtil.drawCircle(ctx, indicatorX, indicatorY, 2.65f * scale, RenderUtil.withAlpha(selectedRgb, alpha));
    }

    private void renderHueBar(class_332 ctx, float scale, float alpha) {
        // Hue runs from 0 at the top to 1 at the bottom in six gradient segments, each blending
        // the pure hues at its two ends. Only the first segment rounds the top corners and only
        // the last rounds the bottom ones.
        float radius = hueW * 0.5f;
        RenderUtil.drawShadow(ctx, hueX, hueY, hueW, hueH, radius,
                4.0f * scale, RenderUtil.withAlpha(0x000000, 0.22f * alpha));
        for (int i = 0; i < 6; i++) {
            float top = i / 6.0f;
            float bottom = (i + 1.0f) / 6.0f;
            float y = hueY + hueH * top;
            // Each segment overlaps the next by 0.15 scaled units to hide seams between them.
            float h = hueH / 6.0f + 0.15f * scale;
            float topRadius = i == 0 ? radius : 0.0f;
            float bottomRadius = i == 5 ? radius : 0.0f;
            int cTop = Color.HSBtoRGB(top, 1.0f, 1.0f);
            int cBottom = Color.HSBtoRGB(bottom, 1.0f, 1.0f);
            RenderUtil.drawRoundedGradient(ctx, hueX, y, hueW, h, topRadius, topRadius, bottomRadius, bottomRadius,
                    RenderUtil.withAlpha(cTop, alpha), RenderUtil.withAlpha(cTop, alpha),
                    RenderUtil.withAlpha(cBottom, alpha), RenderUtil.withAlpha(cBottom, alpha));
        }

        // Marker y is hue times the bar height, so hue 0.5 on a 101-unit bar sits 50.5 units down.
        float markerY = hueY + hue * hueH;
        RenderUtil.drawRoundedRect(ctx, hueX - 2.1f * scale, markerY - 1.8f * scale,
                hueW + 4.2f * scale, 3.6f * scale, 1.8f * scale,
                RenderUtil.withAlpha(0x000000, 0.40f * alpha));
        RenderUtil.drawRoundedRect(ctx, hueX - 1.4f * scale, markerY - 1.2f * scale,
                hueW + 2.8f * scale, 2.4f * scale, 1.2f * scale,
                RenderUtil.withAlpha(0xFFFFFF, 0.96f * alpha));
    }

    private void renderAlphaBar(class_332 ctx, float scale, float alpha) {
        RenderUtil.drawRoundedRect(ctx, alphaX, alphaY, alphaW, alphaH, alphaH * 0.5f,
                RenderUtil.withAlpha(MenuScreen.INSET_BG, 0.95f * alpha));
        RenderUtil.drawRoundedCheckerboard(ctx, alphaX, alphaY, alphaW, alphaH, alphaH * 0.5f,
                3.0f * scale, alpha);
        // The gradient runs from transparent to opaque in the current RGB over a checkerboard, so
        // the bar itself ignores the setting's alpha. The marker x is alphaValue across the bar
        // width.
        int rgb = setting.get() & 0x00FFFFFF;
        RenderUtil.drawRoundedGradientH(ctx, alphaX, alphaY, alphaW, alphaH, alphaH * 0.5f,
                RenderUtil.withAlpha(rgb, 0.0f), RenderUtil.withAlpha(rgb, alpha));

        float markerX = alphaX + alphaValue * alphaW;
        RenderUtil.drawCircle(ctx, markerX + 0.55f * scale, alphaY + alphaH * 0.5f + 0.65f * scale,
                3.5f * scale, RenderUtil.withAlpha(0x000000, 0.38f * alpha));
        RenderUtil.drawCircle(ctx, markerX, alphaY + alphaH * 0.5f, 3.25f * scale,
                RenderUtil.withAlpha(0xFFFFFF, 0.96f * alpha));
        RenderUtil.drawCircle(ctx, markerX, alphaY + alphaH * 0.5f, 2.0f * scale,
                RenderUtil.withAlpha(rgb, alpha));
    }

    /**
     * The readout box sits below the last control: at 148 under the alpha bar, which spans 135 to
     * 143, or at 130 without it. Both positions leave 9 units at the bottom of the 182- or
     * 164-unit panel.
     */
    private void renderValueLabels(class_332 ctx, float scale, float alpha) {
        float boxY = setting.hasAlpha() ? panelY + 148.0f * scale : panelY + 130.0f * scale;
        float boxX = panelX + PAD * scale;
        float boxW = panelW - PAD * 2.0f * scale;
        float boxH = 25.0f * scale;
        RenderUtil.drawRoundedRect(ctx, boxX, boxY, boxW, boxH, 5.0f * scale,
                RenderUtil.withAlpha(MenuScreen.INSET_BG, 0.76f * alpha));

        // ARGB is shown as eight uppercase hex digits, with Locale.ROOT so formatting does not
        // depend on the user's locale. RGBA is shown as decimal channel values.
        String argb = String.format(Locale.ROOT, "#%08X", setting.get());
        String rgba = setting.getRed() + ", " + setting.getGreen() + ", "
                + setting.getBlue() + ", " + setting.getAlpha();
        CustomFontRenderer.drawText(ctx, "ARGB", boxX + 5.0f * scale, boxY + 4.1f * scale,
                5.8f * scale, RenderUtil.withAlpha(0xFF7D778A, 0.82f * alpha),
                CustomFontRenderer.FontWeight.SEMIBOLD);
        CustomFontRenderer.drawRightText(ctx, argb, boxX + boxW - 5.0f * scale, boxY + 4.1f * scale,
                5.8f * scale, RenderUtil.withAlpha(0xFFF4F1FA, 0.96f * alpha),
                CustomFontRenderer.FontWeight.REGULAR);
        CustomFontRenderer.drawText(ctx, "RGBA", boxX + 5.0f * scale, boxY + 15.2f * scale,
                5.5f * scale, RenderUtil.withAlpha(0xFF7D778A, 0.82f * alpha),
                CustomFontRenderer.FontWeight.SEMIBOLD);
        CustomFontRenderer.drawRightText(ctx, rgba, boxX + boxW - 5.0f * scale,
                boxY + 15.2f * scale, 5.5f * scale, RenderUtil.withAlpha(0xFFB9B3C7, 0.95f * alpha),
                CustomFontRenderer.FontWeight.REGULAR);
    }

    private void drawCheckerboard(class_332 ctx, float x, float y, float width, float height,
                                  float cell, float alpha) {
        if (width <= 0.0f || height <= 0.0f || cell <= 0.0f) {
            return;
        }
        int columns = Math.max(1, (int) Math.ceil(width / cell));
        int rows = Math.max(1, (int) Math.ceil(height / cell));
        int light = RenderUtil.withAlpha(0xC8C4D2, 0.82f * alpha);
        int dark = RenderUtil.withAlpha(0x666172, 0.82f * alpha);

        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.setShader(class_10142.field_53876);
        Matrix4f matrix = ctx.method_51448().method_23760().method_23761();
        class_287 buffer = class_289.method_1348().method_60827(
                class_293.class_5596.field_27382, class_290.field_1576);
        for (int row = 0; row < rows; row++) {
            float cellY = y + row * cell;
            float cellH = Math.min(cell, y + height - cellY);
            for (int column = 0; column < columns; column++) {
                float cellX = x + column * cell;
                float cellW = Math.min(cell, x + width - cellX);
                int color = ((row + column) & 1) == 0 ? light : dark;
                checkerQuad(buffer, matrix, cellX, cellY, cellW, cellH, color);
            }
        }
        class_286.method_43433(buffer.method_60800());
        RenderSystem.disableBlend();
    }

    private static void checkerQuad(class_287 buffer, Matrix4f matrix, float x, float y,
                                    float width, float height, int color) {
        float a = ((color >>> 24) & 0xFF) / 255.0f;
        float r = ((color >>> 16) & 0xFF) / 255.0f;
        float g = ((color >>> 8) & 0xFF) / 255.0f;
        float b = (color & 0xFF) / 255.0f;
        buffer.method_22918(matrix, x, y, 0.0f).method_22915(r, g, b, a);
        buffer.method_22918(matrix, x, y + height, 0.0f).method_22915(r, g, b, a);
        buffer.method_22918(matrix, x + width, y + height, 0.0f).method_22915(r, g, b, a);
        buffer.method_22918(matrix, x + width, y, 0.0f).method_22915(r, g, b, a);
    }

    /**
     * Any press inside the panel is consumed, including other buttons and presses on empty space;
     * presses outside return false. Only button 0 edits anything. Targets are tested in this
     * order: theme button, SV square, hue bar, alpha bar.
     */
    public boolean mouseClicked(float mouseX, float mouseY, int button) {
        if (isClosing()) {
            return false;
        }
        if (contains(mouseX, mouseY, panelX, panelY, panelW, panelH)) {
            if (button != 0) {
                return true;
            }
            if (contains(mouseX, mouseY, themeX, themeY, themeW, themeH)) {
                applyThemeAccent();
                return true;
            }
            if (contains(mouseX, mouseY, svX, svY, svSize, svSize)) {
                dragPart = DRAG_SV;
                updateSv(mouseX, mouseY);
                return true;
            }
            // The hue hit area extends 2 units past each side of the bar, matching the marker,
            // which overhangs it.
            if (contains(mouseX, mouseY, hueX - 2.0f * lastScale, hueY, hueW + 4.0f * lastScale, hueH)) {
                dragPart = DRAG_HUE;
                updateHue(mouseY);
                return true;
            }
            // Only active for alpha settings; the hit area extends 2 units above and below the
            // 8-unit bar.
            if (setting.hasAlpha() && contains(mouseX, mouseY, alphaX, alphaY - 2.0f * lastScale,
                    alphaW, alphaH + 4.0f * lastScale)) {
                dragPart = DRAG_ALPHA;
                updateAlpha(mouseX);
            }
            return true;
        }
        return false;
    }

    /**
     * Keeps editing the control the press started on, even after the pointer leaves it, because
     * the update methods clamp positions to the control's edges. Returns false when no drag is
     * active.
     */
    public boolean mouseDragged(float mouseX, float mouseY) {
        if (isClosing()) {
            return false;
        }
        switch (dragPart) {
            case DRAG_SV:
                updateSv(mouseX, mouseY);
                return true;
            case DRAG_HUE:
                updateHue(mouseY);
                return true;
            case DRAG_ALPHA:
                updateAlpha(mouseX);
                return true;
            default:
                return false;
        }
    }

    /**
     * Ends any drag, after which syncExternalChange may again replace the HSB fields from the
     * setting.
     */
    public void mouseReleased() {
        dragPart = DRAG_NONE;
    }

    /**
     * Maps the pointer to saturation (left to right) and brightness (bottom to top), each clamped
     * to 0..1. Math.max(1, size) guards against dividing by a zero or sub-unit size.
     */
    private void updateSv(float mouseX, float mouseY) {
        saturation = clamp((mouseX - svX) / Math.max(1.0f, svSize));
        brightness = 1.0f - clamp((mouseY - svY) / Math.max(1.0f, svSize));
        writeHsbPreservingAlpha();
    }

    private void updateHue(float mouseY) {
        hue = clamp((mouseY - hueY) / Math.max(1.0f, hueH));
        writeHsbPreservingAlpha();
    }

    /**
     * Alpha is stored as a byte, so 0.5 becomes round(127.5) = 128. alphaValue is then re-read
     * from the setting so the marker sits on the stored value.
     */
    private void updateAlpha(float mouseX) {
        if (!setting.hasAlpha()) {
            return;
        }
        alphaValue = clamp((mouseX - alphaX) / Math.max(1.0f, alphaW));
        setting.setAlpha(Math.round(alphaValue * 255.0f));
        // Recorded so the next render does not take this write for a change made elsewhere.
        observedArgb = setting.get();
        alphaValue = setting.getAlphaF();
    }

    /**
     * Converts the float HSB to RGB, drops the alpha byte that HSBtoRGB supplies, and recombines
     * the result with the setting's current alpha. Hue and SV drags therefore never change
     * transparency.
     */
    private void writeHsbPreservingAlpha() {
        int preservedAlpha = setting.getAlpha();
        int rgb = Color.HSBtoRGB(hue, saturation, brightness) & 0x00FFFFFF;
        setting.set((preservedAlpha << 24) | rgb);
        observedArgb = setting.get();
        alphaValue = setting.getAlphaF();
    }

    /**
     * Copies the RGB of the GUI accent. Alpha settings keep their alpha and others get 255; the
     * HSB fields are then rebuilt from the new color.
     */
    private void applyThemeAccent() {
        int preservedAlpha = setting.hasAlpha() ? setting.getAlpha() : 255;
        setting.set((preservedAlpha << 24) | (CustomTheme.guiAccent() & 0x00FFFFFF));
        syncFromSetting();
    }

    /**
     * Skipped during a drag so the exact float HSB under the pointer is not replaced by values
     * round-tripped through 8-bit RGB.
     */
    private void syncExternalChange() {
        if (dragPart == DRAG_NONE && setting.get() != observedArgb) {
            syncFromSetting();
        }
    }

    /**
     * Rebuilds HSB and alpha from the setting. For a grey color, with saturation near 0, the hue
     * from RGBtoHSB carries no information, so the previous hue is kept and the hue marker does
     * not jump. The new hue is still taken when observedArgb is 0, as on the first call from the
     * constructor.
     */
    private void syncFromSetting() {
        float oldHue = hue;
        float[] hsb = Color.RGBtoHSB(setting.getRed(), setting.getGreen(), setting.getBlue(), null);
        if (hsb[1] > 0.0001f || observedArgb == 0) {
            hue = hsb[0];
        } else {
            hue = oldHue;
        }
        saturation = hsb[1];
        brightness = hsb[2];
        // Opaque settings always report full alpha, so the swatch and alpha state treat them as
        // solid.
        alphaValue = setting.hasAlpha() ? setting.getAlphaF() : 1.0f;
        observedArgb = setting.get();
    }

    /**
     * Places the panel 10 units right of the anchor and 20 above it, flipping to the left side if
     * it would cross the right margin, then clamps it inside a 7-unit margin. Example at scale 1
     * with anchorX 300 and width 400: 310 + 134 exceeds 393, so x becomes 300 - 134 - 10 = 156,
     * which is under the limit of 259.
     */
    private void updateLayout(float scale) {
        lastScale = scale;
        panelW = BASE_W * scale;
        panelH = (setting.hasAlpha() ? BASE_H_ALPHA : BASE_H_OPAQUE) * scale;

        float margin = 7.0f * scale;
        float anchorGap = 10.0f * scale;
        float preferredX = anchorX + anchorGap;
        if (preferredX + panelW > virtualW - margin) {
            preferredX = anchorX - panelW - anchorGap;
        }
        // Math.max keeps each limit at least equal to the margin when the panel is larger than the
        // space, so clamping pins the panel to the top-left margin.
        float maxX = Math.max(margin, virtualW - margin - panelW);
        float maxY = Math.max(margin, virtualH - margin - panelH);
        panelX = clamp(preferredX, margin, maxX);
        panelY = clamp(anchorY - 20.0f * scale, margin, maxY);

        // Every control is an offset from the panel origin. The hue bar sits 6 units right of the
        // SV square and shares its top and height.
        svX = panelX + PAD * scale;
        svY = panelY + 30.0f * scale;
        svSize = SV_SIZE * scale;
        hueX = svX + svSize + HUE_GAP * scale;
        hueY = svY;
        hueW = HUE_W * scale;
        hueH = svSize;

        themeW = 29.0f * scale;
        themeH = 12.0f * scale;
        // The theme button ends 4 units left of the 14-unit preview swatch that renderHeader
        // draws.
        themeX = panelX + panelW - PAD * scale - 14.0f * scale - 4.0f * scale - themeW;
        themeY = panelY + 7.0f * scale;
        // Hover eases toward 1 or 0 on each call, using the mouse position stored by render.
        themeHover = RenderUtil.animate(themeHover,
                contains(lastMouseX, lastMouseY, themeX, themeY, themeW, themeH) ? 1.0f : 0.0f,
                0.28f, RenderUtil.getFrameDelta());

        alphaX = panelX + PAD * scale;
        alphaY = panelY + 135.0f * scale;
        alphaW = panelW - PAD * 2.0f * scale;
        alphaH = BAR_H * scale;
    }

    /**
     * Edges count as inside.
     */
    private static boolean contains(float x, float y, float left, float top, float width, float height) {
        return x >= left && x <= left + width && y >= top && y <= top + height;
    }

    private static float clamp(float value) {
        return Math.max(0.0f, Math.min(1.0f, value));
    }

    /**
     * If the range is inverted, min is returned.
     */
    private static float clamp(float value, float min, float max) {
        if (max < min) {
            return min;
        }
        return Math.max(min, Math.min(max, value));
    }
}
