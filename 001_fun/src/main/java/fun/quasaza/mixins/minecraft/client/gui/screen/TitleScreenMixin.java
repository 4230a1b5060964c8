/*
 * When the targeted title screen finishes initialising, it is replaced with CustomMainMenuScreen,
 * but only if it is still the client's current screen.
 */
package fun.quasaza.mixins.minecraft.client.gui.screen;

import fun.quasaza.ui.screen.CustomMainMenuScreen;

import net.minecraft.class_310;
import net.minecraft.class_442;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_442.class)
public abstract class TitleScreenMixin {
    @Inject(method = "method_25426", at = @At("TAIL"))
    private void quasaza$replaceTitleScreen(CallbackInfo ci) {
        class_310 client = class_310.method_1551();
        // Instances not currently shown are left alone, so only the active screen is swapped.
        if (client == null || !(client.field_1755 instanceof class_442)) return;
        client.method_1507(new CustomMainMenuScreen());
    }
}
