/*
 * Swaps the fog results that class_758 computes, at the point each of two static methods returns,
 * so the vanilla computation always runs in full and only its result is replaced. The color hook
 * replaces the Vector4f from method_62185, and the fog hook replaces the class_9958 from
 * method_3211. Each swap happens only when WorldTweaks.active() returns an instance and its
 * shouldApplyFog accepts the camera and a fog type.
 */
package fun.quasaza.mixins.minecraft.client.render;

import fun.quasaza.systems.modules.modules.visual.WorldTweaks;

import net.minecraft.class_4184;
import net.minecraft.class_638;
import net.minecraft.class_758;
import net.minecraft.class_9958;

import org.joml.Vector4f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_758.class)
public class BackgroundRendererMixin {

    @Inject(method = "method_62185", at = @At("RETURN"), cancellable = true)
    private static void enough$customFogColor(
            class_4184 camera,
            float tickDelta,
            class_638 world,
            int viewDistance,
            float skyDarkness,
            CallbackInfoReturnable<Vector4f> cir
    ) {
        WorldTweaks customWorld = WorldTweaks.active();
        // method_62185 gets no fog type argument, so the check passes the fixed constant
        // class_758.class_4596.field_20946 in its place.
        if (customWorld != null && customWorld.shouldApplyFog(camera, class_758.class_4596.field_20946)) {
            cir.setReturnValue(customWorld.fogColorVector());
        }
    }

    @Inject(method = "method_3211", at = @At("RETURN"), cancellable = true)
    private static void enough$customFog(
            class_4184 camera,
            class_758.class_4596 fogType,
            Vector4f color,
            float viewDistance,
            boolean thickenFog,
            float tickDelta,
            CallbackInfoReturnable<class_9958> cir
    ) {
        WorldTweaks customWorld = WorldTweaks.active();
        if (customWorld != null && customWorld.shouldApplyFog(camera, fogType)) {
            // applyFog is handed the vanilla class_9958, so the module can derive its fog from the
            // computed values rather than build them from nothing.
            cir.setReturnValue(customWorld.applyFog(cir.getReturnValue()));
        }
    }
}
