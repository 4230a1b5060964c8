/*
 * Implements a single, statically held popup panel for the HUD editor, with two views. The add
 * view lists registry entries whose ids are not active and spawns the clicked one at the point
 * where the menu was opened. The settings view edits one HUD element's visible boolean, mode and
 * slider settings, supports drag-reordering of boolean rows, and offers a remove button for
 * removable elements. The open methods set the view and anchor, and render() eases the open
 * animation, recomputes geometry through layout() and draws. The mouse handlers convert screen
 * coordinates to HUD units and call layout() again before hit-testing, so clicks use the same
 * rectangles as drawing.
 */
package fun.quasaza.systems.hud;

import fun.quasaza.systems.modules.modules.client.CustomTheme;
import fun.quasaza.systems.modules.settings.BooleanSetting;
import fun.quasaza.systems.modules.settings.ModeSetting;
import fun.quasaza.systems.modules.settings.Setting;
import fun.quasaza.systems.modules.settings.SliderSetting;
import fun.quasaza.ui.clickgui.MenuScreen;
import fun.quasaza.utils.font.CustomFontRenderer;
import fun.quasaza.utils.render.RenderUtil;
import fun.quasaza.utils.render.StencilUtil;
import fun.quasaza.utils.render.blur.GlassUtil;
import fun.quasaza.utils.sound.EnoughSoundPlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.minecraft.class_310;
import net.minecraft.class_332;

public class ContextMenu {

    /**
     * NONE means nothing is laid out; only render() sets it, once a closed panel has finished
     * fading out.
     */
    private enum View { NONE, ADD, SETTINGS }

    /**
     * Panel dimensions in HUD units, the space produced by screenToHud; content taller than
     * MAX_CONTENT_H scrolls instead of growing the panel.
     */
    private static final float ADD_WIDTH = 112f;
    private static final float SETTINGS_WIDTH = 122f;
    private static final float HEADER_H = 21f;
    private static final float FOOTER_H = 21f;
    private static final float PADDING = 5f;
    private static final float RADIUS = 9f;
    private static final float MAX_CONTENT_H = 116f;

    /**
     * Row heights shared by layout, drawing and click handling, so changing one moves drawn rows
     * and hit areas together.
     */
    private static final float ADD_ROW_H = 17f;
    private static final float BOOL_ROW_H = 16f;
    private static final float MODE_HEADER_H = 14.5f;
    private static final float MODE_OPT_H = 12.5f;
    private static final float MODE_LIST_PAD = 1.5f;
    private static final float SLIDER_ROW_H = 21f;
    private static final float TOGGLE_W = 18f;
    private static final float TOGGLE_H = 9f;

    /**
     * Last drawn y of each settings row, eased toward its target position every frame and shifted
     * directly when the list scrolls.
     */
    private static final HashMap<Setting<?>, Float> VISUAL_Y = new HashMap<>();
    /**
     * Per-setting animation values, kept across frames and cleared only after the panel has fully
     * faded out.
     */
    private static final HashMap<Setting<?>, Float> TOGGLE_ANIMS = new HashMap<>();
    private static final HashMap<Setting<?>, Float> SLIDER_ANIMS = new HashMap<>();
    private static final HashMap<Setting<?>, Float> SLIDER_VELOCITIES = new HashMap<>();
    private static final HashMap<Setting<?>, Float> MODE_ANIMS = new HashMap<>();
    private static final HashMap<ModeSetting, Float> MODE_EXPAND_ANIMS = new HashMap<>();

    /**
     * visible is the requested state; anim is the eased 0..1 open amount that actually drives
     * drawing and input routing.
     */
    private static View view = View.NONE;
    private static boolean visible = false;
    private static float anim = 0f;

    /**
     * The anchor is the preferred top-left corner before screen clamping; the spawn point is used
     * only by the add view as the new element's position.
     */
    private static float anchorX, anchorY;
    private static float spawnX, spawnY;
    /**
     * Recomputed by layout() on every render and on every click or scroll, so these values are
     * never stale when hit-testing.
     */
    private static float panelX, panelY, panelW, panelH;
    private static float contentY, contentH, footerY;

    /**
     * Scroll values are zero or negative and kept within [-maxScroll, 0]; scrollOffset eases
     * toward scrollTarget.
     */
    private static float scrollOffset, scrollTarget, maxScroll;

    private static HudElement targetElement;
    private static SliderSetting draggingSlider;
    private static ModeSetting expandedMode;
    /**
     * Set only by a press on a boolean row's left handle and cleared on release; dragOffsetY keeps
     * the grab point under the pointer.
     */
    private static Setting<?> draggingSetting = null;
    private static float dragOffsetY = 0;

    /**
     * Mode expansion and row positions are not reset here because the add view never reads them.
     */
    public static void openAdd(float x, float y) {
        x = HudElement.screenToHud(x);
        y = HudElement.screenToHud(y);
        view = View.ADD;
        visible = true;
        anchorX = x;
        anchorY = y;
        spawnX = x;
        spawnY = y;
        targetElement = null;
        draggingSlider = null;
        draggingSetting = null;
        scrollOffset = 0;
        scrollTarget = 0;
    }

    /**
     * Placed 6 units right of the element, with its top following the element's visual y; layout()
     * refreshes that y every frame. Clearing VISUAL_Y makes rows start at their targets instead of
     * sliding from another element's positions.
     */
    public static void openSettings(HudElement element) {
        if (element == null) return;
        view = View.SETTINGS;
        visible = true;
        anchorX = element.getX() + element.getWidth() + 6;
        anchorY = element.getVisualY();
        targetElement = element;
        draggingSlider = null;
        draggingSetting = null;
        expandedMode = null;
        scrollOffset = 0;
        scrollTarget = 0;
        VISUAL_Y.clear();
    }

    /**
     * Only hides the menu: the view and target stay set so the fade-out keeps drawing the same
     * content until render() resets them.
     */
    public static void close() {
        visible = false;
        draggingSlider = null;
        draggingSetting = null;
        expandedMode = null;
    }

    /**
     * Stays true during the fade-out, so the mouse handlers keep consuming input until anim drops
     * to 0.01.
     */
    public static boolean isVisible() {
        return visible || anim > 0.01f;
    }

    /**
     * Per-frame pipeline: ease anim, reset state once fully closed, lay out, draw the glass panel
     * and header, scroll and clip the body, then draw the footer.
     */
    public static void render(class_332 ctx, int mx, int my, float delta) {
        mx = Math.round(HudElement.screenToHud(mx));
        my = Math.round(HudElement.screenToHud(my));
        float speed = RenderUtil.getFrameDelta();
        // Eased toward 1 while visible and toward 0 after close(), using the frame delta as speed.
        anim = RenderUtil.animate(anim, visible ? 1f : 0f, 0.24f, speed);
        // At or below 0.01 nothing is drawn; a closed menu also drops its target and every
        // animation cache, so the next open starts fresh.
        if (anim <= 0.01f) {
            if (!visible) {
                view = View.NONE;
                targetElement = null;
                VISUAL_Y.clear();
                TOGGLE_ANIMS.clear();
                SLIDER_ANIMS.clear();
                SLIDER_VELOCITIES.clear();
                MODE_ANIMS.clear();
                MODE_EXPAND_ANIMS.clear();
                expandedMode = null;
            }
            return;
        }

        // Closes itself when the edited element is gone or being removed, so the settings view
        // never edits a dead element.
        if (view == View.SETTINGS && (targetElement == null || targetElement.isRemoving())) {
            close();
            return;
        }

        layout();

        // The scale runs from 0.92 to 1.0, with easeOutBack giving a small overshoot as the panel
        // pops in.
        float alpha = RenderUtil.easeOutQuad(anim);
        float scale = 0.92f + 0.08f * RenderUtil.easeOutBack(anim);
        float hudScale = HudElement.hudScale();

        ctx.method_51448().method_22903();
        ctx.method_51448().method_22905(hudScale, hudScale, 1f);
        // Stores the HUD scale for scissor calls and returns the previous value, which is restored
        // before the matrix is popped.
        float previousScissorScale = HudElement.setActiveScissorScale(hudScale);

        // Translating to the panel centre, scaling, then translating back makes the pop-in scale
        // grow from the centre instead of the corner.
        ctx.method_51448().method_46416(panelX + panelW * 0.5f, panelY + panelH * 0.5f, 420f);
        ctx.method_51448().method_22905(scale, scale, 1f);
        ctx.method_51448().method_46416(-(panelX + panelW * 0.5f), -(panelY + panelH * 0.5f), 0f);

        // BLUR_OFFSET is a shared static, so it is written each frame right before drawing the
        // panel.
        GlassUtil.BLUR_OFFSET = CustomTheme.hudBlurLevel();
        GlassUtil.drawGlassPanel(ctx, panelX, panelY, panelW, panelH,
                RADIUS, CustomTheme.hudPanelTint(), alpha * CustomTheme.hudPanelTintAlpha(), alpha * alpha);

        renderHeader(ctx, alpha);

        // The same scroll delta is added to every stored row position, so rows move in lockstep
        // with scrolling instead of trailing behind through their own 0.4 easing. Example:
        // scrollOffset going from -10 to -14 shifts every VISUAL_Y entry by -4.
        float previousScroll = scrollOffset;
        scrollOffset = RenderUtil.animate(scrollOffset, scrollTarget, 0.22f, speed);
        float scrollDelta = scrollOffset - previousScroll;
        if (view == View.SETTINGS && Math.abs(scrollDelta) > 0.0001f) {
            VISUAL_Y.replaceAll((setting, visualY) -> visualY + scrollDelta);
        }
        // Clips the body to the area between header and footer, so scrolled rows never draw over
        // them.
        StencilUtil.enableScissor(panelX, contentY, panelW, contentH);
        if (view == View.ADD) {
            renderAddContent(ctx, mx, my, alpha);
        } else if (view == View.SETTINGS) {
            renderSettingsContent(ctx, mx, my, alpha, speed);
        }
        StencilUtil.disableScissor();

        if (view == View.SETTINGS) {
            renderFooter(ctx, mx, my, alpha);
        }

        HudElement.setActiveScissorScale(previousScissorScale);
        ctx.method_51448().method_22909();
    }

    /**
     * A click outside the panel closes it and is still consumed; any click inside returns true
     * even if it hits no row.
     */
    public static boolean mouseClicked(float mx, float my, int button) {
        if (!isVisible()) return false;
        mx = HudElement.screenToHud(mx);
        my = HudElement.screenToHud(my);
        // Layout is recomputed because the panel may have moved since the last frame, for example
        // when its anchor follows the element.
        layout();

        if (!contains(mx, my)) {
            close();
            return true;
        }
        if (view == View.ADD) return handleAddClick(mx, my);
        if (view == View.SETTINGS) return handleSettingsClick(mx, my);
        return true;
    }

    /**
     * Any release ends slider and row drags; the event is consumed only in the settings view.
     */
    public static boolean mouseReleased(float mx, float my, int button) {
        if (!isVisible()) return false;
        draggingSlider = null;
        draggingSetting = null;
        return view == View.SETTINGS;
    }

    /**
     * Slider progress is (mx - trackX) / trackW, clamped to 0..1. Example: with panelW 122 the
     * track is 106 wide, so a pointer 53 units right of its start gives 0.5. Row drags only report
     * consumption here, because render() moves the dragged row from the pointer y.
     */
    public static boolean mouseDragged(float mx, float my, int button) {
        if (!isVisible() || view != View.SETTINGS || button != 0) return false;
        mx = HudElement.screenToHud(mx);
        my = HudElement.screenToHud(my);
        if (draggingSlider != null) {
            float trackX = panelX + 8;
            float trackW = panelW - 16;
            draggingSlider.setFromProgress(clamp((mx - trackX) / trackW, 0f, 1f));
            return true;
        }
        return draggingSetting != null;
    }

    /**
     * Each unit of amount moves the target 14 units, with positive amounts moving toward 0.
     * Example: maxScroll 30 and target -20 gives -6 after +1, then 0 after another +1 because of
     * the clamp. Returns false when nothing scrolls, so the event can pass on.
     */
    public static boolean mouseScrolled(float mx, float my, double amount) {
        if (!isVisible()) return false;
        mx = HudElement.screenToHud(mx);
        my = HudElement.screenToHud(my);
        layout();
        if (!contains(mx, my) || maxScroll <= 0) return false;
        scrollTarget += (float) (amount * 14.0);
        scrollTarget = clamp(scrollTarget, -maxScroll, 0f);
        if (Math.abs(amount) > 0.0001) EnoughSoundPlayer.playScroll();
        return true;
    }

    /**
     * Sizes the panel for the current view, clamps it inside the screen with a 6-unit margin, and
     * derives the body and footer positions.
     */
    private static void layout() {
        class_310.method_1551();
        float screenW = HudElement.hudScreenWidth();
        float screenH = HudElement.hudScreenHeight();

        if (view == View.SETTINGS && targetElement != null) {
            anchorY = targetElement.getVisualY();
        }

        if (view == View.ADD) {
            panelW = ADD_WIDTH;
            // Example: 3 entries give 3 * 17 + 10 = 61, so there is no scrolling; 8 entries give
            // 146, so contentH is capped at 116 and maxScroll is 30. The 16 minimum leaves room
            // for the empty-list text.
            float totalContent = getAddEntries().size() * ADD_ROW_H + PADDING * 2;
            contentH = Math.min(MAX_CONTENT_H, Math.max(16f, totalContent));
            panelH = HEADER_H + contentH;
            maxScroll = Math.max(0, totalContent - contentH);
        } else if (view == View.SETTINGS) {
            panelW = SETTINGS_WIDTH;
            // With no visible settings the body collapses to a 4-unit strip with no padding, and
            // the footer appears only for removable elements.
            float bodyContent = getSettingsTotalHeight();
            boolean hasSettings = bodyContent > 0.5f;
            float totalContent = hasSettings ? bodyContent + PADDING * 2 : 0;
            contentH = hasSettings ? Math.min(MAX_CONTENT_H, totalContent) : 4f;
            float footer = targetElement != null && targetElement.isRemovable() ? FOOTER_H : 0f;
            panelH = HEADER_H + contentH + footer;
            maxScroll = hasSettings ? Math.max(0, totalContent - contentH) : 0f;
        } else {
            panelW = 0;
            panelH = 0;
            return;
        }

        // If the panel is larger than the screen, max falls below min and clamp returns min, so
        // the panel pins to the 6-unit margin.
        panelX = clamp(anchorX, 6, screenW - panelW - 6);
        panelY = clamp(anchorY, 6, screenH - panelH - 6);
        contentY = panelY + HEADER_H;
        // footerY is the footer's top edge; it is only used when a footer was added to panelH.
        footerY = panelY + panelH - FOOTER_H;
        // The target is clamped again because content can shrink between frames, for example when
        // a mode list collapses.
        scrollTarget = clamp(scrollTarget, -maxScroll, 0f);
    }

    /**
     * Chooses the title by view and draws a 0.5-thick separator along the bottom of the header.
     */
    private static void renderHeader(class_332 ctx, float alpha) {
        String title;
        if (view == View.ADD) {
            title = "HUD элементы";
        } else {
            title = "Настройки";
        }

        CustomFontRenderer.drawText(ctx, title, panelX + 7f, panelY + 6.2f, 7.1f,
                RenderUtil.withAlpha(0xFFF4F1FA, alpha), CustomFontRenderer.FontWeight.SEMIBOLD);

        RenderUtil.drawRect(ctx, panelX + 5f, panelY + HEADER_H - 0.5f, panelW - 10f, 0.5f,
                RenderUtil.withAlpha(0xFFFFFF, alpha * 0.07f));
    }

    /**
     * Row positions use the same formula as handleAddClick, so drawn rows and click areas stay
     * aligned; hovering spans the full panel width.
     */
    private static void renderAddContent(class_332 ctx, int mx, int my, float alpha) {
        List<DragAndDrop.HudEntry> entries = getAddEntries();
        float rowY = contentY + PADDING + scrollOffset;

        if (entries.isEmpty()) {
            CustomFontRenderer.drawCenteredText(ctx, "Свободных нет", panelX + panelW * 0.5f, contentY + contentH * 0.5f - 3.2f,
                    6.1f, RenderUtil.withAlpha(0xFF7D778A, alpha * 0.95f), CustomFontRenderer.FontWeight.REGULAR);
            return;
        }

        for (DragAndDrop.HudEntry entry : entries) {
            boolean hovered = mx >= panelX && mx <= panelX + panelW && my >= rowY && my <= rowY + ADD_ROW_H;
            if (hovered) {
                RenderUtil.drawRoundedRect(ctx, panelX + 3, rowY, panelW - 6, ADD_ROW_H - 1, 5,
                        RenderUtil.withAlpha(MenuScreen.ACCENT, alpha * 0.12f));
            }
            CustomFontRenderer.drawText(ctx, entry.localizedName(), panelX + 7, rowY + 5.1f, 6.5f,
                   RenderUtil.withAlpha(0xFFF4F1FA, alpha * (hovered ? 1f : 0.92f)), CustomFontRenderer.FontWeight.REGULAR);
            rowY += ADD_ROW_H;
        }
    }

    /**
     * A per-frame record of a settings row: its setting, its scrolled target y and its current
     * height.
     */
    private static class RenderNode {
        Setting<?> setting;
        float targetY;
        float height;
        RenderNode(Setting<?> s, float ty, float h) {
            this.setting = s;
            this.targetY = ty;
            this.height = h;
        }
    }

    /**
     * Mode rows use their expansion animation; before one is stored, expandedMode decides between
     * collapsed and fully open. Setting types not listed here get zero height, so they are neither
     * drawn nor clickable.
     */
    private static float getSettingHeight(Setting<?> setting) {
        if (setting instanceof BooleanSetting) {
            return BOOL_ROW_H;
        }
        if (setting instanceof ModeSetting m) {
            return getModeTotalHeight(m, MODE_EXPAND_ANIMS.getOrDefault(m, expandedMode == m ? 1f : 0f));
        }
        if (setting instanceof SliderSetting) {
            return SLIDER_ROW_H;
        }
        return 0f;
    }

    /**
     * Stacks visible settings from the scrolled body top to get target positions, reorders while a
     * row is dragged, eases the other rows toward their targets, then draws the dragged row last
     * so it sits on top.
     */
    private static void renderSettingsContent(class_332 ctx, int mx, int my, float alpha, float speed) {
        if (targetElement == null) return;
        List<Setting<?>> settings = targetElement.getVisibleSettings();
        float currentY = contentY + PADDING + scrollOffset;
        List<RenderNode> nodes = new ArrayList<>();
        for (Setting<?> setting : settings) {
            float h = getSettingHeight(setting);
            nodes.add(new RenderNode(setting, currentY, h));
            currentY += h;
        }

        if (draggingSetting != null) {
            // Reorder when the dragged row's center enters another row, then recompute target positions
            float draggedCenter = my - dragOffsetY + getSettingHeight(draggingSetting) / 2f;
            // The shift passed to moveSetting is the hovered row's index in the visible list minus
            // the dragged setting's index in getSettings(). Example: dragging index 0 over the row
            // at visible index 2 calls moveSetting with +2. Only the first row that overlaps is
            // used.
            int currentIndex = targetElement.getSettings().indexOf(draggingSetting);
            
            for (int i = 0; i < nodes.size(); i++) {
                RenderNode other = nodes.get(i);
                if (other.setting == draggingSetting) continue;
                
                if (draggedCenter > other.targetY && draggedCenter < other.targetY + other.height) {
                    targetElement.moveSetting(draggingSetting, i - currentIndex);
                    break;
                }
            }
            // The nodes keep their old order; only their targetY values are rewritten from the new
            // setting order, so the rows then slide to their new places.
            currentY = contentY + PADDING + scrollOffset;
            for (Setting<?> setting : targetElement.getVisibleSettings()) {
                float h = getSettingHeight(setting);
                for (RenderNode node : nodes) {
                    if (node.setting == setting) {
                        node.targetY = currentY;
                        break;
                    }
                }
                currentY += h;
            }
        }

        // A row seen for the first time starts at its target; after that it eases toward the
        // target with a 0.4 factor.
        for (RenderNode node : nodes) {
            if (node.setting == draggingSetting) continue;

            float visualY = VISUAL_Y.getOrDefault(node.setting, node.targetY);
            visualY = RenderUtil.animate(visualY, node.targetY, 0.4f, speed);
            VISUAL_Y.put(node.setting, visualY);

            renderSpecificSetting(ctx, node.setting, visualY, mx, my, alpha, speed);
        }

        // The dragged row follows the pointer minus the grab offset, is clamped inside the body
        // area, and gets a dark backing; its position is stored so it lands smoothly when
        // released.
        if (draggingSetting != null) {
            for (RenderNode node : nodes) {
                if (node.setting == draggingSetting) {
                    float visualY = my - dragOffsetY;
                    visualY = clamp(visualY, contentY, contentY + contentH - node.height);
                    VISUAL_Y.put(node.setting, visualY);
                    RenderUtil.drawRoundedRect(ctx, panelX + 3, visualY, panelW - 6, node.height - 0.5f, 4.5f,
                            RenderUtil.withAlpha(0, alpha * 0.45f));
                    renderSpecificSetting(ctx, node.setting, visualY, mx, my, alpha, speed);
                    break;
                }
            }
        }
    }

    /**
     * Each setting type keeps its own animation map; every default except mode hover starts at the
     * current state, so a new row does not animate on its first frame.
     */
    private static void renderSpecificSetting(class_332 ctx, Setting<?> setting, float y, int mx, int my, float alpha, float speed) {
        if (setting instanceof BooleanSetting booleanSetting) {
            float anim = TOGGLE_ANIMS.getOrDefault(setting, booleanSetting.get() ? 1f : 0f);
            anim = RenderUtil.animate(anim, booleanSetting.get() ? 1f : 0f, 0.17f, speed);
            TOGGLE_ANIMS.put(setting, anim);
            renderBoolean(ctx, booleanSetting, y, mx, my, alpha, anim);
        } else if (setting instanceof ModeSetting modeSetting) {
            float hoverAnim = MODE_ANIMS.getOrDefault(setting, 0f);
            float hoverTarget = hoveredRow(mx, my, y, MODE_HEADER_H) ? 1f : 0f;
            hoverAnim = RenderUtil.animate(hoverAnim, hoverTarget, 0.22f, speed);
            MODE_ANIMS.put(setting, hoverAnim);

            float expandAnim = MODE_EXPAND_ANIMS.getOrDefault(modeSetting, 0f);
            float expandTarget = expandedMode == modeSetting ? 1f : 0f;
            expandAnim = RenderUtil.animate(expandAnim, expandTarget, 0.14f, speed);
            MODE_EXPAND_ANIMS.put(modeSetting, expandAnim);

            renderMode(ctx, modeSetting, y, alpha, hoverAnim, expandAnim, mx, my);
        } else if (setting instanceof SliderSetting sliderSetting) {
            // Visual progress eases toward the real progress; velocity eases toward the per-frame
            // change times 50.
            float prev = SLIDER_ANIMS.getOrDefault(setting, sliderSetting.getProgress());
            float visual = RenderUtil.animate(prev, sliderSetting.getProgress(), 0.26f, speed);
            SLIDER_ANIMS.put(setting, visual);
            float velocity = SLIDER_VELOCITIES.getOrDefault(setting, 0f);
            velocity = RenderUtil.animate(velocity, (visual - prev) * 50f, 0.3f, speed);
            SLIDER_VELOCITIES.put(setting, velocity);
            renderSlider(ctx, sliderSetting, y, alpha, visual, velocity);
        }
    }

    /**
     * The button rectangle must match the one tested in handleSettingsClick.
     */
    private static void renderFooter(class_332 ctx, int mx, int my, float alpha) {
        if (targetElement == null || !targetElement.isRemovable()) return;
        float buttonX = panelX + PADDING;
        float buttonY = footerY + 3f;
        float buttonW = panelW - PADDING * 2;
        float buttonH = 14.5f;
        boolean hovered = mx >= buttonX && mx <= buttonX + buttonW && my >= buttonY && my <= buttonY + buttonH;

        RenderUtil.drawRect(ctx, panelX + PADDING, footerY - 0.5f, panelW - PADDING * 2, 0.5f,
                RenderUtil.withAlpha(0xFFFFFF, alpha * 0.07f));
        RenderUtil.drawRoundedRect(ctx, buttonX, buttonY, buttonW, buttonH, 4.5f,
                RenderUtil.withAlpha(0, alpha * (hovered ? 0.42f : 0.30f)));

        CustomFontRenderer.drawText(ctx, "\uf10f", buttonX + 5f, buttonY + 3.8f, 6.9f,
                RenderUtil.withAlpha(0xFFFF6F87, alpha * 0.95f), CustomFontRenderer.FontWeight.SOLAR_ICONS);

        CustomFontRenderer.drawText(ctx, "Удалить", buttonX + 16f, buttonY + 4f, 6.2f,
                RenderUtil.withAlpha(0xFFF4F1FA, alpha), CustomFontRenderer.FontWeight.REGULAR);
    }

    /**
     * The leftmost icon marks the drag handle: handleSettingsClick starts a drag for x in panelX+4
     * to panelX+16 and toggles for clicks to the right of it. The hover wash is hidden on the row
     * being dragged.
     */
    private static void renderBoolean(class_332 ctx, BooleanSetting setting, float y, int mx, int my,
                                      float alpha, float anim) {
        boolean hovered = mx >= panelX + 4 && mx <= panelX + panelW - 4 && my >= y && my <= y + BOOL_ROW_H;
        if (hovered && draggingSetting != setting) {
            RenderUtil.drawRoundedRect(ctx, panelX + 3, y, panelW - 6, BOOL_ROW_H - 0.5f, 4.5f,
                    RenderUtil.withAlpha(0xFFFFFF, alpha * 0.03f));
        }
        
        float textX = panelX + 7;
        CustomFontRenderer.drawText(ctx, "\uf11a", textX, y + 5.5f, 6.0f,
                RenderUtil.withAlpha(0xFF7D778A, alpha * 0.5f), CustomFontRenderer.FontWeight.SOLAR_ICONS);
        textX += 10f;
        
        CustomFontRenderer.drawText(ctx, setting.getName(), textX, y + 4.9f, 6.2f,
                RenderUtil.withAlpha(0xFFF4F1FA, alpha * 0.94f), CustomFontRenderer.FontWeight.REGULAR);
        // The toggle sits 7 units from the right edge, vertically centred in the 16-unit row.
        renderToggle(ctx, panelX + panelW - TOGGLE_W - 7, y + 3.5f, anim, setting.get(), alpha);
    }

    /**
     * Draws the header with the current value right-aligned and an arrow icon that switches as
     * soon as expandAnim passes 0.01. The options are clipped to a height that grows with
     * expandAnim, so the list reveals downward.
     */
    private static void renderMode(class_332 ctx, ModeSetting setting, float y, float alpha, float hoverAnim,
                                   float expandAnim, int mx, int my) {
        if (hoverAnim > 0.01f) {
            RenderUtil.drawRoundedRect(ctx, panelX + 3, y, panelW - 6, MODE_HEADER_H - 0.5f, 6.5f,
                    RenderUtil.withAlpha(0xFFFFFF, alpha * (0.012f + 0.018f * hoverAnim)));
        }

        CustomFontRenderer.drawText(ctx, setting.getName(), panelX + 7, y + 4.2f, 6.1f,
                RenderUtil.withAlpha(0xFFF4F1FA, alpha * 0.94f), CustomFontRenderer.FontWeight.REGULAR);

        CustomFontRenderer.drawRightText(ctx, setting.get(), panelX + panelW - 16, y + 4.2f, 5.8f,
                RenderUtil.withAlpha(0xFF7D778A, alpha * 0.95f), CustomFontRenderer.FontWeight.REGULAR);
        CustomFontRenderer.drawRightText(ctx, expandAnim > 0.01f ? "\uf12e" : "\uf12f", panelX + panelW - 8, y + 4.15f, 6.0f,
                RenderUtil.withAlpha(0xFF7D778A, alpha * 0.9f), CustomFontRenderer.FontWeight.SOLAR_ICONS);

        if (expandAnim <= 0.01f) return;

        float optionsY = y + MODE_HEADER_H + MODE_LIST_PAD;
        // Example: 4 modes give 50 units of options, and at expandAnim 0.5 only the top 25 are
        // visible.
        float optionsH = setting.getModes().size() * MODE_OPT_H;
        float visibleH = optionsH * expandAnim;
        StencilUtil.enableScissor(panelX + 4, optionsY, panelW - 8, visibleH);
        // The background is drawn at full height and trimmed by the scissor above.
        RenderUtil.drawRoundedRect(ctx, panelX + 4, optionsY, panelW - 8, optionsH + MODE_LIST_PAD, 6,
                RenderUtil.withAlpha(0xFFFFFF, alpha * 0.022f));

        float optionY = optionsY + 1f;
        for (String option : setting.getModes()) {
            boolean selected = option.equals(setting.get());
            boolean hover = mx >= panelX + 5 && mx <= panelX + panelW - 5 && my >= optionY && my <= optionY + MODE_OPT_H;
            // The selected option gets a stronger accent wash (0.18) than a merely hovered one
            // (0.08).
            if (selected || hover) {
                RenderUtil.drawRoundedRect(ctx, panelX + 5, optionY, panelW - 10, 11.9f, 5,
                        RenderUtil.withAlpha(MenuScreen.ACCENT, alpha * (selected ? 0.18f : 0.08f)));
            }
            CustomFontRenderer.drawText(ctx, setting.getDisplayMode(option), panelX + 8, optionY + 3.2f, 5.8f,
                    RenderUtil.withAlpha(selected ? 0xFFF4F1FA : 0xFF7D778A, alpha * 0.98f), CustomFontRenderer.FontWeight.REGULAR);
            optionY += MODE_OPT_H;
        }
        StencilUtil.disableScissor();
    }

    /**
     * The track uses the same x and width (panelX+8, panelW-16) as the click and drag math. The
     * knob sits at the end of the fill, with a slightly larger dark circle offset 0.5 down as its
     * shadow.
     */
    private static void renderSlider(class_332 ctx, SliderSetting setting, float y,
                                     float alpha, float visual, float velocity) {
        CustomFontRenderer.drawText(ctx, setting.getName(), panelX + 7, y + 2f, 6.2f,
                RenderUtil.withAlpha(0xFFF4F1FA, alpha * 0.94f), CustomFontRenderer.FontWeight.REGULAR);

        CustomFontRenderer.drawRightText(ctx, setting.getDisplayValue(), panelX + panelW - 7, y + 2f, 5.6f,
                RenderUtil.withAlpha(0xFF7D778A, alpha * 0.95f), CustomFontRenderer.FontWeight.REGULAR);

        float trackX = panelX + 8;
        float trackY = y + 14.5f;
        float trackW = panelW - 16;
        float trackH = 3f;
        float progress = clamp(visual, 0f, 1f);
        RenderUtil.drawRoundedRect(ctx, trackX, trackY, trackW, trackH, 1.5f,
                RenderUtil.withAlpha(MenuScreen.SLIDER_BG, alpha * 0.6f));

        float fillW = trackW * progress;
        // A fill under half a unit is skipped, so an empty slider shows no sliver.
        if (fillW > 0.5f) {
            RenderUtil.drawRoundedRect(ctx, trackX, trackY, fillW, trackH, 1.5f,
                    RenderUtil.withAlpha(MenuScreen.ACCENT, alpha));
        }

        float knobX = trackX + fillW;
        float knobY = trackY + trackH * 0.5f;
        RenderUtil.drawCircle(ctx, knobX, knobY + 0.5f, 4.0f, RenderUtil.withAlpha(0, alpha * 0.2f));
        RenderUtil.drawCircle(ctx, knobX, knobY, 3.5f, RenderUtil.withAlpha(0xFFF4F1FA, alpha));
    }

    /**
     * value is the animated 0..1 state and is eased by a cubic curve for the knob position and
     * track colour. motion = |target - value| * 4.2, clamped, stretches the knob while it travels.
     * Example: value 0.5 heading to on gives motion 1 and a 8.3 by 5.01 knob; at rest it is 7.25
     * by 5.25.
     */
    private static void renderToggle(class_332 ctx, float x, float y, float value, boolean enabled, float alpha) {
        float base = clamp(value, 0f, 1f);
        float progress = RenderUtil.easeInOutCubic(base);
        float motion = clamp(Math.abs((enabled ? 1f : 0f) - value) * 4.2f, 0f, 1f);
        int track = RenderUtil.lerpColor(
                RenderUtil.withAlpha(MenuScreen.TOGGLE_OFF, alpha * 0.9f),
                RenderUtil.withAlpha(MenuScreen.TOGGLE_ON, alpha * 0.92f),
                progress);
        drawCapsule(ctx, x, y, TOGGLE_W, TOGGLE_H, track);
        drawCapsuleOutline(ctx, x, y, TOGGLE_W, TOGGLE_H, 0.45f, RenderUtil.withAlpha(0xFFFFFFFF, alpha * 0.065f));

        float knobW = 7.25f + motion * 1.05f;
        float knobH = 5.25f - motion * 0.24f;
        float inset = 1.25f;
        float left = x + inset;
        float right = x + TOGGLE_W - inset - knobW;
        float knobX = left + (right - left) * progress;
        float knobY = y + (TOGGLE_H - knobH) * 0.5f;
        drawCapsule(ctx, knobX, knobY, knobW, knobH, RenderUtil.withAlpha(0xFFFFFFFF, alpha * (0.78f + progress * 0.2f)));
    }

    /**
     * A radius of half the height makes a pill shape; the squircle exponent is set to 2 and
     * restored in finally, so a failed draw cannot leak it into later shapes.
     */
    private static void drawCapsule(class_332 ctx, float x, float y, float width, float height, int color) {
        float previous = RenderUtil.pushSquircleExponent(2.0f);
        try {
            RenderUtil.drawRoundedRect(ctx, x, y, width, height, height * 0.5f, color);
        } finally {
            RenderUtil.restoreSquircleExponent(previous);
        }
    }

    /**
     * Same exponent push and restore as drawCapsule, around an outline instead of a fill.
     */
    private static void drawCapsuleOutline(class_332 ctx, float x, float y, float width, float height, float lineWidth, int color) {
        float previous = RenderUtil.pushSquircleExponent(2.0f);
        try {
            RenderUtil.drawRoundedOutline(ctx, x, y, width, height, height * 0.5f, lineWidth, color);
        } finally {
            RenderUtil.restoreSquircleExponent(previous);
        }
    }

    /**
     * Walks the entries with the same row math as renderAddContent; the first hit adds that entry
     * at the spawn point and closes the menu. A click inside that hits no row is still consumed.
     */
    private static boolean handleAddClick(float mx, float my) {
        List<DragAndDrop.HudEntry> entries = getAddEntries();
        float rowY = contentY + PADDING + scrollOffset;
        for (DragAndDrop.HudEntry entry : entries) {
            if (mx >= panelX && mx <= panelX + panelW && my >= rowY && my <= rowY + ADD_ROW_H) {
                DragAndDrop.getInstance().addElement(entry.id, spawnX, spawnY);
                close();
                return true;
            }
            rowY += ADD_ROW_H;
        }
        return true;
    }

    /**
     * The footer button is tested first, then rows in the same order and with the same heights as
     * drawing. The rows use target positions, not the eased visual ones.
     */
    private static boolean handleSettingsClick(float mx, float my) {
        if (targetElement == null) {
            close();
            return true;
        }

        if (targetElement.isRemovable()) {
            float buttonX = panelX + PADDING;
            float buttonY = footerY + 3f;
            float buttonW = panelW - PADDING * 2;
            float buttonH = 14.5f;
            if (mx >= buttonX && mx <= buttonX + buttonW && my >= buttonY && my <= buttonY + buttonH) {
                DragAndDrop.getInstance().removeElement(targetElement);
                close();
                return true;
            }
        }

        float rowY = contentY + PADDING + scrollOffset;
        for (Setting<?> setting : targetElement.getVisibleSettings()) {
            float h = getSettingHeight(setting);

            if (setting instanceof BooleanSetting booleanSetting) {
                // The 12-unit strip at the left of a boolean row starts a row drag and records
                // where in the row it was grabbed.
                if (mx >= panelX + 4 && mx <= panelX + 16 && my >= rowY && my <= rowY + h) {
                    draggingSetting = setting;
                    dragOffsetY = my - rowY;
                    return true;
                }
                if (mx > panelX + 16 && mx <= panelX + panelW && my >= rowY && my <= rowY + h) {
                    booleanSetting.toggle();
                    return true;
                }
            } else if (setting instanceof ModeSetting modeSetting) {
                // Matches the default used by getSettingHeight, so options are hit-tested the same
                // way they are sized.
                float expandAnim = MODE_EXPAND_ANIMS.getOrDefault(modeSetting, expandedMode == modeSetting ? 1f : 0f);
                float headerY = rowY;
                float optionsY = headerY + MODE_HEADER_H + MODE_LIST_PAD;

                // Clicking a header toggles it; because expandedMode is a single field, opening
                // one mode list closes any other.
                if (mx >= panelX && mx <= panelX + panelW && my >= headerY && my <= headerY + MODE_HEADER_H) {
                    expandedMode = expandedMode == modeSetting ? null : modeSetting;
                    return true;
                }

                // Options stay clickable while expandAnim is above 0.01, including during a
                // collapse, and choosing one collapses the list.
                if (expandAnim > 0.01f) {
                    float optionY = optionsY + 1f;
                    for (String option : modeSetting.getModes()) {
                        if (mx >= panelX + 5 && mx <= panelX + panelW - 5 && my >= optionY && my <= optionY + MODE_OPT_H) {
                            modeSetting.set(option);
                            expandedMode = null;
                            return true;
                        }
                        optionY += MODE_OPT_H;
                    }
                }
            } else if (setting instanceof SliderSetting sliderSetting) {
                // A press anywhere in the row, inset 6 units, jumps the value to the pointer and
                // starts dragging that slider.
                if (mx >= panelX + 6 && mx <= panelX + panelW - 6 && my >= rowY && my <= rowY + SLIDER_ROW_H) {
                    float trackX = panelX + 8;
                    float trackW = panelW - 16;
                    sliderSetting.setFromProgress(clamp((mx - trackX) / trackW, 0f, 1f));
                    draggingSlider = sliderSetting;
                    return true;
                }
            }
            // Advances by the animated height, so an expanded mode pushes later rows down exactly
            // as it does when drawn.
            rowY += h;
        }
        return true;
    }

    /**
     * Builds a new list in registry order with active ids left out; it is rebuilt on each layout,
     * render and click.
     */
    private static List<DragAndDrop.HudEntry> getAddEntries() {
        DragAndDrop dragAndDrop = DragAndDrop.getInstance();
        List<DragAndDrop.HudEntry> entries = new ArrayList<>();
        for (DragAndDrop.HudEntry entry : dragAndDrop.getRegistry()) {
            if (!dragAndDrop.isElementActive(entry.id)) {
                entries.add(entry);
            }
        }
        return entries;
    }

    /**
     * Sums only the row heights; layout() adds the padding on top.
     */
    private static float getSettingsTotalHeight() {
        if (targetElement == null) return 0f;
        float total = 0;
        for (Setting<?> setting : targetElement.getVisibleSettings()) {
            total += getSettingHeight(setting);
        }
        return total;
    }

    /**
     * Header plus (modes * 12.5 + 1.5 + 1) scaled by the clamped animation. Example: 3 modes give
     * 14.5 collapsed and 14.5 + 40 = 54.5 fully open.
     */
    private static float getModeTotalHeight(ModeSetting setting, float expandAnim) {
        return MODE_HEADER_H + (setting.getModes().size() * MODE_OPT_H + MODE_LIST_PAD + 1f) * clamp(expandAnim, 0f, 1f);
    }

    /**
     * Uses a 4-unit inset on both sides; it decides the hover target for mode headers.
     */
    private static boolean hoveredRow(int mx, int my, float y, float h) {
        return mx >= panelX + 4 && mx <= panelX + panelW - 4 && my >= y && my <= y + h;
    }

    /**
     * Inclusive bounds test in HUD units against the rectangle from the last layout() call.
     */
    private static boolean contains(float mx, float my) {
        return mx >= panelX && mx <= panelX + panelW && my >= panelY && my <= panelY + panelH;
    }

    /**
     * When max is below min, this returns min.
     */
    private static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }
}
