/*
 * Draws a replacement hotbar at the position and scale of the active "custom_hotbar" layout
 * element. shouldRender gates it on the HUD module, its customHotbar setting, a present player,
 * world and options, the options flag field_1842 being off, method_7325 being false, and that
 * element existing. render lays out nine slots plus an optional offhand slot, then draws a
 * highlight that slides toward the selected slot, item icons with a scale pop, module tint
 * overlays and an attack-cooldown ring. The static selectedPosition and lastSelected carry the
 * highlight animation from one frame to the next.
 */
package fun.quasaza.systems.hud;

import com.mojang.blaze3d.systems.RenderSystem;

import fun.quasaza.systems.modules.api.ModuleManager;
import fun.quasaza.systems.modules.modules.client.HUD;
import fun.quasaza.systems.modules.modules.utils.HealingHelper;
import fun.quasaza.systems.modules.modules.utils.LockSlot;
import fun.quasaza.systems.modules.modules.visual.MaceIndicator;
import fun.quasaza.ui.hud.HotbarHud;
import fun.quasaza.utils.render.RenderUtil;

import net.minecraft.class_1306;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3532;
import net.minecraft.class_4061;
import net.minecraft.class_9779;

import org.lwjgl.opengl.GL11;

public final class CustomHotbarRenderer {
    private static final float SLOT = 22f;
    private static final float GAP = 2f;
    /**
     * STEP is SLOT plus GAP, the distance between slot origins. WIDTH is 22 * 9 + 2 * 8 = 214, the
     * span from the first slot's left edge to the last slot's right edge.
     */
    private static final float STEP = 24f;
    private static final float WIDTH = SLOT * 9f + GAP * 8f;
    private static final float RADIUS = 7.25f;
    private static final float[] ITEM_POP = new float[10];

    /**
     * This is a fractional slot index, so the highlight can sit between slots while it eases
     * toward the selection.
     */
    private static float selectedPosition;
    /**
     * A value of -1 marks that nothing has been rendered yet, so the first frame snaps the
     * highlight into place instead of sliding it in from slot 0.
     */
    private static int lastSelected = -1;

    private CustomHotbarRenderer() {
    }

    public static boolean shouldRender() {
        class_310 client = class_310.method_1551();
        HUD hud = ModuleManager.getInstance().get(HUD.class);
        return hud != null
                && hud.isEnabled()
                && Boolean.TRUE.equals(hud.customHotbar.get())
                && client.field_1724 != null
                && client.field_1687 != null
                && client.field_1690 != null
                && !client.field_1690.field_1842
                && !client.field_1724.method_7325()
                && layout() != null;
    }

    public static void render(class_332 context, class_9779 tickCounter) {
        class_310 client = class_310.method_1551();
        class_1657 player = client.field_1724;
        if (player == null) return;

        // The inventory's selected index is clamped to 0..8 so that it always names one of the
        // nine hotbar slots.
        int selected = class_3532.method_15340(player.method_31548().field_7545, 0, 8);
        float frameDelta = RenderUtil.getFrameDelta();
        if (lastSelected < 0) {
            selectedPosition = selected;
        } else if (selected != lastSelected) {
            ITEM_POP[selected] = 1f;
        }
        lastSelected = selected;
        // The highlight covers frameDelta * 0.4 of the remaining distance, capped at 1. A frameDelta
        // of 1 (one 60 fps frame) moves it 40% of the way each frame.
        selectedPosition += (selected - selectedPosition) * class_3532.method_15363(frameDelta * 0.4f, 0f, 1f);
        for (int slot = 0; slot < ITEM_POP.length; slot++) {
            ITEM_POP[slot] = 0f;
        }

        HotbarHud layout = layout();
        if (layout == null) return;
        float baseX = layout.getX();
        float baseY = layout.getVisualY();
        float scale = layout.renderScale();
        // The matrix is moved to the layout origin at z 200 and scaled. Coordinates below are
        // therefore local, which is why baseX and baseY are reset to 0. The outer finally pops the
        // matrix even if drawing throws.
        context.method_51448().method_22903();
        try {
            context.method_51448().method_46416(baseX, baseY, 200f);
            context.method_51448().method_22905(scale, scale, 1f);
            baseX = 0f;
            baseY = 0f;
            // Depth testing is turned off so the slot backgrounds and highlight draw over each
            // other in call order. It is turned back on only if it was on before.
            boolean depthTest = GL11.glIsEnabled(GL11.GL_DEPTH_TEST);
            RenderSystem.disableDepthTest();
            try {
                for (int slot = 0; slot < 9; slot++) {
                    drawSlot(context, baseX + slot * STEP, baseY, 1f);
                }
                // With selectedPosition 2.5, the highlight is drawn at x = 60, halfway between
                // slots 2 and 3.
                float selectionX = baseX + selectedPosition * STEP;
                HudDesign.drawRounderRect(context, selectionX, baseY, SLOT, SLOT, RADIUS, RenderUtil.withAlpha(HudDesign.accent(), .18f));
            } finally {
                if (depthTest) RenderSystem.enableDepthTest();
            }

            for (int slot = 0; slot < 9; slot++) {
                float slotX = baseX + slot * STEP;
                class_1799 stack = player.method_31548().method_5438(slot);
                drawItem(context, tickCounter, player, stack, slotX, baseY, slot, ITEM_POP[slot]);
                drawModuleOverlays(context, stack, slot, slotX, baseY);
            }

            class_1799 offhand = player.method_6079();
            class_1306 offhandArm = player.method_6068().method_5928();
            if (!offhand.method_7960()) {
                // When the main arm is field_6182, the offhand slot goes one step before slot 0.
                // Otherwise it goes just past the last slot. The attack indicator below takes the
                // other side, so the two never overlap.
                float offhandX = offhandArm == class_1306.field_6182 ? baseX - STEP : baseX + WIDTH + GAP;
                drawSlot(context, offhandX, baseY, 1f);
                // The offhand uses seed 9 and pop entry 9, the tenth element of ITEM_POP, and
                // passes slot -1 for overlays so that LockSlot is not checked for it.
                drawItem(context, tickCounter, player, offhand, offhandX, baseY, 9, ITEM_POP[9]);
                drawModuleOverlays(context, offhand, -1, offhandX, baseY);
            }

            // The cooldown ring is shown only when the attack indicator option equals field_18153,
            // and only while progress is below 1.
            if (client.field_1690.method_42565().method_41753() == class_4061.field_18153) {
                float progress = player.method_7261(0f);
                if (progress < 1f) {
                    float indicatorX = offhandArm == class_1306.field_6183 ? baseX - STEP : baseX + WIDTH + GAP;
                    drawAttackIndicator(context, indicatorX, baseY, progress);
                }
            }

            context.method_51452();
        } finally {
            context.method_51448().method_22909();
        }
    }

    private static HotbarHud layout() {
        HudElement element = DragAndDrop.getInstance().getActiveElementByTypeId("custom_hotbar");
        return element instanceof HotbarHud hotbar ? hotbar : null;
    }

    private static void drawSlot(class_332 context, float x, float y, float alpha) {
        HudDesign.drawItemSlot(context, x, y, SLOT, alpha, false);
    }

    private static void drawItem(class_332 context, class_9779 tickCounter, class_1657 player, class_1799 stack, float slotX, float slotY, int seed, float selectionPop) {
        if (stack == null || stack.method_7960()) return;
        // The stack's method_7965 value minus the tick counter's value is floored at 0, then
        // divided by 5 and clamped to 0..1. The item uses the larger of this and selectionPop.
        float bobbing = Math.max(0f, stack.method_7965() - tickCounter.method_60637(false));
        float vanillaPop = class_3532.method_15363(bobbing / 5f, 0f, 1f);
        float pop = Math.max(selectionPop, vanillaPop);
        // A full pop of 1 scales the item to 1.14, and easeOutCubic shapes the scale in between.
        float itemScale = 1f + .14f * RenderUtil.easeOutCubic(pop);
        context.method_51448().method_22903();
        try {
            // The matrix moves to the slot centre, scales there, then shifts back by 8 so the
            // 16-pixel icon grows about its own centre instead of its corner.
            context.method_51448().method_46416(slotX + SLOT / 2f, slotY + SLOT / 2f, 30f);
            context.method_51448().method_22905(itemScale, itemScale, 1f);
            context.method_51448().method_46416(-8f, -8f, 0f);
            context.method_51423(player, stack, 0, 0, seed + 1);
        } finally {
            context.method_51448().method_22909();
        }
        // This call is made after the matrix is popped, so it draws at normal size at the rounded
        // slot corner and does not grow with the pop.
        context.method_51431(class_310.method_1551().field_1772, stack, Math.round(slotX + 1f), Math.round(slotY + 1f));
    }

    private static void drawModuleOverlays(class_332 context, class_1799 stack, int slot, float slotX, float slotY) {
        if (stack == null || stack.method_7960()) return;
        LockSlot lockSlot = LockSlot.getInstance();
        // A locked slot shows only the fixed ARGB lock tint and returns early, so the
        // HealingHelper and MaceIndicator tints never draw on it.
        if (slot >= 0 && lockSlot != null && lockSlot.isEnabled() && lockSlot.isLocked(slot)) {
            drawColoredOverlay(context, slotX, slotY, 0x60FF0000);
            return;
        }
        HealingHelper healing = HealingHelper.getInstance();
        if (healing != null && healing.isEnabled()) {
            int color = healing.colorForStack(stack);
            // A color whose top (alpha) byte is 0 means no tint. When both modules return a color,
            // the mace tint is drawn over the healing one.
            if ((color >>> 24) != 0) drawColoredOverlay(context, slotX, slotY, color);
        }
        MaceIndicator mace = MaceIndicator.getInstance();
        if (mace != null && mace.isEnabled()) {
            int color = mace.colorForStack(stack);
            if ((color >>> 24) != 0) drawColoredOverlay(context, slotX, slotY, color);
        }
    }

    private static void drawColoredOverlay(class_332 context, float slotX, float slotY, int color) {
        // The overlay is inset 1 pixel on each side, with the corner radius reduced by 1 so its
        // corners stay concentric with the slot.
        HudDesign.drawRounderRect(context, slotX + 1f, slotY + 1f, SLOT - 2f, SLOT - 2f, RADIUS - 1f, color);
    }

    private static void drawAttackIndicator(class_332 context, float x, float y, float progress) {
        drawSlot(context, x, y, 1f);
        // The ring is inset 1.25 pixels with the radius reduced by 0.75, and progress is clamped
        // to 0..1 before it sets how much of the outline is drawn.
        RenderUtil.drawCrispSquircleProgressOutline(context, x + 1.25f, y + 1.25f, SLOT - 2.5f, SLOT - 2.5f, RADIUS - .75f, 1.15f, class_3532.method_15363(progress, 0f, 1f), HudDesign.accent());
    }
}
