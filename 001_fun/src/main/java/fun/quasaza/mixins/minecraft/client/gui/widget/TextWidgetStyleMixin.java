/*
 * While VanillaScreenStyle.shouldStyle() is true, replaces method_48579 of class_7842 widgets with
 * text drawn in the semibold custom font, trimmed to the widget width, aligned by the shadowed
 * field_42121, vertically centred and faded by VanillaScreenStyle.appearance().
 */
package fun.quasaza.mixins.minecraft.client.gui.widget;

import fun.quasaza.ui.screen.VanillaScreenStyle;
import fun.quasaza.utils.font.CustomFontRenderer;
import fun.quasaza.utils.render.RenderUtil;

import net.minecraft.class_332;
import net.minecraft.class_7842;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_7842.class)
public abstract class TextWidgetStyleMixin {
    /**
     * Used as a horizontal fraction of the free width: 0 keeps text at the left edge and 0.5
     * centres it.
     */
    @Shadow
    private float field_42121;

    @Inject(method = "method_48579", at = @At("HEAD"), cancellable = true)
    private void quasaza$renderCustomText(class_332 context, int mouseX, int mouseY, float delta, CallbackInfo ci) {
        if (!VanillaScreenStyle.shouldStyle()) return;

        class_7842 widget = (class_7842) (Object) this;
        float size = 7.15F;
        // The width floor of 1 keeps trimming given a positive limit even for a zero-width widget.
        String text = CustomFontRenderer.trimToWidth(widget.method_25369().getString(), Math.max(1.0F, (float) widget.method_25368()), size, CustomFontRenderer.FontWeight.SEMIBOLD);
        float textWidth = CustomFontRenderer.getTextWidth(text, size, CustomFontRenderer.FontWeight.SEMIBOLD);
        // Example: a 100-wide widget with 40-wide text and a fraction of 0.5 starts the text 30
        // units in.
        float x = widget.method_46426() + field_42121 * ((float) widget.method_25368() - textWidth);
        float reveal = VanillaScreenStyle.appearance();
        // Centres the font height in the widget height, then lifts it by 0.2.
        float y = widget.method_46427() + ((float) widget.method_25364() - CustomFontRenderer.getTextHeight(size, CustomFontRenderer.FontWeight.SEMIBOLD)) * 0.5F - 0.2F;

        CustomFontRenderer.drawText(context, text, x, y, size, RenderUtil.withAlpha(0xFFF7F4FC, 0.98F * reveal), CustomFontRenderer.FontWeight.SEMIBOLD);
        ci.cancel();
    }
}
