/*
 * Draws a panel listing each active effect with its icon, its name with a Roman-numeral level, and
 * a countdown, plus one extra row when DonatePotionRegistry finds a matching combination. update
 * builds rows keyed by effect id and passes the key order to HudListAnimator. It keeps line data
 * and rolling timer text for as long as the animator still holds a row for that key, so removed
 * rows can fade out. It also damps width and height toward sizes derived from the last row
 * position. renderContent draws from the maps and animator rows left by update. Layout numbers are
 * design units multiplied by unit.
 */
package fun.quasaza.ui.hud;

import com.mojang.blaze3d.systems.RenderSystem;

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
import java.util.Map;

import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1921;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_408;
import net.minecraft.class_4081;
import net.minecraft.class_7923;

public final class EffectsHud extends HudElement {
    private static final float FIGMA_WIDTH = 237f;
    private static final float FIGMA_BASE_HEIGHT = 97f;
    private static final float FIGMA_ROW_STEP = 28f;
    /**
     * unit = uiScale / 1.8 converts design units to HUD pixels. At uiScale 0.9, unit is 0.5, so
     * the width of 237 becomes the constructor's 118.5.
     */
    private static final float FIGMA_TO_HUD = 1.8f;

    public final SliderSetting scale = addSetting(HudDesign.scaleSetting());

    private final HudListAnimator rows = new HudListAnimator();
    private final Map<String, EffectLine> lines = new LinkedHashMap<>();
    private final Map<String, HudRollingText> timerAnimations = new LinkedHashMap<>();

    public EffectsHud(float x, float y) {
        super(x, y, 118.5f, 76.5f);
    }

    @Override
    protected void update(float delta) {
        var client = class_310.method_1551();
        if (client.field_1724 == null) return;
        float frameDelta = RenderUtil.getFrameDelta();
        float uiScale = HudDesign.scale(scale, 0.90f);
        float unit = uiScale / FIGMA_TO_HUD;
        // While the screen is a class_408, an empty effect list gets sample rows and a sample
        // potion row, so the panel can be seen while it is placed.
        boolean editing = client.field_1755 instanceof class_408;

        List<class_1293> active = new ArrayList<>(client.field_1724.method_6088().values());
        // Sorted longest first; effects flagged by method_48559 sort as MAX_VALUE, so they lead
        // the list.
        active.sort(Comparator.comparingInt(EffectsHud::sortDuration).reversed());
        if (active.isEmpty() && editing) {
            active.add(new class_1293(class_1294.field_5910, 1820, 0));
            active.add(new class_1293(class_1294.field_5904, 280, 1));
            active.add(new class_1293(class_1294.field_5919, 80, 0));
        }
        Map<String, EffectLine> next = new LinkedHashMap<>();
        for (var effect : active) {
            // Keying by registry id lets the same effect keep its row and timer animation across
            // updates.
            String key = "effect:" + class_7923.field_41174.method_10221(effect.method_5579().comp_349());
            next.put(key, EffectLine.effect(effect));
        }
        var donate = DonatePotionRegistry.match(active);
        if (donate == null && editing) donate = new DonatePotionRegistry.Match("Зелье Ассасина", 20 * 72);
        if (donate != null) next.put("donate:" + donate.name(), EffectLine.donate(donate));
        // putAll rather than replacement keeps data for rows that disappeared this frame, so they
        // can still be drawn while animating out. Existing keys get fresh times.
        lines.putAll(next);
        // An existing rolling text is reused and given the new time so its digits animate; a new
        // key starts from the current text.
        next.forEach((key, line) -> timerAnimations.computeIfAbsent(key, ignored -> new HudRollingText(line.time())).set(line.time()));

        List<String> keys = new ArrayList<>(next.keySet());
        rows.update(keys, FIGMA_ROW_STEP * unit, frameDelta);
        // Entries are pruned only once the animator has dropped the row entirely, not when the key
        // leaves next.
        lines.keySet().removeIf(key -> rows.rows().stream().noneMatch(row -> row.key().equals(key)));
        timerAnimations.keySet().removeIf(key -> rows.rows().stream().noneMatch(row -> row.key().equals(key)));
        List<HudListAnimator.Row> animatedRows = rows.rows();
        boolean hasRows = !animatedRows.isEmpty();
        float collapsedH = 43f * unit;
        float targetH = collapsedH;
        if (hasRows) {
            var last = animatedRows.get(animatedRows.size() - 1);
            // Height is 97 design units plus the last row's offset; with no rows it collapses to
            // 43 units.
            targetH = FIGMA_BASE_HEIGHT * unit + last.position();
        }
        setWidth(HudMotion.damp(getWidth(), FIGMA_WIDTH * unit, 0.22f, frameDelta));
        setHeight(HudMotion.damp(getHeight(), targetH, 0.22f, frameDelta));
        // Content stays visible while the height is still shrinking from above the collapsed size,
        // so rows are not cut off mid-animation.
        setContentVisibleTarget(hasRows || getHeight() > collapsedH + 0.6f * unit);
    }

    @Override
    protected void renderContent(class_332 ctx, float x, float y, float w, float h, float delta, float alpha) {
        var client = class_310.method_1551();
        if (client.field_1724 == null || h <= 0.5f) return;
        float uiScale = HudDesign.scale(scale, 0.90f);
        float unit = uiScale / FIGMA_TO_HUD;
        HudDesign.drawRounderPanel(ctx, x, y, w, h, 23f * unit, alpha);

        // The scissor clips rows that slide past the panel edges while the height animates.
        RenderUtil.enableScissor(x, y, w, h);
        CustomFontRenderer.drawText(ctx, "\uf201", x + 17f * unit, y + 8f * unit, 26f * unit, RenderUtil.withAlpha(HudDesign.accent(), alpha), CustomFontRenderer.FontWeight.HUD_ICONS);
        CustomFontRenderer.drawText(ctx, ClientLanguage.text("ui.hud.effects", "Эффекты"), x + 51f * unit, y + 11f * unit, 16f * unit, RenderUtil.withAlpha(0xFFFFFFFF, alpha), CustomFontRenderer.FontWeight.MEDIUM);

        float bodyStart = y + 59f * unit;
        for (var row : rows.rows()) {
            var line = lines.get(row.key());
            if (line == null) continue;
            // Content animation below 0.18 gives 0, and 0.18..1 maps onto 0..1. For example, 0.59
            // gives 0.5, so rows appear after the panel has started opening.
            float panelReveal = clamp01((getContentAnim() - 0.18f) / 0.82f);
            float rowAlpha = alpha * RenderUtil.easeOutQuad(row.visibility()) * RenderUtil.easeOutQuad(panelReveal);
            float rowY = Math.round(bodyStart + row.position());
            // Rows that are nearly transparent, or that start below the panel bottom, are skipped.
            if (rowAlpha <= 0.01f || rowY > y + h) continue;
            if (line.donate()) {
                drawItem(ctx, line.stack(), x + 18f * unit, rowY + 1f * unit, 20f * unit, rowAlpha);
            } else {
                var sprite = client.method_18505().method_18663(line.effect().method_5579());
                if (sprite != null) {
                    ctx.method_52710(class_1921::method_62277, sprite, Math.round(x + 18f * unit), Math.round(rowY + 1f * unit), Math.round(20f * unit), Math.round(20f * unit), RenderUtil.withAlpha(0xFFFFFF, rowAlpha));
                }
            }
            int semanticColor = line.urgent() ? 0xFFED2E2E : HudDesign.accent();
            HudRollingText timer = timerAnimations.get(row.key());
            float timerTextWidth = timer == null ? CustomFontRenderer.getTextWidth(line.time(), 13.6f * unit, CustomFontRenderer.FontWeight.MEDIUM) : timer.width(13.6f * unit, CustomFontRenderer.FontWeight.MEDIUM);
            // The timer pill is at least 34 units wide, otherwise text width plus 10 units of
            // padding. It is right-aligned 13 units from the panel edge.
            float timerW = Math.max(34f * unit, timerTextWidth + 10f * unit);
            float timerX = x + w - 13f * unit - timerW;
            // The name is trimmed to fit between its start at 44 units and 8 units before the
            // timer, with a floor of 10 units.
            String name = CustomFontRenderer.trimToWidth(line.name(), Math.max(10f * unit, timerX - (x + 44f * unit) - 8f * unit), 14f * unit, CustomFontRenderer.FontWeight.MEDIUM);
            int nameColor = line.harmful() ? 0xFFED2E2E : 0xFFFFFFFF;
            CustomFontRenderer.drawText(ctx, name, x + 44f * unit, rowY + 4f * unit, 14f * unit, RenderUtil.withAlpha(nameColor, rowAlpha), CustomFontRenderer.FontWeight.MEDIUM);
            RenderUtil.drawRoundedRect(ctx, timerX, rowY, timerW, 22f * unit, 6f * unit, RenderUtil.withAlpha(semanticColor, rowAlpha * 0.20f));
            if (timer == null) CustomFontRenderer.drawCenteredText(ctx, line.time(), timerX + timerW * 0.5f, rowY + 3f * unit, 13.6f * unit, RenderUtil.withAlpha(semanticColor, rowAlpha), CustomFontRenderer.FontWeight.MEDIUM);
            else timer.drawCentered(ctx, timerX + timerW * 0.5f, rowY + 3f * unit, timerW - 4f * unit, 13.6f * unit, rowAlpha, semanticColor, CustomFontRenderer.FontWeight.MEDIUM);
        }
        ctx.method_51452();
        RenderUtil.disableScissor();
    }

    @Override
    protected float getHiddenContentScale() {
        return 0.84f;
    }

    private static int sortDuration(class_1293 effect) {
        return effect.method_48559() ? Integer.MAX_VALUE : effect.method_5584();
    }

    private static void drawItem(class_332 ctx, class_1799 stack, float x, float y, float size, float alpha) {
        ctx.method_51448().method_22903();
        ctx.method_51448().method_46416(x, y, 0);
        ctx.method_51448().method_22905(size / 16f, size / 16f, 1f);
        // Shader colour carries the row alpha for the item and is reset to opaque white
        // afterwards, so the alpha does not tint later drawing.
        RenderSystem.setShaderColor(1f, 1f, 1f, alpha);
        ctx.method_51427(stack, 0, 0);
        ctx.method_51452();
        RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
        ctx.method_51448().method_22909();
    }

    private static void drawGradientText(class_332 ctx, String text, float x, float y, float size, int from, int to, float alpha) {
        float cursor = x;
        int denominator = Math.max(1, text.length() - 1);
        for (int index = 0; index < text.length(); index++) {
            String glyph = String.valueOf(text.charAt(index));
            int color = RenderUtil.lerpColor(from, to, (float) index / denominator);
            CustomFontRenderer.drawText(ctx, glyph, cursor, y, size, RenderUtil.withAlpha(color, alpha), CustomFontRenderer.FontWeight.MEDIUM);
            cursor += CustomFontRenderer.getTextWidth(glyph, size, CustomFontRenderer.FontWeight.MEDIUM);
        }
    }

    private record EffectLine(class_1293 effect, class_1799 stack, String name, String time, boolean harmful, boolean urgent, boolean donate) {
        static EffectLine effect(class_1293 effect) {
            String name = effect.method_5579().comp_349().method_5560().getString() + " " + roman(effect.method_5578() + 1);
            String time = formatTime(effect.method_5584(), effect.method_48559());
            boolean harmful = effect.method_5579().comp_349().method_18792() == class_4081.field_18272;
            // Urgent means finite with at most 300 ticks left, i.e. 15 seconds at the 20 ticks per
            // second that formatTime assumes.
            return new EffectLine(effect, class_1799.field_8037, name, time, harmful, !effect.method_48559() && effect.method_5584() <= 20 * 15, false);
        }

        static EffectLine donate(DonatePotionRegistry.Match match) {
            // The potion row has no effect object; renderContent branches on the donate flag, so
            // effect() is not read for it.
            return new EffectLine(null, new class_1799(class_1802.field_8574), match.name(), formatTime(match.durationTicks(), false), false, match.durationTicks() <= 20 * 15, true);
        }
    }

    /**
     * For example, 1820 ticks is 91 seconds, which becomes "1:31"; negative ticks clamp to "0:00".
     */
    private static String formatTime(int ticks, boolean infinite) {
        if (infinite) return "∞";
        int seconds = Math.max(0, ticks / 20);
        return String.format("%d:%02d", seconds / 60, seconds % 60);
    }

    private static String roman(int level) {
        String[] values = {"I", "II", "III", "IV", "V", "VI", "VII", "VIII", "IX", "X"};
        // Levels outside 1..10 are printed as plain digits.
        return level >= 1 && level <= values.length ? values[level - 1] : Integer.toString(level);
    }
}
