/*
 * Alters the camera update method_19321 at three points in one call. The head hook passes the
 * third-person flag to Animations. The redirect substitutes FreeLook angles in the rotation call.
 * The ModifyArg rewrites the distance passed to method_19318. A separate return hook on
 * method_19334 lets NoFluid report the field_27888 submersion type in place of the two fluid types
 * it hides.
 */
package fun.quasaza.mixins.minecraft.client.render;

import fun.quasaza.systems.modules.modules.visual.Animations;
import fun.quasaza.systems.modules.modules.visual.FreeLook;
import fun.quasaza.systems.modules.modules.visual.NoFluid;

import net.minecraft.class_1297;
import net.minecraft.class_1922;
import net.minecraft.class_310;
import net.minecraft.class_4184;
import net.minecraft.class_5636;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyArg;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_4184.class)
public abstract class CameraMixin {
    /**
     * Shadowed so the redirect below can still invoke the real rotation setter.
     */
    @Shadow
    protected abstract void method_19325(float yaw, float pitch);

    /**
     * A Redirect replaces the call outright, so both branches must call method_19325 themselves;
     * dropping the else branch would leave the vanilla rotation unset.
     */
    @Redirect(method = "method_19321", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_4184;method_19325(FF)V"))
    private void enough$applyFreeLookRotation(class_4184 camera, float yaw, float pitch) {
        if (FreeLook.isActive()) {
            method_19325(FreeLook.cameraYaw(), FreeLook.cameraPitch());
        } else {
            method_19325(yaw, pitch);
        }
    }

    /**
     * Runs at the head of method_19321, so updatePerspective always runs before the distance hook
     * below fires inside the same call.
     */
    @Inject(method = "method_19321", at = @At("HEAD"))
    private void enough$updatePerspectiveAnimation(
            class_1922 area,
            class_1297 focusedEntity,
            boolean thirdPerson,
            boolean inverseView,
            float tickDelta,
            CallbackInfo ci
    ) {
        Animations animations = Animations.active();
        if (animations != null && animations.perspectiveAnimation.get()) {
            animations.updatePerspective(thirdPerson);
        }
    }

    @ModifyArg(method = "method_19321", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_4184;method_19318(F)F"), index = 0)
    private float enough$animatePerspectiveDistance(float distance) {
        Animations animations = Animations.active();
        class_310 client = class_310.method_1551();
        // Falls back to the vanilla distance when the module is absent or its setting is off, when
        // the client or its options are missing, or when the options'
        // method_31044().method_31034() check is true.
        if (animations == null
                || !animations.perspectiveAnimation.get()
                || client == null
                || client.field_1690 == null
                || client.field_1690.method_31044().method_31034()) {
            return distance;
        }

        return animations.perspectiveDistance(distance);
    }

    @Inject(method = "method_19334", at = @At("RETURN"), cancellable = true)
    private void enough$rewriteSubmersionType(CallbackInfoReturnable<class_5636> cir) {
        NoFluid mod = NoFluid.getInstance();
        // With no NoFluid instance or the module disabled, the vanilla submersion type passes
        // through untouched.
        if (mod == null || !mod.isEnabled()) return;

        class_5636 type = cir.getReturnValue();
        // field_27886 is rewritten only under shouldHideWater and field_27885 only under
        // shouldHideLava, both to field_27888; any other type is left as returned.
        if (type == class_5636.field_27886 && mod.shouldHideWater()) {
            cir.setReturnValue(class_5636.field_27888);
        } else if (type == class_5636.field_27885 && mod.shouldHideLava()) {
            cir.setReturnValue(class_5636.field_27888);
        }
    }
}
