/*
 * Applies NameProtect.protect to the text argument of the class_332 overloads that take a
 * class_327, then a String, class_2561 or class_5481, then three ints, some of them with a
 * trailing boolean. Each handler replaces the parameter at HEAD, so the method works on the
 * protected value and the caller's variable is left alone. Each descriptor names exactly one
 * overload, so any overload not listed here draws its text unchanged.
 */
package fun.quasaza.mixins.minecraft.client.gui;

import fun.quasaza.systems.modules.modules.utils.NameProtect;

import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_5481;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

@Mixin(class_332.class)
public class DrawContextNameProtectMixin {
    @ModifyVariable(method = "method_25300(Lnet/minecraft/class_327;Ljava/lang/String;III)V", at = @At("HEAD"), argsOnly = true)
    private String enough$protectCenteredString(String text) {
        return NameProtect.protect(text);
    }

    @ModifyVariable(method = "method_27534(Lnet/minecraft/class_327;Lnet/minecraft/class_2561;III)V", at = @At("HEAD"), argsOnly = true)
    private class_2561 enough$protectCenteredText(class_2561 text) {
        return NameProtect.protect(text);
    }

    @ModifyVariable(method = "method_35719(Lnet/minecraft/class_327;Lnet/minecraft/class_5481;III)V", at = @At("HEAD"), argsOnly = true)
    private class_5481 enough$protectCenteredOrdered(class_5481 text) {
        return NameProtect.protect(text);
    }

    @ModifyVariable(method = "method_25303(Lnet/minecraft/class_327;Ljava/lang/String;III)I", at = @At("HEAD"), argsOnly = true)
    private String enough$protectShadowString(String text) {
        return NameProtect.protect(text);
    }

    /**
     * The overloads with a trailing boolean have separate descriptors from the three-int ones, so
     * each needs its own hook.
     */
    @ModifyVariable(method = "method_51433(Lnet/minecraft/class_327;Ljava/lang/String;IIIZ)I", at = @At("HEAD"), argsOnly = true)
    private String enough$protectString(String text) {
        return NameProtect.protect(text);
    }

    /**
     * ChatHudMixin draws every chat line through method_35720, so chat text still goes through
     * NameProtect when that mixin replaces the chat render.
     */
    @ModifyVariable(method = "method_35720(Lnet/minecraft/class_327;Lnet/minecraft/class_5481;III)I", at = @At("HEAD"), argsOnly = true)
    private class_5481 enough$protectShadowOrdered(class_5481 text) {
        return NameProtect.protect(text);
    }

    @ModifyVariable(method = "method_51430(Lnet/minecraft/class_327;Lnet/minecraft/class_5481;IIIZ)I", at = @At("HEAD"), argsOnly = true)
    private class_5481 enough$protectOrdered(class_5481 text) {
        return NameProtect.protect(text);
    }

    @ModifyVariable(method = "method_27535(Lnet/minecraft/class_327;Lnet/minecraft/class_2561;III)I", at = @At("HEAD"), argsOnly = true)
    private class_2561 enough$protectShadowText(class_2561 text) {
        return NameProtect.protect(text);
    }

    @ModifyVariable(method = "method_51439(Lnet/minecraft/class_327;Lnet/minecraft/class_2561;IIIZ)I", at = @At("HEAD"), argsOnly = true)
    private class_2561 enough$protectText(class_2561 text) {
        return NameProtect.protect(text);
    }
}
