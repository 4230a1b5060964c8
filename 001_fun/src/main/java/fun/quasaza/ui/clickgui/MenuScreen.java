/*
 * Draws and drives a menu window with a category and tool sidebar, a header holding a breadcrumb
 * and a search field, and a content area that shows either a two-column list of ModuleCard objects
 * or an IntegratedToolPage. method_25426 resets per-open state, builds one card per module into
 * cardCache and filters them into cards. method_25394 then runs every frame: it re-syncs the
 * static palette, recomputes layout from the virtual screen size and eases every animated value
 * before drawing. Input handlers convert mouse positions to virtual units and pass each event
 * through a fixed priority chain. On close, the page, search text, scroll and expanded card go
 * into a static record that a screen opened without an initial tool restores within twenty
 * seconds.
 */
package fun.quasaza.ui.clickgui;

import com.mojang.blaze3d.systems.RenderSystem;

import fun.quasaza.systems.hud.HudElement;
import fun.quasaza.systems.modules.Module;
import fun.quasaza.systems.modules.api.Category;
import fun.quasaza.systems.modules.api.ModuleManager;
import fun.quasaza.systems.modules.modules.client.CustomTheme;
import fun.quasaza.systems.modules.modules.client.GuiSize;
import fun.quasaza.systems.modules.modules.visual.MouseParticles;
import fun.quasaza.systems.modules.settings.BindSetting;
import fun.quasaza.systems.modules.settings.ColorSetting;
import fun.quasaza.ui.clickgui.components.ColorPickerPopup;
import fun.quasaza.ui.clickgui.components.IntegratedToolPage;
import fun.quasaza.ui.clickgui.components.ModuleCard;
import fun.quasaza.utils.font.CustomFontRenderer;
import fun.quasaza.utils.player.ServerRestrictions;
import fun.quasaza.utils.render.RenderUtil;
import fun.quasaza.utils.render.ScreenScaleUtil;
import fun.quasaza.utils.render.StencilUtil;
import fun.quasaza.utils.render.blur.GlassUtil;
import fun.quasaza.utils.sound.EnoughSoundPlayer;
import fun.quasaza.utils.system.BindKeyUtil;
import fun.quasaza.utils.system.ClientLanguage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_437;

import org.lwjgl.glfw.GLFW;

/**
 * Stored coordinates (windowX, windowW, card positions, mouse hits) are in virtual units after
 * ScreenScaleUtil scaling. Layout constants are design units multiplied by scale.
 */
public class MenuScreen extends class_437 {

    /**
     * Public palette read by the card and popup components. syncTheme overwrites the non-final
     * entries at the start of each frame, so the initial values here only hold until the first
     * render.
     */
    public static final int DEFAULT_ACCENT = 0xFF7F94DD;
    public static int ACCENT = DEFAULT_ACCENT;
    public static int ACCENT_LIGHT = 0xFF9699F0;
    public static final int TEXT_WHITE = 0xFFF4F1FA;
    public static final int TEXT_GRAY = 0xFFB9B3C7;
    public static final int TEXT_DIM = 0xFF7D778A;
    public static final int TEXT_DARK = 0xFF555162;
    public static final int SEPARATOR = 0x20FFFFFF;
    public static int TOGGLE_ON = ACCENT;
    public static int TOGGLE_OFF = 0xFF302D3A;
    public static final int TOGGLE_KNOB = 0xFFFFFFFF;
    public static int SETTING_BG = 0xFF1C1924;
    public static int SLIDER_BG = 0xFF2B2735;
    public static int SLIDER_FILL = ACCENT;
    public static final int CHECKBOX_BG = 0xFF2B2735;
    public static final int MODULE_HOVER = 0x00FFFFFF;

    /**
     * Setting-panel and glass colours. PANEL_TINT_ALPHA is multiplied by the open and close alpha
     * when the main window glass is drawn.
     */
    public static int SETTING_PANEL_OUTER = 0xFF0D0C12;
    public static int SETTING_PANEL_INNER = 0xFF15131C;
    public static int SETTING_INPUT_BG = 0xFF100E16;
    public static int PANEL_TINT = 0x00121018;
    public static float PANEL_TINT_ALPHA = 0.93f;

    public static int WINDOW_BG = 0xFF111018;
    public static int SIDEBAR_BG = 0xFF181521;
    public static int CARD_BG = 0xFF181620;
    public static int CARD_HOVER = 0xFF1D1A27;
    public static int INSET_BG = 0xFF0F0E15;
    public static int CHIP_BG = 0xFF211E2A;
    public static int CHIP_TEXT = 0xFFAAA2BC;
    public static int CHIP_TEXT_ON = 0xFFF7F3FF;
    public static int VALUE_DIM = 0xFF958DA6;
    public static int STROKE = 0x12FFFFFF;

    /**
     * Layout in design units at scale 1: a 520 by 300 window whose left 122 units are the sidebar
     * and whose top 34 units are the header. NAV_CATEGORY_Y and NAV_TOOLS_Y are offsets from
     * windowY for the first category row and the first tool row. Every value is multiplied by
     * scale where it is used.
     */
    private static final float DESIGN_W = 520f;
    private static final float DESIGN_H = 300f;
    private static final float SIDEBAR_W = 122f;
    private static final float HEADER_H = 34f;
    private static final float PAD = 8.5f;
    private static final float GAP = 6.5f;
    private static float WINDOW_RADIUS = 10f;
    private static final float NAV_CATEGORY_Y = 50f;
    private static final float NAV_TOOLS_Y = 139f;
    private static final float NAV_ROW_H = 25f;
    private static final float NAV_TOOL_ROW_H = 21f;

    /**
     * Animation timings in milliseconds. After startClosing the screen keeps drawing for CLOSE_MS
     * plus 35 ms before it dismisses itself. TRANSIENT_STATE_TTL_MS bounds how old a saved menu
     * state may be and still be restored.
     */
    private static final long OPEN_MS = 320;
    private static final long CLOSE_MS = 240;
    private static final long CARD_STAGGER_MS = 34;
    private static final long TRANSIENT_STATE_TTL_MS = 20_000;
    /**
     * Static, so it outlives a single MenuScreen. The last closed screen writes it, and the next
     * one opened without an initial tool reads it through recentTransientState.
     */
    private static TransientMenuState transientState;

    private static final String ICON_VISUAL = "\uf100";
    private static final String ICON_WAYPOINT = "\uf101";
    private static final String ICON_CONFIG = "\uf110";
    private static final String ICON_UTILS = "\uf103";
    private static final String ICON_FRIENDS = "\uf104";
    private static final String LOGO_GLYPH = "\uf002";
    private static final String ICON_BIND = "\uf105";
    private static final String ICON_CLIENT = "\uf102";
    private static final String ICON_PUZZLE = "\uf107";
    private static final String ICON_SEARCH = "\uf108";

    /**
     * Module ids left out of cardCache, so these modules never get a card in any category or in
     * search results.
     */
    private static final Set<String> TOOL_MODULES = Set.of("configs", "friends", "gps", "macros");

    /**
     * Copy of Category.values() in declaration order. Sidebar rows and activeCategory index into
     * it.
     */
    private final Category[] categories = Arrays.stream(Category.values()).toArray(Category[]::new);
    /**
     * Insertion order follows category order, then compareModules within each category;
     * rebuildCards keeps that order when no search is active. Card objects are reused across
     * rebuilds, so each card keeps its own state when the category or query changes.
     */
    private final Map<Module, ModuleCard> cardCache = new LinkedHashMap<>();
    private final List<ModuleCard> cards = new ArrayList<>();
    /**
     * Hover easing per sidebar row. Slots 0 to 2 hold the three categories and slots from 3 upward
     * hold visible tools, so up to 13 tools fit.
     */
    private final float[] navHover = new float[16];
    private final IntegratedToolPage toolPage = new IntegratedToolPage();
    private final IntegratedToolPage.Type initialTool;

    private int activeCategory;
    /**
     * Current indicator position in design units, as an offset from windowY. It is eased each
     * frame toward navTargetBaseY.
     */
    private float navIndicator;
    private IntegratedToolPage.Type activeTool;
    /**
     * Scroll values are zero or negative: 0 shows the top and -maxScroll the bottom. scrollOffset
     * eases toward scrollTarget each frame, and renderContent recomputes maxScroll from the
     * laid-out column heights.
     */
    private float scrollOffset;
    private float scrollTarget;
    private float maxScroll;
    private float scrollbarAlpha;
    private boolean searchActive;
    private String searchQuery = "";
    private float searchFocus;
    /**
     * Index in searchQuery of the most recently typed character, used for the input text
     * animation. -1 means none and is set on backspace.
     */
    private int typedCharIndex = -1;
    private long typedCharStartMs;

    private Module bindingModule;
    private BindSetting bindingSetting;
    private ModuleCard focusedCard;
    private ModuleCard expandedCard;
    private ModuleCard dragCard;
    private ColorPickerPopup picker;

    private String hoverDescription;
    private String shownDescription;
    private String descriptionCandidate;
    private long descriptionSince;
    private float descriptionAnimation;

    private long openTime;
    private boolean closing;
    private long closeStart;
    private float fixedScreenScale = 1f;
    private float virtualW;
    private float virtualH;
    private float scale = 1f;
    private float windowX;
    private float windowY;
    private float windowW;
    private float windowH;
    private boolean initialToolApplied;
    /**
     * Phase 0 is idle, 1 fades out the old page and 2 fades in the new one. Until phase 1 ends,
     * the target is held in pendingCategory (-1 for none) or pendingTool.
     */
    private int contentTransitionPhase;
    private long contentTransitionAt;
    private int contentTransitionDirection = 1;
    private int pendingCategory = -1;
    private IntegratedToolPage.Type pendingTool;
    /**
     * Makes captureTransientState write only once per opening, since both startClosing and
     * method_25432 call it. method_25426 clears it.
     */
    private boolean transientStateCaptured;

    public MenuScreen() {
        this(null);
    }

    /**
     * Keeps initialTool only if isToolVisible accepts it, so a hidden or server-blocked tool is
     * ignored and the screen opens on a category page or restored state instead.
     */
    public MenuScreen(IntegratedToolPage.Type initialTool) {
        super(class_2561.method_43470("cryem"));
        IntegratedToolPage.Type allowedInitial = initialTool != null && isToolVisible(initialTool) ? initialTool : null;
        if (categories.length == 0 && allowedInitial == null) {
            allowedInitial = visibleTools().stream().findFirst().orElse(null);
        }
        this.initialTool = allowedInitial;
    }

    /**
     * Recomputes the palette from CustomTheme; it runs at the start of every frame, so theme edits
     * show immediately. Background colours are fixed dark values, while accent-derived entries
     * follow the theme accent. Example with the default accent 0xFF7F94DD: ACCENT_LIGHT becomes
     * 0xFFABB8E9.
     */
    public static void syncTheme() {
        int accent = CustomTheme.guiAccent();
        WINDOW_RADIUS = CustomTheme.clickGuiRadius();
        ACCENT = accent;
        ACCENT_LIGHT = lighten(accent, 0.34f);
        TOGGLE_ON = accent;
        SLIDER_FILL = accent;

        WINDOW_BG = 0xFF08080B;
        SIDEBAR_BG = 0xFF0B0B0F;
        CARD_BG = 0xFF101015;
        CARD_HOVER = 0xFF15151C;
        INSET_BG = 0xFF09090D;
        CHIP_BG = 0xFF17171F;
        // Text colours drift 14% and 12% toward the accent, and mix makes them fully opaque.
        CHIP_TEXT = mix(0xFFAAA2BC, accent, 0.14f);
        CHIP_TEXT_ON = lighten(accent, 0.78f);
        VALUE_DIM = mix(0xFF958DA6, accent, 0.12f);

        TOGGLE_OFF = 0xFF27272F;
        SLIDER_BG = 0xFF24242C;
        SETTING_BG = 0xFF111117;

        // These are derived after the base values above are assigned, so they depend on that
        // order. darken(0xFF08080B, 0.28) scales each channel by 0.72: 8 becomes round(5.76) = 6
        // and 11 becomes round(7.92) = 8, giving 0xFF060608.
        SETTING_PANEL_OUTER = darken(WINDOW_BG, 0.28f);
        SETTING_PANEL_INNER = INSET_BG;
        SETTING_INPUT_BG = darken(INSET_BG, 0.10f);

        PANEL_TINT = 0x00000000;
        // With blur off the panel is fully opaque. Otherwise the alpha is 0.93 scaled by the user
        // opacity, so opacity 0.5 gives 0.465.
        PANEL_TINT_ALPHA = CustomTheme.blurDisabled() ? 1f : 0.93f * CustomTheme.clickGuiOpacity();
    }

    /**
     * Because & binds tighter than |, the lerpColor result is masked to RGB before the alpha is
     * ORed in. The result is therefore always fully opaque, whatever the inputs' alpha.
     */
    private static int mix(int base, int tint, float amount) {
        return 0xFF000000 | RenderUtil.lerpColor(base, tint, amount) & 0x00FFFFFF;
    }

    /**
     * Moves each channel toward 255 by the given fraction and drops the input alpha. Worked
     * example with 0xFF7F94DD at 0.34: red 127 + round(128 * 0.34) = 171, green 148 + round(107 *
     * 0.34) = 184, blue 221 + round(34 * 0.34) = 233, giving 0xFFABB8E9. Amounts from 0 to 1 keep
     * every channel within 0 to 255.
     */
    private static int lighten(int color, float amount) {
        int r = color >> 16 & 0xFF;
        int g = color >> 8 & 0xFF;
        int b = color & 0xFF;

        r += Math.round((255 - r) * amount);
        g += Math.round((255 - g) * amount);
        b += Math.round((255 - b) * amount);

        return 0xFF000000 | r << 16 | g << 8 | b;
    }

    /**
     * Scales each channel toward 0 by the fraction and forces alpha to 0xFF. Amount 0 keeps the
     * RGB unchanged; amount 1 gives opaque black.
     */
    private static int darken(int color, float amount) {
        int r = Math.round((color >> 16 & 0xFF) * (1 - amount));
        int g = Math.round((color >> 8 & 0xFF) * (1 - amount));
        int b = Math.round((color & 0xFF) * (1 - amount));
        return 0xFF000000 | r << 16 | g << 8 | b;
    }

    /**
     * Resets every per-open field, so input and animation start clean even if this runs again on
     * the same instance. openTime restarts the open animation and the 230 ms input lock in
     * canInteract. The method then picks the starting page and builds cardCache and cards. Scroll
     * and the expanded card are restored only after that, because restoring needs the filtered
     * cards.
     */
    @Override
    protected void method_25426() {
        super.method_25426();

        openTime = System.currentTimeMillis();
        closing = false;
        closeStart = 0;
        transientStateCaptured = false;

        searchActive = false;
        searchQuery = "";
        searchFocus = 0f;
        typedCharIndex = -1;

        bindingModule = null;
        bindingSetting = null;
        focusedCard = null;
        expandedCard = null;
        dragCard = null;
        picker = null;

        descriptionCandidate = null;
        shownDescription = null;
        descriptionAnimation = 0f;

        scrollTarget = 0f;
        scrollOffset = 0f;

        // A saved state is used only when no initial tool was requested. recentTransientState
        // drops any state older than 20 s.
        TransientMenuState restored = initialTool == null ? recentTransientState() : null;
        if (restored != null) {
            // indexOf falls back to 0 when the saved category is null or unknown. A saved tool
            // that has since become hidden or blocked is dropped, which leaves a category page.
            activeCategory = indexOf(restored.category());
            activeTool = restored.tool() != null && isToolVisible(restored.tool()) ? restored.tool() : null;
            if (activeTool != null) {
                toolPage.activate(activeTool);
                initialToolApplied = true;
            }
            searchQuery = restored.searchQuery() == null ? "" : restored.searchQuery();
        } else if (!initialToolApplied && initialTool != null && isToolVisible(initialTool)) {
            activeTool = initialTool;
            toolPage.activate(initialTool);
            initialToolApplied = true;
        }

        // Snaps the sidebar indicator to the chosen row instead of letting it slide there from a
        // stale position.
        navIndicator = navTargetBaseY();
        Arrays.fill(navHover, 0f);

        // The cache is rebuilt from ModuleManager on each run, so modules added or removed since
        // the last opening are picked up and earlier card objects are discarded.
        cardCache.clear();

        for (Category category : categories) {
            List<Module> modules = ModuleManager.getInstance().getModulesByCategory(category);
            // Sorts the pinned module first, then by name ignoring case. This order becomes the
            // card order on category pages.
            modules.sort(MenuScreen::compareModules);

            for (Module module : modules) {
                if (TOOL_MODULES.contains(module.getId())) {
                    continue;
                }
                cardCache.put(module, new ModuleCard(module, this));
            }
        }

        // Cards start their intro 55 ms after openTime, shortly after the window begins growing.
        rebuildCards(0, openTime + 55);
        // Runs after rebuildCards because restoreTransientState only expands a card that is in the
        // rebuilt cards list.
        if (restored != null) {
            restoreTransientState(restored);
        }
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    @Override
    public boolean method_25422() {
        return false;
    }

    @Override
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
    }

    /**
     * Recomputes window size and position every frame from the virtual screen size, falling back
     * to field_22789 and field_22790 when that size is not positive. Worked example on an 854 by
     * 480 virtual screen with GuiSize off: requested is 1 and fit is min(824 / 520, 458 / 300) =
     * min(1.585, 1.527). Scale is therefore 1, and the 520 by 300 window sits at 167, 90.
     */
    private void updateLayout() {
        fixedScreenScale = ScreenScaleUtil.scale();
        virtualW = ScreenScaleUtil.virtualWidth();
        virtualH = ScreenScaleUtil.virtualHeight();
        if (virtualW <= 0f) {
            virtualW = this.field_22789;
        }
        if (virtualH <= 0f) {
            virtualH = this.field_22790;
        }

        float requested = 1f;
        GuiSize size = ModuleManager.getInstance().get(GuiSize.class);
        if (size != null && size.isEnabled()) {
            // A GuiSize percent of 50 gives scale 1 and 100 gives 2. If the module is missing or
            // disabled, the requested scale stays 1.
            requested = size.percent() / 50f;
        }

        // The 30 and 22 units are the horizontal and vertical margins kept around the window. The
        // 0.5 floor applies even when fit is smaller, so on a very small screen the window can
        // extend past the edges.
        float fit = Math.min((virtualW - 30f) / DESIGN_W, (virtualH - 22f) / DESIGN_H);
        scale = Math.max(0.5f, Math.min(requested, fit));

        windowW = DESIGN_W * scale;
        windowH = DESIGN_H * scale;
        windowX = (virtualW - windowW) * 0.5f;
        windowY = (virtualH - windowH) * 0.5f;
    }

    private float mainX() {
        return windowX + SIDEBAR_W * scale;
    }

    private float mainW() {
        return windowW - SIDEBAR_W * scale;
    }

    private float contentX() {
        return mainX() + PAD * scale;
    }

    /**
     * Content starts 7 units below the header line and ends 8 units above the window bottom (PAD
     * minus 0.5). At scale 1 that puts the top at windowY + 41, with a height of 300 - 41 - 8 =
     * 251.
     */
    private float contentY() {
        return windowY + (HEADER_H + 7f) * scale;
    }

    private float contentW() {
        return mainW() - (PAD * 2f) * scale;
    }

    private float contentH() {
        return windowH - (HEADER_H + 7f) * scale - (PAD - 0.5f) * scale;
    }

    /**
     * Two columns with one GAP between them. At scale 1, contentW is 520 - 122 - 17 = 381, so each
     * column is (381 - 6.5) / 2 = 187.25 wide.
     */
    public float colWidth() {
        return (contentW() - GAP * scale) * 0.5f;
    }

    public float uiScale() {
        return scale;
    }

    /**
     * Refills cards from cardCache. With a non-empty query it keeps modules whose name or
     * description matches, across all categories; otherwise it keeps the active category's modules
     * in cache order. direction and introBase are passed to every card's beginIntro. scrollTarget
     * is set to 0, so every rebuild scrolls back to the top.
     */
    private void rebuildCards(int direction, long introBase) {
        cards.clear();

        List<Module> selected = new ArrayList<>();
        // Matching is case-insensitive with Locale.ROOT and ignores leading and trailing spaces,
        // so a query of only spaces acts like no query.
        String query = searchQuery.trim().toLowerCase(Locale.ROOT);
        for (Module module : cardCache.keySet()) {
            if (!query.isEmpty()) {
                String name = module.getName().toLowerCase(Locale.ROOT);
                String description = module.getDescription().toLowerCase(Locale.ROOT);
                if (name.contains(query) || description.contains(query)) {
                    selected.add(module);
                }
                continue;
            }

            if (module.getCategory() == categories[activeCategory]) {
                selected.add(module);
            }
        }

        // Search order puts the pinned module first, then names that start with the query, then
        // the rest alphabetically ignoring case. For the query "fo", a module named Fog comes
        // before one named AutoFollow, even though A sorts earlier.
        if (!query.isEmpty()) {
            selected.sort((a, b) -> {
                int pinned = comparePinnedModules(a, b);
                if (pinned != 0) return pinned;

                boolean ap = a.getName().toLowerCase(Locale.ROOT).startsWith(query);
                boolean bp = b.getName().toLowerCase(Locale.ROOT).startsWith(query);
                if (ap != bp) return ap ? -1 : 1;
                return a.getName().compareToIgnoreCase(b.getName());
            });
        }

        // Stagger the cards by their row distance to the top of the visible list, so
        // the visible rows animate in first and the rows below follow behind them.
        float approxCardH = 45f * Math.max(1f, scale);
        // Rows are estimated at 45 units times the scale (never less than 45), because real
        // heights are only known after layout. Worked example at scale 1 with scrollOffset -100:
        // topVisibleRow is 2, so row 2 starts at introBase, rows 1 and 3 after 24 ms, and row 0
        // after 48 ms.
        int topVisibleRow = Math.max(0, (int) (-this.scrollOffset / approxCardH));

        for (int i = 0; i < selected.size(); i++) {
            ModuleCard card = cardCache.get(selected.get(i));
            // Cards alternate columns by list position: even indices go left and odd ones right,
            // and each consecutive pair shares row i / 2.
            card.column = i & 1;
            int row = i / 2;
            int distFromVisible = Math.abs(row - topVisibleRow);
            long delay = distFromVisible * 24L;
            card.beginIntro(introBase + delay, direction);
            cards.add(card);
        }

        // Keeps the current offset only if it is no more than 16 scaled units from the top. After
        // a deep scroll the list therefore jumps near the top and eases only the last stretch to
        // 0. Example at scale 1: -100 becomes -16.
        scrollOffset = Math.max(scrollOffset, -16f * scale);
        scrollTarget = 0f;
    }

    /**
     * Category order: the pinned module first, then case-insensitive name.
     */
    private static int compareModules(Module a, Module b) {
        int pinned = comparePinnedModules(a, b);
        return pinned != 0 ? pinned : a.getName().compareToIgnoreCase(b.getName());
    }

    /**
     * The module with id "optimization" sorts before all others. Two modules that both have that
     * id, or both lack it, compare equal here.
     */
    private static int comparePinnedModules(Module a, Module b) {
        final boolean aOptimization = "optimization".equals(a.getId());
        final boolean bOptimization = "optimization".equals(b.getId());
        return aOptimization == bOptimization ? 0 : (aOptimization ? -1 : 1);
    }

    /**
     * Per-frame order: palette, layout, virtual mouse coordinates, blur setup, then easing of the
     * animated values before anything is drawn. This way the window, sidebar and content all read
     * the same values within one frame. The window is drawn scaled about its centre by the open
     * and close progress; the hint and color picker are not.
     */
    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        // Without a loaded world the render frame has not been started yet.
        if (field_22787 == null || field_22787.field_1687 == null) {
            RenderUtil.beginFrame();
        }

        StencilUtil.resetRenderState();
        syncTheme();
        updateLayout();

        // Converts the mouse position once into virtual units so hit tests match the layout
        // values.
        final int mx = Math.round(ScreenScaleUtil.screenToVirtual(mouseX));
        final int my = Math.round(ScreenScaleUtil.screenToVirtual(mouseY));

        // Blur strength is set before beginFrame. skipFrame is used instead when blur is off.
        GlassUtil.BLUR_OFFSET = CustomTheme.clickGuiBlurLevel();
        if (CustomTheme.clickGuiBlurEnabled()) {
            GlassUtil.beginFrame();
        } else {
            GlassUtil.skipFrame();
        }

        RenderSystem.disableDepthTest();
        RenderSystem.depthMask(false);
        RenderSystem.defaultBlendFunc();
        RenderSystem.setShaderColor(1f, 1f, 1f, 1f);

        long now = System.currentTimeMillis();

        // The close animation has finished: leave the screen before drawing anything.
        if (this.closing && now - this.closeStart >= CLOSE_MS + 35) {
            StencilUtil.resetRenderState();
            if (field_22787 != null && field_22787.field_1755 == this) {
            field_22787.method_1507(null);
            }
            RenderSystem.depthMask(true);
            StencilUtil.resetRenderState();
            return;
        }

        // progress runs from 0 to 1 over 320 ms while opening and from 1 back to 0 over 240 ms
        // while closing. Closing uses an ease-in curve and opening an ease-out one, and the eased
        // value drives both alpha and size.
        float progress = this.closing ? 1f - clamp((now - this.closeStart) / (float) CLOSE_MS) : clamp((now - this.openTime) / (float) OPEN_MS);
        float geometry = this.closing ? RenderUtil.easeInCubic(progress) : RenderUtil.easeOutCubic(progress);
        float alpha = geometry;
        // The window grows from 76% to full size. Example: an eased geometry of 0.5 gives a scale
        // of 0.88.
        float windowScale = 0.76f + 0.24f * geometry;
        float frame = RenderUtil.getFrameDelta();
        // These values are eased toward their targets each frame using the frame delta.
        scrollOffset = RenderUtil.animate(scrollOffset, scrollTarget, 0.30f, frame);
        navIndicator = RenderUtil.animate(navIndicator, navTargetBaseY(), 0.25f, frame);
        searchFocus = RenderUtil.animate(searchFocus, searchActive ? 1f : 0f, 0.27f, frame);
        boolean scrolling = Math.abs(scrollTarget - scrollOffset) > 0.4f;
        // The scrollbar fades in while the list is still moving or whenever the content overflows.
        // It fades out only when both are false.
        scrollbarAlpha = RenderUtil.animate(scrollbarAlpha, (!scrolling && !(maxScroll > 0.5f)) ? 0f : 1f, 0.18f, frame);

        hoverDescription = null;

        // Draw in virtual coordinates and keep scissor rectangles in the same space.
        context.method_51448().method_22903();
        // The previous active scissor scale is kept and put back in the outer finally. Drawing
        // after this screen is therefore not left with this screen's value.
        context.method_51448().method_22905(fixedScreenScale, fixedScreenScale, 1f);
        float previousScissorScale = HudElement.setActiveScissorScale(fixedScreenScale);
        float centerX = windowX + windowW * 0.5f;
        float centerY = windowY + windowH * 0.5f;
        try {
            // Scissor rectangles get the same scale about the window centre as the matrix below,
            // so clipped regions stay aligned during the open and close animation. Each push and
            // transform is undone in its own finally block, so an exception while drawing cannot
            // leave the matrix stack or scissor transform unbalanced.
            float[] previousScissorTransform = StencilUtil.setLocalScissorTransform(windowScale, centerX, centerY);
            try {
                context.method_51448().method_22903();
                try {
                    // Translate to the centre, scale, then translate back, so the window scales
                    // about its centre rather than the origin.
                    context.method_51448().method_46416(centerX, centerY, 0f);
                    context.method_51448().method_22905(windowScale, windowScale, 1f);
                    context.method_51448().method_46416(-centerX, -centerY, 0f);
                    renderWindow(context, mx, my, alpha, now);
                } finally {
                    context.method_51448().method_22909();
                }
            } finally {
                StencilUtil.restoreLocalScissorTransform(previousScissorTransform);
            }

            // Drawn after the window transform is popped, so the hint and picker stay full size
            // during the window animation.
            renderHint(context, alpha, now);
            if (this.picker != null) {
                // A finished picker is dropped here, during render, rather than when close() is
                // called, so its closing animation can play first.
                if (this.picker.isFinished()) {
                    this.picker = null;
                } else {
                    this.picker.render(context, this.scale, mx, my, alpha);
                }
            }
        } finally {
            HudElement.setActiveScissorScale(previousScissorScale);
            context.method_51448().method_22909();
        }

        RenderSystem.depthMask(true);
        StencilUtil.resetRenderState();
        // Drawn last, with the raw mouse coordinates and outside the virtual scale.
        MouseParticles.renderScreen(context, mouseX, mouseY, delta);
    }

    /**
     * Draws the shadow and glass background, then the sidebar and header. It then advances the
     * page transition and draws the content shifted and faded by it. The transition is advanced
     * once per frame here, before the content reads activeTool and cards.
     */
    private void renderWindow(class_332 context, int mx, int my, float alpha, long now) {
        RenderUtil.drawShadow(context, windowX, windowY, windowW, windowH, WINDOW_RADIUS * scale, 15f * scale, RenderUtil.withAlpha(0x00050309, 0.5f * alpha));
        // The tint colour has its alpha stripped; opacity comes from PANEL_TINT_ALPHA times the
        // open alpha.
        GlassUtil.drawGlassPanel(context, windowX, windowY, windowW, windowH, WINDOW_RADIUS * scale, WINDOW_BG & 0x00FFFFFF, PANEL_TINT_ALPHA * alpha, alpha * alpha);
        RenderSystem.setShaderColor(1f, 1f, 1f, 1f);

        renderSidebar(context, mx, my, alpha, now);
        renderHeader(context, mx, my, alpha, now);

        updateContentTransition(now);
        float transitionAlpha = 1f;
        float transitionOffset = 0f;
        // Phase 1 fades the old page over 145 ms while sliding it up to 9 units against the
        // direction. Phase 2 fades the new page in over 360 ms from 11 units on the direction
        // side. Example with direction 1: the old page leaves to the left and the new one enters
        // from the right.
        if (contentTransitionPhase == 1) {
            float p = clamp((now - contentTransitionAt) / 145f);
            transitionAlpha = 1f - RenderUtil.easeInCubic(p);
            transitionOffset = -RenderUtil.easeInCubic(p) * 9f * scale * contentTransitionDirection;
        } else if (contentTransitionPhase == 2) {
            float p = clamp((now - contentTransitionAt) / 360f);
            transitionAlpha = RenderUtil.easeOutCubic(p);
            transitionOffset = (1f - RenderUtil.easeOutQuart(p)) * 11f * scale * contentTransitionDirection;
        }

        context.method_51448().method_22903();
        context.method_51448().method_46416(transitionOffset, 0f, 0f);
        renderContent(context, mx, my, alpha * transitionAlpha, now);
        context.method_51448().method_22909();
    }

    /**
     * Draws the sidebar background, logo area, animated selection indicator, category rows and
     * visible tool rows. method_25402 repeats the same row arithmetic to find the clicked row, so
     * both must change together.
     */
    private void renderSidebar(class_332 context, int mx, int my, float alpha, long now) {
        float sw = SIDEBAR_W * scale;
        // The glass panel is one radius wider than the sidebar and clipped to the sidebar width.
        // Its rounded right corners are cut off, leaving a straight edge next to the content.
        StencilUtil.enableScissor(windowX, windowY, sw, windowH);
        GlassUtil.drawGlassPanel(context, windowX, windowY + 0.5f * scale, sw + WINDOW_RADIUS * scale, windowH - scale, WINDOW_RADIUS * scale, 0x00030305, 0.82f * alpha, 0.94f * alpha);
        StencilUtil.disableScissor();
        RenderUtil.drawRoundedRect(context, windowX, windowY, sw, windowH, WINDOW_RADIUS * scale, 0f, 0f, WINDOW_RADIUS * scale, RenderUtil.withAlpha(SIDEBAR_BG, 0.82f * alpha));
        RenderUtil.drawRect(context, windowX + sw - 0.5f, windowY + 1f, 0.5f, windowH - 2f, RenderUtil.withAlpha(0x00FFFFFF, 0.045f * alpha));

        // The logo and title fade in from 35 ms to 295 ms after opening. The logo also grows from
        // 82% with an overshooting ease.
        float brandIntro = intro(now, openTime + 35, 260);

        float logoX = windowX + 10.1f * scale;
        float logoY = windowY + 11.8f * scale;
        float logoSize = 17f * scale * (0.82f + 0.18f * RenderUtil.easeOutBack(brandIntro));
        CustomFontRenderer.drawText(context, LOGO_GLYPH, logoX, logoY, logoSize, RenderUtil.withAlpha(ACCENT_LIGHT, alpha * brandIntro), CustomFontRenderer.FontWeight.LOGO);

        CustomFontRenderer.drawText(context, "cryem", windowX + 38f * scale, windowY + 12.7f * scale, 8.5f * scale, RenderUtil.withAlpha(TEXT_WHITE, alpha * brandIntro), CustomFontRenderer.FontWeight.SEMIBOLD);
        CustomFontRenderer.drawText(context, "2.6", windowX + 38f * scale, windowY + 24.9f * scale, 6f * scale, RenderUtil.withAlpha(TEXT_DIM, 0.94f * alpha * brandIntro), CustomFontRenderer.FontWeight.REGULAR);

        float categoryY = windowY + NAV_CATEGORY_Y * scale;
        float rowH = NAV_ROW_H * scale;
        // When a tool is active, the highlight uses the tool row height so it fits the shorter
        // tool rows.
        float indicatorRowH = activeTool == null ? rowH : NAV_TOOL_ROW_H * scale;
        float indicatorY = windowY + this.navIndicator * scale;
        RenderUtil.drawRoundedRect(context, windowX + 10f * scale, indicatorY + 2f * scale, sw - 20f * scale, indicatorRowH - 4f * scale, 7f * scale, RenderUtil.withAlpha(ACCENT, 0.13f * alpha));

        float frame = RenderUtil.getFrameDelta();
        // Each row's emphasis is the larger of its eased hover and its 0 or 1 active flag, so the
        // active row stays fully lit when not hovered.
        for (int i = 0; i < categories.length; i++) {
            float y = categoryY + i * rowH;
            boolean hovered = hit(mx, my, windowX + 8f * scale, y, sw - 16f * scale, rowH);
            navHover[i] = RenderUtil.animate(navHover[i], hovered ? 1f : 0f, 0.32f, frame);
            float active = activeTool == null && this.activeCategory == i ? 1f : 0f;
            float emphasis = Math.max(this.navHover[i], active);
            int iconColor = RenderUtil.lerpColor(RenderUtil.withAlpha(TEXT_DIM, 0.86f * alpha), RenderUtil.withAlpha(ACCENT_LIGHT, alpha), emphasis);
            int textColor = RenderUtil.lerpColor(RenderUtil.withAlpha(TEXT_GRAY, 0.85f * alpha), RenderUtil.withAlpha(TEXT_WHITE, alpha), emphasis);

            // The switch has no default, so Category must have exactly these three constants;
            // adding one requires a new case here.
            final String categoryIcon = switch (this.categories[i]) {
                case VISUAL -> ICON_VISUAL;
                case UTILS -> ICON_UTILS;
                case CLIENT -> ICON_CLIENT;
            };
            CustomFontRenderer.drawCenteredText(context, categoryIcon, windowX + 22f * scale, y + (rowH - 11f * scale) * 0.5f, 11f * scale, iconColor, CustomFontRenderer.FontWeight.SOLAR_ICONS);
            CustomFontRenderer.drawText(context, this.categories[i].getDisplayName(), windowX + 35f * scale, y + 8.6f * scale, 7.2f * scale, textColor, CustomFontRenderer.FontWeight.SEMIBOLD);
        }

        float separatorY = windowY + 132f * scale;
        RenderUtil.drawRect(context, windowX + 14f * scale, separatorY, sw - 28f * scale, 0.6f, RenderUtil.withAlpha(0x00FFFFFF, 0.065f * alpha));

        float toolsY = windowY + NAV_TOOLS_Y * scale;
        float toolRowH = NAV_TOOL_ROW_H * scale;
        List<IntegratedToolPage.Type> visibleTools = visibleTools();
        for (int i = 0; i < visibleTools.size(); i++) {
            IntegratedToolPage.Type visibleTool = visibleTools.get(i);
            // Tool rows use navHover slots 3 + i, after the three category slots, and are laid out
            // in visibleTools order.
            renderSidebarAction(context, mx, my, 3 + i, toolsY + i * toolRowH, visibleTool.icon(), visibleTool.title(), visibleTool.iconWeight(), activeTool == visibleTool, alpha);
        }
    }

    /**
     * Uses the same hover and active colouring as the category rows, but with the tool row height
     * and a text baseline 6.6 units down instead of 8.6.
     */
    private void renderSidebarAction(class_332 context, int mx, int my, int hoverIndex, float y, String icon, String label, CustomFontRenderer.FontWeight iconWeight, boolean active, float alpha) {
        float rowH = NAV_TOOL_ROW_H * scale;
        float sw = SIDEBAR_W * scale;
        boolean hovered = hit(mx, my, windowX + 8f * scale, y, sw - 16f * scale, rowH);
        navHover[hoverIndex] = RenderUtil.animate(navHover[hoverIndex], hovered ? 1f : 0f, 0.32f, RenderUtil.getFrameDelta());
        CustomFontRenderer.drawCenteredText(context, icon, windowX + 22f * scale, y + (rowH - 11f * scale) * 0.5f, 11f * scale, RenderUtil.lerpColor(RenderUtil.withAlpha(TEXT_DIM, 0.86f * alpha), RenderUtil.withAlpha(ACCENT_LIGHT, alpha), Math.max(navHover[hoverIndex], active ? 1f : 0f)), iconWeight);
        CustomFontRenderer.drawText(context, label, windowX + 35f * scale, y + 6.6f * scale, 7.2f * scale, RenderUtil.lerpColor(RenderUtil.withAlpha(TEXT_GRAY, 0.85f * alpha), RenderUtil.withAlpha(TEXT_WHITE, alpha), Math.max(navHover[hoverIndex], active ? 1f : 0f)), CustomFontRenderer.FontWeight.SEMIBOLD);
    }

    /**
     * Draws the header divider, the breadcrumb and the search field with its placeholder or query
     * text and blinking caret. method_25402 repeats the field rectangle, so both must change
     * together.
     */
    private void renderHeader(class_332 context, int mx, int my, float alpha, long now) {
        float x = mainX();
        float w = mainW();
        float h = HEADER_H * scale;
        RenderUtil.drawRect(context, x, windowY + h - 0.5f, w, 0.5f, RenderUtil.withAlpha(0x00FFFFFF, 0.055f * alpha));

        float intro = intro(now, openTime + 100, 280);
        float rootSize = 7.4f * scale;
        float currentSize = 7.7f * scale;
        float breadcrumbIconSize = 12f * scale;
        CustomFontRenderer.drawCenteredText(context, ICON_PUZZLE, x + 15.5f * scale, centeredTextY(this.windowY, h, breadcrumbIconSize, CustomFontRenderer.FontWeight.SOLAR_ICONS), breadcrumbIconSize, RenderUtil.withAlpha(ACCENT_LIGHT, 0.94f * alpha * intro), CustomFontRenderer.FontWeight.SOLAR_ICONS);

        // On the client category page with no search and no tool, the breadcrumb shows only the
        // bold root label. Everywhere else it shows the dimmed root, a chevron and the current
        // page name.
        boolean clientRoot = activeTool == null && categories[activeCategory] == Category.CLIENT && searchQuery.isEmpty();
        float rootX = x + 27f * scale;
        String rootName = ClientLanguage.text("categories.client.name", "Клиент");
        CustomFontRenderer.FontWeight rootWeight = clientRoot ? CustomFontRenderer.FontWeight.SEMIBOLD : CustomFontRenderer.FontWeight.REGULAR;
        CustomFontRenderer.drawText(context, rootName, rootX, centeredTextY(windowY, h, rootSize, rootWeight), rootSize, RenderUtil.withAlpha(clientRoot ? TEXT_WHITE : TEXT_DIM, (clientRoot ? 1f : 0.90f) * alpha * intro), rootWeight);

        // Search text takes precedence, then the active tool, then the category.
        String current = !searchQuery.isEmpty() ? ClientLanguage.text("ui.search", "Поиск") : (activeTool != null ? activeTool.title() : categories[activeCategory].getDisplayName());
        if (!clientRoot) {
            float separatorX = rootX + CustomFontRenderer.getTextWidth(rootName, 7.4f * scale, clientRoot ? CustomFontRenderer.FontWeight.SEMIBOLD : CustomFontRenderer.FontWeight.REGULAR) + 9f * scale;
            float chevronSize = 7.2f * scale;
            CustomFontRenderer.drawCenteredText(context, "\uf12f", separatorX + 3.4f * scale, centeredTextY(windowY, h, chevronSize, CustomFontRenderer.FontWeight.SOLAR_ICONS) + 0.15f * scale, chevronSize, RenderUtil.withAlpha(TEXT_DIM, 0.62f * alpha * intro), CustomFontRenderer.FontWeight.SOLAR_ICONS);
            CustomFontRenderer.drawText(context, current, separatorX + 9.5f * scale, centeredTextY(windowY, h, currentSize, CustomFontRenderer.FontWeight.SEMIBOLD), currentSize, RenderUtil.withAlpha(TEXT_WHITE, alpha * intro), CustomFontRenderer.FontWeight.SEMIBOLD);
        }

        float fieldW = 118f * scale;
        float fieldH = 19f * scale;
        float fieldX = windowX + windowW - fieldW - 12f * scale;
        float fieldY = windowY + (h - fieldH) * 0.5f;
        boolean hovered = hit(mx, my, fieldX, fieldY, fieldW, fieldH);
        float focus = Math.max(this.searchFocus, hovered ? 0.35f : 0f);
        RenderUtil.drawRoundedRect(context, fieldX, fieldY, fieldW, fieldH, fieldH * 0.5f, RenderUtil.withAlpha(INSET_BG, (0.82f + 0.10f * focus) * alpha));
        float searchIconSize = 9f * scale;
        CustomFontRenderer.drawCenteredText(context, ICON_SEARCH, fieldX + 13f * scale, centeredTextY(fieldY, fieldH, searchIconSize, CustomFontRenderer.FontWeight.SOLAR_ICONS), searchIconSize, RenderUtil.withAlpha(searchActive ? ACCENT_LIGHT : TEXT_DIM, 0.88f * alpha), CustomFontRenderer.FontWeight.SOLAR_ICONS);

        float textX = fieldX + 25f * scale;
        float searchTextSize = 6.7f * scale;
        float textY = centeredTextY(fieldY, fieldH, searchTextSize, CustomFontRenderer.FontWeight.SEMIBOLD);
        if (searchQuery.isEmpty()) {
            String placeholder = activeTool == null ? ClientLanguage.text("ui.search_modules", "Поиск модулей") : ClientLanguage.text("ui.search", "Поиск...");
            CustomFontRenderer.drawText(context, placeholder, textX, textY, 6.7f * scale, RenderUtil.withAlpha(TEXT_DIM, 0.86f * alpha), CustomFontRenderer.FontWeight.SEMIBOLD);
        } else {
            // Trims the shown query to the field width minus the icon and padding, so a long query
            // shows only the part that fits.
            String visible = CustomFontRenderer.trimToWidth(searchQuery, fieldW - 37f * scale, 6.7f * scale, CustomFontRenderer.FontWeight.SEMIBOLD);
            RenderUtil.drawAnimatedInputText(context, visible, textX, textY, 6.7f * scale, RenderUtil.withAlpha(TEXT_WHITE, alpha), CustomFontRenderer.FontWeight.SEMIBOLD, typedCharIndex, typedCharStartMs);
        }

        // The caret blinks with a one-second period and is visible for the first 500 ms of each
        // second.
        if (searchActive && (now / 500L) % 2L == 0L) {
            // The caret position uses the width of the untrimmed query, then is clamped to 9 units
            // inside the field's right edge. This keeps it inside the field when the query is
            // longer than what is shown.
            float caret = textX + CustomFontRenderer.getTextWidth(searchQuery, 6.7f * scale, CustomFontRenderer.FontWeight.SEMIBOLD) + 1f;
            caret = Math.min(caret, fieldX + fieldW - 9f * scale);
            RenderUtil.drawRect(context, caret, fieldY + 5.5f * scale, 0.7f, fieldH - 11f * scale, RenderUtil.withAlpha(TEXT_WHITE, 0.9f * alpha));
        }
    }

    /**
     * With a tool active, the tool page takes the whole content area and scrolling is switched
     * off. Otherwise cards are stacked in two independent columns, each with its own running
     * height, and maxScroll and the scrollbar are derived from the taller column.
     */
    private void renderContent(class_332 context, int mx, int my, float alpha, long now) {
        float x = contentX();
        float y = contentY();
        float w = contentW();
        float h = contentH();

        if (activeTool != null) {
            maxScroll = 0f;
            scrollbarAlpha = 0f;
            toolPage.render(context, x, y, w, h, scale, mx, my, alpha, searchQuery);
            return;
        }

        float colW = colWidth();
        // Running y per column, relative to the content top. Each card adds its height plus one
        // GAP, so the final values include one trailing gap.
        float[] colY = {0f, 0f};
        context.method_51452();
        StencilUtil.enableScissor(x - 2f * scale, y - 3f * scale, w + 4f * scale, h + 6f * scale);

        for (ModuleCard card : cards) {
            int column = card.column;
            // Positions are assigned before the visibility check, so off-screen cards also keep
            // current positions.
            float cardX = x + column * (colW + GAP * scale);
            float cardY = y + colY[column] + this.scrollOffset;
            float cardH = card.currentHeight(scale);
            card.setPosition(cardX, cardY, colW);
            colY[column] += cardH + GAP * scale;
            // The 28-unit margin counts cards just beyond the clip edge as visible, so they are
            // drawn and clipped rather than skipped.
            if (cardY + cardH < y - 28f * scale || cardY > y + h + 28f * scale) {
                // Cards outside the visible area are only ticked, not rendered.
                card.tickOffscreen();
                continue;
            }
            card.render(context, scale, mx, my, alpha, now);
        }

        context.method_51452();
        StencilUtil.disableScissor();

        float tallest = Math.max(colY[0], colY[1]);
        // Subtracting GAP removes the trailing gap, and 3 units leave a little room at the bottom.
        // Example at scale 1: a tallest column of 400 with h 251 gives 400 - 251 - 6.5 + 3 =
        // 145.5. The target is clamped again here because maxScroll can shrink when cards collapse
        // or a new list is shorter.
        maxScroll = Math.max(0f, tallest - h - GAP * scale + 3f * scale);
        scrollTarget = Math.max(-maxScroll, Math.min(0f, scrollTarget));

        if (cards.isEmpty()) {
            CustomFontRenderer.drawCenteredText(context, ClientLanguage.text("ui.nothing_found", "Ничего не найдено"), x + w * 0.5f, y + h * 0.42f, 7f * scale, RenderUtil.withAlpha(TEXT_DIM, 0.85f * alpha), CustomFontRenderer.FontWeight.REGULAR);
        }

        if (this.maxScroll > 0.5f && scrollbarAlpha > 0.02f) {
            // Thumb height follows the visible fraction, with a 20-unit minimum. With h 251 and
            // maxScroll 145.5 it is 251 * 251 / 396.5, about 158.9. thumbY moves from the content
            // top at offset 0 down to h - thumbH at -maxScroll.
            float thumbH = Math.max(20f * scale, h * h / (h + maxScroll));
            float thumbY = y + (-scrollOffset / maxScroll) * (h - thumbH);
            RenderUtil.drawRoundedRect(context, windowX + windowW - 4f * scale, thumbY, 2f * scale, thumbH, scale, RenderUtil.withAlpha(ACCENT, 0.42f * alpha * scrollbarAlpha));
        }
    }

    /**
     * Shows a bind prompt below the window while a module or setting waits for a key. A new target
     * resets the animation to at most 0.1, so the new text eases in. When binding ends, the text
     * fades out and is cleared once the animation falls below 0.02.
     */
    private void renderHint(class_332 context, float alpha, long now) {
        String desired = null;
        boolean binding = bindingModule != null || bindingSetting != null;
        if (binding) {
            String target = bindingModule != null ? bindingModule.getName() : bindingSetting.getName();
            desired = ClientLanguage.text("ui.bind", "Бинд") + ": " + target;
        } else {
            descriptionCandidate = null;
        }

        if (desired != null && !desired.equals(shownDescription)) {
            shownDescription = desired;
            descriptionAnimation = Math.min(descriptionAnimation, 0.1f);
        }

        descriptionAnimation = RenderUtil.animate(descriptionAnimation, desired == null ? 0f : 1f, desired == null ? 0.16f : 0.25f, RenderUtil.getFrameDelta());
        if (shownDescription == null || descriptionAnimation < 0.02f) {
            if (desired == null) shownDescription = null;
            return;
        }

        String draw = shownDescription;
        float size = 6.7f * scale;
        float tw = CustomFontRenderer.getTextWidth(draw, size, CustomFontRenderer.FontWeight.REGULAR);
        float pw = Math.min(windowW - 40f * scale, tw + 20f * scale);
        float ph = 16f * scale;
        float px = windowX + (windowW - pw) * 0.5f;
        float eased = RenderUtil.easeOutCubic(descriptionAnimation);
        // The panel sits 7 units below the window and rises 8 units as it eases in. Its width is
        // capped at the window width minus 40 units, and the text is then trimmed to fit the
        // panel.
        float py = windowY + windowH + 7f * scale + (1f - eased) * 8f * scale;

        float a = alpha * eased;
        GlassUtil.drawGlassPanel(context, px, py, pw, ph, ph * 0.5f, WINDOW_BG & 0x00FFFFFF, 0.88f * a, a * a);
        RenderSystem.setShaderColor(1f, 1f, 1f, 1f);

        draw = CustomFontRenderer.trimToWidth(draw, pw - 12f * scale, size, CustomFontRenderer.FontWeight.REGULAR);
        CustomFontRenderer.drawCenteredText(context, draw, px + pw * 0.5f, py + (ph - size) * 0.5f, size, RenderUtil.withAlpha(TEXT_WHITE, a), CustomFontRenderer.FontWeight.REGULAR);
    }

    public void hoverDescription(String description) {
        this.hoverDescription = description;
    }

    /**
     * Bind-capture state shared with the cards. At most one of bindingModule and bindingSetting is
     * set, and the next key press or mouse click in this screen is stored as the bind and clears
     * it.
     */
    public boolean isBindingModule(Module module) {
        return bindingModule == module;
    }

    public boolean isBindingSetting(BindSetting setting) {
        return bindingSetting == setting;
    }

    /**
     * Replaces any pending setting bind, so only one bind target waits at a time.
     */
    public void requestModuleBind(Module module) {
        bindingModule = module;
        bindingSetting = null;
    }

    public void requestSettingBind(BindSetting setting) {
        bindingSetting = setting;
        bindingModule = null;
    }

    /**
     * Calling again for the setting whose picker is open and not closing closes it, so the same
     * control toggles the popup. Any other call replaces the current picker immediately, passing
     * the virtual screen size from the last layout.
     */
    public void openColorPicker(ColorSetting setting, float anchorX, float anchorY) {
        if (picker != null && picker.getSetting() == setting && !picker.isClosing()) {
            picker.close();
            return;
        }
        this.picker = new ColorPickerPopup(setting, anchorX, anchorY, virtualW, virtualH);
    }

    public boolean isPickerOpenFor(ColorSetting setting) {
        return this.picker != null && this.picker.getSetting() == setting && !this.picker.isClosing();
    }

    /**
     * Clears the previous card's focus only when a different card or null takes over, so
     * refocusing the same card keeps its state.
     */
    public void setFocusedCard(ModuleCard card) {
        if (focusedCard != null && focusedCard != card) {
            focusedCard.clearFocus();
        }
        focusedCard = card;
    }

    /**
     * Keeps at most one card expanded. Expanding a card collapses the previous one and focuses the
     * new one; toggling the already expanded card collapses it without changing focus. Any open
     * color picker is closed in both cases.
     */
    public void toggleExpanded(ModuleCard card) {
        if (expandedCard == card) {
            card.setExpanded(false);
            expandedCard = null;
        } else {
            if (expandedCard != null) {
                expandedCard.setExpanded(false);
            }
            expandedCard = card;
            card.setExpanded(true);
            setFocusedCard(card);
        }
        if (picker != null) picker.close();
        EnoughSoundPlayer.playScroll();
    }

    /**
     * Starts a category switch. Out-of-range indices, a switch already in progress, and
     * re-selecting the current category page with no search are ignored. Search text is cleared
     * now, but the category itself changes only when updateContentTransition finishes phase 1.
     */
    private void selectCategory(int index) {
        if (index < 0 || index >= categories.length || contentTransitionPhase != 0 || (activeTool == null && index == activeCategory && searchQuery.isEmpty())) return;
        // Direction is -1 when leaving a tool. Otherwise it is the sign of the index change, or 1
        // when the index is the same, which only happens with an active search. Example: moving
        // from category 0 to 2 gives 1, so the new page enters from the right.
        contentTransitionDirection = activeTool != null ? -1 : (Integer.compare(index, activeCategory) == 0 ? 1 : Integer.compare(index, activeCategory));
        pendingCategory = index;
        pendingTool = null;
        searchQuery = "";
        searchActive = false;
        contentTransitionPhase = 1;
        contentTransitionAt = System.currentTimeMillis();
        EnoughSoundPlayer.playScroll();
    }

    /**
     * Uses the same two-phase switch for tools, always with direction 1. Hidden or blocked tools
     * and the tool already shown are ignored.
     */
    private void selectTool(IntegratedToolPage.Type type) {
        if (type == null || !isToolVisible(type) || contentTransitionPhase != 0 || activeTool == type) return;
        contentTransitionDirection = 1;
        pendingTool = type;
        pendingCategory = -1;
        searchQuery = "";
        searchActive = false;
        contentTransitionPhase = 1;
        contentTransitionAt = System.currentTimeMillis();
        EnoughSoundPlayer.playScroll();
    }

    /**
     * Called once per frame. After 145 ms of phase 1 it collapses cards, closes the picker, swaps
     * the page and resets scroll. After 365 ms of phase 2 it returns to idle, so new switches are
     * accepted again.
     */
    private void updateContentTransition(long now) {
        if (contentTransitionPhase == 1 && now - contentTransitionAt >= 145L) {
            closeCards();
            if (pendingTool != null) {
                activeTool = pendingTool;
                toolPage.activate(pendingTool);
            } else if (pendingCategory >= 0) {
                activeTool = null;
                activeCategory = pendingCategory;
                // Passes an intro start 5000 ms before now, well beyond the 24 ms per-row stagger.
                rebuildCards(contentTransitionDirection, now - 5000L);
            }
            scrollTarget = 0f;
            scrollOffset = 0f;
            pendingTool = null;
            pendingCategory = -1;
            contentTransitionPhase = 2;
            contentTransitionAt = now;
        } else if (contentTransitionPhase == 2 && now - contentTransitionAt >= 365L) {
            contentTransitionPhase = 0;
        }
    }

    private void closeCards() {
        if (expandedCard != null) {
            expandedCard.setExpanded(false);
        }
        expandedCard = null;
        setFocusedCard(null);
        if (picker != null) picker.close();
    }

    /**
     * Target in design units: the top of the active category row, or of the active tool's row. A
     * tool missing from visibleTools counts as the first tool row.
     */
    private float navTargetBaseY() {
        return activeTool == null ? NAV_CATEGORY_Y + activeCategory * NAV_ROW_H : NAV_TOOLS_Y + Math.max(0, visibleTools().indexOf(activeTool)) * NAV_TOOL_ROW_H;
    }

    /**
     * MACROS and EVENTS are always hidden. Other tools are hidden when ServerRestrictions blocks
     * their featureId, so visibility can change between calls.
     */
    private static boolean isToolVisible(IntegratedToolPage.Type type) {
        if (type == IntegratedToolPage.Type.MACROS) {
            return false;
        }
        if (type == IntegratedToolPage.Type.EVENTS) {
            return false;
        }
        return !ServerRestrictions.isToolBlocked(type.featureId());
    }

    /**
     * Built fresh on every call, in enum order. Render and click handling both call it, so a
     * restriction change takes effect on the next frame.
     */
    private static List<IntegratedToolPage.Type> visibleTools() {
        return Arrays.stream(IntegratedToolPage.Type.values()).filter(MenuScreen::isToolVisible).toList();
    }

    /**
     * Returns 0 for a null or unknown category, so callers always get a valid index.
     */
    private int indexOf(Category category) {
        for (int i = 0; i < categories.length; i++) if (categories[i] == category) return i;
        return 0;
    }

    /**
     * Scrolls so the target card's top sits 18% down the content area, summing heights per column
     * the same way renderContent stacks them. Example at scale 1, with the card 300 units down its
     * column and contentH 251: desired is -(300 - 45.18) = -254.82.
     */
    private void scrollToCard(ModuleCard target) {
        float[] columns = {0f, 0f};
        for (ModuleCard card : cards) {
            if (card == target) {
                float desired = -(columns[card.column] - contentH() * 0.18f);
                // The lower bound also allows the card's own column offset, because maxScroll
                // still comes from the previous frame's layout, which may be shorter than the
                // newly built list.
                this.scrollTarget = Math.max(-Math.max(maxScroll, columns[card.column]), Math.min(0f, desired));
                return;
            }
            columns[card.column] += card.currentHeight(scale) + GAP * scale;
        }
    }

    /**
     * Enter in the search field jumps to the first result. It switches to that module's category,
     * clears the search and rebuilds the category list, then expands, focuses, scrolls to and
     * highlights that card. Unlike selectCategory, this happens at once without the fade
     * transition.
     */
    private void focusSearchResult() {
        if (activeTool != null || cards.isEmpty()) return;
        ModuleCard target = cards.get(0);
        Module module = target.getModule();
        activeCategory = indexOf(module.getCategory());
        searchQuery = "";
        searchActive = false;
        closeCards();
        rebuildCards(0, System.currentTimeMillis() + 20L);
        // cardCache returns the same card object that was in the search list, now re-introduced
        // for the category list.
        target = cardCache.get(module);
        expandedCard = target;
        target.setExpanded(true);
        setFocusedCard(target);
        scrollToCard(target);
        target.highlight();
    }

    /**
     * Begins the close animation; repeated calls are ignored. State is captured before pending
     * binds are cleared and the picker is closed. method_25394 dismisses the screen once the
     * animation ends.
     */
    private void startClosing() {
        if (closing) return;
        captureTransientState();
        StencilUtil.resetRenderState();

        closing = true;
        EnoughSoundPlayer.playMenuClose();
        closeStart = System.currentTimeMillis();

        bindingModule = null;
        bindingSetting = null;
        if (picker != null) picker.close();
    }

    /**
     * Also saves state here, so a screen removed without startClosing is restored next time too.
     * It then closes the tool page.
     */
    @Override
    public void method_25432() {
        captureTransientState();
        toolPage.close();
        StencilUtil.resetRenderState();
        super.method_25432();
    }

    /**
     * Writes the static snapshot at most once per opening. The category index is clamped into
     * range. scrollTarget is saved rather than scrollOffset, so a scroll still in progress is
     * restored at its destination.
     */
    private void captureTransientState() {
        if (transientStateCaptured) return;
        transientStateCaptured = true;
        Category category = categories.length == 0
                ? null
                : categories[Math.max(0, Math.min(categories.length - 1, activeCategory))];
        String expandedModuleId = expandedCard == null ? null : expandedCard.getModule().getId();
        ModuleCard.TransientState cardState = expandedCard == null ? null : expandedCard.captureTransientState();
        transientState = new TransientMenuState(
                System.currentTimeMillis(),
                category,
                activeTool,
                searchQuery,
                scrollTarget,
                expandedModuleId,
                cardState);
    }

    private void restoreTransientState(TransientMenuState state) {
        // Sets both offset and target, so the list appears at the saved position without
        // animating. Only the saved module's card is expanded, and only if it survived the
        // restored category and search filter; otherwise nothing is expanded.
        scrollOffset = scrollTarget = state.scrollTarget();
        if (activeTool != null || state.expandedModuleId() == null) return;
        for (Map.Entry<Module, ModuleCard> entry : cardCache.entrySet()) {
            if (!entry.getKey().getId().equals(state.expandedModuleId())) continue;
            ModuleCard card = entry.getValue();
            if (!cards.contains(card)) return;
            expandedCard = card;
            card.restoreTransientState(state.cardState());
            setFocusedCard(card);
            return;
        }
    }

    /**
     * Returns the snapshot if it is at most 20,000 ms old. An expired snapshot is discarded so it
     * cannot be used later.
     */
    private static TransientMenuState recentTransientState() {
        TransientMenuState state = transientState;
        if (state == null) return null;
        if (System.currentTimeMillis() - state.savedAt() <= TRANSIENT_STATE_TTL_MS) return state;
        transientState = null;
        return null;
    }

    /**
     * Snapshot used to reopen the menu where it was left. expandedModuleId and cardState are null
     * when no card was expanded.
     */
    private record TransientMenuState(
            long savedAt,
            Category category,
            IntegratedToolPage.Type tool,
            String searchQuery,
            float scrollTarget,
            String expandedModuleId,
            ModuleCard.TransientState cardState
    ) {
    }

    /**
     * Mouse drags and scrolls, most clicks and non-search typing are ignored while closing and for
     * the first 230 ms after opening, most of the 320 ms open animation.
     */
    private boolean canInteract() {
        return !closing && System.currentTimeMillis() - openTime > 230;
    }

    /**
     * Keys go through a fixed order. A pending bind consumes any key, even Escape; then comes the
     * method_25441 plus F shortcut, then search editing, then closing the picker, then the active
     * tool page and the focused card. Only after all of these does Escape close the menu. Unlike
     * the mouse handlers, this method does not check canInteract.
     */
    @Override
    public boolean method_25404(int key, int scanCode, int modifiers) {
        // Escape, Delete and Backspace clear the bind, with -1 meaning no key for a module. Any
        // other key code is stored as is.
        if (bindingModule != null) {
            bindingModule.setKeyBind(isUnbindKey(key) ? -1 : key);
            bindingModule = null;
            EnoughSoundPlayer.playScroll();
            return true;
        }
        if (bindingSetting != null) {
            if (isUnbindKey(key)) bindingSetting.unbind(); else bindingSetting.set(key);
            bindingSetting = null;
            EnoughSoundPlayer.playScroll();
            return true;
        }
        if (method_25441() && key == GLFW.GLFW_KEY_F) {
            searchActive = true;
            return true;
        }
        // While searching, Escape leaves search and clears the query, Enter jumps to the first
        // result, and Backspace drops the last character. Other keys fall through to the checks
        // below. Lists are rebuilt only on category pages, because tool pages receive the query in
        // render.
        if (searchActive) {
            if (key == GLFW.GLFW_KEY_ESCAPE) {
                searchActive = false;
                if (!searchQuery.isEmpty()) {
                    searchQuery = "";
                    if (activeTool == null) rebuildCards(0, System.currentTimeMillis() - 100L);
                }
                return true;
            }
            if (key == GLFW.GLFW_KEY_ENTER || key == GLFW.GLFW_KEY_KP_ENTER) {
                focusSearchResult();
                return true;
            }
            if (key == GLFW.GLFW_KEY_BACKSPACE) {
                if (!searchQuery.isEmpty()) {
                    searchQuery = searchQuery.substring(0, searchQuery.length() - 1);
                    typedCharIndex = -1;
                    if (activeTool == null) rebuildCards(0, System.currentTimeMillis() - 90L);
                    EnoughSoundPlayer.playScroll();
                }
                return true;
            }
        }
        // Escape closes an open picker before it can reach the focused card or close the menu.
        if (picker != null && !picker.isClosing() && key == GLFW.GLFW_KEY_ESCAPE) {
            picker.close();
            return true;
        }
        if (activeTool != null && toolPage.keyPressed(key)) return true;
        if (focusedCard != null && focusedCard.keyPressed(key)) return true;
        if (key == GLFW.GLFW_KEY_ESCAPE) {
            startClosing();
            return true;
        }
        return super.method_25404(key, scanCode, modifiers);
    }

    /**
     * While searching, each non-control character is appended up to 40 characters, and every
     * character is consumed, even past the limit or during the input lock. typedCharIndex marks
     * the new character for the input animation. The card list is rebuilt with an intro start 90
     * ms in the past.
     */
    @Override
    public boolean method_25400(char chr, int modifiers) {
        if (searchActive) {
            if (!Character.isISOControl(chr) && searchQuery.length() < 40) {
                typedCharIndex = searchQuery.length();
                typedCharStartMs = System.currentTimeMillis();
                searchQuery += chr;
                if (activeTool == null) rebuildCards(0, System.currentTimeMillis() - 90L);
                EnoughSoundPlayer.playScroll();
            }
            return true;
        }
        if (!canInteract()) return true;
        if (activeTool != null && toolPage.charTyped(chr)) return true;
        if (focusedCard != null && focusedCard.charTyped(chr)) return true;
        return super.method_25400(chr, modifiers);
    }

    /**
     * Clicks are handled in virtual units in this order: pending bind, input lock, picker,
     * sidebar, search field, content area, and finally outside the window. A pending bind stores
     * the mouse button through BindKeyUtil even during the first 230 ms, and no button acts as
     * unbind here.
     */
    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        float mx = ScreenScaleUtil.screenToVirtual(mouseX);
        float my = ScreenScaleUtil.screenToVirtual(mouseY);
        if (bindingModule != null) {
            bindingModule.setKeyBind(BindKeyUtil.mouseButtonToCode(button));
            bindingModule = null;
            EnoughSoundPlayer.playScroll();
            return true;
        }
        if (bindingSetting != null) {
            bindingSetting.set(BindKeyUtil.mouseButtonToCode(button));
            bindingSetting = null;
            EnoughSoundPlayer.playScroll();
            return true;
        }
        if (!canInteract()) return true;
        // Right-click closes the picker, and a click the picker handles stops here. Any other
        // click closes it; a left click is also consumed so it does not act on what lies under the
        // popup.
        if (picker != null && !picker.isClosing()) {
            if (button == 1) { picker.close(); return true; }
            if (picker.mouseClicked(mx, my, button)) return true;
            picker.close();
            if (button == 0) return true;
        }
        // Any click inside the sidebar is consumed, whether or not it lands on a row. The row
        // rectangles match renderSidebar.
        float sw = SIDEBAR_W * scale;
        if (hit(mx, my, windowX, windowY, sw, windowH)) {
            float rowH = NAV_ROW_H * scale;
            float categoryY = windowY + NAV_CATEGORY_Y * scale;
            for (int i = 0; i < categories.length; i++) if (hit(mx, my, windowX + 8f * scale, categoryY + i * rowH, sw - 16f * scale, rowH)) { selectCategory(i); return true; }
            float toolsY = windowY + NAV_TOOLS_Y * scale;
            float toolRowH = NAV_TOOL_ROW_H * scale;
            List<IntegratedToolPage.Type> types = visibleTools();
            int visibleToolCount = types.size();
            for (int i = 0; i < visibleToolCount; i++) if (hit(mx, my, windowX + 8f * scale, toolsY + i * toolRowH, sw - 16f * scale, toolRowH)) { if (i < types.size()) selectTool(types.get(i)); return true; }
            return true;
        }
        // Same field rectangle as renderHeader. Clicking it starts search and drops card focus.
        float fieldW = 118f * scale;
        float fieldH = 19f * scale;
        float fieldX = windowX + windowW - fieldW - 12f * scale;
        float fieldY = windowY + (HEADER_H * scale - fieldH) * 0.5f;
        if (hit(mx, my, fieldX, fieldY, fieldW, fieldH)) { searchActive = true; setFocusedCard(null); return true; }
        // The content hit area is padded like the scissor rectangle in renderContent. A click in
        // it ends search, and with a tool active it goes to the tool page. Otherwise the first
        // card containing the point takes focus and becomes the drag target when its mouseClicked
        // returns true. A click on empty space clears focus.
        if (hit(mx, my, contentX() - 2f * scale, contentY() - 3f * scale, contentW() + 4f * scale, contentH() + 6f * scale)) {
            if (activeTool != null) { searchActive = false; return toolPage.mouseClicked(mx, my, button); }
            searchActive = false;
            for (ModuleCard card : cards) if (card.contains(mx, my, scale)) { setFocusedCard(card); if (card.mouseClicked(mx, my, button, scale)) dragCard = card; return true; }
            setFocusedCard(null);
            return true;
        }

        // Clicks outside the window drop card and tool focus. Clicks inside the window that hit
        // none of the regions above reach the superclass without changing focus.
        if (!hit(mx, my, windowX, windowY, windowW, windowH)) {
            setFocusedCard(null);
            toolPage.clearFocus();
        }
        return super.method_25402(mouseX, mouseY, button);
    }

    /**
     * Release reaches the picker and the drag card without a canInteract check, so dragCard is
     * always cleared on release.
     */
    @Override
    public boolean method_25406(double mouseX, double mouseY, int button) {
        float mx = ScreenScaleUtil.screenToVirtual(mouseX);
        float my = ScreenScaleUtil.screenToVirtual(mouseY);
        if (picker != null) {
            picker.mouseReleased();
        }
        if (dragCard != null) {
            dragCard.mouseReleased(mx, my, button, scale);
            dragCard = null;
        }
        if (activeTool != null && toolPage.mouseReleased(button)) return true;
        return super.method_25406(mouseX, mouseY, button);
    }

    /**
     * Drags go to the picker first, then the card that accepted the press, then the tool page.
     * Tool-page deltas are divided by fixedScreenScale to turn screen movement into virtual units,
     * matching the positions.
     */
    @Override
    public boolean method_25403(double mouseX, double mouseY, int button, double deltaX, double deltaY) {
        if (!canInteract()) return true;
        float mx = ScreenScaleUtil.screenToVirtual(mouseX);
        float my = ScreenScaleUtil.screenToVirtual(mouseY);
        if (picker != null && !picker.isClosing() && picker.mouseDragged(mx, my)) {
            return true;
        }
        if (dragCard != null && dragCard.mouseDragged(mx, my, scale)) return true;
        if (activeTool != null && toolPage.mouseDragged(mx, my, button, (float) deltaX / fixedScreenScale, (float) deltaY / fixedScreenScale)) return true;
        return super.method_25403(mouseX, mouseY, button, deltaX, deltaY);
    }

    /**
     * Over the content area, a tool page takes the whole scroll. Otherwise a card under the
     * pointer gets the first chance, and the list scrolls only if no card consumes it.
     */
    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        if (!canInteract()) return true;
        float mx = ScreenScaleUtil.screenToVirtual(mouseX);
        float my = ScreenScaleUtil.screenToVirtual(mouseY);
        if (hit(mx, my, contentX() - 2f * scale, contentY() - 3f * scale, contentW() + 4f * scale, contentH() + 6f * scale)) {
            if (activeTool != null) return toolPage.mouseScrolled(mx, my, verticalAmount);
            for (ModuleCard card : cards) if (card.contains(mx, my, scale) && card.mouseScrolled(mx, my, verticalAmount, scale)) return true;
            // Each wheel step moves 22 scaled units, and positive amounts move toward 0, the top.
            // Example at scale 1: scrolling down two steps from 0 gives -44, clamped at -maxScroll
            // from the last frame.
            scrollTarget += (float) verticalAmount * 22f * scale;
            scrollTarget = Math.max(-this.maxScroll, Math.min(0f, scrollTarget));
            return true;
        }
        return super.method_25401(mouseX, mouseY, horizontalAmount, verticalAmount);
    }

    private int categoryCount(Category category) {
        int count = 0;
        for (Module module : cardCache.keySet()) if (module.getCategory() == category) count++;
        return count;
    }

    /**
     * Keys that clear a bind instead of being assigned as one.
     */
    private static boolean isUnbindKey(int key) {
        return key == GLFW.GLFW_KEY_ESCAPE || key == GLFW.GLFW_KEY_DELETE || key == GLFW.GLFW_KEY_BACKSPACE;
    }

    /**
     * Inclusive on all four edges, so a point on a boundary shared by two rows hits the first row
     * checked.
     */
    private static boolean hit(float mx, float my, float x, float y, float w, float h) {
        return mx >= x && mx <= x + w && my >= y && my <= y + h;
    }

    /**
     * Centres text by the renderer's reported text height for that size and weight, not by the
     * font size itself.
     */
    private static float centeredTextY(float boxY, float boxHeight, float fontSize, CustomFontRenderer.FontWeight weight) {
        return boxY + (boxHeight - CustomFontRenderer.getTextHeight(fontSize, weight)) * 0.5f;
    }

    /**
     * Linear progress from 0 to 1 over duration, starting at start: 0 before start and 1 after the
     * end.
     */
    private static float intro(long now, long start, long duration) {
        return clamp((float) (now - start) / duration);
    }

    private static float clamp(float value) {
        return Math.max(0f, Math.min(1f, value));
    }
}
