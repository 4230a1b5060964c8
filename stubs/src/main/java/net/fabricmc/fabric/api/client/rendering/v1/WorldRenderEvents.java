// Stand-in for Fabric API's WorldRenderEvents: listener lists fired at points of the world render.
package net.fabricmc.fabric.api.client.rendering.v1;

import net.fabricmc.fabric.api.event.Event;

public final class WorldRenderEvents {
    public static final Event<BeforeEntities> BEFORE_ENTITIES = new Event<>(listeners -> context -> {
        for (BeforeEntities listener : listeners) listener.beforeEntities(context);
    });
    public static final Event<AfterEntities> AFTER_ENTITIES = new Event<>(listeners -> context -> {
        for (AfterEntities listener : listeners) listener.afterEntities(context);
    });
    public static final Event<Last> LAST = new Event<>(listeners -> context -> {
        for (Last listener : listeners) listener.onLast(context);
    });

    private WorldRenderEvents() {}

    @FunctionalInterface
    public interface BeforeEntities {
        void beforeEntities(WorldRenderContext context);
    }

    @FunctionalInterface
    public interface AfterEntities {
        void afterEntities(WorldRenderContext context);
    }

    @FunctionalInterface
    public interface Last {
        void onLast(WorldRenderContext context);
    }
}
