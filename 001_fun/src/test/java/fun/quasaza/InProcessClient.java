/*
 * Sets up the client inside the test's JVM. serve starts local services and sets the address
 * properties; client builds the client object on a GLFW window; start combines both with the mod's
 * entrypoints and the started event. The static fields hold what was last set up and are shared by
 * join, spawn and tick, so client or start must run first, and later calls act on that instance.
 * tick drives one tick and one frame by hand, and until repeats it while waiting on work from
 * other threads.
 */
package fun.quasaza;

import com.mojang.authlib.GameProfile;
import fun.quasaza.systems.cosmetic.pulse.PulseLocalClient;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.class_1041;
import net.minecraft.class_2535;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_320;
import net.minecraft.class_634;
import net.minecraft.class_638;
import net.minecraft.class_745;
import net.minecraft.class_746;

import org.lwjgl.glfw.GLFW;

import stubs.OutsideServices;

/**
 * The client started in the test's JVM as stubs.game.Game starts it (no mixins). start: with the game dir in dir/game,
 * the mod's entrypoints, and every outside address of the README's table on a stubs.OutsideServices that answers from
 * dir/sync.json, dir/images and dir/events.json.
 */
public final class InProcessClient {
    public static OutsideServices services;
    public static Path syncReply;
    public static class_310 client;

    private InProcessClient() {
    }

    public static class_310 start(Path dir) throws Exception {
        serve(dir);
        // serve runs first, so the address properties are already set when the entrypoints and the
        // started event run.
        client(dir.resolve("game"), 1000, 600);
        new Enough().onInitializeClient();
        new PulseLocalClient().onInitializeClient();
        ClientLifecycleEvents.CLIENT_STARTED.invoker().onClientStarted(client);
        return client;
    }

    /** Starts the stubs.OutsideServices and points every outside address at it. */
    public static void serve(Path dir) throws Exception {
        syncReply = dir.resolve("sync.json");
        // The sync answer starts as "{}" and events as "[]". A test may overwrite syncReply
        // afterwards, as HostLoaderJobsTest does.
        Files.writeString(syncReply, "{}");
        Files.createDirectories(dir.resolve("images"));
        Files.writeString(dir.resolve("events.json"), "[]");
        // The base address below is built from port() after start, not from this first argument.
        services = new OutsideServices(0, syncReply, dir.resolve("images").toAbsolutePath(), dir.resolve("events.json"));
        services.start();
        String base = "http://127.0.0.1:" + services.port();
        System.setProperty("quasaza.sync.api", base + "/sync");
        System.setProperty("quasaza.funtimeEvents.api", base + "/events-api");
        System.setProperty("quasaza.backgrounds.api", base + "/backgrounds/");
        System.setProperty("quasaza.previews.api", base + "/preview/");
        System.setProperty("quasaza.translate.api", base + "/translate");
        // The cosmetics address gets the bare base, while every other property adds its own path
        // to it.
        System.setProperty("pulse.cosmetics.api", base);
    }

    /** A bare client on gameDir as the host builds it: no outside services, no entrypoints. */
    public static class_310 client(Path gameDir) {
        return client(gameDir, 854, 480);
    }

    private static class_310 client(Path gameDir, int width, int height) {
        // The game dir is set as a system property before the client object is built.
        System.setProperty("minecraft.gameDir", gameDir.toString());
        if (!GLFW.glfwInit()) throw new IllegalStateException("GLFW could not start (no display?)");
        UUID id = UUID.nameUUIDFromBytes("OfflinePlayer:Player".getBytes(StandardCharsets.UTF_8));
        return client = new class_310(new class_1041(width, height, "test"), new class_320("Player", id, "0", Optional.empty(), Optional.empty(), class_320.class_321.field_1990));
    }

    /** Joins a fresh overworld as the local player (in the world, with its own network handler). */
    public static class_746 join() {
        class_638 world = new class_638(class_2960.method_60655("minecraft", "overworld"));
        class_746 player = new class_746(world, new GameProfile(client.method_1548().method_44717(), "Player"),
                new class_634(world, new class_2535(InetSocketAddress.createUnresolved("local", 25565)), null));
        // The player is added to the world before joinWorld hands both to the client.
        world.method_53875(player);
        client.joinWorld(world, player, null);
        return player;
    }

    /** Another player, in the world at 2,0,2. */
    public static class_745 spawn(String name) {
        // Adds to client.field_1687 the same way join adds its player to its world, so join has to
        // come first. A random UUID makes every call a different player, even with the same name.
        class_745 other = new class_745(client.field_1687, new GameProfile(UUID.randomUUID(), name));
        other.method_5808(2, 0, 2, 0, 0);
        client.field_1687.method_53875(other);
        return other;
    }

    /** One client tick, then one frame (which runs what other threads queued on the client); returns the frame's text. */
    public static List<String> tick() {
        // Only a screen that is open gets its own tick call.
        if (client.field_1755 != null) client.field_1755.method_25393();
        client.field_1705.method_1821(false);
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(client);
        client.method_1523(true);
        // copyOf returns an unmodifiable snapshot, so frames drawn later cannot change the list
        // returned.
        return List.copyOf(client.field_1772.drawnText());
    }

    /** Ticks 20 times a second until done holds; fails after 10 s. */
    public static void until(BooleanSupplier done) throws InterruptedException {
        // The condition is checked before each tick, so one that is already true returns at once.
        // With 50 ms sleeps, the 10 s allow at most about 200 ticks.
        for (long end = System.currentTimeMillis() + 10_000L; !done.getAsBoolean(); Thread.sleep(50L)) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            tick();
        }
    }
}
