/*
 * Takes over method_48579 of each class_4264 widget that VanillaScreenStyle.shouldStyleButton
 * accepts, drawing it through VanillaScreenStyle.drawButton with a per-widget eased hover value
 * and cancelling the original so only the styled button appears.
 */
package fun.quasaza.mixins.minecraft.client.gui.widget;

import fun.quasaza.ui.screen.VanillaScreenStyle;

import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_4264;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_4264.class)
public abstract class PressableWidgetStyleMixin {
    @Unique
    private float quasaza$hover;

    /**
     * Set at construction, so the first styled frame's elapsed time covers the span since the
     * widget was built.
     */
    @Unique
    private long quasaza$lastFrame = System.nanoTime();

    @Inject(method = "method_48579", at = @At("HEAD"), cancellable = true)
    private void quasaza$renderCustomButton(class_332 context, int mouseX, int mouseY, float delta, CallbackInfo ci) {
        class_339 widget = (class_339) (Object) this;
        if (!VanillaScreenStyle.shouldStyleButton(widget)) return;

        long now = System.nanoTime();
        // The hover value carries over between frames and is advanced by the nanoseconds since the
        // last styled frame; unstyled frames never move lastFrame, so their gap lands in the next
        // delta.
        quasaza$hover = VanillaScreenStyle.animateHover(quasaza$hover, widget.method_49606(), now - quasaza$lastFrame);
        quasaza$lastFrame = now;

        VanillaScreenStyle.drawButton(context, widget, 1.0F, quasaza$hover);
        ci.cancel();
    }
}
