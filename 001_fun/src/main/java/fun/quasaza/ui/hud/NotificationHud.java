/*
 * Draws a horizontally centred stack of notification rows whose width grows with the longest text.
 * Each update pulls the active notifications from HudNotificationCenter, or three preview rows
 * while a class_408 screen is open and none are active. It feeds their keys to a HudListAnimator
 * for enter and exit visibility and gives each row a spring that eases it toward its slot. The
 * visuals map keeps each notification's content until its animator row is gone, so leaving rows
 * can still fade out. renderContent reads the same maps, keeps each row at least one step below
 * the previous one, and draws the panel, icon, text and, for module rows, a toggle.
 */
package fun.quasaza.ui.hud;

import fun.quasaza.systems.hud.HudDesign;
import fun.quasaza.systems.hud.HudElement;
import fun.quasaza.systems.hud.HudListAnimator;
import fun.quasaza.systems.hud.HudMotion;
import fun.quasaza.systems.hud.HudNotificationCenter;
import fun.quasaza.systems.modules.settings.SliderSetting;
import fun.quasaza.utils.font.CustomFontRenderer;
import fun.quasaza.utils.render.RenderUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_408;

public final class NotificationHud extends HudElement {
    private static final float BASE_WIDTH = 170f;
    private static final float MAX_WIDTH = 310f;
    private static final float ROW_HEIGHT = 23f;
    /**
     * Distance between row tops; it is 7.5 units more than ROW_HEIGHT, so settled rows leave a
     * 7.5-unit gap before scaling.
     */
    private static final float ROW_STEP = 30.5f;
    private static final float TOGGLE_WIDTH = 18f;
    private static final float TOGGLE_HEIGHT = 9f;
    /**
     * Used only when no real notification is active and a class_408 screen is open.
     */
    private static final List<HudNotificationCenter.Notification> PREVIEW = List.of(
            preview(-1L, HudNotificationCenter.Type.INFO, "Пример уведомления"),
            preview(-2L, HudNotificationCenter.Type.MODULE_ENABLED, "Включено Animations"),
            preview(-3L, HudNotificationCenter.Type.MODULE_DISABLED, "Выключено Animations")
    );

    public final SliderSetting scale = addSetting(HudDesign.scaleSetting());
    private final HudListAnimator animator = new HudListAnimator();
    /**
     * Insertion-ordered, and put on an existing key keeps its place, so rows stay in first-seen
     * order. Entries outlive the center's list until the animator drops their row, which lets
     * leaving rows still be drawn.
     */
    private final Map<String, HudNotificationCenter.Notification> visuals = new LinkedHashMap<>();
    /**
     * One spring per shown row, holding its current unscaled offset from the element's top.
     */
    private final Map<String, HudMotion.Spring> stackPositions = new LinkedHashMap<>();

    public NotificationHud(float x, float y) {
        super(x, y, BASE_WIDTH, ROW_HEIGHT);
    }

    @Override
    protected void update(float delta) {
        boolean chat = (Object) class_310.method_1551().field_1755 instanceof class_408;
        List<HudNotificationCenter.Notification> incoming = HudNotificationCenter.active();
        // The preview rows pass through the same animator path as real ones.
        if (incoming.isEmpty() && chat) incoming = PREVIEW;

        List<String> keys = new ArrayList<>();
        for (HudNotificationCenter.Notification notification : incoming) {
            keys.add(notification.key());
            visuals.put(notification.key(), notification);
        }

        float frameDelta = RenderUtil.getFrameDelta();
        animator.update(keys, ROW_STEP, frameDelta);
        // Content is dropped only once the animator has no row for the key, meaning its exit
        // animation has finished.
        visuals.keySet().removeIf(key -> animator.rows().stream().noneMatch(row -> row.key().equals(key)));

        List<HudListAnimator.Row> visualRows = orderedRows();
        // Slot targets follow display order: three rows aim for 0, 30.5 and 61.
        for (int i = 0; i < visualRows.size(); i++) {
            HudListAnimator.Row row = visualRows.get(i);
            float target = i * ROW_STEP;
            // A new row's spring starts at its own target, so it appears in place instead of
            // sliding from the top.
            stackPositions.computeIfAbsent(row.key(), ignored -> new HudMotion.Spring(target)).step(target, frameDelta);
        }
        // Springs for rows that are no longer shown are discarded, so a key that returns starts
        // fresh at its slot.
        stackPositions.keySet().removeIf(key -> visualRows.stream().noneMatch(row -> row.key().equals(key)));

        // Stays visible while exit animations run, even when nothing is incoming.
        setContentVisibleTarget(!animator.rows().isEmpty() || !incoming.isEmpty());
        float s = HudDesign.scale(scale, 0.9f);
        // Repeats the clamp used in renderContent so the height matches where the last row is
        // drawn.
        float lastPosition = -ROW_STEP;
        for (HudListAnimator.Row row : visualRows) {
            HudMotion.Spring position = stackPositions.get(row.key());
            float springPosition = position == null ? lastPosition + ROW_STEP : position.value();
            // A row may lag behind its spring target but never sits closer than ROW_STEP to the
            // row above: springs at 0 and 10 put the second row at 30.5.
            lastPosition = Math.max(springPosition, lastPosition + ROW_STEP);
        }
        // With three settled rows lastPosition is 61, giving 23 + 61 = 84 units before scaling.
        float rowsHeight = visualRows.isEmpty() ? ROW_HEIGHT : ROW_HEIGHT + Math.max(0f, lastPosition);
        setWidth(requiredBaseWidth(visualRows) * s);
        setHeight(rowsHeight * s);
        // Recomputed every update, which keeps the element centred as its width changes.
        setX((HudElement.hudScreenWidth() - getWidth()) * 0.5f);
    }

    @Override
    protected void renderContent(class_332 ctx, float x, float y, float w, float h, float delta, float alpha) {
        float s = HudDesign.scale(scale, 0.9f);
        float previousPosition = -ROW_STEP;
        for (HudListAnimator.Row row : orderedRows()) {
            HudNotificationCenter.Notification notification = visuals.get(row.key());
            if (notification == null) continue;
            float visibility = RenderUtil.easeOutQuart(row.visibility());
            float rowAlpha = alpha * visibility;

            HudMotion.Spring position = stackPositions.get(row.key());
            float springPosition = position == null ? previousPosition + ROW_STEP : position.value();
            // Same clamp as in update, so drawing matches the computed height.
            float visualPosition = Math.max(springPosition, previousPosition + ROW_STEP);
            previousPosition = visualPosition;

            float rowY = y + visualPosition * s;
            float rowWidth = w;
            float rowX = x + (w - rowWidth) * 0.5f;
            float centerX = rowX + rowWidth * 0.5f;
            float centerY = rowY + ROW_HEIGHT * 0.5f * s;
            // Each row gets its own pushed matrix so its scale around its own centre does not
            // affect the next row.
            ctx.method_51448().method_22903();
            ctx.method_51448().method_46416(centerX, centerY, 0f);
            // Entering rows shrink from 1.28 at visibility 0 to 1.0 at full visibility; leaving
            // rows go from 1.0 down to 0.96 as they fade.
            float scaleIn = row.present() ? 1.28f - 0.28f * visibility : 0.96f + 0.04f * visibility;
            ctx.method_51448().method_22905(scaleIn, scaleIn, 1f);
            ctx.method_51448().method_46416(-centerX, -centerY, 0f);
            drawNotification(ctx, notification, rowX, rowY, rowWidth, s, rowAlpha);
            ctx.method_51448().method_22909();
        }
    }

    /**
     * Returns the animator's rows in visuals order, skipping keys that have content but no row.
     */
    private List<HudListAnimator.Row> orderedRows() {
        Map<String, HudListAnimator.Row> byKey = new LinkedHashMap<>();
        for (HudListAnimator.Row row : animator.rows()) byKey.put(row.key(), row);
        List<HudListAnimator.Row> result = new ArrayList<>();
        for (String key : visuals.keySet()) {
            HudListAnimator.Row row = byKey.get(key);
            if (row != null) result.add(row);
        }
        return result;
    }

    /**
     * Widest unscaled row width needed, at least BASE_WIDTH. The scaled width is applied by the
     * caller.
     */
    private float requiredBaseWidth(List<HudListAnimator.Row> rows) {
        float required = BASE_WIDTH;
        for (HudListAnimator.Row row : rows) {
            HudNotificationCenter.Notification notification = visuals.get(row.key());
            if (notification == null) continue;
            boolean moduleState = notification.type() == HudNotificationCenter.Type.MODULE_ENABLED
                    || notification.type() == HudNotificationCenter.Type.MODULE_DISABLED;
            // These reserved widths must match the maxWidth subtraction in drawNotification, or
            // text would be cut or marqueed.
            float chrome = moduleState ? 69f : 44f;
            float textWidth = CustomFontRenderer.getTextWidth(cleanText(notification.text()), 7f, CustomFontRenderer.FontWeight.MEDIUM);
            // For example a module row whose text is 100 wide needs 69 + 100 + 4 = 173.
            required = Math.max(required, chrome + textWidth + 4f);
        }
        // The screen limit never drops below BASE_WIDTH, so on a screen 150 wide the cap is still
        // 170.
        float screenLimit = Math.max(BASE_WIDTH, HudElement.hudScreenWidth() - 16f);
        return Math.min(required, Math.min(MAX_WIDTH, screenLimit));
    }

    private static void drawNotification(class_332 ctx, HudNotificationCenter.Notification notification, float x, float y, float width, float s, float alpha) {
        float radius = 9f * s;

        HudDesign.drawRounderPanel(ctx, x, y, width, ROW_HEIGHT * s, radius, alpha);
        HudDesign.drawRounderOutline(ctx, x, y, width, ROW_HEIGHT * s, radius, 0.5f * s, RenderUtil.withAlpha(0xFF34343A, alpha));
        // Thin divider between the icon area and the text that starts at 37.
        HudDesign.drawRounderRect(ctx, x + 30f * s, y + 5f * s, 0.8f * s, 13f * s, 0.4f * s, RenderUtil.withAlpha(0xFF34343A, alpha * 0.82f));

        int iconColor = notification.type() == HudNotificationCenter.Type.WARNING ? 0xFFED2E2E : HudDesign.accent();
        boolean compactModuleIcon = notification.type() == HudNotificationCenter.Type.MODULE_ENABLED
                || notification.type() == HudNotificationCenter.Type.MODULE_DISABLED;
        // Module rows use a smaller, shifted icon so it lines up beside the toggle layout.
        float iconSize = compactModuleIcon ? 11f * s : 14f * s;
        float iconX = compactModuleIcon ? x + 9.5f * s : x + 8f * s;
        float iconY = compactModuleIcon ? y + 6f * s : y + 4.5f * s;
        CustomFontRenderer.drawText(ctx, icon(notification.type()), iconX, iconY, iconSize, RenderUtil.withAlpha(iconColor, alpha), CustomFontRenderer.FontWeight.HUD_ICONS);

        String text = cleanText(notification.text());
        float textX = x + 37f * s;
        float textY = y + 7f * s;
        float textSize = 7f * s;
        boolean moduleState = notification.type() == HudNotificationCenter.Type.MODULE_ENABLED || notification.type() == HudNotificationCenter.Type.MODULE_DISABLED;
        if (moduleState) {
            drawToggle(ctx, x + width - 25f * s, y + 7f * s, notification.type() == HudNotificationCenter.Type.MODULE_ENABLED, s, alpha);
        }
        // Module rows reserve 25 more units on the right for the toggle.
        float maxWidth = moduleState ? width - 69f * s : width - 44f * s;

        if (moduleState) {
            drawModuleStateText(ctx, text, textX, textY, maxWidth, textSize, alpha, notification.type() == HudNotificationCenter.Type.MODULE_ENABLED);
            return;
        }

        // Only CONFIG reaches the split drawing here; module rows returned above.
        if (notification.type() == HudNotificationCenter.Type.CONFIG) {
            drawSplitText(ctx, text, textX, textY, maxWidth, textSize, alpha, notification.type());
            return;
        }

        // Warning rows reuse the warning icon color for their text.
        int textColor = notification.type() == HudNotificationCenter.Type.WARNING ? 0xFFED2E2E : -1;
        drawTextOrMarquee(ctx, text, textX, textY, maxWidth, textSize, RenderUtil.withAlpha(textColor, alpha));
    }

    private static void drawToggle(class_332 ctx, float x, float y, boolean enabled, float s, float alpha) {
        float width = TOGGLE_WIDTH * s;
        float height = TOGGLE_HEIGHT * s;
        int trackColor = enabled ? HudDesign.accent() : 0xFF2A2A2E;
        drawCapsule(ctx, x, y, width, height, RenderUtil.withAlpha(trackColor, alpha * (enabled ? 0.84f : 0.88f)));
        drawCapsuleOutline(ctx, x, y, width, height, 0.45f * s, RenderUtil.withAlpha(-1, alpha * 0.07f));

        float knobWidth = 7.25f * s;
        float knobHeight = 5.25f * s;
        float knobInset = 1.25f * s;
        // With scale 1 the knob sits at x + 9.5 when enabled (18 − 7.25 − 1.25) and at x + 1.25
        // when disabled.
        float knobX = enabled ? x + width - knobWidth - knobInset : x + knobInset;
        float knobY = y + (height - knobHeight) * 0.5f;
        drawCapsule(ctx, knobX, knobY, knobWidth, knobHeight, RenderUtil.withAlpha(-1, alpha * (enabled ? 0.98f : 0.74f)));
    }

    private static void drawCapsule(class_332 ctx, float x, float y, float width, float height, int color) {
        // The exponent is restored in finally so later rounded shapes keep the previous exponent
        // even if drawing throws.
        float previous = RenderUtil.pushSquircleExponent(2f);
        try {
            RenderUtil.drawRoundedRect(ctx, x, y, width, height, height * 0.5f, color);
        } finally {
            RenderUtil.restoreSquircleExponent(previous);
        }
    }

    private static void drawCapsuleOutline(class_332 ctx, float x, float y, float width, float height, float lineWidth, int color) {
        float previous = RenderUtil.pushSquircleExponent(2f);
        try {
            RenderUtil.drawRoundedOutline(ctx, x, y, width, height, height * 0.5f, lineWidth, color);
        } finally {
            RenderUtil.restoreSquircleExponent(previous);
        }
    }

    private static void drawModuleStateText(class_332 ctx, String text, float x, float y, float maxWidth, float size, float alpha, boolean enabled) {
        // "Включено Animations" leaves "Animations", drawn in the accent color with the suffix
        // after it.
        String module = text.replaceFirst("^(Включено|Выключено)\\s+", "").trim();
        String suffix = enabled ? " включён" : " выключен";
        float suffixWidth = CustomFontRenderer.getTextWidth(suffix, size, CustomFontRenderer.FontWeight.MEDIUM);
        // The name gets at least 8 units even when the suffix alone fills maxWidth.
        module = CustomFontRenderer.trimToWidth(module, Math.max(8f, maxWidth - suffixWidth), size, CustomFontRenderer.FontWeight.MEDIUM);
        CustomFontRenderer.drawText(ctx, module, x, y, size, RenderUtil.withAlpha(HudDesign.accent(), alpha), CustomFontRenderer.FontWeight.MEDIUM);
        float moduleWidth = CustomFontRenderer.getTextWidth(module, size, CustomFontRenderer.FontWeight.MEDIUM);
        CustomFontRenderer.drawText(ctx, suffix, x + moduleWidth, y, size, RenderUtil.withAlpha(0xFF8D8D94, alpha), CustomFontRenderer.FontWeight.MEDIUM);
    }

    /**
     * Draws a white prefix and a dimmer tail, or the whole text through drawTextOrMarquee when it
     * does not fit.
     */
    private static void drawSplitText(class_332 ctx, String text, float x, float y, float maxWidth, float size, float alpha, HudNotificationCenter.Type type) {
        String prefix;
        if (type == HudNotificationCenter.Type.MODULE_ENABLED && text.startsWith("Включено "))
            prefix = "Включено ";
        else if (type == HudNotificationCenter.Type.MODULE_DISABLED && text.startsWith("Выключено "))
            prefix = "Выключено ";
        else if (type == HudNotificationCenter.Type.CONFIG) {
            int lastSpace = text.lastIndexOf(' ');
            // "Loaded config default" splits into "Loaded config " and "default". With no space,
            // or only a leading one, the prefix is the whole text and the tail is empty.
            prefix = lastSpace > 0 ? text.substring(0, lastSpace + 1) : text;
        } else prefix = text;

        // The min guards against a prefix longer than the text, giving an empty tail rather than
        // an exception.
        String tail = text.substring(Math.min(prefix.length(), text.length()));
        float total = CustomFontRenderer.getTextWidth(text, size, CustomFontRenderer.FontWeight.MEDIUM);
        if (total > maxWidth) {
            drawTextOrMarquee(ctx, text, x, y, maxWidth, size, RenderUtil.withAlpha(-1, alpha));
            return;
        }
        CustomFontRenderer.drawText(ctx, prefix, x, y, size, RenderUtil.withAlpha(-1, alpha), CustomFontRenderer.FontWeight.MEDIUM);
        float prefixWidth = CustomFontRenderer.getTextWidth(prefix, size, CustomFontRenderer.FontWeight.MEDIUM);
        CustomFontRenderer.drawText(ctx, tail, x + prefixWidth, y, size, RenderUtil.withAlpha(0xFF8D8D94, alpha), CustomFontRenderer.FontWeight.MEDIUM);
    }

    private static void drawTextOrMarquee(class_332 ctx, String text, float x, float y, float maxWidth, float size, int color) {
        // Text that does not fit scrolls inside maxWidth instead of being trimmed.
        if (CustomFontRenderer.getTextWidth(text, size, CustomFontRenderer.FontWeight.MEDIUM) > maxWidth) {
            RenderUtil.drawMarqueeText(ctx, text, x, y, maxWidth, size + 2f, size, color, CustomFontRenderer.FontWeight.MEDIUM, 16f);
        } else {
            CustomFontRenderer.drawText(ctx, text, x, y, size, color, CustomFontRenderer.FontWeight.MEDIUM);
        }
    }

    /**
     * Turns a colon form such as "Выключено: X" into "Выключено X" so drawModuleStateText's prefix
     * pattern matches. A null text becomes an empty string.
     */
    private static String cleanText(String text) {
        if (text == null) return "";
        return text.replaceFirst("^(Включено|Выключено):\\s*", "$1 ").trim();
    }

    private static String icon(HudNotificationCenter.Type type) {
        return switch (type) {
            case INFO -> "\uf211";
            case WARNING -> "\uf212";
            case CONFIG -> "\uf210";
            case MODULE_ENABLED -> "\uf20f";
            case MODULE_DISABLED -> "\uf20e";
        };
    }

    private static HudNotificationCenter.Notification preview(long id, HudNotificationCenter.Type type, String text) {
        // The last two values are passed as 0 and Long.MAX_VALUE.
        return new HudNotificationCenter.Notification(id, type, text, 0L, Long.MAX_VALUE);
    }

    /**
     * update overwrites x each frame to centre the element, so horizontal dragging is turned off.
     */
    @Override
    public boolean isHorizontalDragLocked() {
        return true;
    }
}
