/*
 * Provides an abstract full-screen tool panel with three areas: a header holding an icon, a title,
 * a status or notice line and a search box; a scrollable list of rows on the left; and an action
 * panel on the right that subclasses draw. method_25426 resets the per-open state and then calls
 * onOpen. Each method_25394 call advances an open or close animation by wall-clock time, builds a
 * Layout from the window size, filters rows() by the search text, keeps selectedId on a visible
 * row and draws the panel. The mouse handlers rebuild the same Layout at full ease for
 * hit-testing, and key and character input go to whichever TextBox holds focus.
 */
package fun.quasaza.ui.clienttools;

import com.mojang.blaze3d.systems.RenderSystem;

import fun.quasaza.systems.modules.modules.client.CustomTheme;
import fun.quasaza.systems.modules.modules.visual.MouseParticles;
import fun.quasaza.ui.clickgui.MenuScreen;
import fun.quasaza.utils.font.CustomFontRenderer;
import fun.quasaza.utils.render.RenderUtil;
import fun.quasaza.utils.render.StencilUtil;
import fun.quasaza.utils.render.blur.GlassUtil;
import fun.quasaza.utils.sound.EnoughSoundPlayer;
import fun.quasaza.utils.system.ClientLanguage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_437;

public abstract class ClientToolScreen extends class_437 {
    protected static final String ICON_SEARCH = "\uf108";
    protected static final String ICON_PLUS = "\uf111";
    protected static final String ICON_TRASH = "\uf10f";
    protected static final String ICON_SAVE = "\uf10e";
    protected static final String ICON_LOAD = "\uf11b";
    protected static final String ICON_FOLDER = "\uf110";
    protected static final String ICON_PIN = "\uf147";
    protected static final String ICON_CROSSHAIR = "\uf13c";

    /**
     * Panel size at scale 1. resolveScale divides the window size, less a 24 px margin, by these
     * values.
     */
    private static final float BASE_W = 430.0f;
    private static final float BASE_H = 255.0f;
    private static final float HEADER_H = 45.0f;
    private static final float ROW_H = 30.0f;
    private static final float RADIUS = 10.0f;
    private static final int PANEL_BG = 0xCC000000;
    private static final int HEADER_BG = 0x8C000000;
    private static final int LIST_BG = 0xA6000000;
    private static final int ACTION_BG = 0xA6000000;
    private static final int INPUT_BG = 0xD0060709;
    private static final int INPUT_FOCUSED = 0xD80C0E12;
    private static final int ROW_BG = 0x99000000;
    private static final int ROW_HOVER = 0xB00A0C10;
    private static final int ROW_SELECTED = 0xC00E1015;
    private static final int BUTTON_BG = 0xC00B0D11;
    private static final int BUTTON_HOVER = 0xD012151A;
    private static final int BUTTON_DISABLED = 0x90000000;
    /**
     * Durations in milliseconds that getProgress uses for the fade-in and the fade-out.
     */
    private static final long OPEN_MS = 220L;
    private static final long CLOSE_MS = 170L;

    protected final TextBox searchBox = new TextBox("search", "", ClientLanguage.text("ui.client_tools.search_placeholder", "Search..."));
    /**
     * Animation values are keyed by row or button id, so two rows or buttons that share an id also
     * share one animated value.
     */
    private final Map<String, Float> rowHoverAnims = new HashMap<>();
    private final Map<String, Float> buttonHoverAnims = new HashMap<>();
    private final Map<String, Float> buttonPressAnims = new HashMap<>();

    private long openStartMs;
    private long closeStartMs;
    private boolean closing;
    private float scrollOffset;
    private float scrollTarget;
    private float maxScroll;
    /**
     * Receives key and character input. While this is null, typed characters are swallowed and
     * nothing is edited.
     */
    private TextBox focusedBox;
    protected String selectedId = "";
    private String notice = "";
    private boolean noticeGood = true;
    private long noticeStartMs = 0L;
    /**
     * Captured at construction. It is restored once the close animation reaches zero.
     */
    private class_437 parentScreen;

    protected ClientToolScreen(String title) {
        super(class_2561.method_43470(title));
        class_310 client = class_310.method_1551();
        // Whatever screen is current when this object is built becomes the screen returned to on
        // close.
        parentScreen = client == null ? null : client.field_1755;
    }

    /**
     * Clears every per-open field so that reopening the same instance starts fresh. onOpen runs
     * last, so a subclass sees the cleared state. The new openStartMs restarts the fade-in.
     */
    protected void method_25426() {
        super.method_25426();
        MenuScreen.syncTheme();
        openStartMs = System.currentTimeMillis();
        closeStartMs = 0L;
        closing = false;
        scrollOffset = 0.0f;
        scrollTarget = 0.0f;
        maxScroll = 0.0f;
        focusedBox = null;
        searchBox.text = "";
        searchBox.cursor = 0;
        selectedId = "";
        notice = "";
        onOpen();
    }

    protected void onOpen() {
    }

    public boolean method_25421() {
        return false;
    }

    public void method_25420(class_332 ctx, int mouseX, int mouseY, float delta) {
    }

    public boolean method_25422() {
        return false;
    }

    public void method_25394(class_332 ctx, int mouseX, int mouseY, float delta) {
        if (field_22787 == null || field_22787.field_1687 == null) RenderUtil.beginFrame();
        MenuScreen.syncTheme();
        // Reads the blur level from the theme on every frame, so a theme change applies while the
        // screen is open.
        GlassUtil.BLUR_OFFSET = CustomTheme.clickGuiBlurLevel();
        if (CustomTheme.clickGuiBlurEnabled()) {
            GlassUtil.beginFrame();
        } else {
            GlassUtil.skipFrame();
        }
        // Depth test and depth writes are off while the flat panel draws. The depth mask is turned
        // back on at both exits: the early return on close and the normal end.
        RenderSystem.disableDepthTest();
        RenderSystem.depthMask(false);
        RenderSystem.defaultBlendFunc();
        RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);

        long now = System.currentTimeMillis();
        float progress = getProgress(now);
        // Once closing has faded to about zero, the screen switches to parentScreen, but only if
        // this is still the current screen. Passing null when parentScreen is this avoids
        // reopening itself.
        if (closing && progress <= 0.001f) {
            if (field_22787 != null && field_22787.field_1755 == this) field_22787.method_1507(parentScreen == this ? null : parentScreen);
            RenderSystem.depthMask(true);
            return;
        }

        // ease drives the vertical slide and alpha drives the fade, both from the same 0 to 1
        // progress.
        float ease = RenderUtil.easeInOutCubic(progress);
        float alpha = RenderUtil.easeOutQuad(progress);
        float scale = resolveScale();
        Layout layout = layout(scale, ease);
        // The filtered list is built once per frame and shared by ensureSelection and all drawing
        // calls.
        List<ToolRow> rows = filteredRows();
        ensureSelection(rows);
        drawPanel(ctx, layout, rows, mouseX, mouseY, alpha, scale);

        RenderSystem.depthMask(true);
        StencilUtil.resetRenderState();
        MouseParticles.renderScreen(ctx, mouseX, mouseY, delta);
    }

    /**
     * While opening, returns a value that ramps from 0 to 1 over OPEN_MS; 110 ms after opening it
     * gives 0.5. While closing, it falls from 1 to 0 over CLOSE_MS; 85 ms in it gives 0.5. Closing
     * always starts from 1, whatever the open progress was.
     */
    private float getProgress(long now) {
        if (closing) {
            float t = (now - closeStartMs) / (float) CLOSE_MS;
            return 1.0f - clamp(t);
        }
        return clamp((now - openStartMs) / (float) OPEN_MS);
    }

    /**
     * Takes the smaller of the width and height ratios, capped at 1 and floored at 0.62. For a
     * 300x200 window, byWidth = 276/430 ≈ 0.642 and byHeight = 176/255 ≈ 0.690, so the scale is
     * 0.642. At the floor, the panel can be larger than the window.
     */
    private float resolveScale() {
        float byWidth = (field_22789 - 24.0f) / BASE_W;
        float byHeight = (field_22790 - 24.0f) / BASE_H;
        return Math.min(1.0f, Math.max(0.62f, Math.min(byWidth, byHeight)));
    }

    /**
     * Centres the panel. At scale 1 the list is 252 px wide starting at x+12, and the action panel
     * starts at x+276 and takes the remaining 142 px up to the right padding. Both areas are
     * 255−45−20 = 190 px tall.
     */
    private Layout layout(float scale, float ease) {
        float w = BASE_W * scale;
        float h = BASE_H * scale;
        float x = (field_22789 - w) * 0.5f;
        // At ease 0 the panel sits RADIUS*scale px lower and slides up to centre as ease reaches
        // 1.
        float y = (field_22790 - h) * 0.5f + (1.0f - ease) * RADIUS * scale;
        float pad = 12.0f * scale;
        float headerH = HEADER_H * scale;
        float listX = x + pad;
        float listY = y + headerH + 8.0f * scale;
        float listW = 252.0f * scale;
        float listH = h - headerH - 20.0f * scale;
        float actionX = listX + listW + 12.0f * scale;
        float actionY = listY;
        float actionW = (x + w - pad) - actionX;
        float actionH = listH;
        return new Layout(x, y, w, h, pad, headerH, listX, listY, listW, listH, actionX, actionY, actionW, actionH, scale);
    }

    private void drawPanel(class_332 ctx, Layout l, List<ToolRow> rows, int mx, int my, float alpha, float scale) {
        // Draws in layers: the glass blur first, then the PANEL_BG tint, then the header fill with
        // only its top two corners rounded.
        GlassUtil.drawGlassPanel(ctx, l.x, l.y, l.w, l.h, RADIUS * scale, 0, alpha * 0.68f, alpha);
        RenderUtil.drawRoundedRect(ctx, l.x, l.y, l.w, l.h, RADIUS * scale, PANEL_BG);
        RenderUtil.drawRoundedRect(ctx, l.x, l.y, l.w, l.headerH, RADIUS * scale, RADIUS * scale, 0.0f, 0.0f, HEADER_BG);
        drawHeader(ctx, l, rows.size(), mx, my, alpha);
        drawList(ctx, l, rows, mx, my, alpha);
        drawActionPanel(ctx, l, mx, my, alpha);
    }

    private void drawHeader(class_332 ctx, Layout l, int count, int mx, int my, float alpha) {
        float iconSize = 20.0f * l.scale;
        float iconX = l.x + l.pad;
        float iconY = l.y + 12.0f * l.scale;
        CustomFontRenderer.drawText(ctx, icon(), iconX, iconY + 1.0f * l.scale, iconSize,
            RenderUtil.withAlpha(MenuScreen.ACCENT_LIGHT, alpha), CustomFontRenderer.FontWeight.SOLAR_ICONS);

        float titleX = iconX + iconSize + 8.0f * l.scale;
        CustomFontRenderer.drawText(ctx, title(), titleX, l.y + 9.0f * l.scale, 10.5f * l.scale,
            RenderUtil.withAlpha(0xFFF4F1FA, alpha), CustomFontRenderer.FontWeight.SEMIBOLD);
        // A live notice replaces the status text for 1600 ms. Its colour is the accent for good
        // notices and the warning colour otherwise; the muted colour is used when no notice is
        // active.
        String detail = activeNotice();
        if (detail == null || detail.isBlank()) detail = statusText(count);
        int detailColor = activeNotice() == null ? 0xFF7D778A : (noticeGood ? MenuScreen.ACCENT_LIGHT : 0xFFFF6F87);
        CustomFontRenderer.drawText(ctx, detail, titleX, l.y + 25.0f * l.scale, 6.3f * l.scale,
            RenderUtil.withAlpha(detailColor, alpha * 0.92f), CustomFontRenderer.FontWeight.REGULAR);

        // This search box geometry is repeated in method_25402 for hit-testing, so the two must
        // change together.
        float searchW = 145.0f * l.scale;
        float searchH = 17.0f * l.scale;
        float searchX = l.x + l.w - l.pad - searchW;
        float searchY = l.y + 14.0f * l.scale;
        drawTextBox(ctx, searchBox, searchX, searchY, searchW, searchH, alpha, mx, my, false);
        CustomFontRenderer.drawText(ctx, ICON_SEARCH, searchX + 5.0f * l.scale, searchY + 4.2f * l.scale, 8.5f * l.scale,
            RenderUtil.withAlpha(0xFF7D778A, alpha * 0.82f), CustomFontRenderer.FontWeight.SOLAR_ICONS);

        RenderUtil.drawRect(ctx, l.x + l.pad, l.y + l.headerH - 0.5f * l.scale, l.w - l.pad * 2.0f, 0.5f * l.scale,
            RenderUtil.withAlpha(0x00FFFFFF, alpha * 0.07f));
    }

    /**
     * Returns null when the notice is blank or more than 1600 ms old, which switches the header
     * back to statusText.
     */
    private String activeNotice() {
        if (notice.isBlank() || System.currentTimeMillis() - noticeStartMs > 1600L) return null;
        return notice;
    }

    private void drawList(class_332 ctx, Layout l, List<ToolRow> rows, int mx, int my, float alpha) {
        RenderUtil.drawRoundedRect(ctx, l.listX, l.listY, l.listW, l.listH, 8.0f * l.scale, LIST_BG);
        float frameDelta = RenderUtil.getFrameDelta();
        // maxScroll is the content height minus the visible inner height, which excludes a 4 px
        // inset at the top and bottom. At scale 1 with listH 190, 10 rows give 300 − 182 = 118.
        // Six rows give 180 − 182, which floors at 0.
        maxScroll = Math.max(0.0f, rows.size() * ROW_H * l.scale - (l.listH - 8.0f * l.scale));
        // The scroll target is never positive: 0 is the top and −maxScroll is the bottom. It is
        // re-clamped every frame, so a list that shrinks, for example while typing a search, pulls
        // the target back into range.
        scrollTarget = clamp(scrollTarget, -maxScroll, 0.0f);
        // scrollOffset eases toward the target using the frame delta instead of jumping.
        scrollOffset = RenderUtil.animate(scrollOffset, scrollTarget, 0.32f, frameDelta);

        // maxScroll has already been updated, so an empty list also resets scrolling limits.
        if (rows.isEmpty()) {
            drawEmptyState(ctx, l, alpha);
            return;
        }

        ctx.method_51452();
        // Clips rows to the inner list area so that partly scrolled rows are cut at the insets.
        StencilUtil.enableScissor(l.listX, l.listY + 4.0f * l.scale, l.listW, l.listH - 8.0f * l.scale);
        float y = l.listY + 4.0f * l.scale + scrollOffset;
        for (ToolRow row : rows) {
            // Only rows that overlap the list bounds are drawn. Every row still advances y, so the
            // drawn positions match the stepping that method_25402 uses for clicks.
            if (y + ROW_H * l.scale >= l.listY && y <= l.listY + l.listH) {
                drawRow(ctx, l, row, l.listX + 4.0f * l.scale, y, l.listW - 8.0f * l.scale, ROW_H * l.scale, mx, my, alpha);
            }
            y += ROW_H * l.scale;
        }
        ctx.method_51452();
        StencilUtil.disableScissor();
    }

    /**
     * Centres the empty-state text horizontally by measuring its width at the same size and weight
     * used to draw it.
     */
    private void drawEmptyState(class_332 ctx, Layout l, float alpha) {
        String text = emptyText();
        float textW = CustomFontRenderer.getTextWidth(text, 7.2f * l.scale, CustomFontRenderer.FontWeight.REGULAR);
        CustomFontRenderer.drawText(ctx, text, l.listX + (l.listW - textW) * 0.5f, l.listY + l.listH * 0.5f - 4.0f * l.scale,
            7.2f * l.scale, RenderUtil.withAlpha(0xFF7D778A, alpha * 0.82f), CustomFontRenderer.FontWeight.REGULAR);
    }

    /**
     * The background gives priority to the selected colour, then hover, then plain. The 0.04
     * threshold switches to the hover colour as soon as the hover animation starts and keeps it
     * until the animation has almost faded.
     */
    private void drawRow(class_332 ctx, Layout l, ToolRow row, float x, float y, float w, float h, int mx, int my, float alpha) {
        boolean hovered = mx >= x && mx <= x + w && my >= y && my <= y + h;
        boolean selected = row.id().equals(selectedId);
        float frameDelta = RenderUtil.getFrameDelta();
        float hover = RenderUtil.animate(rowHoverAnims.getOrDefault(row.id(), 0.0f), hovered ? 1.0f : 0.0f, 0.45f, frameDelta);
        rowHoverAnims.put(row.id(), hover);
        int bg = selected ? ROW_SELECTED : (hover > 0.04f ? ROW_HOVER : ROW_BG);
        RenderUtil.drawRoundedRect(ctx, x, y + 2.0f * l.scale, w, h - 4.0f * l.scale, 6.0f * l.scale, bg);
        drawRowIcon(ctx, l, row, x, y, selected, hover, alpha);

        // rowTextOffset can be overridden to widen or narrow the icon column. The title and
        // subtitle are trimmed to the width that remains after it.
        float textX = x + rowTextOffset(l, row);
        float textWidth = w - rowTextOffset(l, row) - 9.0f * l.scale;
        String title = CustomFontRenderer.trimToWidth(row.title(), textWidth, 7.1f * l.scale, CustomFontRenderer.FontWeight.SEMIBOLD);
        String subtitle = CustomFontRenderer.trimToWidth(row.subtitle(), textWidth, 5.7f * l.scale, CustomFontRenderer.FontWeight.REGULAR);
        CustomFontRenderer.drawText(ctx, title, textX, y + 6.4f * l.scale, 7.1f * l.scale,
            RenderUtil.withAlpha(0xFFF4F1FA, alpha * (selected ? 1.0f : 0.9f)), CustomFontRenderer.FontWeight.SEMIBOLD);
        CustomFontRenderer.drawText(ctx, subtitle, textX, y + 17.1f * l.scale, 5.7f * l.scale,
            RenderUtil.withAlpha(0xFF7D778A, alpha * 0.88f), CustomFontRenderer.FontWeight.REGULAR);
    }

    /**
     * When a row has no icon, the screen's own icon is used. An unselected icon's alpha rises from
     * 0.78 to 0.96 as hover goes from 0 to 1.
     */
    protected void drawRowIcon(class_332 ctx, Layout l, ToolRow row, float x, float y, boolean selected, float hover, float alpha) {
        String rowIcon = row.icon() == null ? icon() : row.icon();
        int iconColor = selected ? MenuScreen.ACCENT_LIGHT : 0xFF7D778A;
        CustomFontRenderer.drawText(ctx, rowIcon, x + 7.0f * l.scale, y + 8.0f * l.scale, 13.0f * l.scale,
            RenderUtil.withAlpha(iconColor, alpha * (selected ? 1.0f : 0.78f + hover * 0.18f)), CustomFontRenderer.FontWeight.SOLAR_ICONS);
    }

    /**
     * The default 26*scale leaves room for the 13*scale icon drawn at x+7*scale.
     */
    protected float rowTextOffset(Layout l, ToolRow row) {
        return 26.0f * l.scale;
    }

    private void drawActionPanel(class_332 ctx, Layout l, int mx, int my, float alpha) {
        RenderUtil.drawRoundedRect(ctx, l.actionX, l.actionY, l.actionW, l.actionH, 8.0f * l.scale, ACTION_BG);
        renderActions(ctx, l, mx, my, alpha);
    }

    /**
     * When a label is shown, it is drawn above the box and the box moves down by 9*scale, so
     * callers must reserve that extra height. The search box gets a 17*scale left padding to clear
     * the magnifier glyph drawn over it in drawHeader.
     */
    protected void drawTextBox(class_332 ctx, TextBox box, float x, float y, float w, float h, float alpha, int mx, int my, boolean label) {
        if (label && !box.label.isBlank()) {
            CustomFontRenderer.drawText(ctx, box.label, x, y, 6.0f * currentScale(), RenderUtil.withAlpha(0xFF7D778A, alpha),
                CustomFontRenderer.FontWeight.REGULAR);
            y += 9.0f * currentScale();
        }
        boolean focused = focusedBox == box;
        int bg = focused ? INPUT_FOCUSED : INPUT_BG;
        float radius = 5.0f * currentScale();
        RenderUtil.drawRoundedRect(ctx, x, y, w, h, radius, bg);
        // An empty box shows its placeholder in the muted colour at lower alpha.
        String display = box.text.isEmpty() ? box.placeholder : box.text;
        int color = box.text.isEmpty() ? 0xFF7D778A : 0xFFF4F1FA;
        float leftPad = box == searchBox ? 17.0f * currentScale() : 6.0f * currentScale();
        float textSize = 6.3f * currentScale();
        float textY = y + (h - textSize) * 0.5f - 0.55f * currentScale();
        String trimmed = CustomFontRenderer.trimToWidth(display, w - leftPad - 5.0f * currentScale(), textSize, CustomFontRenderer.FontWeight.REGULAR);
        RenderUtil.drawAnimatedInputText(ctx, trimmed, x + leftPad, textY, textSize,
            RenderUtil.withAlpha(color, alpha * (box.text.isEmpty() ? 0.82f : 0.98f)),
            CustomFontRenderer.FontWeight.REGULAR, box.typedIndex, box.typedStartMs);
        // The caret blinks, shown during every other 520 ms interval. It is measured on the
        // untrimmed text, so its x is capped at 6*scale inside the right edge. The cursor is
        // clamped because text may be changed outside keyPressed and insert.
        if (focused && (System.currentTimeMillis() / 520L) % 2L == 0L) {
            int cursor = Math.max(0, Math.min(box.cursor, box.text.length()));
            float cursorX = x + leftPad + CustomFontRenderer.getTextWidth(box.text.substring(0, cursor), textSize, CustomFontRenderer.FontWeight.REGULAR);
            cursorX = Math.min(cursorX, x + w - 6.0f * currentScale());
            RenderUtil.drawRect(ctx, cursorX, y + 4.0f * currentScale(), 0.6f * currentScale(), h - 8.0f * currentScale(),
                RenderUtil.withAlpha(0xFFF4F1FA, alpha * 0.86f));
        }
    }

    /**
     * Returns whether the enabled button is under the pointer. The press value decays toward 0
     * each frame after clickButton sets it to 1, shrinking the button by up to 3.5% around its
     * centre. With w = 100 and press = 1, the scale is 0.965, bw is 96.5 and bx is x+1.75.
     */
    protected boolean drawButton(class_332 ctx, String id, String label, String icon, float x, float y, float w, float h, boolean enabled, int mx, int my, float alpha) {
        // A disabled button never reports hover, so it never takes the hover colour.
        boolean hovered = enabled && mx >= x && mx <= x + w && my >= y && my <= y + h;
        float frameDelta = RenderUtil.getFrameDelta();
        float hover = RenderUtil.animate(buttonHoverAnims.getOrDefault(id, 0.0f), hovered ? 1.0f : 0.0f, 0.45f, frameDelta);
        float press = RenderUtil.animate(buttonPressAnims.getOrDefault(id, 0.0f), 0.0f, 0.55f, frameDelta);
        buttonHoverAnims.put(id, hover);
        buttonPressAnims.put(id, press);
        float scale = 1.0f - press * 0.035f;
        float bx = x + w * (1.0f - scale) * 0.5f;
        float by = y + h * (1.0f - scale) * 0.5f;
        float bw = w * scale;
        float bh = h * scale;
        int bg = enabled ? (hover > 0.04f ? BUTTON_HOVER : BUTTON_BG) : BUTTON_DISABLED;
        RenderUtil.drawRoundedRect(ctx, bx, by, bw, bh, 5.0f * currentScale(), bg);
        float textSize = 6.2f * currentScale();
        float textY = by + (bh - textSize) * 0.5f - 0.55f * currentScale();
        if (icon != null) {
            CustomFontRenderer.drawText(ctx, icon, bx + 6.0f * currentScale(), by + (bh - 8.5f * currentScale()) * 0.5f,
                8.5f * currentScale(), RenderUtil.withAlpha(enabled ? 0xFFF4F1FA : 0xFF7D778A, alpha * (enabled ? 0.92f : 0.45f)),
                CustomFontRenderer.FontWeight.SOLAR_ICONS);
        }
        // With an icon, the label is left-aligned 18*scale in; without one, it is centred on the
        // button's midpoint.
        float textX = icon == null ? bx + bw * 0.5f : bx + 18.0f * currentScale();
        String trimmed = CustomFontRenderer.trimToWidth(label, icon == null ? bw - 10.0f * currentScale() : bw - 23.0f * currentScale(), textSize, CustomFontRenderer.FontWeight.SEMIBOLD);
        if (icon == null) {
            CustomFontRenderer.drawCenteredText(ctx, trimmed, textX, textY, textSize, RenderUtil.withAlpha(enabled ? 0xFFF4F1FA : 0xFF7D778A, alpha),
                CustomFontRenderer.FontWeight.SEMIBOLD);
        } else {
            CustomFontRenderer.drawText(ctx, trimmed, textX, textY, textSize, RenderUtil.withAlpha(enabled ? 0xFFF4F1FA : 0xFF7D778A, alpha),
                CustomFontRenderer.FontWeight.SEMIBOLD);
        }
        return hovered;
    }

    /**
     * The id must match the one given to drawButton so that the press animation plays on the right
     * button. The hit test uses the unshrunk rectangle.
     */
    protected boolean clickButton(String id, float mx, float my, float x, float y, float w, float h, boolean enabled) {
        if (!enabled || mx < x || mx > x + w || my < y || my > y + h) return false;
        buttonPressAnims.put(id, 1.0f);
        EnoughSoundPlayer.playScroll();
        return true;
    }

    /**
     * A hit focuses the box and places the cursor after the last character.
     */
    protected boolean clickTextBox(TextBox box, float mx, float my, float x, float y, float w, float h) {
        if (mx < x || mx > x + w || my < y || my > y + h) return false;
        focusedBox = box;
        box.cursor = box.text.length();
        return true;
    }

    /**
     * Only left clicks (button 0) are handled, and only while not closing. The Layout is built at
     * ease 1, so hits are tested against the settled panel even mid-slide. The order is search
     * box, then rows, then the subclass actions, then clearing focus. Every path returns true, so
     * clicks never reach the parent handler.
     */
    public boolean method_25402(double mouseX, double mouseY, int button) {
        if (button == 0 && !closing) {
            Layout l = layout(resolveScale(), 1.0f);
            float mx = (float) mouseX;
            float my = (float) mouseY;
            float searchW = 145.0f * l.scale;
            float searchH = 17.0f * l.scale;
            float searchX = l.x + l.w - l.pad - searchW;
            float searchY = l.y + 14.0f * l.scale;
            if (clickTextBox(searchBox, mx, my, searchX, searchY, searchW, searchH)) return true;

            List<ToolRow> rows = filteredRows();
            if (mx >= l.listX && mx <= l.listX + l.listW && my >= l.listY && my <= l.listY + l.listH) {
                // Walks rows with the same start point and ROW_H stepping as drawList, including
                // the current scrollOffset, so the hit row is the one drawn under the pointer.
                float y = l.listY + 4.0f * l.scale + scrollOffset;
                for (ToolRow row : rows) {
                    if (my >= y && my <= y + ROW_H * l.scale) {
                        selectedId = row.id();
                        onRowSelected(row);
                        // Selecting a row drops text focus, so later keys no longer edit the
                        // search box.
                        focusedBox = null;
                        EnoughSoundPlayer.playScroll();
                        return true;
                    }
                    y += ROW_H * l.scale;
                }
            }
            if (handleActionClick(mx, my, l)) return true;
            focusedBox = null;
            return true;
        }
        return true;
    }

    /**
     * Inside the list, each wheel unit moves the target by 0.85 rows; at scale 1 that is 25.5 px.
     * A positive verticalAmount moves toward the top. Outside the list, the event goes to super.
     */
    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        Layout l = layout(resolveScale(), 1.0f);
        if (mouseX >= l.listX && mouseX <= l.listX + l.listW && mouseY >= l.listY && mouseY <= l.listY + l.listH) {
            scrollTarget += (float) (verticalAmount * ROW_H * 0.85f * l.scale);
            scrollTarget = clamp(scrollTarget, -maxScroll, 0.0f);
            EnoughSoundPlayer.playScroll();
            return true;
        }
        return super.method_25401(mouseX, mouseY, horizontalAmount, verticalAmount);
    }

    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        // 256 is the escape key
        if (keyCode == 256) {
            startClosing();
            return true;
        }
        // While a box is focused, every key goes to it; otherwise keys are consumed here.
        if (focusedBox != null) return focusedBox.keyPressed(keyCode);
        return true;
    }

    public boolean method_25400(char chr, int modifiers) {
        // Control characters are filtered out so that backspace and enter are handled only through
        // the key path.
        if (focusedBox != null && !Character.isISOControl(chr)) {
            focusedBox.insert(chr);
            return true;
        }
        return true;
    }

    /**
     * Repeated calls are ignored once closing. Clearing focus stops typing during the fade. The
     * screen switch itself happens in method_25394 when progress reaches zero.
     */
    protected void startClosing() {
        if (closing) return;
        closing = true;
        closeStartMs = System.currentTimeMillis();
        focusedBox = null;
    }

    /**
     * A null text becomes empty, which activeNotice treats as no notice. Each call restarts the
     * 1600 ms display window, and a failure also plays the warning sound.
     */
    protected void notifyStatus(String text, boolean good) {
        notice = text == null ? "" : text;
        noticeGood = good;
        noticeStartMs = System.currentTimeMillis();
        if (!good) EnoughSoundPlayer.playWarn();
    }

    protected float currentScale() {
        return resolveScale();
    }

    /**
     * Keeps rows whose title or subtitle contains the trimmed query, ignoring case, in their
     * original order; an empty query keeps them all. Both title and subtitle must be non-null
     * because each is lowercased. rows() runs on every call, which includes each frame, each click
     * and each selectedRow call.
     */
    protected List<ToolRow> filteredRows() {
        String query = searchBox.text.trim().toLowerCase(Locale.ROOT);
        List<ToolRow> rows = new ArrayList<>();
        for (ToolRow row : rows()) {
            if (query.isEmpty() || row.title().toLowerCase(Locale.ROOT).contains(query) || row.subtitle().toLowerCase(Locale.ROOT).contains(query)) rows.add(row);
        }
        return rows;
    }

    /**
     * If the selected id is not among the visible rows, the first visible row is selected, or ""
     * when there are none. For example, a search that hides the selection moves it to the first
     * match. onRowSelected is not called for this change.
     */
    private void ensureSelection(List<ToolRow> rows) {
        if (rows.stream().noneMatch(row -> row.id().equals(selectedId))) {
            selectedId = rows.isEmpty() ? "" : rows.get(0).id();
        }
    }

    /**
     * Returns null when nothing is selected or the selected row is filtered out.
     */
    protected ToolRow selectedRow() {
        return filteredRows().stream().filter(row -> row.id().equals(selectedId)).findFirst().orElse(null);
    }

    protected abstract String icon();

    protected abstract String title();

    protected abstract String statusText(int count);

    protected abstract String emptyText();

    /**
     * Row ids key both the selection and the hover animation, so rows that share an id are
     * selected and animated together.
     */
    protected abstract List<ToolRow> rows();

    /**
     * Called after the action panel background is drawn. handleActionClick receives the full-ease
     * Layout, so subclasses must compute the same rectangles from it in both methods.
     */
    protected abstract void renderActions(class_332 ctx, Layout l, int mx, int my, float alpha);

    protected abstract boolean handleActionClick(float mx, float my, Layout l);

    protected void onRowSelected(ToolRow row) {
    }

    /**
     * Limits progress values to the range 0 to 1.
     */
    protected static float clamp(float value) {
        return Math.max(0.0f, Math.min(1.0f, value));
    }

    protected static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * Every value is in screen pixels and already multiplied by scale, except scale itself.
     */
    protected record Layout(float x, float y, float w, float h, float pad, float headerH, float listX, float listY,
                          float listW, float listH, float actionX, float actionY, float actionW, float actionH,
                          float scale) {
    }

    /**
     * A null icon makes drawRowIcon fall back to the screen icon.
     */
    protected record ToolRow(String id, String title, String subtitle, String icon) {
    }

    /**
     * Only the enclosing screen edits the cursor and typing state, through insert and keyPressed.
     * Subclasses can read and replace the text.
     */
    protected static final class TextBox {
        private final String id;
        private final String label;
        private final String placeholder;
        protected String text = "";
        private int cursor = 0;
        /**
         * Stays −1 until the first insert. It is then passed with typedStartMs to
         * drawAnimatedInputText on each draw.
         */
        private int typedIndex = -1;
        private long typedStartMs = 0L;

        public TextBox(String id, String label, String placeholder) {
            this.id = id;
            this.label = label == null ? "" : label;
            this.placeholder = placeholder == null ? "" : placeholder;
        }

        public String id() {
            return id;
        }

        /**
         * Returns the trimmed text, while the field keeps surrounding spaces for editing and
         * display.
         */
        public String text() {
            return text.trim();
        }

        /**
         * Null becomes empty and the cursor moves to the end. typedIndex is left unchanged.
         */
        public void setText(String text) {
            this.text = text == null ? "" : text;
            this.cursor = this.text.length();
        }

        /**
         * Inserts at the clamped cursor and records the position and time for the typing
         * animation. For "ab" with the cursor at 1, typing x gives "axb" with typedIndex 1 and the
         * cursor at 2.
         */
        private void insert(char chr) {
            cursor = Math.max(0, Math.min(cursor, text.length()));
            text = text.substring(0, cursor) + chr + text.substring(cursor);
            typedIndex = cursor;
            typedStartMs = System.currentTimeMillis();
            cursor++;
        }

        // Key codes are GLFW: enter, keypad enter, backspace, delete, right, left, home, end
        private boolean keyPressed(int keyCode) {
            // Clamps the cursor first, because setText or a direct text change may have left it
            // past the end.
            cursor = Math.max(0, Math.min(cursor, text.length()));
            switch (keyCode) {
                // Enter keys are consumed without any action.
                case 257, 335 -> {
                    return true;
                }
                case 259 -> {
                    if (cursor > 0) {
                        // Removes the character before the cursor. For "abc" with the cursor at 2,
                        // the result is "ac" with the cursor at 1.
                        text = text.substring(0, cursor - 1) + text.substring(cursor);
                        cursor--;
                    }
                    return true;
                }
                case 261 -> {
                    // Removes the character after the cursor, which stays where it is.
                    if (cursor < text.length()) text = text.substring(0, cursor) + text.substring(cursor + 1);
                    return true;
                }
                case 262 -> {
                    cursor = Math.min(text.length(), cursor + 1);
                    return true;
                }
                case 263 -> {
                    cursor = Math.max(0, cursor - 1);
                    return true;
                }
                case 268 -> {
                    cursor = 0;
                    return true;
                }
                case 269 -> {
                    cursor = text.length();
                    return true;
                }
                // Every other key is also consumed, so a focused box swallows all keys except the
                // one method_25404 checks first.
                default -> {
                    return true;
                }
            }
        }
    }
}
