/*
 * Intercepts mouse look, button and scroll handling in class_312 and routes each event through the
 * mod's systems ahead of vanilla. Look deltas go to browser panels, then FreeLook, and reach
 * player.method_5872 only if neither claims them. Buttons follow the keyboard path: browser
 * panels, graffiti, then press-only binds. A mouse button first becomes a code through
 * BindKeyUtil.mouseButtonToCode, so the same onKey handlers that receive keys also receive
 * buttons. Scrolls go to browser panels and then Zoom.
 */
package fun.quasaza.mixins.minecraft.client;

import fun.quasaza.systems.gps.GpsSystem;
import fun.quasaza.systems.graffiti.GraffitiManager;
import fun.quasaza.systems.modules.api.ModuleManager;
import fun.quasaza.systems.modules.modules.utils.FastSearch;
import fun.quasaza.systems.modules.modules.utils.FastSwap;
import fun.quasaza.systems.modules.modules.utils.ItemSwap;
import fun.quasaza.systems.modules.modules.utils.Macros;
import fun.quasaza.systems.modules.modules.utils.SendCord;
import fun.quasaza.systems.modules.modules.utils.SpecBind;
import fun.quasaza.systems.modules.modules.visual.FreeLook;
import fun.quasaza.systems.modules.modules.visual.WebPanels;
import fun.quasaza.systems.modules.modules.visual.Zoom;
import fun.quasaza.utils.system.BindKeyUtil;

import net.minecraft.class_310;
import net.minecraft.class_312;
import net.minecraft.class_746;

import org.lwjgl.glfw.GLFW;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_312.class)
public class MouseMixin {

    /**
     * Only this one rotation call inside method_1606 is replaced. Returning without calling it
     * drops the delta, so the camera stays still.
     */
    @Redirect(method = "method_1606", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_746;method_5872(DD)V"))
    private void enough$redirectFreeLook(class_746 player, double cursorDeltaX, double cursorDeltaY) {
        // Сначала панели браузера, затем FreeLook, иначе обычный поворот камеры
        WebPanels webPanels = WebPanels.getInstance();
        if (webPanels != null && webPanels.rotateWithMouse(cursorDeltaX, cursorDeltaY)) {
            return;
        }
        // Address editing swallows movement even when rotateWithMouse declined it.
        if (webPanels != null && webPanels.isAddressEditing()) {
            return;
        }
        // A false result from handleLookDelta falls back to the normal player rotation.
        if (!FreeLook.handleLookDelta(cursorDeltaX, cursorDeltaY)) {
            player.method_5872(cursorDeltaX, cursorDeltaY);
        }
    }

    @Inject(method = "method_1601", at = @At("HEAD"), cancellable = true)
    private void enough$onMouseButton(long window, int button, int action, int mods, CallbackInfo ci) {
        class_310 mc = class_310.method_1551();
        // If method_1551 returns null, the hook bails out without cancelling and leaves vanilla
        // handling untouched.
        if (mc == null) return;
        WebPanels webPanels = WebPanels.getInstance();
        // The browser button and hover checks apply only when field_1755 is null, so open screens
        // keep receiving clicks.
        if (mc.field_1755 == null && webPanels != null && webPanels.handleBrowserMouseButton(button, action)) {
            ci.cancel();
            return;
        }
        // Every action is swallowed here, releases included, which keeps press and release pairs
        // away from vanilla.
        if (webPanels != null && (webPanels.isAddressEditing() || webPanels.isHovering()) && mc.field_1755 == null) {
            ci.cancel();
            return;
        }
        // A right-button press that deletes the player's own looked-at graffiti is consumed before
        // generic graffiti input sees it.
        if (action == GLFW.GLFW_PRESS && button == GLFW.GLFW_MOUSE_BUTTON_RIGHT && GraffitiManager.getInstance().deleteLookedAtOwn()) {
            ci.cancel();
            return;
        }
        // The code is computed before the press filter because the graffiti handler also takes
        // releases under this code.
        int code = BindKeyUtil.mouseButtonToCode(button);
        if (GraffitiManager.getInstance().onKey(code, action)) {
            ci.cancel();
            return;
        }
        // The remaining steps follow KeyInputMixin's bind order exactly, with the button code in
        // place of a key.
        if (action != GLFW.GLFW_PRESS) return;
        // Бинды мыши только когда не открыт экран/GUI.
        if (mc.field_1755 != null) return;
        if (GpsSystem.getInstance().openGuiIfBound(code, mc)) return;
        FastSearch.onKey(code);
        Macros.onKey(code);
        FastSwap.onKey(code);
        ItemSwap.onKey(code);
        SpecBind.onKey(code);
        SendCord.onKey(code);
        ModuleManager.getInstance().onKeyPress(code);
    }

    @Inject(method = "method_1598", at = @At("HEAD"), cancellable = true)
    private void onMouseScroll(long window, double deltaX, double deltaY, CallbackInfo ci) {
        WebPanels webPanels = WebPanels.getInstance();
        if (webPanels != null && webPanels.isAddressEditing()) {
            ci.cancel();
            return;
        }
        // Either Control key is read straight from GLFW at scroll time. Only deltaY is forwarded;
        // deltaX is ignored throughout.
        boolean controlHeld = GLFW.glfwGetKey(window, GLFW.GLFW_KEY_LEFT_CONTROL) == GLFW.GLFW_PRESS
                || GLFW.glfwGetKey(window, GLFW.GLFW_KEY_RIGHT_CONTROL) == GLFW.GLFW_PRESS;
        if (webPanels != null && webPanels.scroll(deltaY, controlHeld)) {
            ci.cancel();
            return;
        }
        Zoom zoom = Zoom.getInstance();
        // When the zoom key is not held, the scroll is left uncancelled and falls through to
        // vanilla.
        if (zoom != null && zoom.isZoomKeyHeld()) {
            zoom.onMouseScroll(deltaY);
            ci.cancel();
        }
    }
}
