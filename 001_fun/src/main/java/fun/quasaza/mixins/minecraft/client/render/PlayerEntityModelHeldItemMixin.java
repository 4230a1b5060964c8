/*
 * Brackets each call of the held-item arm method method_2803 of class_591 with an emotion hand
 * scope. The head hook starts one through EmotionAttachmentContext.beginHand for the model and
 * arm, and the return hook restores it. A @Share local carries the scope between the two hooks of
 * the same call.
 */
package fun.quasaza.mixins.minecraft.client.render;

import com.llamalad7.mixinextras.sugar.Share;
import com.llamalad7.mixinextras.sugar.ref.LocalRef;

import fun.quasaza.systems.emotions.render.EmotionAttachmentContext;

import net.minecraft.class_1306;
import net.minecraft.class_4587;
import net.minecraft.class_591;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_591.class)
public abstract class PlayerEntityModelHeldItemMixin {
    @Inject(method = "method_2803", at = @At("HEAD"))
    private void enough$useEmotionForearm(
            class_1306 arm,
            class_4587 matrices,
            CallbackInfo ci,
            @Share("enough$handScope") LocalRef<EmotionAttachmentContext.HandScope> scopeRef
    ) {
        // beginHand may return null, which the return hook allows for.
        scopeRef.set(EmotionAttachmentContext.beginHand((class_591) (Object) this, arm));
    }

    @Inject(method = "method_2803", at = @At("RETURN"))
    private void enough$restoreUpperArm(
            class_1306 arm,
            class_4587 matrices,
            CallbackInfo ci,
            @Share("enough$handScope") LocalRef<EmotionAttachmentContext.HandScope> scopeRef
    ) {
        EmotionAttachmentContext.HandScope scope = scopeRef.get();
        if (scope != null) {
            scope.restore();
        }
        // Emptied even when no scope was started, so no scope outlives its own call.
        scopeRef.set(null);
    }
}
