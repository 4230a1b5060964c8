// Host example standing in for Minecraft's main loop: starts the mod's client entrypoints, keeps a real GLFW window,
// runs ticks and frames, and takes the player's input as commands from standard input, one a line (README, Start).
package stubs.game;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.systems.RenderSystem;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientWorldEvents;
import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.minecraft.class_1041;
import net.minecraft.class_1293;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.minecraft.class_2487;
import net.minecraft.class_2338;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2535;
import net.minecraft.class_2561;
import net.minecraft.class_2663;
import net.minecraft.class_266;
import net.minecraft.class_269;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_320;
import net.minecraft.class_332;
import net.minecraft.class_3414;
import net.minecraft.class_3419;
import net.minecraft.class_408;
import net.minecraft.class_418;
import net.minecraft.class_4184;
import net.minecraft.class_425;
import net.minecraft.class_442;
import net.minecraft.class_634;
import net.minecraft.class_638;
import net.minecraft.class_642;
import net.minecraft.class_745;
import net.minecraft.class_746;
import net.minecraft.class_7923;
import net.minecraft.class_8143;
import net.minecraft.class_8646;
import org.joml.Matrix4f;
import org.lwjgl.glfw.GLFW;
import org.lwjgl.glfw.GLFWNativeX11;
import org.lwjgl.system.JNI;
import org.lwjgl.system.MemoryStack;
import org.lwjgl.system.linux.X11;
import org.lwjgl.system.linux.XEvent;

public final class Game {
    private static final Pattern PLAYER_CHAT = Pattern.compile("<(\\w+)> .*");
    private static final Pattern WORD = Pattern.compile("\"([^\"]*)\"|(\\S+)");
    // The commands of the world and its server: before `join` there is none.
    private static final Set<String> WORLD_COMMANDS = Set.of("look", "block", "break", "spawn", "say", "give", "effect", "cooldown",
            "hurt", "burn", "weather", "portal", "bossbar", "sound", "status", "crit", "sidebar");
    private static class_310 client;
    private static long window;
    private static class_425 splash;
    private static long lastTick;

    public static void main(JsonObject mod, String[] args) throws Exception {
        if (!GLFW.glfwInit()) throw new IllegalStateException("GLFW could not start (no display?)");
        int username = List.of(args).indexOf("--username");
        String name = username >= 0 ? args[username + 1] : "Player";
        class_1041 win = new class_1041(854, 480, "Minecraft 1.21.4");
        window = win.method_4490();
        client = new class_310(win, new class_320(name, offlineId(name), "0", Optional.empty(), Optional.empty(), class_320.class_321.field_1990));
        GLFW.glfwSetKeyCallback(window, client.field_1774::method_1466);
        GLFW.glfwSetCharModsCallback(window, client.field_1774::method_1457);
        GLFW.glfwSetCursorPosCallback(window, client.field_1729::method_1600);
        GLFW.glfwSetMouseButtonCallback(window, client.field_1729::method_1601);
        GLFW.glfwSetScrollCallback(window, client.field_1729::method_1598);
        // Each client entrypoint is read as a plain class name and built with its no-argument
        // constructor; Fabric Loader also accepts object entries with a value and an adapter, and
        // Class::member references, which this loop does not handle.
        for (JsonElement entrypoint : mod.getAsJsonObject("entrypoints").getAsJsonArray("client")) {
            ((ClientModInitializer) Class.forName(entrypoint.getAsString()).getDeclaredConstructor().newInstance()).onInitializeClient();
        }
        // Minecraft's first resource reload, after the mods' initializers: it runs the reload listeners registered so far.
        client.reloadResources();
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
        if (client.field_1687 == null && (WORLD_COMMANDS.contains(parts[0]) || parts[0].equals("move") && args.length == 3)) {
            System.out.println("No world yet: join first");
            return;
        }
        switch (parts[0]) {
            case "tick" -> {
                for (int i = Integer.parseInt(arg); i > 0; i--) {
                    tick();
                    frame();
                }
                return;
            }
            case "key" -> key(keyCode(arg));
            case "press", "release" -> {
                boolean press = parts[0].equals("press");
                if (args.length == 1) {
                    send(press ? X11.KeyPress : X11.KeyRelease, GLFW.glfwGetKeyScancode(keyCode(arg)));
                } else {
                    moveTo(args);
                    int button = args.length > 2 ? Integer.parseInt(args[2]) : GLFW.GLFW_MOUSE_BUTTON_LEFT;
                    // X numbers the buttons left 1, middle 2, right 3, then 4-7 for the wheel.
                    send(press ? X11.ButtonPress : X11.ButtonRelease, button == 0 ? 1 : button == 1 ? 3 : button == 2 ? 2 : button + 5);
                }
            }
            case "type" -> arg.codePoints().forEach(c -> client.field_1774.method_1457(window, c, 0));
            case "chat" -> {
                client.method_1507(new class_408(""));
                frame();
                arg.codePoints().forEach(c -> client.field_1774.method_1457(window, c, 0));
                key(GLFW.GLFW_KEY_ENTER);
            }
            // The cursor rests on X Y for a frame before the press, as a player's does.
            case "click" -> {
                int button = args.length > 2 ? Integer.parseInt(args[2]) : GLFW.GLFW_MOUSE_BUTTON_LEFT;
                moveTo(args);
                frame();
                client.field_1729.method_1601(window, button, GLFW.GLFW_PRESS, 0);
                client.field_1729.method_1601(window, button, GLFW.GLFW_RELEASE, 0);
            }
            case "move" -> {
                if (args.length == 2) moveTo(args);
                else client.field_1724.walkTarget = new class_243(Double.parseDouble(args[0]), Double.parseDouble(args[1]), Double.parseDouble(args[2]));
            }
            case "scroll" -> {
                moveTo(args);
                client.field_1729.method_1598(window, 0.0, Double.parseDouble(args[2]));
            }
            case "look" -> {
                class_746 player = client.field_1724;
                player.method_5808(player.method_23317(), player.method_23318(), player.method_23321(), Float.parseFloat(args[0]), Float.parseFloat(args[1]));
            }
            case "block" -> client.field_1687.blocks.put(new class_2338(Integer.parseInt(args[0]), Integer.parseInt(args[1]), Integer.parseInt(args[2])), new class_2680(false));
            // The server's block break: the block goes, and the world event sprays its break particles.
            case "break" -> {
                class_2338 pos = new class_2338(Integer.parseInt(args[0]), Integer.parseInt(args[1]), Integer.parseInt(args[2]));
                class_2680 state = client.field_1687.method_8320(pos);
                client.field_1687.blocks.remove(pos);
                client.field_1713.method_3046(pos, state);
            }
            case "join" -> join(arg.isEmpty() ? null : arg);
            case "spawn" -> {
                GameProfile profile = new GameProfile(offlineId(args[0]), args[0]);
                class_745 other = new class_745(client.field_1687, profile);
                other.method_5808(Double.parseDouble(args[1]), Double.parseDouble(args[2]), Double.parseDouble(args[3]), 0.0F, 0.0F);
                client.method_1562().addListEntry(profile);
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
            case "give" -> give(args);
            case "effect" -> client.field_1724.method_6092(new class_1293(class_7923.field_41174.entryOf(class_7923.field_41174.method_63535(class_2960.method_12829(args[0]))),
                    Integer.parseInt(args[1]), args.length > 2 ? Integer.parseInt(args[2]) : 0));
            case "cooldown" -> client.field_1724.method_7357().set(class_7923.field_41178.method_63535(class_2960.method_12829(args[0])), Integer.parseInt(args[1]));
            case "hurt" -> hurt(args.length > 1 ? args[0] : null, Float.parseFloat(args[args.length - 1]));
            case "burn" -> client.field_1724.fireTicks = Integer.parseInt(arg);
            // The server's game-state packets: the rain and thunder gradients (clear 0 and 0, rain 1 and 0, thunder 1 and 1).
            case "weather" -> {
                if (!Set.of("clear", "rain", "thunder").contains(arg)) {
                    System.out.println("Unknown weather '" + arg + "': clear, rain or thunder");
                    return;
                }
                client.field_1687.rainGradient = arg.equals("clear") ? 0.0F : 1.0F;
                client.field_1687.thunderGradient = arg.equals("thunder") ? 1.0F : 0.0F;
            }
            case "portal" -> client.field_1724.portalTicks = Integer.parseInt(arg);
            case "bossbar" -> client.field_1705.method_1740().add(class_2561.method_43470(arg));
            // The server's sound packet: the world plays sound ID (the registered event, or one made for the id) at the
            // player, through the client's sound manager.
            case "sound" -> {
                class_746 player = client.field_1724;
                class_2960 id = class_2960.method_12829(arg);
                class_3414 sound = class_7923.field_41172.method_63535(id);
                client.field_1687.method_8486(player.method_23317(), player.method_23318(), player.method_23321(), sound != null ? sound : class_3414.method_47908(id), class_3419.field_15250, 1.0F, 1.0F, false);
            }
            case "status" -> {
                for (class_1297 entity : client.field_1687.method_18112()) {
                    if (entity.method_5477().getString().equals(args[0])) new class_2663(entity, Byte.parseByte(args[1])).method_11471(client.method_1562());
                }
            }
            // The server's animation packet for a critical hit on NAME: the client sprays crit particles around it.
            case "crit" -> {
                for (class_1297 entity : client.field_1687.method_18112()) {
                    if (entity.method_5477().getString().equals(arg)) client.field_1713.method_3061(entity, class_2398.field_11205);
                }
            }
            case "sidebar" -> sidebar(arg);
            case "screen" -> {
                System.out.println("[SCREEN] " + (client.field_1755 == null ? "none" : client.field_1755.getClass().getName()));
                for (String text : client.field_1772.drawnText()) if (!text.isBlank()) System.out.println("[SCREEN]   " + text);
                for (String pass : client.drawn) System.out.println("[DRAWN] " + pass);
                class_4184 camera = client.field_1773.method_19418();
                // The world's projection: its width to height, and its roll (the hurt tilt).
                Matrix4f projection = RenderSystem.getProjectionMatrix();
                if (client.field_1687 != null) System.out.printf("[CAMERA] fov %.1f, %s person, yaw %.1f, pitch %.1f, aspect %.2f, roll %.1f%n", client.field_1773.method_3196(camera, 1.0F, true),
                        camera.method_19333() ? "third" : "first", camera.method_19330(), camera.method_19329(),
                        Math.hypot(projection.m01(), projection.m11()) / Math.hypot(projection.m00(), projection.m10()), Math.toDegrees(Math.atan2(projection.m01(), projection.m11())));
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

    // A number of two digits or more is a key code; a single digit is that key (GLFW's codes start at 32).
    private static int keyCode(String key) throws ReflectiveOperationException {
        return key.matches("\\d{2,}") ? Integer.parseInt(key) : GLFW.class.getField("GLFW_KEY_" + key).getInt(null);
    }

    // X Y are scaled (GUI) coordinates; the mouse takes framebuffer pixels.
    private static void moveTo(String[] args) {
        class_1041 win = client.method_22683();
        double scale = win.method_4489() / (double) win.method_4486();
        client.field_1729.method_1600(window, Double.parseDouble(args[0]) * scale, Double.parseDouble(args[1]) * scale);
    }

    // A key or button event sent through the X server to the window, so GLFW takes it as typed: its callbacks fire and
    // glfwGetKey/glfwGetMouseButton show the key held. Key and button events share one layout (the keycode is the
    // button); XSync waits until the event is back in GLFW's queue.
    private static void send(int type, int code) {
        long display = GLFWNativeX11.glfwGetX11Display(), target = GLFWNativeX11.glfwGetX11Window(window);
        try (MemoryStack stack = MemoryStack.stackPush()) {
            XEvent event = XEvent.calloc(stack);
            event.xkey().type(type).display(display).window(target).keycode(code).same_screen(true);
            X11.XSendEvent(display, target, false, 0L, event);
        }
        JNI.invokePI(display, 0, X11.getLibrary().getFunctionAddress("XSync"));
        GLFW.glfwPollEvents();
    }

    // A stand-in world with the local player; SERVER names a multiplayer server, none is singleplayer.
    private static void join(String server) {
        class_642 entry = server == null ? null : new class_642(server, server, class_642.class_8678.field_45613);
        class_638 world = new class_638(class_2960.method_60655("minecraft", "overworld"));
        class_634 handler = new class_634(world, new class_2535(InetSocketAddress.createUnresolved(server == null ? "local" : server, 25565)), entry);
        class_320 session = client.method_1548();
        GameProfile profile = new GameProfile(session.method_44717(), session.method_1676());
        class_746 player = new class_746(world, profile, handler);
        handler.addListEntry(profile);
        world.method_53875(player);
        // Joining fires only AFTER_CLIENT_WORLD_CHANGE here; Fabric API also fires
        // ClientPlayConnectionEvents INIT and JOIN when the client joins a server or world, and
        // those are never invoked by this host.
        client.joinWorld(world, player, entry);
        client.method_1507(null);
        ClientWorldEvents.AFTER_CLIENT_WORLD_CHANGE.invoker().afterWorldChange(client, world);
    }

    // A stack as the server puts it into the player's inventory. SLOT: 0-8 hotbar, 9-35 main, 36-39 armor (feet, legs,
    // chest, head), 40 offhand. CONTENTS fill the stack's container slot by slot, as a shulker box holds them: ITEM[*COUNT],...
    // An id that is not registered gives nothing.
    private static void give(String[] args) {
        if (!class_7923.field_41178.method_10235().contains(class_2960.method_12829(args[1]))) {
            System.out.println("Unknown item '" + args[1] + "'");
            return;
        }
        class_2487 nbt = stack(args[1], args.length > 2 ? Integer.parseInt(args[2]) : 1);
        class_2487 components = new class_2487();
        if (args.length > 3) components.put("minecraft:damage", Integer.parseInt(args[3]));
        if (args.length > 4) {
            List<Object> slots = new ArrayList<>();
            String[] contents = args[4].split(",");
            for (int i = 0; i < contents.length; i++) {
                String[] item = contents[i].split("\\*");
                class_2487 slot = new class_2487();
                slot.put("slot", i);
                slot.put("item", stack(item[0], item.length > 1 ? Integer.parseInt(item[1]) : 1));
                slots.add(slot);
            }
            components.put("minecraft:container", slots);
        }
        if (!components.isEmpty()) nbt.put("components", components);
        client.field_1724.method_31548().method_5447(Integer.parseInt(args[0]), class_1799.method_57360(null, nbt).orElse(class_1799.field_8037));
    }

    private static class_2487 stack(String id, int count) {
        class_2487 nbt = new class_2487();
        nbt.put("id", id);
        nbt.put("count", count);
        return nbt;
    }

    // Damage as the server deals it to the player or to NAME: the new health, the damage packet (hurt time), and at the
    // player's 0 health the death screen. A NAME not in the world is said and nothing is hurt.
    private static void hurt(String name, float amount) {
        class_746 player = client.field_1724;
        class_1309 target = name == null ? player : null;
        for (class_1297 entity : client.field_1687.method_18112()) if (entity.method_5477().getString().equals(name)) target = (class_1309) entity;
        if (target == null) {
            System.out.println("No entity named '" + name + "'");
            return;
        }
        target.method_6033(target.method_6032() - amount);
        player.field_3944.method_49034(new class_8143(target.method_5628(), -1));
        if (target == player && player.method_29504()) client.method_1507(new class_418(class_2561.method_43470(player.method_5477().getString() + " died"), false));
    }

    // The server's sidebar: TITLE and LINEs are words; "double quotes" keep spaces in one. No TITLE clears it.
    private static void sidebar(String arg) {
        List<String> words = new ArrayList<>();
        for (Matcher word = WORD.matcher(arg); word.find(); ) words.add(word.group(1) != null ? word.group(1) : word.group(2));
        class_269 scoreboard = client.field_1687.method_8428();
        class_266 objective = words.isEmpty() ? null : new class_266("sidebar", class_2561.method_43470(words.get(0)), null);
        for (int i = 1; i < words.size(); i++) scoreboard.setScore(words.get(i), objective, words.size() - i);
        scoreboard.display(class_8646.field_45157, objective);
    }

    // One client tick, at most 20 a second as in Minecraft.
    private static void tick() throws InterruptedException {
        long wait = lastTick + 50L - System.currentTimeMillis();
        if (wait > 0L) Thread.sleep(wait);
        lastTick = System.currentTimeMillis();
        if (client.field_1755 != null) client.field_1755.method_25393();
        client.tickPlayer();
        if (client.field_1687 != null) client.field_1687.method_18116();
        client.field_1705.method_1821(false);
        client.field_1713.method_3057();
        if (client.field_1724 != null) client.field_1724.method_7357().tick();
        // Only END_CLIENT_TICK is fired; Fabric API also fires ClientTickEvents.START_CLIENT_TICK
        // at the start of every client tick, which this tick never invokes.
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(client);
    }

    // One frame: the client's frame (world with its render events, HUD with its callback, screen), then the splash while it lasts.
    private static void frame() {
        GLFW.glfwPollEvents();
        client.method_1523(true);
        if (splash != null) {
            splash.method_25394(new class_332(client, client.method_22940().method_23000()), 0, 0, client.method_61966().method_60637(true));
            if (splash.isDone()) splash = null;
        }
        GLFW.glfwSwapBuffers(window);
    }

    private static UUID offlineId(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }
}
