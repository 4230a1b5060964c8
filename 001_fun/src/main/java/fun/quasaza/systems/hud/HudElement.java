/*
 * Abstract base for draggable HUD widgets that stores position, size, settings and display
 * metadata and drives their appear, remove and show/hide animations. Each render call runs update,
 * advances the content-visibility animation, then takes one of two paths: the default one (scale,
 * fade and drag tilt) or, when a subclass opts in, a split path that fades a header and a body
 * separately. Both paths hand an alpha to the subclass's renderContent. Drawing happens at
 * getVisualY, which lifts the element by HudBottomInset while its stored y stays put. Timing uses
 * wall-clock milliseconds measured from construction and from markRemoving. The static active
 * scissor scale is set around renderContent and then restored.
 */
package fun.quasaza.systems.hud;

import fun.quasaza.systems.modules.settings.Setting;
import fun.quasaza.utils.render.RenderUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;

import org.joml.Quaternionf;

public abstract class HudElement {
    /**
     * Durations in milliseconds for the appear and remove animations and for the content show and
     * hide transitions.
     */
    private static final long APPEAR_MS = 340L;
    private static final long REMOVE_MS = 360L;
    private static final long CONTENT_SHOW_MS = 420L;
    private static final long CONTENT_HIDE_MS = 380L;

    private static final float REFERENCE_GUI_SCALE = 2.0f;

    /**
     * Shared by all elements; render sets it to the HUD scale around renderContent and puts the
     * previous value back afterwards.
     */
    private static float activeScissorScale = 1.0f;

    private final List<Setting<?>> settings = new ArrayList<>();
    private String typeId;
    private String displayName;
    private class_2960 icon;

    private float x;
    private float y;
    private float width;
    private float height;

    private final long spawnTime;
    /**
     * -1 means the element is not being removed; markRemoving stores the wall-clock start time.
     */
    private long removeTime = -1L;
    private float dragVelocityX;
    private float dragVelocityY;

    private float tiltAnimDeg;
    /**
     * contentAnim runs linearly from contentAnimFrom to contentAnimTo starting at
     * contentAnimStartMs. It stays at 1 until a subclass calls setContentVisibleTarget.
     */
    private float contentAnim = 1.0f;
    private float contentAnimFrom = 1.0f;
    private float contentAnimTo = 1.0f;
    private long contentAnimStartMs = 0L;
    private boolean contentVisibleTarget = true;
    private boolean contentVisibilityManaged = false;
    /**
     * Per-frame results of the split animation, read by subclasses through their getters during
     * renderContent.
     */
    private float headerRenderAlpha = 1.0f;
    private float bodyRenderAlpha = 1.0f;
    private float bodyRevealProgress = 1.0f;
    private float bodySlideOffset = 0.0f;

    public HudElement(float x, float y, float width, float height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.spawnTime = System.currentTimeMillis();
    }

    public final void render(class_332 ctx, float delta) {
        float frameDelta = RenderUtil.getFrameDelta();
        update(delta);

        // Linear progress over 420 ms when showing and 380 ms when hiding. Example: going from 0
        // to 1, after 210 ms contentAnim is 0.5.
        if (contentVisibilityManaged) {
            long nowMs = System.currentTimeMillis();
            long duration = contentAnimTo > contentAnimFrom ? CONTENT_SHOW_MS : CONTENT_HIDE_MS;
            if (duration <= 0L) {
                contentAnim = contentAnimTo;
            } else {
                float p = clamp01((float) (nowMs - contentAnimStartMs) / duration);
                contentAnim = contentAnimFrom + (contentAnimTo - contentAnimFrom) * p;
            }
        } else {
            contentAnim = 1.0f;
        }

        if (usesSplitAppearanceAnimation()) {
            renderSplitAppearance(ctx, delta, frameDelta);
            return;
        }

        long now = System.currentTimeMillis();
        // Open progress is measured from construction, so an element created long before its first
        // frame appears already fully open.
        float openProgress = clamp01((float) (now - spawnTime) / APPEAR_MS);
        float openEase = RenderUtil.easeOutQuart(openProgress);
        float closeProgress = removeTime < 0L ? 0.0f : clamp01((float) (now - removeTime) / REMOVE_MS);
        float closeEase = RenderUtil.easeInOutCubic(closeProgress);

        // Opening grows the element from 86 to 100 percent; removal shrinks it from 100 to 90
        // percent while it fades out.
        float scale = removeTime < 0L ? (0.86f + openEase * 0.14f) : (1.0f - closeEase * 0.10f);
        float elementScale = 1.0f;
        float alpha;
        if (removeTime < 0L) {
            alpha = easeOutQuad(openProgress);
        } else {
            alpha = 1.0f - closeEase;
        }
        if (contentVisibilityManaged) {
            float p = clamp01(contentAnim);
            // p moves toward 0 while hiding, so the same eases run backwards. Showing uses
            // easeOutBack, which passes 1 briefly, so the scale pops slightly beyond full size
            // before settling.
            float contentAlpha = contentVisibleTarget ? easeOutQuad(p) : RenderUtil.easeInOutCubic(p);
            alpha *= contentAlpha;
            // Subclasses can tune the hidden scale via getHiddenContentScale().
            float hiddenScale = getHiddenContentScale();
            elementScale = contentVisibleTarget
                    ? (hiddenScale + easeOutBack(p) * (1.0f - hiddenScale))
                    : (hiddenScale + RenderUtil.easeInOutCubic(p) * (1.0f - hiddenScale));
        }
        // Frames at near-zero alpha return before any transform work, so tiltAnimDeg is not
        // advanced on them.
        if (alpha <= 0.01f) return;

        boolean dragging = DragAndDrop.getInstance().getDragging() == this;

        float targetTilt = 0.0f;
        if (dragging && allowsDragRotation()) {
            // Tilt in degrees follows horizontal drag velocity. Example: a velocity of 2 gives 1.3
            // degrees, while 10 would give 6.5 and is clamped to 3.2.
            targetTilt = clamp(dragVelocityX * 0.65f, -3.2f, 3.2f);
        }
        // The tilt eases back to zero when not dragging, at a faster rate than while dragging.
        tiltAnimDeg = RenderUtil.animate(tiltAnimDeg, targetTilt, dragging ? 0.13f : 0.20f, frameDelta);

        float visualY = getVisualY();
        float cx = x + width * 0.5f;
        float cy = visualY + height * 0.5f;
        float finalScale = scale * elementScale;
        float sc = hudScale();

        ctx.method_51448().method_22903();
        // The HUD scale is applied before the centred rotation and scale, so it affects everything
        // drawn below.
        ctx.method_51448().method_22905(sc, sc, 1.0f);
        float previousScissorScale = setActiveScissorScale(sc);

        // getVisualY() lifts the element above the chat input while its stored
        // position stays stable.
        ctx.method_51448().method_46416(cx, cy, 0.0f);
        // Because of the translations on either side, both the rotation and the scale pivot on the
        // element's centre rather than the origin.
        ctx.method_51448().method_22907(new Quaternionf().rotateZ((float) Math.toRadians(tiltAnimDeg)));
        ctx.method_51448().method_22905(finalScale, finalScale, 1.0f);
        ctx.method_51448().method_46416(-cx, -cy, 0.0f);

        // Only a removing element is clipped to its box, and the clip lasts for the whole removal
        // animation.
        boolean clipElement = removeTime >= 0L;
        try {
            if (clipElement) {
                RenderUtil.enableScissor(x, visualY, width, height);
            }
            renderContent(ctx, x, visualY, width, height, delta, alpha);
        } finally {
            if (clipElement) {
                RenderUtil.disableScissor();
            }
            setActiveScissorScale(previousScissorScale);
            ctx.method_51448().method_22909();
        }
    }

    private void renderSplitAppearance(class_332 ctx, float delta, float frameDelta) {
        long now = System.currentTimeMillis();
        float openProgress = clamp01((float) (now - spawnTime) / APPEAR_MS);
        float closeProgress = removeTime < 0L ? 0.0f : clamp01((float) (now - removeTime) / REMOVE_MS);

        if (removeTime < 0L) {
            // The header fades in over the first 42 percent of the open, and the body over the
            // last 62 percent, overlapping between 38 and 42 percent. Example: at openProgress 0.5
            // the header is fully visible and the body alpha is about 0.35.
            headerRenderAlpha = easeOutQuad(clamp01(openProgress / 0.42f));
            float bodyOpen = clamp01((openProgress - 0.38f) / 0.62f);
            bodyRevealProgress = RenderUtil.easeInOutCubic(bodyOpen);
            bodyRenderAlpha = easeOutQuad(bodyOpen);
        } else {
            // Removal runs in reverse order: the body fades during the first 64 percent and the
            // header during the last 40 percent.
            float bodyClose = RenderUtil.easeInOutCubic(clamp01(closeProgress / 0.64f));
            bodyRevealProgress = 1.0f - bodyClose;
            bodyRenderAlpha = 1.0f - bodyClose;
            float headerClose = RenderUtil.easeInOutCubic(clamp01((closeProgress - 0.60f) / 0.40f));
            headerRenderAlpha = 1.0f - headerClose;
        }

        if (contentVisibilityManaged) {
            float p = clamp01(contentAnim);
            if (contentVisibleTarget) {
                float headerP = clamp01(p / 0.42f);
                float bodyP = clamp01((p - 0.38f) / 0.62f);
                headerRenderAlpha *= easeOutQuad(headerP);
                bodyRevealProgress *= RenderUtil.easeInOutCubic(bodyP);
                bodyRenderAlpha *= easeOutQuad(bodyP);
            } else {
                // When hiding, the header reaches 0 once p drops to zero, having fallen fastest
                // below 0.40, while the body follows p directly.
                float headerP = clamp01(p / 0.40f);
                float bodyP = p;
                headerRenderAlpha *= easeOutQuad(headerP);
                bodyRevealProgress *= RenderUtil.easeInOutCubic(bodyP);
                bodyRenderAlpha *= easeOutQuad(bodyP);
            }
        }

        // 0 when the body is fully revealed and -8 when it is hidden.
        bodySlideOffset = (1.0f - bodyRevealProgress) * -8.0f;

        // The larger of the two alphas decides whether anything is drawn and is what renderContent
        // receives; the separate values stay available through the getters.
        float alpha = Math.max(headerRenderAlpha, bodyRenderAlpha);
        if (alpha <= 0.01f) return;

        boolean dragging = DragAndDrop.getInstance().getDragging() == this;
        float targetTilt = 0.0f;
        // Gentler tilt than the default path, capped at 2.2 degrees. This path also applies no
        // scale animation and no scissor.
        if (dragging && allowsDragRotation()) targetTilt = clamp(dragVelocityX * 0.55f, -2.2f, 2.2f);
        tiltAnimDeg = RenderUtil.animate(tiltAnimDeg, targetTilt, dragging ? 0.15f : 0.24f, frameDelta);

        float visualY = getVisualY();
        float cx = x + width * 0.5f;
        float cy = visualY + height * 0.5f;
        float sc = hudScale();

        ctx.method_51448().method_22903();
        ctx.method_51448().method_22905(sc, sc, 1.0f);
        float previousScissorScale = setActiveScissorScale(sc);
        ctx.method_51448().method_46416(cx, cy, 0.0f);
        ctx.method_51448().method_22907(new Quaternionf().rotateZ((float) Math.toRadians(tiltAnimDeg)));
        ctx.method_51448().method_46416(-cx, -cy, 0.0f);
        try {
            renderContent(ctx, x, visualY, width, height, delta, alpha);
        } finally {
            setActiveScissorScale(previousScissorScale);
            ctx.method_51448().method_22909();
        }
    }

    protected void update(float delta) {
    }

    protected abstract void renderContent(class_332 ctx, float x, float y, float width, float height, float delta, float alpha);

    protected final void drawMenuStyleBackground(class_332 ctx, float x, float y, float w, float h, float radius, float alpha) {
        HudDesign.drawPanel(ctx, x, y, w, h, radius, alpha);
    }

    protected final <T extends Setting<?>> T addSetting(T setting) {
        settings.add(setting);
        return setting;
    }

    protected final void setContentVisibleTarget(boolean visible) {
        contentVisibilityManaged = true;
        // Repeating the current target returns early, so calling this every frame does not restart
        // the animation.
        if (contentVisibleTarget == visible && contentAnimTo == (visible ? 1.0f : 0.0f)) return;
        contentVisibleTarget = visible;
        // Starting from the current value lets a reversal mid-animation continue from where it is
        // instead of jumping.
        contentAnimFrom = clamp01(contentAnim);
        contentAnimTo = visible ? 1.0f : 0.0f;
        contentAnimStartMs = System.currentTimeMillis();
        // When the start already equals the end, contentAnim is set at once instead of waiting for
        // render.
        if (Math.abs(contentAnimFrom - contentAnimTo) < 0.001f) {
            contentAnim = contentAnimTo;
        }
    }

    protected final float getContentAnim() {
        return contentAnim;
    }

    protected boolean usesSplitAppearanceAnimation() {
        return false;
    }

    protected float getHiddenContentScale() {
        return 0.94f;
    }

    protected boolean allowsDragRotation() {
        return true;
    }

    protected final float getHeaderRenderAlpha() {
        return headerRenderAlpha;
    }

    protected final float getBodyRenderAlpha() {
        return bodyRenderAlpha;
    }

    protected final float getBodyRevealProgress() {
        return bodyRevealProgress;
    }

    protected final float getBodySlideOffset() {
        return bodySlideOffset;
    }

    protected final boolean isContentVisibleTarget() {
        return contentVisibleTarget;
    }

    public List<Setting<?>> getSettings() {
        // Read-only view; changes go through addSetting and moveSetting.
        return Collections.unmodifiableList(settings);
    }

    public List<Setting<?>> getVisibleSettings() {
        // Builds a fresh list on each call, keeping only settings whose isVisible is true.
        List<Setting<?>> visible = new ArrayList<>();
        for (Setting<?> setting : settings) {
            if (setting.isVisible()) visible.add(setting);
        }
        return visible;
    }

    public boolean contains(float mx, float my) {
        // Hit-testing uses the lifted visual position, so it matches where the element is drawn;
        // it does not account for the open scale or the tilt.
        float visualY = getVisualY();
        return mx >= x && mx <= x + width && my >= visualY && my <= visualY + height;
    }

    public float getVisualY() {
        // Subtracting the offset moves the element up on screen; HudBottomInset.layoutYForVisual
        // maps a visual Y back to this stored y.
        return y - HudBottomInset.offsetFor(y, height, hudScreenHeight());
    }

    public static float hudScale() {
        // Fixed at 1, so screenToHud returns its input and the screen size helpers return the
        // client values unchanged.
        return 1.0f;
    }

    public static float screenToHud(float coordinate) {
        return coordinate / hudScale();
    }

    public static float hudScreenWidth() {
        class_310 client = class_310.method_1551();
        return client.method_22683().method_4486() / HudElement.hudScale();
    }

    public static float hudScreenHeight() {
        class_310 client = class_310.method_1551();
        return client.method_22683().method_4502() / HudElement.hudScale();
    }

    public static float activeScissorScale() {
        return activeScissorScale;
    }

    public static float setActiveScissorScale(float scale) {
        float previous = activeScissorScale;
        // Floored at 0.001, so the stored scale is always positive.
        activeScissorScale = Math.max(0.001f, scale);
        return previous;
    }

    public boolean isDraggable() {
        return true;
    }

    public boolean isHorizontalDragLocked() {
        return false;
    }

    public boolean isRemovable() {
        return true;
    }

    public boolean onMouseClicked(float localX, float localY, int button) {
        return false;
    }

    public void moveSetting(Setting<?> setting, int offset) {
        int index = settings.indexOf(setting);
        if (index < 0) return;
        // The target index is clamped to the list bounds. Example: moving the first setting by -1
        // leaves it in place.
        int newIndex = (int) clamp(index + offset, 0, settings.size() - 1);
        if (index == newIndex) return;
        settings.remove(index);
        settings.add(newIndex, setting);
    }

    public void markRemoving() {
        // Only the first call records the time, so repeated calls do not restart the removal
        // animation.
        if (removeTime < 0L) removeTime = System.currentTimeMillis();
    }

    public boolean isRemoving() {
        return removeTime >= 0L;
    }

    public boolean isExpired(long now) {
        // True once the full 360 ms removal has elapsed since markRemoving.
        return removeTime >= 0L && now - removeTime >= REMOVE_MS;
    }

    public void setDragVelocity(float dragVelocityX, float dragVelocityY) {
        this.dragVelocityX = dragVelocityX;
        this.dragVelocityY = dragVelocityY;
    }

    public void clearDragVelocity() {
        this.dragVelocityX = 0.0f;
        this.dragVelocityY = 0.0f;
    }

    public void setDragGrip(float gripX, float gripY) {
    }

    public void clearDragGrip() {
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    public void setX(float x) {
        this.x = x;
    }

    public void setY(float y) {
        this.y = y;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public String getTypeId() {
        return typeId;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
        // Only settings added before this call receive the owner id, so setTypeId has to follow
        // the addSetting calls.
        for (Setting<?> setting : settings) {
            setting.setOwnerModuleId(typeId);
        }
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public class_2960 getIcon() {
        return icon;
    }

    public void setIcon(class_2960 icon) {
        this.icon = icon;
    }

    protected static float clamp01(float value) {
        return Math.max(0.0f, Math.min(1.0f, value));
    }

    protected static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }

    protected static float easeOutQuad(float t) {
        return 1.0f - (1.0f - t) * (1.0f - t);
    }

    protected static float easeOutBack(float t) {
        float c1 = 1.70158f;
        float c3 = c1 + 1.0f;
        // Returns 0 at t 0 and 1 at t 1, overshooting in between. Example: t 0.8 gives about
        // 1.047.
        return 1.0f + c3 * (float) Math.pow(t - 1.0f, 3.0) + c1 * (float) Math.pow(t - 1.0f, 2.0);
    }

    protected static float easeInOutQuad(float t) {
        return t < 0.5f
                ? 2.0f * t * t
                : 1.0f - (float) Math.pow(-2.0f * t + 2.0f, 2.0) / 2.0f;
    }
}
