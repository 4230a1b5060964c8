/*
 * Computes live snapping for the element being dragged and draws the guide lines that show it.
 * liveSnapAt runs on each drag move: it snaps x first, then y using the snapped x, against the
 * screen center and every other live element, records which axes snapped, and returns a clamped
 * layout position. The guide list and snap flags are static state read by render and by
 * DragAndDrop's easing. clear resets only the flags, so the guides can still fade out.
 */
package fun.quasaza.systems.hud;

import fun.quasaza.utils.render.RenderUtil;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_332;

public final class Grid {
    private Grid() {}

    /**
     * An edge or center snaps when its distance is strictly below this value, in HUD units.
     */
    private static final float SNAP_THRESHOLD = 5.5f;
    private static final float GUIDE_WIDTH = 1f;
    private static final int GUIDE_COLOR = 0xFFFFFFFF;

    /**
     * Rebuilt on each liveSnapAt call; render keeps drawing the last set while it fades.
     */
    private static final List<Guide> guides = new ArrayList<>();
    private static float guideAlpha;
    private static boolean snapping;
    private static boolean snappedX;
    private static boolean snappedY;

    /**
     * y is snapped in visual coordinates and turned back into a layout y only when it snapped;
     * otherwise targetY is kept as given. The snapped x feeds the y pass as its cross position,
     * which sets the extent of the y guide. Clamping to max(0, ...) puts an element larger than
     * the screen at 0.
     */
    public static float[] liveSnapAt(HudElement element, float targetX, float targetY) {
        guides.clear();

        float sw = HudElement.hudScreenWidth();
        float sh = HudElement.hudScreenHeight();
        float width = element.getWidth();
        float height = element.getHeight();
        float visualY = targetY - HudBottomInset.offsetFor(targetY, height, sh);

        AxisSnap x = element.isHorizontalDragLocked()
                ? AxisSnap.none(targetX)
                : snapAxis(element, targetX, visualY, width, height, sw, sh, true);
        AxisSnap y = snapAxis(element, visualY, x.value, height, width, sh, sw, false);
        float resolvedY = y.snapped ? HudBottomInset.layoutYForVisual(y.value, height, sh) : targetY;

        snappedX = x.snapped;
        snappedY = y.snapped;
        snapping = x.snapped || y.snapped;
        return new float[]{
                clamp(x.value, 0f, Math.max(0f, sw - width)),
                clamp(resolvedY, 0f, Math.max(0f, sh - height))
        };
    }

    /**
     * The screen center is checked first, then each other element in list order for start to
     * start, end to end, center to center, start to end and end to start; the first match wins, so
     * each axis adds at most one guide. Example: x 78 and width 40 on a screen 200 wide gives
     * center 98, 2 units from 100, so it snaps to 80 with a guide across the whole screen.
     */
    private static AxisSnap snapAxis(
            HudElement self,
            float position,
            float crossPosition,
            float size,
            float crossSize,
            float screenSize,
            float crossScreenSize,
            boolean horizontal
    ) {
        float start = position;
        float end = position + size;
        float center = position + size / 2f;
        float screenCenter = screenSize / 2f;

        if (Math.abs(center - screenCenter) < SNAP_THRESHOLD) {
            addGuide(screenCenter, horizontal, 0f, crossScreenSize);
            return new AxisSnap(screenCenter - size / 2f, true);
        }

        for (HudElement other : DragAndDrop.getInstance().getActiveElements()) {
            if (other == self || other.isRemoving()) continue;

            float otherPos = horizontal ? other.getX() : other.getVisualY();
            float otherSize = horizontal ? other.getWidth() : other.getHeight();
            float otherCross = horizontal ? other.getVisualY() : other.getX();
            float otherCrossSize = horizontal ? other.getHeight() : other.getWidth();
            float otherEnd = otherPos + otherSize;
            float otherCenter = otherPos + otherSize / 2f;
            // Guides to another element span both elements on the cross axis, plus 10 units at
            // each end.
            float guideStart = Math.min(crossPosition, otherCross) - 10f;
            float guideEnd = Math.max(crossPosition + crossSize, otherCross + otherCrossSize) + 10f;

            if (Math.abs(start - otherPos) < SNAP_THRESHOLD) {
                addGuide(otherPos, horizontal, guideStart, guideEnd);
                return new AxisSnap(otherPos, true);
            }
            if (Math.abs(end - otherEnd) < SNAP_THRESHOLD) {
                addGuide(otherEnd, horizontal, guideStart, guideEnd);
                return new AxisSnap(otherEnd - size, true);
            }
            if (Math.abs(center - otherCenter) < SNAP_THRESHOLD) {
                addGuide(otherCenter, horizontal, guideStart, guideEnd);
                return new AxisSnap(otherCenter - size / 2f, true);
            }
            if (Math.abs(start - otherEnd) < SNAP_THRESHOLD) {
                addGuide(otherEnd, horizontal, guideStart, guideEnd);
                return new AxisSnap(otherEnd, true);
            }
            if (Math.abs(end - otherPos) < SNAP_THRESHOLD) {
                addGuide(otherPos, horizontal, guideStart, guideEnd);
                return new AxisSnap(otherPos - size, true);
            }
        }

        return AxisSnap.none(position);
    }

    /**
     * Callers pass their horizontal flag as vertical: a snap along x is shown as a vertical line
     * at that x.
     */
    private static void addGuide(float position, boolean vertical, float start, float end) {
        guides.add(new Guide(position, vertical, start, end));
    }

    /**
     * Alpha rises only while a drag is in progress with an active snap and at least one guide.
     * Once it has faded to 0.01 or below, guides are dropped, but only when no drag is in
     * progress. Each guide is a 1-unit rectangle centered on its position, at most 82 percent
     * opaque.
     */
    public static void render(net.minecraft.class_332 ctx, float delta, boolean dragging) {
        guideAlpha = RenderUtil.animate(guideAlpha, dragging && snapping && !guides.isEmpty() ? 1f : 0f,
                0.14f, RenderUtil.getFrameDelta());
        if (guideAlpha <= 0.01f) {
            if (!dragging) guides.clear();
            return;
        }

        float hs = HudElement.hudScale();
        ctx.method_51448().method_22903();
        ctx.method_51448().method_22905(hs, hs, 1f);
        int color = RenderUtil.withAlpha(GUIDE_COLOR, RenderUtil.easeOutQuad(guideAlpha) * 0.82f);
        for (Guide guide : guides) {
            if (guide.vertical) {
                RenderUtil.drawRect(ctx, guide.position - GUIDE_WIDTH / 2f, guide.start,
                        GUIDE_WIDTH, guide.end - guide.start, color);
            } else {
                RenderUtil.drawRect(ctx, guide.start, guide.position - GUIDE_WIDTH / 2f,
                        guide.end - guide.start, GUIDE_WIDTH, color);
            }
        }
        ctx.method_51448().method_22909();
    }

    /**
     * The guide list is left alone here so it can fade out; render drops it later.
     */
    public static void clear() {
        snapping = false;
        snappedX = false;
        snappedY = false;
    }

    public static boolean isSnappedX() {
        return snappedX;
    }

    public static boolean isSnappedY() {
        return snappedY;
    }

    private static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }

    private record Guide(float position, boolean vertical, float start, float end) {
    }

    /**
     * value is the resulting position on the axis; none keeps the given position unsnapped.
     */
    private record AxisSnap(float value, boolean snapped) {
        private static AxisSnap none(float value) {
            return new AxisSnap(value, false);
        }
    }
}
