/*
 * Keeps one shared registry of HUD element types and the list of live elements, and drives their
 * hover, drag, snapping and removal from mouse input. addElement builds at most one live element
 * per type id from its factory, restores the remembered position and settings for that type, and
 * clamps it onto the screen. startDrag and clickHovered act on whatever updateHover last found
 * under the pointer, so updateHover must run first. During a drag, drag only moves a target that
 * Grid snaps and clamps, and renderAll eases the element toward that target on each frame.
 * Removing an element saves its position and settings under its type id, so the next element of
 * that type starts from them.
 */
package fun.quasaza.systems.hud;

import fun.quasaza.systems.modules.modules.client.CustomTheme;
import fun.quasaza.systems.modules.settings.Setting;
import fun.quasaza.utils.render.RenderUtil;
import fun.quasaza.utils.render.StencilUtil;
import fun.quasaza.utils.system.ClientLanguage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;

import org.lwjgl.glfw.GLFW;

public class DragAndDrop {

    /**
     * Grid reads the active elements through getInstance, so both classes work on this same list.
     */
    private static final DragAndDrop INSTANCE = new DragAndDrop();

    /**
     * Fixed description of one type that can be added; the icon is built once here and is null
     * when no icon file is given.
     */
    public static class HudEntry {
        public final String id;
        public final String displayName;
        public final net.minecraft.class_2960 icon;
        public final HudFactory factory;

        public HudEntry(String id, String displayName, String iconFile, HudFactory factory) {
            this.id = id;
            this.displayName = displayName;
            this.icon = iconFile != null
                    ? net.minecraft.class_2960.method_60655("enough", "icons/hud/" + iconFile)
                    : null;
            this.factory = factory;
        }

        /**
         * Builds the translation key from the id and passes displayName as the second argument to
         * ClientLanguage.text.
         */
        public String localizedName() {
            return ClientLanguage.text("settings.hud." + this.id + ".name", this.displayName);
        }
    }

    /**
     * Creates a new element at the given HUD coordinates; addElement then sets its type id, name
     * and icon.
     */
    @FunctionalInterface
    public interface HudFactory {
        HudElement create(float x, float y);
    }

    /**
     * Keeps registration order for listing, while entryMap serves lookups by id; registering an id
     * twice leaves both entries here but only the newer one in the map.
     */
    private final List<HudEntry> registry = new ArrayList<>();
    private final Map<String, HudEntry> entryMap = new HashMap<>();
    /**
     * List order is draw order: later elements are drawn on top and are hit-tested first by
     * updateHover.
     */
    private final List<HudElement> activeElements = new ArrayList<>();
    /**
     * Allows one live element per type; an id is freed as soon as removal starts, even while the
     * old element is still in activeElements until it expires.
     */
    private final Set<String> activeTypeIds = new HashSet<>();
    /**
     * Per type id, holds serialized setting values keyed by setting id, plus the position keys
     * that start with two underscores.
     */
    private final Map<String, Map<String, Object>> rememberedSettings = new HashMap<>();

    private HudElement dragging;
    private HudElement hovered;
    /**
     * Distance from the element's x and visual y to the pointer at grab time, in HUD units.
     */
    private float dragOffsetX, dragOffsetY;
    private float hoverAnim;
    /**
     * Layout position the dragged element eases toward; drag sets it and syncViewport remaps it.
     */
    private float dragTargetX, dragTargetY;
    /**
     * Created on first use and reused afterwards; 0 means it has not been created yet.
     */
    private long handCursorHandle = 0L;
    private boolean handCursorApplied = false;
    /**
     * -1 means no valid viewport size has been recorded yet.
     */
    private float viewportWidth=-1f, viewportHeight=-1f;

    public static DragAndDrop getInstance() { return INSTANCE; }

    public void register(String id, String displayName, String iconFile, HudFactory factory) {
        HudEntry entry = new HudEntry(id, displayName, iconFile, factory);
        registry.add(entry);
        entryMap.put(id, entry);
    }

    public List<HudEntry> getRegistry() { return Collections.unmodifiableList(registry); }

    public boolean isElementActive(String typeId) {
        return activeTypeIds.contains(typeId);
    }


    /**
     * Returns null for an unknown id or for a type that already has a live element. The viewport
     * is synced first so a pending size change remaps only the existing elements and not the new
     * one. Remembered settings are applied before clamping, so a restored position is still kept
     * on screen.
     */
    public HudElement addElement(String id, float x, float y) {
        syncViewport();
        HudEntry entry = entryMap.get(id);
        if (entry == null || activeTypeIds.contains(id)) return null;

        HudElement el = entry.factory.create(x, y);
        el.setTypeId(id);
        el.setDisplayName(entry.localizedName());
        el.setIcon(entry.icon);
        applyRememberedSettings(el);
        clampToScreen(el);
        activeElements.add(el);
        activeTypeIds.add(id);
        return el;
    }

    public void removeElement(HudElement el) {
        removeElement(el, false);
    }

    public void removeElementForced(HudElement el) {
        removeElement(el, true);
    }

    /**
     * With force set, elements that refuse removal are removed anyway. The element stays in
     * activeElements with its removing mark until renderAll finds it expired, while its type id is
     * freed at once. A dragged element also loses its drag state here, so renderElement stops
     * moving it.
     */
    private void removeElement(HudElement el, boolean force) {
        if (el == null || el.isRemoving()) return;
        if (!force && !el.isRemovable()) return;

        rememberElementSettings(el);
        el.markRemoving();
        if (el.getTypeId() != null) activeTypeIds.remove(el.getTypeId());
        if (this.dragging == el) {
            this.dragging.clearDragVelocity();
            this.dragging.clearDragGrip();
            this.dragging = null;
            Grid.clear();
        }
        if (hovered == el) hovered = null;
    }

    public List<HudElement> getActiveElements() {
        return Collections.unmodifiableList(activeElements);
    }

    public HudElement getActiveElementByTypeId(String typeId) {
        if (typeId == null) return null;
        for (HudElement element : activeElements) {
            if (typeId.equals(element.getTypeId())) return element;
        }
        return null;
    }

    /**
     * Unlike removeElement there is no removing phase: settings are saved, then every element and
     * all drag, hover and cursor state are dropped at once.
     */
    public void clearAllImmediate() {
        for (HudElement element : activeElements) {
            rememberElementSettings(element);
        }
        activeElements.clear();
        activeTypeIds.clear();
        dragging = null;
        hovered = null;
        dragTargetX = 0f;
        dragTargetY = 0f;
        resetCursor();
        Grid.clear();
    }

    public void renderAll(net.minecraft.class_332 ctx, float delta) {
        syncViewport();
        long now = System.currentTimeMillis();
        HudElement deferredTargetHud = null;
        // Walking forwards draws later (front) elements on top; the index steps back after a
        // removal so the next entry is not skipped.
        for (int i = 0; i < activeElements.size(); i++) {
            HudElement el = activeElements.get(i);
            // Expired elements are dropped here, which is the only place that completes a removal
            // started by removeElement.
            if (el.isExpired(now)) { activeElements.remove(i--); continue; }

            // The target HUD is drawn last so it stays on top of the others
            if ("targethud".equals(el.getTypeId())) {
                deferredTargetHud = el;
                continue;
            }

            renderElement(ctx, delta, el);
        }
        // renderElement ignores null, so this is a no-op when no target HUD is active.
        renderElement(ctx, delta, deferredTargetHud);
    }

    /**
     * For the dragged element, the drag velocity is set to the remaining distance to the target,
     * then each axis eases toward it, faster (0.34 instead of 0.22) on an axis Grid has snapped.
     * Render state is reset in finally so a failing element does not leave stencil state behind
     * for the next one.
     */
    private void renderElement(net.minecraft.class_332 ctx, float delta, HudElement el) {
        if (el == null) return;

        if (el == dragging) {
            float frameDelta = RenderUtil.getFrameDelta();
            el.setDragVelocity(dragTargetX - el.getX(), dragTargetY - el.getY());
            float nx = RenderUtil.animate(el.getX(), dragTargetX, Grid.isSnappedX() ? 0.34f : 0.22f, frameDelta);
            float ny = RenderUtil.animate(el.getY(), dragTargetY, Grid.isSnappedY() ? 0.34f : 0.22f, frameDelta);
            el.setX(nx);
            el.setY(ny);
        }
        try { el.render(ctx, delta); } finally { StencilUtil.resetRenderState(); }
    }

    /**
     * hoverAnim fades toward 1 only while something is hovered with no drag and no context menu
     * open. Once it falls to 0.02 or below, nothing is drawn. The outline sits 2 units outside the
     * element on every side: an element at (10, 20) sized 50 by 30 gets an outline at (8, 18)
     * sized 54 by 34, using the visual y rather than the layout y.
     */
    public void renderHoverOverlay(net.minecraft.class_332 ctx, int mx, int my, float delta) {
        boolean shouldHover = hovered != null && !isDragging() && !ContextMenu.isVisible();
        hoverAnim = RenderUtil.animate(hoverAnim, shouldHover ? 1f : 0f, 0.24f, RenderUtil.getFrameDelta());
        applyHoverCursor(shouldHover);

        if (hoverAnim <= 0.02f || hovered == null) return;

        float x = hovered.getX() - 2f;
        float y = hovered.getVisualY() - 2f;
        float w = hovered.getWidth() + 4f;
        float h = hovered.getHeight() + 4f;
        float a = RenderUtil.easeOutQuad(hoverAnim);
        // Coordinates above are in HUD units, so the HUD scale is applied to both axes around the
        // outline drawing and undone afterwards.
        float hs = HudElement.hudScale();
        ctx.method_51448().method_22903();
        ctx.method_51448().method_22905(hs, hs, 1f);
        RenderUtil.drawRoundedOutline(ctx, x, y, w, h, 9f, 1f, RenderUtil.withAlpha(0xFFFFFF, a * 0.40f));
        RenderUtil.drawRoundedOutline(ctx, x + 0.5f, y + 0.5f, w - 1f, h - 1f, 8.5f, 0.6f, RenderUtil.withAlpha(CustomTheme.hudAccent(), a * 0.26f));
        ctx.method_51448().method_22909();
    }

    public HudElement getHovered() { return hovered; }

    public HudElement getDragging() { return dragging; }

    public boolean isDragging() { return dragging != null; }

    /**
     * Does nothing while dragging or while the context menu is open, so hovered keeps pointing at
     * the grabbed element. The list is walked from its end so the topmost element wins. Elements
     * that are being removed cannot be hovered.
     */
    public void updateHover(float mx, float my) {
        if (isDragging() || ContextMenu.isVisible()) return;
        mx = HudElement.screenToHud(mx);
        my = HudElement.screenToHud(my);
        hovered = null;
        for (int i = activeElements.size() - 1; i >= 0; i--) {
            HudElement el = activeElements.get(i);
            if (!el.isRemoving() && el.contains(mx, my)) {
                hovered = el;
                break;
            }
        }
    }

    /**
     * glfwSetCursor is only called when the hover state changes, tracked by handCursorApplied;
     * passing 0 restores the default cursor.
     */
    private void applyHoverCursor(boolean shouldHover) {
        net.minecraft.class_310 client = net.minecraft.class_310.method_1551();
        if (client == null || client.method_22683() == null) return;
        long window = client.method_22683().method_4490();
        if (window == 0L) return;

        if (shouldHover) {
            if (!handCursorApplied) {
                if (handCursorHandle == 0L) {
                    handCursorHandle = GLFW.glfwCreateStandardCursor(GLFW.GLFW_POINTING_HAND_CURSOR);
                }
                GLFW.glfwSetCursor(window, handCursorHandle);
                handCursorApplied = true;
            }
        } else if (handCursorApplied) {
            GLFW.glfwSetCursor(window, 0L);
            handCursorApplied = false;
        }
    }

    /**
     * Grid.clear drops snap flags left over from an earlier drag. bringToFront makes the element
     * draw last and win hit tests. The grip is the pointer position as a fraction of the element's
     * size: grabbing 25 units into a 100-wide element gives 0.25, and Math.max(1, ...) keeps a
     * zero size from dividing by zero.
     */
    public boolean startDrag(float mx, float my) {
        if (hovered == null || hovered.isRemoving() || !hovered.isDraggable()) return false;
        Grid.clear();
        mx = HudElement.screenToHud(mx);
        my = HudElement.screenToHud(my);
        dragging = hovered;
        bringToFront(dragging);
        dragOffsetX = mx - dragging.getX();
        dragOffsetY = my - dragging.getVisualY();
        dragTargetX = dragging.getX();
        dragTargetY = dragging.getY();
        float gripX = (mx - dragging.getX()) / Math.max(1f, dragging.getWidth());
        float gripY = (my - dragging.getVisualY()) / Math.max(1f, dragging.getHeight());
        dragging.setDragGrip(gripX, gripY);
        dragging.clearDragVelocity();
        return true;
    }

    /**
     * With horizontal drag locked, x is kept centered: a screen 400 wide and an element 100 wide
     * give x = 150. The pointer gives a visual y, which HudBottomInset turns into a layout y
     * before snapping. The locked x ignores Grid's snapped x, and the result is then clamped onto
     * the screen.
     */
    public void drag(float mx, float my) {
        if (dragging == null) return;
        mx = HudElement.screenToHud(mx);
        my = HudElement.screenToHud(my);
        float targetX = dragging.isHorizontalDragLocked()
                ? (HudElement.hudScreenWidth() - dragging.getWidth()) * 0.5f
                : mx - dragOffsetX;
        float visualY = my - dragOffsetY;
        float targetY = HudBottomInset.layoutYForVisual(visualY, dragging.getHeight(), HudElement.hudScreenHeight());
        float[] snapped = Grid.liveSnapAt(dragging, targetX, targetY);
        dragTargetX = dragging.isHorizontalDragLocked() ? targetX : snapped[0];
        dragTargetY = snapped[1];
        clampTargetsToScreen(dragging);
    }

    /**
     * The element stays wherever easing has taken it, which can fall short of dragTarget, since
     * renderElement stops moving it once dragging is null.
     */
    public void stopDrag() {
        if (dragging == null) return;
        dragging.clearDragVelocity();
        dragging.clearDragGrip();
        dragging = null;
        Grid.clear();
    }

    /**
     * The flag is cleared even when there is no window, so the next hover sets the hand cursor
     * again.
     */
    public void resetCursor() {
        net.minecraft.class_310 client = net.minecraft.class_310.method_1551();
        if (client == null || client.method_22683() == null) return;
        long window = client.method_22683().method_4490();
        if (window != 0L) GLFW.glfwSetCursor(window, 0L);
        handCursorApplied = false;
    }

    /**
     * Only an element already in the list is moved to its end.
     */
    private void bringToFront(HudElement el) {
        if (activeElements.remove(el)) {
            activeElements.add(el);
        }
    }

    /**
     * min is applied before max, so an element wider than the screen ends at 0: with sw 400 and
     * width 500, min gives at most -100 and max then gives 0.
     */
    private void clampToScreen(HudElement el) {
        net.minecraft.class_310 client = net.minecraft.class_310.method_1551();
        if (client.method_22683() == null) return;
        float sw = HudElement.hudScreenWidth();
        float sh = HudElement.hudScreenHeight();
        el.setX(Math.max(0, Math.min(sw - el.getWidth(), el.getX())));
        el.setY(Math.max(0, Math.min(sh - el.getHeight(), el.getY())));
    }

    // Remaps element positions proportionally when the HUD viewport size changes
    private void syncViewport(){
        net.minecraft.class_310 client=net.minecraft.class_310.method_1551();
        if(client==null||client.method_22683()==null) return;
        float width=HudElement.hudScreenWidth();
        float height=HudElement.hudScreenHeight();
        if(!Float.isFinite(width)||!Float.isFinite(height)||width<=0f||height<=0f) return;
        if(viewportWidth<=0f||viewportHeight<=0f){
            viewportWidth=width; viewportHeight=height;
            return;
        }
        if(Math.abs(width-viewportWidth)>0.01f||Math.abs(height-viewportHeight)>0.01f){
            for(HudElement element:activeElements){
                element.setX(HudViewport.remap(element.getX(),element.getWidth(),viewportWidth,width));
                element.setY(HudViewport.remap(element.getY(),element.getHeight(),viewportHeight,height));
            }
            if(dragging!=null){
                dragTargetX=HudViewport.remap(dragTargetX,dragging.getWidth(),viewportWidth,width);
                dragTargetY=HudViewport.remap(dragTargetY,dragging.getHeight(),viewportHeight,height);
            }
        }
        viewportWidth=width;
        viewportHeight=height;
    }

    public void synchronizeViewport(){ syncViewport(); }

    /**
     * Uses the same rule as clampToScreen, but on the drag target rather than the element.
     */
    private void clampTargetsToScreen(HudElement el) {
        net.minecraft.class_310 client = net.minecraft.class_310.method_1551();
        if (client.method_22683() == null) return;
        float sw = HudElement.hudScreenWidth();
        float sh = HudElement.hudScreenHeight();
        dragTargetX = Math.max(0, Math.min(sw - el.getWidth(), dragTargetX));
        dragTargetY = Math.max(0, Math.min(sh - el.getHeight(), dragTargetY));
    }

    /**
     * Copies one level deep: each inner map is a new HashMap, while the values in it are shared.
     */
    public Map<String, Map<String, Object>> getRememberedSettingsCopy() {
        Map<String, Map<String, Object>> out = new HashMap<>();
        for (Map.Entry<String, Map<String, Object>> e : rememberedSettings.entrySet()) {
            out.put(e.getKey(), new HashMap<>(e.getValue()));
        }
        return out;
    }

    /**
     * Replaces everything; a null argument leaves the map empty.
     */
    public void setRememberedSettings(Map<String, Map<String, Object>> incoming) {
        rememberedSettings.clear();
        if (incoming == null) return;
        for (Map.Entry<String, Map<String, Object>> e : incoming.entrySet()) {
            rememberedSettings.put(e.getKey(), new HashMap<>(e.getValue()));
        }
    }

    /**
     * Elements with a null or blank type id are skipped. Both the absolute and the normalized
     * positions are stored together with the viewport size, so applyRememberedSettings can choose
     * between them later. Entries are written into any existing map, so keys from earlier saves
     * stay unless they are overwritten.
     */
    private void rememberElementSettings(HudElement element) {
        String typeId = element.getTypeId();
        if (typeId == null || typeId.isBlank()) return;
        Map<String, Object> map = rememberedSettings.computeIfAbsent(typeId, k -> new HashMap<>());
        map.put("__x", element.getX());
        map.put("__y", element.getY());
        map.put("__nx", HudViewport.normalizedPosition(element.getX(), element.getWidth(), HudElement.hudScreenWidth()));
        map.put("__ny", HudViewport.normalizedPosition(element.getY(), element.getHeight(), HudElement.hudScreenHeight()));
        map.put("__viewportWidth", HudElement.hudScreenWidth());
        map.put("__viewportHeight", HudElement.hudScreenHeight());
        for (Setting<?> setting : element.getSettings()) {
            map.put(setting.getId(), setting.serialize());
        }
    }

    /**
     * Coordinates reach the element relative to its x and its visual y, not its layout y.
     */
    public boolean clickHovered(float mx, float my, int button) {
        if (hovered == null || hovered.isRemoving()) return false;
        mx = HudElement.screenToHud(mx);
        my = HudElement.screenToHud(my);
        return hovered.onMouseClicked(mx - hovered.getX(), my - hovered.getVisualY(), button);
    }

    /**
     * Each axis is handled on its own: when the saved viewport size for that axis is missing or
     * differs by more than 0.01 and a normalized value exists, the position comes from it;
     * otherwise the absolute value is used if one is present. For example, with a saved width of
     * 400 and a current width of 500, x comes from __nx.
     */
    private void applyRememberedSettings(HudElement element) {
        String typeId = element.getTypeId();
        if (typeId == null || typeId.isBlank()) return;
        Map<String, Object> map = rememberedSettings.get(typeId);
        if (map == null || map.isEmpty()) return;

        Object x = map.get("__x");
        Object y = map.get("__y");
        Object normalizedX=map.get("__nx");
        Object normalizedY=map.get("__ny");
        Object savedWidth=map.get("__viewportWidth");
        Object savedHeight=map.get("__viewportHeight");
        // Absolute positions are only reused when the viewport size is unchanged
        boolean sameWidth=savedWidth instanceof Number width&&Math.abs(width.floatValue()-HudElement.hudScreenWidth())<=0.01f;
        boolean sameHeight=savedHeight instanceof Number height&&Math.abs(height.floatValue()-HudElement.hudScreenHeight())<=0.01f;
        if(!sameWidth&&normalizedX instanceof Number nx) element.setX(HudViewport.positionFromNormalized(nx.floatValue(),element.getWidth(),HudElement.hudScreenWidth()));
        else if(x instanceof Number oldX) element.setX(oldX.floatValue());
        if(!sameHeight&&normalizedY instanceof Number ny) element.setY(HudViewport.positionFromNormalized(ny.floatValue(),element.getHeight(),HudElement.hudScreenHeight()));
        else if(y instanceof Number oldY) element.setY(oldY.floatValue());

        for (Setting<?> setting : element.getSettings()) {
            if (!map.containsKey(setting.getId())) continue;
            try {
                setting.deserialize(map.get(setting.getId()));
            } catch (Exception ignored) {}
        }
    }

}
