/*
 * Filters particles before class_702 creates them. Block-break particles are cancelled when
 * NoRender is enabled with breakParticles set. Particles of type class_2398.field_11205 are
 * dropped from both entity emitter overloads and from single particle creation while
 * HitParticles.shouldDisableCritParticles() is true. Single particles are also dropped when
 * Optimization.shouldSpawnParticle rejects their position.
 */
package fun.quasaza.mixins.minecraft.client.particle;

import fun.quasaza.systems.modules.modules.utils.Optimization;
import fun.quasaza.systems.modules.modules.visual.HitParticles;
import fun.quasaza.systems.modules.modules.visual.NoRender;

import net.minecraft.class_1297;
import net.minecraft.class_2338;
import net.minecraft.class_2394;
import net.minecraft.class_2398;
import net.minecraft.class_2680;
import net.minecraft.class_702;
import net.minecraft.class_703;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_702.class)
public class MixinParticleManager {

    @Inject(method = "method_3046", at = @At("HEAD"), cancellable = true)
    private void onAddBlockBreakParticles(class_2338 pos, class_2680 state, CallbackInfo ci) {
        if (NoRender.INSTANCE != null && NoRender.INSTANCE.isEnabled() && NoRender.INSTANCE.breakParticles.get()) {
            ci.cancel();
        }
    }

    /**
     * The full descriptor selects one overload of method_3061 by its parameters, and the two
     * emitter hooks share the name onAddCritEmitter as plain Java overloads.
     */
    @Inject(method = "method_3061(Lnet/minecraft/class_1297;Lnet/minecraft/class_2394;)V", at = @At("HEAD"), cancellable = true)
    private void onAddCritEmitter(class_1297 entity, class_2394 parameters, CallbackInfo ci) {
        if (isCritSuppressed(parameters)) {
            ci.cancel();
        }
    }

    @Inject(method = "method_3051(Lnet/minecraft/class_1297;Lnet/minecraft/class_2394;I)V", at = @At("HEAD"), cancellable = true)
    private void onAddCritEmitter(class_1297 entity, class_2394 parameters, int maxAge, CallbackInfo ci) {
        if (isCritSuppressed(parameters)) {
            ci.cancel();
        }
    }

    @Inject(method = "method_3056(Lnet/minecraft/class_2394;DDDDDD)Lnet/minecraft/class_703;", at = @At("HEAD"), cancellable = true)
    private void onAddCritParticle(class_2394 parameters, double x, double y, double z, double velocityX, double velocityY, double velocityZ, CallbackInfoReturnable<class_703> cir) {
        if (isCritSuppressed(parameters)) {
            // Returning null from the creation method means no particle is added. The crit check
            // runs first, so the position test is skipped for suppressed crits.
            cir.setReturnValue(null);
            return;
        }
        if (!Optimization.shouldSpawnParticle(x, y, z)) {
            cir.setReturnValue(null);
        }
    }

    private boolean isCritSuppressed(class_2394 parameters) {
        // The parameters are compared by reference against the static field, so only that exact
        // object counts as a crit.
        return HitParticles.shouldDisableCritParticles() && parameters == class_2398.field_11205;
    }
}
