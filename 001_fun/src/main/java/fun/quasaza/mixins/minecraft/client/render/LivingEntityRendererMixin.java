/*
 * Hooks the living-entity render method_4054 and the entity render method_3936 for several
 * features. For emotes, the hook before the model draw method_62100 poses the player model and
 * stores an EmotionPlayerModelScope in a @Share local. The wrap around that draw hides base parts
 * through the scope, and the tail hook restores visibility and transforms and clears the context.
 * The shared local links these three injectors within one call. Other hooks swap the local
 * player's worn head profile for the duration of method_3936, collect ESP data before the draw,
 * draw ChinaHat at each method_22909 call, and draw the hit range circle at the tail.
 */
package fun.quasaza.mixins.minecraft.client.render;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Share;
import com.llamalad7.mixinextras.sugar.ref.LocalRef;

import fun.quasaza.mixins.accessors.LivingEntityRendererAccessor;
import fun.quasaza.systems.cosmetic.CosmeticBridge;
import fun.quasaza.systems.emotions.EmotionWheelManager;
import fun.quasaza.systems.emotions.render.BobjRig;
import fun.quasaza.systems.emotions.render.EmotionAttachmentContext;
import fun.quasaza.systems.emotions.render.EmotionPlayerModelScope;
import fun.quasaza.systems.emotions.render.PulseEmotionRenderer;
import fun.quasaza.systems.modules.modules.utils.CustomSphereSkin;
import fun.quasaza.systems.modules.modules.visual.ChinaHat;
import fun.quasaza.systems.modules.modules.visual.HitRange;
import fun.quasaza.utils.render.HitRangeCircleRenderer;
import fun.quasaza.utils.render.ShaderEspRenderer;

import net.minecraft.class_10017;
import net.minecraft.class_10042;
import net.minecraft.class_10055;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_5603;
import net.minecraft.class_583;
import net.minecraft.class_591;
import net.minecraft.class_746;
import net.minecraft.class_922;
import net.minecraft.class_9296;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_922.class)
public class LivingEntityRendererMixin {
    /**
     * Records whether the head hook of method_3936 replaced the worn head profile, so the return
     * hook only restores when a swap happened.
     */
    @Unique
    private boolean enough$customSphereSkinChangedHead;
    /**
     * The profile that the return hook puts back into field_55316.
     */
    @Unique
    private class_9296 enough$customSphereSkinOriginalHeadProfile;

    @Inject(method = "method_4054(Lnet/minecraft/class_10042;Lnet/minecraft/class_4587;Lnet/minecraft/class_4597;I)V", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_583;method_62100(Lnet/minecraft/class_4587;Lnet/minecraft/class_4588;III)V", shift = At.Shift.BEFORE))
    private void enough$renderPulseEmotion(
            class_10042 state,
            class_4587 matrices,
            class_4597 vertexConsumers,
            int light,
            CallbackInfo ci,
            @Share("enough$emotionScope") LocalRef<EmotionPlayerModelScope> scopeRef
    ) {
        // Cleared first so a context begun for an earlier entity cannot carry over when this one
        // returns early below.
        EmotionAttachmentContext.clear();
        // Only player states are handled, and none where field_53542 or field_53461 is true.
        if (!(state instanceof class_10055 playerState) || playerState.field_53542 || playerState.field_53461) {
            return;
        }
        EmotionWheelManager.RenderEmotion emotion = EmotionWheelManager.getInstance().getRenderEmotion(playerState);
        if (emotion == null) {
            return;
        }

        class_922 renderer = (class_922) (Object) this;
        if (!(renderer.method_4038() instanceof class_591 playerModel)) {
            return;
        }
        // For a render-ready avatar, a fresh scope with no captured transforms is stored and pulse
        // rendering is skipped; the wrap hook still calls hideBase on this scope.
        if (CosmeticBridge.hasRenderReadyAvatar(playerState)) {
            scopeRef.set(new EmotionPlayerModelScope());
            return;
        }
        if (!EmotionPlayerModelScope.hasCompleteBase(playerModel)) {
            return;
        }

        // Alpha is 0.15 when field_53333 is set, otherwise fully opaque.
        float alpha = state.field_53333 ? 0.15f : 1.0f;
        int overlay = class_922.method_23622(state, 0.0f);
        boolean rendered = PulseEmotionRenderer.render(
                playerState,
                matrices,
                vertexConsumers,
                light,
                overlay,
                renderer.method_3885(state),
                emotion.model(),
                emotion.elapsedSeconds(),
                emotion.blend(),
                alpha
        );
        // If the pulse renderer drew nothing, no scope is stored, so the wrap hook calls the
        // vanilla draw unchanged and the tail hook only clears the context.
        if (!rendered) {
            return;
        }

        EmotionPlayerModelScope scope = new EmotionPlayerModelScope();
        // Captured before apply poses the parts, so the tail hook can restore the model through
        // restoreTransforms.
        scope.captureTransforms(playerModel);
        // These three transforms are read before apply runs. The hat transform is written back
        // right after apply, undoing apply's change to field_3394. The two arm transforms are
        // passed to the attachment context as base transforms.
        class_5603 hatLocalTransform = playerModel.field_3394.method_32084();
        class_5603 rightArmBaseTransform = playerModel.field_3401.method_32084();
        class_5603 leftArmBaseTransform = playerModel.field_27433.method_32084();
        // Poses seven model parts for this player and returns the pose that the attachment context
        // uses.
        BobjRig.Pose attachmentPose = EmotionWheelManager.getInstance().apply(
                playerState,
                playerModel.field_3398,
                playerModel.field_3394,
                playerModel.field_3391,
                playerModel.field_3401,
                playerModel.field_27433,
                playerModel.field_3392,
                playerModel.field_3397
        );
        playerModel.field_3394.method_32085(hatLocalTransform);
        EmotionAttachmentContext.begin(
                playerModel,
                attachmentPose,
                rightArmBaseTransform,
                leftArmBaseTransform
        );
        // The scope is stored last, only once posing and the context are set up.
        scopeRef.set(scope);
    }

    /**
     * The original draw runs inside try/finally, so visibility is restored even if the draw
     * throws.
     */
    @WrapOperation(method = "method_4054(Lnet/minecraft/class_10042;Lnet/minecraft/class_4587;Lnet/minecraft/class_4597;I)V", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_583;method_62100(Lnet/minecraft/class_4587;Lnet/minecraft/class_4588;III)V"))
    private void enough$renderVanillaWithScopedVisibility(
            class_583<?> model,
            class_4587 matrices,
            class_4588 vertexConsumer,
            int light,
            int overlay,
            int color,
            Operation<Void> original,
            @Share("enough$emotionScope") LocalRef<EmotionPlayerModelScope> scopeRef
    ) {
        EmotionPlayerModelScope scope = scopeRef.get();
        // Parts are hidden only when a scope exists and the model being drawn is a class_591.
        if (scope != null && model instanceof class_591 playerModel) {
            scope.hideBase(playerModel);
        }
        try {
            original.call(model, matrices, vertexConsumer, light, overlay, color);
        } finally {
            if (scope != null) {
                scope.restoreVisibility();
            }
        }
    }

    @Inject(method = "method_4054(Lnet/minecraft/class_10042;Lnet/minecraft/class_4587;Lnet/minecraft/class_4597;I)V", at = @At("TAIL"))
    private void enough$restoreEmotionAttachmentProxy(
            class_10042 state,
            class_4587 matrices,
            class_4597 vertexConsumers,
            int light,
            CallbackInfo ci,
            @Share("enough$emotionScope") LocalRef<EmotionPlayerModelScope> scopeRef
    ) {
        // Visibility is restored again here in case the wrapped draw did not run, then transforms
        // are restored and the ref is emptied.
        EmotionPlayerModelScope scope = scopeRef.get();
        if (scope != null) {
            scope.restoreVisibility();
            scope.restoreTransforms();
            scopeRef.set(null);
        }
        // Cleared on every call, including those that never began a context.
        EmotionAttachmentContext.clear();
    }

    @Inject(method = "method_3936(Lnet/minecraft/class_10017;Lnet/minecraft/class_4587;Lnet/minecraft/class_4597;I)V", at = @At("HEAD"), cancellable = true)
    private void enough$hideVanillaPlayer(
            class_10017 state,
            class_4587 matrices,
            class_4597 vertexConsumers,
            int light,
            CallbackInfo ci
    ) {
        // Reset on every call so the return hook never restores a profile saved while rendering an
        // earlier entity.
        enough$customSphereSkinChangedHead = false;
        enough$customSphereSkinOriginalHeadProfile = null;

        if (!(state instanceof class_10055 playerState)) {
            return;
        }
        class_310 client = class_310.method_1551();
        // Only the local player is handled, matched by comparing field_53528 with the local
        // player's method_5628 id.
        if (client.field_1724 == null || playerState.field_53528 != client.field_1724.method_5628()) {
            return;
        }
        if (playerState.field_55315 == null) {
            return;
        }

        class_9296 profile = CustomSphereSkin.getActiveProfileForRender();
        if (profile == null) {
            return;
        }

        // The original is saved before it is overwritten so the return hook can put it back.
        enough$customSphereSkinOriginalHeadProfile = playerState.field_55316;
        enough$customSphereSkinChangedHead = true;
        playerState.field_55316 = profile;
    }

    @Inject(method = "method_3936(Lnet/minecraft/class_10017;Lnet/minecraft/class_4587;Lnet/minecraft/class_4597;I)V", at = @At("RETURN"))
    private void enough$restoreCustomSphereSkinWornHead(
            class_10017 state,
            class_4587 matrices,
            class_4597 vertexConsumers,
            int light,
            CallbackInfo ci
    ) {
        // Nothing is restored when the head hook made no swap, or when the state is not a player
        // state.
        if (!enough$customSphereSkinChangedHead || !(state instanceof class_10055 playerState)) {
            return;
        }

        playerState.field_55316 = enough$customSphereSkinOriginalHeadProfile;
        enough$customSphereSkinChangedHead = false;
        enough$customSphereSkinOriginalHeadProfile = null;
    }

    /**
     * Hooks the same point as the emotion hook, just before the model draw.
     */
    @Inject(method = "method_4054(Lnet/minecraft/class_10042;Lnet/minecraft/class_4587;Lnet/minecraft/class_4597;I)V", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_583;method_62100(Lnet/minecraft/class_4587;Lnet/minecraft/class_4588;III)V", shift = At.Shift.BEFORE))
    private void enough$captureShaderEsp(
            class_10042 state,
            class_4587 matrices,
            class_4597 vertexConsumers,
            int light,
            CallbackInfo ci
    ) {
        class_922 livingRenderer = (class_922) (Object) this;
        // The accessor exposes the renderer's feature list, which the renderer does not otherwise
        // provide.
        ShaderEspRenderer.captureLiving(
                state,
                matrices,
                livingRenderer.method_4038(),
                ((LivingEntityRendererAccessor) livingRenderer).quasaza$getFeatures(),
                livingRenderer.method_3885(state)
        );
    }

    /**
     * An INVOKE target without shift injects before every call of method_22909 in method_4054.
     */
    @Inject(method = "method_4054(Lnet/minecraft/class_10042;Lnet/minecraft/class_4587;Lnet/minecraft/class_4597;I)V", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_4587;method_22909()V"))
    private void enough$renderChinaHat(
            class_10042 state,
            class_4587 matrices,
            class_4597 vertexConsumers,
            int light,
            CallbackInfo ci
    ) {
        if (!(state instanceof class_10055 playerState)) {
            return;
        }
        class_922 renderer = (class_922) (Object) this;
        if (!(renderer.method_4038() instanceof class_591 playerModel)) {
            return;
        }

        ChinaHat.renderForPlayer(playerState, playerModel, matrices, vertexConsumers, light);
    }

    @Inject(method = "method_4054(Lnet/minecraft/class_10042;Lnet/minecraft/class_4587;Lnet/minecraft/class_4597;I)V", at = @At("TAIL"))
    private void enough$drawHitRange(
            class_10042 state,
            class_4587 matrices,
            class_4597 vertexConsumers,
            int light,
            CallbackInfo ci
    ) {
        // A chain of gates; failing any one returns without drawing.
        HitRange config = HitRange.getInstance();

        if (config == null || !config.isEnabled()) {
            return;
        }

        if (!(state instanceof class_10055 playerState)) {
            return;
        }

        class_746 player = class_310.method_1551().field_1724;

        if (player == null) {
            return;
        }

        // The local player never gets a circle of its own.
        if (player.method_5628() == playerState.field_53528) {
            return;
        }

        // Built from the state's stored coordinates, not from the entity.
        class_243 pos = new class_243(state.field_53325, state.field_53326, state.field_53327);

        // method_24802 is checked against the local player's position with maxDistance; a player
        // that fails the check is skipped.
        if (!pos.method_24802(player.method_19538(), config.maxDistance.get())) {
            return;
        }

        // With nearestOnly set, the circle is drawn only when getNearest() is non-null and its id
        // matches this state's field_53528.
        if(config.nearestOnly.get() && (config.getNearest() == null || config.getNearest().method_5628() != playerState.field_53528)) {
            return;
        }

        // A player is also skipped when field_53449 is above zero, when field_53461 is true, or
        // when field_53463 is non-null.
        if(playerState.field_53449 > 0) {
            return;
        }

        if(playerState.field_53461) {
            return;
        }

        if(playerState.field_53463 != null) {
            return;
        }

        HitRangeCircleRenderer.drawCircle(matrices, vertexConsumers, playerState);
    }

}
