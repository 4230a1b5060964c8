/*
 * Replaces three weather results of a world with values from the active WorldTweaks module. Each
 * hook lets the original method run and then swaps its return value only when weatherTweaks()
 * finds an active instance that overrides weather on a class_638; otherwise the original value
 * passes through unchanged. All three hooks share that one check, so changing the condition there
 * changes rain gradient, thunder gradient and raining together.
 */
package fun.quasaza.mixins.minecraft.client.world;

import com.llamalad7.mixinextras.injector.ModifyReturnValue;

import fun.quasaza.systems.modules.modules.visual.WorldTweaks;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1937;
import net.minecraft.class_638;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/*
 * Gives WorldTweaks control over the weather the client world reports. The three methods are
 * declared on class_1937, so only a client world (class_638) is changed.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_1937.class)
public abstract class ClientWorldWeatherMixin {

    /** Returns WorldTweaks' rain gradient when it overrides the weather. */
    @ModifyReturnValue(method = "method_8430", at = @At("RETURN"))
    private float hookGetRainGradient(float original) {
        WorldTweaks wt = weatherTweaks();
        return wt != null ? wt.rainGradient() : original;
    }

    /** Returns WorldTweaks' thunder gradient when it overrides the weather. */
    @ModifyReturnValue(method = "method_8478", at = @At("RETURN"))
    private float hookGetThunderGradient(float original) {
        WorldTweaks wt = weatherTweaks();
        return wt != null ? wt.thunderGradient() : original;
    }

    /** Returns whether WorldTweaks' mode rains when it overrides the weather. */
    @ModifyReturnValue(method = "method_8419", at = @At("RETURN"))
    private boolean hookIsRaining(boolean original) {
        WorldTweaks wt = weatherTweaks();
        return wt != null ? wt.shouldRain() : original;
    }

    /** The active WorldTweaks when it overrides the weather and this is a client world, else null. */
    private WorldTweaks weatherTweaks() {
        WorldTweaks wt = WorldTweaks.active();
        // The cast through Object is needed because this mixin class is unrelated to class_638 at
        // compile time, so a direct instanceof would not compile.
        return wt != null && wt.overridesWeather() && (Object) this instanceof class_638 ? wt : null;
    }
}
