// Stand-in for Minecraft 1.21.4 class_641 (ServerList): the saved multiplayer servers, kept as JSON in <gameDir>/servers.json; hidden entries are not saved.
package net.minecraft;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

public class class_641 {
    private final class_310 client;
    private final List<class_642> servers = new ArrayList<>();
    private final List<class_642> hiddenServers = new ArrayList<>();

    public class_641(class_310 client) {
        this.client = client;
    }

    private Path file() { return client.field_1697.toPath().resolve("servers.json"); }

    public void method_2981() {
        servers.clear();
        hiddenServers.clear();
        if (!Files.isRegularFile(file())) return;
        try {
            // Every entry loads here as a visible server, and an entry without a name or ip ends
            // the load; Minecraft's reads an NBT servers.dat, where an entry flagged as hidden
            // goes back to the hidden list.
            for (var element : new Gson().fromJson(Files.readString(file(), StandardCharsets.UTF_8), JsonArray.class)) {
                JsonObject entry = element.getAsJsonObject();
                servers.add(new class_642(entry.get("name").getAsString(), entry.get("ip").getAsString(), class_642.class_8678.field_45613));
            }
        } catch (IOException | RuntimeException e) {
            System.err.println("Couldn't load server list: " + e);
        }
    }

    public void method_2987() {
        JsonArray array = new JsonArray();
        for (class_642 server : servers) {
            JsonObject entry = new JsonObject();
            entry.addProperty("name", server.field_3752);
            entry.addProperty("ip", server.field_3761);
            array.add(entry);
        }
        try {
            Files.createDirectories(file().toAbsolutePath().getParent());
            Files.writeString(file(), array.toString(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            System.err.println("Couldn't save server list: " + e);
        }
    }

    public class_642 method_2982(int index) { return servers.get(index); }

    public int method_2984() { return servers.size(); }

    public void method_2983(class_642 server) {
        if (!servers.remove(server)) hiddenServers.remove(server);
    }

    public void method_2988(class_642 server, boolean hidden) {
        (hidden ? hiddenServers : servers).add(server);
    }

    public void method_2985(int first, int second) {
        class_642 moved = servers.get(first);
        servers.set(first, servers.get(second));
        servers.set(second, moved);
        method_2987();
    }
}
