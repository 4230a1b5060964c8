/*
 * Hooks the same packet method as the death mixin and passes each living entity named by a
 * status-35 packet to TotemTracker.recordTotemUse. The status test runs first, so other packets
 * skip the singleton and client lookups. The entity is resolved against the shadowed field_3699
 * world rather than the client's, and it is dropped when it is not a class_1309.
 */
package fun.quasaza.mixins.minecraft.client.network;

import fun.quasaza.systems.modules.modules.visual.TotemTracker;

import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_2663;
import net.minecraft.class_310;
import net.minecraft.class_634;
import net.minecraft.class_638;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_634.class)
public class ClientPlayNetworkHandlerMixin {
    @Shadow private class_638 field_3699;

    @Inject(method = "method_11148", at = @At("HEAD"))
    private void enough$captureTotemPop(class_2663 packet, CallbackInfo ci) {
        // Status 35 marks a totem pop
        if (packet.method_11470() != 35) return;
        
        TotemTracker tracker = TotemTracker.getInstance();
        // When getInstance gives null, nothing is recorded.
        if (tracker == null) return;
        
        class_310 mc = class_310.method_1551();
        if (mc == null) return;
        
        if (!mc.method_18854()) return;
        
        class_638 world = field_3699;
        if (world == null) return;
        
        class_1297 entity = packet.method_11469(world);
        if (entity instanceof class_1309 living) {
            tracker.recordTotemUse(living);
        }
    }
}
