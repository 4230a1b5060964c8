/*
 * Tilts dropped-item rendering while ItemPhysics is enabled. At the start of method_3996 it zeros
 * two fields of the item render state, pushes a matrix frame and applies the module's transform.
 * When the method returns it pops that frame. A unique flag links the two injections so a pop only
 * ever follows this mixin's own push.
 */
package fun.quasaza.mixins.minecraft.client.render.entity;

import fun.quasaza.systems.modules.modules.visual.ItemPhysics;

import net.minecraft.class_10039;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_916;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_916.class)
public class ItemEntityRendererMixin {
    /**
     * Set by the HEAD injection and cleared at RETURN, keeping push and pop balanced even if the
     * module is toggled between them.
     */
    @Unique private boolean quasaza$itemPhysicsPushed;

    @Inject(method = "method_3996(Lnet/minecraft/class_10039;Lnet/minecraft/class_4587;Lnet/minecraft/class_4597;I)V", at = @At("HEAD"))
    private void quasaza$applyItemPhysics(class_10039 state, class_4587 matrices, class_4597 vertexConsumers, int light, CallbackInfo ci) {
        ItemPhysics itemPhysics = ItemPhysics.INSTANCE;
        if (itemPhysics == null || !itemPhysics.isEnabled()) return;

        // Both state fields are forced to zero for this render call before the transform is
        // applied.
        state.field_53328 = 0f;
        state.field_53435 = 0f;
        // The push comes before applyTransform so the pop at RETURN removes exactly the module's
        // transform and nothing the original method added.
        matrices.method_22903();
        itemPhysics.applyTransform(matrices);
        quasaza$itemPhysicsPushed = true;
    }

    @Inject(method = "method_3996(Lnet/minecraft/class_10039;Lnet/minecraft/class_4587;Lnet/minecraft/class_4597;I)V", at = @At("RETURN"))
    private void quasaza$popItemPhysics(class_10039 state, class_4587 matrices, class_4597 vertexConsumers, int light, CallbackInfo ci) {
        if (!quasaza$itemPhysicsPushed) return;

        // Cleared before popping so the next render call starts with no pending pop.
        quasaza$itemPhysicsPushed = false;
        matrices.method_22909();
    }
}
