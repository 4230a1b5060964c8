/*
 * Hooks the return of method_65709 on class_10513 so that, for a non-empty stack whose item is
 * class_1802.field_8575, the returned profile is replaced by CustomSphereSkin's render profile.
 * The original return value stays whenever CustomSphereSkin reports no profile.
 */
package fun.quasaza.mixins.minecraft.client.render.item;

import fun.quasaza.systems.modules.modules.utils.CustomSphereSkin;

import net.minecraft.class_10513;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_9296;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Replaces the profile returned for player-head items with CustomSphereSkin's active
 * profile, when one is set.
 */
@Mixin(class_10513.class)
public class HeadModelRendererMixin {

    @Inject(method = "method_65709", at = @At("RETURN"), cancellable = true)
    private void enough$customSphereSkinProfile(class_1799 stack, CallbackInfoReturnable<class_9296> cir) {
        // Null and empty stacks keep the original result and skip the item check.
        if (stack == null || stack.method_7960()) return;
        if (stack.method_7909() != class_1802.field_8575) return; // only player heads

        class_9296 profile = CustomSphereSkin.getActiveProfileForRender();
        if (profile != null) {
            cir.setReturnValue(profile);
        }
    }
}
