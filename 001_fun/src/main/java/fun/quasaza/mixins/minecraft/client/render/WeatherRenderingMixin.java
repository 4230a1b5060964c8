/*
 * Overrides the precipitation type computed for a world position while the Ambience module is
 * enabled: the constant on the shouldSnow branch wins, otherwise the one on the rain branch is
 * used when the rain setting is on, and with neither the original method runs unchanged.
 */
package fun.quasaza.mixins.minecraft.client.render;

import fun.quasaza.systems.modules.modules.visual.Ambience;

import net.minecraft.class_1937;
import net.minecraft.class_1959;
import net.minecraft.class_2338;
import net.minecraft.class_9976;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_9976.class)
public class WeatherRenderingMixin {

    @Inject(method = "method_62317", at = @At("HEAD"), cancellable = true)
    private void onGetPrecipitationAt(class_1937 world,
                                       class_2338 pos,
                                       CallbackInfoReturnable<class_1959.class_1963> cir) {
        Ambience ambience = Ambience.INSTANCE;
        // A null INSTANCE or a disabled module returns before setReturnValue, so the original
        // method computes its own result; setting a return value from this cancellable HEAD
        // injection skips the original body.
        if (ambience == null || !ambience.isEnabled()) return;
        if (ambience.shouldSnow()) {
            cir.setReturnValue(class_1959.class_1963.field_9383);
        } else if (ambience.rain.get()) {
            cir.setReturnValue(class_1959.class_1963.field_9382);
        }
    }

}
