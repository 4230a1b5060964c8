/*
 * Sets up the cosmetics client: registers the open-menu key, attaches
 * PulseCosmeticsFeatureRenderer to player renderers, registers the pet and graffiti renderers,
 * starts the online cosmetic service, and adds an end-of-tick handler. On each tick the handler
 * first advances the online service, then lets GraffitiManager handle escape, then processes
 * queued menu key presses.
 */
package dev.pulse.cosmetics;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.rendering.v1.LivingEntityFeatureRendererRegistrationCallback;
import net.minecraft.class_1007;
import net.minecraft.class_304;
import net.minecraft.class_3675;

import org.lwjgl.glfw.GLFW;

public final class PulseCosmeticsClient implements ClientModInitializer {
    /**
     * Null until onInitializeClient runs; the tick handler reads it every tick.
     */
    public static class_304 OPEN_MENU;

    @Override
    public void onInitializeClient() {
        // Initialize the cosmetic selection at startup.
        CosmeticSelection.get(CosmeticCategory.WINGS);

        OPEN_MENU = KeyBindingHelper.registerKeyBinding(
                new class_304("key.pulsecosmetics.open", class_3675.class_307.field_1668, GLFW.GLFW_KEY_J, "category.pulsecosmetics"));

        LivingEntityFeatureRendererRegistrationCallback
                .EVENT
                .register(
                        (entityType,
                                entityRenderer,
                                registrationHelper,
                                context) -> {
                            // Only player renderers receive the feature; other entity renderers
                            // register nothing here.
                            if (entityRenderer
                                    instanceof
                                    class_1007
                                    playerRenderer) {
                                registrationHelper.register(
                                        new PulseCosmeticsFeatureRenderer(
                                                playerRenderer));
                            }
                        });

        PetWorldRenderer.register();
        dev.pulse.cosmetics.GraffitiManager.register();
        dev.pulse.cosmetics.PulseOnlineCosmetics.getInstance().start();
        net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents.END_CLIENT_TICK.register(mc ->
                {
                    dev.pulse.cosmetics.PulseOnlineCosmetics.getInstance().tick(mc);
                    dev.pulse.cosmetics.GraffitiManager.handleEscape(mc);
                    // The loop drains every press queued since the last tick, and each press
                    // toggles the screen: an open CosmeticsScreen is closed, otherwise a new one
                    // opens with WINGS and 0. Two presses in one tick therefore cancel out.
                    while
                    (OPEN_MENU
                            .method_1436()) {
                        if (mc.field_1755
                                instanceof
                                CosmeticsScreen) {
                            mc.method_1507(
                                    null);
                        } else {
                            mc.method_1507(
                                    new CosmeticsScreen(
                                            CosmeticCategory
                                                    .WINGS,
                                            0));
                        }
                    }
                });
    }
}
