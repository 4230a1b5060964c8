/*
 * Passes the text returned by every method_1918 call through NameProtect.protect and returns the
 * result of that call instead.
 */
package fun.quasaza.mixins.minecraft.client.gui.hud;

import fun.quasaza.systems.modules.modules.utils.NameProtect;

import net.minecraft.class_2561;
import net.minecraft.class_355;
import net.minecraft.class_640;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_355.class)
public class PlayerListHudNameProtectMixin {
    @Inject(method = "method_1918", at = @At("RETURN"), cancellable = true)
    private void enough$protectPlayerListName(class_640 entry, CallbackInfoReturnable<class_2561> cir) {
        // Runs at RETURN, so protect works on the value the original method has already built and
        // does not replace how it is built.
        cir.setReturnValue(NameProtect.protect(cir.getReturnValue()));
    }
}
