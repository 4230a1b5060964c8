/*
 * Adjusts first-person hand rendering in class_759. The hands pass is bracketed by
 * ShaderHandsRenderer capture calls at its start and end. For each item render, the HEAD hook
 * takes one of two paths. If SwingAnimation applies, it cancels vanilla drawing and draws the item
 * itself through method_3233 with its own transforms. If only ViewModel is on, it pushes a
 * ViewModel transform that the RETURN hook pops. The enough$viewModelPushed flag carries that push
 * from the HEAD hook to the RETURN hook of the same call.
 */
package fun.quasaza.mixins.minecraft.client.render.item;

import fun.quasaza.systems.modules.modules.visual.SwingAnimation;
import fun.quasaza.systems.modules.modules.visual.ViewModel;
import fun.quasaza.utils.render.ShaderHandsRenderer;

import net.minecraft.class_1268;
import net.minecraft.class_1306;
import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_742;
import net.minecraft.class_746;
import net.minecraft.class_759;
import net.minecraft.class_811;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_759.class)
public abstract class HeldItemRendererMixin {

    /**
     * Set only when the HEAD hook pushed a matrix without cancelling; the RETURN hook pops only
     * when it is set, which keeps pushes and pops balanced.
     */
    @Unique
    private boolean enough$viewModelPushed = false;

    @Inject(method = "method_22976(FLnet/minecraft/class_4587;Lnet/minecraft/class_4597$class_4598;Lnet/minecraft/class_746;I)V", at = @At("HEAD"))
    private void enough$onRenderHandsHead(float tickDelta, class_4587 matrices, class_4597.class_4598 vertexConsumers, class_746 player, int light, CallbackInfo ci) {
        ShaderHandsRenderer.captureBeforeHands();
    }

    @Inject(method = "method_22976(FLnet/minecraft/class_4587;Lnet/minecraft/class_4597$class_4598;Lnet/minecraft/class_746;I)V", at = @At("RETURN"))
    private void enough$onRenderHandsReturn(float tickDelta, class_4587 matrices, class_4597.class_4598 vertexConsumers, class_746 player, int light, CallbackInfo ci) {
        ShaderHandsRenderer.captureAfterHands();
    }

    @Inject(
        method = "method_3228",
        at = @At("HEAD"),
        cancellable = true
    )
    private void enough$onRenderFirstPersonItem(class_742 player, float tickDelta, float pitch,
                                                class_1268 hand, float swingProgress,
                                                class_1799 item, float equipProgress,
                                                class_4587 matrices, class_4597 vertexConsumers,
                                                int light, CallbackInfo ci) {
        boolean isMainHand =hand == class_1268.field_5808;
        // The off hand is drawn on the side opposite the player's main arm, so a left-handed
        // player's off hand uses the right arm.
        class_1306 arm = isMainHand ? player.method_6068() : player.method_6068().method_5928();
        SwingAnimation swing = SwingAnimation.INSTANCE;
        boolean useCustomSwing = swing != null && swing.isEnabled() && swing.shouldApplyAnimation(item);
        ViewModel viewModel = ViewModel.INSTANCE;
        boolean useViewModel = viewModel != null && viewModel.isEnabled();

        if (useCustomSwing) {
            // Cancelling at HEAD skips the RETURN injection for this call, so this branch pops its
            // own matrix and never sets the flag.
            ci.cancel();
            matrices.method_22903();
            // The finally block pops the matrix even if a transform or the item draw throws,
            // leaving the stack depth unchanged.
            try {
                // ViewModel is applied first, so SwingAnimation's transforms compose on top of it.
                if (useViewModel) viewModel.applyTransform(matrices, arm);
                swing.applyTransform(matrices, swingProgress, arm);
                swing.applyHandOffset(matrices, arm);
                float enough$swingScale = swing.itemScale(arm);
                matrices.method_22905(enough$swingScale, enough$swingScale, enough$swingScale);
                // An empty stack draws nothing, but the vanilla render is still cancelled.
                if (!item.method_7960()) {
                    // The display mode and the leftHanded flag follow the arm chosen above rather
                    // than the hand, so a left-handed player's main hand is drawn on the left.
                    boolean isRightArm = arm == class_1306.field_6183;
                    this.method_3233(player, item,
                        isRightArm ? class_811.field_4322 : class_811.field_4321,
                        !isRightArm, matrices, vertexConsumers, light);
                }
            } finally {
                matrices.method_22909();
            }
            return;
        }

        // Without the custom swing, vanilla rendering runs under the pushed ViewModel transform
        // and the RETURN hook pops it afterwards.
        if (useViewModel) {
            matrices.method_22903();
            viewModel.applyTransform(matrices, arm);
            enough$viewModelPushed = true;
        }
    }

    @Inject(method = "method_3228", at = @At("RETURN"))
    private void enough$onRenderFirstPersonItemReturn(class_742 player, float tickDelta, float pitch,
                                                   class_1268 hand, float swingProgress,
                                                   class_1799 item, float equipProgress,
                                                   class_4587 matrices, class_4597 vertexConsumers,
                                                   int light, CallbackInfo ci) {
        // The flag is cleared before popping, so it starts false for the next item render.
        if (enough$viewModelPushed) {
            enough$viewModelPushed = false;
            matrices.method_22909();
        }
    }

    @Shadow public abstract void method_3233(class_1309 entity, class_1799 stack, class_811 renderMode, boolean leftHanded,
                                              class_4587 matrices, class_4597 vertexConsumers, int light);
}
