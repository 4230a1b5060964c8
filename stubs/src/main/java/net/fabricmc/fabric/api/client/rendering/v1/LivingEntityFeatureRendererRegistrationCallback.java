// Stand-in for Fabric API's LivingEntityFeatureRendererRegistrationCallback: the listener list fired for each living-entity renderer built.
package net.fabricmc.fabric.api.client.rendering.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_10042;
import net.minecraft.class_3887;
import net.minecraft.class_922;

@FunctionalInterface
public interface LivingEntityFeatureRendererRegistrationCallback {
    Event<LivingEntityFeatureRendererRegistrationCallback> EVENT = new Event<>(listeners -> (entityType, entityRenderer, registrationHelper, context) -> {
        for (LivingEntityFeatureRendererRegistrationCallback listener : listeners) listener.registerRenderers(entityType, entityRenderer, registrationHelper, context);
    });

    // The entity type and the renderer factory context are not modelled here: the project never reads them.
    void registerRenderers(Object entityType, class_922<?, ?, ?> entityRenderer, RegistrationHelper registrationHelper, Object context);

    interface RegistrationHelper {
        void register(class_3887<? extends class_10042, ?> featureRenderer);
    }
}
