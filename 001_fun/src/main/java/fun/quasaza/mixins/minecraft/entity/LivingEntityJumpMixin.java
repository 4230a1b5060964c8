/*
 * After class_1309's method_6043 finishes, forwards jumps of the local client player to the
 * JumpEffect, JumpCircle and JumpCube modules. Other living entities, and any class_746 that is
 * not the client's field_1724, are ignored.
 */
package fun.quasaza.mixins.minecraft.entity;

import fun.quasaza.systems.modules.modules.visual.JumpCircle;
import fun.quasaza.systems.modules.modules.visual.JumpCube;
import fun.quasaza.systems.modules.modules.visual.JumpEffect;

import net.minecraft.class_1309;
import net.minecraft.class_310;
import net.minecraft.class_746;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_1309.class)
public abstract class LivingEntityJumpMixin {

    @Inject(method = "method_6043", at = @At("TAIL"))
    private void enough$onJump(CallbackInfo ci) {
        class_1309 self = (class_1309)(Object)this;
        if (self instanceof class_746 clientPlayer) {
            // This is a reference comparison, so a second class_746 instance never triggers the
            // effects.
            if (class_310.method_1551().field_1724 != clientPlayer) return;

            // Notify the jump visual modules
            JumpEffect.onLocalPlayerJump();
            JumpCircle.onLocalPlayerJump();
            JumpCube.onPlayerJump();
        }
    }
}
