/*
 * Starts OutsideServices with port 0, keeping its files in a JUnit temp directory and reading the
 * port it actually got back through services.port(). It points the game directory and the
 * pulse.cosmetics.api property at these, builds a client, initializes the mod, joins a world
 * through a class_642 server entry for SERVER, and fires one end-of-tick event. Both tests share
 * that static client. Each opens a CosmeticsScreen and clicks a button by label. One test checks
 * the saved config and the service's query endpoint; the other checks the vertices drawn through
 * the world render event.
 */
package dev.pulse.cosmetics;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents;
import net.minecraft.*;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.glfw.GLFW;
import stubs.OutsideServices;
import net.fabricmc.fabric.impl.client.rendering.WorldRenderContextImpl;

import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Predicate;

import static org.junit.jupiter.api.Assertions.*;

/** The standalone mod in-process, on a multiplayer server, against the cosmetics service stand-in on loopback. */
class CosmeticsScreenTest {
	private static final String SERVER = "play.example.org";
	@TempDir
	static Path dir;
	static OutsideServices services;
	static class_310 client;

	@BeforeAll
	static void start() throws Exception {
		services = new OutsideServices(0, dir.resolve("sync.json"), dir, dir.resolve("events.json"));
		services.start();
		// Set before class_310 and PulseCosmeticsClient are created, so anything they read at
		// startup sees the temp directory and the loopback service.
		System.setProperty("minecraft.gameDir", dir.toString());
		System.setProperty("pulse.cosmetics.api", "http://127.0.0.1:" + services.port());
		assertTrue(GLFW.glfwInit());
		client = new class_310(new class_1041(854, 480, "test"),
				new class_320("Player", UUID.randomUUID(), "0", Optional.empty(), Optional.empty(), class_320.class_321.field_1990));
		new PulseCosmeticsClient().onInitializeClient();
		class_642 server = new class_642(SERVER, SERVER, class_642.class_8678.field_45613);
		class_638 world = new class_638(class_2960.method_60655("minecraft", "overworld"));
		class_746 player = new class_746(world, new GameProfile(client.method_1548().method_44717(), "Player"),
				new class_634(world, new class_2535(InetSocketAddress.createUnresolved(SERVER, 25565)), server));
		world.method_53875(player);
		client.joinWorld(world, player, server);
		// One end-of-tick pass runs whatever the mod registered on ClientTickEvents before any
		// test starts.
		ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(client);
	}

	@AfterAll
	static void stop() {
		services.stop();
	}

	@Test
	void aSelectionIsSavedAndPublished() throws Exception {
		client.method_1507(new CosmeticsScreen(CosmeticCategory.WINGS, 0));
		click("82 - Chains");
		// The choice must be persisted under the "wings" key in config/pulse_cosmetics.json inside
		// the temp game directory.
		assertEquals(82, JsonParser.parseString(Files.readString(dir.resolve("config/pulse_cosmetics.json"))).getAsJsonObject().get("wings").getAsInt());
		JsonObject query = new JsonObject();
		JsonArray players = new JsonArray();
		players.add(client.field_1724.method_5667().toString());
		query.add("playerUuids", players);
		// The body is {"playerUuids": [uuid]}; the wait ends once exactly one state comes back and
		// its cosmetic string starts with "82|", since the selection reaches the service
		// asynchronously.
		await("/api/cosmetics/query", query, "states", states -> states.size() == 1
				&& states.get(0).getAsJsonObject().get("cosmetic").getAsString().startsWith("82|"));
	}

	@Test
	void aSelectedPetIsDrawnBesideThePlayer() {
		client.method_1507(new CosmeticsScreen(CosmeticCategory.PET, 0));
		click("81 - Pet");
		// Counts the vertices PetWorldRenderer draws after the entities, as the host's world render events ask it to.
		int[] vertices = {0};
		// Every call returns the proxy itself, so chained vertex calls keep going, and only calls
		// named method_22918 are counted.
		class_4588 counter = (class_4588) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {class_4588.class},
				(proxy, method, args) -> {
					if (method.getName().equals("method_22918")) vertices[0]++;
					return proxy;
				});
		// layer -> counter hands the same counter to every render layer, so vertices from all
		// layers add up to one total.
		WorldRenderEvents.AFTER_ENTITIES.invoker().afterEntities(new WorldRenderContextImpl(new class_4587(), client.method_61966(),
				client.field_1773.method_19418(), layer -> counter, null));
		assertTrue(vertices[0] > 0, "the pet's model is drawn");
	}

	/**
	 * Takes the first class_339 child whose message ends with the label and presses mouse button 0
	 * two pixels inside its top-left corner; fails the test if none matches.
	 */
	private static void click(String label) {
		for (var child : client.field_1755.method_25396()) {
			if (child instanceof class_339 button && button.method_25369().getString().endsWith(label)) {
				client.field_1755.method_25402(button.method_46426() + 2, button.method_46427() + 2, 0);
				return;
			}
		}
		fail("no button " + label);
	}

	/**
	 * Polls up to 100 times, 50 ms apart (about five seconds), with a fresh HttpClient each time,
	 * stopping early once the predicate holds. The final assertion re-tests the last reply and
	 * prints it on failure.
	 */
	private static void await(String path, JsonObject body, String field, Predicate<JsonArray> expected) throws Exception {
		HttpRequest request = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + services.port() + path))
				.POST(HttpRequest.BodyPublishers.ofString(body.toString())).build();
		JsonArray last = null;
		for (int i = 0; i < 100 && (last == null || !expected.test(last)); i++, Thread.sleep(50)) {
			String reply = HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString()).body();
			last = JsonParser.parseString(reply).getAsJsonObject().getAsJsonArray(field);
		}
		assertTrue(expected.test(last), path + " " + last);
	}
}
