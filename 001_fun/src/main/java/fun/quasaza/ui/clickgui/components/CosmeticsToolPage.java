/*
 * Renders a cosmetics browser with two panels: on the left, a scrollable three-column catalog of
 * the selected kind's entries; on the right, an inspector with a drag-rotatable preview of the
 * local player and one slot row per kind. render rebuilds the tab, card and remove-button hit
 * rectangles on every call. The mouse handlers test against the rectangles from the most recent
 * frame, so a click can only reach what was last drawn. Each card icon is drawn as Pulse geometry
 * or as a cached per-entry preview entity, with a letter tile as fallback. Preview entities live
 * in a static cache shared by every instance. activate initializes the catalog and points that
 * cache at the current world.
 */
package fun.quasaza.ui.clickgui.components;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;

import fun.quasaza.port.FramebufferUtils;
import fun.quasaza.systems.cosmetic.CosmeticBridge;
import fun.quasaza.systems.cosmetic.CosmeticCatalog;
import fun.quasaza.systems.cosmetic.pulse.PulseCosmeticBridge;
import fun.quasaza.systems.cosmetic.pulse.PulseModelGeometry;
import fun.quasaza.ui.clickgui.MenuScreen;
import fun.quasaza.utils.font.CustomFontRenderer;
import fun.quasaza.utils.render.GuiAlphaLayer;
import fun.quasaza.utils.render.RenderUtil;
import fun.quasaza.utils.sound.EnoughSoundPlayer;
import fun.quasaza.utils.system.ClientLanguage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.class_332;
import net.minecraft.class_3532;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL14;

final class CosmeticsToolPage {
    /**
     * Limits how many preview entities get their avatar equipped in one render call. The counter
     * resets at the top of render, so cards past the limit show the letter tile now and load in
     * later frames.
     */
    private static final int MAX_AVATAR_LOADS_PER_FRAME = 3;
    /**
     * Given to the shared preview-actor cache as its size argument, together with
     * releasePreviewActor as its callback.
     */
    private static final int MAX_CACHED_FIGURA_PREVIEWS = 96;
    /**
     * The card icon area in unscaled units starts 4 below the card top and is 44 tall. Within a
     * 72-unit card this leaves room for the name at 53.5 and the status line at 63.
     */
    private static final float CARD_ICON_TOP = 4.0F;
    private static final float CARD_ICON_HEIGHT = 44.0F;
    /**
     * Yaw in degrees for card previews. Entity previews use it directly, and Pulse items add it to
     * 0 or 180 in previewTurn.
     */
    private static final float CARD_PREVIEW_TURN = 28.0F;
    /**
     * Z translation applied before Pulse geometry is scaled and rotated in renderPulseGeometry.
     */
    private static final float PREVIEW_DEPTH = 120.0F;

    /**
     * Eased hover progress from 0 to 1, keyed "tab:<kind>" or "card:<id>". Values persist between
     * frames so the easing continues, and activate clears them.
     */
    private final Map<String, Float> hover = new HashMap<>();
    /**
     * Holds only cards at least partly inside the grid, rebuilt each render in grid order. The
     * insertion order lets the preview pass, the label pass and click testing all walk cards in
     * the same sequence.
     */
    private final Map<CosmeticCatalog.Entry, Bounds> cards = new LinkedHashMap<>();
    private final Map<CosmeticCatalog.Kind, Bounds> tabs = new LinkedHashMap<>();
    /**
     * Gets an entry only for slots that had something equipped when last drawn.
     */
    private final Map<CosmeticCatalog.Kind, Bounds> slotRemoveButtons = new LinkedHashMap<>();
    /**
     * Static, so preview entities survive across page instances. It is constructed with the size
     * limit and releasePreviewActor.
     */
    private static final ScopedLruCache<PreviewKey, PreviewActor> PREVIEW_ACTORS =
            new ScopedLruCache<>(MAX_CACHED_FIGURA_PREVIEWS, CosmeticsToolPage::releasePreviewActor);

    /**
     * The catalog kind shown in the grid; only a tab click changes it.
     */
    private CosmeticCatalog.Kind kind = CosmeticCatalog.Kind.MODEL;
    /**
     * Both scroll values stay within [-maxScroll, 0] and are added to each card's y. scroll eases
     * toward scrollTarget, which only wheel input and tab switches move.
     */
    private float scroll;
    private float scrollTarget;
    private float maxScroll;
    /**
     * The grid rectangle from the last render. It is used for wheel hit testing, for the card
     * click range and to clip every card preview.
     */
    private float gridX;
    private float gridY;
    private float gridW;
    private float gridH;
    /**
     * The scale from the last render, read by the helpers that size previews outside render's
     * parameters.
     */
    private float scale;

    /**
     * Null until the first inspector draw, so an earlier click skips the rotate check.
     */
    private Bounds inspectorPreview;
    private boolean rotatingPreview;
    /**
     * mouseDragged wraps yaw with a remainder, keeping it within (-360, 360). Pitch starts at -6
     * and stays clamped to [-22, 22].
     */
    private float inspectorYaw;
    private float inspectorPitch = -6.0F;
    /**
     * Start of the slide-in animation; activate resets it.
     */
    private long openedAt = System.currentTimeMillis();
    private int avatarLoadsThisFrame;

    /**
     * Runs when the page is shown. It initializes the catalog and switches the cache scope to
     * client.field_1687, or to null when there is no client, so actors are tied to the current
     * world.
     */
    void activate() {
        CosmeticCatalog.initialize();
        net.minecraft.class_310 client = net.minecraft.class_310.method_1551();
        PREVIEW_ACTORS.switchScope(client == null ? null : client.field_1687);
        hover.clear();
        openedAt = System.currentTimeMillis();
    }

    /**
     * Stops any drag rotation and returns the shared preview flags to full opacity and a shown
     * vanilla model. Those setters are static and would otherwise keep the values left by the card
     * previews.
     */
    void deactivate() {
        rotatingPreview = false;
        CosmeticBridge.setPreviewAlpha(1.0F);
        CosmeticBridge.setPreviewHideVanillaModel(false);
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
    }

    /**
     * Draws the panels, then the tabs, then the grid in three passes: card backgrounds, then
     * previews inside an alpha layer, then labels with depth test off. The inspector is drawn
     * last, and it refills slotRemoveButtons.
     */
    void render(class_332 context, float x, float y, float width, float height, float scale, int mouseX, int mouseY,
                float alpha, String searchQuery) {
        this.scale = scale;
        MenuScreen.syncTheme();
        cards.clear();
        tabs.clear();
        slotRemoveButtons.clear();
        avatarLoadsThisFrame = 0;
        // Eases scroll toward its target first. The clamp further down then pulls both values back
        // if the list has shrunk.
        scroll = RenderUtil.animate(scroll, scrollTarget, 0.28F, RenderUtil.getFrameDelta());

        // intro goes from 0 to 1 over the first 280 ms after activate. While it is below 1, the
        // two panels start (1 - intro) * 9 * scale away from their resting spots, the catalog to
        // the left and the inspector to the right.
        float intro = RenderUtil.easeOutQuart(class_3532.method_15363((System.currentTimeMillis() - openedAt) / 280.0F, 0.0F, 1.0F));
        float gap = 7.0F * scale;
        float inspectorW = 112.0F * scale;
        // For example, width 400 at scale 1 gives a catalog of 400 - 112 - 7 = 281, with the
        // inspector starting 7 to its right.
        float catalogW = width - inspectorW - gap;
        float catalogX = x - (1.0F - intro) * 9.0F * scale;
        float inspectorX = x + catalogW + gap + (1.0F - intro) * 9.0F * scale;

        RenderUtil.drawRoundedRect(context, catalogX, y, catalogW, height, 8.0F * scale,
                RenderUtil.withAlpha(MenuScreen.CARD_BG, 0.89F * alpha));
        RenderUtil.drawRoundedRect(context, inspectorX, y, inspectorW, height, 8.0F * scale,
                RenderUtil.withAlpha(MenuScreen.CARD_BG, 0.89F * alpha));

        CustomFontRenderer.drawText(context, "\uf10b", catalogX + 10.0F * scale, y + 9.2F * scale,
                10.5F * scale, RenderUtil.withAlpha(MenuScreen.ACCENT_LIGHT, alpha), CustomFontRenderer.FontWeight.SOLAR_ICONS);
        CustomFontRenderer.drawText(context, ClientLanguage.text("ui.cosmetics.title", "Косметика"),
                catalogX + 25.0F * scale, y + 9.8F * scale, 8.8F * scale, RenderUtil.withAlpha(-724486, alpha),
                CustomFontRenderer.FontWeight.SEMIBOLD);
        CustomFontRenderer.drawRightText(context,
                ClientLanguage.text("ui.cosmetics.items_count", "%d предметов").formatted(CosmeticCatalog.all().size()),
                catalogX + catalogW - 10.0F * scale, y + 10.3F * scale, 6.5F * scale,
                RenderUtil.withAlpha(-8554614, alpha), CustomFontRenderer.FontWeight.MEDIUM);

        float tabY = y + 27.0F * scale;
        float tabsX = catalogX + 10.0F * scale;
        float tabsW = catalogW - 20.0F * scale;
        float tabsH = 20.0F * scale;
        // The tab strip is split evenly across every kind. With five kinds, each tab gets a fifth
        // of tabsW.
        float tabW = tabsW / CosmeticCatalog.Kind.values().length;
        RenderUtil.drawRoundedRect(context, tabsX, tabY, tabsW, tabsH, 6.5F * scale,
                RenderUtil.withAlpha(MenuScreen.INSET_BG, 0.82F * alpha));
        int tabIndex = 0;
        for (CosmeticCatalog.Kind tab : CosmeticCatalog.Kind.values()) {
            float tabX = tabsX + tabIndex++ * tabW;
            boolean hovered = hit(mouseX, mouseY, tabX, tabY, tabW, tabsH);
            float h = animate("tab:" + tab, hovered);
            int idleText = RenderUtil.lerpColor(-4607033, -724486, h * 0.24F);
            int tabColor = tab == kind ? MenuScreen.ACCENT_LIGHT : idleText;
            CustomFontRenderer.drawCenteredText(context, tab.title(), tabX + tabW * 0.5F, tabY + 6.3F * scale,
                    6.6F * scale, RenderUtil.withAlpha(tabColor, alpha), CustomFontRenderer.FontWeight.MEDIUM);
            tabs.put(tab, new Bounds(tabX, tabY, tabW, tabsH));
        }

        gridX = catalogX + 8.0F * scale;
        gridY = tabY + 27.0F * scale;
        gridW = catalogW - 16.0F * scale;
        // The grid fills the catalog height below the tabs, keeping an 8-unit bottom margin.
        gridH = height - (gridY - y) - 8.0F * scale;
        List<CosmeticCatalog.Entry> entries = filtered(searchQuery);
        int columns = 3;
        float cardGap = 5.0F * scale;
        float cardW = (gridW - cardGap * (columns - 1)) / columns;
        float cardH = 72.0F * scale;
        // This is ceiling division: 7 entries in 3 columns give 3 rows.
        int rows = (entries.size() + columns - 1) / columns;
        // For example, at scale 1 three rows take 3 * (72 + 5) - 5 = 226. With gridH 180,
        // maxScroll is 46. When everything fits, maxScroll is 0 and wheel input is ignored.
        maxScroll = Math.max(0.0F, rows * (cardH + cardGap) - cardGap - gridH);
        // Clamps both values after filtering so that a shorter search result cannot leave the view
        // scrolled past its last row.
        scrollTarget = class_3532.method_15363(scrollTarget, -maxScroll, 0.0F);
        scroll = class_3532.method_15363(scroll, -maxScroll, 0.0F);

        context.method_51452();
        RenderUtil.enableScissor(gridX, gridY, gridW, gridH);
        try {
            for (int i = 0; i < entries.size(); i++) {
                CosmeticCatalog.Entry entry = entries.get(i);
                float cardX = gridX + i % columns * (cardW + cardGap);
                float cardY = gridY + i / columns * (cardH + cardGap) + scroll;
                // Skips only cards that are fully outside the grid. Partly visible ones are drawn
                // and recorded, and the scissor trims them.
                if (cardY + cardH < gridY || cardY > gridY + gridH) continue;
                // Requires the mouse to be inside the grid too, because a partly visible card's
                // rectangle extends past the clipped edge.
                boolean hovered = mouseY >= gridY && mouseY <= gridY + gridH && hit(mouseX, mouseY, cardX, cardY, cardW, cardH);
                float h = animate("card:" + entry.id(), hovered);
                boolean equipped = CosmeticCatalog.isEquipped(entry);
                int idle = equipped
                        ? RenderUtil.withAlpha(MenuScreen.ACCENT, 0.14F * alpha)
                        : RenderUtil.withAlpha(MenuScreen.INSET_BG, 0.82F * alpha);
                int over = equipped
                        ? RenderUtil.withAlpha(MenuScreen.ACCENT, 0.20F * alpha)
                        : RenderUtil.withAlpha(MenuScreen.CARD_HOVER, 0.89F * alpha);
                RenderUtil.drawRoundedRect(context, cardX, cardY, cardW, cardH, 7.0F * scale, RenderUtil.lerpColor(idle, over, h));
                cards.put(entry, new Bounds(cardX, cardY, cardW, cardH));
            }
            context.method_51452();
            // This snapshot is taken before any preview changes depth state. Its flag2 decides at
            // the end whether depth test goes back on.
            FramebufferUtils.GlStateSnapshot previewPassState = FramebufferUtils.captureGlState();
            // The page alpha goes to GuiAlphaLayer.render, while each preview is drawn at 1.0
            // inside it.
            GuiAlphaLayer.render(context, alpha, () -> {
                FramebufferUtils.GlStateSnapshot layerState = FramebufferUtils.captureGlState();
                try {
                    for (Map.Entry<CosmeticCatalog.Entry, Bounds> layerCard : cards.entrySet()) {
                        Bounds layerBounds = layerCard.getValue();
                        renderSimplePreview(context, layerCard.getKey(), layerBounds.x(), layerBounds.y(), layerBounds.width(), 1.0F);
                    }
                } finally {
                    // Restores the captured state, then pushes the actual GL values back into
                    // GlStateManager so its tracked state matches before the label pass.
                    FramebufferUtils.restoreGlState(layerState);
                    resyncGlState();
                    RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
                }
            });
            context.method_51452();
            // Labels are drawn with depth test off so the depth left by the previews cannot hide
            // them.
            RenderSystem.disableDepthTest();
            for (Map.Entry<CosmeticCatalog.Entry, Bounds> card : cards.entrySet()) {
                CosmeticCatalog.Entry entry = card.getKey();
                Bounds bounds = card.getValue();
                boolean equipped = CosmeticCatalog.isEquipped(entry);
                String name = CustomFontRenderer.trimToWidth(entry.name(), bounds.width() - 8.0F * scale, 6.7F * scale,
                        CustomFontRenderer.FontWeight.MEDIUM);
                CustomFontRenderer.drawCenteredText(context, name, bounds.x() + bounds.width() * 0.5F,
                        bounds.y() + 53.5F * scale, 6.7F * scale, RenderUtil.withAlpha(-724486, alpha),
                        CustomFontRenderer.FontWeight.MEDIUM);
                CustomFontRenderer.drawCenteredText(context, equipped
                                ? ClientLanguage.text("ui.cosmetics.equipped", "Надето")
                                : ClientLanguage.text("ui.cosmetics.equip", "Надеть"),
                        bounds.x() + bounds.width() * 0.5F, bounds.y() + 63.0F * scale, 5.7F * scale,
                        RenderUtil.withAlpha(equipped ? MenuScreen.ACCENT_LIGHT : -8554614, alpha),
                        CustomFontRenderer.FontWeight.SEMIBOLD);
            }
            context.method_51452();
            if (previewPassState.flag2) {
                RenderSystem.enableDepthTest();
            } else {
                RenderSystem.disableDepthTest();
            }
        } finally {
            RenderUtil.disableScissor();
        }

        // The empty-state text is drawn after the scissor is released, so it is not clipped.
        if (entries.isEmpty()) {
            CustomFontRenderer.drawCenteredText(context, ClientLanguage.text("ui.nothing_found", "Ничего не найдено"),
                    gridX + gridW * 0.5F, gridY + 35.0F * scale, 5.8F * scale, RenderUtil.withAlpha(-8554614, alpha),
                    CustomFontRenderer.FontWeight.SEMIBOLD);
        }

        renderInspector(context, inspectorX, y, inspectorW, height, mouseX, mouseY, alpha);
    }

    private void renderInspector(class_332 context, float x, float y, float width, float height, int mouseX, int mouseY, float alpha) {
        CustomFontRenderer.drawText(context, ClientLanguage.text("ui.cosmetics.outfit", "Образ"),
                x + 9.0F * scale, y + 10.0F * scale, 7.8F * scale, RenderUtil.withAlpha(-724486, alpha),
                CustomFontRenderer.FontWeight.SEMIBOLD);
        CustomFontRenderer.drawText(context, ClientLanguage.text("ui.cosmetics.preview_subtitle", "Модель + косметика"),
                x + 9.0F * scale, y + 21.5F * scale, 5.7F * scale, RenderUtil.withAlpha(-8554614, alpha),
                CustomFontRenderer.FontWeight.MEDIUM);

        float previewX = x + 8.0F * scale;
        float previewY = y + 31.0F * scale;
        float previewW = width - 16.0F * scale;
        // Works in unscaled units. Five slots take 5 * 23 + 4 * 4 = 131, and the total reserve is
        // 38 + 131 + 8 = 177. At height 300 and scale 1 that leaves 123, which clamps to 82; at
        // height 220 it leaves 43, which clamps up to 52.
        float contentUnits = height / scale;
        float slotBlockUnits = CosmeticCatalog.Kind.values().length * 23.0F
                + (CosmeticCatalog.Kind.values().length - 1) * 4.0F;
        float previewReserveUnits = 38.0F + slotBlockUnits + 8.0F;
        float previewH = class_3532.method_15363(contentUnits - previewReserveUnits, 52.0F, 82.0F) * scale;
        RenderUtil.drawRoundedRect(context, previewX, previewY, previewW, previewH, 6.0F * scale,
                RenderUtil.withAlpha(MenuScreen.INSET_BG, 0.92F * alpha));
        inspectorPreview = new Bounds(previewX, previewY, previewW, previewH);

        net.minecraft.class_310 client = net.minecraft.class_310.method_1551();
        // The player preview is skipped when client.field_1724 is null, but the slot rows below
        // are still drawn.
        if (client.field_1724 != null) {
            // Leaves 12 scaled units at the bottom of the preview box for the rotate hint.
            float modelArea = previewH - 12.0F * scale;
            context.method_51452();
            FramebufferUtils.GlStateSnapshot state = FramebufferUtils.captureGlState();
            GuiAlphaLayer.render(context, alpha, () -> {
                FramebufferUtils.GlStateSnapshot layerState = FramebufferUtils.captureGlState();
                boolean scissorEnabled = false;
                try {
                    RenderUtil.enableScissor(previewX, previewY, previewW, previewH);
                    scissorEnabled = true;
                    // Clears depth first so values left by the card previews cannot cut into the
                    // player model.
                    clearPreviewDepth();
                    enableDepth();
                    CosmeticBridge.setPreviewAlpha(1.0F);
                    // Centres the model horizontally and at the middle of modelArea, shifted 4
                    // units down. It uses the pitch and yaw kept up to date by mouseDragged.
                    CosmeticBridge.drawPreviewEntity(context, client.field_1724,
                            previewX + previewW * 0.5F, previewY + modelArea * 0.5F + 4.0F * scale,
                            entityPreviewScale(client.field_1724.method_17682(), modelArea), inspectorPitch, inspectorYaw, true);
                } catch (Throwable ignored) {
                } finally {
                    // Disables the scissor only if enabling it succeeded, keeping enable and
                    // disable paired when an exception is thrown early.
                    if (scissorEnabled) RenderUtil.disableScissor();
                    FramebufferUtils.restoreGlState(layerState);
                    resyncGlState();
                    CosmeticBridge.setPreviewAlpha(1.0F);
                    RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
                }
            });
            // The hint is drawn over the model, so depth test is turned off first.
            RenderSystem.disableDepthTest();
            CustomFontRenderer.drawCenteredText(context,
                    ClientLanguage.text("ui.cosmetics.rotate_hint", "ЛКМ — вращать"),
                    previewX + previewW * 0.5F, previewY + previewH - 9.0F * scale, 5.2F * scale,
                    RenderUtil.withAlpha(-8554614, 0.82F * alpha), CustomFontRenderer.FontWeight.MEDIUM);
            context.method_51452();
            if (state.flag2) {
                RenderSystem.enableDepthTest();
            } else {
                RenderSystem.disableDepthTest();
            }
        }

        float slotY = previewY + previewH + 7.0F * scale;
        float slotH = 23.0F * scale;
        float slotGap = 4.0F * scale;
        for (CosmeticCatalog.Kind slot : CosmeticCatalog.Kind.values()) {
            // Each row is 23 tall with a 4-unit gap, matching the slotBlockUnits reservation used
            // to size the preview above.
            CosmeticCatalog.Entry selected = CosmeticCatalog.equipped(slot);
            boolean hovered = hit(mouseX, mouseY, x + 8.0F * scale, slotY, width - 16.0F * scale, slotH);
            RenderUtil.drawRoundedRect(context, x + 8.0F * scale, slotY, width - 16.0F * scale, slotH,
                    5.5F * scale, RenderUtil.withAlpha(hovered ? MenuScreen.CARD_HOVER : MenuScreen.INSET_BG, 0.90F * alpha));
            CustomFontRenderer.drawText(context, slotName(slot), x + 15.0F * scale, slotY + 4.0F * scale,
                    5.2F * scale, RenderUtil.withAlpha(-8554614, alpha), CustomFontRenderer.FontWeight.MEDIUM);
            String value = selected == null
                    ? ClientLanguage.text("ui.none_selected", "Не выбрано")
                    : selected.name();
            // Trims to width minus 38 so that the name stops before the remove button area.
            value = CustomFontRenderer.trimToWidth(value, width - 38.0F * scale, 5.8F * scale,
                    CustomFontRenderer.FontWeight.MEDIUM);
            CustomFontRenderer.drawText(context, value, x + 15.0F * scale, slotY + 11.5F * scale,
                    5.8F * scale, RenderUtil.withAlpha(selected == null ? -8554614 : -724486, alpha),
                    CustomFontRenderer.FontWeight.MEDIUM);

            if (selected != null) {
                // The remove button is 16 wide, sits 8 in from the inspector's right edge and is
                // inset 3.5 from the top and bottom of the row.
                float removeX = x + width - 24.0F * scale;
                float removeW = 16.0F * scale;
                boolean removeHovered = hit(mouseX, mouseY, removeX, slotY + 3.5F * scale, removeW, slotH - 7.0F * scale);
                if (removeHovered) {
                    RenderUtil.drawRoundedRect(context, removeX, slotY + 3.5F * scale, removeW, slotH - 7.0F * scale,
                            4.0F * scale, RenderUtil.withAlpha(MenuScreen.ACCENT, 0.13F * alpha));
                }
                CustomFontRenderer.drawCenteredText(context, "X", x + width - 16.0F * scale, slotY + 7.5F * scale,
                        5.0F * scale, RenderUtil.withAlpha(removeHovered ? -724486 : -8554614, alpha),
                        CustomFontRenderer.FontWeight.SEMIBOLD);
                slotRemoveButtons.put(slot, new Bounds(removeX, slotY + 3.5F * scale, removeW, slotH - 7.0F * scale));
            }
            slotY += slotH + slotGap;
        }
    }

    /**
     * Handles only the left button. It checks, in order: the inspector preview, which starts
     * rotation; the tabs; the cards; and the slot remove buttons.
     */
    boolean mouseClicked(float mouseX, float mouseY, int button) {
        if (button != 0) return false;
        if (inspectorPreview != null && inspectorPreview.contains(mouseX, mouseY)) {
            rotatingPreview = true;
            return true;
        }
        for (Map.Entry<CosmeticCatalog.Kind, Bounds> tab : tabs.entrySet()) {
            if (tab.getValue().contains(mouseX, mouseY)) {
                // Switching kind jumps scroll back to the top without easing, since the new list
                // has unrelated rows.
                kind = tab.getKey();
                scrollTarget = 0.0F;
                scroll = 0.0F;
                EnoughSoundPlayer.playScroll();
                return true;
            }
        }
        for (Map.Entry<CosmeticCatalog.Entry, Bounds> card : cards.entrySet()) {
            // The vertical grid check excludes the clipped-off part of a partly visible card.
            if (mouseY >= gridY && mouseY <= gridY + gridH && card.getValue().contains(mouseX, mouseY)) {
                CosmeticCatalog.toggle(card.getKey());
                EnoughSoundPlayer.playScroll();
                return true;
            }
        }
        for (Map.Entry<CosmeticCatalog.Kind, Bounds> slot : slotRemoveButtons.entrySet()) {
            // Re-reads the equipped state, because the rectangles come from the previous frame and
            // the slot may have been emptied since.
            if (slot.getValue().contains(mouseX, mouseY) && CosmeticCatalog.equipped(slot.getKey()) != null) {
                CosmeticCatalog.unequip(slot.getKey());
                EnoughSoundPlayer.playScroll();
                return true;
            }
        }
        // Returns true even when nothing was hit, so every left click on the page is consumed.
        return true;
    }

    boolean mouseScrolled(float mouseX, float mouseY, double amount) {
        if (!hit(mouseX, mouseY, gridX, gridY, gridW, gridH) || maxScroll <= 0.0F) return false;
        // One wheel step of amount 1 at scale 1 moves the target 22 toward 0, which is up the
        // list. A negative amount moves toward -maxScroll.
        scrollTarget = class_3532.method_15363(scrollTarget + (float) amount * 22.0F * scale, -maxScroll, 0.0F);
        EnoughSoundPlayer.playScroll();
        return true;
    }

    boolean mouseDragged(float mouseX, float mouseY, int button, float deltaX, float deltaY) {
        if (!rotatingPreview || button != 0) return false;
        // 1.35 degrees of yaw per pixel dragged. The Java remainder keeps the sign, so the value
        // can wrap through negative angles.
        inspectorYaw = (inspectorYaw + deltaX * 1.35F) % 360.0F;
        // Dragging upward, a negative deltaY, raises pitch by 0.65 per pixel, clamped to ±22
        // degrees.
        inspectorPitch = class_3532.method_15363(inspectorPitch - deltaY * 0.65F, -22.0F, 22.0F);
        return true;
    }

    boolean mouseReleased(int button) {
        if (button != 0 || !rotatingPreview) return false;
        rotatingPreview = false;
        return true;
    }

    /**
     * Returns the current kind's entries whose name contains the trimmed query, case-insensitively
     * with Locale.ROOT. A null or blank query returns the whole kind.
     */
    private List<CosmeticCatalog.Entry> filtered(String query) {
        String needle = query == null ? "" : query.trim().toLowerCase(Locale.ROOT);
        List<CosmeticCatalog.Entry> result = new ArrayList<>();
        for (CosmeticCatalog.Entry entry : CosmeticCatalog.of(kind)) {
            if (!needle.isEmpty() && !entry.name().toLowerCase(Locale.ROOT).contains(needle)) continue;
            result.add(entry);
        }
        return result;
    }

    /**
     * Steps one key's hover progress toward 1 or 0 at rate 0.16 per frame delta and stores it back
     * for the next frame.
     */
    private float animate(String id, boolean target) {
        float value = RenderUtil.animate(hover.getOrDefault(id, 0.0F), target ? 1.0F : 0.0F, 0.16F, RenderUtil.getFrameDelta());
        hover.put(id, value);
        return value;
    }

    /**
     * A switch expression over the enum with no default, so adding a Kind without a case here
     * fails to compile.
     */
    private static String slotName(CosmeticCatalog.Kind kind) {
        return switch (kind) {
            case MODEL -> ClientLanguage.text("ui.cosmetics.slot.model", "МОДЕЛЬ");
            case WINGS -> ClientLanguage.text("ui.cosmetics.slot.wings", "КРЫЛЬЯ");
            case BODYWEAR -> ClientLanguage.text("ui.cosmetics.slot.bodywear", "НА ТЕЛО");
            case PET -> ClientLanguage.text("ui.cosmetics.slot.pet", "ПИТОМЕЦ");
            case HAT -> ClientLanguage.text("ui.cosmetics.slot.hat", "ГОЛОВНОЙ УБОР");
        };
    }

    /**
     * Tries the kind-specific renderer first. The letter tile is drawn only when that renderer
     * returns false.
     */
    private void renderSimplePreview(class_332 context, CosmeticCatalog.Entry entry, float x, float y, float width, float alpha) {
        if (entry.isPulse()) {
            if (renderPulseGeometry(context, entry, x, y, width)) {
                return;
            }
        } else {
            if (renderFiguraPreview(context, entry, x, y, width, alpha)) {
                return;
            }
        }
        // Clips to the intersection of the card's icon box and the grid, and returns if that
        // intersection is empty.
        float boxY = y + CARD_ICON_TOP * scale;
        float boxH = CARD_ICON_HEIGHT * scale;
        float clipX = Math.max(gridX, x);
        float clipY = Math.max(gridY, boxY);
        float clipRight = Math.min(gridX + gridW, x + width);
        float clipBottom = Math.min(gridY + gridH, boxY + boxH);
        if (clipRight <= clipX || clipBottom <= clipY) return;

        context.method_51452();
        RenderUtil.enableScissor(clipX, clipY, clipRight - clipX, clipBottom - clipY);
        try {
            // The tile is 38 scaled units square, at least 1 pixel, centred horizontally and 6
            // units below the card top.
            int size = Math.max(1, Math.round(38.0F * scale));
            int px = Math.round(x + (width - size) * 0.5F);
            int py = Math.round(y + 6.0F * scale);
            RenderUtil.drawRoundedRect(context, px, py, size, size, 8.0F * scale,
                    RenderUtil.withAlpha(6974066, 0.48F * alpha));
            String name = entry.name() == null ? "" : entry.name().trim();
            // Uses the first code point, not the first char, so a name starting with a surrogate
            // pair still gives one whole upper-cased character.
            String initial = name.isEmpty() ? "?" : new String(Character.toChars(Character.toUpperCase(name.codePointAt(0))));
            CustomFontRenderer.drawCenteredText(context, initial, px + size * 0.5F, py + size * 0.28F,
                    13.0F * scale, RenderUtil.withAlpha(-4607033, alpha), CustomFontRenderer.FontWeight.SEMIBOLD);
            context.method_51452();
        } finally {
            RenderUtil.disableScissor();
        }
    }

    /**
     * Returns false, so the caller shows the letter tile, when there is no world or player, the
     * entry has no directory, the actor cannot be created, its avatar is not ready, or the clip
     * area is empty.
     */
    private boolean renderFiguraPreview(class_332 context, CosmeticCatalog.Entry entry, float x, float y, float width, float alpha) {
        net.minecraft.class_310 client = net.minecraft.class_310.method_1551();
        if (client.field_1687 == null || client.field_1724 == null || entry.directory() == null) return false;

        // Keyed by id plus normalized absolute path, so one entry reached through different path
        // spellings shares one actor.
        PreviewKey key = new PreviewKey(entry.id(), entry.directory().toAbsolutePath().normalize().toString());
        PreviewActor actor = PREVIEW_ACTORS.getOrCreate(client.field_1687, key, () -> createPreviewActor(entry, client));
        if (actor == null) return false;
        // Sends the equip request once per actor. loaded stays true afterwards, so later frames
        // just wait for previewReady.
        if (!actor.loaded && avatarLoadsThisFrame < MAX_AVATAR_LOADS_PER_FRAME) {
            CosmeticBridge.equipPreview(actor.uuid, List.of(entry.directory()));
            actor.loaded = true;
            avatarLoadsThisFrame++;
        }
        if (!actor.loaded || !CosmeticBridge.previewReady(actor.uuid)) return false;
        // Copies field_6012 from the local player each frame before drawing the preview entity.
        actor.entity.field_6012 = client.field_1724.field_6012;
        float boxY = y + CARD_ICON_TOP * scale;
        float boxH = CARD_ICON_HEIGHT * scale;
        float clipX = Math.max(gridX, x);
        float clipY = Math.max(gridY, boxY);
        float clipRight = Math.min(gridX + gridW, x + width);
        float clipBottom = Math.min(gridY + gridH, boxY + boxH);
        if (clipRight <= clipX || clipBottom <= clipY) return false;

        context.method_51452();
        boolean scissorEnabled = false;
        boolean drawn = false;
        try {
            RenderUtil.enableScissor(clipX, clipY, clipRight - clipX, clipBottom - clipY);
            scissorEnabled = true;
            clearPreviewDepth();
            enableDepth();
            // Sets the alpha and the hidden vanilla model for this draw only; the finally block
            // puts both back to defaults.
            CosmeticBridge.setPreviewAlpha(alpha);
            CosmeticBridge.setPreviewHideVanillaModel(true);
            CosmeticBridge.drawPreviewEntity(context, actor.entity,
                    x + width * 0.5F, boxY + boxH * 0.5F,
                    entityPreviewScale(actor.entity.method_17682(), boxH), 0.0F, CARD_PREVIEW_TURN, true);
            drawn = true;
        } catch (Throwable ignored) {
        } finally {
            if (scissorEnabled) RenderUtil.disableScissor();
            CosmeticBridge.setPreviewAlpha(1.0F);
            CosmeticBridge.setPreviewHideVanillaModel(false);
            restorePreviewRenderState();
        }
        return drawn;
    }

    /**
     * Returns true both when drawing succeeds and when the icon box is fully clipped, so no letter
     * tile is drawn for a scrolled-out card.
     */
    private boolean renderPulseGeometry(class_332 context, CosmeticCatalog.Entry entry,
                                        float x, float y, float width) {
        net.minecraft.class_310 client = net.minecraft.class_310.method_1551();
        net.minecraft.class_4597.class_4598 immediate = client.method_22940().method_23000();
        boolean pet = entry.kind() == CosmeticCatalog.Kind.PET;
        PulseModelGeometry.Bounds bounds = PulseModelGeometry.bounds(entry.pulseId(), pet);
        float boxX = x + 4.0F * scale;
        float boxY = y + CARD_ICON_TOP * scale;
        float boxW = width - 8.0F * scale;
        float boxH = CARD_ICON_HEIGHT * scale;
        float clipX = Math.max(gridX, x);
        float clipY = Math.max(gridY, boxY);
        float clipRight = Math.min(gridX + gridW, x + width);
        float clipBottom = Math.min(gridY + gridH, boxY + boxH);
        if (clipRight <= clipX || clipBottom <= clipY) return true;

        boolean drawn = false;
        // The turn is chosen first because fitScale measures the model's horizontal extent at that
        // angle.
        float turn = previewTurn(bounds, pet);
        float modelScale = fitScale(bounds, boxW, boxH, turn);
        context.method_51452();
        RenderUtil.enableScissor(clipX, clipY, clipRight - clipX, clipBottom - clipY);
        clearPreviewDepth();
        net.minecraft.class_308.method_24210();
        enableDepth();
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
        context.method_51448().method_22903();
        try {
            // Moves to the icon box centre at PREVIEW_DEPTH, then scales with a negated Z, then
            // applies a 180-degree rotation followed by the turn.
            context.method_51448().method_46416(boxX + boxW * 0.5F, boxY + boxH * 0.5F, PREVIEW_DEPTH);
            context.method_51448().method_22905(modelScale, modelScale, -modelScale);
            context.method_51448().method_22907(net.minecraft.class_7833.field_40718.rotationDegrees(180.0F));
            context.method_51448().method_22907(net.minecraft.class_7833.field_40716.rotationDegrees(turn));
            if (bounds != null && bounds.usable()) {
                // With usable bounds, shifts the model so the centre of its bounds lands at the
                // box centre.
                context.method_51448().method_46416(-bounds.centerX(), -bounds.centerY(), -bounds.centerZ());
            }
            // Pets try renderPet first. If that reports nothing drawn, they fall through to the
            // generic renderer below.
            if (pet) {
                drawn = PulseCosmeticBridge.renderPet(entry.pulseId(), context.method_51448(), immediate,
                        15728880, previewSeconds());
            }
            if (!drawn) {
                // Adds a second 180-degree rotation about the same axis as the first one,
                // cancelling it for the generic render path.
                context.method_51448().method_22907(net.minecraft.class_7833.field_40718.rotationDegrees(180.0F));
                drawn = PulseCosmeticBridge.render(entry.pulseId(), context.method_51448(), immediate,
                        15728880, previewSeconds());
            }
        } catch (Throwable ignored) {
            // A broken model should not take down the cosmetics screen.
        } finally {
            // Pops the matrix pushed before the try, calls method_22993 on immediate, then
            // method_24211 as the pair of the earlier method_24210, before releasing the scissor
            // and resetting render state.
            context.method_51448().method_22909();
            immediate.method_22993();
            net.minecraft.class_308.method_24211();
            RenderUtil.disableScissor();
            restorePreviewRenderState();
        }
        return drawn;
    }

    private static void enableDepth() {
        GlStateManager._enableDepthTest();
        GlStateManager._depthFunc(515);
        GlStateManager._depthMask(true);
    }

    /**
     * Turns depth writes on before clearing, because a clear does not write depth while depth
     * writes are masked.
     */
    private static void clearPreviewDepth() {
        GlStateManager._depthMask(true);
        GlStateManager._clearDepth(1.0D);
        GlStateManager._clear(256);
    }

    /**
     * Leaves the state the following 2D drawing expects: white shader color, depth test off, depth
     * writes on, and blending on with the default function.
     */
    private static void restorePreviewRenderState() {
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
        RenderSystem.disableDepthTest();
        RenderSystem.depthMask(true);
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
    }

    /**
     * Reads depth mask, depth function, depth test, blend enable, the separate blend factors and
     * the color mask straight from OpenGL. It pushes them into GlStateManager, which keeps its own
     * copy of this state.
     */
    private static void resyncGlState() {
        GlStateManager._depthMask(GL11.glGetBoolean(GL11.GL_DEPTH_WRITEMASK));
        GlStateManager._depthFunc(GL11.glGetInteger(GL11.GL_DEPTH_FUNC));
        if (GL11.glIsEnabled(GL11.GL_DEPTH_TEST)) {
            GlStateManager._enableDepthTest();
        } else {
            GlStateManager._disableDepthTest();
        }
        if (GL11.glIsEnabled(GL11.GL_BLEND)) {
            GlStateManager._enableBlend();
        } else {
            GlStateManager._disableBlend();
        }
        GlStateManager._blendFuncSeparate(
                GL11.glGetInteger(GL14.GL_BLEND_SRC_RGB),
                GL11.glGetInteger(GL14.GL_BLEND_DST_RGB),
                GL11.glGetInteger(GL14.GL_BLEND_SRC_ALPHA),
                GL11.glGetInteger(GL14.GL_BLEND_DST_ALPHA)
        );
        // The color write mask arrives as four bytes (red, green, blue, alpha) in a buffer taken
        // from the LWJGL stack and freed when the try block ends.
        try (org.lwjgl.system.MemoryStack stack = org.lwjgl.system.MemoryStack.stackPush()) {
            java.nio.ByteBuffer mask = stack.malloc(4);
            GL11.glGetBooleanv(GL11.GL_COLOR_WRITEMASK, mask);
            GlStateManager._colorMask(
                    mask.get(0) != 0,
                    mask.get(1) != 0,
                    mask.get(2) != 0,
                    mask.get(3) != 0
            );
        }
    }

    /**
     * Pets always get 208. Other items get 180 + 28 = 208 when their bounds centre has Z above
     * 0.05, and 28 otherwise.
     */
    private static float previewTurn(PulseModelGeometry.Bounds bounds, boolean pet) {
        if (pet) {
            return 208.0F;
        }
        boolean wornOnBack = bounds != null && bounds.usable() && bounds.centerZ() > 0.05F;
        return (wornOnBack ? 180.0F : 0.0F) + CARD_PREVIEW_TURN;
    }

    /**
     * Without usable bounds, returns 0.58 of the smaller box side. With bounds, fits both the
     * horizontal extent at the given turn and the height, then keeps an 18% margin.
     */
    private float fitScale(PulseModelGeometry.Bounds bounds, float boxWidth, float boxHeight, float turn) {
        if (bounds == null || !bounds.usable()) {
            return Math.min(boxWidth, boxHeight) * 0.58F;
        }
        double radians = Math.toRadians(turn);
        // For example, width 1 and depth 0.5 at 28 degrees give a spread of 0.883 + 0.235 ≈ 1.118.
        // In a 50 by 44 box with height 1.2, byWidth ≈ 44.7, byHeight ≈ 36.7 and the result is ≈
        // 30.1. The 0.02 floor avoids division by zero.
        float spread = (float) (Math.abs(bounds.width() * Math.cos(radians))
                + Math.abs(bounds.depth() * Math.sin(radians)));
        float byWidth = boxWidth / Math.max(spread, 0.02F);
        float byHeight = boxHeight / Math.max(bounds.height(), 0.02F);
        return Math.min(byWidth, byHeight) * 0.82F;
    }

    /**
     * Makes the entity fill 78% of the box height. For example, height 1.8 in a 44-unit box gives
     * about 19.07. Heights below 0.5 count as 0.5.
     */
    private static float entityPreviewScale(float entityHeight, float boxHeight) {
        return boxHeight * 0.78F / Math.max(entityHeight, 0.5F);
    }

    /**
     * Wraps nanoTime into [0, 1000) seconds so the float keeps enough precision for smooth
     * animation.
     */
    private static float previewSeconds() {
        return Math.floorMod(System.nanoTime(), 1_000_000_000_000L) / 1_000_000_000.0F;
    }

    private static PreviewActor createPreviewActor(CosmeticCatalog.Entry entry, net.minecraft.class_310 client) {
        try {
            // nameUUIDFromBytes is deterministic, so the same entry and directory always map to
            // the same UUID. This also keeps the entity id below stable.
            java.util.UUID uuid = java.util.UUID.nameUUIDFromBytes(
                    ("enough-cosmetic-preview:" + entry.id() + ':' + entry.directory().toAbsolutePath().normalize())
                            .getBytes(java.nio.charset.StandardCharsets.UTF_8));
            com.mojang.authlib.GameProfile profile = new com.mojang.authlib.GameProfile(uuid, "CosmeticPreview");
            // Copies the local player's profile properties onto the preview profile.
            profile.getProperties().putAll(client.field_1724.method_7334().getProperties());
            net.minecraft.class_745 entity = new net.minecraft.class_745(client.field_1687, profile);
            // Gives each preview entity an id between -1000000 and -1524287, taken from the UUID
            // hash.
            entity.method_5838(-1000000 - (uuid.hashCode() & 0x7FFFF));
            entity.method_5648(false);
            entity.method_5875(true);
            CosmeticBridge.bindPreviewEntity(uuid, entity);
            return new PreviewActor(uuid, entity);
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Drops every cached preview actor.
     */
    static void invalidatePreviewCache() {
        PREVIEW_ACTORS.clear();
    }

    /**
     * Clears remote data only for actors whose avatar was requested. The finally block unbinds the
     * entity even if that clear throws.
     */
    private static void releasePreviewActor(PreviewActor actor) {
        try {
            if (actor.loaded) CosmeticBridge.clearRemote(actor.uuid);
        } finally {
            CosmeticBridge.unbindPreviewEntity(actor.uuid, actor.entity);
        }
    }

    /**
     * All edges are inclusive, so a point exactly on a rectangle's border counts as a hit.
     */
    private static boolean hit(double mouseX, double mouseY, float x, float y, float width, float height) {
        return mouseX >= x && mouseX <= x + width && mouseY >= y && mouseY <= y + height;
    }

    private record Bounds(float x, float y, float width, float height) {
        boolean contains(float mouseX, float mouseY) {
            return hit(mouseX, mouseY, x, y, width, height);
        }
    }

    /**
     * Record equality on id and directory string makes it usable as a cache key.
     */
    private record PreviewKey(String id, String directory) {}

    /**
     * One preview entity per catalog entry. loaded is set once its avatar has been requested from
     * CosmeticBridge.
     */
    private static final class PreviewActor {
        final java.util.UUID uuid;
        final net.minecraft.class_745 entity;
        boolean loaded;

        private PreviewActor(java.util.UUID uuid, net.minecraft.class_745 entity) {
            this.uuid = uuid;
            this.entity = entity;
        }
    }
}
