/*
 * Shows a panel of item cooldowns read through ItemCooldownManagerAccessor. Each row has the item
 * icon, the item name and a pill with a timer counting down. update collects the entries, keeps
 * the six with the least time left, and passes their keys to a HudListAnimator that drives row
 * positions and the damped panel height. update and renderContent share two maps: lines holds each
 * row's data and timerAnimations holds each row's HudRollingText. Both keep an entry until the
 * animator drops that row.
 */
package fun.quasaza.ui.hud;

import com.mojang.blaze3d.systems.RenderSystem;

import fun.quasaza.mixins.accessors.ItemCooldownEntryAccessor;
import fun.quasaza.mixins.accessors.ItemCooldownManagerAccessor;
import fun.quasaza.systems.hud.HudDesign;
import fun.quasaza.systems.hud.HudElement;
import fun.quasaza.systems.hud.HudListAnimator;
import fun.quasaza.systems.hud.HudMotion;
import fun.quasaza.systems.hud.HudRollingText;
import fun.quasaza.systems.modules.settings.SliderSetting;
import fun.quasaza.utils.font.CustomFontRenderer;
import fun.quasaza.utils.render.RenderUtil;
import fun.quasaza.utils.system.ClientLanguage;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.class_1792;
import net.minecraft.class_1796;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_408;
import net.minecraft.class_7923;

public final class CooldownsHud extends HudElement {
    public final SliderSetting scale = addSetting(HudDesign.scaleSetting());

    private static final float FIGMA_WIDTH = 237.0F;
    private static final float FIGMA_BASE_HEIGHT = 97.0F;
    private static final float FIGMA_ROW_STEP = 28.0F;
    private static final float FIGMA_TO_HUD = 1.80F;

    private final HudListAnimator rows = new HudListAnimator();
    private final Map<String, CooldownLine> lines = new LinkedHashMap<>();
    /**
     * One rolling-text animation per row key. It is created when the key first appears and removed
     * when the animator no longer reports the row.
     */
    private final Map<String, HudRollingText> timerAnimations = new LinkedHashMap<>();

    public CooldownsHud(float x, float y) {
        super(x, y, 118.5F, 76.5F);
    }

    @Override
    protected void update(float delta) {
        class_310 client = class_310.method_1551();
        if (client.field_1724 == null) return;
        float frameDelta = RenderUtil.getFrameDelta();

        float s = HudDesign.scale(scale, 0.9f);
        float u = s / FIGMA_TO_HUD;
        // delta is passed as the partial tick, which collectCooldowns clamps to the range 0..1.
        List<CooldownLine> collected = collectCooldowns(client.field_1724.method_7357(), delta);
        // Preview rows are shown while the chat screen is open
        if (collected.isEmpty() && client.field_1755 instanceof class_408) {
            // Preview rows use fixed times that show as 850ms and 16.4s and 31.8s, so both the
            // sub-second and the sub-minute formats appear.
            collected = List.of(
                preview("preview-pearl", class_1802.field_8634, 0.85f),
                preview("preview-apple", class_1802.field_8367, 16.40f),
                preview("preview-book", class_1802.field_8529, 31.75f)
            );
        }

        Map<String, CooldownLine> next = new LinkedHashMap<>();
        // Only the first six entries become rows; collectCooldowns has already sorted them by
        // least time left.
        collected.stream().limit(6).forEach(line -> next.put(line.key(), line));
        lines.putAll(next);
        // computeIfAbsent seeds a new key's rolling text with the current string, and set then
        // updates it on every update, so the timer follows the countdown.
        next.forEach((key, line) -> timerAnimations
            .computeIfAbsent(key, ignored -> new HudRollingText(formatTime(line.remainingSeconds())))
            .set(formatTime(line.remainingSeconds())));

        List<String> keys = new ArrayList<>(next.keySet());
        rows.update(keys, FIGMA_ROW_STEP * u, frameDelta);
        List<HudListAnimator.Row> animatedRows = rows.rows();
        // Both maps drop keys whose row the animator no longer reports; until then a fading row
        // keeps its data and its timer.
        lines.keySet().removeIf(key -> animatedRows.stream().noneMatch(row -> row.key().equals(key)));
        timerAnimations.keySet().removeIf(key -> animatedRows.stream().noneMatch(row -> row.key().equals(key)));

        boolean hasRows = !animatedRows.isEmpty();
        float collapsedH = 43.0f * u;
        float targetH = collapsedH;
        // The target height is 97*u plus the last row's position, for example 125 with u = 1 and
        // the last row at 28; with no rows it is 43*u.
        if (hasRows) targetH = FIGMA_BASE_HEIGHT * u + animatedRows.get(animatedRows.size() - 1).position();
        setWidth(HudMotion.damp(getWidth(), FIGMA_WIDTH * u, 0.22f, frameDelta));
        setHeight(HudMotion.damp(getHeight(), targetH, 0.22f, frameDelta));
        // Content stays visible while rows exist or while the panel is still above its collapsed
        // height.
        setContentVisibleTarget(hasRows || getHeight() > collapsedH + 0.6f * u);
    }

    @Override
    protected void renderContent(class_332 ctx, float x, float y, float w, float h, float delta, float alpha) {
        if (h <= 0.5f) return;

        float s = HudDesign.scale(scale, 0.9f);
        float u = s / FIGMA_TO_HUD;
        HudDesign.drawRounderPanel(ctx, x, y, w, h, 23.0f * u, alpha);

        RenderUtil.enableScissor(x, y, w, h);
        CustomFontRenderer.drawText(ctx, "\uf214", x + 17.0f * u, y + 8.0f * u,
            25.0f * u, RenderUtil.withAlpha(HudDesign.accent(), alpha), CustomFontRenderer.FontWeight.HUD_ICONS);
        CustomFontRenderer.drawText(ctx, ClientLanguage.text("settings.hud.cooldowns.name", "Кулдауны"),
            x + 51.0f * u, y + 11.0f * u, 16.0f * u, RenderUtil.withAlpha(0xFFFFFFFF, alpha), CustomFontRenderer.FontWeight.MEDIUM);

        float bodyStart = y + 59.0f * u;
        for (HudListAnimator.Row row : rows.rows()) {
            CooldownLine line = lines.get(row.key());
            if (line == null) continue;

            // panelReveal is 0 until the content animation reaches 0.18 and 1 at 1.0; rowAlpha
            // multiplies it by the row's own eased visibility.
            float panelReveal = clamp01((getContentAnim() - 0.18f) / 0.82f);
            float rowAlpha = alpha * RenderUtil.easeOutQuad(row.visibility()) * RenderUtil.easeOutQuad(panelReveal);
            // Unlike the other coordinates, the row's y is rounded to a whole number.
            float rowY = Math.round(bodyStart + row.position());
            if (rowAlpha <= 0.01f || rowY > y + h) continue;

            drawItem(ctx, line.stack(), x + 18.0f * u, rowY + 1.0f * u, 20.0f * u, rowAlpha);

            String time = formatTime(line.remainingSeconds());
            HudRollingText timer = timerAnimations.get(row.key());
            // The timer width comes from the rolling text when the row has one; the plain string's
            // width is the fallback.
            float timerTextWidth = timer == null
                ? CustomFontRenderer.getTextWidth(time, 13.6f * u, CustomFontRenderer.FontWeight.MEDIUM)
                : timer.width(13.6f * u, CustomFontRenderer.FontWeight.MEDIUM);
            // The pill is at least 34*u wide, otherwise 10*u wider than the timer text, and sits
            // 13*u from the right edge. The name is trimmed to the space from x + 44*u, right of
            // the icon, up to 8*u before the pill.
            float timerW = Math.max(34.0f * u, timerTextWidth + 10.0f * u);
            float timerX = x + w - 13.0f * u - timerW;
            float availableW = Math.max(10.0f * u, timerX - (x + 44.0f * u) - 8.0f * u);
            String name = CustomFontRenderer.trimToWidth(line.name(), availableW, 14.0f * u, CustomFontRenderer.FontWeight.MEDIUM);

            CustomFontRenderer.drawText(ctx, name, x + 44.0f * u, rowY + 4.0f * u, 14.0f * u,
                RenderUtil.withAlpha(0xFFFFFFFF, rowAlpha), CustomFontRenderer.FontWeight.MEDIUM);
            RenderUtil.drawRoundedRect(ctx, timerX, rowY, timerW, 22.0f * u, 6.0f * u,
                RenderUtil.withAlpha(HudDesign.accent(), rowAlpha * 0.20f));
            if (timer == null) {
                CustomFontRenderer.drawCenteredText(ctx, time, timerX + timerW * 0.5f, rowY + 3.0f * u,
                    13.6f * u, RenderUtil.withAlpha(HudDesign.accent(), rowAlpha), CustomFontRenderer.FontWeight.MEDIUM);
            } else {
                timer.drawCentered(ctx, timerX + timerW * 0.5f, rowY + 3.0f * u, timerW - 4.0f * u,
                    13.6f * u, rowAlpha, HudDesign.accent(), CustomFontRenderer.FontWeight.MEDIUM);
            }
        }
        // Queued draws are flushed before the scissor is disabled, so the items and text stay
        // inside the panel clip.
        ctx.method_51452();
        RenderUtil.disableScissor();
    }

    private static void drawItem(class_332 ctx, class_1799 stack, float x, float y, float size, float alpha) {
        ctx.method_51448().method_22903();
        ctx.method_51448().method_46416(x, y, 0.0f);
        // The stack is scaled by size/16, so a size of 20*u with u = 1 draws it 1.25 times as
        // large.
        ctx.method_51448().method_22905(size / 16.0f, size / 16.0f, 1.0f);
        // The shader colour's alpha fades the item along with its row; it is set back to opaque
        // white afterwards so later draws are not tinted.
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, alpha);
        ctx.method_51427(stack, 0, 0);
        // Flush so the tinted shader color applies before it is reset
        ctx.method_51452();
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
        ctx.method_51448().method_22909();
    }

    private static List<CooldownLine> collectCooldowns(class_1796 manager, float tickDelta) {
        List<CooldownLine> result = new ArrayList<>();
        // A null manager or a null entries map yields an empty list, which update handles the same
        // way as having no cooldowns.
        if (manager == null) return result;
        ItemCooldownManagerAccessor accessor = (ItemCooldownManagerAccessor) manager;
        Map<class_2960, Object> entries = accessor.enough$getEntries();
        if (entries == null) return result;

        int tick = accessor.enough$getTick();
        for (Map.Entry<class_2960, Object> entry : entries.entrySet()) {
            // Each entry key is looked up in class_7923.field_41178; keys that resolve to null or
            // to class_1802.field_8162 are skipped.
            class_1792 item = (class_1792) class_7923.field_41178.method_63535(entry.getKey());
            if (item == null || item == class_1802.field_8162) continue;

            // Remaining ticks are the end tick minus the current tick minus the partial tick
            // clamped to 0..1, then divided by 20. For example, end 1040, tick 1000 and partial
            // 0.5 give 39.5 ticks, or 1.975 seconds. Entries at or below zero are dropped.
            float remainingTicks = ((ItemCooldownEntryAccessor) entry.getValue()).enough$getEndTick()
                - tick - Math.max(0.0f, Math.min(1.0f, tickDelta));
            float remaining = Math.max(0.0f, remainingTicks / 20.0f);
            if (remaining <= 0.0f) continue;
            class_1799 stack = new class_1799(item);
            result.add(new CooldownLine(entry.getKey().toString(), stack, stack.method_7964().getString(), remaining));
        }
        // Sorted ascending, so the cooldown closest to ending comes first.
        result.sort(Comparator.comparingDouble(CooldownLine::remainingSeconds));
        return result;
    }

    private static String formatTime(float secondsFloat) {
        // Negative input is treated as 0.
        float seconds = Math.max(0.0f, secondsFloat);
        if (seconds < 1.0f) {
            // Under one second the value is rounded to the nearest 50 ms: 0.437 s gives 8.74,
            // which rounds to 9, so 450ms.
            int millis = Math.max(0, Math.round(seconds * 1000.0f / 50.0f) * 50);
            return millis + "ms";
        }
        if (seconds < 10.0f) {
            // Locale.ROOT keeps the decimal separator a dot whatever the user's locale. 3.14159 s
            // shows as 3.14s below ten seconds, and 16.4 s shows as 16.4s below a minute.
            return String.format(Locale.ROOT, "%.2fs", seconds);
        } else if (seconds < 60.0f) {
            return String.format(Locale.ROOT, "%.1fs", seconds);
        }
        // From one minute up, the seconds are rounded up to a whole number and shown as m:ss: 61.2
        // gives 62, shown as 1:02.
        int whole = (int) Math.ceil(seconds);
        return String.format(Locale.ROOT, "%d:%02d", whole / 60, whole % 60);
    }

    /**
     * Builds a row with a fixed time for the chat-screen preview; its name comes from the stack,
     * as for real rows.
     */
    private static CooldownLine preview(String key, class_1792 item, float remainingSeconds) {
        class_1799 stack = new class_1799(item);
        return new CooldownLine(key, stack, stack.method_7964().getString(), remainingSeconds);
    }

    /**
     * key identifies the row across updates, and remainingSeconds is both the sort key and the
     * source of the timer text.
     */
    private record CooldownLine(String key, class_1799 stack, String name, float remainingSeconds) {
    }

    @Override
    protected float getHiddenContentScale() {
        return 0.84f;
    }
}
