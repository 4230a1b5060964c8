/*
 * Runs the visual modules in one shared in-process client, with the player joined and a second
 * player, Steve, spawned nearby. Each test enables its module through ModuleManager and drives it
 * by ticks, by world frames, or by the hook a renderer would call. Tests that move Steve or the
 * player put them back at the end, because later tests share the same world. frame renders one
 * client frame and wraps the given matrix stack in a world render context for the in-world hooks.
 */
package fun.quasaza.systems.modules.modules.visual;

import com.mojang.blaze3d.systems.RenderSystem;
import fun.quasaza.InProcessClient;
import fun.quasaza.systems.modules.Module;
import fun.quasaza.systems.modules.api.ModuleManager;
import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Path;

import net.minecraft.*;
import net.fabricmc.fabric.impl.client.rendering.WorldRenderContextImpl;

import static org.junit.jupiter.api.Assertions.*;

/** The visual modules as EnoughCore registers them, through the ticks, frames and hooks the mixins call. */
class VisualModulesTest {
    @TempDir
    static Path dir;
    static class_310 client;
    static class_746 player;
    static class_745 steve;

    @BeforeAll
    static void joinWorld() throws Exception {
        client = InProcessClient.start(dir);
        player = InProcessClient.join();
        steve = InProcessClient.spawn("Steve");
        client.method_1507(null);
    }

    private static <T extends Module> T enable(Class<T> type) {
        T module = ModuleManager.getInstance().get(type);
        module.setEnabled(true);
        return module;
    }

    private static WorldRenderContextImpl frame(class_4587 matrices) {
        // A frame is rendered first; the context is then built from the client's tick counter,
        // camera and buffer source.
        client.method_1523(true);
        return new WorldRenderContextImpl(matrices, client.method_61966(), client.field_1773.method_19418(), client.method_22940().method_23000(), null);
    }

    @Test
    void hitRangeCirclesTheNearestPlayerInReach() {
        HitRange module = enable(HitRange.class);
        InProcessClient.tick();
        assertSame(steve, module.getNearest());
        // Moving Steve 40 blocks along x puts him past the 16-block reach.
        steve.method_5808(40, 0, 0, 0, 0);
        InProcessClient.tick();
        assertNull(module.getNearest(), "beyond 16 blocks");
        // Steve goes back near the player for the tests that follow.
        steve.method_5808(2, 0, 2, 0, 0);
    }

    @Test
    void svetochHangsItsLightAboveThePlayersHead() {
        Svetoch module = enable(Svetoch.class);
        class_4587 matrices = new class_4587();
        Svetoch.renderInWorld(frame(matrices));
        // After the hook, the top matrix must be the identity again, so every push was matched.
        assertEquals(new Matrix4f(), matrices.method_23760().method_23761(), "the stack is left as it was");
        Vector3f[] orb = new Vector3f[1];
        // This stack records the top translation each time method_22909 is called, then lets the
        // normal behaviour run, so the orb's drawn position is kept.
        Svetoch.renderInWorld(frame(new class_4587() {
            @Override
            public void method_22909() {
                orb[0] = method_23760().method_23761().getTranslation(new Vector3f());
                super.method_22909();
            }
        }));
        // The recorded y is relative to the camera. Adding the camera's y gives world y, and
        // subtracting the player's feet y and height leaves the gap above the head. For example,
        // camera 65.62, translation 0.88, feet 64 and height 1.8 give 0.7.
        double above = orb[0].y + client.field_1773.method_19418().method_19326().field_1351 - player.method_23318() - player.method_17682();
        assertEquals(module.height.get(), above, 0.09);
    }

    @Test
    void trailsSkipStandingStillAndDropPointsPastTheLength() {
        Trails module = enable(Trails.class);
        // Length 5 is measured in ticks here: points older than that are dropped.
        module.length.set(5.0);
        for (int x = 1; x <= 3; x++) {
            player.method_5808(x, 0, 0, 0, 0);
            // Each move of one block along x adds one point on that tick.
            InProcessClient.tick();
        }
        InProcessClient.tick();
        // Three moves give three points; the fourth tick, standing still, adds none.
        assertEquals(3, module.points.size(), "standing still adds no point");
        for (int i = 0; i < 4; i++) InProcessClient.tick();
        // Four more ticks make the newest point, from the third tick, five ticks old, so all
        // points are gone.
        assertTrue(module.points.isEmpty(), "points older than the length go");
        // The player goes back to the origin for later tests.
        player.method_5808(0, 0, 0, 0, 0);
    }

    @Test
    void worldCubesFloatAroundThePlayer() {
        WorldCubes module = enable(WorldCubes.class);
        // count is a double setting; 12.0 must give exactly 12 cubes on the next tick.
        module.count.set(12.0);
        InProcessClient.tick();
        assertEquals(12, module.cubes.size());
        // Only the x distance from the player is checked against radius.
        for (WorldCubes.Cube cube : module.cubes) assertTrue(Math.abs(cube.x - player.method_23317()) <= module.radius.get());
        module.setEnabled(false);
        // Disabling clears the cubes at once, without waiting for a tick.
        assertTrue(module.cubes.isEmpty());
    }

    @Test
    void viewModelMovesAndScalesTheHeldItemMirroredForTheLeftHand() {
        ViewModel module = enable(ViewModel.class);
        module.x.set(0.3);
        module.scale.set(1.5);
        class_4587 right = new class_4587();
        class_4587 left = new class_4587();
        // HeldItemRendererMixin applies it before the item of each arm is drawn.
        module.applyTransform(right, class_1306.field_6183);
        module.applyTransform(left, class_1306.field_6182);
        // m30 is the x translation of the JOML matrix; the left arm gets it negated, so 0.3
        // becomes −0.3.
        assertEquals(0.3F, right.method_23760().method_23761().m30(), 1e-6F);
        assertEquals(-0.3F, left.method_23760().method_23761().m30(), 1e-6F);
        // The y scale matches the scale setting of 1.5.
        assertEquals(1.5F, right.method_23760().method_23761().getScale(new Vector3f()).y, 1e-6F);
    }

    @Test
    void colorPlusGradesTheWorldImageBeforeTheHud() {
        // The shader is cleared first, so a null after the call while disabled shows nothing was
        // drawn.
        RenderSystem.setShader((class_5944) null);
        ColorPlus.renderExact();
        assertNull(RenderSystem.getShader(), "off");
        enable(ColorPlus.class);
        // InGameHudMixin calls it before the HUD: the image is blended with position-colour fills.
        ColorPlus.renderExact();
        // When enabled, the last shader set is the client's cached program for
        // class_10142.field_53876.
        assertSame(client.method_62887().method_64062(class_10142.field_53876), RenderSystem.getShader());
    }

    @Test
    void totemTrackerMatchesWholeNamesAndResetsOnDeathOrWorldChange() {
        TotemTracker tracker = TotemTracker.getInstance();
        tracker.setEnabled(true);
        // One tick runs before any use, as the hook would run it.
        tracker.onTick();
        tracker.recordTotemUse(steve);
        // EntityRendererMixin appends " | -" + this count to the nametag text, prefixes included.
        assertEquals(1, tracker.getLossCountFromText("[VIP] Steve"));
        assertEquals(0, tracker.getLossCountFromText("Steven"));
        // Health 0 followed by a tick clears Steve's count.
        steve.method_6033(0.0F);
        tracker.onTick();
        assertEquals(0, tracker.getLossCountFromText("Steve"), "death resets");
        steve.method_6033(20.0F);
        tracker.recordTotemUse(steve);
        class_638 world = client.field_1687;
        // A nether world is swapped in for one tick and then restored; that is enough to reset the
        // count.
        client.field_1687 = new class_638(class_2960.method_60655("minecraft", "the_nether"));
        tracker.onTick();
        client.field_1687 = world;
        assertEquals(0, tracker.getLossCountFromText("Steve"), "a world change resets");
    }

    @Test
    void maceIsTintedOnlyWhileTheFallIsLongEnoughToSmash() {
        // The indicator is tested against a stack of this item, registered under minecraft:mace.
        class_1792 mace = new class_1792(1, 500, class_1839.field_8952);
        class_7923.field_41178.register(class_2960.method_60655("minecraft", "mace"), mace);
        MaceIndicator indicator = enable(MaceIndicator.class);
        // field_6017 is set directly: 0 gives no tint, while 3 gives exactly the configured
        // colour.
        player.field_6017 = 0.0F;
        assertEquals(0, indicator.colorForStack(new class_1799(mace)) >>> 24);
        player.field_6017 = 3.0F;
        assertEquals(indicator.color.get(), indicator.colorForStack(new class_1799(mace)));
        assertNotEquals(0, indicator.colorForStack(new class_1799(mace)) >>> 24);
        // Any other item stays untinted even during a long fall.
        assertEquals(0, indicator.colorForStack(new class_1799(class_1802.field_22022)) >>> 24);
        // It is reset so that later tests start from a standing player.
        player.field_6017 = 0.0F;
    }
}
