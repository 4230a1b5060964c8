// Stand-in for Minecraft 1.21.4 class_898 (EntityRenderDispatcher): picks the renderer for an entity: players get the player renderer, dropped items the item entity renderer, others a plain one.
package net.minecraft;

import net.fabricmc.fabric.api.client.rendering.v1.LivingEntityFeatureRendererRegistrationCallback;

public class class_898 {
    private class_1007 playerRenderer;
    private final class_916 itemRenderer = new class_916();
    private final class_897<class_1297, class_10017> entityRenderer = new class_897<>() {
        @Override
        public class_10017 method_55269() { return new class_10017(); }
    };

    @SuppressWarnings("unchecked")
    public <E extends class_1297> class_897<? super E, ?> method_3953(E entity) {
        if (entity instanceof class_1542) return (class_897<? super E, ?>) (class_897<?, ?>) itemRenderer;
        if (!(entity instanceof class_742)) return entityRenderer;
        // Built on first use, after the mods' entrypoints; each built living-entity renderer fires the feature callback.
        if (playerRenderer == null) {
            playerRenderer = new class_1007();
            // Entity type and renderer context reach the callback as null, where Fabric passes the
            // player entity type and the renderer factory context.
            LivingEntityFeatureRendererRegistrationCallback.EVENT.invoker().registerRenderers(null, playerRenderer, feature -> playerRenderer.field_4738.add((class_3887<class_10055, class_591>) feature), null);
        }
        return (class_897<? super E, ?>) (class_897<?, ?>) playerRenderer;
    }
}
