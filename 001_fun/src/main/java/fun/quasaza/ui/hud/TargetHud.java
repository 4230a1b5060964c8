/*
 * Shows a panel for the current combat target: a rounded head or mob icon ringed by a health
 * outline, the name and health value, and six equipment cells. Each update calls findTarget, which
 * prefers the player itself while the chat screen is open, then the TargetESP target, then a
 * throttled crosshair ray hit; setNewTarget stamps lastTargetTime, and update drops the target
 * once it is dead, removed or not refreshed for over 2000 ms. displayTarget keeps the last entity
 * after that so the content can fade out. healthAnim and maxHealthAnim ease toward the resolved
 * health and drive both the text and the outline fraction.
 */
package fun.quasaza.ui.hud;

import com.mojang.blaze3d.systems.RenderSystem;

import fun.quasaza.systems.hud.HudDesign;
import fun.quasaza.systems.hud.HudElement;
import fun.quasaza.systems.modules.modules.utils.NameProtect;
import fun.quasaza.systems.modules.modules.visual.TargetESP;
import fun.quasaza.systems.modules.settings.SliderSetting;
import fun.quasaza.utils.font.CustomFontRenderer;
import fun.quasaza.utils.render.RenderUtil;
import fun.quasaza.utils.render.images.Draw;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_266;
import net.minecraft.class_269;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_408;
import net.minecraft.class_742;
import net.minecraft.class_8646;
import net.minecraft.class_9013;
import net.minecraft.class_9022;
import net.minecraft.class_9025;

public final class TargetHud extends HudElement {
    private static final class_2960 MOB_ICON = class_2960.method_60655("enough", "icons/hud/whodark.png");
    private static final float BASE_WIDTH = 148.0F, BASE_HEIGHT = 37.0F;

    public final SliderSetting scale = addSetting(HudDesign.scaleSetting());
    /**
     * logicTarget is the live selection that expires; displayTarget is what renderContent draws
     * and survives that expiry; cachedLookTarget is the last ray-search result, reused between
     * searches.
     */
    private class_1309 logicTarget, displayTarget, cachedLookTarget;
    /**
     * Millisecond timestamps: the last refresh of logicTarget for the 2000 ms timeout, and the
     * last ray search for the 60 ms throttle.
     */
    private long lastTargetTime, lastTargetSearchMs;
    /**
     * nameWidth starts at the 36 px minimum so the base layout holds before any name is measured.
     */
    private float healthAnim, maxHealthAnim = 20.0F, nameWidth = 36.0F;

    public TargetHud(float x, float y) { super(x, y, BASE_WIDTH, BASE_HEIGHT); }

    @Override
    protected void update(float delta) {
        findTarget();
        long now = System.currentTimeMillis();
        if (logicTarget != null && (!logicTarget.method_5805() || logicTarget.method_31481())) logicTarget = null;
        // Because setNewTarget refreshes lastTargetTime on each pick, this grace period keeps the
        // panel up for two seconds after the crosshair leaves the target.
        if (now - lastTargetTime > 2000L) logicTarget = null;
        if (logicTarget != null) {
            displayTarget = logicTarget;
            setContentVisibleTarget(true);
            // max is at least the current health so the outline fraction stays within 1 when
            // absorption or scoreboard health exceeds max health, e.g. max 20 with health 24 gives
            // max 24.
            float health = resolveDisplayHealth(displayTarget), max = Math.max(displayTarget.method_6063(), health), frame = RenderUtil.getFrameDelta();
            healthAnim = RenderUtil.animate(healthAnim, health, 0.18F, frame);
            maxHealthAnim = RenderUtil.animate(maxHealthAnim, max, 0.18F, frame);
        } else setContentVisibleTarget(false);
        float s = HudDesign.scale(scale, 0.9F);
        // Width grows with the name, measured over at most 12 code points; longer names scroll
        String name = protectedName(displayTarget);
        int count = name.codePointCount(0, name.length());
        // offsetByCodePoints keeps surrogate pairs whole; a 15-code-point name is measured on its
        // first 12 only.
        String visibleName = count > 12 ? name.substring(0, name.offsetByCodePoints(0, 12)) : name;
        nameWidth = Math.max(36.0F, CustomFontRenderer.getTextWidth(visibleName, 7.0F, CustomFontRenderer.FontWeight.SEMIBOLD));
        // Each pixel of name beyond 36 widens the panel, e.g. a 50 px name gives (148 + 14) * s.
        setWidth((BASE_WIDTH + nameWidth - 36.0F) * s);
        setHeight(BASE_HEIGHT * s);
    }

    @Override
    protected void renderContent(class_332 ctx, float x, float y, float w, float h, float delta, float alpha) {
        if (displayTarget == null) return;
        // The panel radius 23 * u comes out at about 12.8 times the scale.
        float s = HudDesign.scale(scale, 0.9F), u = s / 1.8F;
        HudDesign.drawRounderPanel(ctx, x, y, w, h, 23.0F * u, alpha);

        float headX = x + 8.5F * s, headY = y + 5.5F * s, headSize = 26.0F * s, headRadius = 8.0F * s;
        // A zero or negative max yields an empty ring instead of dividing by zero.
        float hpProgress = maxHealthAnim <= 0.0F ? 0.0F : clamp01(healthAnim / maxHealthAnim);
        float imageX = headX + 0.85F * s, imageY = headY + 0.85F * s;
        float imageSize = headSize - 1.7F * s;
        float imageRadius = headRadius - 0.5F * s;
        // The exponent is restored in finally so a failed draw cannot leak the rounder shape into
        // later drawing.
        float previousExponent = RenderUtil.pushSquircleExponent(HudDesign.rounderHudExponent());
        try {
            // Player entities get their own head image; every other living entity gets MOB_ICON.
            if (displayTarget instanceof class_742 player) {
                Draw.imagePlayerHeadRounded(ctx, player.method_52814().comp_1626(), imageX, imageY,
                        imageSize, imageRadius, alpha);
            } else {
                RenderUtil.drawRoundedTextureShader(ctx, MOB_ICON, imageX, imageY, imageSize, imageSize,
                        imageRadius, alpha, 0, 0, 1, 1, 1, 1);
            }
            // The full gray ring is drawn first, then the accent ring over the hpProgress fraction
            // on top of it.
            RenderUtil.drawCrispSquircleProgressOutline(ctx, headX, headY, headSize, headSize, headRadius,
                    1.75F * s, 1.0F, RenderUtil.withAlpha(0xFF29292C, alpha));
            RenderUtil.drawCrispSquircleProgressOutline(ctx, headX, headY, headSize, headSize, headRadius,
                    1.75F * s, hpProgress, RenderUtil.withAlpha(HudDesign.accent(), alpha));
        } finally {
            RenderUtil.restoreSquircleExponent(previousExponent);
        }
        drawVerticalDivider(ctx, x + 41.0F * s, y + 6.0F * s, 25.0F * s, alpha);
        drawIdentity(ctx, x + 48.5F * s, y, s, alpha);
        // The second divider and the equipment block shift right by the extra name width, matching
        // the width growth computed in update.
        drawVerticalDivider(ctx, x + (95.0F + nameWidth - 36.0F) * s, y + 6.0F * s, 25.0F * s, alpha);
        drawEquipment(ctx, x + (102.5F + nameWidth - 36.0F) * s, y + 10.5F * s, s, alpha);
    }

    private void drawIdentity(class_332 ctx, float x, float panelY, float s, float alpha) {
        float iconSize = 8.0F * s, textSize = 7.0F * s;
        int dim = RenderUtil.withAlpha(0xFF8D8D94, alpha), text = RenderUtil.withAlpha(0xFFFFFFFF, alpha);
        CustomFontRenderer.drawText(ctx, "\uf206", x, panelY + 7.5F * s, iconSize, dim, CustomFontRenderer.FontWeight.HUD_ICONS);
        String name = protectedName(displayTarget);
        float nameX = x + 10.0F * s;
        // Same 12-code-point threshold as update, so only names that were truncated for measuring
        // scroll, inside a window of nameWidth * s.
        if (name.codePointCount(0, name.length()) > 12) {
            RenderUtil.drawMarqueeText(ctx, name, nameX, panelY + 7.25F * s, nameWidth * s, 8.0F * s,
                    textSize, text, CustomFontRenderer.FontWeight.SEMIBOLD, 14.0F * s);
        } else CustomFontRenderer.drawText(ctx, name, nameX, panelY + 7.25F * s, textSize, text, CustomFontRenderer.FontWeight.SEMIBOLD);
        CustomFontRenderer.drawText(ctx, "\uf205", x, panelY + 20.5F * s, iconSize, RenderUtil.withAlpha(HudDesign.accent(), alpha), CustomFontRenderer.FontWeight.HUD_ICONS);
        // The animated value is printed, so the digits tick toward new health instead of jumping.
        String hp = String.format(Locale.ROOT, "%.1f", Math.max(0.0F, healthAnim));
        float hpY = panelY + 20.25F * s;
        CustomFontRenderer.drawText(ctx, hp, nameX, hpY, textSize, text, CustomFontRenderer.FontWeight.SEMIBOLD);
        float hpW = CustomFontRenderer.getTextWidth(hp, textSize, CustomFontRenderer.FontWeight.SEMIBOLD);
        // The HP suffix is placed after the measured number width plus a gap of one scale unit.
        CustomFontRenderer.drawText(ctx, "HP", nameX + hpW + s, hpY, textSize, RenderUtil.withAlpha(HudDesign.accent(), alpha), CustomFontRenderer.FontWeight.SEMIBOLD);
    }

    // Two hand slots in the first row, four armor slots (head first) in the second
    private void drawEquipment(class_332 ctx, float x, float y, float s, float alpha) {
        List<class_1799> slots = new ArrayList<>(6);
        slots.add(displayTarget.method_6047());
        slots.add(displayTarget.method_6079());
        List<class_1799> armor = new ArrayList<>();
        displayTarget.method_5661().forEach(armor::add);
        Collections.reverse(armor);
        while (armor.size() < 4) armor.add(class_1799.field_8037);
        slots.addAll(armor.subList(0, 4));
        for (int i = 0; i < slots.size(); i++) {
            // Indices 0 and 1 fill row 0; indices 2 to 5 fill row 1, columns 0 to 3.
            int column = i < 2 ? i : i - 2, row = i < 2 ? 0 : 1;
            float cellX = x + column * 9.5F * s, cellY = y + row * 10.0F * s;
            class_1799 stack = slots.get(i);
            // Null or empty stacks get a dim placeholder glyph instead of an item.
            if (stack != null && !stack.method_7960()) drawItem(ctx, stack, cellX, cellY, 8.0F * s, alpha);
            else CustomFontRenderer.drawText(ctx, "\uf207", cellX, cellY, 8.0F * s, RenderUtil.withAlpha(0xFF4D4D52, alpha), CustomFontRenderer.FontWeight.HUD_ICONS);
        }
    }

    private static void drawItem(class_332 ctx, class_1799 stack, float x, float y, float size, float alpha) {
        ctx.method_51448().method_22903();
        // z 70 lifts the item above the panel, and the size / 16 scale fits the 16 px item drawing
        // into the cell.
        ctx.method_51448().method_46416(x, y, 70.0F);
        ctx.method_51448().method_22905(size / 16.0F, size / 16.0F, 1.0F);
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, alpha);
        ctx.method_51427(stack, 0, 0);
        ctx.method_51452();
        // The shader color is reset so the alpha applied to the item does not tint later draws.
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
        ctx.method_51448().method_22909();
    }

    private static void drawVerticalDivider(class_332 ctx, float x, float y, float height, float alpha) {
        RenderUtil.drawRoundedRect(ctx, x, y, 1.0F, height, 0.5F, RenderUtil.withAlpha(0xFF34343A, alpha));
    }

    // Target priority: self while chatting, then the ESP target, then the entity under the crosshair
    private void findTarget() {
        class_310 mc = class_310.method_1551();
        long now = System.currentTimeMillis();
        // This runs before the null check; setNewTarget ignores a null player.
        if (mc.field_1755 instanceof class_408) { setNewTarget(mc.field_1724); return; }
        if (mc.field_1724 == null || mc.field_1687 == null) return;
        // An ESP target overrides the crosshair search entirely.
        if (TargetESP.globalTarget != null) { setNewTarget(TargetESP.globalTarget); return; }
        // The ray search is throttled; in between the last result is reused
        if (now - lastTargetSearchMs < 60L) {
            // Between searches the cached hit is reused only while it is still alive and not
            // removed.
            if (cachedLookTarget != null && cachedLookTarget.method_5805() && !cachedLookTarget.method_31481()) setNewTarget(cachedLookTarget);
            return;
        }
        lastTargetSearchMs = now;
        double maxDist = TargetESP.effectiveAttackRange();
        // end lies maxDist along the look direction from the eyes, bounding the ray.
        class_243 eyes = mc.field_1724.method_5836(1.0F), look = mc.field_1724.method_5828(1.0F), end = eyes.method_1019(look.method_1021(maxDist));
        class_1309 best = null;
        // The limit is kept squared to match the squared distance compared against it below.
        double bestDistance = maxDist * maxDist;
        // The player's box stretched along the look vector and grown by 1 limits candidates to the
        // region the ray can cross.
        class_238 search = mc.field_1724.method_5829().method_18804(look.method_1021(maxDist)).method_1014(1.0D);
        for (class_1297 entity : mc.field_1687.method_8333(mc.field_1724, search, candidate -> candidate instanceof class_1309)) {
            class_1309 living = (class_1309) entity;
            if (living.method_5805() && !living.method_31481()) {
                // Boxes are grown by 0.05 so grazing rays still count; the nearest hit along the
                // ray wins.
                Optional<class_243> hit = living.method_5829().method_1014(0.05).method_992(eyes, end);
                if (hit.isPresent()) {
                    double distance = eyes.method_1025(hit.get());
                    if (distance < bestDistance) { bestDistance = distance; best = living; }
                }
            }
        }
        // Stored even when null, so a miss stops the cached entity from being reused.
        cachedLookTarget = best;
        if (best != null) setNewTarget(best);
    }

    private void setNewTarget(class_1309 entity) {
        if (entity == null) return;
        // Only a changed entity resets the animations, snapping health to the new value instead of
        // sweeping from the previous target's.
        if (logicTarget != entity) {
            logicTarget = entity;
            displayTarget = entity;
            healthAnim = resolveDisplayHealth(entity);
            maxHealthAnim = Math.max(entity.method_6063(), healthAnim);
        }
        lastTargetTime = System.currentTimeMillis();
    }

    /**
     * Returns an empty string for a null entity or name so callers can measure and count code
     * points without checks.
     */
    private static String protectedName(class_1309 entity) { return entity != null && entity.method_5477() != null ? NameProtect.protect(entity.method_5477().getString()) : ""; }

    private float resolveDisplayHealth(class_1309 entity) {
        // Health plus absorption, clamped at zero.
        float vanilla = Math.max(0.0F, entity.method_6032() + entity.method_6067());
        if (entity instanceof class_1657 player) {
            Float scoreboard = readScoreboardHealth(player);
            // The scoreboard value is used only when positive; zero or unreadable values fall back
            // to the entity's own health.
            return scoreboard != null && scoreboard > 0.0F ? scoreboard : vanilla;
        }
        return vanilla;
    }

    // Parses the health shown by the server in the scoreboard objective, if any
    private Float readScoreboardHealth(class_1657 player) {
        try {
            class_269 scoreboard = player.method_7327();
            class_266 objective = scoreboard.method_1189(class_8646.field_45158);
            if (objective == null) return null;
            class_9013 score = scoreboard.method_55430(player, objective);
            if (score == null) return null;
            class_9022 format = objective.method_55380(class_9025.field_47566);
            String raw = class_9013.method_55398(score, format).getString();
            // Commas become dots and everything but digits and dots is dropped, e.g. "12,5 HP"
            // becomes "12.5"; text with two dots fails to parse and the catch returns null.
            String digits = raw.replace(',', '.').replaceAll("[^0-9.]", "");
            return digits.isEmpty() ? null : Float.parseFloat(digits);
        } catch (Throwable ignored) { return null; }
    }
}
