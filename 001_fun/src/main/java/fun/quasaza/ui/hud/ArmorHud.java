/*
 * Draws a row of four slot boxes, each holding the stack that client.field_1724.method_6118
 * returns for one SLOTS entry, with an optional bar under the stack showing how much of its
 * durability is left. update resizes the element from the scale setting, and renderContent draws
 * in three passes: slot backgrounds, then the stacks inside GuiAlphaLayer.render, then the bars.
 * Empty stacks leave their slot box blank.
 */
package fun.quasaza.ui.hud;

import fun.quasaza.systems.hud.HudDesign;
import fun.quasaza.systems.hud.HudElement;
import fun.quasaza.systems.modules.settings.SliderSetting;
import fun.quasaza.utils.render.GuiAlphaLayer;
import fun.quasaza.utils.render.RenderUtil;

import net.minecraft.class_1304;
import net.minecraft.class_1799;
import net.minecraft.class_310;
import net.minecraft.class_332;

public final class ArmorHud extends HudElement {
    private static final float SLOT = 22.0f;
    private static final float GAP = 2.0f;
    /**
     * Four slots and three gaps make the element 22*4 + 2*3 = 94 units wide and 22 high at scale
     * 1.
     */
    private static final float BASE_WIDTH = (SLOT * 4.0f) + (GAP * 3.0f);
    private static final float BASE_HEIGHT = SLOT;

    private static final class_1304[] SLOTS = {
        class_1304.field_6169,
        class_1304.field_6174,
        class_1304.field_6172,
        class_1304.field_6166
    };

    public final SliderSetting scale = addSetting(HudDesign.scaleSetting());

    public ArmorHud(float x, float y) {
        super(x, y, BASE_WIDTH, BASE_HEIGHT);
    }

    @Override
    protected void update(float delta) {
        // Width and height follow the scale setting on every update; at s = 1.5 the element is 141
        // by 33.
        float s = HudDesign.scale(scale);
        setWidth(BASE_WIDTH * s);
        setHeight(BASE_HEIGHT * s);
    }

    @Override
    protected void renderContent(class_332 ctx, float x, float y, float w, float h, float delta, float alpha) {
        class_310 client = class_310.method_1551();
        // Nothing is drawn while client.field_1724 is null, because the stack and bar passes read
        // from it.
        if (client.field_1724 == null) return;

        float s = HudDesign.scale(scale);
        for (int i = 0; i < SLOTS.length; i++) {
            // Slot i starts i*(22+2)*s from the left edge; at s = 1 the fourth slot (i = 3) starts
            // at x + 72.
            float slotX = x + i * (SLOT + GAP) * s;
            drawSlot(ctx, slotX, y, SLOT * s, alpha);
        }

        // Stacks are drawn in their own pass inside GuiAlphaLayer.render with the panel alpha,
        // after every slot background, so they sit on top.
        GuiAlphaLayer.render(ctx, alpha, () -> {
            for (int index = 0; index < SLOTS.length; index++) {
                class_1799 stack = client.field_1724.method_6118(SLOTS[index]);
                if (stack.method_7960()) continue;
                float slotX = x + index * (SLOT + GAP) * s;
                // The 3*s inset leaves 3 units on each side of a 16-unit-wide area inside the
                // 22-unit slot, matching the bar width below.
                drawStack(ctx, stack, slotX + 3.0f * s, y + 3.0f * s, s);
            }
        });

        // The bars are drawn last so they lie over the stacks; each one sits at 19.1*s, near the
        // bottom of its slot.
        for (int i = 0; i < SLOTS.length; i++) {
            class_1799 stack = client.field_1724.method_6118(SLOTS[i]);
            if (stack.method_7960()) continue;
            float slotX = x + i * (SLOT + GAP) * s;
            drawDurability(ctx, stack, slotX + 3.0f * s, y + 19.1f * s, 16.0f * s, 1.2f * s, alpha);
        }
    }

    private static void drawSlot(class_332 ctx, float x, float y, float size, float alpha) {
        HudDesign.drawItemSlot(ctx, x, y, size, alpha, false);
    }

    private static void drawStack(class_332 ctx, class_1799 stack, float x, float y, float scale) {
        ctx.method_51448().method_22903();
        ctx.method_51448().method_46416(x, y, 30.0f);
        ctx.method_51448().method_22905(scale, scale, 1.0f);
        ctx.method_51427(stack, 0, 0);
        ctx.method_51448().method_22909();
    }

    private static void drawDurability(class_332 ctx, class_1799 stack, float x, float y, float width, float height, float alpha) {
        // A bar is drawn only when method_7963 is true and method_7936 is positive; the positive
        // check keeps the division below away from zero.
        if (!stack.method_7963()) return;
        int max = stack.method_7936();
        if (max <= 0) return;

        // The fill fraction is 1 - method_7919/method_7936: 30 of 100 gives 0.70 in the accent
        // colour, while 80 of 100 gives 0.20, below 0.22, so 0xFFED2E2E is used.
        float remaining = 1.0f - (stack.method_7919() / (float) max);
        int color = remaining < 0.22f ? 0xFFED2E2E : HudDesign.accent();
        RenderUtil.drawRoundedRect(ctx, x, y, width, height, height * 0.5f,
            RenderUtil.withAlpha(0xFF2A2A2E, alpha * 0.72f));
        // The track is drawn first at 72% of alpha and the fill over it; Math.max stops the fill
        // width going negative when method_7919 exceeds the maximum.
        RenderUtil.drawRoundedRect(ctx, x, y, width * Math.max(0.0f, remaining), height, height * 0.5f,
            RenderUtil.withAlpha(color, alpha));
    }
}
