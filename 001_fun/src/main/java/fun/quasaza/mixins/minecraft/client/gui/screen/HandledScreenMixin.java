/*
 * Adds overlays and slot input to class_465 screens. After method_25394, it draws cooldown
 * overlays, mouse particles, a shulker preview for the slot in field_2787 and, while LockSlot is
 * enabled, a fixed hint line. After each slot is drawn, locked slots get a red fill, and other
 * slots may be tinted by HealingHelper and MaceIndicator according to their stack. A middle click
 * toggles the lock on a slot. method_2380 is cancelled whenever the preview draw will succeed,
 * because both use the same checks.
 */
package fun.quasaza.mixins.minecraft.client.gui.screen;

import fun.quasaza.systems.modules.modules.utils.HealingHelper;
import fun.quasaza.systems.modules.modules.utils.LockSlot;
import fun.quasaza.systems.modules.modules.visual.Cooldowns;
import fun.quasaza.systems.modules.modules.visual.MaceIndicator;
import fun.quasaza.systems.modules.modules.visual.MouseParticles;
import fun.quasaza.systems.modules.modules.visual.ShulkerPreview;

import net.minecraft.class_1735;
import net.minecraft.class_1799;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_465;
import net.minecraft.class_9288;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_465.class)
public abstract class HandledScreenMixin {

    /**
     * Shadowed slot read by the click, tooltip and preview handlers; the tooltip and preview
     * handlers check it for null before use.
     */
    @Shadow protected class_1735 field_2787;

    @Inject(method = "method_25394", at = @At("TAIL"))
    private void enough$renderCooldowns(class_332 context, int mouseX, int mouseY, float delta, CallbackInfo ci) {
        Cooldowns.renderInventoryOverlay(context, delta, (class_465<?>) (Object) this);
        MouseParticles.renderScreen(context, mouseX, mouseY, delta);
    }

    @Inject(method = "method_25402", at = @At("HEAD"), cancellable = true)
    private void onMouseClicked(double mouseX, double mouseY, int button, CallbackInfoReturnable<Boolean> cir) {
        LockSlot module = LockSlot.getInstance();
        if (module == null || !module.isEnabled()) return;
        // Only button 2, the middle button, toggles locks; other buttons pass through untouched.
        if (button != 2) return;

        class_1735 slot = field_2787;
        int trueIndex = module.getTruePlayerSlotIndex(slot);

        // -1 means the slot has no mapped player index, so the click goes on to the original
        // handler.
        if (trueIndex != -1) {
            module.toggleLock(trueIndex);
            cir.setReturnValue(true);
        }
    }

    @Inject(method = "method_2385", at = @At("TAIL"))
    private void onDrawSlot(class_332 context, class_1735 slot, CallbackInfo ci) {
        boolean isLocked = false;
        LockSlot module = LockSlot.getInstance();
        if (module != null && module.isEnabled()) {
            int trueIndex = module.getTruePlayerSlotIndex(slot);
            if (trueIndex != -1 && module.isLocked(trueIndex)) {
                context.method_51448().method_22903();
                // A push, a z shift of 300 and a pop keep the raised depth local to this one fill.
                context.method_51448().method_46416(0, 0, 300);

                // A red fill at alpha 0x60 over the 16 by 16 area starting at field_7873,
                // field_7872.
                context.method_25294(slot.field_7873, slot.field_7872, slot.field_7873 + 16, slot.field_7872 + 16, 0x60FF0000);

                context.method_51448().method_22909();
                isLocked = true;
            }
        }

        // A locked slot shows only the red fill; both helper tints are skipped.
        if (!isLocked) {
            class_1799 stack = slot.method_7677();
            if (stack != null && !stack.method_7960()) {
                HealingHelper healingHelper = HealingHelper.getInstance();
                if (healingHelper != null && healingHelper.isEnabled()) {
                    int color = healingHelper.colorForStack(stack);
                    // A zero alpha byte means no tint: 0x00FF0000 draws nothing, while 0x8000FF00
                    // draws a fill.
                    if ((color & 0xFF000000) != 0) {
                        context.method_51448().method_22903();
                        context.method_51448().method_46416(0, 0, 300);
                        context.method_25294(slot.field_7873, slot.field_7872, slot.field_7873 + 16, slot.field_7872 + 16, color);
                        context.method_51448().method_22909();
                    }
                }

                MaceIndicator maceIndicator = MaceIndicator.getInstance();
                // Runs after the HealingHelper fill, so when both return a color, this fill is
                // drawn over it.
                if (maceIndicator != null && maceIndicator.isEnabled()) {
                    int color = maceIndicator.colorForStack(stack);
                    if ((color & 0xFF000000) != 0) {
                        context.method_51448().method_22903();
                        context.method_51448().method_46416(0, 0, 300);
                        context.method_25294(slot.field_7873, slot.field_7872, slot.field_7873 + 16, slot.field_7872 + 16, color);
                        context.method_51448().method_22909();
                    }
                }
            }

        }
    }

    @Inject(method = "method_2380", at = @At("HEAD"), cancellable = true)
    private void enough$suppressShulkerVanillaTooltip(class_332 context, int mouseX, int mouseY, CallbackInfo ci) {
        ShulkerPreview module = ShulkerPreview.getInstance();
        // Repeats the checks in enough$drawShulkerPreview, so the original is cancelled just when
        // the preview will draw; a change to one needs the same change in the other.
        if (module == null || !module.isEnabled() || !module.shouldShow()) return;
        if (field_2787 == null) return;
        class_1799 stack = field_2787.method_7677();
        class_9288 container = module.extractContainer(stack);
        if (container == null) return;
        ci.cancel();
    }

    @Inject(method = "method_25394", at = @At("TAIL"))
    private void enough$drawShulkerPreview(class_332 context, int mouseX, int mouseY, float delta, CallbackInfo ci) {
        ShulkerPreview module = ShulkerPreview.getInstance();
        if (module == null || !module.isEnabled() || !module.shouldShow()) return;
        if (field_2787 == null) return;
        class_1799 stack = field_2787.method_7677();
        class_9288 container = module.extractContainer(stack);
        if (container == null) return;
        // Runs at TAIL, so the preview is drawn over the rest of the screen.
        module.renderPreview(context, mouseX, mouseY, container, stack);
    }

    @Inject(method = "method_25394", at = @At("TAIL"))
    private void onRender(class_332 context, int mouseX, int mouseY, float delta, CallbackInfo ci) {
        LockSlot module = LockSlot.getInstance();
        if (module != null && module.isEnabled()) {
            class_310 mc = class_310.method_1551();

            // Drawn at a fixed y of 220 and centred using the width from method_4486 minus the
            // text width.
            String text = "§fНажми §eСКМ §fпо слоту, чтобы заблокировать его";
            int y = 220;
            int x = (mc.method_22683().method_4486() - mc.field_1772.method_1727(text)) / 2;

            context.method_25303(mc.field_1772, text, x, y, 0xFFFFFFFF);
        }
    }
}
