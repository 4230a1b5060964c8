/*
 * Hooks the frame render method_3192 three times. A head check lets Optimization skip a whole
 * frame. MinecraftVirtualCamera captures once right after method_3188 with false and once at the
 * tail with true. The other hooks cancel the tilt in method_3198 for NoRender, scale the FOV from
 * method_3196 by Zoom, and replace the matrix from method_22973 when AspectRatio is enabled.
 */
package fun.quasaza.mixins.minecraft.client.render;

import fun.quasaza.systems.modules.api.ModuleManager;
import fun.quasaza.systems.modules.modules.utils.Optimization;
import fun.quasaza.systems.modules.modules.visual.AspectRatio;
import fun.quasaza.systems.modules.modules.visual.NoRender;
import fun.quasaza.systems.modules.modules.visual.Zoom;
import fun.quasaza.systems.webpanel.MinecraftVirtualCamera;

import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_757;
import net.minecraft.class_9779;

import org.joml.Matrix4f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_757.class)
public abstract class GameRendererMixin {
    @Shadow
    public abstract float method_32796();

    /**
     * Cancelling here skips the whole method, so neither capture below runs for a skipped frame.
     */
    @Inject(method = "method_3192", at = @At("HEAD"), cancellable = true)
    private void enough$skipOptimizedFrame(class_9779 tickCounter, boolean tick, CallbackInfo ci) {
        if (!Optimization.shouldRenderFrame()) ci.cancel();
    }

    /**
     * shift AFTER places the capture immediately after method_3188 returns, before the rest of the
     * frame; the false flag tells it apart from the tail capture.
     */
    @Inject(method = "method_3192", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_757;method_3188(Lnet/minecraft/class_9779;)V", shift = At.Shift.AFTER))
    private void enough$captureMinecraftWorld(class_9779 tickCounter, boolean tick, CallbackInfo ci) {
        MinecraftVirtualCamera.captureFrame(false);
    }

    @Inject(method = "method_3192", at = @At("TAIL"))
    private void enough$captureMinecraftGui(class_9779 tickCounter, boolean tick, CallbackInfo ci) {
        MinecraftVirtualCamera.captureFrame(true);
    }

    @Inject(method = "method_3198", at = @At("HEAD"), cancellable = true)
    private void onTiltViewWhenHurt(class_4587 matrices, float tickDelta, CallbackInfo ci) {
        // Both the instance check and isEnabled must pass, and even then the tilt is cancelled
        // only when the hurtCam setting is on.
        if (NoRender.INSTANCE != null && NoRender.INSTANCE.isEnabled()) {
            if (NoRender.INSTANCE.hurtCam.get()) {
                ci.cancel();
            }
        }
    }

    @Inject(method = "method_3196", at = @At("RETURN"), cancellable = true)
    private void onGetFov(class_4184 camera, float tickDelta, boolean changingFov, 
            CallbackInfoReturnable<Float> cir) {
        float result = cir.getReturnValue();

        // Apply Zoom FOV multiplier
        Zoom zoom = Zoom.getInstance();
        if (zoom != null) {
            // No isEnabled check is made here; whenever an instance exists its multiplier is
            // applied, e.g. a vanilla 70 with a multiplier of 0.5 gives 35.
            float mult = zoom.getFovMultiplier(tickDelta);
            result *= mult;
        }

        // Set on every call, so an unchanged result is written back as is.
        cir.setReturnValue(result);
    }

    @Inject(method = "method_22973", at = @At("HEAD"), cancellable = true)
    private void onGetBasicProjectionMatrix(float fovDegrees, CallbackInfoReturnable<Matrix4f> cir) {
        AspectRatio module = ModuleManager.getInstance().get(AspectRatio.class);

        if (module != null && module.isEnabled()) {
            Matrix4f matrix4f = new Matrix4f();
            float customRatio = module.getRatio();
            // Degrees to radians, e.g. 70 × π/180 ≈ 1.2217.
            float fovRadians = fovDegrees * ((float) Math.PI / 180F);

            // The aspect is the module's ratio instead of the window's, e.g. 16/9 ≈ 1.778 at any
            // window size. The near plane is fixed at 0.05 and the far plane comes from the
            // shadowed method_32796. Setting the return value at HEAD skips the vanilla method.
            matrix4f.perspective(fovRadians, customRatio, 0.05F, this.method_32796());
            cir.setReturnValue(matrix4f);
        }
    }
}
