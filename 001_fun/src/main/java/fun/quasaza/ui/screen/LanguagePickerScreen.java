/*
 * Draws a language picker: a glass panel holding a three-column, scrolling grid of language cards,
 * plus a button for automatic language and a back button. All positions are in virtual units that
 * are scaled to real pixels at draw time. Each frame updates the virtual size, builds a fresh
 * Layout, eases the scroll offset and hover values, and then draws through transforms driven by
 * the open or close reveal curve. Clicking a card starts an asynchronous selection in
 * ClientLanguage, and the outcome is passed back through field_22787.execute. Closing is animated,
 * and once CLOSE_MS has passed the next frame hands control to the parent menu.
 */
package fun.quasaza.ui.screen;

import fun.quasaza.systems.animations.AnimatedFloat;
import fun.quasaza.systems.animations.Easing;
import fun.quasaza.ui.mainmenu.AnimatedFlagRenderer;
import fun.quasaza.ui.mainmenu.MenuBackgroundManager;
import fun.quasaza.utils.font.CustomFontRenderer;
import fun.quasaza.utils.render.RenderUtil;
import fun.quasaza.utils.render.ScreenScaleUtil;
import fun.quasaza.utils.render.blur.GlassUtil;
import fun.quasaza.utils.system.ClientLanguage;

import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3532;
import net.minecraft.class_437;

public final class LanguagePickerScreen extends class_437 {

    /**
     * Colours are opaque ARGB. CARD and CARD_HOVER are the two ends of the hover colour blend used
     * on cards and inactive buttons.
     */
    private static final int ACCENT  = 0xFF7F94DD;
    private static final int TEXT    = 0xFFFFFFFF;
    private static final int MUTED   = 0xFFB7AFCA;
    private static final int CARD    = 0xFF151515;
    private static final int CARD_HOVER = 0xFF1F1F1F;

    /**
     * Grid placement, hit-testing and the row count in maxScroll all use this value, so changing
     * it reflows every one of them together.
     */
    private static final int COLUMNS = 3;
    /**
     * The times are in milliseconds. OPEN_MS drives reveal() while opening, and CLOSE_MS sets both
     * the fade-out length and when the parent is resumed.
     */
    private static final long OPEN_MS = 500L;
    private static final long CLOSE_MS = 300L;
    private static final long CARD_APPEAR_MS = 340L;

    private final CustomMainMenuScreen parent;
    /**
     * Keys are matched by instance. The constructor fills the map once from availableLanguages(),
     * and later frames call hover.get on that list's elements, so the list has to keep returning
     * those same objects.
     */
    private final Map<ClientLanguage.LanguageInfo, AnimatedFloat> hover = new IdentityHashMap<>();
    private final AnimatedFloat autoHover = new AnimatedFloat(0f, 160L, Easing.OUT_CUBIC);
    private final AnimatedFloat closeHover = new AnimatedFloat(0f, 160L, Easing.OUT_CUBIC);

    /**
     * Ratio of real pixels to virtual units. It is refreshed by updateVirtualScreen on every frame
     * and on resize.
     */
    private float screenScale = 1f;
    private float virtualWidth,
                  virtualHeight;
    /**
     * The mouse wheel moves targetScroll, and updateScroll eases scroll toward it once per frame.
     */
    private float targetScroll,
                  scroll;
    private long lastFrameNanos;
    /**
     * openedAt and closeStartedAt use the wall clock in milliseconds, while reopenAfterNanos uses
     * System.nanoTime. A reopenAfterNanos of 0 means no close is scheduled.
     */
    private long openedAt,
                 closeStartedAt,
                 reopenAfterNanos;
    /**
     * Holds the reveal value at the moment closing began, so closing half-way through opening
     * fades out from there instead of jumping to full.
     */
    private float closeFrom = 1f;
    /**
     * While applyingSelection is set, clicks and card hovers are ignored. While closing is set,
     * all interaction stops.
     */
    private boolean applyingSelection,
                    closing;
    /**
     * When not null, this text replaces the list section label, for example while a selection is
     * applying or after it failed.
     */
    private String status;

    public LanguagePickerScreen(CustomMainMenuScreen parent) {
        super(class_2561.method_43470(ClientLanguage.text("ui.language.title", "Языки")));
        this.parent = parent;
        // One 180 ms hover animation per language, created up front so rendering never has to
        // allocate one.
        for (ClientLanguage.LanguageInfo language : ClientLanguage.availableLanguages())
            hover.put(language, new AnimatedFloat(0f, 180L, Easing.OUT_CUBIC));
    }

    @Override
    protected void method_25426() {
        MenuBackgroundManager.initialize(field_22787);
        // Resetting these values makes a reused instance replay the opening animation and clears
        // any earlier closing state.
        openedAt = System.currentTimeMillis();
        closeStartedAt = 0L;
        closeFrom = 1f;
        closing = false;
        // Resets the frame clock so the first scroll step does not see a huge delta. updateScroll
        // also caps the delta at 0.05 s.
        lastFrameNanos = System.nanoTime();
        updateVirtualScreen();
    }

    @Override
    public void method_25410(class_310 client, int width, int height) {
        super.method_25410(client, width, height);
        // A resize changes the virtual size, and layout() reads that size.
        updateVirtualScreen();
    }

    /**
     * Empty body: nothing is drawn here. method_25394 draws the menu background itself before the
     * panel.
     */
    @Override
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        RenderUtil.beginFrame();
        updateVirtualScreen();
        MenuBackgroundManager.drawSelectedBackground(context, field_22789, field_22790);
        // BLUR_OFFSET is a static shared setting, so it is set again every frame before the glass
        // frame begins.
        GlassUtil.BLUR_OFFSET = 1.35f;
        GlassUtil.beginFrame();

        float reveal = reveal();
        // After the close animation has run for CLOSE_MS, the parent takes over and nothing more
        // is drawn in this frame.
        if (closing && System.currentTimeMillis() - closeStartedAt >= CLOSE_MS) {
            parent.resumeFromLanguagePicker();
            return;
        }

        // The mouse is converted into the same virtual space that the Layout uses.
        float mx = ScreenScaleUtil.screenToVirtual(mouseX);
        float my = ScreenScaleUtil.screenToVirtual(mouseY);
        // The panel slides up into place as it reveals. At reveal 0.5 and scale 1 it sits 2 units
        // below its final position. The click handler applies the same offset, so hit areas match
        // what is drawn.
        Layout layout = layout().offsetY((1f - reveal) * 4f * layoutScale());
        // Scroll is advanced before hover is computed, so hover tests use the same card positions
        // that are about to be drawn.
        updateScroll(layout);
        updateHover(layout, mx, my);

        context.method_51448().method_22903();
        // The outer push maps virtual units to real pixels, and the inner push applies the reveal
        // zoom.
        context.method_51448().method_22905(screenScale, screenScale, 1f);
        context.method_51448().method_22903();
        // The zoom grows from 0.985 to 1, for example 0.9925 at reveal 0.5. The translate, scale,
        // translate sequence centres this zoom on the virtual screen centre.
        float contentScale = 0.985f + reveal * 0.015f;
        context.method_51448().method_46416(virtualWidth * 0.5f, virtualHeight * 0.5f, 0f);
        context.method_51448().method_22905(contentScale, contentScale, 1f);
        context.method_51448().method_46416(-virtualWidth * 0.5f, -virtualHeight * 0.5f, 0f);
        renderPanel(context, layout, reveal);
        context.method_51448().method_22909();
        // Two pops, one for each push above.
        context.method_51448().method_22909();

        // Deferred close after a successful selection. The value is cleared to 0 first so the
        // close fires only once, and method_25419 then starts the close animation.
        if (!closing && reopenAfterNanos != 0L && System.nanoTime() >= reopenAfterNanos) {
            reopenAfterNanos = 0L;
            method_25419();
        }
    }

    /**
     * The alpha passed in is the reveal value, so the whole panel fades together with the open and
     * close animation.
     */
    private void renderPanel(class_332 context, Layout layout, float alpha) {
        GlassUtil.drawGlassPanel(context, layout.x, layout.y, layout.w, layout.h,
                6.5f * layout.scale, 0x151515, 0.72f * alpha, alpha);

        String title = ClientLanguage.text("ui.language.title", "Языки");
        // The title sits above the panel's top edge, at a negative offset of 19.5 scaled units.
        CustomFontRenderer.drawCenteredText(context, title, virtualWidth * 0.5f,
                layout.y - 19.5f * layout.scale, 10.5f * layout.scale,
                RenderUtil.withAlpha(TEXT, alpha), CustomFontRenderer.FontWeight.BOLD);

        renderSectionLabel(context, status == null ? ClientLanguage.text("ui.language.languages", "Языки") : status,
                "\uF157", layout.x + 12f * layout.scale,
                layout.y + 8f * layout.scale, layout.scale, alpha);
        // This divider starts at a fixed 49-unit offset, unlike the settings divider below, whose
        // start is measured from its label.
        RenderUtil.drawRect(context, layout.x + 49f * layout.scale,
                layout.y + 11.5f * layout.scale,
                layout.w - 65f * layout.scale, 0.5f * layout.scale,
                RenderUtil.withAlpha(MUTED, alpha * 0.10f));

        // Cards are clipped to the list band so that scrolled cards cannot draw over the header or
        // footer.
        enableListScissor(layout);
        List<ClientLanguage.LanguageInfo> languages = ClientLanguage.availableLanguages();
        for (int index = 0; index < languages.size(); index++) {
            ClientLanguage.LanguageInfo language = languages.get(index);
            // Grid position of a card. With 3 columns, index 4 lands in column 1 of row 1, and its
            // vertical position is then shifted up by the current scroll.
            float x = layout.listX + (index % COLUMNS) * (layout.cardW + layout.gap);
            float y = layout.listY + (index / COLUMNS) * (layout.cardH + layout.gap) - scroll;
            // Cards lying wholly outside the list band are skipped.
            if (y + layout.cardH < layout.listY || y > layout.listY + layout.listH)
                continue;
            // A card fades out over 72% of its height as it crosses the top or bottom edge of the
            // list. For example, with cardH 28, a card whose bottom is 10 units below listY gets
            // edgeIn 10/20.16 ≈ 0.50 before easing.
            float edgeIn = class_3532.method_15363((y + layout.cardH - layout.listY) / (layout.cardH * 0.72f), 0f, 1f);
            float edgeOut = class_3532.method_15363((layout.listY + layout.listH - y) / (layout.cardH * 0.72f), 0f, 1f);
            float edge = Easing.OUT_CUBIC.apply(Math.min(edgeIn, edgeOut));
            // Final card alpha is the panel reveal times the staggered card reveal times the edge
            // fade.
            renderLanguage(context, language, x, y, layout, hover.get(language).value(), alpha * cardReveal(index) * edge);
        }
        // The clip is turned off before the scrollbar and footer are drawn, since they lie outside
        // or at the edge of the list band.
        RenderUtil.disableScissor();
        renderScrollbar(context, layout, alpha);

        // The settings row is placed 33.5 units above the panel's bottom edge.
        float settingsY = layout.y + layout.h - 33.5f * layout.scale;
        renderSectionLabel(context, ClientLanguage.text("ui.account.settings", "Настройки"),
                "\uF102", layout.x + 12f * layout.scale, settingsY, layout.scale, alpha);
        // This repeats the metrics that renderSectionLabel uses (5.2 semibold text, a 2-unit gap,
        // a 5.1 icon) so the divider starts 6 units after the icon. The two must be kept in sync.
        float settingsLabelWidth = CustomFontRenderer.getTextWidth(
                ClientLanguage.text("ui.account.settings", "Настройки"),
                5.2f * layout.scale, CustomFontRenderer.FontWeight.SEMIBOLD);
        float settingsStartX = layout.x + 12f * layout.scale + settingsLabelWidth + 2f * layout.scale
                + CustomFontRenderer.getTextWidth("\uF102", 5.1f * layout.scale,
                        CustomFontRenderer.FontWeight.SOLAR_ICONS)
                + 6f * layout.scale;
        RenderUtil.drawRect(context, settingsStartX, settingsY + 3.5f * layout.scale,
                Math.max(1f, layout.x + layout.w - 16f * layout.scale - settingsStartX),
                0.5f * layout.scale, RenderUtil.withAlpha(MUTED, alpha * 0.10f));

        // The auto button is drawn as active only when the stored language code is the literal
        // "auto".
        renderFooterButton(context, layout.autoX, layout.buttonY, layout.autoW, layout.buttonH,
                ClientLanguage.text("ui.language.auto", "Авто"), "\uF15A",
                "auto".equals(ClientLanguage.selectedLanguageCode()), autoHover.value(), alpha, layout.scale);
        // The back button's label comes from the "gui.back" translation key, and this button is
        // never drawn as active.
        renderFooterButton(context, layout.closeX, layout.buttonY, layout.closeW, layout.buttonH,
                class_2561.method_43471("gui.back").getString(), "\uF112", false, closeHover.value(), alpha, layout.scale);
    }

    private void renderSectionLabel(class_332 context, String text, String icon,
                                    float x, float y, float scale, float alpha) {
        float textSize = 5.2f * scale;
        // The label is trimmed to 112 scaled units. The icon is then placed 2 units after the
        // trimmed width.
        String label = CustomFontRenderer.trimToWidth(text, 112f * scale, textSize,
                CustomFontRenderer.FontWeight.SEMIBOLD);
        CustomFontRenderer.drawText(context, label, x, y, textSize,
                RenderUtil.withAlpha(MUTED, alpha * 0.62f), CustomFontRenderer.FontWeight.SEMIBOLD);
        float iconSize = 5.1f * scale;
        float iconX = x + CustomFontRenderer.getTextWidth(label, textSize, CustomFontRenderer.FontWeight.SEMIBOLD) + 2f * scale;
        float textH = CustomFontRenderer.getTextHeight(textSize, CustomFontRenderer.FontWeight.SEMIBOLD);
        float iconH = CustomFontRenderer.getTextHeight(iconSize, CustomFontRenderer.FontWeight.SOLAR_ICONS);
        // Centres the icon vertically against the text line, because the two fonts have different
        // line heights.
        float iconY = y + (textH - iconH) * 0.5f;
        CustomFontRenderer.drawText(context, icon, iconX, iconY, iconSize,
                RenderUtil.withAlpha(MUTED, alpha * 0.62f), CustomFontRenderer.FontWeight.SOLAR_ICONS);
    }

    private void renderLanguage(class_332 context, ClientLanguage.LanguageInfo language,
                                float x, float y, Layout layout, float hoverValue, float alpha) {
        // Cards that are almost fully transparent are skipped entirely.
        if (alpha <= 0.004f)
            return;
        String configuredLanguage = ClientLanguage.selectedLanguageCode();
        // A card is marked selected if its code matches the stored code. In auto mode, the card
        // whose code matches activeLanguageCode() is marked instead, so the language currently in
        // use is highlighted.
        boolean selected = language.code().equals(configuredLanguage) ||
                ("auto".equals(configuredLanguage) && language.code().equals(
                        ClientLanguage.activeLanguageCode()));
        // On hover the card grows by up to 0.8% around its own centre.
        float lift = 1f + hoverValue * 0.008f;
        context.method_51448().method_22903();
        context.method_51448().method_46416(x + layout.cardW * 0.5f, y + layout.cardH * 0.5f, 0f);
        context.method_51448().method_22905(lift, lift, 1f);
        context.method_51448().method_46416(-(x + layout.cardW * 0.5f), -(y + layout.cardH * 0.5f), 0f);

        int fill = RenderUtil.lerpColor(CARD, CARD_HOVER, hoverValue);
        RenderUtil.drawRoundedRect(context, x, y, layout.cardW, layout.cardH, 6f * layout.scale,
                RenderUtil.withAlpha(fill, alpha * 0.92f));
        if (selected) {
            // The selection marker is a 1.2-unit accent bar along the bottom of the card.
            RenderUtil.drawRoundedRect(context, x, y + layout.cardH - 1.2f * layout.scale,
                    layout.cardW, 1.2f * layout.scale, 0.6f * layout.scale,
                    RenderUtil.withAlpha(ACCENT, alpha * 0.85f));
        }
        float flagSize = 14f * layout.scale;
        // The flag is a 14-unit square, centred vertically and inset 4.5 units from the card's
        // left edge.
        AnimatedFlagRenderer.draw(context, language.flagAsset(), x + 4.5f * layout.scale,
                y + (layout.cardH - flagSize) * 0.5f, flagSize, alpha);

        float textX = x + 21.5f * layout.scale;
        float titleSize = 5.35f * layout.scale;
        // The text width of cardW minus 29 leaves room for the flag, whose text starts 21.5 units
        // in, and for the right-hand check icon.
        String name = CustomFontRenderer.trimToWidth(language.displayName(), layout.cardW - 29f * layout.scale,
                titleSize, CustomFontRenderer.FontWeight.SEMIBOLD);
        CustomFontRenderer.drawText(context, name, textX, y + 4f * layout.scale, titleSize,
                RenderUtil.withAlpha(TEXT, alpha), CustomFontRenderer.FontWeight.SEMIBOLD);
        String status;
        // Status line in order of precedence: curated text, then an in-progress percentage, then
        // the machine-translation label. The percentage comes from the global
        // translationProgress(), so 0.374 is shown as 37%.
        if (language.curated()) {
            status = ClientLanguage.text("ui.language.curated", "Проверенный перевод");
        } else if (ClientLanguage.isGenerating(language.code())) {
            status = ClientLanguage.text("ui.language.generating", "Перевод")
                    + " " + Math.round(ClientLanguage.translationProgress() * 100f) + "%";
        } else {
            status = "Google Translate";
        }
        status = CustomFontRenderer.trimToWidth(status, layout.cardW - 29f * layout.scale,
                4.1f * layout.scale, CustomFontRenderer.FontWeight.SEMIBOLD);
        CustomFontRenderer.drawText(context, status, textX, y + 12.5f * layout.scale,
                4.1f * layout.scale, RenderUtil.withAlpha(MUTED, alpha * 0.72f),
                CustomFontRenderer.FontWeight.SEMIBOLD);
        if (selected) {
            // The check icon is right-aligned 4 units inside the card edge and shown only on the
            // selected card.
            CustomFontRenderer.drawRightText(context, "\uF120", x + layout.cardW - 4f * layout.scale,
                    y + 9.4f * layout.scale, 4.6f * layout.scale, RenderUtil.withAlpha(ACCENT, alpha),
                    CustomFontRenderer.FontWeight.SOLAR_ICONS);
        }
        // Pops the push made for the hover lift.
        context.method_51448().method_22909();
    }

    private void renderFooterButton(class_332 context, float x, float y, float width, float height,
                                    String text, String icon, boolean active, float hoverValue,
                                    float alpha, float scale) {
        // Footer buttons lift by up to 1.2%, slightly more than cards do.
        float lift = 1f + hoverValue * 0.012f;
        context.method_51448().method_22903();
        context.method_51448().method_46416(x + width * 0.5f, y + height * 0.5f, 0f);
        context.method_51448().method_22905(lift, lift, 1f);
        context.method_51448().method_46416(-(x + width * 0.5f), -(y + height * 0.5f), 0f);
        int base = active ? ACCENT : CARD;
        // An active button blends toward a lightened accent on hover, and an inactive one blends
        // toward CARD_HOVER.
        int hover = active ? RenderUtil.lighten(ACCENT, 0.08f) : CARD_HOVER;
        RenderUtil.drawRoundedRect(context, x, y, width, height, 5f * scale,
                RenderUtil.withAlpha(RenderUtil.lerpColor(base, hover, hoverValue),
                        alpha * (active ? 0.98f : 0.92f)));
        float textSize = 4.75f * scale;
        // Text and icon are each centred vertically using their own font's height.
        float textY = y + (height - CustomFontRenderer.getTextHeight(textSize, CustomFontRenderer.FontWeight.SEMIBOLD)) * 0.5f;
        CustomFontRenderer.drawText(context, text, x + 4.5f * scale, textY, textSize,
                RenderUtil.withAlpha(TEXT, alpha), CustomFontRenderer.FontWeight.SEMIBOLD);
        float iconSize = 5f * scale;
        float iconY = y + (height - CustomFontRenderer.getTextHeight(iconSize, CustomFontRenderer.FontWeight.SOLAR_ICONS)) * 0.5f;
        CustomFontRenderer.drawRightText(context, icon, x + width - 4f * scale, iconY, iconSize,
                RenderUtil.withAlpha(TEXT, alpha), CustomFontRenderer.FontWeight.SOLAR_ICONS);
        context.method_51448().method_22909();
    }

    /**
     * Uses the same grid formula as renderPanel and the click handler, so all three must change
     * together. Cards cut off by the list band, and every card while closing or applying, get a
     * hover target of 0.
     */
    private void updateHover(Layout layout, float mx, float my) {
        List<ClientLanguage.LanguageInfo> languages = ClientLanguage.availableLanguages();
        for (int index = 0; index < languages.size(); index++) {
            float x = layout.listX + (index % COLUMNS) * (layout.cardW + layout.gap);
            float y = layout.listY + (index / COLUMNS) * (layout.cardH + layout.gap) - scroll;
            boolean over = !closing && !applyingSelection &&
                    y + layout.cardH >= layout.listY && y <= layout.listY + layout.listH &&
                    inside(mx, my, x, y, layout.cardW, layout.cardH);
            hover.get(languages.get(index)).setTarget(over ? 1f : 0f);
        }
        // The footer buttons check only closing, so they still react to hover while a selection is
        // applying.
        autoHover.setTarget(!closing && inside(mx, my, layout.autoX, layout.buttonY,
                layout.autoW, layout.buttonH) ? 1f : 0f);
        closeHover.setTarget(!closing && inside(mx, my, layout.closeX, layout.buttonY,
                layout.closeW, layout.buttonH) ? 1f : 0f);
    }

    private void enableListScissor(Layout layout) {
        // Scissor values are in real pixels, so the virtual coordinates are multiplied by
        // screenScale. The band spans the full screen width.
        RenderUtil.enableScissor(0f, layout.listY * screenScale,
                virtualWidth * screenScale, layout.listH * screenScale);
    }

    private void renderScrollbar(class_332 context, Layout layout, float alpha) {
        // When there is half a unit or less to scroll, no scrollbar is drawn.
        float max = maxScroll(layout);
        if (max <= 0.5f)
            return;
        float viewH = layout.listH;
        float contentH = viewH + max;
        // The thumb is proportional to the visible share of the content, with a minimum height of
        // 19.5 units. For example, viewH 162 and max 54 give 162*162/216 = 121.5, and scroll 27
        // puts thumbY at listY + 40.5*0.5 = listY + 20.25.
        float thumbH = Math.max(19.5f * layout.scale,
                viewH * viewH / contentH);
        float thumbY = layout.listY + (viewH - thumbH) * (scroll / max);
        float x = layout.x + layout.w - 9.5f * layout.scale;
        RenderUtil.drawRoundedRect(context, x, layout.listY, 4f * layout.scale, layout.listH,
                2f * layout.scale, RenderUtil.withAlpha(MUTED, alpha * 0.10f));
        RenderUtil.drawRoundedRect(context, x + 1f * layout.scale, thumbY,
                2f * layout.scale, thumbH, 1f * layout.scale,
                RenderUtil.withAlpha(ACCENT, alpha * 0.62f));
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        // Non-left clicks, and any click while closing or applying, are consumed without doing
        // anything.
        if (button != 0 || closing || applyingSelection)
            return true;
        float mx = ScreenScaleUtil.screenToVirtual(mouseX);
        float my = ScreenScaleUtil.screenToVirtual(mouseY);
        // Uses the same reveal offset as rendering, so hit areas match the drawn positions.
        Layout layout = layout().offsetY((1f - reveal()) * 4f * layoutScale());
        if (inside(mx, my, layout.closeX, layout.buttonY, layout.closeW, layout.buttonH)) {
            method_25419();
            return true;
        }
        if (inside(mx, my, layout.autoX, layout.buttonY, layout.autoW, layout.buttonH)) {
            // Switches to automatic language and then closes straight away, without waiting for
            // anything.
            ClientLanguage.useAutomaticLanguage();
            method_25419();
            return true;
        }
        // A click outside the panel closes the picker.
        if (!inside(mx, my, layout.x, layout.y, layout.w, layout.h)) {
            method_25419();
            return true;
        }
        // Clicks inside the panel but outside the list band are ignored, so parts of cards clipped
        // by the scissor cannot be selected.
        if (my < layout.listY || my > layout.listY + layout.listH)
            return true;
        List<ClientLanguage.LanguageInfo> languages = ClientLanguage.availableLanguages();
        for (int index = 0; index < languages.size(); index++) {
            float x = layout.listX + (index % COLUMNS) * (layout.cardW + layout.gap);
            float y = layout.listY + (index / COLUMNS) * (layout.cardH + layout.gap) - scroll;
            if (!inside(mx, my, x, y, layout.cardW, layout.cardH))
                continue;
            ClientLanguage.LanguageInfo language = languages.get(index);
            // A language whose translation is still generating cannot be selected. The click is
            // only consumed.
            if (ClientLanguage.isGenerating(language.code()))
                return true;
            AnimatedFlagRenderer.playOnce(language.flagAsset());
            applyingSelection = true;
            // The picker stays open for at least 780 ms after the click so the flag animation can
            // finish.
            long animationEndsAt = System.nanoTime() + 780_000_000L;
            status = language.curated()
                    ? ClientLanguage.text("ui.language.applying", "Применение...")
                    : ClientLanguage.text("ui.language.connecting", "Перевод через Google...");
            // The callback may complete after this instance has been detached, so it returns early
            // when field_22787 is null. Otherwise it hands the field updates to
            // field_22787.execute.
            ClientLanguage.selectLanguage(language.code()).whenComplete((result, error) -> {
                if (field_22787 == null)
                    return;
                field_22787.execute(() -> {
                    // Boolean.TRUE.equals also covers a null result on error. If the selection
                    // finishes 300 ms after the click, the close waits another 480 ms; if it
                    // finishes after 2 s, the close happens on the next frame.
                    if (Boolean.TRUE.equals(result))
                        reopenAfterNanos = Math.max(System.nanoTime(), animationEndsAt);
                    else {
                        // On failure input is re-enabled and the status label shows the failure
                        // text. The error object itself is not inspected.
                        applyingSelection = false;
                        status = ClientLanguage.text("ui.language.failed",
                                "Не удалось получить перевод");
                    }
                });
            });
            // Only the first card hit is handled.
            break;
        }
        return true;
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        Layout layout = layout();
        float mx = ScreenScaleUtil.screenToVirtual(mouseX);
        float my = ScreenScaleUtil.screenToVirtual(mouseY);
        // Scrolling works only while the pointer is over the list. One notch at scale 1 moves the
        // target by 29 units, clamped to the range 0 to maxScroll.
        if (inside(mx, my, layout.listX, layout.listY, layout.listW, layout.listH)) {
            targetScroll = class_3532.method_15363(
                    targetScroll - (float) verticalAmount * 29f * layout.scale,
                    0f, maxScroll(layout));
        }
        return true;
    }

    @Override
    public void method_25419() {
        // Later calls are ignored while a close is already in progress.
        if (closing)
            return;
        // Captures the current reveal so closing continues smoothly from a partly opened state.
        closeFrom = reveal();
        closeStartedAt = System.currentTimeMillis();
        closing = true;
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    private float reveal() {
        long now = System.currentTimeMillis();
        if (closing) {
            // While closing, reveal eases from closeFrom down to 0 over CLOSE_MS.
            float progress = class_3532.method_15363((now - closeStartedAt) / (float) CLOSE_MS, 0f, 1f);
            return closeFrom * (1f - Easing.IN_OUT_CUBIC.apply(progress));
        }
        float progress = class_3532.method_15363((now - openedAt) / (float) OPEN_MS, 0f, 1f);
        // While opening, reveal eases from 0 to 1 over OPEN_MS and then stays at 1.
        return Easing.OUT_CUBIC.apply(progress);
    }

    private float cardReveal(int index) {
        if (closing)
            return reveal();
        // Each card's appearance is delayed by 14 ms per index, with the index capped at 12, for a
        // maximum delay of 168 ms. Card 5 starts at 70 ms and is fully shown at 410 ms.
        long delay = Math.min(index, 12) * 14L;
        float progress = class_3532.method_15363((System.currentTimeMillis() - openedAt - delay)
                / (float) CARD_APPEAR_MS, 0f, 1f);
        return Easing.OUT_CUBIC.apply(progress);
    }

    private void updateScroll(Layout layout) {
        long now = System.nanoTime();
        // The frame delta in seconds is clamped to the range 0 to 0.05, so a stall cannot make the
        // scroll jump.
        float delta = Math.min(0.05f, Math.max(0f, (now - lastFrameNanos) / 1_000_000_000f));
        lastFrameNanos = now;
        // The target is clamped again every frame because maxScroll shrinks when the window or the
        // language list changes.
        targetScroll = class_3532.method_15363(targetScroll, 0f, maxScroll(layout));
        // Exponential smoothing that does not depend on frame rate. At 60 fps the delta is about
        // 0.0167 s, so each frame closes about 21% of the remaining distance.
        scroll += (targetScroll - scroll) * (1f - (float) Math.exp(-14f * delta));
        // Snaps to the target once the gap is under 0.01 so the easing does not creep on forever.
        if (Math.abs(targetScroll - scroll) < 0.01f)
            scroll = targetScroll;
    }

    private float maxScroll(Layout layout) {
        // Rounded-up row count: 10 languages make 4 rows. At scale 1 the content height is 4*33 -
        // 5 = 127, which is less than listH 162, so there is no scrolling.
        int rows = (ClientLanguage.availableLanguages().size() + COLUMNS - 1) / COLUMNS;
        float contentHeight = rows * (layout.cardH + layout.gap) - layout.gap;
        return Math.max(0f, contentHeight - layout.listH);
    }

    private void updateVirtualScreen() {
        screenScale = ScreenScaleUtil.scale();
        virtualWidth = ScreenScaleUtil.virtualWidth();
        virtualHeight = ScreenScaleUtil.virtualHeight();
        // If the utility reports no virtual size, the window size divided by the scale is used
        // instead. The divisor is kept at 0.001 or more.
        if (virtualWidth <= 0f)
            virtualWidth = field_22789 / Math.max(0.001f, screenScale);
        if (virtualHeight <= 0f)
            virtualHeight = field_22790 / Math.max(0.001f, screenScale);
    }

    private float layoutScale() {
        // The smaller of the width and height ratios, clamped to the range 0.58 to 1.42. For
        // example, 1280x720 gives 1.333, 1920x1080 is capped at 1.42, and 480x270 is raised to
        // 0.58.
        return Math.max(0.58f, Math.min(1.42f,
                Math.min(virtualWidth / 960f, virtualHeight / 540f)));
    }

    private Layout layout() {
        float scale = layoutScale();
        // At scale 1 the panel is 314.5 by 220 units and centred. It shrinks to leave margins of
        // 24 units across and 66 units down.
        float panelWidth = Math.min(314.5f * scale, virtualWidth - 24f * scale);
        float panelHeight = Math.min(220f * scale, virtualHeight - 66f * scale);
        float panelX = virtualWidth * 0.5f - panelWidth * 0.5f;
        float panelY = virtualHeight * 0.5f - panelHeight * 0.5f;
        float listX = panelX + 12f * scale;
        float listY = panelY + 19.5f * scale;
        float gap = 5f * scale;
        float listW = panelWidth - 28f * scale;
        // Three cards share the list width minus two gaps. At scale 1 with a full-width panel this
        // gives (286.5 - 10)/3 ≈ 92.17 units per card.
        float cardW = (listW - gap * (COLUMNS - 1)) / COLUMNS;
        float cardH = 28f * scale;
        // The list band is always at least one card high, even when the panel is squeezed.
        float listH = Math.max(cardH, panelHeight - 58f * scale);
        float buttonY = panelY + panelHeight - 20f * scale;
        float buttonH = 14f * scale;
        float autoX = panelX + 12f * scale;
        float autoW = 75f * scale;
        float closeX = autoX + 80.5f * scale;
        float closeW = 45.5f * scale;
        return new Layout(panelX, panelY, panelWidth, panelHeight, listX, listY, listW, listH,
                cardW, cardH, gap, autoX, autoW, closeX, closeW, buttonY, buttonH, scale);
    }

    /**
     * Every field is in virtual units. scale is the layoutScale() value the layout was built with.
     */
    private record Layout(
            float x, float y, float w, float h,
            float listX, float listY, float listW, float listH,
            float cardW, float cardH, float gap,
            float autoX, float autoW, float closeX, float closeW, float buttonY, float buttonH,
            float scale) {

        /**
         * Shifts only the vertical positions (panel, list and buttons), leaving widths, heights
         * and x positions as they are.
         */
        private Layout offsetY(float offset) {
            return new Layout(x, y + offset, w, h,
                    listX, listY + offset, listW, listH,
                    cardW, cardH, gap, autoX, autoW, closeX, closeW,
                    buttonY + offset, buttonH, scale);
        }
    }

    /**
     * Applies the same centre-anchored push, translate, scale, translate and pop sequence used for
     * the card and button lift, wrapped around a Runnable.
     */
    private static void renderScaled(class_332 context, float x, float y, float width,
                                     float height, float scale, Runnable render) {
        context.method_51448().method_22903();
        context.method_51448().method_46416(x + width * 0.5f, y + height * 0.5f, 0f);
        context.method_51448().method_22905(scale, scale, 1f);
        context.method_51448().method_46416(-(x + width * 0.5f), -(y + height * 0.5f), 0f);
        render.run();
        context.method_51448().method_22909();
    }

    private static boolean inside(double mx, double my, float x, float y, float w, float h) {
        // Both edges are inclusive, so a point exactly on a card's border counts as inside.
        return mx >= x && mx <= x + w && my >= y && my <= y + h;
    }
}
