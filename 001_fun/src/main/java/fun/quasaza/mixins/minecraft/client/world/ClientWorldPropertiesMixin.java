package fun.quasaza.mixins.minecraft.client.world;

import com.llamalad7.mixinextras.injector.ModifyReturnValue;

import fun.quasaza.systems.modules.modules.visual.WorldTweaks;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_638;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;

/* Gives WorldTweaks control over the time returned by the client world's properties. */
@Environment(EnvType.CLIENT)
@Mixin(class_638.class_5271.class)
public abstract class ClientWorldPropertiesMixin {

    /**
     * Declared so this mixin can read the properties' stored time values.
     */
    @Shadow private long field_24438;
    @Shadow private long field_24439;

    /** Returns WorldTweaks' time of day when it overrides the time. */
    @ModifyReturnValue(method = "method_217", at = @At("RETURN"))
    private long hookGetTime(long original) {
        WorldTweaks wt = WorldTweaks.active();
        // Without an override, the stored field_24439 is returned in place of original.
        return (wt != null && wt.overridesTime()) ? wt.timeOfDay() : field_24439;
    }
}
