/*
 * Changes class_433 in three ways. method_47632 is intercepted so that PvPSave.requestExit can
 * stop it, and requestExit is given an invoker that runs the method later. After method_25426
 * finishes, every class_339 widget except class_7842 is moved as one block to be centred
 * vertically, and each class_7842 is placed above that block. method_25420 is replaced by a
 * GlassUtil blur.
 */
package fun.quasaza.mixins.minecraft.client.gui.screen;

import fun.quasaza.systems.modules.modules.utils.PvPSave;
import fun.quasaza.utils.render.blur.GlassUtil;

import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_364;
import net.minecraft.class_433;
import net.minecraft.class_437;
import net.minecraft.class_7842;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_433.class)
public abstract class GameMenuScreenPvPSaveMixin {
    /**
     * Calling this re-enters method_47632 together with its HEAD injection, so requestExit is
     * consulted again on the deferred call.
     */
    @Invoker("method_47632")
    protected abstract void enough$invokeDisconnect();

    @Inject(method = "method_47632", at = @At("HEAD"), cancellable = true)
    private void enough$confirmMenuExit(CallbackInfo ci) {
        class_437 screen = (class_437) (Object) this;
        // A true result cancels the original; the invoker reference is the only way given to run
        // the exit later.
        if (PvPSave.requestExit(screen, this::enough$invokeDisconnect)) ci.cancel();
    }

    @Inject(method = "method_25426", at = @At("TAIL"))
    private void enough$centerPauseMenu(CallbackInfo ci) {
        class_437 screen = (class_437) (Object) this;
        // The extreme starting values mean that if no widget qualifies, top stays at MAX_VALUE and
        // the method returns without moving anything.
        int top = Integer.MAX_VALUE;
        int bottom = Integer.MIN_VALUE;
        for (class_364 element : screen.method_25396()) {
            if (element instanceof class_339 widget && !(widget instanceof class_7842)) {
                top = Math.min(top, widget.method_46427());
                bottom = Math.max(bottom, widget.method_46427() + widget.method_25364());
            }
        }
        if (top == Integer.MAX_VALUE || bottom <= top) return;

        // With field_22790 at 240 and widgets spanning 100 to 220, offset is (240-120)/2-100 =
        // -40, which moves the block to 60 through 180.
        int offset = (screen.field_22790 - (bottom - top)) / 2 - top;
        for (class_364 element : screen.method_25396()) {
            if (element instanceof class_339 widget && !(widget instanceof class_7842)) {
                widget.method_46419(widget.method_46427() + offset);
                continue;
            }
            if (element instanceof class_7842 title) {
                // A title sits 8 units above the moved block, at no less than 8; with a block top
                // of 60 and a title height of 9 it lands at 43.
                title.method_46419(Math.max(8, top + offset - title.method_25364() - 8));
            }
        }
    }

    @Inject(method = "method_25420", at = @At("HEAD"), cancellable = true)
    private void enough$skipPauseMenuBackground(class_332 context, int mouseX, int mouseY, float delta, CallbackInfo ci) {
        class_310 client = class_310.method_1551();
        if (client != null && client.field_1687 != null && client.method_22683() != null) {
            GlassUtil.drawScreenBackgroundBlur(context, client.method_22683().method_4486(), client.method_22683().method_4502());
        }
        // Always cancelled, so the original background is never drawn; when field_1687 or the
        // window is null, nothing is drawn at all.
        ci.cancel();
    }
}
