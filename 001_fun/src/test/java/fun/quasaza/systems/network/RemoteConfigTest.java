/*
 * Checks how the client reacts to the remote sync service, in one shared in-process client. It
 * covers the request body the client sends and replies that block the client, ban it or require an
 * update, block a module, or push servers into the saved list. reply writes the next answer to
 * InProcessClient.syncReply and asks RemoteConfig for an immediate sync. until then waits for the
 * effect, since it need not be applied by the time reply returns.
 */
package fun.quasaza.systems.network;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import fun.quasaza.InProcessClient;
import fun.quasaza.systems.modules.Module;
import fun.quasaza.systems.modules.api.ModuleManager;
import fun.quasaza.ui.gate.GateScreen;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_310;
import net.minecraft.class_442;
import net.minecraft.class_500;
import net.minecraft.class_641;
import net.minecraft.class_642;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static fun.quasaza.InProcessClient.until;
import static org.junit.jupiter.api.Assertions.*;

class RemoteConfigTest {
    @TempDir
    static Path dir;
    static class_310 client;

    @BeforeAll
    static void start() throws Exception {
        client = InProcessClient.start(dir);
    }

    @Test
    void syncRequestCarriesHwidUsernameAndModules() throws Exception {
        // The first request leaves before the modules are registered; the first tick asks for another.
        until(() -> InProcessClient.services.syncRequests.stream().anyMatch(body -> body.contains("\"id\":\"zoom\"")));
        JsonObject request = JsonParser.parseString(InProcessClient.services.syncRequests.stream()
                .filter(body -> body.contains("\"id\":\"zoom\"")).findFirst().orElseThrow()).getAsJsonObject();
        // The hwid is 64 lower-case hex characters and equals what HwidUtil.get returns.
        assertTrue(request.get("hwid").getAsString().matches("[0-9a-f]{64}"));
        assertEquals(HwidUtil.get(), request.get("hwid").getAsString());
        // Player is the user name the in-process client runs with.
        assertEquals("Player", request.get("username").getAsString());
        List<String> modules = new ArrayList<>();
        for (JsonElement module : request.getAsJsonArray("modules")) modules.add(module.getAsJsonObject().get("id").getAsString());
        // containsAll allows other modules and any order in the list.
        assertTrue(modules.containsAll(List.of("zoom", "fullbright", "configs")));
    }

    @Test
    void blockClientOpensGateFromTitleScreenAndLiftingItReturns() throws Exception {
        // The test starts from class_442, so it can check that lifting the block returns to that
        // screen.
        client.method_1507(new class_442());
        reply("{\"block_client\":true,\"block_message\":\"Closed for tests\"}");
        until(() -> client.field_1755 instanceof GateScreen);
        // tick returns the text drawn during one tick; the block message has to be among it.
        assertTrue(String.join("\n", InProcessClient.tick()).contains("Closed for tests"));
        reply("{}");
        until(() -> client.field_1755 instanceof class_442);
    }

    @Test
    void blockedModuleIsSwitchedOffAndHidden() throws Exception {
        Module zoom = ModuleManager.getInstance().getById("zoom");
        zoom.setEnabledSilent(true);
        // The module is switched on first, so the reply has to switch it off rather than find it
        // already off.
        reply("{\"blocked_modules\":[\"zoom\"]}");
        until(() -> !zoom.isEnabled());
        // The module is gone from both the full list and its category's list.
        assertFalse(ModuleManager.getInstance().getModules().contains(zoom));
        assertFalse(ModuleManager.getInstance().getModulesByCategory(zoom.getCategory()).contains(zoom));
    }

    @Test
    void autoServersLandInTheServerListAndOnAnOpenMultiplayerScreen() throws Exception {
        class_641 own = new class_641(client);
        // The user's own server is saved to disk before the reply arrives.
        own.method_2988(new class_642("Mine", "mine.example", class_642.class_8678.field_45613), false);
        own.method_2987();
        reply("{\"auto_servers\":[{\"name\":\"Arena\",\"address\":\"arena.example\"},{\"name\":\"Lobby\",\"address\":\"lobby.example\"}]}");
        // The auto servers come before the user's entry, in reply order.
        until(() -> servers().equals(List.of("Arena arena.example", "Lobby lobby.example", "Mine mine.example")));
        // An open multiplayer screen has its own list edited; an auto server no longer sent leaves, the user's own stays.
        client.method_1507(new class_500(null));
        reply("{\"auto_servers\":[{\"name\":\"Lobby\",\"address\":\"lobby.example\"}]}");
        until(() -> servers().equals(List.of("Lobby lobby.example", "Mine mine.example")));
        String shown = String.join("\n", InProcessClient.tick());
        // Arena, no longer sent, must be absent from the screen's drawn text as well.
        assertTrue(shown.contains("Lobby (lobby.example)") && !shown.contains("Arena"), shown);
    }

    @Test
    void bannedAndUpdateRequiredKeepTheGateWithTheirOwnText() throws Exception {
        client.method_1507(new class_442());
        reply("{\"banned\":true,\"ban_reason\":\"Banned for tests\"}");
        until(() -> client.field_1755 instanceof GateScreen);
        assertTrue(String.join("\n", InProcessClient.tick()).contains("Banned for tests"));
        // Without the ban, the update alone keeps the gate open, now with the update's text.
        reply("{\"update_required\":true,\"update_message\":\"Update for tests\"}");
        // The screen class stays the same from the ban to the update, so the wait polls the drawn
        // text each tick instead.
        until(() -> String.join("\n", InProcessClient.tick()).contains("Update for tests"));
        reply("{}");
        // An empty reply clears both flags, and the title screen comes back.
        until(() -> client.field_1755 instanceof class_442);
    }

    private static void reply(String json) throws Exception {
        Files.writeString(InProcessClient.syncReply, json);
        RemoteConfig.getInstance().requestImmediateSync();
    }

    private static List<String> servers() {
        class_641 list = new class_641(client);
        // The list is read fresh from disk on each call, so the check sees what was written.
        list.method_2981();
        List<String> servers = new ArrayList<>();
        for (int i = 0; i < list.method_2984(); i++) servers.add(list.method_2982(i).field_3752 + " " + list.method_2982(i).field_3761);
        return servers;
    }
}
