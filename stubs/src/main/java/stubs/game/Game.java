// Host example standing in for Minecraft's main loop: starts the mod's client entrypoints, keeps a real GLFW window,
// runs ticks and frames, and takes the player's input as commands from standard input, one a line (README, Start).
package stubs.game;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.authlib.GameProfile;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.Optional;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientWorldEvents;
import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents;
import net.minecraft.class_1041;
import net.minecraft.class_2338;
import net.minecraft.class_2535;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_320;
import net.minecraft.class_332;
import net.minecraft.class_408;
import net.minecraft.class_4184;
import net.minecraft.class_425;
import net.minecraft.class_442;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_4604;
import net.minecraft.class_634;
import net.minecraft.class_638;
import net.minecraft.class_642;
import net.minecraft.class_745;
import net.minecraft.class_746;
import net.minecraft.class_9779;
import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.lwjgl.glfw.GLFW;

public final class Game {
    private static final Pattern PLAYER_CHAT = Pattern.compile("<(\\w+)> .*");
    private static class_310 client;
    private static long window;
    private static class_425 splash;
    private static long lastTick;

    public record Context(class_4587 matrixStack, class_9779 tickCounter, class_4184 camera, class_4597 consumers, class_4604 frustum)
            implements WorldRenderContext {
    }

    public static void main(JsonObject mod, String[] args) throws Exception {
        if (!GLFW.glfwInit()) throw new IllegalStateException("GLFW could not start (no display?)");
        String name = "Player";
        class_1041 win = new class_1041(854, 480, "Minecraft 1.21.4");
        window = win.method_4490();
        client = new class_310(win, new class_320(name, offlineId(name), "0", Optional.empty(), Optional.empty(), class_320.class_321.field_1990));
        GLFW.glfwSetKeyCallback(window, client.field_1774::method_1466);
        GLFW.glfwSetCharModsCallback(window, client.field_1774::method_1457);
        GLFW.glfwSetCursorPosCallback(window, client.field_1729::method_1600);
        GLFW.glfwSetMouseButtonCallback(window, client.field_1729::method_1601);
        GLFW.glfwSetScrollCallback(window, client.field_1729::method_1598);
        for (JsonElement entrypoint : mod.getAsJsonObject("entrypoints").getAsJsonArray("client")) {
            ((ClientModInitializer) Class.forName(entrypoint.getAsString()).getDeclaredConstructor().newInstance()).onInitializeClient();
        }
        ClientLifecycleEvents.CLIENT_STARTED.invoker().onClientStarted(client);
        class_425.method_18819(client.method_1531());
        splash = new class_425();
        client.method_1507(new class_442());
        frame();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; client.isRunning() && (line = in.readLine()) != null; ) command(line.strip());
        ClientLifecycleEvents.CLIENT_STOPPING.invoker().onClientStopping(client);
        GLFW.glfwDestroyWindow(window);
        GLFW.glfwTerminate();
        System.exit(0);
    }

    private static void command(String line) throws Exception {
        String[] parts = line.split(" ", 2);
        String arg = parts.length > 1 ? parts[1] : "";
        String[] args = arg.split(" ");
        switch (parts[0]) {
            case "tick" -> {
                for (int i = Integer.parseInt(arg); i > 0; i--) {
                    tick();
                    frame();
                }
                return;
            }
            case "key" -> key(arg.matches("\\d+") ? Integer.parseInt(arg) : GLFW.class.getField("GLFW_KEY_" + arg).getInt(null));
            case "type" -> arg.codePoints().forEach(c -> client.field_1774.method_1457(window, c, 0));
            case "chat" -> {
                client.method_1507(new class_408(""));
                frame();
                arg.codePoints().forEach(c -> client.field_1774.method_1457(window, c, 0));
                key(GLFW.GLFW_KEY_ENTER);
            }
            case "click" -> {
                int button = args.length > 2 ? Integer.parseInt(args[2]) : GLFW.GLFW_MOUSE_BUTTON_LEFT;
                moveTo(args);
                client.field_1729.method_1601(window, button, GLFW.GLFW_PRESS, 0);
                client.field_1729.method_1601(window, button, GLFW.GLFW_RELEASE, 0);
            }
            case "scroll" -> {
                moveTo(args);
                client.field_1729.method_1598(window, 0.0, Double.parseDouble(args[2]));
            }
            case "press", "release" -> {
                int code = args[0].matches("\\d+") ? Integer.parseInt(args[0]) : GLFW.class.getField("GLFW_KEY_" + args[0]).getInt(null);
                client.field_1774.method_1466(window, code, GLFW.glfwGetKeyScancode(code), parts[0].equals("press") ? GLFW.GLFW_PRESS : GLFW.GLFW_RELEASE, 0);
            }
            case "look" -> {
                class_746 player = client.field_1724;
                player.method_5808(player.method_23317(), player.method_23318(), player.method_23321(), Float.parseFloat(args[0]), Float.parseFloat(args[1]));
            }
            case "move" -> client.field_1724.walkTarget = new class_243(Double.parseDouble(args[0]), Double.parseDouble(args[1]), Double.parseDouble(args[2]));
            case "block" -> client.field_1687.blocks.put(new class_2338(Integer.parseInt(args[0]), Integer.parseInt(args[1]), Integer.parseInt(args[2])), new class_2680(false));
            case "join" -> join(arg.isEmpty() ? null : arg);
            case "spawn" -> {
                class_745 other = new class_745(client.field_1687, new GameProfile(offlineId(args[0]), args[0]));
                other.method_5808(Double.parseDouble(args[1]), Double.parseDouble(args[2]), Double.parseDouble(args[3]), 0.0F, 0.0F);
                client.field_1687.method_53875(other);
            }
            case "say" -> {
                class_2561 text = class_2561.method_43470(arg);
                client.field_1705.method_1743().method_1812(text);
                Matcher chat = PLAYER_CHAT.matcher(arg);
                if (chat.matches()) {
                    GameProfile sender = new GameProfile(offlineId(chat.group(1)), chat.group(1));
                    ClientReceiveMessageEvents.CHAT.invoker().onReceiveChatMessage(text, null, sender, null, Instant.now());
                } else {
                    ClientReceiveMessageEvents.GAME.invoker().onReceiveGameMessage(text, false);
                }
            }
            case "screen" -> {
                System.out.println("[SCREEN] " + (client.field_1755 == null ? "none" : client.field_1755.getClass().getName()));
                for (String text : client.field_1772.drawnText()) if (!text.isBlank()) System.out.println("[SCREEN]   " + text);
                return;
            }
            case "quit" -> client.method_1592();
            case "" -> {
            }
            default -> System.out.println("unknown command: " + line);
        }
        frame();
    }

    private static void key(int code) {
        int scancode = GLFW.glfwGetKeyScancode(code);
        client.field_1774.method_1466(window, code, scancode, GLFW.GLFW_PRESS, 0);
        client.field_1774.method_1466(window, code, scancode, GLFW.GLFW_RELEASE, 0);
    }

    // X Y are scaled (GUI) coordinates; the mouse takes framebuffer pixels.
    private static void moveTo(String[] args) {
        class_1041 win = client.method_22683();
        double scale = win.method_4489() / (double) win.method_4486();
        client.field_1729.method_1600(window, Double.parseDouble(args[0]) * scale, Double.parseDouble(args[1]) * scale);
    }

    // A stand-in world with the local player; SERVER names a multiplayer server, none is singleplayer.
    private static void join(String server) {
        class_642 entry = server == null ? null : new class_642(server, server, class_642.class_8678.field_45613);
        class_638 world = new class_638(class_2960.method_60655("minecraft", "overworld"));
        class_634 handler = new class_634(world, new class_2535(InetSocketAddress.createUnresolved(server == null ? "local" : server, 25565)), entry);
        class_320 session = client.method_1548();
        class_746 player = new class_746(world, new GameProfile(session.method_44717(), session.method_1676()), handler);
        world.method_53875(player);
        client.joinWorld(world, player, entry);
        client.method_1507(null);
        ClientWorldEvents.AFTER_CLIENT_WORLD_CHANGE.invoker().afterWorldChange(client, world);
    }

    // One client tick, at most 20 a second as in Minecraft.
    private static void tick() throws InterruptedException {
        long wait = lastTick + 50L - System.currentTimeMillis();
        if (wait > 0L) Thread.sleep(wait);
        lastTick = System.currentTimeMillis();
        if (client.field_1755 != null) client.field_1755.method_25393();
        client.tickPlayer();
        client.field_1705.method_1821(false);
        client.field_1713.method_3057();
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(client);
    }

    // One frame: the client's frame (world, HUD, screen), then in a world the world render events and the HUD callback
    // with this frame's camera, then the splash while it lasts.
    private static void frame() {
        GLFW.glfwPollEvents();
        client.method_1523(true);
        class_9779 tickCounter = client.method_61966();
        class_332 context = new class_332(client, client.method_22940().method_23000());
        if (client.field_1687 != null) {
            renderWorldEvents(tickCounter);
            HudRenderCallback.EVENT.invoker().onHudRender(context, tickCounter);
        }
        if (splash != null) {
            splash.method_25394(context, 0, 0, tickCounter.method_60637(true));
            if (splash.isDone()) splash = null;
        }
        GLFW.glfwSwapBuffers(window);
    }

    private static void renderWorldEvents(class_9779 tickCounter) {
        class_4184 camera = client.field_1773.method_19418();
        Quaternionf view = camera.method_23767().conjugate(new Quaternionf());
        class_4587 matrices = new class_4587();
        matrices.method_22907(view);
        class_4604 frustum = new class_4604(new Matrix4f().rotation(view), client.field_1773.method_22973(client.field_1690.method_41808().method_41753()));
        class_243 pos = camera.method_19326();
        frustum.method_23088(pos.field_1352, pos.field_1351, pos.field_1350);
        Context context = new Context(matrices, tickCounter, camera, client.method_22940().method_23000(), frustum);
        WorldRenderEvents.BEFORE_ENTITIES.invoker().beforeEntities(context);
        WorldRenderEvents.AFTER_ENTITIES.invoker().afterEntities(context);
        WorldRenderEvents.LAST.invoker().onLast(context);
    }

    private static UUID offlineId(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }
}
