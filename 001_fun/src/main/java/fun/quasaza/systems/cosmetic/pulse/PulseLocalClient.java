/*
 * Fabric client entry point. At startup it clears the CAPE and GRAFFITI selections and attaches a
 * Pulse feature renderer to each living-entity renderer that is a class_1007, then calls
 * PulsePetWorldRenderer.register(). When Pulse is absent, the clears do nothing, but the
 * registration step for a matching renderer throws IllegalStateException.
 */
package fun.quasaza.systems.cosmetic.pulse;

import java.lang.reflect.Constructor;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.rendering.v1.LivingEntityFeatureRendererRegistrationCallback;
import net.minecraft.class_1007;
import net.minecraft.class_3883;
import net.minecraft.class_3887;

@SuppressWarnings("deprecation")
public final class PulseLocalClient implements ClientModInitializer {
    @Override
    public void onInitializeClient() {
        // Start with no CAPE or GRAFFITI selection.
        PulseCosmeticBridge.clear("CAPE");
        // clear() saves the selection after each removal, so the cleared state persists.
        PulseCosmeticBridge.clear("GRAFFITI");
        LivingEntityFeatureRendererRegistrationCallback.EVENT.register(
                (entityType, entityRenderer, registrationHelper, context) -> {
                    // Other renderers are skipped; the Object cast allows the instanceof test
                    // against class_1007.
                    if (!((Object) entityRenderer instanceof class_1007))
                        return;
                    try {
                        Class<?> renderer = Class.forName(
                                "dev.pulse.cosmetics.PulseCosmeticsFeatureRenderer");
                        Constructor<?> constructor =
                                renderer.getConstructor(class_3883.class);
                        // The feature renderer comes from a constructor taking class_3883, with
                        // the entity renderer itself as the argument, and is cast to class_3887
                        // for registration.
                        registrationHelper.register((class_3887) constructor.newInstance(
                                entityRenderer));
                    } catch (ReflectiveOperationException ex) {
                        throw new IllegalStateException(
                                "Unable to start the embedded Pulse cosmetic renderer", ex);
                    }
                });
        PulsePetWorldRenderer.register();
    }
}
