// Stand-in for Minecraft 1.21.4 class_634 (ClientPlayNetworkHandler): the world, the tab list, the connection; what the client sends is kept in order and printed as it goes ("[SENT] ...").
package net.minecraft;

import com.mojang.authlib.GameProfile;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class class_634 {
    private class_638 field_3699;
    private final class_2535 connection;
    private final class_642 serverInfo;
    private final Map<UUID, class_640> playerListEntries = new LinkedHashMap<>();
    public final List<Object> sent = new ArrayList<>() {
        @Override
        public boolean add(Object message) {
            System.out.println("[SENT] " + message);
            return super.add(message);
        }
    };

    public class_634(class_638 world, class_2535 connection, class_642 serverInfo) {
        this.field_3699 = world;
        this.connection = connection;
        this.serverInfo = serverInfo;
    }

    public class_2535 method_48296() { return connection; }
    public class_642 method_45734() { return serverInfo; }

    public Collection<class_640> method_2880() { return playerListEntries.values(); }
    public Collection<class_640> method_45732() { return playerListEntries.values(); }
    public class_640 method_2871(UUID uuid) { return playerListEntries.get(uuid); }
    // The server's player list update: a player who joined.
    public void addListEntry(GameProfile profile) { playerListEntries.put(profile.getId(), new class_640(profile, 0, null)); }

    /**
     * Nothing reaches the connection here; Minecraft sends chat as signed chat-message packets and
     * commands as command packets rather than slash-prefixed strings.
     */
    public void method_52787(class_2596 packet) { sent.add(packet); }
    public void method_45729(String message) { sent.add(message); }
    public void method_45730(String command) { sent.add("/" + command); }

    public void method_11148(class_2663 packet) {
        class_1297 entity = packet.method_11469(field_3699);
        if (entity != null) entity.method_5711(packet.method_11470());
    }

    public void method_49034(class_8143 packet) {
        class_1297 entity = field_3699.method_8469(packet.comp_1267());
        // Always builds a generic damage source; Minecraft builds it from the packet's damage
        // type, source entities and position.
        if (entity != null) entity.method_48922(new class_1282("generic", field_3699.method_8469(packet.comp_1269())));
    }
}
