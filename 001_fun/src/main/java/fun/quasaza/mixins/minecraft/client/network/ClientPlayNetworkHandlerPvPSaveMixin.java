/*
 * Feeds two client events to PvPSave. The values from each class_8143 packet go to confirmDamage.
 * Each command string passed to method_45730 goes to blockCommand, and the send is cancelled when
 * that returns true.
 */
package fun.quasaza.mixins.minecraft.client.network;

import fun.quasaza.systems.modules.modules.utils.PvPSave;

import net.minecraft.class_310;
import net.minecraft.class_634;
import net.minecraft.class_8143;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_634.class)
public abstract class ClientPlayNetworkHandlerPvPSaveMixin {
    @Inject(method = "method_49034", at = @At("HEAD"))
    private void enough$confirmPlayerDamage(class_8143 packet, CallbackInfo ci) {
        if (!class_310.method_1551().method_18854()) {
            return;
        }
        PvPSave.confirmDamage(packet.comp_1267(), packet.comp_1269());
    }

    /**
     * Cancelling at the head stops the rest of method_45730 from running for that command.
     */
    @Inject(method = "method_45730", at = @At("HEAD"), cancellable = true)
    private void enough$protectPvPCommand(String command, CallbackInfo ci) {
        if (PvPSave.blockCommand(command)) {
            ci.cancel();
        }
    }
}
