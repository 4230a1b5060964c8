/*
 * Makes class_310.method_24287 return WindowTitleAnimator.currentTitle() on every call. Setting
 * the return value at HEAD cancels the vanilla title logic entirely.
 */
package fun.quasaza.mixins.minecraft.client;

import fun.quasaza.ui.mainmenu.WindowTitleAnimator;

import net.minecraft.class_310;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_310.class)
public class WindowTitleMixin {
    @Inject(method = "method_24287", at = @At("HEAD"), cancellable = true)
    private void getCustomTitle(CallbackInfoReturnable<String> cir) {
        cir.setReturnValue(WindowTitleAnimator.currentTitle());
    }
}
