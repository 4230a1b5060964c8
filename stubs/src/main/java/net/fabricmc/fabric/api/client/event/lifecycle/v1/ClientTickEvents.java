// Stand-in for Fabric API's ClientTickEvents: the end-of-client-tick listener list.
package net.fabricmc.fabric.api.client.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_310;

public final class ClientTickEvents {
    public static final Event<EndTick> END_CLIENT_TICK = new Event<>(listeners -> client -> {
        for (EndTick listener : listeners) listener.onEndTick(client);
    });

    private ClientTickEvents() {}

    @FunctionalInterface
    public interface EndTick {
        void onEndTick(class_310 client);
    }
}
