/*
 * Calls Optimization.tickFrame at the very start of every class_310.method_1523 invocation and
 * ignores the boolean argument. Because it never cancels, the method always runs in full
 * afterwards.
 */
package fun.quasaza.mixins.minecraft.client;

import fun.quasaza.systems.modules.modules.utils.Optimization;

import net.minecraft.class_310;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_310.class)
public abstract class MinecraftClientRenderMixin {
    @Inject(method = "method_1523", at = @At("HEAD"))
    private void enough$tickOptimizationFrame(boolean tick, CallbackInfo ci) {
        Optimization.tickFrame();
    }
}
