/*
 * Calls DeathCords.onDeath() when a class_2663 packet with status 3 names the local player
 * (mc.field_1724), hooking the start of class_634's method_11148. Each check returns early, so the
 * module hears nothing unless method_18854() is true and both field_1724 and field_1687 are set.
 */
package fun.quasaza.mixins.minecraft.client.network;

import fun.quasaza.systems.modules.modules.utils.DeathCords;

import net.minecraft.class_1297;
import net.minecraft.class_2663;
import net.minecraft.class_310;
import net.minecraft.class_634;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_634.class)
public class ClientPlayNetworkHandlerDeathCordsMixin {
    @Inject(method = "method_11148", at = @At("HEAD"))
    private void enough$onEntityStatus(class_2663 packet, CallbackInfo ci) {
        class_310 mc = class_310.method_1551();
        if (!mc.method_18854()) return;
        if (mc.field_1724 == null || mc.field_1687 == null) return;
        
        class_1297 entity = packet.method_11469(mc.field_1687);
        // This is an identity comparison, so a status-3 packet for any other entity is ignored.
        if (entity != mc.field_1724) return;
        
        // Status 3 marks the entity's death
        byte status = packet.method_11470();
        if (status == 3) {
            DeathCords.onDeath();
        }
    }
}
