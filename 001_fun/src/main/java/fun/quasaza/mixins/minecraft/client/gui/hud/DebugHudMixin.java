/*
 * Slides the output of class_340's method_1847 and method_1848 in from the screen edges as the
 * Animations debug-HUD progress advances. It also keeps that output drawn while the animation
 * finishes. A RETURN hook on method_53539 reports field_45988 to Animations, and a HEAD hook on
 * method_53536 forces it to return true while the animation wants the HUD drawn. Each of the two
 * render methods has a HEAD hook that may push and translate the matrix, and a RETURN hook that
 * pops only if its flag records that a push happened.
 */
package fun.quasaza.mixins.minecraft.client.gui.hud;

import fun.quasaza.systems.modules.modules.visual.Animations;
import fun.quasaza.utils.render.RenderUtil;

import net.minecraft.class_332;
import net.minecraft.class_340;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_340.class)
public class DebugHudMixin {
    @Shadow private boolean field_45988;
    /**
     * Set only when the HEAD hook pushed, so the RETURN hook pops exactly once for each push.
     */
    @Unique private boolean enough$leftTransform;
    @Unique private boolean enough$rightTransform;

    @Inject(method = "method_53539", at = @At("RETURN"))
    private void enough$debugHudToggled(CallbackInfo ci) {
        Animations.markDebugHudToggled(field_45988);
    }

    @Inject(method = "method_53536", at = @At("HEAD"), cancellable = true)
    private void enough$keepDebugHudDuringClose(CallbackInfoReturnable<Boolean> cir) {
        Animations animations = Animations.active();
        if (animations != null && animations.debugHudAnimation.get() && animations.shouldRenderDebugHud()) {
            // Forcing true keeps the HUD drawn after it is switched off, until
            // shouldRenderDebugHud turns false.
            cir.setReturnValue(true);
        }
    }

    @Inject(method = "method_1847", at = @At("HEAD"))
    private void enough$pushLeftDebugAnimation(class_332 context, CallbackInfo ci) {
        // Cleared first so that a flag left over from a call that never reached RETURN cannot
        // cause a pop without a push.
        enough$leftTransform = false;
        Animations animations = Animations.active();
        if (animations == null || !animations.debugHudAnimation.get()) return;

        float progress = RenderUtil.easeOutCubic(animations.debugHudProgress());
        // Once the eased progress reaches 0.999 nothing is pushed and the output is drawn in
        // place.
        if (progress >= 0.999F) return;

        context.method_51448().method_22903();
        // Example: a width of 800 and an eased progress of 0.5 give a shift of -(32 + 360) * 0.5 =
        // -196; at progress 0 the shift is -392.
        context.method_51448().method_46416(-(32.0F + context.method_51421() * 0.45F) * (1.0F - progress), 0.0F, 0.0F);
        enough$leftTransform = true;
    }

    @Inject(method = "method_1847", at = @At("RETURN"))
    private void enough$popLeftDebugAnimation(class_332 context, CallbackInfo ci) {
        if (!enough$leftTransform) return;
        context.method_51448().method_22909();
        enough$leftTransform = false;
    }

    @Inject(method = "method_1848", at = @At("HEAD"))
    private void enough$pushRightDebugAnimation(class_332 context, CallbackInfo ci) {
        enough$rightTransform = false;
        Animations animations = Animations.active();
        if (animations == null || !animations.debugHudAnimation.get()) return;

        float progress = RenderUtil.easeOutCubic(animations.debugHudProgress());
        if (progress >= 0.999F) return;

        context.method_51448().method_22903();
        // Mirrors the left case with a positive shift, so this output slides in from the right.
        context.method_51448().method_46416((32.0F + context.method_51421() * 0.45F) * (1.0F - progress), 0.0F, 0.0F);
        enough$rightTransform = true;
    }

    @Inject(method = "method_1848", at = @At("RETURN"))
    private void enough$popRightDebugAnimation(class_332 context, CallbackInfo ci) {
        if (!enough$rightTransform) return;
        context.method_51448().method_22909();
        enough$rightTransform = false;
    }
}
