// Stand-in for Minecraft 1.21.4 class_310 (MinecraftClient): the client singleton holding screen, world, player, options, window, session and the client thread's task queue.
package net.minecraft;

import com.mojang.blaze3d.systems.RenderSystem;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.locks.LockSupport;
import net.fabricmc.fabric.api.resource.ResourceManagerHelper;
import org.lwjgl.opengl.GL11;

public class class_310 {
    private static class_310 instance;
    public class_437 field_1755;
    public class_638 field_1687;
    public class_746 field_1724;
    public final class_315 field_1690;
    public final File field_1697;
    public final class_327 field_1772;
    public final class_329 field_1705;
    public final class_309 field_1774;
    public final class_312 field_1729;
    public final class_757 field_1773 = new class_757(this);
    public final class_761 field_1769;
    public final class_702 field_1713 = new class_702();
    // What the frame drew other than text, one name a pass (fog, sky, clouds, weather, overlays); cleared as each frame starts.
    public final List<String> drawn = new ArrayList<>();
    public class_636 field_1761;
    public class_239 field_1765;
    private int field_1752;
    private class_320 field_1726;
    private class_7853 field_39068 = class_7853.field_40800;
    private class_276 field_1689;
    private final class_1041 window;
    private final Thread thread = Thread.currentThread();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final class_9779 renderTickCounter = new class_9779();
    private final class_9919 inactivityFpsLimiter;
    private long lastFrameNanos = System.nanoTime();
    private final class_1060 textureManager = new class_1060();
    private final class_4599 bufferBuilders = new class_4599();
    private final class_898 entityRenderDispatcher = new class_898();
    private final class_1144 soundManager = new class_1144();
    private final class_10151 shaderLoader = new class_10151();
    private final class_3300 resourceManager = new class_3300();
    private final class_4074 statusEffectSpriteManager = new class_4074();
    private final class_1071 skinProvider = new class_1071();
    private class_642 currentServerEntry;
    private volatile boolean running = true;
    private int currentFps;
    // The frame rate limit the last frame was held to (F3 shows it as T:).
    int frameRateLimit;
    private int framesThisSecond;
    private long fpsSecondStart = System.currentTimeMillis();

    // The game dir comes from -Dminecraft.gameDir, default "run" under the working directory.
    public class_310(class_1041 window, class_320 session) {
        instance = this;
        RenderSystem.initRenderThread();
        this.window = window;
        this.field_1726 = session;
        this.field_1697 = new File(System.getProperty("minecraft.gameDir", "run")).getAbsoluteFile();
        this.field_1690 = new class_315(field_1697);
        this.inactivityFpsLimiter = new class_9919(field_1690);
        this.field_1772 = new class_327();
        this.field_1705 = new class_329(this);
        this.field_1774 = new class_309(this);
        this.field_1729 = new class_312(this);
        this.field_1769 = new class_761(this, entityRenderDispatcher, bufferBuilders);
        this.field_1689 = new class_6367(window.method_4489(), window.method_4506(), true);
        method_15993();
    }

    public static class_310 method_1551() { return instance; }

    public class_1041 method_22683() { return window; }

    public class_320 method_1548() { return field_1726; }

    public class_7853 method_43590() { return field_39068; }

    public class_276 method_1522() { return field_1689; }

    public class_1060 method_1531() { return textureManager; }

    public class_4599 method_22940() { return bufferBuilders; }

    public class_898 method_1561() { return entityRenderDispatcher; }

    public class_1144 method_1483() { return soundManager; }

    public class_10151 method_62887() { return shaderLoader; }

    public class_9779 method_61966() { return renderTickCounter; }

    public class_3300 method_1478() { return resourceManager; }

    public class_4074 method_18505() { return statusEffectSpriteManager; }

    public class_1071 method_1582() { return skinProvider; }

    public class_634 method_1562() { return field_1724 == null ? null : field_1724.field_3944; }

    public class_642 method_1558() { return currentServerEntry; }

    public boolean method_1542() { return field_1687 != null && currentServerEntry == null; }

    public boolean method_1496() { return method_1542(); }

    public int method_47599() { return currentFps; }

    public boolean method_18854() { return Thread.currentThread() == thread; }

    public boolean isRunning() { return running; }

    public void method_1507(class_437 screen) {
        if (field_1755 != null) field_1755.method_25432();
        // A null screen stays null here even with no world, whereas Minecraft shows the title
        // screen instead (or the death screen for a dead player).
        field_1755 = screen;
        if (screen != null) {
            field_1729.method_1610();
            screen.method_25423(this, window.method_4486(), window.method_4502());
        } else {
            field_1729.method_1612();
        }
    }

    // Runs the task now when called on the client thread, otherwise queues it for runTasks.
    public void execute(Runnable task) {
        if (method_18854()) task.run();
        else tasks.add(task);
    }

    public void runTasks() {
        Runnable task;
        while ((task = tasks.poll()) != null) task.run();
    }

    // Joins a world as the given player, on a server (null for singleplayer); null world and player leave it.
    public void joinWorld(class_638 world, class_746 player, class_642 serverEntry) {
        this.field_1687 = world;
        this.field_1724 = player;
        this.field_1761 = player == null ? null : new class_636(player.field_3944);
        this.currentServerEntry = serverEntry;
    }

    public void method_18099() {
        joinWorld(null, null, null);
    }

    // Loads the resources again: the reload listeners registered with Fabric run.
    public void reloadResources() { ResourceManagerHelper.get(class_3264.field_14188).reload(resourceManager); }

    public void method_1592() { running = false; }

    public void method_1490() { running = false; }

    // The window's size changed: the GUI scale, the open screen, and the main framebuffer and the GL viewport take the new size.
    public void method_15993() {
        window.method_15997(window.method_4476(field_1690.method_42474().method_41753()));
        if (field_1755 != null) field_1755.method_25410(this, window.method_4486(), window.method_4502());
        field_1689.resize(window.method_4489(), window.method_4506());
        GL11.glViewport(0, 0, window.method_4489(), window.method_4506());
    }

    /**
     * The title is fixed here, whereas Minecraft adds a marker when modded and a suffix naming the
     * kind of world joined.
     */
    public String method_24287() { return "Minecraft 1.21.4"; }

    public void method_24288() { window.method_24286(method_24287()); }

    // The game's part of a client tick in a world: the crosshair target, the key bindings while no screen is open, the
    // local player's tick unless a pausing screen holds a singleplayer world.
    public void tickPlayer() {
        if (field_1724 == null) return;
        field_1773.updateCrosshairTarget(1.0F);
        if (field_1755 == null) handleInputEvents();
        if (!method_1542() || field_1755 == null || !field_1755.method_25421()) field_1724.tickMovement(field_1690);
    }

    private void handleInputEvents() {
        class_315 options = field_1690;
        while (options.perspectiveKey.method_1436()) options.method_31043(class_5498.values()[(options.method_31044().ordinal() + 1) % 3]);
        while (options.inventoryKey.method_1436()) method_1507(new class_490(field_1724));
        while (options.chatKey.method_1436()) method_1507(new class_408(""));
        while (options.dropKey.method_1436()) if (field_1724.method_7290(false)) field_1724.method_6104(class_1268.field_5808);
        for (int i = 0; i < 9; i++) while (options.hotbarKeys[i].method_1436()) field_1724.method_31548().field_7545 = i;
        // An attack here only hits an entity under the crosshair and swings; blocks are never
        // broken and no miss cooldown applies, unlike Minecraft's client.
        while (options.field_1886.method_1436()) {
            if (field_1765 instanceof class_3966 hit) field_1761.method_2918(field_1724, hit.method_17782());
            field_1724.method_6104(class_1268.field_5808);
        }
        while (options.useKey.method_1436()) {
            for (class_1268 hand : class_1268.values()) {
                if (field_1765 instanceof class_3965 hit && hit.method_17783() == class_239.class_240.field_1332
                        && field_1761.interactBlock(field_1724, hand, hit) != class_1269.field_5811) break;
                // The item is used with each hand in turn, whatever the result; Minecraft stops at
                // the first hand whose use is accepted.
                field_1761.method_2919(field_1724, hand);
            }
        }
    }

    // One frame: queued tasks, mouse look, the main target's colour and depth cleared, then the game renderer (world, HUD,
    // screen), held to the frame rate limit (260 and up is unlimited); the text renderer keeps the frame's text.
    public void method_1523(boolean tick) {
        runTasks();
        RenderSystem.replayQueue();
        renderTickCounter.beginRenderTick(System.currentTimeMillis());
        field_1729.method_1606(0.0);
        field_1772.drawnText().clear();
        drawn.clear();
        GL11.glClear(GL11.GL_COLOR_BUFFER_BIT | GL11.GL_DEPTH_BUFFER_BIT);
        int limit = frameRateLimit = inactivityFpsLimiter.method_61937();
        field_1773.method_3192(renderTickCounter, tick);
        if (limit < 260) {
            long wait = lastFrameNanos + 1_000_000_000L / limit - System.nanoTime();
            if (wait > 0L) LockSupport.parkNanos(wait);
        }
        lastFrameNanos = System.nanoTime();
        framesThisSecond++;
        long now = System.currentTimeMillis();
        if (now - fpsSecondStart >= 1000L) {
            currentFps = framesThisSecond;
            framesThisSecond = 0;
            fpsSecondStart = now;
        }
    }
}
