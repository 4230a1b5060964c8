/*
 * Shows a panel that lists each enabled module with a key bind, with the module name on the left
 * and the bind's key name in a pill on the right. update rebuilds the row set from ModuleManager,
 * passes the row keys to a HudListAnimator and damps the element's size toward a height that fits
 * the rows. renderContent then draws the panel, the header and each animated row. The lines map
 * links the two methods: it keeps a row's text until the animator drops that row, so rows that are
 * fading out still have text to draw.
 */
package fun.quasaza.ui.hud;

import fun.quasaza.systems.hud.HudDesign;
import fun.quasaza.systems.hud.HudElement;
import fun.quasaza.systems.hud.HudListAnimator;
import fun.quasaza.systems.hud.HudMotion;
import fun.quasaza.systems.modules.Module;
import fun.quasaza.systems.modules.api.ModuleManager;
import fun.quasaza.systems.modules.settings.SliderSetting;
import fun.quasaza.utils.font.CustomFontRenderer;
import fun.quasaza.utils.render.RenderUtil;
import fun.quasaza.utils.system.BindKeyUtil;
import fun.quasaza.utils.system.ClientLanguage;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_408;

public final class BindsHud extends HudElement {
    public final SliderSetting scale = addSetting(HudDesign.scaleSetting());

    private static final float FIGMA_WIDTH = 237.0F;
    private static final float FIGMA_BASE_HEIGHT = 97.0F;
    private static final float FIGMA_ROW_STEP = 28.0F;
    /**
     * Layout numbers are in design units, and u = scale / FIGMA_TO_HUD is the size of one unit; at
     * s = 1.8, u is exactly 1.
     */
    private static final float FIGMA_TO_HUD = 1.80F;

    private final HudListAnimator rows = new HudListAnimator();
    private final Map<String, BindLine> lines = new LinkedHashMap<>();

    public BindsHud(float x, float y) {
        super(x, y, 118.5F, 76.5F);
    }

    @Override
    protected void update(float delta) {
        class_310 client = class_310.method_1551();
        if (client.field_1724 == null) return;
        float frameDelta = RenderUtil.getFrameDelta();

        float s = HudDesign.scale(scale, 0.9f);
        float u = s / FIGMA_TO_HUD;
        // Preview rows are shown while the chat screen is open
        boolean editing = client.field_1755 instanceof class_408;

        Map<String, BindLine> next = new LinkedHashMap<>();
        for (Module module : ModuleManager.getInstance().getModules()) {
            // Disabled modules and modules whose getKeyBind() is -1 are skipped; rows are keyed by
            // module id, so each module yields at most one row.
            if (!module.isEnabled() || module.getKeyBind() == -1) continue;
            next.put(module.getId(), new BindLine(module.getName(), BindKeyUtil.getBindName(module.getKeyBind())));
        }
        // The three preview rows appear only when no real bind rows exist, so the two kinds never
        // mix.
        if (next.isEmpty() && editing) {
            next.put("preview-fthelper", new BindLine("Fullbright", "V"));
            next.put("preview-sprint", new BindLine("Auto Sprint", "Z"));
            next.put("preview-swap", new BindLine("Zoom", "X"));
        }

        // putAll adds new lines and refreshes existing ones, but it never removes any. A key that
        // has left next keeps its line until the animator stops reporting that row, so the
        // fade-out can still draw its text.
        lines.putAll(next);
        List<String> keys = new ArrayList<>(next.keySet());
        rows.update(keys, FIGMA_ROW_STEP * u, frameDelta);
        List<HudListAnimator.Row> animatedRows = rows.rows();
        lines.keySet().removeIf(key -> animatedRows.stream().noneMatch(row -> row.key().equals(key)));

        boolean hasRows = !animatedRows.isEmpty();
        float collapsedH = 43.0f * u;
        float targetH = collapsedH;
        // The target height is the base height plus the last animated row's position. With u = 1
        // and the last row at 28 it is 97 + 28 = 125; with no rows it stays at the collapsed 43*u.
        if (hasRows) targetH = FIGMA_BASE_HEIGHT * u + animatedRows.get(animatedRows.size() - 1).position();
        setWidth(HudMotion.damp(getWidth(), FIGMA_WIDTH * u, 0.22f, frameDelta));
        setHeight(HudMotion.damp(getHeight(), targetH, 0.22f, frameDelta));
        // Content stays visible while rows exist or while the height is still above the collapsed
        // height plus a small margin, so it does not vanish before the panel has finished closing.
        setContentVisibleTarget(hasRows || getHeight() > collapsedH + 0.6f * u);
    }

    @Override
    protected void renderContent(class_332 ctx, float x, float y, float w, float h, float delta, float alpha) {
        // A panel 0.5 high or less draws nothing.
        if (h <= 0.5f) return;

        float s = HudDesign.scale(scale, 0.9f);
        float u = s / FIGMA_TO_HUD;
        HudDesign.drawRounderPanel(ctx, x, y, w, h, 23.0f * u, alpha);

        // The scissor clips the header and rows to the panel's current, possibly animating, bounds
        // until disableScissor at the end of the method.
        RenderUtil.enableScissor(x, y, w, h);
        CustomFontRenderer.drawText(ctx, "\uf200", x + 16.0f * u, y + 6.0f * u,
            30.0f * u, RenderUtil.withAlpha(HudDesign.accent(), alpha), CustomFontRenderer.FontWeight.HUD_ICONS);
        CustomFontRenderer.drawText(ctx, ClientLanguage.text("ui.hud.binds", "Бинды"),
            x + 55.0f * u, y + 11.0f * u, 16.0f * u, RenderUtil.withAlpha(0xFFFFFFFF, alpha), CustomFontRenderer.FontWeight.MEDIUM);

        float bodyStart = y + 57.0f * u;
        for (HudListAnimator.Row row : rows.rows()) {
            BindLine line = lines.get(row.key());
            if (line == null) continue;

            // panelReveal stays 0 until the content animation passes 0.18, then rises to 1 (0.59
            // gives 0.5), so rows fade in only after the panel has started opening.
            float panelReveal = clamp01((getContentAnim() - 0.18f) / 0.82f);
            float rowAlpha = alpha * RenderUtil.easeOutQuad(row.visibility()) * RenderUtil.easeOutQuad(panelReveal);
            float rowY = bodyStart + row.position();
            // Rows that are almost transparent, or that start below the panel's bottom edge, are
            // skipped.
            if (rowAlpha <= 0.01f || rowY > y + h) continue;

            // Rows grow from 0.94 to full size as visibility reaches 1; the translate, scale,
            // translate-back sequence scales about the row's centre rather than the origin.
            float rowScale = 0.94f + 0.06f * row.visibility();
            float centerY = rowY + 11.0f * u;
            ctx.method_51448().method_22903();
            ctx.method_51448().method_46416(x + w * 0.5f, centerY, 0.0f);
            ctx.method_51448().method_22905(rowScale, rowScale, 1.0f);
            ctx.method_51448().method_46416(-(x + w * 0.5f), -centerY, 0.0f);

            float rightEdge = x + w - 13.0f * u;
            float textWidth = CustomFontRenderer.getTextWidth(line.key(), 14.0f * u, CustomFontRenderer.FontWeight.MEDIUM);
            // The key pill is at least 22*u wide, otherwise 8*u wider than the key text. The name
            // gets the space from x + 20*u to the pill, less an 8*u gap, and at least 10*u. With u
            // = 1, w = 237 and key text 10 wide: capW = 22, capX = x + 202, availableW = 174.
            float capW = Math.max(22.0f * u, textWidth + 8.0f * u);
            float capH = 22.0f * u;
            float capX = rightEdge - capW;
            float availableW = Math.max(10.0f * u, capX - (x + 20.0f * u) - 8.0f * u);
            String name = CustomFontRenderer.trimToWidth(line.name(), availableW, 14.0f * u, CustomFontRenderer.FontWeight.MEDIUM);

            CustomFontRenderer.drawText(ctx, name, x + 20.0f * u, rowY, 14.0f * u,
                RenderUtil.withAlpha(0xFFFFFFFF, rowAlpha), CustomFontRenderer.FontWeight.MEDIUM);
            RenderUtil.drawRoundedRect(ctx, capX, rowY, capW, capH, 6.0f * u,
                RenderUtil.withAlpha(HudDesign.accent(), rowAlpha * 0.20f));
            CustomFontRenderer.drawCenteredText(ctx, line.key(), capX + capW * 0.5f, rowY + 2.0f * u,
                14.0f * u, RenderUtil.withAlpha(HudDesign.accent(), rowAlpha), CustomFontRenderer.FontWeight.MEDIUM);
            ctx.method_51448().method_22909();
        }
        RenderUtil.disableScissor();
    }

    /**
     * name is the module's display name and key is the text from BindKeyUtil.getBindName for its
     * bind.
     */
    private record BindLine(String name, String key) {
    }

    @Override
    protected float getHiddenContentScale() {
        return 0.84f;
    }
}
