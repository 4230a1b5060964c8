/*
 * Drives the visual modules' port objects inside one in-process client by calling the static hooks
 * the host and mixins call, then reads each port's lists and flags. joinWorld() sets up a single
 * client, world and second player for the whole class, and every test uses them. frame() makes the
 * client step once more and wraps its current state in a fresh WorldRenderContextImpl for the
 * render hooks. port() reaches the port object a module keeps in a field, by reflection, so tests
 * can read its state directly. Each test toggles its module on and back off, so no module stays
 * enabled for the next.
 */
package fun.quasaza.port;

import com.mojang.blaze3d.systems.RenderSystem;
import fun.quasaza.InProcessClient;
import fun.quasaza.systems.modules.modules.visual.AttackEffect;
import fun.quasaza.systems.modules.modules.visual.ChinaHat;
import fun.quasaza.systems.modules.modules.visual.JumpCircle;
import fun.quasaza.systems.modules.modules.visual.MotionBlur;
import org.joml.Matrix4f;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.lang.reflect.Field;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;
import net.minecraft.*;
import net.fabricmc.fabric.impl.client.rendering.WorldRenderContextImpl;

import static org.junit.jupiter.api.Assertions.*;

/** The five port wrappers of the visual modules, driven through their hooks as the host and mixins call them. */
class PortVisualsTest {
    @TempDir
    static Path dir;
    static class_310 client;
    static class_746 player;
    static class_745 other;

    @BeforeAll
    static void joinWorld() {
        client = InProcessClient.client(dir);
        player = InProcessClient.join();
        other = InProcessClient.spawn("Steve");
        client.method_1507(null);
        client.method_1523(true);
    }

    private static WorldRenderContextImpl frame() {
        client.method_1523(true);
        // Built after the client has stepped, so the render hooks see that step's state; the last
        // argument is null.
        return new WorldRenderContextImpl(new class_4587(), client.method_61966(), client.field_1773.method_19418(), client.method_22940().method_23000(), null);
    }

    /**
     * Returns the first declared field whose type is exactly the class asked for, so a field
     * declared as a supertype doesn't match; with no match the test fails with an AssertionError
     * naming the type.
     */
    private static <T> T port(Object module, Class<T> type) throws Exception {
        for (Field field : module.getClass().getDeclaredFields()) {
            if (field.getType() == type) {
                field.setAccessible(true);
                return type.cast(field.get(module));
            }
        }
        throw new AssertionError(type);
    }

    @Test
    void particlesSpawnAgeOutAndClearOnDisable() throws Exception {
        // Fully qualified because the bare name Particles in this package names the port class.
        var module = new fun.quasaza.systems.modules.modules.visual.Particles();
        Particles ported = port(module, Particles.class);
        module.count.set(20.0);
        module.lifetime.set(0.5);
        module.type.set("Snow");
        module.colorMode.set("Свой");
        module.toggle();
        module.onTick();
        // Turning the module on and ticking once fills the list with the full count of 20.
        assertEquals(20, ported.particles.size());
        fun.quasaza.systems.modules.modules.visual.Particles.renderInWorld(frame());
        List<Object> first = new ArrayList<>(ported.particles);
        // 0.5 s of life is 10 ticks: every first particle has expired and been replaced.
        for (int i = 0; i < 10; i++) module.onTick();
        assertEquals(20, ported.particles.size());
        // The copy taken before the ten ticks holds the old particles, so noneMatch proves every
        // particle was replaced by a new object, not kept.
        assertTrue(ported.particles.stream().noneMatch(first::contains));
        module.toggle();
        // Disabling the module empties the port's list and clears its enabled flag.
        assertTrue(ported.particles.isEmpty());
        assertFalse(ported.enabled);
    }

    @Test
    void jumpCircleNeedsUpwardMotionAndItsRingExpires() throws Exception {
        JumpCircle module = new JumpCircle();
        fun.quasaza.port.JumpCircle ported = port(module, fun.quasaza.port.JumpCircle.class);
        module.toggle();
        // With upward motion of 0.42 the jump hook adds a ring; with zero motion the second call
        // adds none, leaving one.
        player.method_18800(0, 0.42, 0);
        JumpCircle.onLocalPlayerJump();
        player.method_18800(0, 0, 0);
        JumpCircle.onLocalPlayerJump();
        assertEquals(1, ported.rings.size(), "only a jump with upward motion adds a ring");
        JumpCircle.renderInWorld(frame());
        assertEquals(1, ported.rings.size());
        // Sleeping 50 ms past DURATION_MS lets the next render drop the expired ring; the render
        // just before it kept the ring.
        Thread.sleep(fun.quasaza.port.JumpCircle.DURATION_MS + 50);
        JumpCircle.renderInWorld(frame());
        assertTrue(ported.rings.isEmpty());
        module.toggle();
    }

    @Test
    void attackEffectTakesTheModesDurationSkipsInvisibleTargetsAndEnds() throws Exception {
        AttackEffect module = new AttackEffect();
        fun.quasaza.port.AttackEffect ported = port(module, fun.quasaza.port.AttackEffect.class);
        module.toggle();
        // Each onAttack takes the mode and duration set just before it: first a 900 ms plasma
        // effect, then a 200 ms ring.
        module.mode.set("Плазма");
        module.plasmaDuration.set(900.0);
        AttackEffect.onAttack(other);
        module.mode.set("Торус");
        module.duration.set(200.0);
        AttackEffect.onAttack(other);
        // The assertion's message shows that this flag stops the third attack adding an effect; it
        // is reset so the later attacks and tests hit a visible target.
        other.method_5648(true);
        AttackEffect.onAttack(other);
        other.method_5648(false);
        assertEquals(2, ported.effects.size(), "an invisible target gets no effect");
        AttackEffect.captureWorldMatrices(new Matrix4f(), client.field_1773.method_22973(70.0F));
        // Both effects 300 ms old: the 200 ms ring has ended, the 900 ms plasma burst lives on.
        WorldRenderContextImpl context = frame();
        for (fun.quasaza.port.AttackEffect.Effect effect : ported.effects) effect.timer.setTimestamp(300);
        AttackEffect.renderInWorld(context);
        assertEquals(1, ported.effects.size());
        assertTrue(ported.effects.get(0).plasma);
        // Aged to 900 ms, the plasma effect reaches its duration and the next render removes it.
        ported.effects.get(0).timer.setTimestamp(900);
        AttackEffect.renderInWorld(frame());
        assertTrue(ported.effects.isEmpty());
        // An effect added while the module is on is dropped when it is toggled off.
        AttackEffect.onAttack(other);
        module.toggle();
        assertTrue(ported.effects.isEmpty(), "disable drops running effects");
    }

    @Test
    void chinaHatSkipsOtherPlayers() {
        ChinaHat module = new ChinaHat();
        class_287 builder = new class_287(new class_9799(256), class_293.class_5596.field_27382, class_290.field_1576);
        int[] requests = new int[1];
        // The provider only counts its calls and always returns the same builder, so the count
        // shows whether the hat asked for a layer.
        class_4597 buffers = layer -> {
            requests[0]++;
            return builder;
        };
        class_10055 state = new class_10055();
        // The render state first carries the value method_5628 gives for the local player, then
        // the value for the other player.
        state.field_53528 = player.method_5628();
        module.toggle();
        ChinaHat.renderForPlayer(state, new class_591(), new class_4587(), buffers, 0);
        assertEquals(1, requests[0]);
        state.field_53528 = other.method_5628();
        ChinaHat.renderForPlayer(state, new class_591(), new class_4587(), buffers, 0);
        assertEquals(1, requests[0], "other players get no hat");
        module.toggle();
    }

    @Test
    void motionBlurKeepsHistoryAndResetsItOnALongFrame() throws Exception {
        MotionBlur module = new MotionBlur();
        MotionBlurRenderer renderer = MotionBlurRenderer.getINSTANCE();
        module.toggle();
        // Blur is skipped below 28 fps and after a frame of over 42 ms: the client counts 60 fps, and each frame but the
        // long one follows the last at once (the module's clock, MotionBlur.lastFrameNanos, stamped just before it).
        Field fps = class_310.class.getDeclaredField("currentFps");
        fps.setAccessible(true);
        fps.setInt(client, 60);
        Field lastFrame = MotionBlur.class.getDeclaredField("lastFrameNanos");
        lastFrame.setAccessible(true);
        Matrix4f projection = client.field_1773.method_22973(70.0F);
        MotionBlur.captureWorldMatrices(new Matrix4f(), projection);
        MotionBlur.renderExact();
        assertTrue(renderer.hasHistory);
        // Texture unit 0 is reset to 0 so that a non-zero value afterwards shows that the blur
        // bound a texture.
        RenderSystem.setShaderTexture(0, 0);
        lastFrame.setLong(null, System.nanoTime());
        MotionBlur.renderExact();
        assertEquals(0, RenderSystem.getShaderTexture(0), "a still camera is not blurred");
        // The camera turns between two quick frames: the frame is smeared with its copy along the motion.
        MotionBlur.captureWorldMatrices(new Matrix4f().rotationY(0.05F), projection);
        lastFrame.setLong(null, System.nanoTime());
        MotionBlur.renderExact();
        assertNotEquals(0, RenderSystem.getShaderTexture(0));
        // A 60 ms frame.
        lastFrame.setLong(null, System.nanoTime() - 60_000_000L);
        MotionBlur.renderExact();
        assertFalse(renderer.hasHistory);
        // One more frame with a fresh stamp runs before disabling, so the last check is on what
        // the toggle itself does.
        lastFrame.setLong(null, System.nanoTime());
        MotionBlur.renderExact();
        module.toggle();
        assertFalse(renderer.hasHistory, "disable drops the history");
    }
}
