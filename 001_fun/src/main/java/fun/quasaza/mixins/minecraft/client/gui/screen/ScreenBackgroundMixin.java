/*
 * Takes over the shared screen backdrop methods. With no world loaded, class_429 and class_4667
 * screens get the menu background chosen in MenuBackgroundManager. Inside a world, most screens
 * get a GlassUtil blur instead of the vanilla dim or gradient. Each hook decides at the head and
 * cancels the original only when it has drawn its own backdrop; otherwise vanilla drawing runs
 * unchanged.
 */
package fun.quasaza.mixins.minecraft.client.gui.screen;

import fun.quasaza.ui.mainmenu.MenuBackgroundManager;
import fun.quasaza.utils.render.blur.GlassUtil;

import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_429;
import net.minecraft.class_437;
import net.minecraft.class_465;
import net.minecraft.class_4667;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_437.class)
public abstract class ScreenBackgroundMixin {
    @Inject(method = "method_25420", at = @At("HEAD"), cancellable = true)
    private void enough$skipInGameScreenBackground(class_332 context, int mouseX, int mouseY, float delta, CallbackInfo ci) {
        // The menu check runs first, so a matching screen with no world never reaches the blur
        // path; initialize is called on every frame before drawing.
        if (enough$useSelectedMenuBackground()) {
            class_310 client = class_310.method_1551();
            MenuBackgroundManager.initialize(client);
            MenuBackgroundManager.drawSelectedBackground(context, client.method_22683().method_4486(), client.method_22683().method_4502());
            ci.cancel();
            return;
        }
        if (enough$hasWorld()) {
            enough$drawBlurredBackground(context);
            ci.cancel();
        }
    }

    @Inject(method = "method_52752", at = @At("HEAD"), cancellable = true, require = 0)
    private void enough$skipInGameGradient(class_332 context, CallbackInfo ci) {
        if (enough$hasWorld()) {
            enough$drawBlurredBackground(context);
            ci.cancel();
        }
    }

    private boolean enough$hasWorld() {
        class_310 client = class_310.method_1551();
        // Requires a loaded world and a current screen that is not a class_465, so those screens
        // keep the original backdrop.
        return client != null && client.field_1687 != null && !((Object) client.field_1755 instanceof class_465);
    }

    private boolean enough$useSelectedMenuBackground() {
        class_310 client = class_310.method_1551();
        // Casting this through Object yields the screen the mixin is applied to, because the mixin
        // class is not a subtype of class_437 at compile time.
        class_437 screen = (class_437) (Object) this;
        return client != null && client.field_1687 == null && client.method_22683() != null
                && (screen instanceof class_429 || (Object) screen instanceof class_4667);
    }

    private void enough$drawBlurredBackground(class_332 context) {
        class_310 client = class_310.method_1551();
        // With no window this draws nothing, yet callers still cancel, so that frame gets no
        // backdrop.
        if (client == null || client.method_22683() == null) return;
        GlassUtil.drawScreenBackgroundBlur(
                context,
                client.method_22683().method_4486(),
                client.method_22683().method_4502()
        );
    }
}
