/*
 * Draws and drives a tabbed tool panel with lists and editors for configs, friends, waypoints,
 * macros and saved inventory layouts, and hands the cosmetics and events tabs to their own
 * sub-pages. activate picks the tab and resets transient state. render lays out the list and
 * editor and records row, input and button bounds into fields and the active PageState.
 * mouseClicked, mouseScrolled, keyPressed and charTyped then test against the geometry of the
 * previous render, so clicks only land once a frame has been drawn. Buttons route to perform by
 * string id, while delete actions are queued by startDelete and carried out by flushPendingDelete
 * at the start of a later render, after the row fade has played.
 */
package fun.quasaza.ui.clickgui.components;

import com.mojang.blaze3d.systems.RenderSystem;

import fun.quasaza.systems.config.ConfigSystem;
import fun.quasaza.systems.friends.FriendRepo;
import fun.quasaza.systems.gps.GpsSystem;
import fun.quasaza.systems.inventory.InventoryLayoutManager;
import fun.quasaza.systems.modules.modules.utils.Macros;
import fun.quasaza.ui.clickgui.MenuScreen;
import fun.quasaza.utils.font.CustomFontRenderer;
import fun.quasaza.utils.font.CustomFontRenderer.FontWeight;
import fun.quasaza.utils.player.ServerRestrictions;
import fun.quasaza.utils.render.RenderUtil;
import fun.quasaza.utils.render.StencilUtil;
import fun.quasaza.utils.sound.EnoughSoundPlayer;
import fun.quasaza.utils.system.BindKeyUtil;
import fun.quasaza.utils.system.ClientLanguage;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.class_156;
import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_310;
import net.minecraft.class_332;

public final class IntegratedToolPage {
    /**
     * One constant per tab. Each carries an icon glyph, a language key with its fallback title,
     * and the feature id that activate checks against ServerRestrictions. The constructor gives
     * every constant the SOLAR_ICONS weight.
     */
    public enum Type {
        CONFIGS("\uf110", "ui.client_tools.configs.title", "Конфиги"),
        FRIENDS("\uf104", "ui.client_tools.friends.title", "Друзья"),
        GPS("\uf101", "ui.client_tools.gps.title", "Метки"),
        MACROS("\uf10c", "ui.macros.title", "Макросы"),
        INVENTORIES("\uf10a", "ui.inventory_manager.title", "Инвентари"),
        COSMETICS("\uf10b", "ui.client_tools.cosmetics.title", "Косметика"),
        EVENTS("\uf109", "ui.client_tools.events.title", "Ивенты");

        private final String icon;
        private final String languageKey;
        private final String fallback;
        private final FontWeight iconWeight;

        Type(String icon, String lang, String fb) {
            this.icon = icon; this.languageKey = lang; this.fallback = fb; this.iconWeight = FontWeight.SOLAR_ICONS;
        }
        public String icon() { return icon; }
        /**
         * Passes the key and fallback text to ClientLanguage on every call instead of caching the
         * title.
         */
        public String title() { return ClientLanguage.text(languageKey, fallback); }
        public FontWeight iconWeight() { return iconWeight; }
        /**
         * The switch expression has no default arm, so a new constant fails to compile until it is
         * given a feature id here.
         */
        public String featureId() {
            return switch (this) {
                case CONFIGS -> "tool:configs";
                case FRIENDS -> "tool:friends";
                case GPS -> "tool:gps";
                case MACROS -> "tool:macros";
                case INVENTORIES -> "tool:inventory_manager";
                case COSMETICS -> "tool:cosmetics";
                case EVENTS -> "tool:events";
            };
        }
    }

    /**
     * Holds one PageState per tab. The constructor fills it for every constant, so state() never
     * returns null, and each tab keeps its selection, inputs and notice when the user switches
     * away and back.
     */
    private final EnumMap<Type, PageState> states = new EnumMap<>(Type.class);
    private final CosmeticsToolPage cosmeticsPage = new CosmeticsToolPage();
    private final EventsToolPage eventsPage = new EventsToolPage();
    private Type type = Type.CONFIGS;
    /**
     * Outer panel geometry from the last render call. mouseClicked uses it to reject clicks
     * outside the panel.
     */
    private float x, y, width, height, scale = 1.0f;
    /**
     * renderList and renderInventoryManager overwrite the list fields with the inner list area
     * actually drawn, and the click and scroll handlers hit-test against them.
     */
    private float listX, listY, listW, listH, editorX, editorY, editorW, editorH;
    /**
     * listScroll is a zero-or-negative pixel offset that eases toward listScrollTarget every
     * frame. The target is clamped to [-listMaxScroll, 0] both when drawing and when scrolling.
     */
    private float listScroll, listScrollTarget, listMaxScroll;
    /**
     * Holds every row that passed the search filter in the last render, not only the ones on
     * screen. mouseClicked walks it in the same order and with the same row step as the renderer
     * to map a y position back to a row.
     */
    private final List<Row> visibleRows = new ArrayList<>();
    private Input focusedInput;
    private String searchQuery = "";
    /**
     * Start time of the page entrance. The panel slide, the list fade and the staggered editor
     * elements all measure their progress from it.
     */
    private long pageChangedAt = System.currentTimeMillis();
    private final Map<String, Float> rowHoverAnimations = new HashMap<>();
    /**
     * Keyed by "TYPE:id". Stores when a row was first drawn so its entrance plays once. Entries
     * are dropped on delete or page switch so the row animates again.
     */
    private final Map<String, Long> rowBornAt = new HashMap<>();
    private final Map<String, Float> buttonHoverAnimations = new HashMap<>();
    private final Map<String, Long> buttonPressAt = new HashMap<>();
    private final Map<Input, Float> inputFocusAnimations = new HashMap<>();
    /**
     * Load and delete button rectangles for each inventory row id. They are rebuilt on every
     * inventory render, and mouseClicked reads them before the row-selection check.
     */
    private final Map<String, Bounds> inventoryLoadBounds = new HashMap<>();
    private final Map<String, Bounds> inventoryDeleteBounds = new HashMap<>();
    private Bounds macroKeyBounds;
    /**
     * While true, the next key press or mouse button is stored as the macro key instead of
     * reaching inputs or buttons.
     */
    private boolean macroBinding;
    /**
     * Counts editor elements within one render so each gets a later entrance delay. renderEditor
     * resets it every frame.
     */
    private int editorElementIndex;
    /**
     * A single queued delete. pendingDeleteType is null when nothing is pending, and startDelete
     * refuses a second one while one waits.
     */
    private String pendingDeleteAction = "", pendingDeleteRowId = "";
    private Type pendingDeleteType;
    private long pendingDeleteAt;

    public IntegratedToolPage() { for (Type value : Type.values()) states.put(value, new PageState()); }

    /**
     * Ignores null and server-blocked tabs. A real switch deactivates cosmetics, resets scroll,
     * focus and any queued delete, and clears the new tab's row birth times so its rows replay
     * their entrance. The per-tab setup below runs on every call, even when the tab is unchanged.
     */
    public void activate(Type next) {
        if (next == null || ServerRestrictions.isToolBlocked(next.featureId())) return;
        if (type != next) {
            if (type == Type.COSMETICS) cosmeticsPage.deactivate();
            type = next; pageChangedAt = System.currentTimeMillis(); listScrollTarget = 0.0f; listScroll = 0.0f; focusedInput = null; pendingDeleteAction = ""; pendingDeleteRowId = ""; pendingDeleteType = null;
            String prefix = type.name() + ":"; rowBornAt.keySet().removeIf(k -> k.startsWith(prefix));
        }
        // Configs: initializes the config system and, when the name input is empty, pre-fills it
        // with the last config name. A name the user already typed is kept.
        if (type == Type.CONFIGS) { ConfigSystem c = ConfigSystem.getInstance(); c.initialize(); PageState s = state(); if (s.name.value.isEmpty()) s.name.set(c.getLastConfigName()); }
        // Opening the macros tab turns the Macros module on through setEnabledSilent if it is
        // present and off.
        if (type == Type.MACROS && Macros.INSTANCE != null && !Macros.INSTANCE.isEnabled()) Macros.INSTANCE.setEnabledSilent(true);
        if (type == Type.INVENTORIES) InventoryLayoutManager.getInstance().initialize();
        if (type == Type.COSMETICS) cosmeticsPage.activate();
        if (type == Type.EVENTS) eventsPage.activate();
    }

    public void close() { cosmeticsPage.deactivate(); focusedInput = null; macroBinding = false; }
    public static void invalidateCosmeticPreviewCache() { CosmeticsToolPage.invalidatePreviewCache(); }
    public Type type() { return type; }

    /**
     * The a argument is the overall alpha and q is the search query, which is trimmed and
     * null-safe. flushPendingDelete runs first, so a finished delete is applied before this frame
     * lists its rows.
     */
    public void render(class_332 ctx, float x, float y, float w, float h, float s, int mx, int my, float a, String q) {
        this.x=x;this.y=y;width=w;height=h;scale=s;searchQuery=q==null?"":q.trim();flushPendingDelete();
        // Splits the width after an 8*s gap: 58.5% goes to the list and the rest to the editor.
        // Example with w=400 and s=1: listW=(400-8)*0.585=229.32 and editorW=162.68.
        float gap=8*s;listW=(w-gap)*.585f;editorW=w-gap-listW;listX=x;listY=y;listH=h;editorX=x+listW+gap;editorY=y;editorH=h;
        // Entrance progress p runs from 0 to 1 over 330 ms since the page change. off starts at
        // 14*s and eases to 0, pushing the list left and the editor right until they settle.
        // Example: at 165 ms, p=0.5, easeOutQuart gives 0.9375, and off=0.875*s.
        float f=RenderUtil.getFrameDelta();listScroll=RenderUtil.animate(listScroll,listScrollTarget,.29f,f);float p=clamp((System.currentTimeMillis()-pageChangedAt)/330f),r=RenderUtil.easeOutQuart(p);float al=a*RenderUtil.easeOutCubic(p);float off=(1-r)*14*s;
        // The inventory, cosmetics and events tabs use the whole area and return early, so
        // renderList and renderEditor only run for configs, friends, waypoints and macros.
        if(type==Type.INVENTORIES){renderInventoryManager(ctx,x,y,w,h,s,mx,my,al,off);return;}
        if(type==Type.COSMETICS){cosmeticsPage.render(ctx,x,y,w,h,s,mx,my,al,searchQuery);return;}
        if(type==Type.EVENTS){eventsPage.render(ctx,x,y,w,h,s,mx,my,al);return;}
        renderList(ctx,listX-off,listY,listW,listH,s,mx,my,al);renderEditor(ctx,editorX+off,editorY,editorW,editorH,s,mx,my,al);
    }

    /**
     * The inventory tab lays out two cards, a 59% list and a preview on the right. It rebuilds the
     * button list and row bounds each frame and, when the selection is not among the filtered
     * rows, selects the first one.
     */
    private void renderInventoryManager(class_332 ctx, float px, float py, float pw, float ph, float s, int mx, int my, float a, float dx) {
        PageState state = state(); state.buttons.clear(); inventoryLoadBounds.clear(); inventoryDeleteBounds.clear();
        List<Row> rows = rows(); if (selected() == null && !rows.isEmpty()) state.selectedId = rows.get(0).id;
        float gap = 7 * s, lw = (pw - gap) * .59f, rw = pw - gap - lw, lx = px - dx, rx = px + lw + gap + dx;
        RenderUtil.drawRoundedRect(ctx, lx, py, lw, ph, 8 * s, RenderUtil.withAlpha(MenuScreen.CARD_BG, .89f * a));
        RenderUtil.drawRoundedRect(ctx, rx, py, rw, ph, 8 * s, RenderUtil.withAlpha(MenuScreen.CARD_BG, .89f * a));
        CustomFontRenderer.drawText(ctx, type.icon(), lx + 10 * s, py + 9.2f * s, 10.5f * s, RenderUtil.withAlpha(MenuScreen.ACCENT_LIGHT, a), FontWeight.SOLAR_ICONS);
        CustomFontRenderer.drawText(ctx, type.title(), lx + 25 * s, py + 9.8f * s, 7.4f * s, RenderUtil.withAlpha(-724486, a), FontWeight.SEMIBOLD);
        CustomFontRenderer.drawRightText(ctx, ClientLanguage.text("ui.inventory_manager.saved_count", "%d сохранений").formatted(rows.size()), lx + lw - 10 * s, py + 10.5f * s, 5.6f * s, RenderUtil.withAlpha(-8554614, .92f * a), FontWeight.SEMIBOLD);
        float iy = py + 28 * s, buttonW = 61 * s; renderCompactInput(ctx, state.name, ClientLanguage.text("ui.inventory_manager.name_placeholder", "Название инвентаря"), lx + 9 * s, iy, lw - buttonW - 22 * s, s, a);
        renderInventoryButton(ctx, "inventory_save", ClientLanguage.text("ui.inventory_manager.save", "+  Сохранить"), lx + lw - buttonW - 9 * s, iy, buttonW, 19 * s, s, mx, my, !state.name.text().isBlank(), a);
        // Sets the list fields to the inner list area so mouseClicked and mouseScrolled use the
        // same rectangle. The rows are 33*s tall.
        float ly = iy + 27 * s, lh = py + ph - 23 * s - ly, rh = 33 * s; listX = lx + 5 * s; listY = ly; listW = lw - 10 * s; listH = lh; visibleRows.clear(); visibleRows.addAll(rows);
        // Example: 10 rows at s=1 with listH=200 give listMaxScroll=330-200=130, so the target is
        // held in [-130, 0].
        listMaxScroll = Math.max(0f, rows.size() * rh - listH); listScrollTarget = Math.max(-listMaxScroll, Math.min(0f, listScrollTarget));
        ctx.method_51452(); StencilUtil.enableScissor(listX, listY, listW, listH); float rowY = ly + listScroll; int index = 0;
        for (Row item : rows) {
            String key = Type.INVENTORIES.name() + ":" + item.id; long born = rowBornAt.computeIfAbsent(key, k -> System.currentTimeMillis());
            // Entrance is staggered by 26 ms per row index and lasts 310 ms, sliding in from 16*s
            // to the left. Example: the fourth row (index 3) waits 78 ms after its birth time
            // before moving.
            float p = clamp((System.currentTimeMillis() - born - index * 26L) / 310f), rp = RenderUtil.easeOutQuart(p); float ra = a * RenderUtil.easeOutCubic(p); float ox = listX - (1 - rp) * 16 * s;
            // The row queued for deletion fades to zero alpha and slides 18*s left over 230 ms
            // with an ease-in curve, shortly before flushPendingDelete removes it.
            if (pendingDeleteType == type && item.id.equals(pendingDeleteRowId)) { float dp = clamp((System.currentTimeMillis() - pendingDeleteAt) / 230f); float e = RenderUtil.easeInCubic(dp); ra *= 1 - e; ox -= e * 18 * s; }
            boolean selected = item.id.equals(state.selectedId), hover = hit(mx, my, ox + 3 * s, rowY, listW - 6 * s, rh - 4 * s); float hv = RenderUtil.animate(rowHoverAnimations.getOrDefault(key, 0f), hover ? 1f : 0f, .29f, RenderUtil.getFrameDelta()); rowHoverAnimations.put(key, hv);
            // A selected row takes the full accent blend. A hovered row goes at most 42% of the
            // way there as hover eases in.
            int rowColor = RenderUtil.lerpColor(RenderUtil.withAlpha(MenuScreen.INSET_BG, .82f * ra), RenderUtil.withAlpha(MenuScreen.ACCENT, .14f * ra), selected ? 1f : hv * .42f);
            RenderUtil.drawRoundedRect(ctx, ox + 3 * s, rowY, listW - 6 * s, rh - 4 * s, 6 * s, rowColor);
            String title = CustomFontRenderer.trimToWidth(item.title, listW - 118 * s, 6.4f * s, FontWeight.SEMIBOLD);
            CustomFontRenderer.drawText(ctx, title, ox + 10 * s, rowY + 6.2f * s, 6.4f * s, RenderUtil.withAlpha(-724486, ra), FontWeight.SEMIBOLD);
            CustomFontRenderer.drawText(ctx, item.subtitle, ox + 10 * s, rowY + 17.4f * s, 5.4f * s, RenderUtil.withAlpha(-8554614, .94f * ra), FontWeight.SEMIBOLD);
            // Delete sits 10*s from the row's right edge, and the 48*s load button sits 4*s left
            // of it. Both use the row's animated x, so during the entrance their stored bounds
            // move with the row.
            float del = 17 * s, load = 48 * s, ry = rowY + 6 * s, deleteX = ox + listW - del - 10 * s, loadX = deleteX - load - 4 * s;
            drawInventoryRowButton(ctx, key + ":load", ClientLanguage.text("ui.inventory_manager.load", "Загрузить"), loadX, ry, load, 17 * s, s, mx, my, ra, false);
            drawInventoryRowButton(ctx, key + ":delete", "X", deleteX, ry, del, 17 * s, s, mx, my, ra, true);
            // Stores the button rectangles for mouseClicked. These row buttons are not added to
            // state.buttons.
            inventoryLoadBounds.put(item.id, new Bounds(loadX, ry, load, 17 * s)); inventoryDeleteBounds.put(item.id, new Bounds(deleteX, ry, del, 17 * s)); rowY += rh; index++;
        }
        ctx.method_51452(); StencilUtil.disableScissor();
        if (rows.isEmpty()) CustomFontRenderer.drawCenteredText(ctx, ClientLanguage.text("ui.inventory_manager.empty", "Сохрани текущее расположение предметов"), lx + lw * .5f, ly + 36 * s, 5.7f * s, RenderUtil.withAlpha(-8554614, .82f * a), FontWeight.SEMIBOLD);
        renderInventoryPreview(ctx, rx, py, rw, ph, s, a);
        InventoryLayoutManager manager = InventoryLayoutManager.getInstance(); String message = state.notice; boolean good = state.noticeGood;
        // Shows the layout manager's own status instead of the page notice when its statusAt value
        // is greater than the notice time.
        if (manager.statusAt() > state.noticeAt) { message = manager.status(); good = manager.statusGood(); }
        // Success text uses the light accent and failure a warning colour. An empty message draws
        // no bar.
        if (!message.isEmpty()) { int c = good ? MenuScreen.ACCENT_LIGHT : -34671; RenderUtil.drawRoundedRect(ctx, px + 8 * s, py + ph - 20 * s, pw - 16 * s, 14 * s, 4.5f * s, RenderUtil.withAlpha(MenuScreen.INSET_BG, .94f * a)); CustomFontRenderer.drawCenteredText(ctx, CustomFontRenderer.trimToWidth(message, pw - 28 * s, 5.3f * s, FontWeight.SEMIBOLD), px + pw * .5f, py + ph - 15.7f * s, 5.3f * s, RenderUtil.withAlpha(c, a), FontWeight.SEMIBOLD); }
    }

    /**
     * Needs a layout with at least 41 stacks. Otherwise, and when nothing is selected, it draws an
     * outlined placeholder and returns.
     */
    private void renderInventoryPreview(class_332 ctx, float x, float y, float w, float h, float s, float a) {
        InventoryLayoutManager.LayoutView layout = InventoryLayoutManager.getInstance().find(state().selectedId);
        CustomFontRenderer.drawText(ctx, ClientLanguage.text("ui.inventory_manager.preview", "Предпросмотр"), x + 10 * s, y + 10 * s, 7.2f * s, RenderUtil.withAlpha(-724486, a), FontWeight.SEMIBOLD);
        if (layout == null || layout.stacks().size() < 41) { RenderUtil.drawRoundedOutline(ctx, x + 9 * s, y + 29 * s, w - 18 * s, 83 * s, 6 * s, .7f * s, RenderUtil.withAlpha(16777215, .055f * a)); CustomFontRenderer.drawCenteredText(ctx, ClientLanguage.text("ui.inventory_manager.select_save", "Выбери сохранение"), x + w * .5f, y + 67 * s, 5.8f * s, RenderUtil.withAlpha(-8554614, .82f * a), FontWeight.SEMIBOLD); return; }
        CustomFontRenderer.drawText(ctx, CustomFontRenderer.trimToWidth(layout.name(), w - 65 * s, 5.8f * s, FontWeight.SEMIBOLD), x + 48 * s, y + 10.8f * s, 5.8f * s, RenderUtil.withAlpha(-8554614, a), FontWeight.SEMIBOLD);
        // missingAmounts gives a count for each stack index. The loop counts slots with a
        // shortfall and sums the items. Example: counts {0, 2, 0, 1} give 2 slots and 3 items.
        int[] missing = InventoryLayoutManager.getInstance().missingAmounts(layout); int missingSlots = 0, missingItems = 0; for (int value : missing) { if (value > 0) missingSlots++; missingItems += value; }
        // The layout counts as ready only when no item is missing, which switches the status bar
        // from the warning colour to the accent.
        boolean ready = missingItems == 0; float statusX = x + 9 * s, statusY = y + 25 * s, statusW = w - 18 * s; int statusColor = ready ? MenuScreen.ACCENT : -49064;
        RenderUtil.drawRoundedRect(ctx, statusX, statusY, statusW, 15 * s, 5 * s, RenderUtil.withAlpha(statusColor, ready ? .12f * a : .22f * a));
        RenderUtil.drawRoundedOutline(ctx, statusX, statusY, statusW, 15 * s, 5 * s, .7f * s, RenderUtil.withAlpha(statusColor, ready ? .3f * a : .74f * a));
        String status = ready ? ClientLanguage.text("ui.inventory_manager.ready", "Все предметы на месте") : ClientLanguage.text("ui.inventory_manager.missing", "Не хватает %d в %d слотах").formatted(missingItems, missingSlots);
        CustomFontRenderer.drawCenteredText(ctx, status, x + w * .5f, statusY + 4.7f * s, 5.2f * s, RenderUtil.withAlpha(ready ? MenuScreen.ACCENT_LIGHT : -24146, a), FontWeight.SEMIBOLD);
        // Stack order: 0-3 equipment, 4-30 main inventory, 31-39 hotbar, 40 offhand
        float slot = Math.min(15 * s, (w - 18 * s) / 9f), gw = slot * 9, gx = x + (w - gw) * .5f, ey = y + 54 * s;
        CustomFontRenderer.drawText(ctx, ClientLanguage.text("ui.inventory_manager.equipment", "ЭКИПИРОВКА"), gx, y + 45.5f * s, 4.5f * s, RenderUtil.withAlpha(-8554614, .78f * a), FontWeight.SEMIBOLD);
        // Equipment indices 0-3 fill the first four columns. Each missing lookup is
        // bounds-checked, so a shorter array counts as nothing missing.
        for (int i = 0; i < 4; i++) drawInventorySlot(ctx, layout.stacks().get(i), gx + i * slot, ey, slot, s, a, missing.length > i ? missing[i] : 0);
        // The offhand stack sits in the ninth column of the equipment row, under the right-aligned
        // label.
        drawInventorySlot(ctx, layout.stacks().get(40), gx + 8 * slot, ey, slot, s, a, missing.length > 40 ? missing[40] : 0);
        CustomFontRenderer.drawRightText(ctx, "OFFHAND", gx + gw, y + 45.5f * s, 4.2f * s, RenderUtil.withAlpha(-8554614, .68f * a), FontWeight.SEMIBOLD);
        float my = ey + slot + 15 * s; CustomFontRenderer.drawText(ctx, ClientLanguage.text("ui.inventory_manager.inventory", "ИНВЕНТАРЬ"), gx, my - 8.5f * s, 4.5f * s, RenderUtil.withAlpha(-8554614, .78f * a), FontWeight.SEMIBOLD);
        // Index 4+i laid out in rows of nine. Example: i=10 gives stack 14 at column 1, row 1.
        for (int i = 0; i < 27; i++) { int index = 4 + i; drawInventorySlot(ctx, layout.stacks().get(index), gx + (i % 9) * slot, my + (i / 9) * slot, slot, s, a, missing.length > index ? missing[index] : 0); }
        float hy = my + slot * 3 + 14 * s; CustomFontRenderer.drawText(ctx, ClientLanguage.text("ui.inventory_manager.hotbar", "ХОТБАР"), gx, hy - 8.5f * s, 4.5f * s, RenderUtil.withAlpha(-8554614, .78f * a), FontWeight.SEMIBOLD);
        for (int i = 0; i < 9; i++) { int index = 31 + i; drawInventorySlot(ctx, layout.stacks().get(index), gx + i * slot, hy, slot, s, a, missing.length > index ? missing[index] : 0); }
        // The footer shows the layout's own itemCount, not the missing totals above.
        CustomFontRenderer.drawCenteredText(ctx, ClientLanguage.text("ui.inventory_manager.items_count", "%d предметов").formatted(layout.itemCount()), x + w * .5f, hy + slot + 11 * s, 5.5f * s, RenderUtil.withAlpha(-8554614, a), FontWeight.SEMIBOLD);
    }

    /**
     * Draws one preview slot. A slot with a shortfall gets a red frame and outline whose alpha
     * pulses with sin(t/210), a cycle of about 1.32 s, and a red tint drawn over the item.
     */
    private void drawInventorySlot(class_332 ctx, class_1799 stack, float x, float y, float sz, float s, float a, int currentMissing) {
        boolean missing = currentMissing > 0;
        float pulse = 0.5f + 0.5f * (float) Math.sin(System.currentTimeMillis() / 210.0);
        if (missing) RenderUtil.drawRoundedRect(ctx, x - .7f * s, y - .7f * s, sz + 1.4f * s, sz + 1.4f * s, 3.2f * s, RenderUtil.withAlpha(-55745, (.48f + pulse * .20f) * a));
        RenderUtil.drawRoundedRect(ctx, x + .6f * s, y + .6f * s, sz - 1.2f * s, sz - 1.2f * s, 2.4f * s, RenderUtil.withAlpha(missing ? -14217195 : MenuScreen.INSET_BG, (missing ? .91f : .96f) * a));
        if (missing) RenderUtil.drawRoundedOutline(ctx, x + .35f * s, y + .35f * s, sz - .7f * s, sz - .7f * s, 2.7f * s, 1.15f * s, RenderUtil.withAlpha(-44440, (.82f + pulse * .16f) * a));
        // For a null stack, or one for which method_7960 returns true, only the slot background
        // and missing markers are drawn.
        if (stack == null || stack.method_7960()) return;
        // Scales the 16-unit item to fill the slot minus 2*s, but never below 0.45.
        float scale = Math.max(.45f, (sz - 2 * s) / 16f);
        ctx.method_51448().method_22903(); ctx.method_51448().method_46416(x + s, y + s, 20f); ctx.method_51448().method_22905(scale, scale, 1f);
        // Applies the panel alpha through the shader colour for the item draw, then resets it to
        // opaque so later drawing is not faded.
        RenderSystem.setShaderColor(1f, 1f, 1f, a);
        ctx.method_51427(stack, 0, 0); ctx.method_51431(class_310.method_1551().field_1772, stack, 0, 0);
        RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
        ctx.method_51448().method_22909();
        if (missing) RenderUtil.drawRoundedRect(ctx, x + .7f * s, y + .7f * s, sz - 1.4f * s, sz - 1.4f * s, 2.2f * s, RenderUtil.withAlpha(-57539, .16f * a));
    }

    /**
     * A wide inventory button, such as save. Disabled buttons neither hover nor react to clicks,
     * and the registered Button carries the enabled flag that mouseClicked checks.
     */
    private void renderInventoryButton(class_332 ctx, String id, String label, float x, float y, float w, float h, float s, int mx, int my, boolean enabled, float a) {
        boolean hover = enabled && hit(mx, my, x, y, w, h);
        String key = Type.INVENTORIES.name() + ":" + id;
        float hv = RenderUtil.animate(buttonHoverAnimations.getOrDefault(key, 0f), hover ? 1f : 0f, .28f, RenderUtil.getFrameDelta());
        buttonHoverAnimations.put(key, hv);
        RenderUtil.drawRoundedRect(ctx, x, y, w, h, 5 * s, RenderUtil.lerpColor(RenderUtil.withAlpha(MenuScreen.ACCENT, enabled ? .24f * a : .08f * a), RenderUtil.withAlpha(MenuScreen.ACCENT, .39f * a), hv));
        CustomFontRenderer.drawCenteredText(ctx, label, x + w * .5f, y + 5.9f * s, 5.8f * s, RenderUtil.withAlpha(enabled ? -724486 : -8554614, a), FontWeight.SEMIBOLD);
        state().buttons.add(new Button(id, new Bounds(x, y, w, h), enabled));
    }

    /**
     * Load and delete buttons drawn inside an inventory row. The danger variant uses red base and
     * hover colours. Clicks on them are resolved through the inventory bound maps.
     */
    private void drawInventoryRowButton(class_332 ctx, String key, String label, float x, float y, float w, float h, float s, int mx, int my, float a, boolean danger) {
        boolean hover = hit(mx, my, x, y, w, h);
        float hv = RenderUtil.animate(buttonHoverAnimations.getOrDefault(key, 0f), hover ? 1f : 0f, .30f, RenderUtil.getFrameDelta());
        buttonHoverAnimations.put(key, hv);
        int base = danger ? -11460309 : MenuScreen.CHIP_BG;
        int accent = danger ? -7589051 : MenuScreen.ACCENT;
        int color = RenderUtil.lerpColor(RenderUtil.withAlpha(base, .75f * a), RenderUtil.withAlpha(accent, (danger ? .54f : .24f) * a), hv);
        RenderUtil.drawRoundedRect(ctx, x, y, w, h, 4.5f * s, color);
        CustomFontRenderer.drawCenteredText(ctx, label, x + w * .5f, y + 5.4f * s, 5.3f * s, RenderUtil.withAlpha(-724486, a), FontWeight.SEMIBOLD);
    }

    /**
     * Standard list card with a 30*s header, a 34*s row step and a view that starts 6*s below the
     * header. mouseClicked repeats these numbers, so they must change together.
     */
    private void renderList(class_332 ctx, float x, float y, float w, float h, float s, int mx, int my, float a) {
        listX = x;
        listY = y;
        listW = w;
        listH = h;
        RenderUtil.drawRoundedRect(ctx, x, y, w, h, 8 * s, RenderUtil.withAlpha(MenuScreen.CARD_BG, .87f * a));
        float head = 30 * s;
        CustomFontRenderer.drawText(ctx, type.title(), x + 11 * s, y + 9.4f * s, 8.2f * s, RenderUtil.withAlpha(-724486, a), FontWeight.SEMIBOLD);
        List<Row> rows = rows();
        String counter = status(rows.size());
        CustomFontRenderer.drawRightText(ctx, counter, x + w - 10 * s, y + 10.2f * s, 6.3f * s, RenderUtil.withAlpha(-8554614, .92f * a), FontWeight.MEDIUM);
        RenderUtil.drawRect(ctx, x + 9 * s, y + head, w - 18 * s, .6f, RenderUtil.withAlpha(16777215, .055f * a));
        float row = 34 * s;
        float viewY = y + head + 6 * s;
        float viewH = h - head - 12 * s;
        visibleRows.clear();
        visibleRows.addAll(rows);
        // Example: 12 rows at s=1 in a 300-tall card give viewH=258 and listMaxScroll=408-258=150.
        listMaxScroll = Math.max(0f, rows.size() * row - viewH);
        listScrollTarget = Math.max(-listMaxScroll, Math.min(0f, listScrollTarget));
        ctx.method_51452();
        StencilUtil.enableScissor(x + 4 * s, viewY, w - 8 * s, viewH);
        float ry = viewY + listScroll;
        PageState state = state();
        int rowIndex = 0;
        for (Row item : rows) {
            // Only rows within one row height of the view are drawn. ry and rowIndex still advance
            // for hidden rows, so positions and stagger delays stay consistent.
            if (ry + row >= viewY - row && ry <= viewY + viewH + row) {
                String key = type.name() + ":" + item.id;
                long born = rowBornAt.computeIfAbsent(key, ignored -> System.currentTimeMillis());
                // The entrance waits 28 ms per row index and lasts 310 ms, sliding in from 18*s to
                // the left.
                float birth = clamp((System.currentTimeMillis() - born - rowIndex * 28L) / 310f);
                float rw = RenderUtil.easeOutQuart(birth);
                float ra = a * RenderUtil.easeOutCubic(birth);
                float rx = x - (1f - rw) * 18 * s;
                if (pendingDeleteType == type && item.id.equals(pendingDeleteRowId)) {
                    float deleteProgress = clamp((System.currentTimeMillis() - pendingDeleteAt) / 230f);
                    float eased = RenderUtil.easeInCubic(deleteProgress);
                    ra *= 1f - eased;
                    rx -= eased * 20 * s;
                }
                boolean selected = item.id.equals(state.selectedId);
                boolean hover = hit(mx, my, rx + 7 * s, ry, w - 14 * s, row - 3 * s);
                float hv = RenderUtil.animate(rowHoverAnimations.getOrDefault(key, 0f), hover ? 1f : 0f, .29f, RenderUtil.getFrameDelta());
                rowHoverAnimations.put(key, hv);
                // The background is drawn only when the row is selected or its hover is above
                // 0.01. Hover also grows the row by up to one scaled pixel.
                if (selected || hv > .01f)
                    RenderUtil.drawRoundedRect(ctx, rx + 7 * s, ry - hv * .5f * s, w - 14 * s, row - 3 * s + hv * s, 6 * s,
                            RenderUtil.lerpColor(RenderUtil.withAlpha(16777215, ra * .038f * hv), RenderUtil.withAlpha(MenuScreen.ACCENT, ra * .15f), selected ? 1f : 0f));
                RenderUtil.drawRoundedRect(ctx, rx + 11 * s, ry + 7 * s, 20 * s, 20 * s, 6 * s, RenderUtil.withAlpha(selected ? MenuScreen.ACCENT : MenuScreen.CHIP_BG, ra * (selected ? .24f : .88f)));
                CustomFontRenderer.drawCenteredText(ctx, type.icon(), rx + 21 * s, ry + 11.5f * s, 11f * s, RenderUtil.withAlpha(selected ? MenuScreen.ACCENT_LIGHT : -8554614, ra), type.iconWeight());
                String title = CustomFontRenderer.trimToWidth(item.title, w - 54 * s, 7.2f * s, FontWeight.SEMIBOLD);
                String sub = CustomFontRenderer.trimToWidth(item.subtitle, w - 54 * s, 6.1f * s, FontWeight.MEDIUM);
                CustomFontRenderer.drawText(ctx, title, rx + 39 * s, ry + 6.9f * s, 7.2f * s, RenderUtil.withAlpha(-724486, ra * (selected ? 1f : .93f)), FontWeight.SEMIBOLD);
                CustomFontRenderer.drawText(ctx, sub, rx + 39 * s, ry + 19 * s, 6.1f * s, RenderUtil.withAlpha(-8554614, .92f * ra), FontWeight.MEDIUM);
            }
            ry += row;
            rowIndex++;
        }
        ctx.method_51452();
        StencilUtil.disableScissor();
        if (rows.isEmpty()) {
            CustomFontRenderer.drawCenteredText(ctx, emptyText(), x + w * .5f, y + h * .45f, 6.3f * s, RenderUtil.withAlpha(-8554614, .82f * a), FontWeight.SEMIBOLD);
        }
        // The scrollbar thumb height is viewH²/(viewH+listMaxScroll), but at least 18*s. Its
        // position follows -listScroll/listMaxScroll. Example with viewH=200 and max=100: the
        // thumb is about 133 tall, and at scroll -50 it sits about 33 below viewY.
        if (listMaxScroll > .5f) {
            float trackH = Math.max(18 * s, viewH * viewH / (viewH + listMaxScroll));
            float trackY = viewY + (-listScroll / listMaxScroll) * (viewH - trackH);
            RenderUtil.drawRoundedRect(ctx, x + w - 3.5f * s, trackY, 1.5f * s, trackH, .75f * s, RenderUtil.withAlpha(MenuScreen.ACCENT, .34f * a));
        }
    }

    /**
     * Editor for the four list tabs. The buttons and the element counter are cleared each frame,
     * so only what is drawn now can be clicked. The final else branch draws the macro editor.
     */
    private void renderEditor(class_332 ctx, float x, float y, float w, float h, float s, int mx, int my, float a) {
        RenderUtil.drawRoundedRect(ctx, x, y, w, h, 8 * s, RenderUtil.withAlpha(MenuScreen.CARD_BG, .87f * a));
        float px = x + 10 * s, py = y + 10 * s, pw = w - 20 * s;
        PageState state = state();
        state.buttons.clear();
        editorElementIndex = 0;
        String title = switch (type) {
            case CONFIGS -> ClientLanguage.text("ui.client_tools.configs.editor", "Конфиг");
            case FRIENDS -> ClientLanguage.text("ui.client_tools.friends.editor", "Друг");
            case GPS -> ClientLanguage.text("ui.client_tools.gps.editor", "Метка");
            case MACROS -> ClientLanguage.text("ui.macros.title", "Macros");
            case INVENTORIES, COSMETICS, EVENTS -> type.title();
        };
        CustomFontRenderer.drawText(ctx, title, px, py, 8.1f * s, RenderUtil.withAlpha(-724486, a), FontWeight.SEMIBOLD);
        py += 17 * s;
        if (type == Type.CONFIGS) {
            py = renderInput(ctx, state.name, ClientLanguage.text("ui.client_tools.configs.name", "Название"), px, py, pw, s, a);
            py += 7 * s;
            py = renderButton(ctx, "config_save", ClientLanguage.text("ui.client_tools.configs.save_current", "Сохранить текущий"), px, py, pw, s, mx, my, true, a);
            // The enabled flags here match what perform needs: a non-blank name for save-as and a
            // visible selected row for load and delete.
            py = renderButton(ctx, "config_save_as", ClientLanguage.text("ui.client_tools.configs.save_as", "Сохранить как"), px, py, pw, s, mx, my, !state.name.text().isBlank(), a);
            py = renderButton(ctx, "config_load", ClientLanguage.text("ui.client_tools.configs.load", "Загрузить"), px, py, pw, s, mx, my, selected() != null, a);
            py = renderButton(ctx, "config_delete", ClientLanguage.text("ui.client_tools.delete", "Удалить"), px, py, pw, s, mx, my, selected() != null, a);
            renderButton(ctx, "config_folder", ClientLanguage.text("ui.client_tools.configs.open_folder", "Открыть папку"), px, py, pw, s, mx, my, true, a);
        } else if (type == Type.FRIENDS) {
            py = renderInput(ctx, state.name, ClientLanguage.text("ui.client_tools.friends.name", "Никнейм"), px, py, pw, s, a);
            py += 7 * s;
            py = renderButton(ctx, "friend_add", ClientLanguage.text("ui.client_tools.add", "Добавить"), px, py, pw, s, mx, my, !state.name.text().isBlank(), a);
            renderButton(ctx, "friend_delete", ClientLanguage.text("ui.client_tools.delete", "Удалить"), px, py, pw, s, mx, my, selected() != null, a);
        } else if (type == Type.GPS) {
            py = renderInput(ctx, state.name, ClientLanguage.text("ui.client_tools.gps.name", "Название"), px, py, pw, s, a);
            py += 6 * s;
            // Splits the width into three coordinate fields with two 4*s gaps.
            float gap = 4 * s, fieldW = (pw - gap * 2f) / 3f;
            renderCompactInput(ctx, state.x, "X", px, py, fieldW, s, a);
            renderCompactInput(ctx, state.y, "Y", px + fieldW + gap, py, fieldW, s, a);
            renderCompactInput(ctx, state.z, "Z", px + (fieldW + gap) * 2f, py, fieldW, s, a);
            py += 28 * s;
            py = renderButton(ctx, "gps_current", ClientLanguage.text("ui.client_tools.gps.current_pos", "Текущая позиция"), px, py, pw, s, mx, my, true, a);
            py = renderButton(ctx, "gps_save", ClientLanguage.text("ui.client_tools.gps.add_update", "Добавить / обновить"), px, py, pw, s, mx, my, gpsValid(), a);
            renderButton(ctx, "gps_delete", ClientLanguage.text("ui.client_tools.delete", "Удалить"), px, py, pw, s, mx, my, selected() != null, a);
        } else {
            CustomFontRenderer.drawText(ctx, ClientLanguage.text("ui.macros.key", "Клавиша"), px, py, 5.9f * s, RenderUtil.withAlpha(-8554614, .94f * a), FontWeight.SEMIBOLD);
            py += 9 * s;
            py = renderMacroKey(ctx, state, px, py, pw, s, mx, my, a);
            py += 4 * s;
            py = renderInput(ctx, state.action, ClientLanguage.text("ui.macros.action", "Команда / сообщение"), px, py, pw, s, a);
            py += 5 * s;
            // Enabled only once a key is bound (macroKey is not -1) and the action is not blank.
            py = renderButton(ctx, "macro_add", ClientLanguage.text("ui.macros.add", "Добавить"), px, py, pw, s, mx, my, state.macroKey != -1 && !state.action.text().isBlank(), a);
            renderButton(ctx, "macro_delete", ClientLanguage.text("ui.client_tools.delete", "Удалить"), px, py, pw, s, mx, my, selected() != null, a);
        }
        if (!state.notice.isEmpty()) {
            // The notice fades in over 260 ms from the time notice() recorded.
            float p = clamp((System.currentTimeMillis() - state.noticeAt) / 260f);
            float na = Math.min(1f, RenderUtil.easeOutCubic(p));
            int color = state.noticeGood ? MenuScreen.ACCENT_LIGHT : -34671;
            String notice = CustomFontRenderer.trimToWidth(state.notice, w - 20 * s, 5.4f * s, FontWeight.SEMIBOLD);
            CustomFontRenderer.drawCenteredText(ctx, notice, x + w * .5f, y + h - 14 * s, 5.4f * s, RenderUtil.withAlpha(color, a * na), FontWeight.SEMIBOLD);
        }
    }

    /**
     * Labelled input with staggered entrance. It returns the y for the next element: label, 9*s,
     * the 19*s box, and a gap, 31*s in total.
     */
    private float renderInput(class_332 ctx, Input input, String label, float x, float y, float w, float s, float a) {
        float p = nextEditorElement();
        x += (1f - RenderUtil.easeOutQuart(p)) * 13 * s;
        a *= RenderUtil.easeOutCubic(p);
        CustomFontRenderer.drawText(ctx, label, x, y, 6.4f * s, RenderUtil.withAlpha(-8554614, .9f * a), FontWeight.MEDIUM);
        renderCompactInput(ctx, input, label, x, y + 9 * s, w, s, a);
        return y + 31 * s;
    }

    /**
     * Draws an input box and stores its bounds for click focus. Inputs not drawn this page keep
     * older bounds or null, and null bounds are skipped on click. The focus tint eases per Input
     * instance.
     */
    private void renderCompactInput(class_332 ctx, Input input, String placeholder, float x, float y, float w, float s, float a) {
        boolean focused = focusedInput == input;
        float f = RenderUtil.animate(inputFocusAnimations.getOrDefault(input, 0f), focused ? 1f : 0f, .30f, RenderUtil.getFrameDelta());
        inputFocusAnimations.put(input, f);
        RenderUtil.drawRoundedRect(ctx, x, y, w, 19 * s, 5 * s, RenderUtil.lerpColor(RenderUtil.withAlpha(MenuScreen.SETTING_INPUT_BG, a * .84f), RenderUtil.withAlpha(MenuScreen.CHIP_BG, a * .98f), f));
        // An empty value shows the placeholder in the muted colour. Typed text goes through the
        // animated renderer with the last typed index and time.
        String text = input.value.isEmpty() ? placeholder : input.value;
        text = CustomFontRenderer.trimToWidth(text, w - 12 * s, 6.5f * s, FontWeight.MEDIUM);
        if (input.value.isEmpty()) CustomFontRenderer.drawText(ctx, text, x + 6 * s, y + 5.9f * s, 6.5f * s, RenderUtil.withAlpha(-8554614, a), FontWeight.MEDIUM);
        else RenderUtil.drawAnimatedInputText(ctx, text, x + 6 * s, y + 5.9f * s, 6.5f * s, RenderUtil.withAlpha(-724486, a), FontWeight.MEDIUM, input.typedIndex, input.typedAt);
        // The cursor blinks in 500 ms halves. It is placed after the full untrimmed value width
        // and clamped inside the right padding, so long text keeps it at the edge.
        if (focused && System.currentTimeMillis() / 500L % 2L == 0L) {
            float cursor = x + 6 * s + CustomFontRenderer.getTextWidth(input.value, 6.5f * s, FontWeight.MEDIUM) + 1;
            RenderUtil.drawRect(ctx, Math.min(cursor, x + w - 6 * s), y + 5 * s, .7f, 9 * s, RenderUtil.withAlpha(-724486, a));
        }
        input.bounds = new Bounds(x, y, w, 19 * s);
    }

    /**
     * Key-binding field for macros. While binding it shows "..." with a full highlight. Its
     * rectangle goes into macroKeyBounds for mouseClicked. It returns y plus 23*s.
     */
    private float renderMacroKey(class_332 ctx, PageState state, float x, float y, float w, float s, int mx, int my, float a) {
        float p = nextEditorElement();
        x += (1f - RenderUtil.easeOutQuart(p)) * 13 * s;
        a *= RenderUtil.easeOutCubic(p);
        float h = 19 * s;
        boolean hover = hit(mx, my, x, y, w, h);
        float hv = RenderUtil.animate(buttonHoverAnimations.getOrDefault("macro-key", 0f), hover ? 1f : 0f, .28f, RenderUtil.getFrameDelta());
        buttonHoverAnimations.put("macro-key", hv);
        RenderUtil.drawRoundedRect(ctx, x, y - hv * .35f * s, w, h + hv * .7f * s, 5 * s, RenderUtil.lerpColor(RenderUtil.withAlpha(MenuScreen.SETTING_INPUT_BG, .88f * a), RenderUtil.withAlpha(MenuScreen.ACCENT, .20f * a), Math.max(hv, macroBinding ? 1f : 0f)));
        String key = macroBinding ? "..." : BindKeyUtil.getBindName(state.macroKey);
        CustomFontRenderer.drawCenteredText(ctx, key, x + w * .5f, y + 6.2f * s, 6.2f * s, RenderUtil.withAlpha(macroBinding ? MenuScreen.ACCENT_LIGHT : -724486, a), FontWeight.SEMIBOLD);
        macroKeyBounds = new Bounds(x, y, w, h);
        return y + 23 * s;
    }

    private float renderButton(class_332 ctx, String id, String label, float x, float y, float w, float s, int mx, int my, boolean enabled, float a) {
        float p = nextEditorElement();
        x += (1f - RenderUtil.easeOutQuart(p)) * 13 * s;
        a *= RenderUtil.easeOutCubic(p);
        float h = 21 * s;
        boolean hover = enabled && hit(mx, my, x, y, w, h);
        String key = type.name() + ":" + id;
        float hv = RenderUtil.animate(buttonHoverAnimations.getOrDefault(key, 0f), hover ? 1f : 0f, .28f, RenderUtil.getFrameDelta());
        buttonHoverAnimations.put(key, hv);
        long pressAt = buttonPressAt.getOrDefault(key, 0L);
        // A press plays a 240 ms bounce: press = sin(π·b)·(1-b), which rises and falls back to 0.
        // Example: b=0.25 gives about 0.53, so the button narrows by about 0.64*s on each side.
        float bounce = pressAt == 0L ? 0f : clamp((System.currentTimeMillis() - pressAt) / 240f);
        float press = pressAt == 0L ? 0f : (float) Math.sin(bounce * Math.PI) * (1f - bounce);
        int color = RenderUtil.lerpColor(RenderUtil.withAlpha(MenuScreen.CHIP_BG, a * (enabled ? .88f : .42f)), RenderUtil.withAlpha(MenuScreen.ACCENT, .27f * a), hv);
        float inset = press * 1.2f * s;
        RenderUtil.drawRoundedRect(ctx, x + inset, y - hv * .45f * s, w - inset * 2f, h + hv * .9f * s, 5.5f * s, color);
        CustomFontRenderer.drawCenteredText(ctx, label, x + w * .5f, y + 6.8f * s - hv * .2f * s, (6.5f + hv * .18f) * s, RenderUtil.withAlpha(enabled ? -724486 : -8554614, a * (enabled ? .96f : .52f)), FontWeight.MEDIUM);
        // Registers the button under its id for mouseClicked. Stored bounds include the entrance
        // offset but not the hover growth.
        state().buttons.add(new Button(id, new Bounds(x, y, w, h), enabled));
        // Each button advances the layout by 25*s, its 21*s height plus spacing.
        return y + 25 * s;
    }

    /**
     * Each call gives the next editor element a later start: element n starts 45+34n ms after the
     * page change and lasts 280 ms. Example: the third element starts at 113 ms and finishes at
     * 393 ms.
     */
    private float nextEditorElement() { long delay = editorElementIndex++ * 34L; return clamp((System.currentTimeMillis() - pageChangedAt - 45L - delay) / 280f); }

    /**
     * Returns false only for clicks outside the panel or a non-left button on the list tabs. Any
     * other left click inside is consumed, and empty space clears focus.
     */
    public boolean mouseClicked(float mx, float my, int button) {
        if (!hit(mx, my, x, y, width, height)) return false;
        if (type == Type.COSMETICS) return cosmeticsPage.mouseClicked(mx, my, button);
        if (type == Type.EVENTS) return eventsPage.mouseClicked(mx, my, button);
        // While binding, any mouse button becomes the macro key through BindKeyUtil, before the
        // left-button filter below.
        if (type == Type.MACROS && macroBinding) {
            state().macroKey = BindKeyUtil.mouseButtonToCode(button); macroBinding = false; return true;
        }
        if (button != 0) return false;
        PageState state = state();
        if (type == Type.INVENTORIES) {
            boolean insideList = hit(mx, my, listX, listY, listW, listH);
            if (insideList) {
                // Load and delete are checked before row selection because they sit inside the
                // row. Both select the row first so perform and startDelete act on it.
                for (Row row : visibleRows) {
                    Bounds loadBounds = inventoryLoadBounds.get(row.id);
                    if (loadBounds != null && loadBounds.contains(mx, my)) {
                        state.selectedId = row.id;
                        perform("inventory_load");
                        EnoughSoundPlayer.playScroll();
                        return true;
                    }
                    Bounds deleteBounds = inventoryDeleteBounds.get(row.id);
                    if (deleteBounds != null && deleteBounds.contains(mx, my)) {
                        state.selectedId = row.id;
                        startDelete("inventory_delete");
                        EnoughSoundPlayer.playScroll();
                        return true;
                    }
                }
                // Row hits use the same 33*scale step and a 29*scale height matching the drawn
                // rows. They ignore the entrance offset and do not copy the row into the name
                // input.
                float ry = listY + listScroll;
                for (Row row : visibleRows) {
                    if (hit(mx, my, listX, ry, listW, 29 * scale)) { state.selectedId = row.id; focusedInput = null; EnoughSoundPlayer.playScroll(); return true; }
                    ry += 33 * scale;
                }
            }
            for (Input input : inputs(state)) if (input.bounds != null && input.bounds.contains(mx, my)) { focusedInput = input; return true; }
            for (Button action : state.buttons) {
                if (action.enabled && action.bounds.contains(mx, my)) {
                    buttonPressAt.put(type.name() + ":" + action.id, System.currentTimeMillis()); perform(action.id); EnoughSoundPlayer.playScroll(); return true;
                }
            }
            focusedInput = null;
            return true;
        }
        // The view starts 36*scale below the list top, the 30*s header plus 6*s, and rows step by
        // 34*scale as in renderList. Only clicks inside the visible view select rows, so rows
        // scrolled under the header cannot be hit.
        float row = 34 * scale, ry = listY + 36 * scale + listScroll;
        if (my >= listY + 36 * scale && my <= listY + listH - 6 * scale) {
            for (Row item : visibleRows) {
                if (hit(mx, my, listX + 7 * scale, ry, listW - 14 * scale, row - 3 * scale)) {
                    // Selecting a row copies its data into the editor inputs through
                    // fillFromSelection.
                    state.selectedId = item.id; fillFromSelection(item); focusedInput = null; EnoughSoundPlayer.playScroll(); return true;
                }
                ry += row;
            }
        }
        for (Input input : inputs(state)) if (input.bounds != null && input.bounds.contains(mx, my)) { focusedInput = input; return true; }
        if (type == Type.MACROS && macroKeyBounds != null && macroKeyBounds.contains(mx, my)) { macroBinding = true; focusedInput = null; return true; }
        for (Button action : state.buttons) {
            if (action.enabled && action.bounds.contains(mx, my)) {
                buttonPressAt.put(type.name() + ":" + action.id, System.currentTimeMillis());
                // Delete buttons are queued so the row can fade out first. Every other action runs
                // immediately.
                if (isDeleteAction(action.id) && selected() != null) startDelete(action.id); else perform(action.id);
                EnoughSoundPlayer.playScroll(); return true;
            }
        }
        focusedInput = null; return true;
    }

    /**
     * Each unit of v moves the target 20*scale pixels. A positive v moves toward the top (0).
     * Example: v=-1 at scale 1 moves the target from 0 to -20, and the result is clamped to the
     * scroll range.
     */
    public boolean mouseScrolled(float mx, float my, double v) {
        if (type == Type.COSMETICS) return cosmeticsPage.mouseScrolled(mx, my, v);
        if (type == Type.EVENTS) return eventsPage.mouseScrolled(mx, my, v);
        if (!hit(mx, my, listX, listY, listW, listH) || listMaxScroll <= 0) return false; listScrollTarget += (float) v * 20 * scale; listScrollTarget = Math.max(-listMaxScroll, Math.min(0f, listScrollTarget)); return true;
    }

    public boolean mouseDragged(float mx, float my, int button, float deltaX, float deltaY) {
        return type == Type.COSMETICS && cosmeticsPage.mouseDragged(mx, my, button, deltaX, deltaY);
    }

    public boolean mouseReleased(int button) {
        return type == Type.COSMETICS && cosmeticsPage.mouseReleased(button);
    }

    /**
     * In binding mode, keys 256, 259 and 261 clear the binding to -1 and any other key code is
     * stored. Otherwise, with an input focused, 256, 257 and 335 drop focus, 259 removes the last
     * character and 261 clears the value.
     */
    public boolean keyPressed(int key) {
        if (type == Type.MACROS && macroBinding) { state().macroKey = key == 256 || key == 261 || key == 259 ? -1 : key; macroBinding = false; return true; }
        if (focusedInput == null) return false;
        if (key == 256 || key == 257 || key == 335) { focusedInput = null; return true; }
        if (key == 259 && !focusedInput.value.isEmpty()) { focusedInput.value = focusedInput.value.substring(0, focusedInput.value.length() - 1); return true; }
        if (key == 261) { focusedInput.value = ""; return true; }
        // Every other key is consumed while an input has focus.
        return true;
    }

    /**
     * Appends printable characters until maxLength and records the index and time for the typing
     * animation. Control characters are dropped but still consumed.
     */
    public boolean charTyped(char c) {
        if (focusedInput == null) return false;
        if (!Character.isISOControl(c) && focusedInput.value.length() < focusedInput.maxLength) {
            focusedInput.value = focusedInput.value + c; focusedInput.typedIndex = focusedInput.value.length() - 1; focusedInput.typedAt = System.currentTimeMillis();
        }
        return true;
    }

    public void clearFocus() { focusedInput = null; macroBinding = false; }

    /**
     * Builds the rows for the current tab, filtered by the lower-cased query. Row ids are the
     * config name, friend name, waypoint active index, macro list position or layout id.
     * Cosmetics, events and a missing Macros instance yield an empty list.
     */
    private List<Row> rows() {
        String q = searchQuery.toLowerCase(Locale.ROOT);
        List<Row> rows = new ArrayList<>();
        if (type == Type.CONFIGS) {
            String active = ConfigSystem.getInstance().getLastConfigName();
            for (String config : ConfigSystem.getInstance().listConfigs()) {
                String subtitle = config.equalsIgnoreCase(active)
                        ? ClientLanguage.text("ui.client_tools.configs.active", "Активный конфиг")
                        : ClientLanguage.text("ui.client_tools.configs.saved", "Сохранённый конфиг");
                addIfMatches(rows, new Row(config, config, subtitle), q);
            }
            return rows;
        }
        if (type == Type.FRIENDS) {
            for (String friend : FriendRepo.listFriends())
                addIfMatches(rows, new Row(friend, friend, ClientLanguage.text("ui.client_tools.friends.row_subtitle", "Друг")), q);
            return rows;
        }
        if (type == Type.GPS) {
            for (GpsSystem.WaypointView waypoint : GpsSystem.getInstance().listActiveWaypoints()) {
                String subtitle = ClientLanguage.text("ui.client_tools.gps.coordinates_distance", "%d %d %d - %d блоков")
                        .formatted((int) waypoint.x(), (int) waypoint.y(), (int) waypoint.z(), waypoint.distance());
                addIfMatches(rows, new Row(String.valueOf(waypoint.activeIndex()), waypoint.name(), subtitle), q);
            }
            return rows;
        }
        if (type == Type.MACROS && Macros.INSTANCE != null) {
            var list = Macros.INSTANCE.getMacros();
            for (int i = 0; i < list.size(); i++) {
                var macro = list.get(i);
                addIfMatches(rows, new Row(String.valueOf(i), BindKeyUtil.getBindName(macro.key()), macro.action()), q);
            }
            return rows;
        }
        if (type == Type.INVENTORIES) {
            for (InventoryLayoutManager.LayoutView item : InventoryLayoutManager.getInstance().list()) {
                addIfMatches(rows, new Row(item.id(), item.name(), ClientLanguage.text("ui.inventory_manager.items_count", "%d предметов").formatted(item.itemCount())), q);
            }
            return rows;
        }
        return rows;
    }
    /**
     * q arrives already lower-cased. An empty query accepts every row, otherwise it matches a
     * substring of the title or subtitle.
     */
    private static void addIfMatches(List<Row> rows, Row row, String q) { if (q.isEmpty() || row.title.toLowerCase(Locale.ROOT).contains(q) || row.subtitle.toLowerCase(Locale.ROOT).contains(q)) rows.add(row); }
    /**
     * The list header counter. The config and waypoint counts add the last config name or the
     * trimmed scope label.
     */
    private String status(int count) { return switch (type) { case CONFIGS -> count + " / " + ConfigSystem.getInstance().getLastConfigName(); case FRIENDS -> String.valueOf(count); case GPS -> count + " / " + trimScope(GpsSystem.getInstance().currentScopeLabel()); case MACROS -> String.valueOf(count); case INVENTORIES -> ClientLanguage.text("ui.inventory_manager.saved_count", "%d сохранений").formatted(count); case COSMETICS -> ClientLanguage.text("ui.cosmetics.items_count", "%d предметов").formatted(count); case EVENTS -> String.valueOf(count); }; }
    private String emptyText() { return switch (type) { case CONFIGS -> ClientLanguage.text("ui.client_tools.configs.empty", "Конфиги не найдены"); case FRIENDS -> ClientLanguage.text("ui.client_tools.friends.empty", "Список друзей пуст"); case GPS -> ClientLanguage.text("ui.client_tools.gps.empty", "Меток пока нет"); case MACROS -> ClientLanguage.text("ui.macros.empty", "Макросов пока нет"); case INVENTORIES -> ClientLanguage.text("ui.inventory_manager.no_saves", "Сохранений пока нет"); case COSMETICS -> ClientLanguage.text("ui.cosmetics.not_found", "Косметика не найдена"); case EVENTS -> ClientLanguage.text("ui.events.no_events", "Ивентов пока нет"); }; }
    /**
     * Resolves selectedId against the filtered rows. A selection hidden by the search returns
     * null, which disables load and delete until it is visible again.
     */
    private Row selected() { String id = state().selectedId; if (id.isEmpty()) return null; for (Row row : rows()) if (row.id.equals(id)) return row; return null; }
    /**
     * Copies the selected row into the inputs. Configs and friends take the title, inventories
     * take nothing, and macros look up the entry by list position. Waypoints are matched by active
     * index, with coordinates truncated toward zero by the int cast (for example -3.7 becomes -3).
     */
    private void fillFromSelection(Row row) { PageState s = state(); if (type == Type.CONFIGS || type == Type.FRIENDS) { s.name.set(row.title); return; } if (type == Type.INVENTORIES) return; if (type == Type.MACROS) { int i = parseInt(row.id, -1); var list = Macros.INSTANCE == null ? List.<Macros.MacroEntry>of() : Macros.INSTANCE.getMacros(); if (i >= 0 && i < list.size()) { var m = list.get(i); s.macroKey = m.key(); s.action.set(m.action()); } return; } for (GpsSystem.WaypointView waypoint : GpsSystem.getInstance().listActiveWaypoints()) if (String.valueOf(waypoint.activeIndex()).equals(row.id)) { s.name.set(waypoint.name()); s.x.set(String.valueOf((int) waypoint.x())); s.y.set(String.valueOf((int) waypoint.y())); s.z.set(String.valueOf((int) waypoint.z())); return; } }

    /**
     * Runs one action by id and reports the outcome through notice. Successful deletes clear the
     * selection and the row's birth time.
     */
    private void perform(String id) {
        PageState s = state();
        switch (id) {
        case "config_save" -> notice(ConfigSystem.getInstance().saveCurrent(), ClientLanguage.text("ui.client_tools.configs.saved_ok", "Конфиг сохранён"), ClientLanguage.text("ui.client_tools.configs.save_fail", "Не удалось сохранить"));
        // After a successful save-as, the new config becomes the selection through the last config
        // name.
        case "config_save_as" -> { boolean ok = ConfigSystem.getInstance().saveAs(s.name.text()); if (ok) s.selectedId = ConfigSystem.getInstance().getLastConfigName(); notice(ok, ClientLanguage.text("ui.client_tools.configs.saved_ok", "Конфиг сохранён"), ClientLanguage.text("ui.client_tools.configs.save_fail", "Не удалось сохранить")); }
        case "config_load" -> { Row row = selected(); boolean ok = row != null && ConfigSystem.getInstance().load(row.id); notice(ok, ClientLanguage.text("ui.client_tools.configs.loaded", "Конфиг загружен"), ClientLanguage.text("ui.client_tools.configs.load_fail", "Не удалось загрузить")); }
        case "config_delete" -> { Row row = selected(); boolean ok = row != null && ConfigSystem.getInstance().remove(row.id); if (ok) { rowBornAt.remove(Type.CONFIGS.name() + ":" + row.id); s.selectedId=""; } notice(ok, ClientLanguage.text("ui.client_tools.configs.deleted", "Конфиг удалён"), ClientLanguage.text("ui.client_tools.configs.delete_fail", "Не удалось удалить")); }
        // Opening the folder is wrapped so any exception becomes a failure notice instead of
        // escaping the click handler.
        case "config_folder" -> { try { class_156.method_668().method_672(ConfigSystem.getInstance().getConfigDirectory().toFile()); notice(true, ClientLanguage.text("ui.client_tools.configs.folder_opened", "Папка открыта"), ""); } catch (Exception ignored) { notice(false, "", ClientLanguage.text("ui.client_tools.configs.folder_fail", "Не удалось открыть папку")); } }
        // On success, selects the lower-cased name and clears the input.
        case "friend_add" -> { boolean ok = FriendRepo.addFriend(s.name.text()); if (ok) { s.selectedId = s.name.text().toLowerCase(Locale.ROOT); s.name.set(""); } notice(ok, ClientLanguage.text("ui.client_tools.friends.added", "Друг добавлен"), ClientLanguage.text("ui.client_tools.friends.exists", "Ник уже в списке")); }
        case "friend_delete" -> { Row row = selected(); boolean ok = row != null && FriendRepo.removeFriend(row.id); if (ok) { rowBornAt.remove(Type.FRIENDS.name() + ":" + row.id); s.selectedId=""; s.name.set(""); } notice(ok, ClientLanguage.text("ui.client_tools.friends.removed", "Друг удалён"), ClientLanguage.text("ui.client_tools.friends.missing", "Не удалось удалить")); }
        case "gps_current" -> useCurrentPosition();
        case "gps_save" -> saveWaypoint();
        case "gps_delete" -> { Row row = selected(); int i = row == null ? -1 : parseInt(row.id, -1); boolean ok = i >= 0 && GpsSystem.getInstance().removeActiveWaypoint(i); if (ok) { rowBornAt.remove(Type.GPS.name() + ":" + row.id); s.selectedId=""; } notice(ok, ClientLanguage.text("ui.client_tools.gps.deleted", "Метка удалена"), ClientLanguage.text("ui.client_tools.gps.delete_fail", "Не удалось удалить")); }
        // Re-checks the same conditions that enable the button. On success it selects the last
        // index of the macro list and resets the key and action inputs.
        case "macro_add" -> { boolean ok = Macros.INSTANCE != null && s.macroKey != -1 && !s.action.text().isBlank(); if (ok) { Macros.INSTANCE.addMacro(s.macroKey, s.action.text()); s.selectedId = String.valueOf(Macros.INSTANCE.getMacros().size() - 1); s.action.set(""); s.macroKey = -1; } notice(ok, ClientLanguage.text("ui.macros.added", "Макрос добавлен"), ClientLanguage.text("ui.macros.invalid", "Выбери клавишу и действие")); }
        case "macro_delete" -> { Row row = selected(); int i = row == null ? -1 : parseInt(row.id, -1); boolean ok = Macros.INSTANCE != null && i >= 0 && i < Macros.INSTANCE.getMacros().size(); if (ok) { rowBornAt.remove(Type.MACROS.name() + ":" + row.id); Macros.INSTANCE.removeMacro(i); s.selectedId=""; s.action.set(""); s.macroKey = -1; } notice(ok, ClientLanguage.text("ui.macros.deleted", "Макрос удалён"), ClientLanguage.text("ui.macros.delete_fail", "Не удалось удалить")); }
        case "inventory_save" -> {
            InventoryLayoutManager.Result result = InventoryLayoutManager.getInstance().saveCurrent(s.name.text());
            if (result.success()) { s.selectedId = result.id(); s.name.set(""); }
            // Layout results carry their own message, used for both success and failure.
            notice(result.success(), result.message(), result.message());
        }
        case "inventory_load" -> { Row row = selected(); InventoryLayoutManager.Result result = InventoryLayoutManager.getInstance().startLoad(row == null ? "" : row.id); notice(result.success(), result.message(), result.message()); }
        case "inventory_delete" -> { Row row = selected(); InventoryLayoutManager.Result result = InventoryLayoutManager.getInstance().delete(row == null ? "" : row.id); if (result.success()) { if (row != null) rowBornAt.remove(Type.INVENTORIES.name() + ":" + row.id); s.selectedId=""; } notice(result.success(), result.message(), result.message()); }
        }
    }
    private static boolean isDeleteAction(String id) { return id.equals("config_delete") || id.equals("friend_delete") || id.equals("gps_delete") || id.equals("macro_delete") || id.equals("inventory_delete"); }
    // The actual delete runs in flushPendingDelete once the row's fade-out animation has played
    private void startDelete(String action) { Row row = selected(); if (row == null || pendingDeleteType != null) return; pendingDeleteAction = action; pendingDeleteRowId = row.id; pendingDeleteType = type; pendingDeleteAt = System.currentTimeMillis(); }
    /**
     * Runs the deferred delete only after 235 ms, just past the 230 ms fade in the row renderers,
     * so the row is fully faded before it leaves the list. If the page changed in the meantime,
     * activate has already cleared the pending state; the type check also skips the action.
     * The recorded row is selected again just before perform runs, so perform acts on that row.
     */
    private void flushPendingDelete() { if (pendingDeleteType == null || System.currentTimeMillis() - pendingDeleteAt < 235L) return; if (pendingDeleteType == type) { state().selectedId = pendingDeleteRowId; perform(pendingDeleteAction); } pendingDeleteAction = ""; pendingDeleteRowId = ""; pendingDeleteType = null; pendingDeleteAt = 0L; }
    /**
     * Fills the coordinate inputs from the player's block position, and the name only when it is
     * blank. A null position produces a failure notice and leaves the inputs unchanged.
     */
    private void useCurrentPosition() { class_2338 pos = GpsSystem.getInstance().currentPlayerBlockPos(); if (pos == null) { notice(false, "", ClientLanguage.text("ui.client_tools.gps.no_player", "Позиция игрока недоступна")); return; } PageState s = state(); if (s.name.text().isBlank()) s.name.set(ClientLanguage.text("ui.client_tools.gps.default_name", "Метка")); s.x.set(String.valueOf(pos.method_10263())); s.y.set(String.valueOf(pos.method_10264())); s.z.set(String.valueOf(pos.method_10260())); notice(true, ClientLanguage.text("ui.client_tools.gps.coords_filled", "Координаты заполнены"), ""); }
    /**
     * Requires a name and three parseable coordinates. After saving, it selects the first active
     * waypoint whose name matches, ignoring case.
     */
    private void saveWaypoint() { PageState s = state(); Double bx = parseDouble(s.x.text()), by = parseDouble(s.y.text()), bz = parseDouble(s.z.text()); if (s.name.text().isBlank() || bx == null || by == null || bz == null) { notice(false, "", ClientLanguage.text("ui.client_tools.gps.coords_invalid", "Проверь название и координаты")); return; } GpsSystem.getInstance().addOrReplaceWaypoint(s.name.text(), bx, by, bz); for (GpsSystem.WaypointView w : GpsSystem.getInstance().listActiveWaypoints()) if (w.name().equalsIgnoreCase(s.name.text())) { s.selectedId = String.valueOf(w.activeIndex()); break; } notice(true, ClientLanguage.text("ui.client_tools.gps.saved", "Метка сохранена"), ""); }
    /**
     * Same checks as saveWaypoint, used to enable the save button.
     */
    private boolean gpsValid() { PageState s = state(); return !s.name.text().isBlank() && parseDouble(s.x.text()) != null && parseDouble(s.y.text()) != null && parseDouble(s.z.text()) != null; }
    /**
     * Chooses the message by outcome and stamps the time used for the fade-in and for the
     * comparison with the inventory manager's status.
     */
    private void notice(boolean good, String ok, String err) { PageState s = state(); s.noticeGood = good; s.notice = good ? ok : err; s.noticeAt = System.currentTimeMillis(); }
    /**
     * Inputs that can take focus on the current tab: four for waypoints, the action for macros and
     * the name elsewhere.
     */
    private List<Input> inputs(PageState s) { return type == Type.GPS ? List.of(s.name, s.x, s.y, s.z) : type == Type.MACROS ? List.of(s.action) : List.of(s.name); }
    private PageState state() { return states.get(type); }
    /**
     * Scopes longer than 19 characters keep 16 characters plus "...", 19 in total. A null scope
     * shows "unknown".
     */
    private static String trimScope(String scope) { if (scope == null) return "unknown"; return scope.length() > 19 ? scope.substring(0, 16) + "..." : scope; }
    /**
     * Accepts a comma as the decimal separator, so "12,5" parses as 12.5. Blank or invalid text
     * gives null instead of throwing.
     */
    private static Double parseDouble(String raw) { try { return Double.parseDouble(raw.replace(',', '.')); } catch (Exception ignored) { return null; } }
    private static int parseInt(String raw, int fallback) { try { return Integer.parseInt(raw); } catch (Exception ignored) { return fallback; } }
    /**
     * Inclusive on every edge, so a point on the border counts as inside.
     */
    private static boolean hit(float mx, float my, float x, float y, float w, float h) { return mx >= x && mx <= x + w && my >= y && my <= y + h; }
    private static float clamp(float value) { return Math.max(0f, Math.min(1f, value)); }

    /**
     * State of one tab. An empty selectedId means no selection and a macroKey of -1 means unbound.
     * buttons is refilled on every render.
     */
    private static final class PageState {
        private String selectedId = "";
        /**
         * Length limits enforced by charTyped: 64 for names, 18 for each coordinate and 256 for a
         * macro action.
         */
        private final Input name = new Input("Название", 64), x = new Input("X", 18), y = new Input("Y", 18), z = new Input("Z", 18), action = new Input("/spawn или сообщение", 256);
        private int macroKey = -1;
        private final List<Button> buttons = new ArrayList<>();
        private String notice = "";
        private boolean noticeGood;
        private long noticeAt;
    }
    /**
     * value holds the raw typed text, while text() trims it for validation and actions. set turns
     * null into an empty string. A typedIndex of -1 means nothing has been typed yet.
     */
    private static final class Input { private final String placeholder; private final int maxLength; private String value = ""; private Bounds bounds; private int typedIndex = -1; private long typedAt; private Input(String placeholder, int maxLength) { this.placeholder = placeholder; this.maxLength = maxLength; } private String text() { return value.trim(); } private void set(String value) { this.value = value == null ? "" : value; } }
    private record Row(String id, String title, String subtitle) {}
    private record Button(String id, Bounds bounds, boolean enabled) {}
    /**
     * Point test that reuses the panel's inclusive hit check.
     */
    private record Bounds(float x, float y, float w, float h) { private boolean contains(float mx, float my) { return IntegratedToolPage.hit(mx, my, x, y, w, h); } }
}
