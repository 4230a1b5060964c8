/*
 * Draws and drives a panel for managing saved accounts, with a favorites grid, a scrolling grid of
 * the remaining accounts and a name field with a create button. Opening loads the accounts and
 * liked names from AccountRepository and builds one RowAnim per account. Each drawing pass then
 * recomputes layout, scroll and card positions before anything is drawn. Clicks, key presses and
 * typed characters change the account list, the liked set or the input text and save them at once.
 * Each card eases toward the grid slot derived from its place in `accounts` and whether its
 * lowercased name is in `likedNames`. Closing plays the open animation back to zero, and the next
 * drawing pass after it ends hands control to the parent screen.
 */
package fun.quasaza.ui.screen;

import com.mojang.authlib.GameProfile;

import fun.quasaza.systems.accounts.AccountProfile;
import fun.quasaza.systems.accounts.AccountRepository;
import fun.quasaza.systems.accounts.AccountSessionManager;
import fun.quasaza.systems.animations.AnimatedFloat;
import fun.quasaza.systems.animations.Easing;
import fun.quasaza.systems.animations.TimeAnimation;
import fun.quasaza.ui.mainmenu.MenuBackgroundManager;
import fun.quasaza.utils.font.CustomFontRenderer;
import fun.quasaza.utils.render.RenderUtil;
import fun.quasaza.utils.render.ScreenScaleUtil;
import fun.quasaza.utils.render.blur.GlassUtil;
import fun.quasaza.utils.render.images.Draw;
import fun.quasaza.utils.system.ClientLanguage;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_1068;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_7833;

/**
 * All geometry lives in a virtual coordinate space that is multiplied by `screenScale` at draw
 * time. Mouse input is converted into that space first, so hit tests and drawing use the same
 * numbers.
 */
public final class AccountSwitcherScreen extends class_437 {

    // Palette
    private static final int ACCENT = 0xFF7F94DD;
    private static final int TEXT = 0xFFFFFFFF;
    private static final int MUTED = 0xFFB7AFCA;
    private static final int CARD = 0xFF151515;
    private static final int CARD_HOVER = 0xFF1F1F1F;
    private static final int FIELD = 0xFF121218;

    private static final int DELETE = 0xFFFF6E67;
    /**
     * Both grids use this column count, in the ceiling division for row counts and in the
     * index-to-slot mapping.
     */
    private static final int COLUMNS = 3;
    private static final int VISIBLE_ROWS = 3;
    /**
     * One TimeAnimation serves both directions: it runs 0 to 1 over OPEN_MS when the screen opens
     * and back to 0 over CLOSE_MS when it closes.
     */
    private static final long OPEN_MS = 500L;
    private static final long CLOSE_MS = 300L;
    /**
     * Length of the arc a card follows when it moves between the favorites and the other grid;
     * transferProgress divides elapsed milliseconds by this.
     */
    private static final long FAVORITE_TRANSFER_MS = 560L;
    /**
     * Two-digit day, month and year, used for the creation date under each name.
     */
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("dd.MM.yy");
    // Animations
    private final TimeAnimation openAnimation = new TimeAnimation(OPEN_MS, Easing.OUT_CUBIC);
    /**
     * Hover amount of the create button, from 0 to 1, which drives its slight growth and colour
     * shift.
     */
    private final AnimatedFloat addHover = new AnimatedFloat(0f, 150L, Easing.OUT_CUBIC);
    /**
     * Smooths wheel scrolling: its target is `scrollTarget` and its value becomes `scrollOffset`
     * after clamping.
     */
    private final AnimatedFloat scrollAnimation = new AnimatedFloat(0f, 280L, Easing.OUT_CUBIC);
    /**
     * Reveal amount of the favorites section: 0 when no names are liked, 1 otherwise. It fades and
     * shifts the section and adds up to 41 units to its height.
     */
    private final AnimatedFloat likedSection = new AnimatedFloat(0f, 420L, Easing.OUT_CUBIC);
    /**
     * Number of favorite rows beyond the first, animated so the lower grid slides down or up
     * smoothly when a favorite row opens or closes.
     */
    private final AnimatedFloat likedExtraRows = new AnimatedFloat(0f, 420L, Easing.OUT_CUBIC);

    // Data
    private final class_437 parent;
    /**
     * Saved order of the accounts. New accounts go in at index 0, and each account's position here
     * becomes its RowAnim.index.
     */
    private final List<AccountProfile> accounts = new ArrayList<>();
    /**
     * One animation record per account, plus records still fading out after removal.
     * updateRowTargets keeps it sorted by index with removing rows last.
     */
    private final List<RowAnim> rowAnimations = new ArrayList<>();
    /**
     * Lowercased names; membership alone decides whether a card sits in the favorites grid or in
     * the other grid.
     */
    private final Set<String> likedNames = new HashSet<>();
    /**
     * Skin texture per account UUID. A default entry goes in first and is replaced once the
     * asynchronous lookup delivers one.
     */
    private final Map<UUID, class_2960> skins = new HashMap<>();

    // Layout
    private float screenScale = 1f;
    /**
     * Size of the virtual canvas; every coordinate field below is in these units.
     */
    private float virtualWidth;
    private float virtualHeight;
    private float panelX;
    private float panelY;
    private float panelW;
    private float panelH;
    private float cardW;
    private float cardH;
    private float columnGap;
    private float rowGap;
    /**
     * Top-left slot of the favorites grid. It is not shifted by scrolling until visibleY adds the
     * offset.
     */
    private float likedX;
    private float likedY;
    private float allX;
    /**
     * Label row of the lower grid before scrolling; it moves down as the favorites section grows.
     */
    private float allLabelY;
    /**
     * Top of the lower grid's first row before scrolling.
     */
    private float allY;
    /**
     * Height of the scrolling band, never below 1 so the scrollbar division stays finite.
     */
    private float allClipH;
    /**
     * Top and bottom of the scrolling band, used for the scissor, for culling cards and for hit
     * tests.
     */
    private float contentTop;
    private float contentBottom;
    /**
     * Full height of the scrollable content, at least the band height, used to size the scrollbar
     * thumb.
     */
    private float scrollContentH;

    private float inputX;
    private float inputY;
    private float inputW;
    private float inputH;
    private float addX;
    private float addW;

    /**
     * Ranges from -maxScroll to 0; a negative value moves content upward, so 0 shows the top.
     */
    private float scrollOffset;
    /**
     * Where the wheel wants the content to be. layout clamps it each pass and updateScroll eases
     * the offset toward it.
     */
    private float scrollTarget;
    private float maxScroll;
    private boolean inputActive;
    private String input = "";
    /**
     * Index of the character just typed, used for its entry animation; -1 means no character is
     * animating.
     */
    private int typedCharIndex = -1;
    private long typedCharStartMs;
    /**
     * Last character deleted, drawn fading and spinning away until 180 ms after
     * removedCharStartMs.
     */
    private String removedChar = "";
    private long removedCharStartMs;
    /**
     * Set once by method_25419. It blocks clicks and typing and makes the drawing pass leave the
     * screen once the open animation has gone back to zero.
     */
    private boolean closing;

    /**
     * The parent is kept so returnToParent can go back to it when the close animation ends.
     */
    public AccountSwitcherScreen(class_437 parent) {
        super(class_2561.method_43470(ClientLanguage.text("ui.account.title", "Аккаунты")));
        this.parent = parent;
    }

    /**
     * Reloads all state on each initialisation, so the screen always starts from the saved data
     * with the open animation at 0.
     */
    @Override
    protected void method_25426() {
        closing = false;
        openAnimation.duration(OPEN_MS).easing(Easing.OUT_CUBIC).play(0f, 1f);

        accounts.clear();
        accounts.addAll(AccountRepository.load());
        // Runs before the rows are built so that the session's own name, if missing and valid, is
        // added and saved and gets a card too.
        ensureCurrentAccount();
        likedNames.clear();
        likedNames.addAll(AccountRepository.loadLikedNames());
        // The section values are set through snap here, while later changes go through setTarget,
        // so an already populated favorites section is shown at full size on opening.
        likedSection.snap(likedNames.isEmpty() ? 0f : 1f);

        rebuildRows();
        // Example: 4 liked accounts give likedRowCount 2, so one extra row is reserved.
        likedExtraRows.snap(Math.max(0, likedRowCount() - 1));
        primeSkins();
        // layout reads the virtual width and height, so those must be refreshed first.
        updateVirtualScreen();
        layout();
    }

    /**
     * After a resize the virtual size and every derived rectangle are recomputed at once, so the
     * next hit test uses the new geometry.
     */
    @Override
    public void method_25410(class_310 client, int width, int height) {
        super.method_25410(client, width, height);
        updateVirtualScreen();
        layout();
    }

    @Override
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
        // The background is drawn in method_25394.
    }

    /**
     * Layout is rebuilt in each drawing pass, because the liked animations change panel offsets
     * continuously. Card positions are then advanced before any card is drawn.
     */
    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        RenderUtil.beginFrame();
        // The first layout refreshes maxScroll so updateScroll clamps against current bounds. The
        // second layout re-applies the clamps to the new offset.
        updateVirtualScreen();
        layout();
        updateScroll();
        layout();
        updateRowPositions();

        // The background is sized in real pixels, outside the virtual scale applied below.
        MenuBackgroundManager.drawSelectedBackground(context, this.field_22789, this.field_22790);

        // GlassUtil takes its blur offset from a static field, so it is set again on each pass
        // before drawing the glass panel.
        GlassUtil.BLUR_OFFSET = 1.35f;
        GlassUtil.beginFrame();

        // Close animation finished: leave before drawing the panel. The 0.01 margin accepts a
        // value that does not reach exactly zero.
        if (closing && openAnimation.finished() && openAnimation.value() <= 0.01f) {
            returnToParent();
            return;
        }

        // Mouse coordinates arrive in screen pixels and are converted once, so the hover tests
        // match the virtual layout.
        float mx = ScreenScaleUtil.screenToVirtual(mouseX);
        float my = ScreenScaleUtil.screenToVirtual(mouseY);

        // The create button never shows hover while closing, so it fades out with the panel.
        addHover.setTarget(!closing && inside(mx, my, addX, inputY, addW, inputH) ? 1f : 0f);
        updateCardAnimations(mx, my);

        float open = openAnimation.value();
        float alpha = Easing.clamp(open);

        // Outer transform maps virtual units to screen units. The inner one scales the panel about
        // the screen centre.
        context.method_51448().method_22903();
        context.method_51448().method_22905(screenScale, screenScale, 1f);

        context.method_51448().method_22903();
        // Grows from 0.985 at open = 0 to exactly 1 at open = 1, a 1.5% zoom-in while opening and
        // the reverse while closing.
        float contentScale = 0.985f + open * 0.015f;
        context.method_51448().method_46416(virtualWidth * 0.5f, virtualHeight * 0.5f, 0f);
        context.method_51448().method_22905(contentScale, contentScale, 1f);
        context.method_51448().method_46416(-virtualWidth * 0.5f, -virtualHeight * 0.5f, 0f);

        renderPanel(context, alpha, open);

        context.method_51448().method_22909();
        context.method_51448().method_22909();

        // Rows marked as removing are dropped once their alpha has faded below the isGone
        // threshold.
        rowAnimations.removeIf(RowAnim::isGone);
    }

    /**
     * Draws the panel in this order: glass, title, clipped scrolling content, scrollbar, then the
     * fixed settings area at the bottom.
     */
    private void renderPanel(class_332 context, float alpha, float open) {
        float scale = layoutScale();
        GlassUtil.drawGlassPanel(context, panelX, panelY, panelW, panelH, 6.5f * scale, 0x151515, 0.72f * alpha, alpha);

        // The title sits above the panel and starts 3 scaled units lower, rising into place as
        // `open` reaches 1.
        float titleY = panelY - 19.5f * scale + (1f - open) * 3f * scale;
        CustomFontRenderer.drawCenteredText(
                context,
                ClientLanguage.text("ui.account.title", "Аккаунты"),
                virtualWidth * 0.5f,
                titleY,
                10.5f * scale,
                RenderUtil.withAlpha(TEXT, alpha),
                CustomFontRenderer.FontWeight.BOLD
        );

        // Section labels appear with the first stagger step; the settings controls use steps 1 and
        // 2, and the cards use later steps.
        float contentAlpha = alpha * itemProgress(0);
        // Everything until disableScissor is clipped to the band between contentTop and
        // contentBottom and moves with scrollOffset.
        enableContentScissor();

        float likedReveal = likedSection.value();
        // Below this small reveal the favorites section is skipped entirely instead of drawn
        // invisibly.
        if (likedReveal > 0.003f) {
            float likedShift = (1f - likedReveal) * 3f * scale;
            float dividerX = renderSectionLabel(
                    context,
                    ClientLanguage.text("ui.account.liked", "Избранные"),
                    "\uf117",
                    panelY + 8.0f * scale + scrollOffset + likedShift,
                    contentAlpha * likedReveal
            );
            renderDivider(context, panelY + 11.5f * scale + scrollOffset + likedShift, dividerX, contentAlpha * likedReveal);
            renderLikedCards(context, alpha * likedReveal, likedShift);
        }

        // The lower label scrolls with the cards because scrollOffset is added to its unscrolled
        // position.
        float visibleAllLabelY = allLabelY + scrollOffset;
        float allDividerX = renderSectionLabel(
                context,
                ClientLanguage.text("ui.account.all", "Все"),
                "\uf127",
                visibleAllLabelY,
                contentAlpha
        );
        renderDivider(context, visibleAllLabelY + 3.5f * scale, allDividerX, contentAlpha);

        renderAllCards(context, alpha);
        renderTransfers(context, alpha);
        RenderUtil.disableScissor();
        // The scrollbar is drawn after the scissor ends, so its track is never clipped.
        renderScrollbar(context, alpha);

        // The settings area is tied to the panel bottom and ignores scrollOffset, so it stays in
        // place while the grids scroll.
        float settingsY = panelY + panelH - 33.5f * scale;
        float settingsDividerX = renderSectionLabel(
                context,
                ClientLanguage.text("ui.account.settings", "Настройки"),
                "\uf102",
                settingsY,
                contentAlpha
        );
        renderDivider(context, settingsY + 3.5f * scale, settingsDividerX, contentAlpha);
        renderInput(context, alpha * itemProgress(1));
        renderCreateButton(context, alpha * itemProgress(2));
    }

    /**
     * Draws a muted label followed by an icon glyph and returns the x where the divider should
     * start, 6 scaled units past the icon.
     */
    private float renderSectionLabel(class_332 context, String label, String icon, float y, float alpha) {
        float scale = layoutScale();
        float x = panelX + 12f * scale;
        float size = 5.2f * scale;
        CustomFontRenderer.drawText(context, label, x, y, size, RenderUtil.withAlpha(MUTED, alpha * 0.62f), CustomFontRenderer.FontWeight.SEMIBOLD);
        float iconSize = 5.1f * scale;
        float iconX = x + CustomFontRenderer.getTextWidth(label, size, CustomFontRenderer.FontWeight.SEMIBOLD) + 2.0f * scale;
        // Centres the icon vertically on the label by splitting the difference of their two line
        // heights.
        float iconY = y + (CustomFontRenderer.getTextHeight(size, CustomFontRenderer.FontWeight.SEMIBOLD)
                - CustomFontRenderer.getTextHeight(iconSize, CustomFontRenderer.FontWeight.SOLAR_ICONS)) * 0.5f;
        CustomFontRenderer.drawText(context, icon, iconX, iconY, iconSize, RenderUtil.withAlpha(MUTED, alpha * 0.62f), CustomFontRenderer.FontWeight.SOLAR_ICONS);
        return iconX + CustomFontRenderer.getTextWidth(icon, iconSize, CustomFontRenderer.FontWeight.SOLAR_ICONS) + 6.0f * scale;
    }

    private void renderDivider(class_332 context, float y, float startX, float alpha) {
        float scale = layoutScale();
        float right = panelX + panelW - 16f * scale;
        // Width is at least 1, so a long label reaching the right edge still yields a thin visible
        // divider.
        RenderUtil.drawRect(context, startX, y, Math.max(1f, right - startX), 0.5f * scale, RenderUtil.withAlpha(MUTED, alpha * 0.10f));
    }

    /**
     * Favorites are drawn without culling or edge fading. Each one's appear step is its list index
     * plus 1, so cards come in one after another.
     */
    private void renderLikedCards(class_332 context, float alpha, float shiftY) {
        List<RowAnim> liked = likedRows();
        int count = liked.size();
        for (int i = 0; i < count; i++) {
            RowAnim row = liked.get(i);
            if (isTransferring(row)) {
                continue;
            }
            // Cards that are mid-transfer are skipped here because renderTransfers draws them on
            // top.
            float appear = itemProgress(i + 1);
            renderCard(context, row, row.displayX, visibleY(row), alpha * appear * row.alpha.value(), appear);
        }
    }

    /**
     * Draws the lower grid. Cards wholly outside the band are skipped, and cards crossing its
     * edges fade out.
     */
    private void renderAllCards(class_332 context, float alpha) {
        List<RowAnim> all = allRows();
        for (int index = 0; index < all.size(); index++) {
            RowAnim row = all.get(index);
            if (isTransferring(row)) {
                continue;
            }
            float x = row.displayX;
            float y = visibleY(row);
            float clipTop = contentTop;
            float clipBottom = contentBottom;
            if (y + cardH < clipTop || y > clipBottom) {
                continue;
            }

            // The stagger step is capped at index 8, so every card from the ninth on shares one
            // delay; index 12 uses itemProgress(11).
            int visibleIndex = Math.max(0, Math.min(8, index));
            float appear = itemProgress(visibleIndex + 3);
            // Partial alpha for cards crossing the top or bottom of the band, combined with the
            // open stagger and the row's own fade.
            float edge = edgeAlpha(y);
            renderCard(context, row, x, y, alpha * appear * row.alpha.value() * edge, appear);
        }
    }

    /**
     * Transferring cards are drawn last and lifted to z 20, so they pass over both grids. They
     * also grow slightly at mid-flight.
     */
    private void renderTransfers(class_332 context, float alpha) {
        for (RowAnim row : rowAnimations) {
            if (!isTransferring(row)) {
                continue;
            }
            // Example: at progress 0.5 the wave is 1 and the card scales to 1.035; at 0 and 1 it
            // is back to 1.
            float wave = (float) Math.sin(Math.PI * row.transferProgress());
            context.method_51448().method_22903();
            float y = visibleY(row);
            context.method_51448().method_46416(row.displayX + cardW * 0.5f, y + cardH * 0.5f, 20f);
            context.method_51448().method_22905(1f + wave * 0.035f, 1f + wave * 0.035f, 1f);
            context.method_51448().method_46416(-(row.displayX + cardW * 0.5f), -(y + cardH * 0.5f), 0f);
            renderCard(context, row, row.displayX, y, alpha * row.alpha.value(), 1f);
            context.method_51448().method_22909();
        }
    }

    /**
     * Null-tolerant check, because the click loops pass list entries straight through.
     */
    private boolean isTransferring(RowAnim row) {
        return row != null && row.transferring;
    }

    /**
     * Draws one card with avatar, optional selected badge, name, date, favorite icon and delete
     * icon. Skipped when nearly transparent.
     */
    private void renderCard(class_332 context, RowAnim row, float x, float y, float alpha, float appear) {
        if (alpha <= 0.003f) {
            return;
        }

        float scale = layoutScale();
        float hover = row.hover.value();
        float selected = row.selected.value();
        float creation = row.spawn.value();
        // Example at scale 1: appear 0 moves the card 3 units down, and a fresh spawn at 0 adds
        // another 7, so a new card rises 10 units.
        float shiftedY = y + (1f - appear) * 3f * scale + (1f - creation) * 7f * scale;
        // Combines the appear zoom (0.985 to 1), the spawn zoom (0.94 to 1) and a 0.8% hover
        // growth, applied about the card centre.
        float grow = (0.985f + appear * 0.015f) * (0.94f + creation * 0.06f) * (1f + hover * 0.008f);
        context.method_51448().method_22903();
        context.method_51448().method_46416(x + cardW * 0.5f, shiftedY + cardH * 0.5f, 0f);
        context.method_51448().method_22905(grow, grow, 1f);
        context.method_51448().method_46416(-(x + cardW * 0.5f), -(shiftedY + cardH * 0.5f), 0f);

        int background = RenderUtil.lerpColor(CARD, CARD_HOVER, hover);
        RenderUtil.drawRoundedRect(context, x, shiftedY, cardW, cardH, 6.0f * scale, RenderUtil.withAlpha(background, alpha * 0.92f));

        float avatar = 14f * scale;
        // Until the asynchronous skin arrives, the card uses the default texture for the account's
        // UUID.
        class_2960 skin = skins.getOrDefault(row.account.uuid(),
                class_1068.method_4648(row.account.uuid()).comp_1626());
        Draw.imagePlayerHeadRounded(context, skin, x + 4.5f * scale, shiftedY + 5.25f * scale, avatar, 2.5f * scale, alpha);

        // The badge is drawn only while the selected animation is above 2%, so it fades in and out
        // with `selected`.
        if (selected > 0.02f) {
            float badgeX = x + 17.1f * scale;
            float badgeY = shiftedY + 17.9f * scale;
            float badgeRadius = 3.1f * scale;
            RenderUtil.drawCrispCircle(context, badgeX, badgeY, badgeRadius, RenderUtil.withAlpha(ACCENT, alpha * selected * 0.96f));
            drawCenteredIcon(context, "\uf120", badgeX, badgeY, 3.7f * scale,
                    RenderUtil.withAlpha(0xFFFFFFFF, alpha * selected * 0.92f));
        }

        float textX = x + 21.5f * scale;
        float nameSize = 5.6f * scale;
        // The name is trimmed to leave 42 scaled units free on the right for the two icons.
        String name = CustomFontRenderer.trimToWidth(row.account.name(), cardW - 42.0f * scale, nameSize, CustomFontRenderer.FontWeight.SEMIBOLD);
        CustomFontRenderer.drawText(context, name, textX, shiftedY + 4.0f * scale, nameSize, RenderUtil.withAlpha(TEXT, alpha), CustomFontRenderer.FontWeight.SEMIBOLD);
        CustomFontRenderer.drawText(context, formatDate(row.account.createdAt()), textX, shiftedY + 12.5f * scale, 4.3f * scale, RenderUtil.withAlpha(MUTED, alpha * 0.72f), CustomFontRenderer.FontWeight.SEMIBOLD);

        // The liked test is by lowercased name, matching how likedNames is stored.
        boolean liked = likedNames.contains(normalize(row.account.name()));
        float favoriteHover = row.favoriteHover.value();
        float deleteHover = row.deleteHover.value();
        float iconCenterY = shiftedY + cardH * 0.5f;

        // Liked cards show a filled accent glyph at near full alpha. Others show a muted glyph
        // whose alpha rises from 0.45 to 0.9 on hover.
        String favoriteIcon = liked ? "\uf15d" : "\uf13b";
        float starSize = 4.8f * scale * (1f + favoriteHover * 0.15f);
        drawCenteredIcon(context,
                favoriteIcon,
                x + cardW - 10.5f * scale,
                iconCenterY,
                starSize,
                RenderUtil.withAlpha(liked ? ACCENT : MUTED, alpha * (liked ? 0.95f : 0.45f + favoriteHover * 0.45f))
        );

        // The delete glyph sits closest to the right edge, and its colour moves from muted toward
        // DELETE as deleteHover rises.
        float closeSize = 4.5f * scale * (1f + deleteHover * 0.13f);
        drawCenteredIcon(context,
                "\uf112",
                x + cardW - 4.4f * scale,
                iconCenterY,
                closeSize,
                RenderUtil.withAlpha(RenderUtil.lerpColor(MUTED, DELETE, deleteHover), alpha * (0.45f + deleteHover * 0.5f))
        );

        context.method_51448().method_22909();
    }

    /**
     * Draws the name field: placeholder or input text, the last typed character's entry animation,
     * the deleted character's exit and a blinking cursor.
     */
    private void renderInput(class_332 context, float alpha) {
        float scale = layoutScale();
        RenderUtil.drawRoundedRect(context, inputX, inputY, inputW, inputH, 5.0f * scale, RenderUtil.withAlpha(FIELD, alpha * 0.89f));
        // The placeholder appears only when the field is both blank and inactive; activating it
        // shows an empty field with a cursor.
        boolean placeholder = input.isBlank() && !inputActive;
        String display = placeholder ? ClientLanguage.text("ui.account.placeholder", "Никнейм...") : input;
        float size = 4.75f * scale;
        float textY = inputY + (inputH - CustomFontRenderer.getTextHeight(size, CustomFontRenderer.FontWeight.SEMIBOLD)) * 0.5f;
        String trimmed = CustomFontRenderer.trimToWidth(display, inputW - 10.0f * scale, size, CustomFontRenderer.FontWeight.SEMIBOLD);
        // Keeps the animated index inside the trimmed string, since trimming can drop the
        // character that was just typed.
        int safeTypedIndex = placeholder ? -1 : Math.min(typedCharIndex, trimmed.length() - 1);
        RenderUtil.drawAnimatedInputText(
                context,
                trimmed,
                inputX + 5.0f * scale,
                textY,
                size,
                RenderUtil.withAlpha(placeholder ? MUTED : TEXT, alpha * (placeholder ? 0.82f : 1f)),
                CustomFontRenderer.FontWeight.SEMIBOLD,
                safeTypedIndex,
                typedCharStartMs
        );
        drawAnimatedRemovedChar(context, inputX + 5.0f * scale, textY, size, alpha);
        // The cursor blinks in 460 ms halves: shown when the millisecond clock divided by 460 is
        // even.
        if (inputActive && System.currentTimeMillis() / 460L % 2L == 0L) {
            float cursorX = inputX + 5.0f * scale
                    + CustomFontRenderer.getTextWidth(input, size, CustomFontRenderer.FontWeight.SEMIBOLD) + 0.6f * scale;
            // The cursor x comes from the full input width but is held 4 scaled units inside the
            // field's right edge.
            cursorX = Math.min(cursorX, inputX + inputW - 4.0f * scale);
            RenderUtil.drawRect(context, cursorX, inputY + 3.2f * scale, 0.5f * scale, inputH - 6.4f * scale, RenderUtil.withAlpha(TEXT, alpha * 0.62f));
        }
    }
    /**
     * Draws the create button, grown by up to 1.2% about its centre and tinted lighter on hover,
     * with its label left and an icon right.
     */
    private void renderCreateButton(class_332 context, float alpha) {
        float scale = layoutScale();
        float hover = addHover.value();
        float grow = 1f + hover * 0.012f;
        context.method_51448().method_22903();
        context.method_51448().method_46416(addX + addW * 0.5f, inputY + inputH * 0.5f, 0f);
        context.method_51448().method_22905(grow, grow, 1f);
        context.method_51448().method_46416(-(addX + addW * 0.5f), -(inputY + inputH * 0.5f), 0f);
        RenderUtil.drawRoundedRect(context, addX, inputY, addW, inputH, 5.0f * scale, RenderUtil.withAlpha(RenderUtil.lerpColor(ACCENT, RenderUtil.lighten(ACCENT, 0.08f), hover), alpha * 0.98f));
        String label = ClientLanguage.text("ui.account.add", "Создать");
        float textSize = 4.75f * scale;
        float textY = inputY + (inputH - CustomFontRenderer.getTextHeight(textSize, CustomFontRenderer.FontWeight.SEMIBOLD)) * 0.5f;
        CustomFontRenderer.drawText(
                context,
                label,
                addX + 4.5f * scale,
                textY,
                textSize,
                RenderUtil.withAlpha(TEXT, alpha),
                CustomFontRenderer.FontWeight.SEMIBOLD
        );

        float iconSize = 5.0f * scale;
        float iconY = inputY + (inputH - CustomFontRenderer.getTextHeight(iconSize, CustomFontRenderer.FontWeight.SOLAR_ICONS)) * 0.5f;
        CustomFontRenderer.drawRightText(context, "\uf127", addX + addW - 4.0f * scale, iconY, iconSize, RenderUtil.withAlpha(TEXT, alpha), CustomFontRenderer.FontWeight.SOLAR_ICONS);
        context.method_51448().method_22909();
    }

    /**
     * Shown only when there is more than half a unit to scroll. The track spans the band and the
     * thumb position follows scrollOffset.
     */
    private void renderScrollbar(class_332 context, float alpha) {
        if (maxScroll <= 0.5f) {
            return;
        }
        float scale = layoutScale();
        // Thumb height is proportional to the visible share with a minimum; example at scale 1:
        // band 100 and content 200 give max(19.5, 50) = 50.
        float thumbH = Math.max(19.5f * scale, allClipH * allClipH / scrollContentH);
        float travel = Math.max(0f, allClipH - thumbH);
        // scrollOffset runs from 0 to -maxScroll, so negating it gives 0 at the top and 1 at the
        // bottom.
        float progress = clamp(-scrollOffset / maxScroll, 0f, 1f);
        float x = panelX + panelW - 9.5f * scale;
        float y = contentTop + travel * progress;
        RenderUtil.drawRoundedRect(context, x, contentTop, 4.0f * scale, allClipH, 2.0f * scale, RenderUtil.withAlpha(MUTED, alpha * 0.10f));
        RenderUtil.drawRoundedRect(context, x + 1.0f * scale, y, 2.0f * scale, thumbH, 1.0f * scale, RenderUtil.withAlpha(ACCENT, alpha * 0.62f));
    }

    /**
     * Sets hover, icon-hover and selected targets for every row from the virtual mouse position.
     * Removing and transferring rows get no hover.
     */
    private void updateCardAnimations(float mouseX, float mouseY) {
        String current = currentName();
        List<RowAnim> liked = likedRows();
        List<RowAnim> allRows = allRows();
        for (RowAnim row : rowAnimations) {
            boolean over = false;
            boolean overFavorite = false;
            boolean overDelete = false;
            if (!row.removing && !isTransferring(row)) {
                // A row is in at most one of the two lists, since both drop removing rows and
                // split on likedNames membership.
                int likedIndex = liked.indexOf(row);
                if (likedIndex >= 0) {
                    float x = row.displayX;
                    float y = visibleY(row);
                    // Cards scrolled fully out of the band cannot be hovered, matching the culling
                    // in the click handler.
                    if (y + cardH >= contentTop
                            && y <= contentBottom
                            && inside(mouseX, mouseY, x, y, cardW, cardH)) {
                        over = true;
                        overFavorite = overFavorite(mouseX, mouseY, x, y);
                        overDelete = overDelete(mouseX, mouseY, x, y);
                    }
                }

                int allIndex = allRows.indexOf(row);
                if (allIndex >= 0) {
                    float x = row.displayX;
                    float y = visibleY(row);
                    if (y + cardH >= contentTop
                            && y <= contentBottom
                            && inside(mouseX, mouseY, x, y, cardW, cardH)) {
                        over = true;
                        overFavorite |= overFavorite(mouseX, mouseY, x, y);
                        overDelete |= overDelete(mouseX, mouseY, x, y);
                    }
                }
            }
            row.hover.setTarget(over ? 1f : 0f);
            row.favoriteHover.setTarget(overFavorite ? 1f : 0f);
            row.deleteHover.setTarget(overDelete ? 1f : 0f);
            // Selection compares names ignoring case with the current session name, and fades off
            // for rows being removed.
            row.selected.setTarget(!row.removing && row.account.name().equalsIgnoreCase(current) ? 1f : 0f);
        }
    }

    /**
     * Favorite hover band: the 7.6 units left of the delete band, spanning the full card height.
     */
    private boolean overFavorite(float mouseX, float mouseY, float x, float y) {
        float scale = layoutScale();
        return inside(mouseX, mouseY, x + cardW - 14.8f * scale, y, 7.6f * scale, cardH);
    }

    /**
     * Delete hover band: the rightmost 7.2 scaled units of the card.
     */
    private boolean overDelete(float mouseX, float mouseY, float x, float y) {
        float scale = layoutScale();
        return inside(mouseX, mouseY, x + cardW - 7.2f * scale, y, 7.2f * scale, cardH);
    }

    /**
     * Maps a lower-grid index to its unscrolled slot. Example: index 4 with 3 columns is column 1,
     * row 1.
     */
    private float[] allPosition(int index) {
        int column = Math.floorMod(index, COLUMNS);
        int row = Math.max(0, index / COLUMNS);
        return new float[]{
                allX + column * (cardW + columnGap),
                allY + row * (cardH + rowGap)
        };
    }

    /**
     * Stored positions ignore scrolling; the current offset is added only when a card is drawn or
     * hit-tested.
     */
    private float visibleY(RowAnim row) {
        return row.displayY + scrollOffset;
    }

    /**
     * Keeps rowAnimations order, which updateRowTargets sorts by account index, so favorites
     * follow the saved account order.
     */
    private List<RowAnim> likedRows() {
        List<RowAnim> result = new ArrayList<>();
        for (RowAnim row : rowAnimations) {
            if (!row.removing && likedNames.contains(normalize(row.account.name()))) {
                result.add(row);
            }
        }
        return result;
    }

    /**
     * Ceiling division of the liked, non-removing rows by COLUMNS; 0 liked gives 0 rows, 4 give 2.
     */
    private int likedRowCount() {
        int count = 0;
        for (RowAnim row : rowAnimations) {
            if (!row.removing && likedNames.contains(normalize(row.account.name()))) {
                count++;
            }
        }
        return (count + COLUMNS - 1) / COLUMNS;
    }

    private List<RowAnim> allRows() {
        List<RowAnim> result = new ArrayList<>();
        for (RowAnim row : rowAnimations) {
            if (!row.removing && !likedNames.contains(normalize(row.account.name()))) {
                result.add(row);
            }
        }
        return result;
    }

    /**
     * The scissor is given in screen units, hence the multiplication by screenScale. It spans the
     * full width and only the band vertically.
     */
    private void enableContentScissor() {
        RenderUtil.enableScissor(0f, contentTop * screenScale, virtualWidth * screenScale, (contentBottom - contentTop) * screenScale);
    }

    /**
     * Each edge fades over 72% of a card height (17.64 units at scale 1). The nearer edge decides
     * the value, which goes through OUT_CUBIC.
     */
    private float edgeAlpha(float y) {
        float top = (y + cardH - contentTop) / Math.max(1f, cardH * 0.72f);
        float bottom = (contentBottom - y) / Math.max(1f, cardH * 0.72f);
        return Easing.OUT_CUBIC.apply(Math.min(top, bottom));
    }

    /**
     * Moves each live row's display position toward its slot: a snap on first placement, an arc
     * during a transfer, an exponential ease otherwise.
     */
    private void updateRowPositions() {
        List<RowAnim> liked = likedRows();
        List<RowAnim> all = allRows();
        float frame = RenderUtil.getFrameDelta();
        float scale = layoutScale();
        for (RowAnim row : rowAnimations) {
            if (row.removing) {
                continue;
            }
            int likedIndex = liked.indexOf(row);
            float targetX;
            float targetY;
            if (likedIndex >= 0) {
                targetX = likedX + (likedIndex % COLUMNS) * (cardW + columnGap);
                targetY = likedY + (likedIndex / COLUMNS) * (cardH + rowGap);
            } else {
                // If the row is not found, index 0 is used instead of -1, so allPosition never
                // gets a negative index.
                int allIndex = Math.max(0, all.indexOf(row));
                float[] target = allPosition(allIndex);
                targetX = target[0];
                targetY = target[1];
            }

            // A row's first placement jumps straight to its slot, so cards do not fly in from the
            // origin when the screen opens.
            if (!row.positionReady) {
                row.displayX = targetX;
                row.displayY = targetY;
                row.positionReady = true;
            } else if (row.transferring) {
                float progress = row.transferProgress();
                float eased = Easing.IN_OUT_CUBIC.apply(progress);
                float wave = (float) Math.sin(Math.PI * eased);
                row.displayX = row.transferFromX + (targetX - row.transferFromX) * eased;
                row.displayY = row.transferFromY + (targetY - row.transferFromY) * eased - wave * 10f * scale;
                // Once the full duration has passed the row lands exactly on its slot and returns
                // to normal easing.
                if (progress >= 1f) {
                    row.transferring = false;
                    row.displayX = targetX;
                    row.displayY = targetY;
                }
            } else {
                // Approaches the target by a frame-rate-scaled factor of 0.12 from
                // RenderUtil.animate, so grid reshuffles slide instead of jump.
                row.displayX = RenderUtil.animate(row.displayX, targetX, 0.12f, frame);
                row.displayY = RenderUtil.animate(row.displayY, targetY, 0.12f, frame);
            }
        }
    }

    /**
     * Stagger curve: each step waits 0.022 more of the open animation after a 0.06 lead-in and
     * spreads over 0.48. Example: open 0.5, index 0 gives (0.5 - 0.06) / 0.48 = 0.917 before
     * easing.
     */
    private float itemProgress(int index) {
        return Easing.OUT_CUBIC.apply((openAnimation.value() - 0.06f - index * 0.022f) / 0.48f);
    }

    /**
     * Recomputes every rectangle from the virtual size and the animated liked values, then the
     * scroll range, re-clamping target and offset to it.
     */
    private void layout() {
        float scale = layoutScale();
        // The panel is at most 314.5 × 179 scaled units and keeps margins of 24 horizontally and
        // 66 vertically on small screens.
        panelW = Math.min(314.5f * scale, virtualWidth - 24f * scale);
        float extraLikedRows = likedExtraRows.value();
        panelH = Math.min(179f * scale, virtualHeight - 66f * scale);
        panelX = virtualWidth * 0.5f - panelW * 0.5f;
        panelY = virtualHeight * 0.5f - panelH * 0.5f;

        cardH = 24.5f * scale;
        columnGap = 6.5f * scale;
        rowGap = 5.0f * scale;
        // Three columns share the width left after the 12-unit side padding and two gaps; at scale
        // 1 this is (314.5 - 24 - 13) / 3 = 92.5.
        cardW = (panelW - 24f * scale - columnGap * 2f) / COLUMNS;

        // The band starts just under the panel top and stops 37 units above its bottom, leaving
        // room for the settings area.
        contentTop = panelY + 5.5f * scale;
        contentBottom = panelY + panelH - 37f * scale;

        likedX = panelX + 12f * scale;
        allX = likedX;

        float likedReveal = likedSection.value();
        // Multiplied by scale below. The extra-rows factor 29.5 equals one card height plus one
        // row gap at scale 1.
        float likedHeight = 41f * likedReveal + 29.5f * extraLikedRows;

        inputX = panelX + 12f * scale;
        inputY = panelY + panelH - 20f * scale;
        inputW = 75f * scale;
        inputH = 14f * scale;
        addX = inputX + 80.5f * scale;
        addW = 45.5f * scale;

        // The lower grid's height is rows × (card + gap) minus the trailing gap, and 0 when it has
        // no cards.
        int rows = (allRows().size() + COLUMNS - 1) / COLUMNS;
        float contentH = rows <= 0 ? 0f : rows * (cardH + rowGap) - rowGap;
        int favoriteRows = likedRowCount();
        float unscrolledAllY = panelY + (19.5f + likedHeight) * scale;
        float allBottom = unscrolledAllY + contentH;
        // With no favorites, their bottom is just 12 units below the panel top, so the lower grid
        // alone decides the content end.
        float likedBottom = favoriteRows <= 0
                ? panelY + 12f * scale
                : panelY + 19.5f * scale + (favoriteRows - 1) * (cardH + rowGap) + cardH;
        // Scrolling reaches whichever grid ends lower.
        float contentEnd = Math.max(allBottom, likedBottom);

        allClipH = Math.max(1f, contentBottom - contentTop);
        scrollContentH = Math.max(allClipH, contentEnd - contentTop);
        // The amount of content below the band; 0 when everything fits, which also hides the
        // scrollbar and disables wheel scrolling.
        maxScroll = Math.max(0f, contentEnd - contentBottom);
        scrollTarget = clamp(scrollTarget, -maxScroll, 0f);
        scrollOffset = clamp(scrollOffset, -maxScroll, 0f);

        likedY = panelY + 19.5f * scale;
        allLabelY = panelY + (8.0f + likedHeight) * scale;
        allY = unscrolledAllY;
    }

    private void updateScroll() {
        scrollAnimation.setTarget(scrollTarget);
        scrollOffset = clamp(scrollAnimation.value(), -maxScroll, 0f);
    }

    /**
     * When ScreenScaleUtil reports no virtual size, it is derived from the screen size. The 0.001
     * floor avoids dividing by zero.
     */
    private void updateVirtualScreen() {
        screenScale = ScreenScaleUtil.scale();
        virtualWidth = ScreenScaleUtil.virtualWidth();
        virtualHeight = ScreenScaleUtil.virtualHeight();
        if (virtualWidth <= 0f) {
            virtualWidth = this.field_22789 / Math.max(0.001f, screenScale);
        }
        if (virtualHeight <= 0f) {
            virtualHeight = this.field_22790 / Math.max(0.001f, screenScale);
        }
    }

    /**
     * The panel is designed for a 960 × 540 canvas. The scale is the smaller axis ratio held
     * within 0.58 to 1.42; a 1920 × 1080 canvas gives 2 and is held at 1.42.
     */
    private float layoutScale() {
        return Math.max(0.58f, Math.min(1.42f, Math.min(virtualWidth / 960f, virtualHeight / 540f)));
    }

    /**
     * Adds and saves the session's own name when it is valid and not already saved, stamped with
     * the current time.
     */
    private void ensureCurrentAccount() {
        String current = currentName();
        if (!AccountRepository.isValidName(current) || AccountRepository.containsName(accounts, current)) {
            return;
        }
        // Prefers the session's own UUID and falls back to AccountSessionManager.offlineUuid for
        // the name when none is available.
        UUID uuid = this.field_22787 != null
                && this.field_22787.method_1548() != null
                && this.field_22787.method_1548().method_44717() != null
                ? this.field_22787.method_1548().method_44717()
                : AccountSessionManager.offlineUuid(current);
        accounts.add(new AccountProfile(current, uuid, System.currentTimeMillis()));
        AccountRepository.save(accounts);
    }

    /**
     * One fully visible row per account, indexed by list position. Used only on initialisation, so
     * no card animates in on opening.
     */
    private void rebuildRows() {
        rowAnimations.clear();
        for (int i = 0; i < accounts.size(); i++) {
            rowAnimations.add(RowAnim.visible(accounts.get(i), i));
        }
    }

    /**
     * Gives every account a row at its current index, creating a fading-in row for any account
     * that has none. Removing rows sink to the end.
     */
    private void updateRowTargets() {
        for (int i = 0; i < accounts.size(); i++) {
            AccountProfile account = accounts.get(i);
            RowAnim row = findRow(account);
            if (row == null) {
                row = RowAnim.appearing(account, i);
                rowAnimations.add(row);
            }
            row.showAt(i);
        }
        // Removing rows sort as Integer.MAX_VALUE, so they stay after every live row until they
        // are culled.
        rowAnimations.sort((first, second) -> Integer.compare(
                first.removing ? Integer.MAX_VALUE : first.index,
                second.removing ? Integer.MAX_VALUE : second.index
        ));
    }

    private void primeSkins() {
        for (AccountProfile account : accounts) {
            primeSkin(account);
        }
    }

    /**
     * Does nothing without a client. Otherwise the default skin is installed right away, and a
     * real skin replaces it if the lookup finds one.
     */
    private void primeSkin(AccountProfile account) {
        if (account == null || this.field_22787 == null) {
            return;
        }
        // putIfAbsent keeps any skin that has already arrived when skins are primed again.
        skins.putIfAbsent(account.uuid(), class_1068.method_4648(account.uuid()).comp_1626());
        try {
            GameProfile profile = new GameProfile(account.uuid(), account.name());
            // The lookup completes asynchronously; the map write is handed to field_22787.execute
            // instead of running inside the callback.
            this.field_22787.method_1582().method_52863(profile).thenAccept(optional -> optional.ifPresent(skin -> {
                if (this.field_22787 != null) {
                    this.field_22787.execute(() -> skins.put(account.uuid(), skin.comp_1626()));
                }
            }));
        } catch (Throwable ignored) {
        }
    }

    /**
     * Adds the trimmed input as a new offline account at the top and saves it. Invalid names and
     * names already present, compared ignoring case, are ignored.
     */
    private void addAccount() {
        String name = input.trim();
        if (!AccountRepository.isValidName(name) || AccountRepository.containsName(accounts, name)) {
            return;
        }

        AccountProfile profile = AccountProfile.offline(name);
        accounts.add(0, profile);
        // A fading-in row is added at index 0 first; updateRowTargets then shifts every other row
        // down one index.
        rowAnimations.add(RowAnim.appearing(profile, 0));
        updateRowTargets();
        primeSkin(profile);
        // Scrolls back to the top, where the new card appears.
        scrollTarget = 0f;
        AccountRepository.save(accounts);
        updateInput("");
    }

    /**
     * Null accounts are ignored; switching itself is left entirely to AccountSessionManager.
     */
    private void switchAccount(AccountProfile account) {
        if (account == null) {
            return;
        }
        AccountSessionManager.switchTo(account);
    }

    /**
     * Flips the liked state and starts a transfer from where the card is now. If the row has no
     * position yet, the start is computed from the slot it is leaving.
     */
    private void toggleLiked(AccountProfile account) {
        String key = normalize(account.name());
        RowAnim row = findRow(account);
        boolean toLiked = !likedNames.contains(key);
        // Default start: the row's displayed position, or the lower grid's origin when there is no
        // placed row.
        float sourceX = row == null || !row.positionReady ? allX : row.displayX;
        float sourceY = row == null || !row.positionReady ? allY : row.displayY;
        if (row != null) {
            // An unplaced row moving into favorites starts from its lower-grid slot; one moving
            // out starts from its favorites slot.
            if (!row.positionReady && toLiked) {
                int index = allRows().indexOf(row);
                if (index >= 0) {
                    float[] source = allPosition(index);
                    sourceX = source[0];
                    sourceY = source[1];
                }
            } else if (!row.positionReady) {
                int index = likedRows().indexOf(row);
                if (index >= 0) {
                    sourceX = likedX + (index % COLUMNS) * (cardW + columnGap);
                    sourceY = likedY + (index / COLUMNS) * (cardH + rowGap);
                }
            }
        }
        // The source slot is worked out before this change because likedRows and allRows depend on
        // likedNames.
        if (toLiked) {
            likedNames.add(key);
        } else {
            likedNames.remove(key);
        }
        likedSection.setTarget(likedNames.isEmpty() ? 0f : 1f);
        likedExtraRows.setTarget(Math.max(0, likedRowCount() - 1));
        // Jumps to the top so the moving card and the resized favorites section are in view.
        scrollTarget = 0f;
        if (row != null) {
            row.beginTransfer(sourceX, sourceY, toLiked);
        }
        AccountRepository.saveLikedNames(likedNames);
    }

    /**
     * Deletes the account, its liked entry and its row, saves both lists, then picks a new current
     * account if the deleted one was active.
     */
    private void removeAccount(AccountProfile account) {
        int index = indexOfAccount(account);
        if (index < 0) {
            return;
        }

        // Captured before removal, because afterwards the account is gone from the list.
        boolean removedCurrent = account.name().equalsIgnoreCase(currentName());
        AccountProfile removed = accounts.remove(index);
        likedNames.remove(normalize(removed.name()));
        likedSection.setTarget(likedNames.isEmpty() ? 0f : 1f);
        likedExtraRows.setTarget(Math.max(0, likedRowCount() - 1));
        AccountRepository.saveLikedNames(likedNames);
        // The row is marked as removing instead of dropped, so it fades out; method_25394 culls it
        // later.
        RowAnim row = findRow(removed);
        if (row != null) {
            row.remove();
        }
        updateRowTargets();
        AccountRepository.save(accounts);
        // The replacement is the account that moved into the deleted slot, or the new last one.
        // Example: deleting index 2 of 3 leaves 2 accounts and picks index 1.
        if (removedCurrent) {
            if (!accounts.isEmpty()) {
                switchAccount(accounts.get(Math.min(index, accounts.size() - 1)));
            } else {
                AccountRepository.saveSelected(null);
            }
        }
    }

    /**
     * First row whose account name matches ignoring case; removing rows can match too.
     */
    private RowAnim findRow(AccountProfile account) {
        for (RowAnim row : rowAnimations) {
            if (sameAccount(row.account, account)) {
                return row;
            }
        }
        return null;
    }

    private int indexOfAccount(AccountProfile account) {
        for (int i = 0; i < accounts.size(); i++) {
            if (sameAccount(accounts.get(i), account)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Identity is the name compared ignoring case, so names differing only in case count as one
     * account.
     */
    private static boolean sameAccount(AccountProfile first, AccountProfile second) {
        return first != null && second != null && first.name().equalsIgnoreCase(second.name());
    }

    /**
     * Uses the session name when available and falls back to the fixed "Player".
     */
    private String currentName() {
        if (this.field_22787 != null && this.field_22787.method_1548() != null && this.field_22787.method_1548().method_1676() != null) {
            return this.field_22787.method_1548().method_1676();
        }
        return "Player";
    }

    /**
     * While closing every click is swallowed. Other buttons go to the base class; left clicks
     * focus the field, press create or hit a card.
     */
    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        if (closing) {
            return true;
        }
        if (button != 0) {
            return super.method_25402(mouseX, mouseY, button);
        }

        float mx = ScreenScaleUtil.screenToVirtual(mouseX);
        float my = ScreenScaleUtil.screenToVirtual(mouseY);

        // Any left click outside the field deactivates it, including one that lands on the create
        // button.
        inputActive = inside(mx, my, inputX, inputY, inputW, inputH);
        if (inside(mx, my, addX, inputY, addW, inputH)) {
            addAccount();
            return true;
        }

        // Favorites are tested before the lower grid. Transferring and fully scrolled-out cards
        // cannot be clicked, matching what is drawn.
        List<RowAnim> liked = likedRows();
        for (int i = 0; i < liked.size(); i++) {
            if (isTransferring(liked.get(i))) {
                continue;
            }
            RowAnim row = liked.get(i);
            float y = visibleY(row);
            if (y + cardH < contentTop || y > contentBottom) {
                continue;
            }
            if (handleCardClick(row, mx, my, row.displayX, y)) {
                return true;
            }
        }

        List<RowAnim> all = allRows();
        for (int index = 0; index < all.size(); index++) {
            RowAnim row = all.get(index);
            if (isTransferring(row)) {
                continue;
            }
            float y = visibleY(row);
            if (y + cardH < contentTop || y > contentBottom) {
                continue;
            }
            if (handleCardClick(row, mx, my, row.displayX, y)) {
                return true;
            }
        }
        // Left clicks that hit nothing are still reported as handled.
        return true;
    }

    /**
     * Splits the card into zones from the right: the last 7.2 scaled units delete, the next 6.8
     * toggle liked, and the rest switches to the account.
     */
    private boolean handleCardClick(RowAnim row, float mouseX, float mouseY, float x, float y) {
        if (!inside(mouseX, mouseY, x, y, cardW, cardH)) {
            return false;
        }
        float scale = layoutScale();
        if (mouseX >= x + cardW - 7.2f * scale) {
            removeAccount(row.account);
        } else if (mouseX >= x + cardW - 14.0f * scale) {
            toggleLiked(row.account);
        } else {
            switchAccount(row.account);
        }
        return true;
    }

    /**
     * Scrolls only while the pointer is over the band, excluding 8 scaled units at each side, and
     * only when there is something to scroll.
     */
    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        float mx = ScreenScaleUtil.screenToVirtual(mouseX);
        float my = ScreenScaleUtil.screenToVirtual(mouseY);
        if (inside(mx, my, panelX + 8f * layoutScale(), contentTop, panelW - 16f * layoutScale(), allClipH) && maxScroll > 0.5f) {
            // Each wheel step moves about 82% of one card row; at scale 1 that is (24.5 + 5) ×
            // 0.82 = 24.19 units. Positive amounts move toward the top.
            scrollTarget += (float) (verticalAmount * (cardH + rowGap) * 0.82f);
            scrollTarget = clamp(scrollTarget, -maxScroll, 0f);
            scrollAnimation.setTarget(scrollTarget);
            return true;
        }
        return super.method_25401(mouseX, mouseY, horizontalAmount, verticalAmount);
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        // Key code 256 starts the close animation in any state, even when the field is inactive.
        if (keyCode == 256) {
            method_25419();
            return true;
        }
        if (!inputActive) {
            return super.method_25404(keyCode, scanCode, modifiers);
        }
        // With the field active, codes 257 and 335 submit the input as a new account.
        if (keyCode == 257 || keyCode == 335) {
            addAccount();
            return true;
        }
        // Code 259 drops the last character when there is one; updateInput then plays the removal
        // animation.
        if (keyCode == 259 && !input.isEmpty()) {
            updateInput(input.substring(0, input.length() - 1));
            return true;
        }
        return super.method_25404(keyCode, scanCode, modifiers);
    }

    /**
     * While the field is active and not closing, typed characters are always consumed. Only
     * letters, digits and '_' are kept, and only while the input is shorter than 16.
     */
    @Override
    public boolean method_25400(char chr, int modifiers) {
        if (closing || !inputActive) {
            return super.method_25400(chr, modifiers);
        }
        if (input.length() >= 16) {
            return true;
        }
        if (Character.isLetterOrDigit(chr) || chr == '_') {
            updateInput(input + chr);
            return true;
        }
        return true;
    }

    /**
     * Sets the input and picks its animation. Appending one character animates it in, dropping the
     * last one animates it out, and any other change clears both animations.
     */
    private void updateInput(String next) {
        next = next == null ? "" : next;
        if (next.equals(input)) {
            return;
        }
        // Example: "ab" to "abc" sets typedCharIndex 2 and clears any pending removal.
        if (next.length() == input.length() + 1 && next.startsWith(input)) {
            typedCharIndex = input.length();
            typedCharStartMs = System.currentTimeMillis();
            removedChar = "";
            removedCharStartMs = 0L;
        } else if (next.length() + 1 == input.length() && input.startsWith(next)) {
            removedChar = input.substring(input.length() - 1);
            removedCharStartMs = System.currentTimeMillis();
            typedCharIndex = -1;
            typedCharStartMs = 0L;
        } else {
            typedCharIndex = -1;
            typedCharStartMs = 0L;
            removedChar = "";
            removedCharStartMs = 0L;
        }
        input = next;
    }

    /**
     * Over 180 ms the deleted character fades, turns up to -50 degrees and shrinks to 28% at the
     * end of the remaining text, then clears itself.
     */
    private void drawAnimatedRemovedChar(class_332 context, float x, float y, float size, float alpha) {
        if (removedChar.isEmpty() || removedCharStartMs <= 0L) {
            return;
        }

        float progress = clamp((System.currentTimeMillis() - removedCharStartMs) / 180f, 0f, 1f);
        if (progress >= 0.999f) {
            removedChar = "";
            removedCharStartMs = 0L;
            return;
        }

        float symbolW = CustomFontRenderer.getTextWidth(removedChar, size, CustomFontRenderer.FontWeight.SEMIBOLD);
        // The removed character is placed right after the current input, which is where it stood
        // before deletion.
        float symbolX = x + CustomFontRenderer.getTextWidth(input, size, CustomFontRenderer.FontWeight.SEMIBOLD);
        // Quadratic ease-in: the shrink starts slowly and reaches 1 - 0.72 = 0.28 at the end.
        float shrink = 1f - 0.72f * RenderUtil.easeInQuad(progress);
        context.method_51448().method_22903();
        context.method_51448().method_46416(symbolX + symbolW * 0.5f, y + size * 0.5f, 0f);
        context.method_51448().method_22907(class_7833.field_40718.rotationDegrees(-50f * progress));
        context.method_51448().method_22905(shrink, shrink, 1f);
        CustomFontRenderer.drawText(
                context,
                removedChar,
                -symbolW * 0.5f,
                -size * 0.5f,
                size,
                RenderUtil.withAlpha(TEXT, alpha * (1f - progress)),
                CustomFontRenderer.FontWeight.SEMIBOLD
        );
        context.method_51448().method_22909();
    }

    /**
     * Formats creation milliseconds in the system time zone; any failure shows the placeholder
     * "--.--.--".
     */
    private static String formatDate(long createdAt) {
        try {
            return DATE.format(Instant.ofEpochMilli(createdAt).atZone(ZoneId.systemDefault()));
        } catch (Throwable ignored) {
            return "--.--.--";
        }
    }

    /**
     * Root-locale lowercasing keeps liked-name keys the same whatever the default locale. Null
     * becomes "".
     */
    private static String normalize(String value) {
        return value == null ? "" : value.toLowerCase(Locale.ROOT);
    }

    /**
     * Runs a drawing callback scaled about the centre of the given rectangle, restoring the
     * transform afterwards.
     */
    private static void renderScaled(class_332 context, float x, float y, float width, float height, float scale, Runnable render) {
        context.method_51448().method_22903();
        context.method_51448().method_46416(x + width * 0.5f, y + height * 0.5f, 0f);
        context.method_51448().method_22905(scale, scale, 1f);
        context.method_51448().method_46416(-(x + width * 0.5f), -(y + height * 0.5f), 0f);
        render.run();
        context.method_51448().method_22909();
    }

    /**
     * Edges are inclusive, so a point on the border counts as inside.
     */
    private static boolean inside(double mouseX, double mouseY, float x, float y, float width, float height) {
        return mouseX >= x && mouseX <= x + width && mouseY >= y && mouseY <= y + height;
    }

    private static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    /**
     * Starts closing only once: disables the field, drops the button hover and plays the same
     * animation from its current value down to 0.
     */
    @Override
    public void method_25419() {
        if (closing) {
            return;
        }
        closing = true;
        inputActive = false;
        addHover.setTarget(0f);
        openAnimation.duration(CLOSE_MS).easing(Easing.IN_OUT_CUBIC).playTo(0f);
    }

    /**
     * Does nothing without a client. A CustomMainMenuScreen parent is resumed through its own
     * method; any other parent is set via method_1507.
     */
    private void returnToParent() {
        if (this.field_22787 == null) {
            return;
        }
        if (parent instanceof CustomMainMenuScreen menu) {
            menu.resumeFromAccountManager();
        } else {
            this.field_22787.method_1507(parent);
        }
    }

    /**
     * Centres a glyph vertically by subtracting half its line height from the centre y.
     */
    private static void drawCenteredIcon(class_332 context, String icon, float centerX, float centerY, float size, int color) {
        float y = centerY - CustomFontRenderer.getTextHeight(size, CustomFontRenderer.FontWeight.SOLAR_ICONS) * 0.5f;
        CustomFontRenderer.drawCenteredText(context, icon, centerX, y, size, color, CustomFontRenderer.FontWeight.SOLAR_ICONS);
    }

    /**
     * Per-card animation state: hover and selection amounts, fade and spawn progress, displayed
     * position and transfer data.
     */
    private static final class RowAnim {
        private final AccountProfile account;
        private final AnimatedFloat hover = new AnimatedFloat(0f, 150L, Easing.OUT_CUBIC);
        private final AnimatedFloat favoriteHover = new AnimatedFloat(0f, 145L, Easing.OUT_CUBIC);
        private final AnimatedFloat deleteHover = new AnimatedFloat(0f, 145L, Easing.OUT_CUBIC);
        private final AnimatedFloat selected = new AnimatedFloat(0f, 180L, Easing.OUT_CUBIC);
        /**
         * Overall card opacity; fading it to near zero is how a removed card disappears before
         * isGone lets it be culled.
         */
        private final AnimatedFloat alpha;
        /**
         * Entry progress, which drives the 7-unit rise and the zoom from 0.94 in renderCard.
         */
        private final AnimatedFloat spawn;
        /**
         * Current drawn position without scroll, moved toward the grid slot by updateRowPositions.
         */
        private float displayX;
        private float displayY;
        /**
         * Start of the current transfer arc, fixed when the transfer begins.
         */
        private float transferFromX;
        private float transferFromY;
        private long transferStartedAt;
        /**
         * False until the row gets its first slot; the first position update snaps instead of
         * easing.
         */
        private boolean positionReady;
        private boolean transferring;
        private boolean transferToLiked;
        /**
         * Position of the account in the saved list, used to sort rows.
         */
        private int index;
        /**
         * Set on removal: such rows leave both grids, ignore hover and are culled once faded.
         */
        private boolean removing;

        /**
         * Fade and spawn start at the same value, so a visible row is complete at once and an
         * appearing one starts from nothing.
         */
        private RowAnim(AccountProfile account, int index, float alpha) {
            this.account = account;
            this.index = index;
            this.alpha = new AnimatedFloat(alpha, 360L, Easing.OUT_QUART);
            this.spawn = new AnimatedFloat(alpha, 520L, Easing.OUT_QUART);
        }

        private static RowAnim visible(AccountProfile account, int index) {
            return new RowAnim(account, index, 1f);
        }

        /**
         * Starts transparent with both values targeting 1, so the card fades and rises in.
         */
        private static RowAnim appearing(AccountProfile account, int index) {
            RowAnim row = new RowAnim(account, index, 0f);
            row.alpha.setTarget(1f);
            row.spawn.setTarget(1f);
            return row;
        }

        /**
         * Also revives a row that was being removed if its account comes back, fading it in again.
         */
        private void showAt(int targetIndex) {
            this.removing = false;
            this.index = targetIndex;
            this.alpha.setTarget(1f);
        }

        /**
         * Clears the transfer and every hover or selection target so the card fades out plainly.
         */
        private void remove() {
            this.removing = true;
            this.transferring = false;
            this.hover.setTarget(0f);
            this.favoriteHover.setTarget(0f);
            this.deleteHover.setTarget(0f);
            this.selected.setTarget(0f);
            this.alpha.setTarget(0f);
        }

        /**
         * The 0.025 threshold lets the row be dropped before the eased fade fully reaches zero.
         */
        private boolean isGone() {
            return removing && alpha.value() <= 0.025f;
        }

        /**
         * Places the card at the start point and marks it placed and transferring;
         * updateRowPositions then moves it along the arc.
         */
        private void beginTransfer(float fromX, float fromY, boolean toLiked) {
            displayX = fromX;
            displayY = fromY;
            transferFromX = fromX;
            transferFromY = fromY;
            transferToLiked = toLiked;
            transferStartedAt = System.currentTimeMillis();
            positionReady = true;
            transferring = true;
        }

        /**
         * Elapsed time over FAVORITE_TRANSFER_MS, passed through Easing.clamp; 280 ms after the
         * start this is 0.5.
         */
        private float transferProgress() {
            return Easing.clamp((System.currentTimeMillis() - transferStartedAt) / (float) FAVORITE_TRANSFER_MS);
        }
    }
}
