/*
 * Hooks the start of class_310's method_1592 and method_18099 and asks PvPSave.requestExit whether
 * to hold the call back. It passes the current field_1755 and a method reference that repeats the
 * same call. A true result cancels the original.
 */
package fun.quasaza.mixins.minecraft.client;

import fun.quasaza.systems.modules.modules.utils.PvPSave;

import net.minecraft.class_310;
import net.minecraft.class_437;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_310.class)
public abstract class MinecraftClientPvPSaveMixin {
    @Inject(method = "method_1592", at = @At("HEAD"), cancellable = true)
    private void enough$confirmScheduledStop(CallbackInfo ci) {
        class_310 client = (class_310) (Object) this;
        class_437 previous = client.field_1755;
        // The reference re-enters this same hook, so requestExit must answer false on that pass or
        // the call can never complete.
        if (PvPSave.requestExit(previous, client::method_1592)) {
            ci.cancel();
        }
    }

    /**
     * The "()V" descriptor pins the injection to the no-argument method_18099.
     */
    @Inject(method = "method_18099()V", at = @At("HEAD"), cancellable = true)
    private void enough$confirmDisconnect(CallbackInfo ci) {
        class_310 client = (class_310) (Object) this;
        class_437 previous = client.field_1755;
        if (PvPSave.requestExit(previous, client::method_18099)) {
            ci.cancel();
        }
    }
}
