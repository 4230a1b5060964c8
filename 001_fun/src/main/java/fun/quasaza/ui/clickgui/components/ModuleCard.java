/*
 * Draws one module as a card in the click GUI and turns mouse and keyboard input into changes on
 * that module and its settings. The card has a fixed header row (name, scrolling description, bind
 * icon, gear and toggle) and a settings body whose height follows a timed expansion animation.
 * render, renderSettings, findSetting and contentHeight all walk displaySettings() in the same
 * order with the same rowHeight values, so drawn rows and clickable rows line up. Per-setting
 * animation values live in maps keyed by the Setting object and are moved toward their targets
 * each frame by RenderUtil.animate. The x, y and width given to setPosition drive all layout, and
 * keyPressed and charTyped only act while a text field or item search field has focus.
 */
package fun.quasaza.ui.clickgui.components;

import fun.quasaza.systems.modules.Module;
import fun.quasaza.systems.modules.api.ModuleManager;
import fun.quasaza.systems.modules.settings.BezierSetting;
import fun.quasaza.systems.modules.settings.BindSetting;
import fun.quasaza.systems.modules.settings.BooleanSetting;
import fun.quasaza.systems.modules.settings.ClickSetting;
import fun.quasaza.systems.modules.settings.ColorSetting;
import fun.quasaza.systems.modules.settings.ItemSelectSetting;
import fun.quasaza.systems.modules.settings.ModeSetting;
import fun.quasaza.systems.modules.settings.MultiItemSelectSetting;
import fun.quasaza.systems.modules.settings.RangeSetting;
import fun.quasaza.systems.modules.settings.SelectSetting;
import fun.quasaza.systems.modules.settings.Setting;
import fun.quasaza.systems.modules.settings.SliderSetting;
import fun.quasaza.systems.modules.settings.StringSetting;
import fun.quasaza.ui.clickgui.MenuScreen;
import fun.quasaza.utils.font.CustomFontRenderer;
import fun.quasaza.utils.render.RenderUtil;
import fun.quasaza.utils.render.StencilUtil;
import fun.quasaza.utils.sound.EnoughSoundPlayer;
import fun.quasaza.utils.system.BindKeyUtil;
import fun.quasaza.utils.system.ClientLanguage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_1799;
import net.minecraft.class_332;
import net.minecraft.class_7833;

/**
 * One instance per module card; the MenuScreen owns it and forwards render, mouse and key events
 * to it.
 */
public final class ModuleCard {
    /**
     * Layout sizes are in unscaled units: drawing multiplies them by scale, and hit tests divide
     * mouse offsets by scale before comparing against them.
     */
    private static final float HEADER_H = 41.0f;
    private static final float DROPDOWN_LABEL_H = 12.5f;
    /**
     * Height of a dropdown row while shut: 12.5 for the label plus 16.5 for the header plus 2 of
     * padding gives 31, and option rows start at this offset in both renderDropdownOptions and
     * dropdownOptionIndex.
     */
    private static final float DROPDOWN_CLOSED_H = 31.0f;
    private static final float DROPDOWN_HEADER_H = 16.5f;
    private static final float DROPDOWN_OPTION_H = 13.5f;
    private static final float CHOICE_LABEL_H = 12.5f;
    private static final float CHOICE_HEADER_H = 16.5f;
    /**
     * Item choice rows use the same 31-unit closed height; when open, a 17-unit search field plus
     * 2 of gap sits at that offset and option rows of 15 units follow it.
     */
    private static final float CHOICE_CLOSED_H = 31.0f;
    private static final float CHOICE_SEARCH_H = 17.0f;
    private static final float CHOICE_OPTION_H = 15.0f;
    /**
     * The slider track starts 4 units in and ends 4 units before the row's right edge, so progress
     * is (localX - 4) / (w - 8); for w = 150 and localX = 75 that is 71 / 142 = 0.5.
     */
    private static final float SLIDER_TRACK_X = 4.0f;
    private static final float SLIDER_TRACK_RIGHT = 4.0f;
    private static final String ICON_GEAR = String.valueOf('\uF102');
    private static final String ICON_BIND = String.valueOf('\uF105');

    private final Module module;
    private final MenuScreen screen;
    /**
     * These per-setting maps are keyed by the Setting object and gain an entry the first time a
     * setting is drawn or used; only dropdownAnimations is ever cleared, in restoreTransientState.
     */
    private final Map<Setting<?>, Float> hoverAnimations = new HashMap<>();
    private final Map<Setting<?>, Float> valueAnimations = new HashMap<>();
    private final Map<Setting<?>, Float> secondaryAnimations = new HashMap<>();
    private final Map<Setting<?>, Float> choiceAnimations = new HashMap<>();
    private final Map<Setting<?>, Float> dropdownAnimations = new HashMap<>();
    /**
     * booleanStates keeps the value seen on the previous frame so renderBoolean can notice changes
     * made from anywhere and stamp booleanChangedAt for the toggle pulse.
     */
    private final Map<Setting<?>, Boolean> booleanStates = new HashMap<>();
    private final Map<Setting<?>, Long> booleanChangedAt = new HashMap<>();
    /**
     * Keyed by the string built in control(), so one map holds hover, selection and focus
     * animations for every setting, option and channel.
     */
    private final Map<String, Float> controlAnimations = new HashMap<>();
    /**
     * optionScroll holds the integer index of the first visible item option; smoothOptionScroll is
     * a float that chases it so the list glides between rows.
     */
    private final Map<Setting<?>, Integer> optionScroll = new HashMap<>();
    private final Map<Setting<?>, Float> smoothOptionScroll = new HashMap<>();
    /**
     * Index of the last typed character and when it was typed, passed to
     * RenderUtil.drawAnimatedInputText to animate the newest character.
     */
    private final Map<Setting<?>, Integer> typedIndices = new HashMap<>();
    private final Map<Setting<?>, Long> typedAt = new HashMap<>();

    /**
     * Set by the screen; beginIntro uses it to pick the intro direction when none is given (column
     * 0 gives -1, any other gives 1).
     */
    public int column;
    private float x;
    private float y;
    private float width;
    /**
     * Where the card was last drawn, including the intro offset; contains and findSetting use
     * these rather than x and y so clicks match what is on screen.
     */
    private float drawX;
    private float drawY;
    private float hover;
    private float gearHover;
    private float bindHover;
    private float bindIconX;
    /**
     * Header hit boxes are remembered from the last renderHeader call; mouseClicked reuses
     * bindIconX and bindHitW, so they start at a 12-unit default until the first frame.
     */
    private float bindHitW = 12.0f;
    private float toggleAnimation;
    private boolean lastEnabled;
    private long toggleChangedAt;
    /**
     * expansionValue() recomputes the body's open fraction from from, target, start time and
     * duration; a duration of 1 with a start time of 0 makes a new card read as already settled at
     * its target of 0.
     */
    private float expansionValue;
    private float expansionFrom;
    private float expansionTarget;
    private long expansionStartedAt;
    private long expansionDuration = 1L;
    /**
     * Only ever assigned zero in this class, so findSetting's row origin is the same as the one
     * renderSettings draws at.
     */
    private float bodyScroll;
    private float bodyScrollTarget;
    private boolean expanded;
    /**
     * render measures the 360 ms intro from introStart; while it is 0 the elapsed time is huge and
     * the intro is already complete.
     */
    private long introStart;
    private int introDirection;
    private long highlightAt;
    private long feedbackShadowAt;
    /**
     * Starts true so the first render stamps viewportEnteredAt; tickOffscreen sets it again so the
     * next render restamps it.
     */
    private boolean wasOffscreen = true;
    private long viewportEnteredAt;
    private long descriptionHoverAt;
    private float descriptionOffset;

    /**
     * Set by a mouse press on a slider, range or bezier and cleared on any release; mouseDragged
     * keeps updating this setting even when the cursor leaves its row.
     */
    private Setting<?> activeDrag;
    /**
     * rangeHandle is 0 for the low end and 1 for the high end; bezierHandle is 0 for the first
     * control point and 1 for the second.
     */
    private int rangeHandle;
    private int bezierHandle;
    /**
     * At most one of these has keyboard focus at a time: editingString for a text setting,
     * editingChoice for an item search query.
     */
    private StringSetting editingString;
    private Setting<?> editingChoice;
    /**
     * The single dropdown or item list that is open; opening another replaces it, which drives the
     * open/close animations of both.
     */
    private Setting<?> openChoice;

    /**
     * Seeds the toggle animation and lastEnabled from the current state so the first frame neither
     * animates the switch nor stamps toggleChangedAt.
     */
    public ModuleCard(Module module, MenuScreen screen) {
        this.module = module;
        this.screen = screen;
        this.toggleAnimation = module.isEnabled() ? 1.0f : 0.0f;
        this.lastEnabled = module.isEnabled();
    }

    public Module getModule() {
        return module;
    }

    /**
     * Saves the id of the open dropdown and its scroll row so a rebuilt card can reopen it; with
     * nothing open the id is null and the scroll 0.
     */
    public TransientState captureTransientState() {
        String openSettingId = openChoice == null ? null : openChoice.getId();
        int savedOptionScroll = openChoice == null ? 0 : optionScroll.getOrDefault(openChoice, 0);
        return new TransientState(openSettingId, savedOptionScroll);
    }

    /**
     * Forces the card fully expanded with no animation by setting value, from and target to 1 with
     * a 1 ms duration, then reopens the saved setting only if the module still has it and it is
     * visible.
     */
    public void restoreTransientState(TransientState state) {
        expanded = true;
        expansionValue = 1.0f;
        expansionFrom = 1.0f;
        expansionTarget = 1.0f;
        expansionStartedAt = System.currentTimeMillis();
        expansionDuration = 1L;
        openChoice = null;
        dropdownAnimations.clear();
        if (state == null || state.openSettingId() == null) {
            return;
        }
        Setting<?> setting = module.getSettingById(state.openSettingId());
        if (setting == null || !setting.isVisible()) {
            return;
        }
        openChoice = setting;
        // Presetting the dropdown animation to 1 shows the list already open; item choices have no
        // choiceAnimations entry on a fresh card, so choiceProgress starts at its target of 1 too.
        dropdownAnimations.put(setting, 1.0f);
        // A saved scroll of 0 is not written because optionScroll already defaults to 0.
        if (state.optionScroll() > 0) optionScroll.put(setting, state.optionScroll());
    }

    public record TransientState(String openSettingId, int optionScroll) {}

    /**
     * A direction of 0 means pick by column; viewportEnteredAt is set 260 ms before start so the
     * card counts as having entered the viewport before its intro begins.
     */
    public void beginIntro(long start, int direction) {
        introStart = start;
        introDirection = direction == 0 ? (column == 0 ? -1 : 1) : direction;
        wasOffscreen = false;
        viewportEnteredAt = start - 260L;
    }

    /**
     * drawX and drawY are seeded only while both are still zero, which gives hit tests a position
     * before the first render; render overwrites them every frame.
     */
    public void setPosition(float x, float y, float width) {
        this.x = x;
        this.y = y;
        this.width = width;
        if (drawX == 0.0f && drawY == 0.0f) {
            drawX = x;
            drawY = y;
        }
    }

    /**
     * Starts the new animation from the current animated value, so reversing mid-way continues
     * smoothly instead of jumping; opening takes 370 ms and closing 270 ms.
     */
    public void setExpanded(boolean expanded) {
        float current = expansionValue();
        this.expanded = expanded;
        expansionFrom = current;
        expansionTarget = expanded ? 1.0f : 0.0f;
        expansionStartedAt = System.currentTimeMillis();
        expansionDuration = expanded ? 370L : 270L;
        // Collapsing drops text focus and any open dropdown so no hidden field keeps receiving
        // keys.
        if (!expanded) {
            clearFocus();
            openChoice = null;
            bodyScrollTarget = 0.0f;
        }
    }

    public void highlight() {
        highlightAt = System.currentTimeMillis();
    }

    public void clearFocus() {
        editingString = null;
        editingChoice = null;
    }

    /**
     * Unscaled body width is the card width (or the screen's column width before setPosition)
     * divided by scale, minus 16 of row padding, never below 150; for width 400 and scale 2 that
     * is 184.
     */
    public float currentHeight(float scale) {
        float baseWidth = Math.max(150.0f, (width > 0.0f ? width : screen.colWidth()) / Math.max(0.01f, scale) - 16.0f);
        float total = contentHeight(baseWidth);
        // Only negatives are clamped, so the overshoot of easeOutBack while opening can make the
        // card briefly taller than fully open; with content 60, e = 1 and scale 2 the height is
        // (41 + 62) * 2 = 206.
        float e = Math.max(0.0f, expansionValue());
        return (HEADER_H + (total + 2.0f) * e) * scale;
    }

    /**
     * Tests against the drawn position and the current animated height, so the hit area shrinks
     * and grows with the expansion.
     */
    public boolean contains(float mouseX, float mouseY, float scale) {
        return mouseX >= drawX && mouseX <= drawX + width && mouseY >= drawY && mouseY <= drawY + currentHeight(scale);
    }

    // Keeps the expansion animation advancing while the card is not drawn
    public void tickOffscreen() {
        // Called for its side effect: expansionValue() stores the eased value, so an animation
        // that finishes offscreen settles to its target.
        expansionValue(); 
        bodyScrollTarget = 0.0f;
        bodyScroll = 0.0f;
        wasOffscreen = true;
    }

    /**
     * Frame order matters: the dropdown animations advance before currentHeight reads row heights,
     * and the header is drawn before the settings body so the body sits on top of the card
     * background.
     */
    public void render(net.minecraft.class_332 context, float scale, int mouseX, int mouseY, float parentAlpha, long now) {
        if (wasOffscreen) {
            wasOffscreen = false;
            viewportEnteredAt = now;
        }
        // Intro progress runs 0 to 1 over 360 ms from introStart and is clamped, so frames before
        // introStart draw nothing revealed.
        float intro = clamp((now - introStart) / 360.0f);
        // Intro reveal + slight downward rise
        float reveal = intro;
        drawX = x;
        // The card starts 14 scaled units below its slot and rises into place; at intro 0 the
        // offset is 14 * scale, at intro 1 it is 0.
        drawY = y + (1.0f - RenderUtil.easeOutQuart(reveal)) * 14.0f * scale;
        float alpha = parentAlpha * RenderUtil.easeOutExpo(reveal);
        float frame = RenderUtil.getFrameDelta();

        // Must run before currentHeight so the dropdown rows contribute this frame's heights to
        // the card height.
        updateDropdownAnimations(frame);
        float height = currentHeight(scale);
        boolean hovered = contains(mouseX, mouseY, scale);
        hover = RenderUtil.animate(hover, hovered ? 1.0f : 0.0f, 0.28f, frame);

        // Catches enable changes made anywhere, not just through this card, and stamps the time
        // that renderAnimatedToggle uses for its pulse.
        if (lastEnabled != module.isEnabled()) {
            lastEnabled = module.isEnabled();
            toggleChangedAt = now;
        }
        toggleAnimation = RenderUtil.animate(toggleAnimation, module.isEnabled() ? 1.0f : 0.0f, 0.21f, frame);
        bodyScrollTarget = 0.0f;
        bodyScroll = 0.0f;

        // Brief pulsing highlight after highlight() is called
        float highlight = 0.0f;
        // Lasts 850 ms after highlight(); the sine term goes through one and a half cycles while
        // the eased factor fades it out, so the overlay flashes and dies away.
        if (now - highlightAt < 850L) {
            float p = (now - highlightAt) / 850.0f;
            highlight = (1.0f - RenderUtil.easeOutCubic(p)) *
                    (0.5f + 0.5f * (float) Math.sin(p * Math.PI * 3.0));
        }

        // Hover only blends 72 percent of the way toward the hover colour, keeping the card from
        // reaching the full hover tint.
        int cardColor = RenderUtil.lerpColor(
                RenderUtil.withAlpha(MenuScreen.CARD_BG, 0.93f * alpha),
                RenderUtil.withAlpha(MenuScreen.CARD_HOVER, 0.97f * alpha), hover * 0.72f);
        RenderUtil.drawRoundedRect(context, drawX, drawY, width, height, 8.5f * scale, cardColor);
        if (highlight > 0.01f) {
            RenderUtil.drawRoundedRect(context, drawX + 0.7f * scale, drawY + 0.7f * scale,
                    width - 1.4f * scale, height - 1.4f * scale, 7.8f * scale,
                    RenderUtil.withAlpha(MenuScreen.CARD_HOVER, 0.18f * highlight * alpha));
        }
        // The shimmer stripe and pulsing outline are drawn only for the module whose id is
        // "optimization".
        if ("optimization".equals(module.getId())) {
            renderPremiumShimmer(context, height, scale, alpha, now);
        }
        renderHeader(context, scale, mouseX, mouseY, alpha, now);
        // The body is skipped once the clamped expansion is below 0.005, and its alpha follows an
        // eased curve of the expansion so rows fade in as the card opens.
        float expand = clamp(expansionValue());
        if (expand > 0.005f) {
            renderSettings(context, scale, mouseX, mouseY, alpha * RenderUtil.easeOutQuad(expand), expand);
        }
    }

    /**
     * A diagonal light stripe sweeps across the card every 2800 ms: its center travels from 38
     * scaled units left of the card to 38 past its right edge, and its two gradient halves meet at
     * the center.
     */
    private void renderPremiumShimmer(net.minecraft.class_332 context, float height, float scale, float alpha, long now) {
        float phase = (now % 2800L) / 2800.0f;
        float travel = width + 76.0f * scale;
        float centerX = drawX - 38.0f * scale + travel * RenderUtil.easeInOutCubic(phase);
        float stripeWidth = 18.0f * scale;
        context.method_51452();
        // The scissor region is the card rectangle, so the rotated stripe, which is 52 units
        // taller than the card, is cut to the card's shape.
        StencilUtil.enableScissor(drawX, drawY, width, height);
        context.method_51448().method_22903();
        context.method_51448().method_46416(centerX, drawY + height * 0.5f, 0.0f);
        // The stripe is drawn around the origin after moving to its center, so the -17 degree
        // rotation tilts it in place.
        context.method_51448().method_22907(class_7833.field_40718.rotationDegrees(-17.0f));
        float stripeHeight = height + 52.0f * scale;
        RenderUtil.drawRoundedGradientH(context, -stripeWidth, -stripeHeight * 0.5f, stripeWidth, stripeHeight,
                3.0f * scale, RenderUtil.withAlpha(0x00FFFFFF, 0.0f), RenderUtil.withAlpha(0x00FFFFFF, 0.115f * alpha));
        RenderUtil.drawRoundedGradientH(context, 0.0f, -stripeHeight * 0.5f, stripeWidth, stripeHeight,
                3.0f * scale, RenderUtil.withAlpha(0x00FFFFFF, 0.115f * alpha), RenderUtil.withAlpha(0x00FFFFFF, 0.0f));
        context.method_51448().method_22909();
        context.method_51452();
        StencilUtil.disableScissor();

        // The outline alpha pulses between 0.13 and 0.20 of the card alpha, following a sine of
        // now / 430.
        float pulse = 0.5f + 0.5f * (float) Math.sin(now / 430.0);
        RenderUtil.drawRoundedOutline(context, drawX + 0.55f * scale, drawY + 0.55f * scale,
                width - 1.1f * scale, height - 1.1f * scale, 8.0f * scale, 0.65f * scale,
                RenderUtil.withAlpha(MenuScreen.ACCENT_LIGHT, alpha * (0.13f + pulse * 0.07f)));
    }

    /**
     * Header controls are laid out from the right: the 18-unit toggle sits 9 units from the edge
     * and the gear 11 units left of the toggle; for width 200 at scale 1 and drawX 0 that puts the
     * toggle at 173 and the gear at 162.
     */
    private void renderHeader(net.minecraft.class_332 context, float scale, int mouseX, int mouseY, float alpha, long now) {
        boolean blocked = ModuleManager.getInstance().isBlocked(module);
        boolean available = !blocked && module.isAvailable();
        float headerH = HEADER_H * scale;
        float toggleW = 18.0f * scale;
        float toggleH = 9.0f * scale;
        float toggleX = drawX + width - 9.0f * scale - toggleW;
        float toggleY = drawY + (HEADER_H * scale - toggleH) * 0.5f;

        // Without settings the gear is not drawn, and the name, bind icon and description may
        // extend up to the toggle instead.
        boolean hasSettings = !displaySettings().isEmpty();
        float gearX = toggleX - 11.0f * scale;
        gearHover = RenderUtil.animate(gearHover, hit(mouseX, mouseY,
                gearX - 5.0f * scale, drawY + 4.0f * scale, 11.0f * scale, 20.0f * scale) ? 1.0f : 0.0f,
                0.31f, RenderUtil.getFrameDelta());

        float nameX = drawX + 10.0f * scale;
        float nameSize = 7.6f * scale;
        // While the screen is waiting for a key for this module the bind label shows "...",
        // otherwise the key name, or nothing when the bind is -1.
        boolean moduleBinding = screen.isBindingModule(module);
        boolean hasBind = module.getKeyBind() != -1;
        String bindLabel = moduleBinding ? "..." : (hasBind ? BindKeyUtil.getBindName(module.getKeyBind()) : "");
        float bindLabelW = bindLabel.isEmpty() ? 0.0f : CustomFontRenderer.getTextWidth(bindLabel, 5.2f * scale,
                CustomFontRenderer.FontWeight.SEMIBOLD);
        // The name's width budget leaves 21 scaled units plus the bind label's width for the bind
        // icon, so a long name is trimmed rather than pushed under the icon.
        float nameMax = (hasSettings ? gearX : toggleX) - nameX - (21.0f * scale + bindLabelW);
        String name = CustomFontRenderer.trimToWidth(module.getName(), nameMax, nameSize,
                CustomFontRenderer.FontWeight.SEMIBOLD);
        float nameWidth = CustomFontRenderer.getTextWidth(name, nameSize, CustomFontRenderer.FontWeight.SEMIBOLD);
        float bindLimit = (hasSettings ? gearX : toggleX) - 10.0f * scale;
        // The bind icon follows the name by 7 units but never crosses the limit 10 units left of
        // the gear or toggle, minus the label width.
        bindIconX = Math.min(bindLimit - bindLabelW - 4.0f * scale, nameX + nameWidth + 7.0f * scale);
        // Stored for mouseClicked, which reuses this width so the clickable area covers the icon
        // and its key label.
        bindHitW = 12.0f * scale + bindLabelW;
        bindHover = RenderUtil.animate(bindHover, hit(mouseX, mouseY,
                bindIconX - 6.0f * scale, drawY + 2.0f * scale, bindHitW, 20.0f * scale) ? 1.0f : 0.0f,
                0.31f, RenderUtil.getFrameDelta());

        // The name is greyed out and faded only when the module can't be used and is also off; an
        // enabled module keeps the bright colour.
        CustomFontRenderer.drawText(context, name, nameX, drawY + 7.4f * scale, nameSize,
                RenderUtil.withAlpha(!available && !module.isEnabled() ? 0xFF7D778A : 0xFFF4F1FA,
                alpha * (!available && !module.isEnabled() ? 0.55f : 0.98f)), CustomFontRenderer.FontWeight.SEMIBOLD);

        float descriptionX = drawX + 10.0f * scale;
        float descriptionRight = (hasSettings ? gearX : toggleX) - 7.0f * scale;
        // The description always gets at least 36 scaled units of width even when the right-hand
        // controls crowd it.
        renderDescription(context, module.getDescription(), descriptionX, drawY + 19.9f * scale,
                Math.max(36.0f * scale, descriptionRight - descriptionX), scale, mouseX, mouseY, alpha, now);

        CustomFontRenderer.drawCenteredText(context, ICON_BIND, bindIconX, drawY + 7.1f * scale, 10.0f * scale,
                RenderUtil.lerpColor(RenderUtil.withAlpha(0xFF7D778A, 0.72f * alpha),
                        RenderUtil.withAlpha(moduleBinding ? MenuScreen.ACCENT_LIGHT : 0xFFF4F1FA, alpha),
                        Math.max(bindHover, moduleBinding ? 1.0f : 0.0f)),
                CustomFontRenderer.FontWeight.SOLAR_ICONS);
        if (!bindLabel.isEmpty()) {
            CustomFontRenderer.drawText(context, bindLabel, bindIconX + 7.0f * scale, drawY + 9.8f * scale, 5.2f * scale,
                    RenderUtil.withAlpha(moduleBinding ? MenuScreen.ACCENT_LIGHT : 0xFFB9B3C7,
                            alpha * (0.88f + bindHover * 0.12f)), CustomFontRenderer.FontWeight.SEMIBOLD);
        }

        if (hasSettings) {
            CustomFontRenderer.drawCenteredText(context, ICON_GEAR, gearX, drawY + 15.1f * scale, 9.0f * scale,
                    RenderUtil.lerpColor(RenderUtil.withAlpha(0xFF7D778A, 0.74f * alpha),
                            RenderUtil.withAlpha(expanded ? MenuScreen.ACCENT_LIGHT : 0xFFF4F1FA, alpha),
                            Math.max(gearHover, expanded ? 0.72f : 0.0f)),
                    CustomFontRenderer.FontWeight.SOLAR_ICONS);
        }

        renderAnimatedToggle(context, toggleX, toggleY, toggleW, toggleH, toggleAnimation,
                module.isEnabled(), toggleChangedAt, scale, alpha);
    }

    // Overflowing descriptions fade at the edges and pan back and forth while the card is hovered.
    private void renderDescription(net.minecraft.class_332 context, String description, float x, float y,
                                   float available, float scale, int mouseX, int mouseY, float alpha, long now) {
        // Panning only starts when the text is wider than its box and the card is hovered; the
        // first hovered frame stamps descriptionHoverAt as the start of the cycle.
        float fontSize = 6.35f * scale;
        float fullWidth = CustomFontRenderer.getTextWidth(description, fontSize, CustomFontRenderer.FontWeight.SEMIBOLD);
        boolean overflow = fullWidth > available;
        boolean hovered = overflow && contains(mouseX, mouseY, scale);
        if (hovered && descriptionHoverAt == 0L) descriptionHoverAt = now;
        float targetOffset = 0.0f;
        // Pan distance is the overflow plus 8 scaled units so the last character clears the right
        // fade.
        float distance = Math.max(0.0f, fullWidth - available + 8.0f * scale);
        if (hovered) {
            // Travel time is 17 ms per unscaled unit of distance, clamped to 1150..2800 ms; a
            // distance of 40 at scale 1 gives 680, raised to 1150, while 100 gives 1700.
            long travel = Math.max(1150L, Math.min(2800L, (long) (distance * 17.0f / Math.max(scale, 0.01f))));
            long pause = 430L;
            // One cycle is pan out, pause 430 ms, pan back, pause 430 ms; the last pause falls
            // through every branch and leaves the target at 0.
            long cycle = travel * 2L + pause * 2L;
            long t = (now - descriptionHoverAt) % cycle;
            if (t < travel) {
                targetOffset = distance * RenderUtil.easeOutCubic((float) t / travel);
            } else if (t < travel + pause) {
                targetOffset = distance;
            } else if (t < travel * 2L + pause) {
                float p = (float) (t - travel - pause) / travel;
                targetOffset = distance * (1.0f - RenderUtil.easeOutCubic(p));
            }
        }
        // The offset eases toward the target faster while hovered (0.32) than while returning
        // (0.13).
        descriptionOffset = RenderUtil.animate(descriptionOffset, targetOffset, hovered ? 0.32f : 0.13f,
                RenderUtil.getFrameDelta());
        // Once the text has slid back within 0.05 scaled units, the offset snaps to 0 and the
        // start time is cleared so the next hover begins a fresh cycle.
        if (!hovered && descriptionOffset < 0.05f * scale) {
            descriptionOffset = 0.0f;
            descriptionHoverAt = 0L;
        }

        // The left fade grows with how far the text has slid, up to 10 units; the right fade
        // shrinks as less text remains hidden but keeps at least 3 units, up to 14.
        float leftFade = overflow ? Math.min(10.0f * scale, descriptionOffset * 0.75f) : 0.0f;
        float remaining = Math.max(0.0f, distance - descriptionOffset);
        float rightFade = overflow ? Math.min(14.0f * scale, remaining * 0.85f + 3.0f * scale) : 0.0f;
        CustomFontRenderer.drawTextWithFade(context, description, x - descriptionOffset, y, fontSize,
                RenderUtil.withAlpha(0xFF7D778A, 0.94f * alpha), CustomFontRenderer.FontWeight.SEMIBOLD,
                x, available, leftFade, rightFade);
    }

    /**
     * Rows are drawn inside a scissor region as tall as the revealed part of the body, so rows
     * below the animated edge are cut off as the card opens or closes.
     */
    private void renderSettings(net.minecraft.class_332 context, float scale, int mouseX, int mouseY, float alpha,
                                float expand) {
        float top = drawY + HEADER_H * scale;
        float baseWidth = width / scale - 16.0f;
        // Full content height times the expansion fraction; at expansion 0.5 with content 80 and
        // scale 1 only 40 units of rows are visible.
        float revealH = contentHeight(baseWidth) * scale * expand;
        bodyScrollTarget = 0.0f; // The settings body is not scrolled
        bodyScroll = 0.0f;

        RenderUtil.drawRect(context, drawX + 9.0f * scale, top, width - 18.0f * scale, 0.6f,
                RenderUtil.withAlpha(0xFFFFFF, 0.06f * alpha));
        context.method_51452();
        StencilUtil.enableScissor(drawX + 2.0f * scale, top + 1.0f, width - 4.0f * scale, Math.max(1.0f, revealH));

        float rowX = drawX + 8.0f * scale;
        float rowY = top + 5.0f * scale;
        float rowW = width - 16.0f * scale;
        for (Setting<?> setting : displaySettings()) {
            float rowH = rowHeight(setting, baseWidth) * scale;
            // Rows fully outside the revealed band (with a 10-unit margin) are not drawn, but rowY
            // still advances so later rows keep the same positions findSetting computes.
            if (rowY + rowH >= top - 10.0f * scale && rowY <= top + revealH + 10.0f * scale) {
                renderSetting(context, setting, rowX, rowY, rowW, rowH, scale, mouseX, mouseY, alpha);
            }
            rowY += rowH;
        }

        context.method_51452();
        StencilUtil.disableScissor();
    }

    /**
     * Each drawn row updates its hover animation, and the value is passed to the slider, range and
     * click renderers that react to it.
     */
    private void renderSetting(net.minecraft.class_332 context, Setting<?> setting, float x, float y, float w,
                               float h, float scale, int mouseX, int mouseY, float alpha) {
        boolean hovered = hit(mouseX, mouseY, x, y, w, h);
        float hover = RenderUtil.animate(hoverAnimations.getOrDefault(setting, 0.0f),
                hovered ? 1.0f : 0.0f, 0.30f, RenderUtil.getFrameDelta());
        hoverAnimations.put(setting, hover);

        if (setting instanceof BooleanSetting booleanSetting) {
            renderBoolean(context, booleanSetting, x, y, w, scale, alpha);
        } else if (setting instanceof SliderSetting sliderSetting) {
            renderSlider(context, sliderSetting, x, y, w, scale, alpha, hover);
        } else if (setting instanceof RangeSetting rangeSetting) {
            renderRange(context, rangeSetting, x, y, w, scale, alpha, hover);
        } else if (setting instanceof ModeSetting modeSetting) {
            renderMode(context, modeSetting, x, y, w, scale, mouseX, mouseY, alpha);
        } else if (setting instanceof SelectSetting selectSetting) {
            renderSelect(context, selectSetting, x, y, w, scale, mouseX, mouseY, alpha);
        } else if (setting instanceof ItemSelectSetting itemSetting) {
            renderItem(context, itemSetting, x, y, w, scale, mouseX, mouseY, alpha);
        } else if (setting instanceof MultiItemSelectSetting multiItemSetting) {
            renderMultiItem(context, multiItemSetting, x, y, w, scale, mouseX, mouseY, alpha);
        } else if (setting instanceof ColorSetting colorSetting) {
            renderColor(context, colorSetting, x, y, w, scale, alpha);
        } else if (setting instanceof StringSetting stringSetting) {
            renderString(context, stringSetting, x, y, w, scale, alpha);
        } else if (setting instanceof BindSetting bindSetting) {
            renderBind(context, bindSetting, x, y, w, scale, alpha);
        } else if (setting instanceof ClickSetting clickSetting) {
            renderClick(context, clickSetting, x, y, w, scale, alpha, hover);
        } else if (setting instanceof BezierSetting bezierSetting) {
            renderBezier(context, bezierSetting, x, y, w, scale, alpha);
        } else {
            label(context, setting.getName(), x + 4.0f * scale, y + 8.0f * scale, scale, alpha);
            CustomFontRenderer.drawRightText(context, String.valueOf(setting.get()),
                    x + w - 4.0f * scale, y + 7.7f * scale, 5.8f * scale,
                    RenderUtil.withAlpha(MenuScreen.VALUE_DIM, alpha), CustomFontRenderer.FontWeight.SEMIBOLD);
        }
    }

    private void renderBoolean(net.minecraft.class_332 context, BooleanSetting setting, float x, float y, float w,
                               float scale, float alpha) {
        label(context, setting.getName(), x + 4.0f * scale, y + 8.0f * scale, scale, alpha);
        // The first sight of a setting is stored without a timestamp, so its toggle has no pulse;
        // only later value changes stamp booleanChangedAt.
        boolean previous = booleanStates.getOrDefault(setting, setting.get());
        if (previous != setting.get()) {
            booleanStates.put(setting, setting.get());
            booleanChangedAt.put(setting, System.currentTimeMillis());
        } else {
            booleanStates.putIfAbsent(setting, setting.get());
        }
        // A missing animation value starts at the current state, so a new row shows its toggle
        // already in place rather than sliding.
        float animation = RenderUtil.animate(valueAnimations.getOrDefault(setting,
                        setting.get() ? 1.0f : 0.0f),
                setting.get() ? 1.0f : 0.0f, 0.22f, RenderUtil.getFrameDelta());
        valueAnimations.put(setting, animation);
        float tw = 18.0f * scale;
        float th = 9.0f * scale;
        float tx = x + w - tw - 4.0f * scale;
        float ty = y + 8.0f * scale;
        renderAnimatedToggle(context, tx, ty, tw, th, animation, setting.get(),
                booleanChangedAt.getOrDefault(setting, 0L), scale, alpha);
    }

    /**
     * A corner radius of half the smaller side gives round ends; the squircle exponent is set to 2
     * and restored in finally so an exception can't leave it changed for other drawing.
     */
    private static void drawCapsule(net.minecraft.class_332 context, float x, float y, float width, float height, int color) {
        float previousExponent = RenderUtil.pushSquircleExponent(2.0f);
        try {
            RenderUtil.drawRoundedRect(context, x, y, width, height, Math.min(width, height) * 0.5f, color);
        } finally {
            RenderUtil.restoreSquircleExponent(previousExponent);
        }
    }

    private static void drawCapsuleOutline(net.minecraft.class_332 context, float x, float y, float width,
                                           float height, float lineWidth, int color) {
        float previousExponent = RenderUtil.pushSquircleExponent(2.0f);
        try {
            RenderUtil.drawRoundedOutline(context, x, y, width, height, Math.min(width, height) * 0.5f, lineWidth, color);
        } finally {
            RenderUtil.restoreSquircleExponent(previousExponent);
        }
    }

    /**
     * Draws a pill switch: progress places the knob, and after a change the track briefly widens
     * by the pulse while the knob stretches as the animation lags behind the new state.
     */
    private static void renderAnimatedToggle(net.minecraft.class_332 context, float x, float y, float width,
                                             float height, float animation, boolean enabled, long changedAt,
                                             float scale, float alpha) {
        float progress = RenderUtil.easeInOutCubic(clamp(animation));
        // changedAt of 0 means no change seen yet, so there is no pulse; otherwise the pulse is
        // sin(pi * s) * (1 - s) over 310 ms, e.g. 0.53 at s = 0.25, and 0 at the end.
        float switchProgress = changedAt == 0L ? 1.0f : clamp((System.currentTimeMillis() - changedAt) / 310.0f);
        float pulse = changedAt == 0L ? 0.0f : (float) Math.sin(switchProgress * Math.PI) * (1.0f - switchProgress);
        // Motion is the gap between animation and target times 4.2, clamped to 1, so the knob is
        // stretched most just after a flip.
        float motion = clamp(Math.abs((enabled ? 1.0f : 0.0f) - animation) * 4.2f);
        float trackX = x - pulse * 0.22f * scale;
        float trackW = width + pulse * 0.44f * scale;
        int track = RenderUtil.lerpColor(RenderUtil.withAlpha(MenuScreen.TOGGLE_OFF, alpha),
                RenderUtil.withAlpha(MenuScreen.TOGGLE_ON, alpha), progress);
        drawCapsule(context, trackX, y, trackW, height, track);

        // With height 9 the inset is 0.765, the knob 7.47 tall and 10.16 wide at rest, which fits
        // within the 16.47 units between insets.
        float inset = height * 0.085f;
        float knobH = height - inset * 2.0f;
        float knobW = Math.min(trackW - inset * 2.0f, knobH * (1.36f + motion * 0.10f));
        float left = trackX + inset;
        float right = trackX + trackW - inset - knobW;
        float knobX = left + (right - left) * progress;
        float knobY = y + inset;
        // The shadow is the same capsule 0.35 units lower in translucent black, drawn before the
        // white knob.
        drawCapsule(context, knobX, knobY + 0.35f * scale, knobW, knobH, RenderUtil.withAlpha(0x000000, 0.13f * alpha));
        drawCapsule(context, knobX, knobY, knobW, knobH, RenderUtil.withAlpha(0xFFFFFF, alpha));
    }

    private void renderSlider(net.minecraft.class_332 context, SliderSetting setting, float x, float y, float w,
                              float scale, float alpha, float hover) {
        // Animates faster while this slider is being dragged, so the fill keeps up with the
        // cursor.
        float progress = RenderUtil.animate(valueAnimations.getOrDefault(setting, setting.getProgress()),
                setting.getProgress(), activeDrag == setting ? 0.48f : 0.24f, RenderUtil.getFrameDelta());
        valueAnimations.put(setting, progress);

        // The shown number comes from the animated progress, so it counts through in-between
        // values while the fill moves rather than jumping to the new value.
        double animatedValue = setting.getMin() + (setting.getMax() - setting.getMin()) * progress;
        String value = format(animatedValue, setting.getStep()) + setting.getSuffix();
        float textSize = 5.8f * scale;
        // The value text is capped at 34 scaled units and the name gets what is left (at least
        // 12), so the two never overlap.
        value = CustomFontRenderer.trimToWidth(value, 34.0f * scale, textSize, CustomFontRenderer.FontWeight.SEMIBOLD);
        float valueWidth = CustomFontRenderer.getTextWidth(value, textSize, CustomFontRenderer.FontWeight.SEMIBOLD);
        String settingName = CustomFontRenderer.trimToWidth(setting.getName(),
                Math.max(12.0f * scale, w - valueWidth - 16.0f * scale), 6.4f * scale,
                CustomFontRenderer.FontWeight.SEMIBOLD);
        CustomFontRenderer.drawText(context, settingName, x + 4.0f * scale, y + 5.0f * scale,
                6.4f * scale, RenderUtil.withAlpha(0xFFB9B3C7, 0.94f * alpha),
                CustomFontRenderer.FontWeight.SEMIBOLD);
        CustomFontRenderer.drawRightText(context, value, x + w - 4.0f * scale, y + 5.2f * scale, textSize,
                RenderUtil.withAlpha(MenuScreen.VALUE_DIM, alpha), CustomFontRenderer.FontWeight.SEMIBOLD);

        float sx = x + 4.0f * scale;
        float sw = Math.max(12.0f * scale, w - 8.0f * scale);
        float movement = clamp(Math.abs(setting.getProgress() - progress) * 8.0f);
        // The track thickens slightly on hover and while the fill is catching up with the
        // setting's progress.
        float trackH = (2.6f + hover * 0.10f + movement * 0.08f) * scale;
        float sy = y + 18.5f * scale;
        int track = RenderUtil.lerpColor(RenderUtil.withAlpha(MenuScreen.SLIDER_BG, 0.92f * alpha),
                RenderUtil.withAlpha(RenderUtil.lighten(MenuScreen.SLIDER_BG, 0.10f), alpha), hover);
        drawCapsule(context, sx, sy, sw, trackH, track);
        if (progress > 0.001f) {
            int fill = RenderUtil.lerpColor(RenderUtil.withAlpha(MenuScreen.ACCENT, 0.88f * alpha),
                    RenderUtil.withAlpha(MenuScreen.ACCENT_LIGHT, alpha), hover * 0.28f);
            // The fill is at least as wide as it is tall so it stays a round dot at tiny progress;
            // below 0.001 it is skipped entirely.
            drawCapsule(context, sx, sy, Math.max(trackH, sw * progress), trackH, fill);
        }
    }

    private void renderRange(net.minecraft.class_332 context, RangeSetting setting, float x, float y, float w,
                             float scale, float alpha, float hover) {
        label(context, setting.getName(), x + 4.0f * scale, y + 5.0f * scale, scale, alpha);
        String value = format(setting.getLow(), setting.getStep()) + " — " +
                format(setting.getHigh(), setting.getStep()) + setting.getSuffix();
        CustomFontRenderer.drawRightText(context, value, x + w - 4.0f * scale, y + 5.2f * scale, 5.4f * scale,
                RenderUtil.withAlpha(MenuScreen.VALUE_DIM, alpha), CustomFontRenderer.FontWeight.SEMIBOLD);

        float sx = x + 4.0f * scale;
        float sw = w - 8.0f * scale;
        float sy = y + 18.0f * scale;
        // Low and high ends animate separately, stored in valueAnimations and secondaryAnimations,
        // so both handles glide independently.
        float low = RenderUtil.animate(valueAnimations.getOrDefault(setting, setting.getLowProgress()),
                setting.getLowProgress(), activeDrag == setting ? 0.48f : 0.24f, RenderUtil.getFrameDelta());
        float high = RenderUtil.animate(secondaryAnimations.getOrDefault(setting, setting.getHighProgress()),
                setting.getHighProgress(), activeDrag == setting ? 0.48f : 0.24f, RenderUtil.getFrameDelta());
        valueAnimations.put(setting, low);
        secondaryAnimations.put(setting, high);

        RenderUtil.drawRoundedRect(context, sx, sy, sw, 3.0f * scale, 1.5f * scale,
                RenderUtil.withAlpha(MenuScreen.SLIDER_BG, 0.92f * alpha));
        // The bar between the handles is at least 1 unit wide so it stays visible when both ends
        // meet.
        RenderUtil.drawRoundedRect(context, sx + sw * low, sy, Math.max(1.0f, sw * (high - low)),
                3.0f * scale, 1.5f * scale, RenderUtil.withAlpha(MenuScreen.ACCENT, alpha));
        // The handle being dragged grows by 0.8 scaled units; rangeHandle picks which one.
        float lowActive = activeDrag == setting && rangeHandle == 0 ? 1.0f : 0.0f;
        float highActive = activeDrag == setting && rangeHandle == 1 ? 1.0f : 0.0f;
        RenderUtil.drawCircle(context, sx + sw * low, sy + 1.5f * scale, (3.5f + hover * 0.25f + lowActive * 0.8f) * scale,
                RenderUtil.withAlpha(0xFFF4F1FA, alpha));
        RenderUtil.drawCircle(context, sx + sw * high, sy + 1.5f * scale, (3.5f + hover * 0.25f + highActive * 0.8f) * scale,
                RenderUtil.withAlpha(0xFFF4F1FA, alpha));
    }

    /**
     * Mode and select settings share the same frame and option list drawing; the last argument to
     * renderDropdownOptions tells it which type to cast to when checking selection.
     */
    private void renderMode(net.minecraft.class_332 context, ModeSetting setting, float x, float y, float w,
                            float scale, int mouseX, int mouseY, float alpha) {
        label(context, setting.getName(), x + 4.0f * scale, y + 2.9f * scale, scale, alpha);
        float progress = dropdownProgress(setting);
        List<String> options = setting.getModes();
        renderDropdownFrame(context, setting, setting.getDisplayValue(), options.size(),
                x, y, w, scale, mouseX, mouseY, alpha, progress);
        renderDropdownOptions(context, setting, options, true, x, y, w, scale, mouseX, mouseY, alpha, progress);
    }

    private void renderSelect(net.minecraft.class_332 context, SelectSetting setting, float x, float y, float w,
                              float scale, int mouseX, int mouseY, float alpha) {
        label(context, setting.getName(), x + 4.0f * scale, y + 2.9f * scale, scale, alpha);
        float progress = dropdownProgress(setting);
        List<String> options = setting.getOptions();
        // A select shows the display names of all its selected options in its header, or a
        // localized "none selected" text.
        String summary = selectSummary(setting);
        renderDropdownFrame(context, setting, summary, options.size(),
                x, y, w, scale, mouseX, mouseY, alpha, progress);
        renderDropdownOptions(context, setting, options, false, x, y, w, scale, mouseX, mouseY, alpha, progress);
    }

    private void renderDropdownFrame(net.minecraft.class_332 context, Setting<?> setting, String summary,
                                     int optionCount, float x, float y, float w, float scale, int mouseX,
                                     int mouseY, float alpha, float progress) {
        float panelX = x + 4.0f * scale;
        float panelY = y + DROPDOWN_LABEL_H * scale;
        float panelW = w - 8.0f * scale;
        // Panel height grows from the 16.5-unit header to the header plus all options as progress
        // goes 0 to 1, matching the row height rowHeight reports.
        float panelH = (DROPDOWN_HEADER_H + dropdownExtraHeight(optionCount) * progress) * scale;
        boolean headerHovered = hit(mouseX, mouseY, panelX, panelY, panelW, DROPDOWN_HEADER_H * scale);
        float hover = control(setting, "dropdown", "header-hover", headerHovered ? 1.0f : 0.0f, 0.28f);

        int background = RenderUtil.lerpColor(RenderUtil.withAlpha(MenuScreen.INSET_BG, 0.93f * alpha),
                RenderUtil.withAlpha(RenderUtil.lighten(MenuScreen.INSET_BG, 0.025f), 0.96f * alpha), hover);
        // The background lightens a little on hover and a little more as the panel opens, blended
        // up to 28 percent by open progress.
        background = RenderUtil.lerpColor(background,
                RenderUtil.withAlpha(RenderUtil.lighten(MenuScreen.INSET_BG, 0.05f), 0.97f * alpha),
                progress * 0.28f);
        RenderUtil.drawRoundedRect(context, panelX, panelY, panelW, panelH, 6.8f * scale, background);

        String display = CustomFontRenderer.trimToWidth(summary, panelW - 29.0f * scale,
                6.1f * scale, CustomFontRenderer.FontWeight.SEMIBOLD);
        int summaryColor = RenderUtil.lerpColor(
                RenderUtil.withAlpha(0xFF7D778A, alpha * (0.94f + hover * 0.06f)),
                RenderUtil.withAlpha(0xFFF4F1FA, alpha), Math.max(progress, hover * 0.42f));
        CustomFontRenderer.drawText(context, display, panelX + 7.0f * scale, panelY + 4.25f * scale,
                6.1f * scale, summaryColor, CustomFontRenderer.FontWeight.SEMIBOLD);

        int arrowColor = RenderUtil.lerpColor(RenderUtil.withAlpha(0xFF7D778A, 0.92f * alpha),
                RenderUtil.withAlpha(0xFFB9B3C7, alpha), Math.max(progress, hover));
        drawDropdownChevron(context, panelX + panelW - 9.0f * scale, panelY + 8.25f * scale,
                6.5f * scale, progress, arrowColor);

        // The divider under the header fades in with the open progress and is skipped while nearly
        // shut.
        if (progress > 0.01f) {
            float dividerY = panelY + DROPDOWN_HEADER_H * scale;
            RenderUtil.drawRoundedRect(context, panelX + 7.0f * scale, dividerY,
                    panelW - 14.0f * scale, 0.6f * scale, 0.3f * scale,
                    RenderUtil.withAlpha(0xFFFFFF, 0.075f * alpha * progress));
        }
    }

    private void renderDropdownOptions(net.minecraft.class_332 context, Setting<?> setting, List<String> options,
                                       boolean single, float x, float y, float w, float scale, int mouseX,
                                       int mouseY, float alpha, float progress) {
        // Nothing is drawn while nearly closed or for an empty option list.
        if (progress <= 0.01f || options.isEmpty()) return;
        float panelX = x + 4.0f * scale;
        float panelY = y + DROPDOWN_LABEL_H * scale;
        float panelW = w - 8.0f * scale;
        float panelH = (DROPDOWN_HEADER_H + dropdownExtraHeight(options.size()) * progress) * scale;
        context.method_51452();
        StencilUtil.enableScissor(panelX, panelY, panelW, panelH);
        for (int i = 0; i < options.size(); i++) {
            String option = options.get(i);
            // Options reveal in a stagger: each later row starts 0.055 later, e.g. at progress 0.5
            // row 3 is at 0.61 - 0.165 = 0.445.
            float reveal = clamp(progress * 1.22f - i * 0.055f);
            if (reveal <= 0.001f) continue;
            // Row i sits at 31 + i * 13.5 units below the setting top, the same spacing
            // dropdownOptionIndex uses to turn a click back into an index.
            float rowY = y + (DROPDOWN_CLOSED_H + i * DROPDOWN_OPTION_H) * scale;
            float rowH = DROPDOWN_OPTION_H * scale;
            // Hover also requires the cursor inside the animated panel, so a row still hidden by
            // the scissor can't be highlighted.
            boolean hovered = hit(mouseX, mouseY, panelX + 4.0f * scale, rowY,
                    panelW - 8.0f * scale, rowH) && mouseY <= panelY + panelH;
            // single selects the ModeSetting cast; otherwise the setting must be a SelectSetting,
            // as the callers guarantee.
            boolean selected = single ? ((ModeSetting) setting).is(option)
                    : ((SelectSetting) setting).isSelected(option);
            float selectedAnim = control(setting, option, "dropdown-selected", selected ? 1.0f : 0.0f, 0.23f);
            float hoverAnim = control(setting, option, "dropdown-hover", hovered ? 1.0f : 0.0f, 0.31f);
            float shift = (1.0f - RenderUtil.easeOutQuart(reveal)) * 4.0f * scale;

            float rowEmphasis = Math.max(selectedAnim * 0.72f, hoverAnim);
            if (rowEmphasis > 0.01f) {
                RenderUtil.drawRoundedRect(context, panelX + 4.0f * scale, rowY + 1.0f * scale,
                        panelW - 8.0f * scale, rowH - 2.0f * scale, 5.0f * scale,
                        RenderUtil.withAlpha(0xFFFFFF, 0.026f * alpha * reveal * rowEmphasis));
            }
            int textColor = RenderUtil.lerpColor(RenderUtil.withAlpha(0xFF7D778A, 0.92f * alpha * reveal),
                    RenderUtil.withAlpha(0xFFF4F1FA, alpha * reveal), Math.max(selectedAnim, hoverAnim * 0.55f));
            String display = dropdownOptionLabel(setting, option);
            display = CustomFontRenderer.trimToWidth(display, panelW - 18.0f * scale,
                    5.8f * scale, CustomFontRenderer.FontWeight.SEMIBOLD);
            CustomFontRenderer.drawText(context, display, panelX + 7.0f * scale + shift,
                    rowY + 3.55f * scale, 5.8f * scale, textColor, CustomFontRenderer.FontWeight.SEMIBOLD);
        }
        context.method_51452();
        StencilUtil.disableScissor();
    }

    /**
     * Two units of padding plus 13.5 per option; 4 options add 56, making a fully open row 87
     * units tall. Negative counts are treated as 0.
     */
    private static float dropdownExtraHeight(int optionCount) {
        return 2.0f + Math.max(0, optionCount) * DROPDOWN_OPTION_H;
    }

    private static String dropdownOptionLabel(Setting<?> setting, String option) {
        if (setting instanceof ModeSetting mode) return mode.getDisplayMode(option);
        return ((SelectSetting) setting).getDisplayOption(option);
    }

    /**
     * Collects display names of selected options in option order and joins them with ", ".
     */
    private static String selectSummary(SelectSetting setting) {
        List<String> selected = new ArrayList<>();
        for (String option : setting.getOptions()) {
            if (setting.isSelected(option)) selected.add(setting.getDisplayOption(option));
        }
        return selected.isEmpty() ? ClientLanguage.text("ui.none_selected", "Не выбрано") : String.join(", ", selected);
    }

    /**
     * The chevron turns from 90 degrees when closed to -90 when open, following eased progress,
     * around the given center.
     */
    private static void drawDropdownChevron(net.minecraft.class_332 context, float centerX, float centerY,
                                            float size, float progress, int color) {
        context.method_51448().method_22903();
        context.method_51448().method_46416(centerX, centerY, 0.0f);
        context.method_51448().method_22907(class_7833.field_40718.rotationDegrees(
                90.0f - 180.0f * RenderUtil.easeInOutCubic(clamp(progress))));
        // The icon is drawn centered on the origin, so it is shifted up by half its text height
        // before rotation takes effect.
        float textY = -CustomFontRenderer.getTextHeight(size, CustomFontRenderer.FontWeight.SOLAR_ICONS) * 0.5f;
        CustomFontRenderer.drawCenteredText(context, "\uf12f", 0.0f, textY, size, color,
                CustomFontRenderer.FontWeight.SOLAR_ICONS);
        context.method_51448().method_22909();
    }

    private void renderItem(net.minecraft.class_332 context, ItemSelectSetting setting, float x, float y, float w, float scale, int mouseX, int mouseY, float alpha) {
        float progress = choiceProgress(setting);
        renderChoiceHeader(context, setting, setting.getSelectedLabel(), x, y, w, scale, alpha, progress);
        // Options are drawn below the 31-unit closed row and faded with eased progress.
        if (progress > 0.01f) renderItemOptions(context, setting, false, x, y + CHOICE_CLOSED_H * scale, w, scale, mouseX, mouseY, alpha * RenderUtil.easeOutCubic(progress), progress);
    }

    private void renderMultiItem(net.minecraft.class_332 context, MultiItemSelectSetting setting, float x, float y, float w, float scale, int mouseX, int mouseY, float alpha) {
        // The header shows the count of selected items through the localized format string.
        String value = String.format(ClientLanguage.text("ui.selected_count", "Выбрано: %d"), setting.get().size());
        float progress = choiceProgress(setting);
        renderChoiceHeader(context, setting, value, x, y, w, scale, alpha, progress);
        if (progress > 0.01f) renderItemOptions(context, setting, true, x, y + CHOICE_CLOSED_H * scale, w, scale, mouseX, mouseY, alpha * RenderUtil.easeOutCubic(progress), progress);
    }

    private void renderChoiceHeader(net.minecraft.class_332 context, Setting<?> setting, String value, float x, float y, float w, float scale, float alpha, float progress) {
        label(context, setting.getName(), x + 4.0f * scale, y + 2.9f * scale, scale, alpha);
        float fy = y + CHOICE_LABEL_H * scale;
        RenderUtil.drawRoundedRect(context, x + 4.0f * scale, fy, w - 8.0f * scale, CHOICE_HEADER_H * scale, 6.8f * scale, RenderUtil.lerpColor(RenderUtil.withAlpha(MenuScreen.INSET_BG, 0.90f * alpha), RenderUtil.withAlpha(RenderUtil.lighten(MenuScreen.INSET_BG, 0.05f), 0.96f * alpha), progress * 0.45f));
        float valueX = x + 9.0f * scale;
        // A single item choice shows the selected item's icon at 0.61 scale and moves the text
        // right to 21 units to make room; an empty stack keeps the text at 9 units.
        if (setting instanceof ItemSelectSetting itemSetting) {
            class_1799 selectedStack = itemSetting.getItemStack(itemSetting.get());
            if (!selectedStack.method_7960()) {
                context.method_51448().method_22903();
                float itemScale = 0.61f * scale;
                context.method_51448().method_46416(x + 7.0f * scale, fy + 2.5f * scale, 20.0f);
                context.method_51448().method_22905(itemScale, itemScale, 1.0f);
                context.method_51427(selectedStack, 0, 0);
                context.method_51448().method_22909();
                valueX = x + 21.0f * scale;
            }
        }
        // The text width leaves 19 scaled units at the right for the chevron.
        value = CustomFontRenderer.trimToWidth(value, w - (valueX - x) - 19.0f * scale, 5.6f * scale, CustomFontRenderer.FontWeight.SEMIBOLD);
        CustomFontRenderer.drawText(context, value, valueX, fy + 5.0f * scale, 5.6f * scale, RenderUtil.withAlpha(0xFFB9B3C7, alpha), CustomFontRenderer.FontWeight.SEMIBOLD);
        drawDropdownChevron(context, x + w - 10.0f * scale, fy + 8.25f * scale, 6.5f * scale,
                progress, RenderUtil.withAlpha(0xFF7D778A, 0.94f * alpha));
    }

    private void renderItemOptions(net.minecraft.class_332 context, Setting<?> setting, boolean multi, float x, float y, float w, float scale, int mouseX, int mouseY, float alpha, float progress) {
        // The whole list starts 6 scaled units higher and slides down into place as it opens.
        y -= (1.0f - RenderUtil.easeOutCubic(progress)) * 6.0f * scale;
        String query = multi ? ((MultiItemSelectSetting) setting).getSearchQuery() : ((ItemSelectSetting) setting).getSearchQuery();
        RenderUtil.drawRoundedRect(context, x + 4.0f * scale, y, w - 8.0f * scale, CHOICE_SEARCH_H * scale, 6.0f * scale, RenderUtil.withAlpha(MenuScreen.SETTING_INPUT_BG, 0.96f * alpha));
        String display = query.isEmpty() ? ClientLanguage.text("ui.search", "Поиск...") : query;
        if (query.isEmpty()) {
            CustomFontRenderer.drawText(context, display, x + 9.0f * scale, y + 5.3f * scale, 5.5f * scale, RenderUtil.withAlpha(0xFF7D778A, alpha), CustomFontRenderer.FontWeight.SEMIBOLD);
        } else {
            RenderUtil.drawAnimatedInputText(context, display, x + 9.0f * scale, y + 5.3f * scale, 5.5f * scale,
                    RenderUtil.withAlpha(0xFFF4F1FA, alpha), CustomFontRenderer.FontWeight.SEMIBOLD,
                    typedIndices.getOrDefault(setting, -1), typedAt.getOrDefault(setting, 0L));
        }

        List<Option> options = itemOptions(setting, multi);
        // The stored scroll is capped so the last page stays full; with 12 options, 5 visible and
        // a scroll of 9, rows start at 7.
        int targetStart = Math.min(optionScroll.getOrDefault(setting, 0), Math.max(0, options.size() - visibleOptions(setting)));
        float scroll = RenderUtil.animate(smoothOptionScroll.getOrDefault(setting, (float) targetStart), targetStart, 0.22f, RenderUtil.getFrameDelta());
        smoothOptionScroll.put(setting, scroll);
        // The integer part picks the first row and the fraction shifts all rows up, so the list
        // moves smoothly between whole rows.
        int start = Math.max(0, Math.min(options.size(), (int) Math.floor(scroll)));
        float fraction = scroll - start;
        // One row more than the visible count is drawn so a partly scrolled row fills the bottom
        // gap.
        int count = Math.min(visibleOptions(setting) + 1, options.size() - start);
        for (int i = 0; i < count; i++) {
            Option option = options.get(start + i);
            float oy = y + (CHOICE_SEARCH_H + 2.0f + (i - fraction) * CHOICE_OPTION_H) * scale;
            // Rows above the search field or past the bottom of the visible band are skipped,
            // since this list has no scissor of its own.
            if (oy < y + CHOICE_SEARCH_H * scale || oy > y + (CHOICE_SEARCH_H + 2.0f + visibleOptions(setting) * CHOICE_OPTION_H) * scale) continue;
            // Rows reveal in a stagger of 0.055 each, with a 7-unit slide from the right that
            // shrinks to 0.
            float rowReveal = clamp(progress * 1.35f - i * 0.055f);
            float rowShift = (1.0f - RenderUtil.easeOutQuart(rowReveal)) * 7.0f * scale;
            float rowAlpha = alpha * RenderUtil.easeOutCubic(rowReveal);
            // Multi lists ask the setting whether an id is selected; single lists compare the id
            // with the current value.
            boolean selected = multi ? ((MultiItemSelectSetting) setting).isSelected(option.id) : option.id.equals(((ItemSelectSetting) setting).get());
            boolean hovered = hit(mouseX, mouseY, x + 4.0f * scale, oy, w - 8.0f * scale, 14.0f * scale);
            float selectedAnim = control(setting, option.id, "item-selected", selected ? 1.0f : 0.0f, 0.23f);
            float hoverAnim = control(setting, option.id, "item-hover", hovered ? 1.0f : 0.0f, 0.29f);
            if (selectedAnim > 0.01f || hoverAnim > 0.01f) {
                RenderUtil.drawRoundedRect(context, x + 4.0f * scale + rowShift, oy, w - 8.0f * scale, 14.0f * scale, 5.0f * scale,
                        RenderUtil.lerpColor(RenderUtil.withAlpha(0xFFFFFF, rowAlpha * 0.04f * hoverAnim),
                                RenderUtil.withAlpha(MenuScreen.ACCENT, rowAlpha * 0.20f), selectedAnim));
            }
            class_1799 stack = itemStack(setting, option.id);
            float textX = x + 9.0f * scale;
            // An item icon moves the label right to 21 units plus the slide; without one the label
            // just takes the slide.
            if (!stack.method_7960()) {
                context.method_51448().method_22903();
                float itemScale = 0.56f * scale;
                context.method_51448().method_46416(x + 7.0f * scale + rowShift, oy + 2.0f * scale, 20.0f);
                context.method_51448().method_22905(itemScale, itemScale, 1.0f);
                context.method_51427(stack, 0, 0);
                context.method_51448().method_22909();
                textX = x + 21.0f * scale + rowShift;
            } else textX += rowShift;
            String label = CustomFontRenderer.trimToWidth(option.label, w - (textX - x) - 18.0f * scale, 5.5f * scale, CustomFontRenderer.FontWeight.SEMIBOLD);
            CustomFontRenderer.drawText(context, label, textX, oy + 4.2f * scale, 5.5f * scale,
                    RenderUtil.lerpColor(RenderUtil.withAlpha(0xFFB9B3C7, rowAlpha), RenderUtil.withAlpha(0xFFF4F1FA, rowAlpha), selectedAnim),
                    CustomFontRenderer.FontWeight.SEMIBOLD);
            // A dot at the right marks selected rows and grows with the selection animation.
            if (selectedAnim > 0.01f) RenderUtil.drawCircle(context, x + w - 11.0f * scale + rowShift, oy + 7.0f * scale, (1.4f + selectedAnim * 1.2f) * scale, RenderUtil.withAlpha(MenuScreen.ACCENT_LIGHT, rowAlpha * selectedAnim));
        }
    }

    private void renderColor(net.minecraft.class_332 context, ColorSetting setting, float x, float y, float w, float scale, float alpha) {
        SliderSetting linkedAlpha = linkedAlphaSetting();
        // While the picker for this color is open, the linked alpha slider is kept equal to the
        // color's alpha each frame.
        if (linkedAlpha != null && screen.isPickerOpenFor(setting)) linkedAlpha.setFromProgress(setting.getAlphaF());
        label(context, setting.getName(), x + 4.0f * scale, y + 8.0f * scale, scale, alpha);
        float open = control(setting, "picker", "open", screen.isPickerOpenFor(setting) ? 1.0f : 0.0f, 0.24f);
        // The swatch grows by 1.1 units and lifts 0.55 as the picker opens.
        float swatch = (14.0f + open * 1.1f) * scale, sx = x + w - swatch - 4.0f * scale, sy = y + (4.0f - open * 0.55f) * scale, radius = 4.5f * scale;
        RenderUtil.drawRoundedRect(context, sx, sy, swatch, swatch, radius, RenderUtil.withAlpha(MenuScreen.INSET_BG, alpha));
        // The INSET_BG square underneath shows through the colour's alpha, and the hex label shows
        // only the RGB part.
        RenderUtil.drawRoundedRect(context, sx, sy, swatch, swatch, radius, RenderUtil.withAlpha(setting.get() & 0xFFFFFF, alpha * setting.getAlphaF()));
        CustomFontRenderer.drawRightText(context, String.format("#%06X", setting.get() & 0xFFFFFF), sx - 7.0f * scale, y + 7.9f * scale, 5.3f * scale, RenderUtil.withAlpha(MenuScreen.VALUE_DIM, 0.86f * alpha), CustomFontRenderer.FontWeight.SEMIBOLD);
    }

    private void renderString(net.minecraft.class_332 context, StringSetting setting, float x, float y, float w, float scale, float alpha) {
        label(context, setting.getName(), x + 4.0f * scale, y + 4.0f * scale, scale, alpha);
        float fy = y + 14.0f * scale;
        boolean editing = editingString == setting;
        float focus = control(setting, "text", "focus", editing ? 1.0f : 0.0f, 0.24f);
        RenderUtil.drawRoundedRect(context, x + 4.0f * scale, fy, w - 8.0f * scale, 16.0f * scale, 4.5f * scale, RenderUtil.lerpColor(RenderUtil.withAlpha(MenuScreen.SETTING_INPUT_BG, alpha * 0.82f), RenderUtil.withAlpha(MenuScreen.ACCENT, alpha * 0.14f), focus));
        // Empty text shows the setting's placeholder in dim colour; non-empty text goes through
        // the animated input drawer with the last typed index.
        String value = setting.get().isEmpty() ? setting.getPlaceholder() : setting.get();
        float valueWidth = w - 18.0f * scale;
        value = CustomFontRenderer.trimToWidth(value, valueWidth, 5.6f * scale, CustomFontRenderer.FontWeight.SEMIBOLD);
        if (setting.get().isEmpty()) {
            CustomFontRenderer.drawText(context, value, x + 9.0f * scale, fy + 5.1f * scale, 5.6f * scale, RenderUtil.withAlpha(0xFF7D778A, alpha), CustomFontRenderer.FontWeight.SEMIBOLD);
        } else {
            RenderUtil.drawAnimatedInputText(context, value, x + 9.0f * scale, fy + 5.1f * scale, 5.6f * scale,
                    RenderUtil.withAlpha(0xFFF4F1FA, alpha), CustomFontRenderer.FontWeight.SEMIBOLD,
                    typedIndices.getOrDefault(setting, -1), typedAt.getOrDefault(setting, 0L));
        }
        // The caret blinks on and off every 500 ms while focused and never goes past 10 units from
        // the right edge, even when the text is trimmed.
        if (editing && (System.currentTimeMillis() / 500L) % 2L == 0L) {
            float cx = x + 9.0f * scale + CustomFontRenderer.getTextWidth(value, 5.6f * scale, CustomFontRenderer.FontWeight.SEMIBOLD) + 1.0f;
            RenderUtil.drawRect(context, Math.min(cx, x + w - 10.0f * scale), fy + 4.0f * scale, 0.7f, 8.0f * scale, RenderUtil.withAlpha(0xFFF4F1FA, alpha));
        }
    }

    private void renderBind(net.minecraft.class_332 context, BindSetting setting, float x, float y, float w, float scale, float alpha) {
        label(context, setting.getName(), x + 4.0f * scale, y + 8.0f * scale, scale, alpha);
        boolean binding = screen.isBindingSetting(setting);
        float bindingAnim = control(setting, "bind", "active", binding ? 1.0f : 0.0f, 0.23f);
        String value = binding ? "..." : setting.getKeyName();
        // The key chip is at least 31 units wide, otherwise the text width plus 15.
        float bw = Math.max(31.0f * scale, CustomFontRenderer.getTextWidth(value, 5.6f * scale, CustomFontRenderer.FontWeight.SEMIBOLD) + 15.0f * scale);
        RenderUtil.drawRoundedRect(context, x + w - bw - 4.0f * scale, y + 4.0f * scale, bw, 16.0f * scale, 5.0f * scale, RenderUtil.lerpColor(RenderUtil.withAlpha(MenuScreen.CHIP_BG, alpha * 0.88f), RenderUtil.withAlpha(MenuScreen.ACCENT, alpha * 0.30f), bindingAnim));
        CustomFontRenderer.drawCenteredText(context, value, x + w - bw * 0.5f - 4.0f * scale, y + 9.0f * scale, (5.6f + bindingAnim * 0.30f) * scale, RenderUtil.lerpColor(RenderUtil.withAlpha(0xFFB9B3C7, alpha), RenderUtil.withAlpha(MenuScreen.ACCENT_LIGHT, alpha), bindingAnim), CustomFontRenderer.FontWeight.SEMIBOLD);
    }

    private void renderClick(net.minecraft.class_332 context, ClickSetting setting, float x, float y, float w, float scale, float alpha, float hover) {
        int background = RenderUtil.lerpColor(RenderUtil.withAlpha(MenuScreen.CHIP_BG, 0.92f * alpha), RenderUtil.withAlpha(RenderUtil.lighten(MenuScreen.CHIP_BG, 0.09f), 0.92f * alpha), hover);
        RenderUtil.drawRoundedRect(context, x + 4.0f * scale, y + 4.0f * scale, w - 8.0f * scale, 20.0f * scale, 5.5f * scale, background);
        CustomFontRenderer.drawCenteredText(context, setting.getName(), x + w * 0.5f, y + 10.7f * scale, 6.4f * scale, RenderUtil.withAlpha(0xFFF4F1FA, alpha), CustomFontRenderer.FontWeight.SEMIBOLD);
    }

    /**
     * The curve editor is a 50-unit box whose y axis is flipped so 1 is at the top; handle lines
     * run from the bottom-left corner to the first point and from the top-right corner to the
     * second.
     */
    private void renderBezier(net.minecraft.class_332 context, BezierSetting setting, float x, float y, float w, float scale, float alpha) {
        label(context, setting.getName(), x + 4.0f * scale, y + 4.0f * scale, scale, alpha);
        float gx = x + 5.0f * scale;
        float gy = y + 16.0f * scale;
        float gw = w - 10.0f * scale;
        float gh = 50.0f * scale;
        RenderUtil.drawRoundedRect(context, gx, gy, gw, gh, 5.0f * scale, RenderUtil.withAlpha(MenuScreen.INSET_BG, 0.92f * alpha));
        BezierSetting.BezierCurve curve = setting.get();
        float p1x = gx + curve.x1 * gw;
        float p1y = gy + (1.0f - curve.y1) * gh;
        float p2x = gx + curve.x2 * gw;
        float p2y = gy + (1.0f - curve.y2) * gh;
        RenderUtil.drawRoundedLine(context, gx, gy + gh, p1x, p1y, 1.0f * scale, RenderUtil.withAlpha(0xFF7D778A, 0.45f * alpha));
        RenderUtil.drawRoundedLine(context, gx + gw, gy, p2x, p2y, 1.0f * scale, RenderUtil.withAlpha(0xFF7D778A, 0.45f * alpha));

        float lastX = gx;
        float lastY = gy + gh;
        // The curve is drawn as 24 line segments from evaluate(t) sampled at t = 1/24, 2/24 and so
        // on, starting from the bottom-left corner.
        for (int i = 1; i <= 24; i++) {
            float t = i / 24.0f;
            float nx = gx + t * gw;
            float ny = gy + (1.0f - setting.evaluate(t)) * gh;
            RenderUtil.drawRoundedLine(context, lastX, lastY, nx, ny, 1.4f * scale, RenderUtil.withAlpha(MenuScreen.ACCENT_LIGHT, alpha));
            lastX = nx;
            lastY = ny;
        }
        RenderUtil.drawCircle(context, p1x, p1y, 3.3f * scale, RenderUtil.withAlpha(MenuScreen.ACCENT, alpha));
        RenderUtil.drawCircle(context, p2x, p2y, 3.3f * scale, RenderUtil.withAlpha(MenuScreen.ACCENT, alpha));
    }

    /**
     * Returns true only when a drag starts (slider, range or bezier), so the caller knows to
     * forward drag events; header clicks and other actions return false.
     */
    public boolean mouseClicked(float mouseX, float mouseY, int button, float scale) {
        if (!contains(mouseX, mouseY, scale)) return false;
        float headerH = HEADER_H * scale;
        if (mouseY <= drawY + headerH) {
            float toggleX = drawX + width - 9.0f * scale - 18.0f * scale;
            float gearX = toggleX - 11.0f * scale;
            // A middle click anywhere in the header, or a click on the bind icon area, asks the
            // screen to bind a key unless the module is blocked.
            if (button == 2 || hit(mouseX, mouseY, bindIconX - 6.0f * scale, drawY + 2.0f * scale, bindHitW, 21.0f * scale)) {
                // A blocked module only records feedbackShadowAt through shake() instead of
                // acting.
                if (blocked()) shake(); else screen.requestModuleBind(module);
                return false;
            }
            // A right click anywhere in the header, or a click on the gear, toggles expansion, but
            // only when the module has settings to show.
            if (button == 1 || hit(mouseX, mouseY, gearX - 5.5f * scale, drawY + 4.0f * scale, 11.0f * scale, 22.0f * scale)) {
                if (!displaySettings().isEmpty()) {
                    if (blocked()) shake(); else screen.toggleExpanded(this);
                }
                return false;
            }
            if (button == 0) {
                // A left click elsewhere in the header toggles the module, unless it is blocked or
                // is both unavailable and off.
                if (blocked() || (!module.isAvailable() && !module.isEnabled())) shake(); else module.toggle();
            }
            return false;
        }
        // Body clicks are ignored until the card is at least 72 percent expanded, so half-revealed
        // rows can't be hit.
        if (!expanded || expansionValue() < 0.72f) return false;
        SettingHit hit = findSetting(mouseX, mouseY, scale);
        if (hit == null) return false;
        Setting<?> setting = hit.setting;
        // Colors open the picker with left or right click; unless the picker is already open, the
        // linked alpha slider's progress is first copied into the color as 0..255, e.g. 0.5
        // becomes 128.
        if (setting instanceof ColorSetting color && (button == 0 || button == 1)) {
            SliderSetting linkedAlpha = linkedAlphaSetting();
            if (linkedAlpha != null && !screen.isPickerOpenFor(color)) {
                color.setAlpha(Math.round(linkedAlpha.getProgress() * 255.0f));
            }
            screen.openColorPicker(color, hit.x + hit.w - 2.0f * scale, hit.y + 3.0f * scale);
            EnoughSoundPlayer.playScroll();
            return false;
        }
        // All remaining setting types react only to the left button.
        if (button != 0) return false;
        // Offsets are converted to unscaled units relative to the row so they compare directly
        // with the layout constants.
        float localX = (mouseX - hit.x) / scale;
        float localY = (mouseY - hit.y) / scale;
        float baseW = hit.w / scale;
        if (setting instanceof BooleanSetting booleanSetting) {
            booleanSetting.toggle();
            return false;
        }
        if (setting instanceof SliderSetting sliderSetting) {
            // Clicks further than 2 units outside the track ends are ignored; for baseW 184 that
            // accepts localX from 2 to 182.
            if (localX < 2.0f || localX > baseW - SLIDER_TRACK_X + 2.0f) return false;
            activeDrag = setting;
            updateSlider(sliderSetting, localX, baseW);
            return true;
        }
        if (setting instanceof RangeSetting rangeSetting) {
            activeDrag = setting;
            float progress = clamp((localX - SLIDER_TRACK_X) / (baseW - SLIDER_TRACK_X - SLIDER_TRACK_RIGHT));
            // Picks the nearer handle, with ties going to the low one; with low 0.2, high 0.6 and
            // a click at 0.4 the low handle moves.
            rangeHandle = Math.abs(progress - rangeSetting.getLowProgress()) <= Math.abs(progress - rangeSetting.getHighProgress()) ? 0 : 1;
            updateRange(rangeSetting, localX, baseW);
            return true;
        }
        if (setting instanceof ModeSetting modeSetting) {
            // The 12.5..29 band is the dropdown header; clicking it opens or closes the list.
            if (localX >= 4.0f && localX <= baseW - 4.0f && localY >= DROPDOWN_LABEL_H && localY <= 29.0f) {
                toggleDropdown(modeSetting);
                return false;
            }
            if (openChoice == modeSetting && localX >= 4.0f && localX <= baseW - 4.0f) {
                // Mode picks close the list after setting the value, while select clicks toggle
                // one option and leave the list open.
                int index = dropdownOptionIndex(localY, modeSetting.getModes().size());
                if (index >= 0) {
                    modeSetting.set(modeSetting.getModes().get(index));
                    openChoice = null;
                    EnoughSoundPlayer.playScroll();
                    return false;
                }
            }
        }
        else if (setting instanceof SelectSetting selectSetting) {
            if (localX >= 4.0f && localX <= baseW - 4.0f && localY >= DROPDOWN_LABEL_H && localY <= 29.0f) {
                toggleDropdown(selectSetting);
                return false;
            }
            if (openChoice == selectSetting && localX >= 4.0f && localX <= baseW - 4.0f) {
                int index = dropdownOptionIndex(localY, selectSetting.getOptions().size());
                if (index >= 0) {
                    selectSetting.toggle(selectSetting.getOptions().get(index));
                    EnoughSoundPlayer.playScroll();
                    return false;
                }
            }
        }
        else if (setting instanceof ItemSelectSetting itemSetting) { if (handleItemClick(itemSetting, false, localX, localY, baseW)) return false; }
        else if (setting instanceof MultiItemSelectSetting multiItemSetting) { if (handleItemClick(multiItemSetting, true, localX, localY, baseW)) return false; }
        else if (setting instanceof StringSetting stringSetting) { editingString = stringSetting; editingChoice = null; }
        else if (setting instanceof BindSetting bindSetting) screen.requestSettingBind(bindSetting);
        else if (setting instanceof ClickSetting clickSetting) { clickSetting.click(); EnoughSoundPlayer.playScroll(); }
        else if (setting instanceof BezierSetting bezierSetting) {
            // Grabs whichever control point is nearer the click, using the same 5, 16 and 50 unit
            // graph geometry as renderBezier, with ties going to the first point.
            activeDrag = setting;
            float gx = 5.0f;
            float gy = 16.0f;
            float gw = baseW - 10.0f;
            float gh = 50.0f;
            BezierSetting.BezierCurve curve = bezierSetting.get();
            float d1 = distance(localX, localY, gx + curve.x1 * gw, gy + (1.0f - curve.y1) * gh);
            float d2 = distance(localX, localY, gx + curve.x2 * gw, gy + (1.0f - curve.y2) * gh);
            bezierHandle = d1 <= d2 ? 0 : 1;
            updateBezier(bezierSetting, localX, localY, baseW);
            return true;
        }
        // Clicks that reach here, including text focus, bind requests and clicks on a dropdown
        // body outside its options, play the scroll sound.
        EnoughSoundPlayer.playScroll();
        return false;
    }

    /**
     * putIfAbsent(0) makes a freshly opened dropdown animate from closed; without it the default
     * in updateDropdownAnimations would be the open target and the list would jump fully open.
     */
    private void toggleDropdown(Setting<?> setting) {
        dropdownAnimations.putIfAbsent(setting, 0.0f);
        openChoice = openChoice == setting ? null : setting;
        editingChoice = null;
        EnoughSoundPlayer.playScroll();
    }

    /**
     * Maps a click to an option row: localY 50 gives (50 - 31) / 13.5 = 1.4, floored to 1;
     * anything above the first row or past the last gives -1.
     */
    private static int dropdownOptionIndex(float localY, int optionCount) {
        int index = (int) Math.floor((localY - DROPDOWN_CLOSED_H) / DROPDOWN_OPTION_H);
        return index >= 0 && index < optionCount ? index : -1;
    }

    private boolean handleItemClick(Setting<?> setting, boolean multi, float x, float y, float w) {
        // The header band opens or closes the list and focuses the search when opening; closing
        // sets editingChoice to null through openChoice.
        if (y >= DROPDOWN_LABEL_H && y <= 29.0f) { choiceAnimations.putIfAbsent(setting, 0.0f); openChoice = openChoice == setting ? null : setting; editingChoice = openChoice; return true; }
        if (openChoice != setting) return false;
        // Clicks on the search field (31 to 50 units) focus it for typing.
        if (y >= CHOICE_CLOSED_H && y <= CHOICE_CLOSED_H + CHOICE_SEARCH_H + 2.0f) { editingChoice = setting; return true; }
        // Rows are 15 units each below the search field; y = 72 gives 22 / 15 = 1. The start row
        // uses the target scroll, not the animated one.
        int row = (int) ((y - CHOICE_CLOSED_H - CHOICE_SEARCH_H - 2.0f) / CHOICE_OPTION_H);
        List<Option> options = itemOptions(setting, multi);
        int start = Math.min(optionScroll.getOrDefault(setting, 0), Math.max(0, options.size() - visibleOptions(setting)));
        if (row < 0 || row >= visibleOptions(setting) || start + row >= options.size()) return false;
        String id = options.get(start + row).id;
        // Multi lists toggle the item and stay open; single lists set the value and close,
        // dropping search focus.
        if (multi) ((MultiItemSelectSetting) setting).toggle(id); else { ((ItemSelectSetting) setting).set(id); openChoice = null; editingChoice = null; }
        return true;
    }

    /**
     * Finds the dragged setting's row by identity rather than under the cursor, so dragging past
     * the row edges still updates it; returns false if that setting is no longer displayed.
     */
    public boolean mouseDragged(float mouseX, float mouseY, float scale) {
        if (activeDrag == null) return false;
        SettingHit hit = findSetting(activeDrag, scale);
        if (hit == null) return false;
        float localX = (mouseX - hit.x) / scale;
        float localY = (mouseY - hit.y) / scale;
        float baseW = hit.w / scale;
        if (activeDrag instanceof SliderSetting slider) updateSlider(slider, localX, baseW);
        else if (activeDrag instanceof RangeSetting range) updateRange(range, localX, baseW);
        else if (activeDrag instanceof BezierSetting bezier) updateBezier(bezier, localX, localY, baseW);
        return true;
    }

    /**
     * Any button release ends the drag.
     */
    public void mouseReleased(float mouseX, float mouseY, int button, float scale) { activeDrag = null; }

    /**
     * Scrolls only an open item list under the cursor, one row per event in the direction of
     * amount's sign, clamped to the last full page; current 3 with amount 1 becomes 2.
     */
    public boolean mouseScrolled(float mouseX, float mouseY, double amount, float scale) {
        if (!expanded || !contains(mouseX, mouseY, scale)) return false;
        SettingHit hovered = findSetting(mouseX, mouseY, scale);
        if (hovered == null || openChoice != hovered.setting || !(hovered.setting instanceof ItemSelectSetting || hovered.setting instanceof MultiItemSelectSetting)) return false;
        List<Option> options = itemOptions(hovered.setting, hovered.setting instanceof MultiItemSelectSetting);
        int max = Math.max(0, options.size() - visibleOptions(hovered.setting));
        int current = optionScroll.getOrDefault(hovered.setting, 0);
        current = Math.max(0, Math.min(max, current - (int) Math.signum(amount)));
        optionScroll.put(hovered.setting, current);
        return true;
    }

    public boolean keyPressed(int key) {
        // While a text field is focused every key is consumed so it doesn't reach the rest of the
        // GUI; Enter and Escape drop focus, Backspace removes the last character and Delete clears
        // all.
        if (editingString != null) {
            if (key == org.lwjgl.glfw.GLFW.GLFW_KEY_ENTER || key == org.lwjgl.glfw.GLFW.GLFW_KEY_KP_ENTER || key == org.lwjgl.glfw.GLFW.GLFW_KEY_ESCAPE) { editingString = null; return true; }
            if (key == org.lwjgl.glfw.GLFW.GLFW_KEY_BACKSPACE && !editingString.get().isEmpty()) { editingString.set(editingString.get().substring(0, editingString.get().length() - 1)); return true; }
            if (key == org.lwjgl.glfw.GLFW.GLFW_KEY_DELETE) { editingString.set(""); return true; }
            return true;
        }
        if (editingChoice != null) {
            if (key == org.lwjgl.glfw.GLFW.GLFW_KEY_ENTER || key == org.lwjgl.glfw.GLFW.GLFW_KEY_KP_ENTER || key == org.lwjgl.glfw.GLFW.GLFW_KEY_ESCAPE) { editingChoice = null; return true; }
            // Backspace removes the last query character and always resets the list to the top,
            // since the filtered list may have changed.
            if (key == org.lwjgl.glfw.GLFW.GLFW_KEY_BACKSPACE) { String query = choiceQuery(editingChoice); if (!query.isEmpty()) setChoiceQuery(editingChoice, query.substring(0, query.length() - 1)); optionScroll.put(editingChoice, 0); return true; }
            return true;
        }
        return false;
    }

    /**
     * Returns true whenever a field is focused, even for rejected characters, so typing never
     * leaks to other handlers.
     */
    public boolean charTyped(char chr) {
        if (editingString != null) {
            // Control characters are ignored and StringSetting.isCharAllowed can reject more; the
            // index of the new character feeds the typing animation.
            if (!Character.isISOControl(chr) && editingString.isCharAllowed(chr)) {
                editingString.set(editingString.get() + chr);
                typedIndices.put(editingString, editingString.get().length() - 1);
                typedAt.put(editingString, System.currentTimeMillis());
            }
            return true;
        }
        if (editingChoice != null) {
            // Search queries are limited to 36 characters, and each new character resets the
            // scroll to the top of the filtered list.
            if (!Character.isISOControl(chr) && choiceQuery(editingChoice).length() < 36) {
                setChoiceQuery(editingChoice, choiceQuery(editingChoice) + chr);
                typedIndices.put(editingChoice, choiceQuery(editingChoice).length() - 1);
                typedAt.put(editingChoice, System.currentTimeMillis());
                optionScroll.put(editingChoice, 0);
            }
            return true;
        }
        return false;
    }

    private void updateSlider(SliderSetting setting, float localX, float w) {
        // The divisor is at least 1 so a very narrow row can't divide by zero or flip sign.
        setting.setFromProgress(clamp((localX - SLIDER_TRACK_X) / Math.max(1.0f, w - SLIDER_TRACK_X - SLIDER_TRACK_RIGHT)));
    }

    private void updateRange(RangeSetting setting, float localX, float w) {
        // Maps the click to a value between min and max; with min 0, max 10 and progress 0.3 the
        // chosen handle gets 3.0.
        float progress = clamp((localX - SLIDER_TRACK_X) / (w - SLIDER_TRACK_X - SLIDER_TRACK_RIGHT));
        double value = setting.getMin() + (setting.getMax() - setting.getMin()) * progress;
        if (rangeHandle == 0) setting.setLow(value); else setting.setHigh(value);
    }

    private void updateBezier(BezierSetting setting, float localX, float localY, float w) {
        // Same graph geometry as renderBezier in unscaled units; y is inverted so the top of the
        // box is 1, and both coordinates are clamped to 0..1.
        float gx = 5.0f, gy = 16.0f, gw = w - 10.0f, gh = 50.0f;
        float cx = clamp((localX - gx) / gw);
        float cy = clamp(1.0f - (localY - gy) / gh);
        BezierSetting.BezierCurve curve = setting.get();
        // Builds a new curve that keeps the other control point unchanged.
        if (bezierHandle == 0) setting.set(new BezierSetting.BezierCurve(cx, cy, curve.x2, curve.y2));
        else setting.set(new BezierSetting.BezierCurve(curve.x1, curve.y1, cx, cy));
    }

    /**
     * Walks rows exactly like renderSettings, starting 5 units below the header, and returns the
     * first row whose rectangle contains the cursor.
     */
    private SettingHit findSetting(float mouseX, float mouseY, float scale) {
        float rowX = drawX + 8.0f * scale;
        float rowY = drawY + (HEADER_H + 5.0f + bodyScroll) * scale;
        float rowW = width - 16.0f * scale;
        float baseW = rowW / scale;
        for (Setting<?> setting : displaySettings()) {
            float rowH = rowHeight(setting, baseW) * scale;
            if (hit(mouseX, mouseY, rowX, rowY, rowW, rowH)) return new SettingHit(setting, rowX, rowY, rowW, rowH);
            rowY += rowH;
        }
        return null;
    }

    private SettingHit findSetting(Setting<?> target, float scale) {
        float rowX = drawX + 8.0f * scale, rowY = drawY + (HEADER_H + 5.0f + bodyScroll) * scale, rowW = width - 16.0f * scale, baseW = rowW / scale;
        for (Setting<?> setting : displaySettings()) {
            float rowH = rowHeight(setting, baseW) * scale;
            if (setting == target) return new SettingHit(setting, rowX, rowY, rowW, rowH);
            rowY += rowH;
        }
        return null;
    }

    /**
     * Five units of top padding plus every row; a boolean and a slider give 5 + 25 + 27 = 57.
     */
    private float contentHeight(float width) {
        float height = 5.0f;
        for (Setting<?> setting : displaySettings()) {
            height += rowHeight(setting, width);
        }
        return height;
    }

    /**
     * When the module has a color setting, sliders whose id looks like an alpha are left out of
     * the list, because renderColor and mouseClicked keep them in step with the color's alpha.
     */
    private List<Setting<?>> displaySettings() {
        List<Setting<?>> source = module.getVisibleSettings();
        boolean hasColor = source.stream().anyMatch(ColorSetting.class::isInstance);
        if (!hasColor) return source;

        List<Setting<?>> result = new ArrayList<>(source.size());
        for (Setting<?> setting : source) {
            if (setting instanceof SliderSetting && isLinkedAlphaId(setting.getId())) continue;
            result.add(setting);
        }
        return result;
    }

    /**
     * Returns the first visible slider with an alpha-like id, or null.
     */
    private SliderSetting linkedAlphaSetting() {
        for (Setting<?> setting : module.getVisibleSettings()) {
            if (setting instanceof SliderSetting slider && isLinkedAlphaId(setting.getId())) {
                return slider;
            }
        }
        return null;
    }

    /**
     * Case-insensitive: "alpha", "opacity", "transparency" or ids ending in "_alpha" or
     * "_opacity", so "Fill_Alpha" matches; null ids never match.
     */
    private static boolean isLinkedAlphaId(String id) {
        String value = id == null ? "" : id.toLowerCase();
        return value.equals("alpha") || value.equals("opacity") || value.endsWith("_alpha")
                || value.endsWith("_opacity") || value.equals("transparency");
    }

    private float rowHeight(Setting<?> setting, float width) {
        if (setting instanceof BooleanSetting || setting instanceof ColorSetting) return 25.0f;
        if (setting instanceof SliderSetting) return 27.0f;
        if (setting instanceof RangeSetting) return 30.0f;
        if (setting instanceof BindSetting) return 26.0f;
        if (setting instanceof StringSetting) return 35.0f;
        if (setting instanceof ClickSetting) return 29.0f;
        if (setting instanceof BezierSetting) return 72.0f;
        // Dropdown rows grow with their animation: a mode with 3 options half open is 31 + (2 +
        // 40.5) * 0.5 = 52.25 units.
        if (setting instanceof ModeSetting modeSetting) {
            return DROPDOWN_CLOSED_H + dropdownExtraHeight(modeSetting.getModes().size())
                    * dropdownProgress(modeSetting);
        }
        if (setting instanceof SelectSetting selectSetting) {
            return DROPDOWN_CLOSED_H + dropdownExtraHeight(selectSetting.getOptions().size())
                    * dropdownProgress(selectSetting);
        }
        // Item rows grow to the search field plus at most the visible row count; fully open with 5
        // rows that is 31 + 19 + 75 = 125 units.
        if (setting instanceof ItemSelectSetting || setting instanceof MultiItemSelectSetting) {
            int count = Math.min(visibleOptions(setting), itemOptions(setting, setting instanceof MultiItemSelectSetting).size());
            return CHOICE_CLOSED_H + (CHOICE_SEARCH_H + 2.0f + count * CHOICE_OPTION_H) * choiceProgress(setting);
        }
        return 25.0f;
    }

    /**
     * Lays out options as chips left to right, each at least 28 units or its text width plus 12,
     * with 4 units between; a chip that would pass the available width starts a new row 17 units
     * lower, except as the first in a row.
     */
    private List<Chip> modeChips(ModeSetting setting, float available) {
        List<Chip> chips = new ArrayList<>();
        float x = 0.0f;
        float y = 0.0f;
        for (String option : setting.getModes()) {
            String label = setting.getDisplayMode(option);
            float w = Math.max(28.0f, CustomFontRenderer.getTextWidth(label, 5.5f, CustomFontRenderer.FontWeight.SEMIBOLD) + 12.0f);
            if (x > 0.0f && x + w > available) {
                x = 0.0f;
                y += 17.0f;
            }
            chips.add(new Chip(option, label, x, y, w));
            x += w + 4.0f;
        }
        return chips;
    }

    private List<Chip> selectChips(SelectSetting setting, float available) {
        List<Chip> chips = new ArrayList<>();
        float x = 0.0f;
        float y = 0.0f;
        for (String option : setting.getOptions()) {
            String label = setting.getDisplayOption(option);
            float w = Math.max(28.0f, CustomFontRenderer.getTextWidth(label, 5.5f, CustomFontRenderer.FontWeight.SEMIBOLD) + 12.0f);
            if (x > 0.0f && x + w > available) {
                x = 0.0f;
                y += 17.0f;
            }
            chips.add(new Chip(option, label, x, y, w));
            x += w + 4.0f;
        }
        return chips;
    }

    /**
     * Row count from the last chip's y: a last chip at y 34 gives 1 + 2 = 3 rows; an empty list
     * still counts as one row.
     */
    private int chipRows(List<Chip> chips) {
        if (chips.isEmpty()) return 1;
        return 1 + Math.round(chips.get(chips.size() - 1).y / 17.0f);
    }

    /**
     * Copies whatever getFilteredOptions returns into local Option records so single and multi
     * lists share the drawing and click code.
     */
    private List<Option> itemOptions(Setting<?> setting, boolean multi) {
        List<Option> options = new ArrayList<>();
        if (multi) {
            for (MultiItemSelectSetting.ItemOption option : ((MultiItemSelectSetting) setting).getFilteredOptions()) options.add(new Option(option.id(), option.label()));
        } else {
            for (ItemSelectSetting.ItemOption option : ((ItemSelectSetting) setting).getFilteredOptions()) options.add(new Option(option.id(), option.label()));
        }
        return options;
    }

    private class_1799 itemStack(Setting<?> setting, String id) {
        if (setting instanceof MultiItemSelectSetting multi) return multi.getItemStack(id);
        if (setting instanceof ItemSelectSetting single) return single.getItemStack(id);
        return class_1799.field_8037;
    }

    /**
     * Uses the setting's own limit but never more than 5 rows; any setting that isn't a multi
     * choice is cast to ItemSelectSetting.
     */
    private int visibleOptions(Setting<?> setting) {
        int configured = setting instanceof MultiItemSelectSetting multi ? multi.getMaxVisibleOptions() : ((ItemSelectSetting) setting).getMaxVisibleOptions();
        return Math.min(5, configured);
    }

    private String choiceQuery(Setting<?> setting) { return setting instanceof MultiItemSelectSetting multi ? multi.getSearchQuery() : ((ItemSelectSetting) setting).getSearchQuery(); }
    private void setChoiceQuery(Setting<?> setting, String value) { if (setting instanceof MultiItemSelectSetting multi) multi.setSearchQuery(value); else ((ItemSelectSetting) setting).setSearchQuery(value); }
    private boolean blocked() { return ModuleManager.getInstance().isBlocked(module); }
    /**
     * Only records the time of the rejected action in feedbackShadowAt.
     */
    private void shake() { feedbackShadowAt = System.currentTimeMillis(); }

    /**
     * Progress is elapsed time over duration; at 1 it snaps to the target, before that opening
     * uses easeOutBack and closing easeInOutCubic. Opening over 370 ms, 185 ms in gives progress
     * 0.5.
     */
    private float expansionValue() {
        float progress = clamp((float) (System.currentTimeMillis() - expansionStartedAt) / Math.max(1L, expansionDuration));
        if (progress >= 1.0f) { expansionValue = expansionTarget; return expansionValue; }
        float eased = expansionTarget > expansionFrom ? RenderUtil.easeOutBack(progress) : RenderUtil.easeInOutCubic(progress);
        expansionValue = expansionFrom + (expansionTarget - expansionFrom) * eased;
        return expansionValue;
    }

    private float control(Setting<?> setting, String value, String channel, float target, float speed) {
        // identityHashCode keeps separate keys for different setting objects, and value and
        // channel separate options and effects of the same setting.
        String key = System.identityHashCode(setting) + ":" + value + ":" + channel;
        // A new key starts at its target, so a control seen for the first time shows its final
        // state without animating.
        float animation = RenderUtil.animate(controlAnimations.getOrDefault(key, target), target, speed, RenderUtil.getFrameDelta());
        controlAnimations.put(key, animation);
        return animation;
    }

    /**
     * Opens at speed 0.24 and closes at 0.18; a setting with no entry starts at its target.
     */
    private float choiceProgress(Setting<?> setting) {
        float target = openChoice == setting ? 1.0f : 0.0f;
        float animation = RenderUtil.animate(choiceAnimations.getOrDefault(setting, target), target, target > 0.0f ? 0.24f : 0.18f, RenderUtil.getFrameDelta());
        choiceAnimations.put(setting, animation);
        return animation;
    }

    /**
     * Advances every mode and select dropdown once per render, opening at speed 0.22 and closing
     * at 0.18.
     */
    private void updateDropdownAnimations(float frameDelta) {
        for (Setting<?> setting : displaySettings()) {
            if (!(setting instanceof ModeSetting) && !(setting instanceof SelectSetting)) continue;
            float target = openChoice == setting ? 1.0f : 0.0f;
            float current = dropdownAnimations.getOrDefault(setting, target);
            dropdownAnimations.put(setting, RenderUtil.animate(current, target,
                    target > 0.0f ? 0.22f : 0.18f, frameDelta));
        }
    }

    /**
     * Reads without advancing, clamped to 0..1; a missing entry reads as fully open only for the
     * open setting.
     */
    private float dropdownProgress(Setting<?> setting) {
        return clamp(dropdownAnimations.getOrDefault(setting, openChoice == setting ? 1.0f : 0.0f));
    }

    private static void label(net.minecraft.class_332 context, String text, float x, float y, float scale, float alpha) {
        CustomFontRenderer.drawText(context, text, x, y, 6.4f * scale, RenderUtil.withAlpha(0xFFB9B3C7, 0.94f * alpha), CustomFontRenderer.FontWeight.SEMIBOLD);
    }

    /**
     * Decimal places follow the step: step 1 or more rounds to an integer (2.5 gives 3), 0.1 or
     * more gives one decimal, smaller gives two.
     */
    private static String format(double value, double step) {
        if (step >= 1.0) return String.valueOf((int) Math.round(value));
        if (step >= 0.1) return String.format("%.1f", value);
        return String.format("%.2f", value);
    }

    private static float distance(float x1, float y1, float x2, float y2) { float dx = x1 - x2, dy = y1 - y2; return (float) Math.sqrt(dx * dx + dy * dy); }

    /**
     * Edges count as inside on all four sides.
     */
    private static boolean hit(float mx, float my, float x, float y, float w, float h) { return mx >= x && mx <= x + w && my >= y && my <= y + h; }
    private static float clamp(float value) { return Math.max(0.0f, Math.min(1.0f, value)); }

    /**
     * A row rectangle in screen coordinates together with its setting, used by the click, drag and
     * scroll handlers.
     */
    private record SettingHit(Setting<?> setting, float x, float y, float w, float h) {}
    private record Chip(String value, String label, float x, float y, float w) {}
    private record Option(String id, String label) {}
}
