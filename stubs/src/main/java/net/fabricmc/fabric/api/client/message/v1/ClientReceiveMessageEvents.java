// Stand-in for Fabric API's ClientReceiveMessageEvents: listener lists for received game and chat messages.
package net.fabricmc.fabric.api.client.message.v1;

import com.mojang.authlib.GameProfile;
import java.time.Instant;
import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_2561;

public final class ClientReceiveMessageEvents {
    public static final Event<Game> GAME = new Event<>(listeners -> (message, overlay) -> {
        for (Game listener : listeners) listener.onReceiveGameMessage(message, overlay);
    });
    public static final Event<Chat> CHAT = new Event<>(listeners -> (message, signedMessage, sender, params, timestamp) -> {
        for (Chat listener : listeners) listener.onReceiveChatMessage(message, signedMessage, sender, params, timestamp);
    });

    private ClientReceiveMessageEvents() {}

    @FunctionalInterface
    public interface Game {
        void onReceiveGameMessage(class_2561 message, boolean overlay);
    }

    // The signed message and the message type parameters are not modelled here: the project never reads them.
    @FunctionalInterface
    public interface Chat {
        void onReceiveChatMessage(class_2561 message, Object signedMessage, GameProfile sender, Object params, Instant receptionTimestamp);
    }
}
