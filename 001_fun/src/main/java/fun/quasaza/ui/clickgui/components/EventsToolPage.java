/*
 * Draws a three-tab page of event items from the shared EventFeedService and turns clicks and
 * wheel input into tab switches, item actions and refreshes. render has to run before input
 * handling, because it stores the page rectangle, the header geometry, the card viewport, each
 * action button rectangle and the refresh button rectangle, and mouseClicked and mouseScrolled
 * test against those values from the last frame. Items fill a two-column grid that is clipped to
 * the card viewport and shifted by an eased scroll offset. When the selected tab has no items, an
 * empty-state block with a refresh button takes the grid's place. Hover, selection, press and
 * timer ring values carry across frames in maps keyed by tab index or item key.
 */
package fun.quasaza.ui.clickgui.components;

import fun.quasaza.systems.events.EventFeedService;
import fun.quasaza.ui.clickgui.MenuScreen;
import fun.quasaza.utils.font.CustomFontRenderer;
import fun.quasaza.utils.render.RenderUtil;
import fun.quasaza.utils.render.StencilUtil;
import fun.quasaza.utils.sound.EnoughSoundPlayer;
import fun.quasaza.utils.system.ClientLanguage;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.class_332;

public final class EventsToolPage {
    /**
     * Unscaled height of the tab strip. mouseClicked uses the same constant, so the drawn tabs and
     * their click area line up.
     */
    private static final float TAB_HEIGHT = 28.0F;
    private static final float CARD_HEIGHT = 46.0F;
    private static final float CARD_GAP_X = 10.0F;
    private static final float CARD_GAP_Y = 8.0F;
    /**
     * Tab order. The tab field indexes this array, and the strip is split into this many
     * equal-width tabs.
     */
    private static final EventFeedService.Kind[] TAB_KINDS = {
            EventFeedService.Kind.CURRENT,
            EventFeedService.Kind.UPCOMING,
            EventFeedService.Kind.MINE
    };
    /**
     * Eased hover values per item key. Keying by item rather than grid slot keeps each card's
     * hover state when items move.
     */
    private final Map<String, Float> hoverAnimations = new HashMap<>();
    private final Map<Integer, Float> tabHoverAnimations = new HashMap<>();
    private final Map<Integer, Float> tabSelectAnimations = new HashMap<>();
    /**
     * Largest remaining-seconds value seen for each item key, used by timerProgress as the full
     * length of the ring.
     */
    private final Map<String, Integer> timerWindows = new HashMap<>();
    /**
     * Action button rectangles from the last render, recorded only for CONNECT and WAYPOINT
     * actions and cleared at the start of each render.
     */
    private final Map<String, Bounds> actionBounds = new HashMap<>();
    /**
     * Click time per item key for the short press pulse. pressProgress removes an entry once its
     * 180 ms pulse ends.
     */
    private final Map<String, Long> pressTimes = new HashMap<>();
    /**
     * Set only when renderEmpty runs. Otherwise it is null, which turns off the refresh click.
     */
    private Bounds refreshBounds;
    private Bounds cardsBounds;
    private float refreshHover;
    /**
     * Index into TAB_KINDS. It starts at 0, and mouseClicked clamps it into range.
     */
    private int tab;
    /**
     * Eased offset that is actually applied to the cards. Like scrollTarget, it stays between
     * -maxScroll and 0.
     */
    private float scroll;
    /**
     * Offset that wheel input aims for. render and mouseScrolled both clamp it to [-maxScroll, 0].
     */
    private float scrollTarget;
    /**
     * Recomputed on every render from the item count and the viewport height.
     */
    private float maxScroll;
    /**
     * Last page rectangle passed to render. mouseClicked and mouseScrolled use it to decide
     * whether input belongs to the page.
     */
    private float x;
    private float y;
    private float width;
    private float height;
    private float scale;
    /**
     * Tab strip position and width stored by renderHeader, so mouseClicked can map a click x to a
     * tab.
     */
    private float headerX;
    private float headerWidth;
    /**
     * Start time for the page fade-in and the staggered card reveal. activate and tab switches
     * reset it.
     */
    private long openedAt = System.currentTimeMillis();

    /**
     * Restarts the intro animation and jumps to the top without easing, because scroll and
     * scrollTarget are both set to 0.
     */
    public void activate() {
        openedAt = System.currentTimeMillis();
        scrollTarget = 0.0F;
        scroll = 0.0F;
    }

    public void render(class_332 context, float x, float y, float width, float height, float scale, int mouseX, int mouseY, float alpha) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.scale = scale;
        // Clears the hit regions so only what this frame draws can be clicked. Refresh bounds come
        // back only if renderEmpty runs again.
        this.actionBounds.clear();
        this.refreshBounds = null;

        float frame = RenderUtil.getFrameDelta();
        // Moves scroll a step toward scrollTarget, with rate 0.24 weighted by the frame delta, so
        // wheel jumps show as smooth motion.
        scroll = RenderUtil.animate(scroll, scrollTarget, 0.24F, frame);
        // Intro progress runs from 0 to 1 over the 210 ms after openedAt and is eased. It fades
        // the whole page in through pageAlpha.
        float intro = RenderUtil.easeOutCubic(clamp((System.currentTimeMillis() - openedAt) / 210.0F));
        float pageAlpha = alpha * intro;
        // The header starts 4 scaled pixels low and settles into place as the intro completes.
        float offset = (1.0F - intro) * 4.0F * scale;
        renderHeader(context, x, y + offset, width, scale, mouseX, mouseY, pageAlpha);

        List<EventFeedService.EventItem> events = EventFeedService.getInstance().items(TAB_KINDS[tab]);
        float outerInset = 4.0F * scale;
        float panelWidth = Math.max(0.0F, width - outerInset * 2.0F);
        // The panel begins 36 scaled pixels below the page top, under the tab strip. The card area
        // sits 34 below the panel top, under the 27-pixel server row, and is inset 12 on each
        // side.
        float panelHeight = Math.max(0.0F, height - 38.0F * scale);
        float panelX = x + outerInset;
        float panelY = y + 36.0F * scale;
        float cardsX = panelX + 12.0F * scale;
        float cardsY = panelY + 34.0F * scale;
        float cardsWidth = panelWidth - 24.0F * scale;
        float cardsHeight = panelHeight - 38.0F * scale;
        float gapX = CARD_GAP_X * scale;
        float gapY = CARD_GAP_Y * scale;
        // The two columns share the width left after one gap. For example, cardsWidth 300 with gap
        // 10 gives cardW 145.
        float cardW = (cardsWidth - gapX) * 0.5F;
        float cardH = CARD_HEIGHT * scale;
        // Rounds up: 5 items give (5 + 1) / 2 = 3 rows, and 4 items give 2.
        int rows = (events.size() + 1) / 2;

        // Content height minus viewport height, never below 0. At scale 1, 3 rows give 3 * (46 +
        // 8) - 8 = 154; with cardsHeight 120, maxScroll is 34.
        this.maxScroll = Math.max(0.0F, rows * (cardH + gapY) - gapY - cardsHeight);
        // Re-clamped every frame because the item count or the page size can shrink between
        // frames, which would otherwise leave the target past the new end.
        this.scrollTarget = Math.max(-this.maxScroll, Math.min(0.0F, scrollTarget));
        RenderUtil.drawRoundedRect(context, panelX, panelY, panelWidth, panelHeight, 11.0F * scale, RenderUtil.withAlpha(MenuScreen.CARD_BG, 0.89F * pageAlpha));
        renderServerHeader(context, panelX, panelY, panelWidth, scale, pageAlpha);
        context.method_51452();

        // Saved so that mouseClicked accepts action clicks only inside the visible viewport.
        this.cardsBounds = new Bounds(cardsX, cardsY, cardsWidth, cardsHeight);
        StencilUtil.enableScissor(cardsX, cardsY, cardsWidth, cardsHeight);
        if (events.isEmpty()) {
            renderEmpty(context, cardsX, cardsY, cardsWidth, cardsHeight, scale, mouseX, mouseY, pageAlpha);
        } else {
            for (int index = 0; index < events.size(); index++) {
                int row = index / 2;
                int column = index % 2;
                // Each card's reveal starts 28 ms after openedAt plus 18 ms per index and lasts
                // 190 ms. Card 3, for example, begins at 82 ms.
                float reveal = RenderUtil.easeOutCubic(clamp((System.currentTimeMillis() - openedAt - 28L - index * 18L) / 190.0F));
                float cardX = cardsX + column * (cardW + gapX);
                // index / 2 gives the row and index % 2 the column. The y position adds scroll
                // (zero or negative, so content moves up) and a 2-pixel drop that shrinks as the
                // card reveals.
                float cardY = cardsY + row * (cardH + gapY) + this.scroll + (1.0F - reveal) * 2.0F * scale;
                renderCard(context, events.get(index), cardX, cardY, cardW, cardH, scale, mouseX, mouseY, pageAlpha * reveal);
            }
        }
        context.method_51452();
        StencilUtil.disableScissor();

        // Drawn after the clip is turned off, at the panel's right edge, beside the card viewport.
        renderScrollbar(context, panelX, cardsY, panelWidth, cardsHeight, pageAlpha);
    }

    /**
     * Draws equal-width tabs across the page, inset 4 scaled pixels per side, and stores headerX
     * and headerWidth for click mapping.
     */
    private void renderHeader(class_332 context, float x, float y, float width, float scale, int mouseX, int mouseY, float alpha) {
        float tabH = TAB_HEIGHT * scale;
        this.headerWidth = Math.max(0.0F, width - 8.0F * scale);
        this.headerX = x + 4.0F * scale;
        RenderUtil.drawRoundedRect(context, this.headerX, y, this.headerWidth, tabH, 9.0F * scale, RenderUtil.withAlpha(MenuScreen.CARD_BG, 0.89F * alpha));
        float tabW = this.headerWidth / TAB_KINDS.length;
        for (int index = 0; index < TAB_KINDS.length; index++) {
            float tabX = this.headerX + index * tabW;
            float center = this.headerX + tabW * (index + 0.5F);
            boolean hovered = hit(mouseX, mouseY, tabX, y, tabW, tabH);
            float hoverTarget = hovered ? 1.0F : 0.0F;
            // Each tab's hover value eases toward 1 while the pointer is over it and toward 0
            // otherwise, and is stored for the next frame.
            float hoverValue = RenderUtil.animate(this.tabHoverAnimations.getOrDefault(index, 0.0F), hoverTarget, 0.25F, RenderUtil.getFrameDelta());
            this.tabHoverAnimations.put(index, hoverValue);
            boolean active = index == this.tab;
            float activeTarget = active ? 1.0F : 0.0F;
            // A tab with no stored value starts at its current state, so the tab active on first
            // draw shows as selected without fading in.
            float activeValue = RenderUtil.animate(this.tabSelectAnimations.getOrDefault(index, active ? 1.0F : 0.0F), activeTarget, 0.22F, RenderUtil.getFrameDelta());
            this.tabSelectAnimations.put(index, activeValue);
            // Hover lightens the grey base by up to 24 %, and selection then blends the result
            // fully toward the accent colour.
            int base = RenderUtil.lerpColor(0xFFB9B3C7, 0xFFF4F1FA, hoverValue * 0.24F);
            int color = RenderUtil.lerpColor(base, MenuScreen.ACCENT_LIGHT, activeValue);
            float textScale = 7.9F * scale;
            CustomFontRenderer.FontWeight weight = active ? CustomFontRenderer.FontWeight.SEMIBOLD : CustomFontRenderer.FontWeight.MEDIUM;
            float textY = centeredTextY(y, tabH, textScale, weight);
            CustomFontRenderer.drawCenteredText(context, tabName(index), center, textY, textScale, RenderUtil.withAlpha(color, alpha), weight);
        }
    }

    /**
     * Centres an icon, a prefix and the provider name as one row in the top 27 scaled pixels of
     * the panel, then draws a thin divider just below that row.
     */
    private void renderServerHeader(class_332 context, float x, float y, float width, float scale, float alpha) {
        EventFeedService service = EventFeedService.getInstance();
        String prefix = ClientLanguage.text("ui.events.server", "Сервер: ");
        String provider = service.currentProviderName();
        float iconSize = 9.0F * scale;
        float textSize = 7.8F * scale;
        float prefixWidth = CustomFontRenderer.getTextWidth(prefix, textSize, CustomFontRenderer.FontWeight.MEDIUM);
        float providerWidth = CustomFontRenderer.getTextWidth(provider, textSize, CustomFontRenderer.FontWeight.MEDIUM);
        // Sum of the icon, its 4-pixel gap and both text widths, so that centring takes the whole
        // row into account.
        float rowWidth = iconSize + 4.0F * scale + prefixWidth + providerWidth;
        float currentX = x + (width - rowWidth) * 0.5F;
        float rowH = 27.0F * scale;
        CustomFontRenderer.drawText(
                context,
                "\uf128",
                currentX,
                centeredTextY(y, rowH, iconSize, CustomFontRenderer.FontWeight.SOLAR_ICONS),
                iconSize,
                RenderUtil.withAlpha(MenuScreen.ACCENT_LIGHT, alpha),
                CustomFontRenderer.FontWeight.SOLAR_ICONS
        );
        currentX += iconSize + 4.0F * scale;
        float textY = centeredTextY(y, rowH, textSize, CustomFontRenderer.FontWeight.MEDIUM);
        CustomFontRenderer.drawText(context, prefix, currentX, textY, textSize, RenderUtil.withAlpha(0xFFF4F1FA, alpha), CustomFontRenderer.FontWeight.MEDIUM);
        currentX += prefixWidth;
        CustomFontRenderer.drawText(context, provider, currentX, textY, textSize, RenderUtil.withAlpha(MenuScreen.ACCENT_LIGHT, alpha), CustomFontRenderer.FontWeight.MEDIUM);
        // The divider's alpha is the alpha already in its colour constant multiplied by the page
        // alpha, so the divider fades with the page.
        RenderUtil.drawRoundedRect(context, x, y + rowH, width, 0.8F * scale, 0.4F * scale, RenderUtil.withAlpha(0x20FFFFFF, RenderUtil.getAlpha(0x20FFFFFF) * alpha));
    }

    /**
     * Draws one card: a gradient background tinted by hover and rarity colour, a countdown ring,
     * three text lines, and an optional action icon whose rectangle is recorded when it can be
     * clicked.
     */
    private void renderCard(class_332 context, EventFeedService.EventItem item, float x, float y, float width, float height, float scale, int mouseX, int mouseY, float alpha) {
        boolean hovered = hit(mouseX, mouseY, x, y, width, height);
        float hover = RenderUtil.animate(this.hoverAnimations.getOrDefault(item.key(), 0.0F), hovered ? 1.0F : 0.0F, 0.25F, RenderUtil.getFrameDelta());
        this.hoverAnimations.put(item.key(), hover);
        int accent = eventColor(item);
        // The top colour moves from 10 % to 72 % of the way to the hover colour, while the bottom
        // takes only 1 % to 2.8 % of the rarity accent.
        int cardTop = RenderUtil.lerpColor(MenuScreen.INSET_BG, MenuScreen.CARD_HOVER, 0.10F + hover * 0.62F);
        int cardBottom = RenderUtil.lerpColor(MenuScreen.INSET_BG, accent, 0.010F + hover * 0.018F);
        RenderUtil.drawRoundedGradientV(context, x, y, width, height, 13.0F * scale, RenderUtil.withAlpha(cardTop, alpha), RenderUtil.withAlpha(cardBottom, alpha));
        if (hover > 0.01F) {
            RenderUtil.drawRoundedRect(context, x, y, width, height, 13.0F * scale, RenderUtil.withAlpha(0xFFF4F1FA, 0.020F * hover * alpha));
        }

        long now = System.currentTimeMillis();
        int secondsLeft = item.secondsLeft(now);
        float stepX = x + 20.5F * scale;
        float stepY = y + height * 0.5F;
        float stepRadius = 13.6F * scale;
        RenderUtil.drawCircleOutline(context, stepX, stepY, stepRadius, 1.55F * scale, RenderUtil.withAlpha(MenuScreen.SLIDER_BG, alpha));
        // The ring fill and time label appear only for CURRENT and UPCOMING items with
        // non-negative seconds. Every other card shows just the empty outline.
        if ((item.kind() == EventFeedService.Kind.CURRENT || item.kind() == EventFeedService.Kind.UPCOMING) && secondsLeft >= 0) {
            float timerProgress = timerProgress(item.key(), secondsLeft);
            RenderUtil.drawArc(context, stepX, stepY, stepRadius, 1.75F * scale, RenderUtil.withAlpha(0xFF555B79, 0.96F * alpha), timerProgress);
            float timerScale = 6.5F * scale;
            CustomFontRenderer.drawCenteredText(context, formatTime(secondsLeft), stepX, centeredTextY(stepY - stepRadius, stepRadius * 2.0F, timerScale, CustomFontRenderer.FontWeight.BOLD), timerScale, RenderUtil.withAlpha(0xFFF4F1FA, 0.82F * alpha), CustomFontRenderer.FontWeight.BOLD);
        }

        EventFeedService service = EventFeedService.getInstance();
        EventFeedService.EventAction action = service.actionFor(item);
        String actionIcon = actionIcon(action);
        // A NONE action reserves no button, so the text reserve on the right drops from button
        // width plus 9 to 5 scaled pixels.
        float actionSize = action == EventFeedService.EventAction.NONE ? 0.0F : 18.0F * scale;
        float contentX = x + 40.5F * scale;
        float reservedRight = actionSize > 0.0F ? actionSize + 9.0F * scale : 5.0F * scale;
        // Text width never falls below 20 scaled pixels, even on very narrow cards.
        float textWidth = Math.max(20.0F * scale, width - (contentX - x) - reservedRight);
        float titleScale = 6.8F * scale;
        float metaScale = 6.05F * scale;
        float bodyScale = 6.0F * scale;
        float titleH = CustomFontRenderer.getTextHeight(titleScale, CustomFontRenderer.FontWeight.SEMIBOLD);
        float metaH = CustomFontRenderer.getTextHeight(metaScale, CustomFontRenderer.FontWeight.SEMIBOLD);
        float bodyH = CustomFontRenderer.getTextHeight(bodyScale, CustomFontRenderer.FontWeight.MEDIUM);
        float lineGap = 2.0F * scale;
        // Title, meta and body lines are stacked with two gaps, and the block is centred
        // vertically in the card.
        float blockH = titleH + metaH + bodyH + lineGap * 2.0F;
        float blockY = y + (height - blockH) * 0.5F;

        String title = CustomFontRenderer.trimToWidth(localizedServer(item.server()), textWidth, titleScale, CustomFontRenderer.FontWeight.SEMIBOLD);
        String subtitle = localizedEventText(item.name());
        // The separator and second part are added only when the subtitle is not blank. The
        // combined string is trimmed to width afterwards.
        if (!item.subtitle().isBlank()) subtitle += " | " + localizedEventText(item.subtitle());
        subtitle = CustomFontRenderer.trimToWidth(subtitle, textWidth, bodyScale, CustomFontRenderer.FontWeight.MEDIUM);
        CustomFontRenderer.drawText(context, title, contentX, blockY, titleScale, RenderUtil.withAlpha(0xFFF4F1FA, alpha), CustomFontRenderer.FontWeight.SEMIBOLD);
        // A blank rarity falls back to the provider label, so the meta line is never left empty.
        String rarity = item.rarity().isBlank() ? providerName(item) : localizedEventText(item.rarity());
        rarity = CustomFontRenderer.trimToWidth(rarity, textWidth, metaScale, CustomFontRenderer.FontWeight.SEMIBOLD);
        float metaY = blockY + titleH + lineGap;
        CustomFontRenderer.drawText(context, rarity, contentX, metaY, metaScale, RenderUtil.withAlpha(rarityTextColor(item), alpha), CustomFontRenderer.FontWeight.SEMIBOLD);
        float subtitleY = metaY + metaH + lineGap;
        CustomFontRenderer.drawText(context, subtitle, contentX, subtitleY, bodyScale, RenderUtil.withAlpha(0xFFF4F1FA, 0.72F * alpha), CustomFontRenderer.FontWeight.MEDIUM);

        if (actionSize > 0.0F) {
            float rightInset = 4.5F * scale;
            float buttonX = x + width - actionSize - rightInset;
            float buttonY = y + (height - actionSize) * 0.5F;
            boolean pointerOnAction = hit(mouseX, mouseY, buttonX, buttonY, actionSize, actionSize);
            // press traces a sine pulse from 0 up to 1 and back to 0 over 180 ms, shrinking the
            // icon by at most 2 %.
            float press = pressProgress(item.key());
            float pressScale = 1.0F - press * 0.02F;
            float cx = buttonX + actionSize * 0.5F;
            float cy = buttonY + actionSize * 0.5F;
            // Shifts to the icon centre, scales, then shifts back, so the icon shrinks about its
            // centre rather than its corner. The pose is restored right after drawing.
            context.method_51448().method_22903();
            context.method_51448().method_46416(cx, cy, 0.0F);
            context.method_51448().method_22905(pressScale, pressScale, 1.0F);
            context.method_51448().method_46416(-cx, -cy, 0.0F);
            float actionScale = 16.0F * scale;
            float actionTextY = centeredTextY(buttonY, actionSize, actionScale, CustomFontRenderer.FontWeight.SOLAR_ICONS);
            // A CURRENT icon is drawn dimmer at 0.78 and ignores hover. Other icons use 0.90, plus
            // 0.10 when the pointer is on them.
            float actionAlpha = action == EventFeedService.EventAction.CURRENT ? 0.78F : 0.90F + (pointerOnAction ? 0.10F : 0.0F);
            CustomFontRenderer.drawCenteredText(context, actionIcon, cx, actionTextY, actionScale, RenderUtil.withAlpha(0xFF555162, actionAlpha * alpha), CustomFontRenderer.FontWeight.SOLAR_ICONS);
            context.method_51448().method_22909();
            // Only these two actions become clickable. A CURRENT icon is drawn but records no
            // bounds, so clicks on it fall through.
            if (action == EventFeedService.EventAction.CONNECT || action == EventFeedService.EventAction.WAYPOINT) {
                this.actionBounds.put(item.key(), new Bounds(buttonX, buttonY, actionSize, actionSize));
            }
        }
    }

    /**
     * Centres a block of icon circle, title, status line and refresh button inside the card
     * viewport. It also records the refresh button rectangle.
     */
    private void renderEmpty(class_332 context, float x, float y, float width, float height, float scale, int mouseX, int mouseY, float alpha) {
        EventFeedService service = EventFeedService.getInstance();
        float centerX = x + width * 0.5F;
        float iconSize = 24.0F * scale;
        float titleScale = 7.4F * scale;
        float statusScale = 6.2F * scale;
        float buttonH = 19.0F * scale;
        float titleH = CustomFontRenderer.getTextHeight(titleScale, CustomFontRenderer.FontWeight.SEMIBOLD);
        float statusH = CustomFontRenderer.getTextHeight(statusScale, CustomFontRenderer.FontWeight.REGULAR);
        // Total height of the block: icon, 8-pixel gap, title, 3-pixel gap, status, 8-pixel gap
        // and button. It is used to centre the block vertically.
        float blockH = iconSize + 8.0F * scale + titleH + 3.0F * scale + statusH + 8.0F * scale + buttonH;
        float blockY = y + (height - blockH) * 0.5F;
        float iconY = blockY + iconSize * 0.5F;
        RenderUtil.drawCircle(context, centerX, iconY, iconSize * 0.5F, RenderUtil.withAlpha(MenuScreen.ACCENT, 0.13F * alpha));
        float iconScale = 9.5F * scale;
        CustomFontRenderer.drawCenteredText(context, "\uf109", centerX, centeredTextY(blockY, iconSize, iconScale, CustomFontRenderer.FontWeight.SOLAR_ICONS), iconScale, RenderUtil.withAlpha(MenuScreen.ACCENT_LIGHT, alpha), CustomFontRenderer.FontWeight.SOLAR_ICONS);

        // UNSUPPORTED and IDLE share one message. Because this is a switch expression with no
        // default, every status constant must have a case.
        String title = switch (service.status()) {
            case LOADING -> ClientLanguage.text("ui.events.loading", "Получаем события");
            case ERROR -> ClientLanguage.text("ui.events.error", "Не удалось обновить события");
            case UNSUPPORTED, IDLE -> ClientLanguage.text("ui.events.unsupported", "Ивенты недоступны на этом сервере");
            case READY -> ClientLanguage.text("ui.events.empty", "Здесь пока тихо");
        };
        title = CustomFontRenderer.trimToWidth(title, width - 8.0F * scale, titleScale, CustomFontRenderer.FontWeight.SEMIBOLD);
        float titleY = blockY + iconSize + 8.0F * scale;
        CustomFontRenderer.drawCenteredText(context, title, centerX, titleY, titleScale, RenderUtil.withAlpha(0xFFF4F1FA, alpha), CustomFontRenderer.FontWeight.SEMIBOLD);
        String status = CustomFontRenderer.trimToWidth(localizedStatus(service.statusText()), width - 12.0F * scale, statusScale, CustomFontRenderer.FontWeight.REGULAR);
        float statusY = titleY + titleH + 3.0F * scale;
        CustomFontRenderer.drawCenteredText(context, status, centerX, statusY, statusScale, RenderUtil.withAlpha(0xFF7D778A, alpha), CustomFontRenderer.FontWeight.REGULAR);

        float buttonW = 62.0F * scale;
        float buttonX = centerX - buttonW * 0.5F;
        float buttonY = statusY + statusH + 8.0F * scale;
        boolean pointerOnButton = hit(mouseX, mouseY, buttonX, buttonY, buttonW, buttonH);
        // A single float is enough here because the page has only one refresh button.
        this.refreshHover = RenderUtil.animate(this.refreshHover, pointerOnButton ? 1.0F : 0.0F, 0.24F, RenderUtil.getFrameDelta());
        RenderUtil.drawRoundedGradientH(
                context,
                buttonX,
                buttonY,
                buttonW,
                buttonH,
                6.0F * scale,
                RenderUtil.withAlpha(MenuScreen.ACCENT, (0.24F + this.refreshHover * 0.08F) * alpha),
                RenderUtil.withAlpha(MenuScreen.ACCENT, (0.13F + this.refreshHover * 0.07F) * alpha)
        );
        float refreshIconScale = 8.4F * scale;
        CustomFontRenderer.drawText(
                context,
                "\uf11d",
                buttonX + 7.0F * scale,
                centeredTextY(buttonY, buttonH, refreshIconScale, CustomFontRenderer.FontWeight.SOLAR_ICONS),
                refreshIconScale,
                RenderUtil.withAlpha(0xFFB8BAFF, alpha),
                CustomFontRenderer.FontWeight.SOLAR_ICONS
        );
        float refreshTextScale = 6.2F * scale;
        // The label is centred 5 scaled pixels right of the middle to leave room for the icon at
        // the button's left. While loading, it shows the refreshing text instead.
        CustomFontRenderer.drawCenteredText(
                context,
                service.status() == EventFeedService.Status.LOADING ? ClientLanguage.text("ui.events.refreshing", "Обновляем…") : ClientLanguage.text("ui.events.refresh", "Обновить"),
                centerX + 5.0F * scale,
                centeredTextY(buttonY, buttonH, refreshTextScale, CustomFontRenderer.FontWeight.SEMIBOLD),
                refreshTextScale,
                RenderUtil.withAlpha(0xFFF4F1FA, alpha),
                CustomFontRenderer.FontWeight.SEMIBOLD
        );
        // This is the only place refreshBounds is set, so refresh clicks work only while the empty
        // state is shown.
        this.refreshBounds = new Bounds(buttonX, buttonY, buttonW, buttonH);
    }

    private void renderScrollbar(class_332 context, float x, float y, float width, float height, float alpha) {
        // No thumb is drawn unless content overflows the viewport by more than half a pixel. This
        // also guards the division by maxScroll below.
        if (this.maxScroll <= 0.5F) {
            return;
        }
        float inset = 4.0F * scale;
        float thumbTravel = height - inset * 2.0F;
        // The thumb takes viewport / (viewport + maxScroll) of the travel, with a minimum of 22
        // scaled pixels. For example, height 120 gives travel 112, and with maxScroll 34 the thumb
        // is 112 * 120 / 154 ≈ 87.
        float thumbHeight = Math.max(22.0F * scale, thumbTravel * height / (height + this.maxScroll));
        // scroll runs from 0 down to -maxScroll, so progress goes from 0 at the top to 1 at the
        // bottom. Using the eased value moves the thumb smoothly.
        float progress = -this.scroll / this.maxScroll;
        float thumbY = y + inset + (thumbTravel - thumbHeight) * progress;
        RenderUtil.drawRoundedRect(context, x + width - 4.0F * scale, thumbY, 1.35F * scale, thumbHeight, 0.8F * scale, RenderUtil.withAlpha(MenuScreen.ACCENT, 0.42F * alpha));
    }

    /**
     * Handles only left clicks inside the page. Any such click returns true even when nothing is
     * hit, and hit tests run in order: tabs, item actions, refresh.
     */
    public boolean mouseClicked(float mouseX, float mouseY, int mouseButton) {
        if (mouseButton != 0 || !hit(mouseX, mouseY, this.x, this.y, this.width, this.height)) {
            return false;
        }
        float headerH = TAB_HEIGHT * scale;
        if (hit(mouseX, mouseY, headerX, y, headerWidth, headerH)) {
            // Maps x to a tab. With headerWidth 300 each tab is 100 wide, so an offset of 250
            // gives tab 2; an offset of exactly 300 gives 3 and is clamped to 2.
            int next = Math.max(0, Math.min(TAB_KINDS.length - 1, (int) ((mouseX - headerX) / (headerWidth / TAB_KINDS.length))));
            if (next != tab) {
                tab = next;
                scrollTarget = 0.0F;
                scroll = 0.0F;
                // Backdating by 55 ms replays the intro already about a quarter done, so a tab
                // switch feels quicker than first opening.
                openedAt = System.currentTimeMillis() - 55L;
                EnoughSoundPlayer.playScroll();
            }
            return true;
        }

        EventFeedService service = EventFeedService.getInstance();
        // Goes through the current item list and looks up the rectangles recorded at the last
        // render by item key.
        for (EventFeedService.EventItem item : service.items(TAB_KINDS[tab])) {
            Bounds actionBounds = this.actionBounds.get(item.key());
            // The viewport check is needed because cards scrolled out of view still record their
            // button rectangles.
            if (actionBounds != null && actionBounds.contains(mouseX, mouseY) && this.cardsBounds.contains(mouseX, mouseY)) {
                // The press pulse starts whether or not the action succeeds; the sound plays only
                // on success.
                pressTimes.put(item.key(), System.currentTimeMillis());
                if (service.performAction(item)) {
                    EnoughSoundPlayer.playScroll();
                }
                return true;
            }
        }

        if (this.refreshBounds != null && this.refreshBounds.contains(mouseX, mouseY)) {
            service.refreshNow();
            EnoughSoundPlayer.playScroll();
            return true;
        }
        return true;
    }

    /**
     * Consumes wheel input only over the page and only when there is something to scroll. One unit
     * moves the target 25 scaled pixels, and positive amounts move it toward the top. For example,
     * target -20, amount -1 and maxScroll 34 give -45, clamped to -34.
     */
    public boolean mouseScrolled(float mouseX, float mouseY, double amount) {
        if (!hit(mouseX, mouseY, this.x, this.y, this.width, this.height) || this.maxScroll <= 0.0F) {
            return false;
        }
        this.scrollTarget += (float) amount * 25.0F * scale;
        this.scrollTarget = Math.max(-this.maxScroll, Math.min(0.0F, scrollTarget));
        return true;
    }

    private float pressProgress(String key) {
        // A key with no recorded press gives 0 at once.
        long pressedAt = pressTimes.getOrDefault(key, 0L);
        if (pressedAt == 0L) return 0.0F;
        float progress = clamp((System.currentTimeMillis() - pressedAt) / 180.0F);
        if (progress >= 1.0F) {
            pressTimes.remove(key);
            return 0.0F;
        }
        // Sine of progress times pi peaks at the midpoint. At 90 ms, progress is 0.5 and the
        // result is 1.
        return (float) Math.sin(progress * Math.PI);
    }

    /**
     * Maps each action to an icon glyph. NONE maps to an empty string, which renderCard never
     * draws because its button size is 0.
     */
    private static String actionIcon(EventFeedService.EventAction action) {
        return switch (action) {
            case CONNECT -> "\uf113";
            case WAYPOINT -> "\uf115";
            case CURRENT -> "\uf120";
            case NONE -> "";
        };
    }

    /**
     * Checks the lowercased rarity against fixed word stems in order, and the first match wins.
     * When nothing matches, the colour depends on the item's source.
     */
    private static int eventColor(EventFeedService.EventItem item) {
        String rarity = item.rarity().toLowerCase(Locale.ROOT);
        if (rarity.contains("легенд")) return 0xFFFFB65C;
        if (rarity.contains("миф")) return 0xFFFF6068;
        if (rarity.contains("эпич") || rarity.contains("элит")) return 0xFFCF76FF;
        if (rarity.contains("богат")) return 0xFF62D2FF;
        if (rarity.contains("солид")) return 0xFFC0C0C0;
        if (rarity.contains("редк")) return 0xFF62B7FF;
        if (rarity.contains("взрыв")) return 0xFFFF6D72;
        return item.source() == EventFeedService.Source.HOLYWORLD ? 0xFF72D7FF : MenuScreen.ACCENT_LIGHT;
    }

    /**
     * Uses the same stem scheme with lighter tints. Two stems share one colour, and one stem
     * checked in eventColor has no branch here, so it gets the default.
     */
    private static int rarityTextColor(EventFeedService.EventItem item) {
        String rarity = item.rarity().toLowerCase(Locale.ROOT);
        if (rarity.contains("легенд")) return 0xFFFFD899;
        if (rarity.contains("миф")) return 0xFFFFB3B4;
        if (rarity.contains("эпич") || rarity.contains("элит")) return 0xFFD6B5FF;
        if (rarity.contains("солид")) return 0xFFC0C0C0;
        if (rarity.contains("богат") || rarity.contains("редк")) return 0xFF77D2FF;
        return 0xFFD7C8FF;
    }

    /**
     * Replaces every case-insensitive, Unicode-aware match of either spelling with the localized
     * word. Null gives an empty string.
     */
    private static String localizedServer(String server) {
        if (server == null) return "";
        return server.replaceAll("(?iu)anarchy|анархия", ClientLanguage.text("ui.events.anarchy", "Анархия"));
    }

    /**
     * Any index other than 0 or 1 gets the third label.
     */
    private static String tabName(int tab) {
        return switch (tab) {
            case 0 -> ClientLanguage.text("ui.events.tab.current", "Текущие");
            case 1 -> ClientLanguage.text("ui.events.tab.upcoming", "Предстоящие");
            default -> ClientLanguage.text("ui.events.tab.mines", "Шахты");
        };
    }

    /**
     * Maps known fixed status messages to translation keys, with the message itself as the
     * fallback text. Unknown text passes through unchanged, and null or blank gives an empty
     * string.
     */
    private static String localizedStatus(String status) {
        if (status == null || status.isBlank()) return "";
        return switch (status) {
            case "Подключаем FunTime Events" -> ClientLanguage.text("ui.events.status.connecting", status);
            case "Зайдите на FunTime или HolyWorld" -> ClientLanguage.text("ui.events.status.join", status);
            case "Показаны данные из чата FunTime" -> ClientLanguage.text("ui.events.status.chat_data", status);
            case "FunTime Events временно недоступен" -> ClientLanguage.text("ui.events.status.funtime_unavailable", status);
            case "Показаны последние данные" -> ClientLanguage.text("ui.events.status.cached", status);
            case "Не удалось получить события FunTime" -> ClientLanguage.text("ui.events.status.fetch_failed", status);
            case "Обновляем события HolyWorld" -> ClientLanguage.text("ui.events.status.holyworld_loading", status);
            case "События HolyWorld обновлены" -> ClientLanguage.text("ui.events.status.holyworld_updated", status);
            case "HolyWorld API временно недоступен" -> ClientLanguage.text("ui.events.status.holyworld_unavailable", status);
            case "Ивенты доступны на FunTime и HolyWorld" -> ClientLanguage.text("ui.events.status.available", status);
            case "Сначала подключитесь к серверу" -> ClientLanguage.text("ui.events.status.connect_first", status);
            case "События обновляются автоматически" -> ClientLanguage.text("ui.events.status.auto_refresh", status);
            case "Активных событий пока нет" -> ClientLanguage.text("ui.events.status.no_active", status);
            default -> status;
        };
    }

    /**
     * Maps known item labels and rarities to translation keys in the same way. Unknown values pass
     * through unchanged, and null or blank gives an empty string.
     */
    private static String localizedEventText(String value) {
        if (value == null || value.isBlank()) return "";
        return switch (value) {
            case "Следующий ивент" -> ClientLanguage.text("ui.events.item.next", value);
            case "Активный ивент" -> ClientLanguage.text("ui.events.item.active", value);
            case "Автошахта" -> ClientLanguage.text("ui.events.item.mine", value);
            case "Шахта активна" -> ClientLanguage.text("ui.events.item.mine_active", value);
            case "Обычный" -> ClientLanguage.text("ui.events.rarity.common", value);
            case "Редкий" -> ClientLanguage.text("ui.events.rarity.rare", value);
            case "Эпический" -> ClientLanguage.text("ui.events.rarity.epic", value);
            case "Легендарный" -> ClientLanguage.text("ui.events.rarity.legendary", value);
            case "Взрывной" -> ClientLanguage.text("ui.events.rarity.explosive", value);
            case "Координаты получены из чата FunTime" -> ClientLanguage.text("ui.events.item.coordinates_from_chat", value);
            case "Событие уже активно" -> ClientLanguage.text("ui.events.item.already_active", value);
            case "Данные получены из чата FunTime" -> ClientLanguage.text("ui.events.item.from_chat", value);
            default -> value;
        };
    }

    private static String providerName(EventFeedService.EventItem item) {
        // One source gets the first label, and every other source gets the second.
        return item.source() == EventFeedService.Source.FUNTIME ? "FunTime" : "HolyWorld";
    }

    private static String formatTime(int seconds) {
        // Negative seconds show as 00:00. Minutes are not capped at 59, so 3725 seconds becomes
        // "62:05".
        int safe = Math.max(0, seconds);
        return String.format(Locale.ROOT, "%02d:%02d", safe / 60, safe % 60);
    }

    // The largest remaining time seen for an event is treated as the full ring.
    private float timerProgress(String key, int seconds) {
        // merge keeps the larger of the stored and current values. For example, if an item was
        // first seen at 300 seconds and now has 120, progress is 0.4; the 0.035 floor keeps a
        // sliver of the ring visible until the time runs out.
        int window = this.timerWindows.merge(key, Math.max(1, seconds), Math::max);
        return Math.max(0.035F, Math.min(1.0F, (float) seconds / Math.max(1, window)));
    }

    private static float centeredTextY(float boxY, float boxHeight, float textScale, CustomFontRenderer.FontWeight weight) {
        // Places text of the given size and weight in the vertical middle of a box, using the
        // font's height for that weight.
        return boxY + (boxHeight - CustomFontRenderer.getTextHeight(textScale, weight)) * 0.5F;
    }

    private static float clamp(float value) {
        return Math.max(0.0F, Math.min(1.0F, value));
    }

    private static boolean hit(float mouseX, float mouseY, float x, float y, float width, float height) {
        // Edges are inclusive, so a point on a shared border counts as inside both rectangles.
        return mouseX >= x && mouseY >= y && mouseX <= x + width && mouseY <= y + height;
    }

    /**
     * Rectangle captured during one frame and checked against clicks on a later call.
     */
    private record Bounds(float x, float y, float width, float height) {
        boolean contains(float mouseX, float mouseY) {
            return EventsToolPage.hit(mouseX, mouseY, x, y, width, height);
        }
    }
}
