/*
 * When Optimization.forceUnlimitedFps() is true, method_61937 in class_9919 is cut short at its
 * head and returns 260, so its own computation never runs.
 */
package fun.quasaza.mixins.minecraft.client.option;

import fun.quasaza.systems.modules.modules.utils.Optimization;

import net.minecraft.class_9919;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_9919.class)
public abstract class InactivityFpsLimiterOptimizationMixin {
    @Inject(method = "method_61937", at = @At("HEAD"), cancellable = true)
    private void enough$keepUnlimitedFps(CallbackInfoReturnable<Integer> cir) {
        if (Optimization.forceUnlimitedFps()) {
            cir.setReturnValue(260);
        }
    }
}
