package dev.pulse.cosmetics;

import com.mojang.authlib.GameProfile;

import java.net.InetSocketAddress;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Optional;
import java.util.UUID;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.class_1041;
import net.minecraft.class_2535;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_320;
import net.minecraft.class_634;
import net.minecraft.class_638;
import net.minecraft.class_642;
import net.minecraft.class_745;
import net.minecraft.class_746;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.glfw.GLFW;

import stubs.OutsideServices;

import static org.junit.jupiter.api.Assertions.*;

/** The other direction of CosmeticsScreenTest's publish: a selection another client posts reaches this one. */
class PulseOnlineCosmeticsTest {
    @TempDir
    Path dir;

    @Test
    void anotherClientsSelectionReachesThisOneThroughTheCosmeticsService() throws Exception {
        Files.writeString(dir.resolve("none.json"), "{}");
        OutsideServices services = new OutsideServices(0, dir.resolve("none.json"), dir, dir.resolve("none.json"));
        services.start();
        String api = "http://127.0.0.1:" + services.port();
        System.setProperty("pulse.cosmetics.api", api);
        System.setProperty("minecraft.gameDir", dir.toString());
        assertTrue(GLFW.glfwInit());
        UUID me = UUID.randomUUID(), other = UUID.randomUUID();
        class_310 client = new class_310(new class_1041(854, 480, "test"), new class_320("Player", me, "0", Optional.empty(), Optional.empty(), class_320.class_321.field_1990));
        new PulseCosmeticsClient().onInitializeClient();
        // On a server with the other player, as stubs.game.Game's join and spawn commands set it up.
        class_642 server = new class_642("play.example", "play.example", class_642.class_8678.field_45613);
        class_638 world = new class_638(class_2960.method_60655("minecraft", "overworld"));
        class_746 player = new class_746(world, new GameProfile(me, "Player"), new class_634(world, new class_2535(InetSocketAddress.createUnresolved("play.example", 25565)), server));
        world.method_53875(player);
        world.method_53875(new class_745(world, new GameProfile(other, "Other")));
        client.joinWorld(world, player, server);

        // The other client's mod posts its hat 48 as PulseOnlineCosmetics posts a local state.
        HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(api + "/api/cosmetics/state")).POST(HttpRequest.BodyPublishers.ofString(
                "{\"clientId\":\"other\",\"playerUuid\":\"" + other + "\",\"source\":\"pulse\",\"cosmetic\":\"-1|-1|48|-1|-1\",\"equipped\":true}")).build(),
                HttpResponse.BodyHandlers.ofString());
        for (long end = System.currentTimeMillis() + 10_000L; !CosmeticCatalog.byId(48).equals(PulseOnlineCosmetics.getInstance().entryFor(other, CosmeticCategory.HAT)); Thread.sleep(50L)) {
            assertTrue(System.currentTimeMillis() < end, "timed out");
            ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(client);
            client.method_1523(true);
        }
    }
}
