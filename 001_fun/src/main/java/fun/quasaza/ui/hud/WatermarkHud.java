/*
 * Draws a centered two-row bar: the top row shows the user name, server name, FPS and ping, and
 * the lower row shows block coordinates and horizontal speed. Each update refreshes the stats,
 * feeds them to rolling-text values and computes the unscaled widths (server, FPS, ping extras,
 * lower width, divider). renderContent reads those stored widths rather than measuring again. One
 * fade value, coordinatesBlur, both cross-fades live coordinates with a blurred image and blends
 * the lower row's width between the two layouts.
 */
package fun.quasaza.ui.hud;

import fun.quasaza.systems.hud.HudDesign;
import fun.quasaza.systems.hud.HudElement;
import fun.quasaza.systems.hud.HudRollingText;
import fun.quasaza.systems.hud.HudSpeedMeter;
import fun.quasaza.systems.hud.HudTopInset;
import fun.quasaza.systems.modules.modules.utils.NameProtect;
import fun.quasaza.systems.modules.modules.utils.StreamerMode;
import fun.quasaza.systems.modules.settings.BooleanSetting;
import fun.quasaza.systems.modules.settings.SliderSetting;
import fun.quasaza.utils.font.CustomFontRenderer;
import fun.quasaza.utils.render.RenderUtil;
import fun.quasaza.utils.render.images.Draw;

import java.util.Locale;

import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_640;

public final class WatermarkHud extends HudElement {
    /**
     * Layout constants are in unscaled units and are multiplied by the scale factor s wherever
     * they are used.
     */
    private static final float BASE_WIDTH = 228f;
    private static final float BASE_HEIGHT = 48.5f;
    private static final float TOP_HEIGHT = 22f;
    private static final float DEFAULT_LOWER_WIDTH = 138.5f;
    private static final float DEFAULT_COORDINATE_DIVIDER = 92.5f;
    private static final float LOWER_Y = 26.5f;
    private static final float FONT_SIZE = 7f;
    /**
     * This string is never drawn; it is only measured to give the lower row its width while
     * coordinates are hidden.
     */
    private static final String HIDDEN_COORDINATES = "x: •••  y: •••  z: •••";
    private static final class_2960 COORDINATE_BLUR = class_2960.method_60655("enough", "textures/hud/coordinate_blur.png");

    public final SliderSetting scale = addSetting(HudDesign.scaleSetting());
    public final BooleanSetting hideCoordinates = addSetting(new BooleanSetting(
            "Скрывать координаты",
            "hide_coordinates",
            "Размывает координаты в ватермарке",
            false
    ));

    /**
     * Each rolling value receives a new string every update, and its draw call returns the width
     * it used so the suffix can follow it.
     */
    private final HudRollingText fpsValue = new HudRollingText("0");
    private final HudRollingText pingValue = new HudRollingText("0");
    private final HudRollingText xValue = new HudRollingText("0");
    private final HudRollingText yValue = new HudRollingText("0");
    private final HudRollingText zValue = new HudRollingText("0");
    private final HudRollingText speedValue = new HudRollingText("0.0");
    private int fps;
    private int ping;
    private float speed;
    private final HudSpeedMeter speedMeter = new HudSpeedMeter();
    /**
     * Holds the player object the speed meter last sampled; it is compared by reference so a new
     * player object resets the meter.
     */
    private Object speedPlayer;
    /**
     * The extra widths are how far the server, FPS and ping texts overflow their base slots,
     * floored at 0.
     */
    private float serverExtraWidth;
    private long lastStatsMs;
    /**
     * Ranges from 0 (live coordinates fully visible) to 1 (fully hidden).
     */
    private float coordinatesBlur;
    private float lowerWidth = DEFAULT_LOWER_WIDTH;
    private float coordinateDivider = DEFAULT_COORDINATE_DIVIDER;
    /**
     * Animated vertical offset that pushes the bar below other elements reported by HudTopInset.
     */
    private float topInset;
    private float fpsExtraWidth;
    private float pingExtraWidth;
    /**
     * Null means not yet synced, so the first update always applies the current streamer state.
     */
    private Boolean lastStreamerMode;

    public WatermarkHud(float x, float y) {
        super(x, y, BASE_WIDTH, BASE_HEIGHT);
    }

    @Override
    protected void update(float delta) {
        class_310 client = class_310.method_1551();
        updateStats(client);
        syncStreamerMode();
        float s = HudDesign.scale(scale, 0.95f);
        setWidth(BASE_WIDTH * s);
        setHeight(BASE_HEIGHT * s);
        // Centered on the base width here, then re-centered at the end of update once the final
        // width is known.
        setX((hudScreenWidth() - getWidth()) * 0.5f);
        setY(5f * s + stepAsideOffset(s));
        float hideTarget = hideCoordinates.get() ? 1f : 0f;
        // Frame-rate independent exponential fade towards the hidden/visible state
        float fadeStep = 1f - (float) Math.exp(-Math.max(0f, RenderUtil.getFrameDelta()) / 4.2f);
        coordinatesBlur += (hideTarget - coordinatesBlur) * fadeStep;
        // Snapping to the target ends the asymptotic approach, so render can skip the fully faded
        // layer past its 0.999/0.001 thresholds.
        if (Math.abs(coordinatesBlur - hideTarget) < 0.002f) coordinatesBlur = hideTarget;
        fpsValue.set(Integer.toString(fps));
        pingValue.set(Integer.toString(ping));
        speedValue.set(String.format(Locale.ROOT, "%.1f", Math.max(0f, speed)));
        // Without a player, the coordinates read 0 instead of keeping stale values.
        if (client.field_1724 != null) {
            xValue.set(Integer.toString((int) Math.floor(client.field_1724.method_23317())));
            yValue.set(Integer.toString((int) Math.floor(client.field_1724.method_23318())));
            zValue.set(Integer.toString((int) Math.floor(client.field_1724.method_23321())));
        } else {
            xValue.set("0");
            yValue.set("0");
            zValue.set("0");
        }
        // The divider sits after the 16.5-unit icon area, the coordinate text and 6 units of
        // padding.
        float targetDivider = 16.5f + coordinateTextWidth() + 6f;
        // The speed section is at least 46 units wide; for example, a 12-unit number plus a
        // 14-unit "BPS" gives 23 + 12 + 14 = 49.
        float targetTail = Math.max(46f, 23f + speedValue.layoutWidth(FONT_SIZE, CustomFontRenderer.FontWeight.MEDIUM)
                + CustomFontRenderer.getTextWidth("BPS", FONT_SIZE, CustomFontRenderer.FontWeight.MEDIUM));
        coordinateDivider = targetDivider;
        lowerWidth = targetDivider + targetTail;
        // The FPS slot is 23 units and the ping slot 14 units, so extra width only appears once
        // the rolling text is wider than its slot.
        fpsExtraWidth = Math.max(0f, fpsValue.layoutWidth(FONT_SIZE, CustomFontRenderer.FontWeight.MEDIUM) - 23f);
        pingExtraWidth = Math.max(0f, pingValue.layoutWidth(FONT_SIZE, CustomFontRenderer.FontWeight.MEDIUM) - 14f);
        serverExtraWidth = Math.max(0f, CustomFontRenderer.getTextWidth(serverName(client), FONT_SIZE,
                CustomFontRenderer.FontWeight.MEDIUM) - 49f);
        // The element is as wide as the wider of its two rows, so a long coordinate row can exceed
        // the top row.
        setWidth(Math.max(BASE_WIDTH + serverExtraWidth + fpsExtraWidth + pingExtraWidth, lowerWidth) * s);
        setX((hudScreenWidth() - getWidth()) * 0.5f);
    }

    private float stepAsideOffset(float s) {
        float occupied = screenToHud(HudTopInset.occupiedBottom());
        // With nothing occupying the top edge the offset is 0; otherwise the bar sits 4 units
        // below the occupied bottom, less its own 5*s margin. For example, occupied = 20 at s = 1
        // gives 19.
        float target = occupied <= 0f ? 0f : Math.max(0f, occupied + 4f - 5f * s);
        // The ceiling keeps the bar inside the top 45% of the screen and is 0 when the bar is
        // taller than that.
        float ceiling = Math.max(0f, hudScreenHeight() * 0.45f - getHeight());
        topInset = RenderUtil.animate(topInset, Math.min(target, ceiling), 0.2f, RenderUtil.getFrameDelta());
        return topInset;
    }

    private void updateStats(class_310 client) {
        long now = System.currentTimeMillis();
        // FPS and ping refresh at most every 200 ms; lastStatsMs starts at 0, so the first call
        // always refreshes.
        if (now - lastStatsMs >= 200L) {
            fps = Math.max(0, client.method_47599());
            if (client.field_1724 != null && client.method_1562() != null) {
                class_640 entry = client.method_1562().method_2871(client.field_1724.method_5667());
                // If the player has no list entry, the previous ping is kept.
                if (entry != null) ping = Math.max(0, entry.method_2959());
            }
            lastStatsMs = now;
        }
        if (speedPlayer != client.field_1724) {
            speedPlayer = client.field_1724;
            speedMeter.reset();
        }
        // Speed is sampled every frame from x and z only, so vertical movement does not count.
        speed = client.field_1724 == null ? 0f : speedMeter.sample(client.field_1724.method_23317(),
                client.field_1724.method_23321(), System.nanoTime());
    }

    private void syncStreamerMode() {
        boolean streamer = StreamerMode.isActive();
        // The setting is only overwritten when streamer mode flips, so a manual toggle of
        // hideCoordinates lasts until the next flip.
        if (lastStreamerMode == null || lastStreamerMode != streamer) {
            hideCoordinates.set(streamer);
            lastStreamerMode = streamer;
        }
    }

    @Override
    protected void renderContent(class_332 ctx, float x, float y, float w, float h, float delta, float alpha) {
        class_310 client = class_310.method_1551();
        float s = HudDesign.scale(scale, 0.95f);
        // Same formula as in update; the top row is centered within w, which may be the wider
        // lower row.
        float topWidth = BASE_WIDTH + serverExtraWidth + fpsExtraWidth + pingExtraWidth;
        x += (w - topWidth * s) * 0.5f;

        HudDesign.drawRounderPanel(ctx, x, y, topWidth * s, TOP_HEIGHT * s, 16f * s, alpha);
        HudDesign.drawRounderRect(ctx, x, y, 22f * s, 22f * s, 16f * s, 0f, 0f, 16f * s,
                RenderUtil.withAlpha(0xFF121214, alpha * 0.72f));
        drawIcon(ctx, "\uF208", x + 6.5f * s, y + 6.2f * s, 10f * s, alpha);
        drawIcon(ctx, "\uF206", x + 28.5f * s, y + 7f * s, 8f * s, alpha);
        // Names wider than 35 units scroll as a marquee instead of overflowing into the server
        // icon.
        drawClippedText(ctx, userName(client), x + 38f * s, y + 6.75f * s, 35f * s, FONT_SIZE * s, alpha);
        
        drawIcon(ctx, "\uF209", x + 76f * s, y + 7.25f * s, 8f * s, alpha);
        drawText(ctx, serverName(client), x + 86f * s, y + 6.75f * s, FONT_SIZE * s, 0xFFFFFFFF, alpha);

        // Everything from the divider rightwards shifts by serverExtraWidth, and the ping section
        // also shifts by fpsExtraWidth.
        drawVerticalDivider(ctx, x + (138f + serverExtraWidth) * s, y + 6f * s, 10f * s, s, alpha);

        drawIcon(ctx, "\uF20A", x + (145.5f + serverExtraWidth) * s, y + 7f * s, 8f * s, alpha);
        float fpsX = x + (155.5f + serverExtraWidth) * s;
        float fpsWidth = fpsValue.draw(ctx, fpsX, y + 6.75f * s, (23f + fpsExtraWidth) * s, FONT_SIZE * s, alpha,
                0xFFFFFFFF, CustomFontRenderer.FontWeight.MEDIUM);
        drawText(ctx, "FPS", fpsX + fpsWidth, y + 6.75f * s, FONT_SIZE * s, HudDesign.accent(), alpha);

        drawIcon(ctx, "\uF20B", x + (191f + serverExtraWidth + fpsExtraWidth) * s, y + 7f * s, 8f * s, alpha);
        float pingX = x + (201f + serverExtraWidth + fpsExtraWidth) * s;
        float pingWidth = pingValue.draw(ctx, pingX, y + 6.75f * s, (14f + pingExtraWidth) * s, FONT_SIZE * s, alpha,
                0xFFFFFFFF, CustomFontRenderer.FontWeight.MEDIUM);
        drawText(ctx, "MS", pingX + pingWidth, y + 6.75f * s, FONT_SIZE * s, HudDesign.accent(), alpha);

        // The lower row is centered under the top row; when it is wider, the offset goes negative
        // and it extends equally to both sides.
        float lowerX = x + (topWidth - lowerWidth) * 0.5f * s;
        float lowerY = y + LOWER_Y * s;
        HudDesign.drawRounderPanel(ctx, lowerX, lowerY, lowerWidth * s, TOP_HEIGHT * s, 16f * s, alpha);
        drawIcon(ctx, "\uF20C", lowerX + 7f * s, lowerY + 7.25f * s, 8f * s, alpha);
        // During a fade both layers are drawn with complementary alpha; at the extremes only one
        // is drawn.
        if (coordinatesBlur < 0.999f) {
            // The scissor keeps live coordinates left of the divider while the row width is still
            // animating.
            RenderUtil.enableScissor(lowerX + 16f * s, lowerY + 3f * s,
                    Math.max(0f, coordinateDivider - 17f) * s, 16f * s);
            // The finally block disables the scissor even if drawing throws, so later HUD drawing
            // is not clipped.
            try {
                drawCoordinates(ctx, lowerX + 16.5f * s, lowerY + 6.75f * s, s, alpha * (1f - coordinatesBlur));
            } finally {
                RenderUtil.disableScissor();
            }
        }
        if (coordinatesBlur > 0.001f) {
            drawHiddenCoordinates(ctx, lowerX + 15.5f * s, lowerY + 3f * s,
                    Math.max(8f, coordinateDivider - 18.5f) * s, s, alpha * coordinatesBlur);
        }
        drawVerticalDivider(ctx, lowerX + coordinateDivider * s, lowerY + 6f * s, 10f * s, s, alpha);
        drawIcon(ctx, "\uF20D", lowerX + (coordinateDivider + 7.5f) * s, lowerY + 7.25f * s, 8f * s, alpha);
        float bpsX = lowerX + (coordinateDivider + 17f) * s;
        float bpsSuffixWidth = CustomFontRenderer.getTextWidth("BPS", FONT_SIZE * s,
                CustomFontRenderer.FontWeight.MEDIUM);
        // The number is clipped so it cannot run into the "BPS" suffix or the 6-unit right
        // padding; the width is clamped at 0.
        float bpsClipWidth = Math.max(0f, lowerX + lowerWidth * s - 6f * s - bpsSuffixWidth - bpsX);
        float bpsWidth = speedValue.draw(ctx, bpsX, lowerY + 6.75f * s, bpsClipWidth, FONT_SIZE * s, alpha,
                0xFFFFFFFF, CustomFontRenderer.FontWeight.MEDIUM);
        drawText(ctx, "BPS", bpsX + bpsWidth, lowerY + 6.75f * s, FONT_SIZE * s, HudDesign.accent(), alpha);
    }

    private void drawCoordinates(class_332 ctx, float x, float y, float s, float alpha) {
        float cursor = x;
        cursor = drawText(ctx, "x:", cursor, y, FONT_SIZE * s, HudDesign.accent(), alpha) + 1.5f * s;
        // The clip width is the larger of the current and layout widths, so a shrinking rolling
        // value is not cut off.
        cursor += xValue.draw(ctx, cursor, y, Math.max(xValue.width(FONT_SIZE * s,
                        CustomFontRenderer.FontWeight.MEDIUM), xValue.layoutWidth(FONT_SIZE * s, CustomFontRenderer.FontWeight.MEDIUM)),
                FONT_SIZE * s, alpha, 0xFFFFFFFF, CustomFontRenderer.FontWeight.MEDIUM);
        cursor += 2.5f * s;
        cursor = drawText(ctx, "y:", cursor, y, FONT_SIZE * s, HudDesign.accent(), alpha) + 1.5f * s;
        cursor += yValue.draw(ctx, cursor, y, Math.max(yValue.width(FONT_SIZE * s,
                        CustomFontRenderer.FontWeight.MEDIUM), yValue.layoutWidth(FONT_SIZE * s, CustomFontRenderer.FontWeight.MEDIUM)),
                FONT_SIZE * s, alpha, 0xFFFFFFFF, CustomFontRenderer.FontWeight.MEDIUM);
        cursor += 2.5f * s;
        cursor = drawText(ctx, "z:", cursor, y, FONT_SIZE * s, HudDesign.accent(), alpha) + 1.5f * s;
        zValue.draw(ctx, cursor, y, Math.max(zValue.width(FONT_SIZE * s,
                        CustomFontRenderer.FontWeight.MEDIUM), zValue.layoutWidth(FONT_SIZE * s, CustomFontRenderer.FontWeight.MEDIUM)),
                FONT_SIZE * s, alpha, 0xFFFFFFFF, CustomFontRenderer.FontWeight.MEDIUM);
    }

    /**
     * Measured at unscaled size, because the result feeds lowerWidth and coordinateDivider, which
     * are stored unscaled.
     */
    private float coordinateTextWidth() {
        float labels = CustomFontRenderer.getTextWidth("x:", FONT_SIZE, CustomFontRenderer.FontWeight.MEDIUM)
                + CustomFontRenderer.getTextWidth("y:", FONT_SIZE, CustomFontRenderer.FontWeight.MEDIUM)
                + CustomFontRenderer.getTextWidth("z:", FONT_SIZE, CustomFontRenderer.FontWeight.MEDIUM);
        float visibleWidth = labels
                + xValue.layoutWidth(FONT_SIZE, CustomFontRenderer.FontWeight.MEDIUM)
                + yValue.layoutWidth(FONT_SIZE, CustomFontRenderer.FontWeight.MEDIUM)
                + zValue.layoutWidth(FONT_SIZE, CustomFontRenderer.FontWeight.MEDIUM) + 9.5f;
        float hiddenWidth = CustomFontRenderer.getTextWidth(HIDDEN_COORDINATES, FONT_SIZE,
                CustomFontRenderer.FontWeight.MEDIUM);
        // A linear blend by coordinatesBlur; at 0.5 the width is halfway between the visible and
        // hidden layouts.
        return visibleWidth + (hiddenWidth - visibleWidth) * coordinatesBlur;
    }

    private static void drawClippedText(class_332 ctx, String text, float x, float y, float maxWidth, float size,
                                        float alpha) {
        // Text that fits is drawn plainly, and only overflowing text uses the marquee.
        if (CustomFontRenderer.getTextWidth(text, size, CustomFontRenderer.FontWeight.MEDIUM) <= maxWidth) {
            drawText(ctx, text, x, y, size, 0xFFFFFFFF, alpha);
            return;
        }
        RenderUtil.drawMarqueeText(ctx, text, x, y, maxWidth, size + 2f, size,
                RenderUtil.withAlpha(0xFFFFFFFF, alpha), CustomFontRenderer.FontWeight.MEDIUM, 16f);
    }

    private static void drawHiddenCoordinates(class_332 ctx, float x, float y, float width, float s, float alpha) {
        float height = 16f * s;
        // The image is inset 2*s on every side, and its width is clamped at 0 for narrow areas.
        Draw.image(ctx, COORDINATE_BLUR, x + 2f * s, y + 2f * s,
                Math.max(0f, width - 4f * s), height - 4f * s, alpha * 0.85f);
    }

    private static float drawText(class_332 ctx, String text, float x, float y, float size, int color, float alpha) {
        CustomFontRenderer.drawText(ctx, text, x, y, size, RenderUtil.withAlpha(color, alpha),
                CustomFontRenderer.FontWeight.MEDIUM);
        // Returns the right edge of the drawn text so that calls can be chained as a cursor.
        return x + CustomFontRenderer.getTextWidth(text, size, CustomFontRenderer.FontWeight.MEDIUM);
    }

    private static void drawIcon(class_332 ctx, String icon, float x, float y, float size, float alpha) {
        CustomFontRenderer.drawText(ctx, icon, x, y, size, RenderUtil.withAlpha(HudDesign.accent(), alpha),
                CustomFontRenderer.FontWeight.HUD_ICONS);
    }

    private static void drawVerticalDivider(class_332 ctx, float x, float y, float height, float s, float alpha) {
        RenderUtil.drawRoundedRect(ctx, x, y, 1f * s, height, 0.5f * s, RenderUtil.withAlpha(0xFF34343A, alpha));
    }

    private static String userName(class_310 client) {
        // Uses the in-world display name when a player exists, otherwise the session user name,
        // and passes either through NameProtect.
        String name = client.field_1724 != null ? client.field_1724.method_5477().getString()
                : client.method_1548().method_1676();
        return NameProtect.protect(name);
    }

    private static String serverName(class_310 client) {
        if (client.method_1542()) return "Singleplayer";
        // Falls back to "Server" when there is no current server entry.
        return client.method_1558() == null ? "Server" : client.method_1558().field_3761;
    }
    /**
     * Position is recomputed every update, so dragging and removal are disabled.
     */
    @Override
    public boolean isDraggable() { return false; }
    @Override
    public boolean isRemovable() { return false; }
}
