/*
 * Shows a modal gallery over the custom main menu, with background entries as a scrollable grid of
 * preview cards; clicking a card selects it through MenuBackgroundManager. Each frame, render
 * draws the parent's backdrop, a dim layer and the panel, all scaled by reveal(). reveal eases in
 * over 440 ms after init and out over 320 ms after method_25419; once the close finishes, render
 * hands control back with parent.resumeFromBackgroundPicker. Layout is recomputed from the screen
 * size for every frame and click, with the same vertical offset, so the hit areas match what is
 * drawn. The wheel moves targetScroll, and updateScrollPosition eases the drawn scroll toward it.
 */
package fun.quasaza.ui.screen;

import fun.quasaza.systems.animations.AnimatedFloat;
import fun.quasaza.systems.animations.Easing;
import fun.quasaza.systems.modules.modules.client.CustomTheme;
import fun.quasaza.ui.mainmenu.MenuBackgroundManager;
import fun.quasaza.ui.mainmenu.MenuBackgroundPreviewCache;
import fun.quasaza.utils.font.CustomFontRenderer;
import fun.quasaza.utils.render.RenderUtil;
import fun.quasaza.utils.sound.EnoughSoundPlayer;
import fun.quasaza.utils.system.ClientLanguage;

import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_3532;
import net.minecraft.class_437;

public final class BackgroundPickerScreen extends class_437 {
    private static final int PANEL = 0xFF151519;
    private static final int ACCENT = 0xFF7F94DD;
    private static final int TEXT = 0xFFFFFFFF;
    private static final int MUTED = 0xFFA7A2AE;

    private static final float FOOTER_HEIGHT = 34.0F;
    private static final long OPEN_MS = 440;
    private static final long CLOSE_MS = 320;
    private static final long CARD_APPEAR_MS = 260;

    private final CustomMainMenuScreen parent;
    /**
     * Keyed by entry instance and filled once from ENTRIES in the constructor; render calls
     * hover.get(entry) for every entry in ENTRIES, so the map must cover all of them.
     */
    private final Map<MenuBackgroundManager.Entry, AnimatedFloat> hover = new IdentityHashMap<>();
    private final AnimatedFloat closeHover = new AnimatedFloat(0F, 210, Easing.OUT_QUART);
    /**
     * targetScroll is where wheel input aims, already clamped; scrollPosition is the eased value
     * used for drawing and for card hit tests.
     */
    private float targetScroll;
    private float scrollPosition;
    private long lastScrollFrameNanos;
    private boolean closing;
    private long openedAt;
    private long closeStartedAt;
    /**
     * Holds reveal() at the moment closing starts, so a close during the opening fades out from
     * the partial value rather than from 1.
     */
    private float closeFrom = 1F;

    public BackgroundPickerScreen(CustomMainMenuScreen parent) {
        super(class_2561.method_43470(ClientLanguage.text("ui.background.title", "Выбор фона")));
        this.parent = parent;
        for (MenuBackgroundManager.Entry entry : MenuBackgroundManager.ENTRIES) {
            hover.put(entry, new AnimatedFloat(0, 280, Easing.OUT_QUART));
        }
    }

    @Override
    protected void method_25426() {
        // Timing is reset on every init, and the scroll snaps to its target so that reopening does
        // not animate the list.
        openedAt = System.currentTimeMillis();
        closeStartedAt = 0;
        closeFrom = 1F;
        closing = false;
        scrollPosition = targetScroll;
        lastScrollFrameNanos = System.nanoTime();
    }

    // The default background is skipped; render draws its own backdrop and dim.
    @Override public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
    }

    @Override
    public void method_25394(class_332 ctx, int mouseX, int mouseY, float delta) {
        parent.renderBackgroundPickerBackdrop(ctx);
        float reveal = reveal();
        // Once 320 ms have passed since the close started, control returns to the parent and
        // nothing else is drawn this frame.
        if (closing && System.currentTimeMillis() - closeStartedAt >= CLOSE_MS) {
            parent.resumeFromBackgroundPicker();
            return;
        }
        // Dim the menu behind the panel.
        RenderUtil.drawRect(ctx, 0, 0, this.field_22789, this.field_22790,
                RenderUtil.withAlpha(0xFF000000, reveal * 0.58F));
        Layout base = layout();
        // Settle in from below while revealing.
        Layout l = base.offsetY((1F - reveal) * 11F);
        float scroll = updateScrollPosition();

        float panelAlpha = reveal;
        // Panel with drop shadow, drawn with a temporary squircle exponent.
        float previousExponent = RenderUtil.pushSquircleExponent(3.4F);
        try {
            RenderUtil.drawRoundedRect(ctx, l.x + 1.5F, l.y + 5F, l.w, l.h, 18F,
                    RenderUtil.withAlpha(0xFF000000, panelAlpha * 0.48F));
            RenderUtil.drawRoundedRect(ctx, l.x, l.y, l.w, l.h, 18F, RenderUtil.withAlpha(PANEL, panelAlpha));
        } finally {
            RenderUtil.restoreSquircleExponent(previousExponent);
        }
        renderHeader(ctx, l, mouseX, mouseY, panelAlpha);

        ctx.method_51452();
        // The card area is bounded by the list rectangle from here until method_44380 below, so
        // the cards and the footer share the same bounds.
        ctx.method_44379(Math.round(l.listX), Math.round(l.listY), Math.round(l.listX + l.listW), Math.round(l.listY + l.listH));
        List<MenuBackgroundManager.Entry> entries = MenuBackgroundManager.ENTRIES;
        for (int i = 0; i < entries.size(); i++) {
            MenuBackgroundManager.Entry entry = entries.get(i);
            // Row-major placement: with 3 columns, index 4 lands in column 1, row 1.
            int column = i % l.columns;
            int row = i / l.columns;
            float cardX = l.listX + column * (l.cardW + l.gap);
            float cardY = l.listY + row * (l.cardH + l.gap) - scroll;
            // Cards lying wholly more than 4 px outside the list are skipped for both drawing and
            // preview requests.
            if (cardY + l.cardH < l.listY - 4 || cardY > l.listY + l.listH + 4) continue;
            // The vertical hover range is clipped to the visible list, so the hidden part of a
            // partly scrolled card does not count as hovered.
            boolean isHovered = !closing && mouseX >= cardX && mouseX <= cardX + l.cardW
                    && mouseY >= Math.max(cardY, l.listY) && mouseY <= Math.min(cardY + l.cardH, l.listY + l.listH);
            hover.get(entry).setTarget(isHovered ? 1F : 0F);
            // Called for every visible card on every frame; the cache's cooldown and REQUESTED set
            // keep this to one load per entry.
            MenuBackgroundPreviewCache.request(field_22787, entry);
            float stagger = cardReveal(i, reveal);
            renderCard(ctx, entry, i, cardX, cardY, l.cardW, l.cardH, hover.get(entry).value(), stagger * panelAlpha);
        }
        renderFooter(ctx, l, scroll, panelAlpha);
        ctx.method_51452();
        ctx.method_44380();
        // Drawn after the bounds are released because the track sits at l.x + l.w - 6.5, to the
        // right of the list, which ends at l.x + l.w - 14.
        renderScrollbar(ctx, l, scroll, panelAlpha);
    }

    private void renderHeader(class_332 ctx, Layout l, int mouseX, int mouseY, float alpha) {
        CustomFontRenderer.drawText(ctx, ClientLanguage.text("ui.background.gallery", "Галерея фонов"), l.x + 16, l.y + 12, 9.4F, RenderUtil.withAlpha(TEXT, alpha), CustomFontRenderer.FontWeight.SEMIBOLD);
        CustomFontRenderer.drawText(ctx, ClientLanguage.text("ui.background.subtitle", "Выберите фон, который вам по душе"), l.x + 16, l.y + 25, 7.2F, RenderUtil.withAlpha(MUTED, alpha), CustomFontRenderer.FontWeight.SEMIBOLD);

        // Close control: a circle with a vector glyph that tints and grows
        // slightly on hover.
        float bx = l.x + l.w - 29, by = l.y + 11.5F, size = 17F;
        boolean over = !closing && inside(mouseX, mouseY, bx, by, size, size);
        closeHover.setTarget(over ? 1F : 0F);
        float hv = closeHover.value();
        // At full hover the button is 4.5% larger; the translate, scale, translate-back steps
        // scale it about its center, and the push/pop pair keeps the transform local.
        float grow = 1 + hv * 0.045F;
        ctx.method_51448().method_22903();
        ctx.method_51448().method_46416(bx + size * 0.5F, by + size * 0.5F, 0);
        ctx.method_51448().method_22905(grow, grow, 1);
        ctx.method_51448().method_46416(-(bx + size * 0.5F), -(by + size * 0.5F), 0);
        RenderUtil.drawRoundedRect(ctx, bx, by, size, size, size * 0.5F,
                RenderUtil.withAlpha(RenderUtil.lerpColor(0xFF222126, 0xFF302E36, hv), alpha));
        float iconSize = 7.5F;
        float iconY = by + (size - CustomFontRenderer.getTextHeight(iconSize, CustomFontRenderer.FontWeight.SOLAR_ICONS)) * 0.5F;
        // Center the glyph inside the circle.
        CustomFontRenderer.drawCenteredText(ctx, "\uF112", bx + size * 0.5F, iconY, iconSize,
                RenderUtil.withAlpha(TEXT, alpha * (0.82F + hv * 0.18F)), CustomFontRenderer.FontWeight.SOLAR_ICONS);
        ctx.method_51448().method_22909();
    }

    private void renderCard(class_332 ctx, MenuBackgroundManager.Entry entry, int index, float x, float y, float w, float h, float hoverValue, float alpha) {
        // Cards that are all but invisible during the staggered reveal are not drawn at all.
        if (alpha <= 0.01F) return;
        // Hovered cards lift slightly above their shadow.
        float lift = hoverValue * 1.6F;
        y -= lift;
        float border = 0F;
        RenderUtil.drawRoundedRect(ctx, x, y + 2.2F, w, h, 8.5F,
                RenderUtil.withAlpha(0xFF000000, alpha * (0.22F + hoverValue * 0.12F)));
        float ix = x + border;
        float iy = y + border;
        float iw = w - border * 2;
        float ih = h - border * 2;
        class_2960 preview = MenuBackgroundPreviewCache.texture(entry);
        if (preview != null) {
            // The DEFAULT texture is taken as 1920x1080 for the cover crop, and previews as
            // 360x203, the size the cache requests.
            int tw = entry == MenuBackgroundManager.DEFAULT ? 1920 : MenuBackgroundPreviewCache.WIDTH;
            int th = entry == MenuBackgroundManager.DEFAULT ? 1080 : MenuBackgroundPreviewCache.HEIGHT;
            drawCover(ctx, preview, ix, iy, iw, ih, tw, th, alpha);
        } else {
            renderSkeleton(ctx, ix, iy, iw, ih, index, alpha);
        }
        // Status chip: download progress or the active marker.
        String status = null;
        // A pending download wins over the active marker. Progress is a fraction, so 0.426 gives
        // "43%".
        if (MenuBackgroundManager.pending() == entry) status = Math.round(MenuBackgroundManager.progress() * 100) + "%";
        else if (MenuBackgroundManager.selected() == entry) status = ClientLanguage.text("ui.background.active", "Активен");
        if (status != null) {
            float chipW = CustomFontRenderer.getTextWidth(status, 6.7F, CustomFontRenderer.FontWeight.SEMIBOLD) + 12;
            RenderUtil.drawRoundedRect(ctx, x + w - chipW - 7F, y + 7F, chipW, 14F, 7F,
                    RenderUtil.withAlpha(MenuBackgroundManager.selected() == entry ? ACCENT : 0xC216151B, alpha));
            CustomFontRenderer.drawCenteredText(ctx, status, x + w - chipW * 0.5F - 7F, y + 10.6F, 6.7F, RenderUtil.withAlpha(TEXT, alpha), CustomFontRenderer.FontWeight.SEMIBOLD);
        }
        // At full hover the title rises 5.4 px, making room for the hint line drawn below it.
        float titleY = y + h - 13.5F - hoverValue * 5.4F;
        CustomFontRenderer.drawText(ctx, entry.displayTitle(), x + 9, titleY, 7.2F, RenderUtil.withAlpha(TEXT, alpha), CustomFontRenderer.FontWeight.SEMIBOLD);
        if (hoverValue > 0.01F) {
            CustomFontRenderer.drawText(ctx, ClientLanguage.text("ui.background.choose", "Нажмите, чтобы выбрать"), x + 9, y + h - 10.5F, 6.8F, RenderUtil.withAlpha(0xFFD3CDD8, alpha * hoverValue), CustomFontRenderer.FontWeight.SEMIBOLD);
        }
    }

    private void drawCover(class_332 ctx, class_2960 texture, float x, float y, float w, float h, int tw, int th, float alpha) {
        // CSS-style object-fit: cover — scale the texture up so it fills the card,
        // then crop the excess by adjusting the UV window. Never squashes.
        float targetAspect = w / h;
        float textureAspect = (float)tw / th;
        float u = 0F, v = 0F, uw = tw, vh = th;
        if (targetAspect > textureAspect) {
            vh = tw / targetAspect;
            v = (th - vh) * 0.5F;
        } else {
            uw = th * targetAspect;
            u = (tw - uw) * 0.5F;
        }
        // Rounded preview drawn through the menu preview shader.
        RenderUtil.drawMenuPreviewShader(ctx, texture, x, y, w, h, 6.8F, alpha, 0.88F, u, v, uw, vh, tw, th);
    }

    private void renderFooter(class_332 ctx, Layout l, float scroll, float alpha) {
        // Ceiling division: 7 entries in 3 columns give 3 rows.
        int rows = (MenuBackgroundManager.ENTRIES.size() + l.columns - 1) / l.columns;
        // The footer sits 9 px below the last row's slot, so it scrolls with the cards.
        float y = l.listY + rows * (l.cardH + l.gap) - scroll + 9;
        if (y > l.listY + l.listH || y + 20 < l.listY) return;
        RenderUtil.drawRoundedRect(ctx, l.listX + l.listW * 0.5F - 18, y, 36, 1, 0.5F, RenderUtil.withAlpha(0xFF514C59, alpha * 0.62F));
        CustomFontRenderer.drawCenteredText(ctx, ClientLanguage.text("ui.background.source", "Фоны взяты из gallery.example"), l.listX + l.listW * 0.5F, y + 9, 6.8F, RenderUtil.withAlpha(MUTED, alpha), CustomFontRenderer.FontWeight.SEMIBOLD);
    }

    private void renderSkeleton(class_332 ctx, float x, float y, float w, float h, int index, float alpha) {
        int[] base = {0xFF302B3A, 0xFF263541, 0xFF3B302C, 0xFF293935, 0xFF3B2931, 0xFF2C2E3E};
        // floorMod cycles through the six colors, so index 7 uses the second one.
        int color = base[Math.floorMod(index, base.length)];
        RenderUtil.drawRoundedRect(ctx, x, y, w, h, 7, RenderUtil.withAlpha(color, alpha));
    }

    private void renderScrollbar(class_332 ctx, Layout l, float scroll, float alpha) {
        float max = maxScroll(l);
        if (max <= 0.5F) return;
        float trackX = l.x + l.w - 6.5F;
        // Thumb length follows the visible fraction: listH 288 with max 100 gives 288 * 288 / 388
        // ≈ 213.8, and it is never shorter than 24.
        float thumbH = Math.max(24, l.listH * l.listH / (l.listH + max));
        float thumbY = l.listY + (l.listH - thumbH) * (scroll / max);
        // The scrollbar follows the active theme accent.
        int accent = CustomTheme.guiAccent();
        RenderUtil.drawRoundedRect(ctx, trackX, l.listY, 1.5F, l.listH, 0.75F, RenderUtil.withAlpha(accent, alpha * 0.18F));
        RenderUtil.drawRoundedRect(ctx, trackX, thumbY, 1.5F, thumbH, 0.75F, RenderUtil.withAlpha(accent, alpha * 0.86F));
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        // Every click is consumed; only left clicks while not closing do anything.
        if (button != 0 || closing) return true;
        // Uses the same reveal offset as render, so during the animation clicks land on the panel
        // as drawn.
        Layout l = layout().offsetY((1F - reveal()) * 11F);
        if (inside(mouseX, mouseY, l.x + l.w - 29, l.y + 11.5F, 17, 17)) { method_25419(); return true; }
        if (!inside(mouseX, mouseY, l.x, l.y, l.w, l.h)) { method_25419(); return true; }
        // Clicks above or below the list, or while MenuBackgroundManager.loading() is true, do
        // nothing.
        if (mouseY < l.listY || mouseY > l.listY + l.listH || MenuBackgroundManager.loading()) return true;
        // The eased position is used instead of targetScroll, so a click during a scroll hits the
        // card that is drawn under the cursor.
        float scroll = scrollPosition;
        List<MenuBackgroundManager.Entry> entries = MenuBackgroundManager.ENTRIES;
        for (int i = 0; i < entries.size(); i++) {
            float x = l.listX + (i % l.columns) * (l.cardW + l.gap);
            float y = l.listY + (i / l.columns) * (l.cardH + l.gap) - scroll;
            if (inside(mouseX, mouseY, x, y, l.cardW, l.cardH)) {
                EnoughSoundPlayer.playScroll();
                MenuBackgroundManager.select(field_22787, entries.get(i));
                return true;
            }
        }
        return true;
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        Layout l = layout();
        // Each wheel unit moves 44 px, clamped to 0..maxScroll; the render loop eases toward this
        // value.
        targetScroll = class_3532.method_15363(targetScroll - (float)verticalAmount * 44F, 0F, maxScroll(l));
        return true;
    }

    @Override public void method_25419() {
        // Closing only starts the fade-out; render finishes the close after CLOSE_MS, and the
        // guard keeps repeated calls from restarting it.
        if (closing) return;
        closeFrom = reveal();
        closeStartedAt = System.currentTimeMillis();
        closing = true;
        EnoughSoundPlayer.playScroll();
    }
    @Override public boolean method_25421() { return false; }

    private float reveal() {
        long now = System.currentTimeMillis();
        if (closing) {
            // While closing, the reveal runs from closeFrom down to 0 along the eased curve.
            float t = class_3532.method_15363((now - closeStartedAt) / (float)CLOSE_MS, 0F, 1F);
            return closeFrom * (1F - Easing.IN_OUT_CUBIC.apply(t));
        }
        float t = class_3532.method_15363((now - openedAt) / (float)OPEN_MS, 0F, 1F);
        return Easing.IN_OUT_CUBIC.apply(t);
    }

    private float cardReveal(int index, float panelReveal) {
        // While closing, cards follow the panel without their own stagger.
        if (closing) return panelReveal;
        // Each card starts 12 ms after the one before it, capped at index 8, so the longest delay
        // is 96 ms.
        long delay = Math.min(index, 8) * 12L;
        float t = class_3532.method_15363((System.currentTimeMillis() - openedAt - delay) / (float)CARD_APPEAR_MS, 0F, 1F);
        return Easing.OUT_CUBIC.apply(t) * panelReveal;
    }

    private float updateScrollPosition() {
        long now = System.nanoTime();
        // dt is clamped to 0..0.05 s, so a long stall or a clock step does not make the list jump.
        float dt = Math.min(0.05F, Math.max(0F, (now - lastScrollFrameNanos) / 1_000_000_000F));
        lastScrollFrameNanos = now;
        // Frame-rate independent smoothing: at 60 fps, dt ≈ 0.0167 gives a blend of 1 - e^-0.233 ≈
        // 0.21 of the remaining gap per frame.
        float blend = 1F - (float)Math.exp(-14F * dt);
        scrollPosition += (targetScroll - scrollPosition) * blend;
        // Snapping closes the gap left by the exponential approach, so the thumb settles exactly
        // at the limits.
        if (Math.abs(targetScroll - scrollPosition) < 0.01F) scrollPosition = targetScroll;
        return scrollPosition;
    }

    private float maxScroll(Layout l) {
        int rows = (MenuBackgroundManager.ENTRIES.size() + l.columns - 1) / l.columns;
        // The content height has no gap after the last row but includes the footer. Three rows of
        // 92-px cards with gap 8 give 300 - 8 + 34 = 326; with listH 288, maxScroll is 38.
        float content = rows * (l.cardH + l.gap) - l.gap + FOOTER_HEIGHT;
        return Math.max(0, content - l.listH);
    }

    private Layout layout() {
        // The panel is capped at 520x348 and keeps at least 12 px of margin on each side.
        float w = Math.min(520, this.field_22789 - 24);
        float h = Math.min(348, this.field_22790 - 24);
        float x = (this.field_22789 - w) * 0.5F, y = (this.field_22790 - h) * 0.5F;
        // Narrow screens (width under 380) get 2 columns; all others get 3.
        int columns = this.field_22789 < 380 ? 2 : 3;
        float gap = 8;
        float listX = x + 14, listY = y + 48;
        float listW = w - 28, listH = h - 60;
        float cardW = (listW - gap * (columns - 1)) / columns;
        // Card height is 0.61 of the card width, clamped to 76..92. On an 800-wide screen, cardW =
        // (492 - 16) / 3 ≈ 158.67, which gives 96.8, clamped to 92.
        float cardH = Math.max(76, Math.min(92, cardW * 0.61F));
        return new Layout(x, y, w, h, listX, listY, listW, listH, cardW, cardH, gap, columns);
    }

    /**
     * Edges are inclusive, and the same test serves the close button, the panel bounds and the
     * cards.
     */
    private static boolean inside(double mx, double my, float x, float y, float w, float h) {
        return mx >= x && mx <= x + w && my >= y && my <= y + h;
    }

    private record Layout(float x, float y, float w, float h, float listX, float listY, float listW, float listH, float cardW, float cardH, float gap, int columns) {
        /**
         * Only the panel and list tops move; sizes, gap and columns are kept, so hit tests and
         * drawing shift together.
         */
        Layout offsetY(float offset) { return new Layout(x, y + offset, w, h, listX, listY + offset, listW, listH, cardW, cardH, gap, columns); }
    }
}
