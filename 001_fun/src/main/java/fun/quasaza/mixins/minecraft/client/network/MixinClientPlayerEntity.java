/*
 * Ties two actions of the local player (class_746) to modules. Each hand swing while field_1765 is
 * a class_3966 plays HitSound and passes the hit entity to HitParticles, unless FakePlayer asks to
 * suppress them. Dropping the selected item is refused when LockSlot has the selected slot,
 * field_7545, locked.
 */
package fun.quasaza.mixins.minecraft.client.network;

import fun.quasaza.systems.modules.modules.utils.FakePlayer;
import fun.quasaza.systems.modules.modules.utils.HitSound;
import fun.quasaza.systems.modules.modules.utils.LockSlot;
import fun.quasaza.systems.modules.modules.visual.HitParticles;

import net.minecraft.class_1268;
import net.minecraft.class_310;
import net.minecraft.class_3966;
import net.minecraft.class_746;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_746.class)
public class MixinClientPlayerEntity {

    @Inject(method = "method_6104", at = @At("HEAD"))
    private void onSwingHand(class_1268 hand, CallbackInfo ci) {
        if (FakePlayer.shouldSuppressSwingHitModules()) return;

        if (class_310.method_1551().field_1765 instanceof class_3966 hitResult) {
            HitSound.playHit();
            HitParticles.onHit(hitResult.method_17782());
        }
    }
    
    // Block dropping the selected item if its slot is locked
    @Inject(method = "method_7290", at = @At("HEAD"), cancellable = true)
    private void onDropSelectedItem(boolean entireStack, CallbackInfoReturnable<Boolean> cir) {
        LockSlot module = LockSlot.getInstance();
        // The mixin class is not a subclass of the player, so this is cast through Object to reach
        // the player's inventory.
        class_746 player = (class_746) (Object) this;
        
        if (module != null && module.isEnabled() && module.isLocked(player.method_31548().field_7545)) {
            cir.setReturnValue(false);
        }
    }
}
