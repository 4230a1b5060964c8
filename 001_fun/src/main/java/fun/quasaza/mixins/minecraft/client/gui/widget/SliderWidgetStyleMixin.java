/*
 * Replaces method_48579 of every class_357 widget while VanillaScreenStyle.shouldStyle() is true,
 * drawing a styled slider from the shadowed field_22753 and an eased hover value, then cancelling
 * the original.
 */
package fun.quasaza.mixins.minecraft.client.gui.widget;

import fun.quasaza.ui.screen.VanillaScreenStyle;

import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_357;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_357.class)
public abstract class SliderWidgetStyleMixin {
    /**
     * Shadowed so the target's current value reaches drawSlider directly each frame.
     */
    @Shadow
    protected double field_22753;

    @Unique
    private float quasaza$hover;

    @Unique
    private long quasaza$lastFrame = System.nanoTime();

    @Inject(method = "method_48579", at = @At("HEAD"), cancellable = true)
    private void quasaza$renderCustomSlider(class_332 context, int mouseX, int mouseY, float delta, CallbackInfo ci) {
        if (!VanillaScreenStyle.shouldStyle()) return;

        class_339 widget = (class_339) (Object) this;
        long now = System.nanoTime();
        // Hover state lives per slider; the elapsed time is measured only between styled frames,
        // so after a period without styling the next step spans that whole gap.
        quasaza$hover = VanillaScreenStyle.animateHover(quasaza$hover, widget.method_49606(), now - quasaza$lastFrame);
        quasaza$lastFrame = now;

        VanillaScreenStyle.drawSlider(context, widget, field_22753, 1.0F, quasaza$hover);
        ci.cancel();
    }
}
