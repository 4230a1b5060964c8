/*
 * Intercepts raw key and character events at the head of class_309's handlers and routes them to
 * the mod's systems before vanilla handling. Key events pass through a fixed order: browser panel
 * rotation and forwarding, emotion wheel, graffiti, then, on presses only, the F11 step, the Right
 * Shift menu, GPS binds and the bind handlers. Each early step that claims a key cancels the
 * callback and returns, so no later step and no vanilla code sees it. The bind handlers at the end
 * never cancel. Character events go only to the web panel, and only while its browser has focus.
 */
package fun.quasaza.mixins.minecraft.client;

import fun.quasaza.mixins.accessors.GameOptionsAccessor;
import fun.quasaza.systems.emotions.EmotionWheelManager;
import fun.quasaza.systems.gps.GpsSystem;
import fun.quasaza.systems.graffiti.GraffitiManager;
import fun.quasaza.systems.modules.api.ModuleManager;
import fun.quasaza.systems.modules.modules.utils.FastSearch;
import fun.quasaza.systems.modules.modules.utils.FastSwap;
import fun.quasaza.systems.modules.modules.utils.ItemSwap;
import fun.quasaza.systems.modules.modules.utils.Macros;
import fun.quasaza.systems.modules.modules.utils.SendCord;
import fun.quasaza.systems.modules.modules.utils.SpecBind;
import fun.quasaza.systems.modules.modules.visual.WebPanels;
import fun.quasaza.ui.clickgui.MenuScreen;
import fun.quasaza.utils.sound.EnoughSoundPlayer;

import java.util.Optional;

import net.minecraft.class_309;
import net.minecraft.class_310;

import org.lwjgl.glfw.GLFW;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_309.class)
public abstract class KeyInputMixin {
    /**
     * Shadowed client instance. Whether its field_1755 is null decides whether rotation keys, the
     * menu key and binds act here.
     */
    @Shadow
    @Final
    private class_310 field_1678;

    @Inject(method = "method_1466", at = @At("HEAD"), cancellable = true)
    private void enough$onKey(long window, int key, int scancode, int action, int modifiers, CallbackInfo ci) {
        WebPanels webPanels = WebPanels.getInstance();
        if (webPanels != null && this.field_1678.field_1755 == null && webPanels.handleRotationKey(key)) {
            ci.cancel();
            return;
        }

        // Forward keys to the focused browser
        if (webPanels != null && webPanels.isBrowserFocused() && webPanels.forwardKeySafe(key, scancode, modifiers, action)) {
            ci.cancel();
            return;
        }

        // GLFW_KEY_UNKNOWN is -1, so key >= 0 alone already rejects it. Negative codes skip the
        // managers but can still have been forwarded to the browser above.
        if (key != GLFW.GLFW_KEY_UNKNOWN && key >= 0) {
            if (EmotionWheelManager.getInstance().onKey(key, action)) {
                ci.cancel();
                return;
            }
            if (GraffitiManager.getInstance().onKey(key, action)) {
                ci.cancel();
                return;
            }
        }

        // GLFW_PRESS is 1. Releases (0) and repeats (2) return here without cancelling, so vanilla
        // still handles them.
        if (action != 1) {
            return;
        }

        if (key == GLFW.GLFW_KEY_UNKNOWN || key < 0) {
            return;
        }

        // F11: keep the current fullscreen mode instead of a stored resolution.
        if (key == 300) {
            // There is no return after this call, so F11 still goes on to vanilla handling and,
            // when field_1755 is null, to the bind handlers below.
            enough$forceCurrentFullscreenMode();
        }

        // Right Shift always returns here, so it can never trigger a module bind. It opens
        // MenuScreen only when field_1755 is null and is not cancelled.
        if (key == GLFW.GLFW_KEY_RIGHT_SHIFT) {
            if (this.field_1678.field_1755 == null) {
                EnoughSoundPlayer.playMenuOpen();
                this.field_1678.method_1507(new MenuScreen());
            }
            return;
        }

        if (this.field_1678.field_1755 != null) {
            return;
        }

        // A GPS bind on a key wins over every bind handler listed below it.
        if (GpsSystem.getInstance().openGuiIfBound(key, this.field_1678)) {
            return;
        }

        // Each of these handlers receives the same key in turn, and none of them can stop the ones
        // after it.
        FastSearch.onKey(key);
        Macros.onKey(key);
        FastSwap.onKey(key);
        ItemSwap.onKey(key);
        SpecBind.onKey(key);
        SendCord.onKey(key);
        ModuleManager.getInstance().onKeyPress(key);
    }

    /**
     * Writes an empty fullscreen resolution, passes Optional.empty() to
     * method_22683().method_4505, then saves through method_1640. Any Throwable is swallowed so a
     * failure cannot break key handling.
     */
    private void enough$forceCurrentFullscreenMode() {
        try {
            ((GameOptionsAccessor) this.field_1678.field_1690).quasaza$setFullscreenResolution("");
            this.field_1678.method_22683().method_4505(Optional.empty());
            this.field_1678.field_1690.method_1640();
        } catch (Throwable ignored) {
        }
    }

    @Inject(method = "method_1457", at = @At("HEAD"), cancellable = true)
    private void enough$onChar(long window, int codepoint, int modifiers, CallbackInfo ci) {
        WebPanels webPanels = WebPanels.getInstance();
        // Without browser focus the callback is left alone, so typed characters reach vanilla.
        if (webPanels != null && webPanels.isBrowserFocused()) {
            webPanels.forwardChar(codepoint, modifiers);
            ci.cancel();
        }
    }

}
