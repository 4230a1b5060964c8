/*
 * Scales the value returned by class_1309's method_6028, but only for class_746 instances. It
 * applies while SwingAnimation is enabled and accepts the stack from method_6047. The original
 * value is divided by the module's speed multiplier.
 */
package fun.quasaza.mixins.minecraft.entity;

import fun.quasaza.systems.modules.modules.visual.SwingAnimation;

import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.minecraft.class_746;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_1309.class)
public abstract class LivingEntitySwingMixin {

    @Inject(method = "method_6028", at = @At("RETURN"), cancellable = true)
    private void enough$replaceSwingSpeed(CallbackInfoReturnable<Integer> cir) {
        SwingAnimation module = SwingAnimation.INSTANCE;
        if (module == null || !module.isEnabled()) return;

        class_1309 self = (class_1309)(Object)this;
        if (!(self instanceof class_746)) return;

        class_1799 stack = self.method_6047();
        if (!module.shouldApplyAnimation(stack)) return;

        int original = cir.getReturnValue();
        // Truncated toward zero and floored at 1: with an original of 6, a multiplier of 1.5 gives
        // 4, 0.8 gives 7 (7.5 truncated), and 10 gives 1.
        int modified = Math.max(1, (int)(original / module.getSpeedMultiplier()));
        cir.setReturnValue(modified);
    }
}
