/*
 * Cancels method_23070 of class_4603 at its head, so its body does not run, whenever the NoRender
 * module exists, is enabled and its fire setting is on; otherwise the method runs unchanged.
 */
package fun.quasaza.mixins.minecraft.client.gui.hud;

import fun.quasaza.systems.modules.modules.visual.NoRender;

import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_4603;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_4603.class)
public class MixinInGameOverlayRenderer {

    @Inject(method = "method_23070", at = @At("HEAD"), cancellable = true)
    private static void onRenderFire(class_4587 matrices, class_4597 vertexConsumers, CallbackInfo ci) {
        // INSTANCE is checked first because && short-circuits, so isEnabled and fire are never
        // read on a null instance.
        if (NoRender.INSTANCE != null && NoRender.INSTANCE.isEnabled() && NoRender.INSTANCE.fire.get()) {
            ci.cancel();
        }
    }
}
