/*
 * Suppresses the targeted screen's drawing while ClientActionUtil reports silent-inventory mode,
 * so the screen stays open without appearing. Both hooks cancel at the head and skip the whole
 * original method; with the flag off they do nothing.
 */
package fun.quasaza.mixins.minecraft.client.gui.screen;

import fun.quasaza.utils.player.ClientActionUtil;

import net.minecraft.class_332;
import net.minecraft.class_490;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_490.class)
public abstract class InventoryScreenHideMixin {
    @Inject(method = "method_25394", at = @At("HEAD"), cancellable = true)
    private void enough$hideRender(class_332 context, int mouseX, int mouseY, float delta, CallbackInfo ci) {
        if (ClientActionUtil.isSilentInventory()) {
            ci.cancel();
        }
    }

    /**
     * require = 0 lets loading go on if this method is absent in the target, leaving only the
     * render hook active.
     */
    @Inject(method = "method_25420", at = @At("HEAD"), cancellable = true, require = 0)
    private void enough$hideBackground(class_332 context, int mouseX, int mouseY, float delta, CallbackInfo ci) {
        if (ClientActionUtil.isSilentInventory()) {
            ci.cancel();
        }
    }
}
