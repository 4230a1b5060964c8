/*
 * Passes the text argument of several class_327 methods through NameProtect.protect before the
 * original method body reads it. Each handler is a HEAD @ModifyVariable with argsOnly, so the
 * value it returns replaces the String, class_2561, class_5481 or class_5348 parameter. The hooks
 * cover the overloads that take coordinates and a Matrix4f, and the single-argument overloads that
 * return an int. The handlers share no state.
 */
package fun.quasaza.mixins.minecraft.client.font;

import fun.quasaza.systems.modules.modules.utils.NameProtect;

import net.minecraft.class_2561;
import net.minecraft.class_327;
import net.minecraft.class_5348;
import net.minecraft.class_5481;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

@Mixin(class_327.class)
public class TextRendererNameProtectMixin {
    @ModifyVariable(method = "method_27521(Ljava/lang/String;FFIZLorg/joml/Matrix4f;Lnet/minecraft/class_4597;Lnet/minecraft/class_327$class_6415;II)I", at = @At("HEAD"), argsOnly = true)
    private String enough$protectDrawString(String text) {
        return NameProtect.protect(text);
    }

    @ModifyVariable(method = "method_27522(Lnet/minecraft/class_2561;FFIZLorg/joml/Matrix4f;Lnet/minecraft/class_4597;Lnet/minecraft/class_327$class_6415;II)I", at = @At("HEAD"), argsOnly = true)
    private class_2561 enough$protectDrawText(class_2561 text) {
        return NameProtect.protect(text);
    }

    @ModifyVariable(method = "method_30882(Lnet/minecraft/class_2561;FFIZLorg/joml/Matrix4f;Lnet/minecraft/class_4597;Lnet/minecraft/class_327$class_6415;IIZ)I", at = @At("HEAD"), argsOnly = true)
    private class_2561 enough$protectDrawTextShadowLayer(class_2561 text) {
        return NameProtect.protect(text);
    }

    @ModifyVariable(method = "method_22942(Lnet/minecraft/class_5481;FFIZLorg/joml/Matrix4f;Lnet/minecraft/class_4597;Lnet/minecraft/class_327$class_6415;II)I", at = @At("HEAD"), argsOnly = true)
    private class_5481 enough$protectDrawOrdered(class_5481 text) {
        return NameProtect.protect(text);
    }

    /**
     * ChatHudMixin calls method_1727 to place its chat logo, so the width it gets there is the
     * width of the protected prefix.
     */
    @ModifyVariable(method = "method_1727(Ljava/lang/String;)I", at = @At("HEAD"), argsOnly = true)
    private String enough$protectWidthString(String text) {
        return NameProtect.protect(text);
    }

    @ModifyVariable(method = "method_30880(Lnet/minecraft/class_5481;)I", at = @At("HEAD"), argsOnly = true)
    private class_5481 enough$protectWidthOrdered(class_5481 text) {
        return NameProtect.protect(text);
    }

    @ModifyVariable(method = "method_27525(Lnet/minecraft/class_5348;)I", at = @At("HEAD"), argsOnly = true)
    private class_5348 enough$protectWidthVisitable(class_5348 text) {
        // A null argument is returned as is, without calling NameProtect.
        if (text == null) {
            return null;
        }

        // Only the plain string reaches NameProtect, so the class_5348 returned is built fresh
        // from that string and keeps nothing of the original except its text.
        String plain = text.getString();
        String protectedText = NameProtect.protect(plain);
        return class_5348.method_29430(protectedText);
    }
}
