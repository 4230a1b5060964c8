package fun.quasaza.systems.modules.modules.visual;

import fun.quasaza.InProcessClient;
import fun.quasaza.systems.config.ConfigSystem;
import fun.quasaza.systems.modules.Module;
import fun.quasaza.systems.modules.api.ModuleManager;
import fun.quasaza.systems.modules.settings.BooleanSetting;
import fun.quasaza.systems.modules.settings.Setting;
import org.joml.Matrix4f;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Path;
import java.util.List;

import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;
import net.minecraft.*;
import net.fabricmc.fabric.impl.client.rendering.WorldRenderContextImpl;

import static org.junit.jupiter.api.Assertions.*;

/** The visual modules EnoughCore registers for issue 8, through ModuleManager, ConfigSystem and the hooks the mixins call. */
class VisualModulesTest {
    @TempDir
    static Path dir;
    static class_310 client;
    static class_746 player;
    static class_745 steve;

    @BeforeAll
    static void joinWorld() {
        client = InProcessClient.client(dir);
        player = InProcessClient.join();
        steve = InProcessClient.spawn("Steve");
        client.method_1507(null);
        ModuleManager.getInstance().register(new AspectRatio(), new AtmoDawnFog(), new ColorPlus(), new HealthIndicator(), new HitColor(),
                new HitRange(), new ItemLight(), new JumpCube(), new MaceIndicator(), new NoRender(), new ShulkerPreview(), new Svetoch(),
                new TotemTracker(), new Trails(), new ViewModel(), new WorldCubes());
    }

    @Test
    void everyModuleTogglesComesBackFromASavedConfigAndRunsItsHooks() {
        ModuleManager manager = ModuleManager.getInstance();
        List<Module> modules = manager.getAllModules();
        assertEquals(15, modules.size());
        assertNull(manager.get(JumpCube.class), "JumpCube stays dropped");
        for (Module module : modules) {
            module.setEnabled(true);
            assertTrue(module.isEnabled(), module.getId());
        }
        manager.get(AspectRatio.class).ratio.set(2.4);
        for (Setting<?> toggle : NoRender.INSTANCE.getSettings()) ((BooleanSetting) toggle).set(true);
        assertTrue(ConfigSystem.getInstance().save("visual"));
        for (Module module : modules) module.setEnabled(false);
        manager.get(AspectRatio.class).ratio.set(1.0);
        for (Setting<?> toggle : NoRender.INSTANCE.getSettings()) ((BooleanSetting) toggle).set(false);

        assertTrue(ConfigSystem.getInstance().load("visual"));
        for (Module module : modules) assertTrue(module.isEnabled(), module.getId());
        // What GameRendererMixin passes to Matrix4f.perspective, and what the NoRender mixins check.
        assertEquals(2.4F, manager.get(AspectRatio.class).getRatio(), 1e-6F);
        assertEquals(10, NoRender.INSTANCE.getSettings().size());
        for (Setting<?> toggle : NoRender.INSTANCE.getSettings()) assertTrue(((BooleanSetting) toggle).get(), toggle.getId());

        // One tick and one frame through every hook the host and the mixins call.
        for (Module module : modules) module.onTick();
        client.method_1523(true);
        WorldRenderContextImpl context = new WorldRenderContextImpl(new class_4587(), client.method_61966(), client.field_1773.method_19418(), client.method_22940().method_23000(), null);
        AtmoDawnFog.captureWorldMatrices(new Matrix4f(), client.field_1773.method_22973(70.0F));
        for (var hook : List.<java.util.function.Consumer<WorldRenderContext>>of(AtmoDawnFog::renderInWorld, WorldCubes::renderInWorld,
                JumpCube::renderInWorld, Svetoch::renderInWorld, Trails::renderInWorld)) hook.accept(context);
        JumpCube.onPlayerJump();
        ColorPlus.renderExact();
        ItemLight.renderOverlay(new class_332(client, client.method_22940().method_23000()), 0.0F);
        HealthIndicator.getInstance().recordAttack(steve);
        ViewModel.INSTANCE.applyTransform(new class_4587(), class_1306.field_6183);
    }

    @Test
    void totemPopsCountPerPlayerUntilDeathOrWorldChange() {
        TotemTracker tracker = TotemTracker.getInstance();
        tracker.setEnabled(false);
        tracker.recordTotemUse(steve);
        tracker.setEnabled(true);
        tracker.onTick();
        assertEquals(0, tracker.getLossCountFromText("Steve"), "pops while off are not counted");
        tracker.recordTotemUse(steve);
        // EntityRendererMixin appends " | -" + this count to the nametag text, prefixes included.
        assertEquals(1, tracker.getLossCountFromText("[VIP] Steve"));
        tracker.recordTotemUse(steve);
        assertEquals(2, tracker.getLossCountFromText("[VIP] Steve"));
        assertEquals(0, tracker.getLossCountFromText("Steven"));
        steve.method_6033(0.0F);
        tracker.onTick();
        assertEquals(0, tracker.getLossCountFromText("Steve"), "death resets");
        steve.method_6033(20.0F);
        tracker.recordTotemUse(steve);
        class_638 world = client.field_1687;
        client.field_1687 = new class_638(class_2960.method_60655("minecraft", "the_nether"));
        tracker.onTick();
        client.field_1687 = world;
        assertEquals(0, tracker.getLossCountFromText("Steve"), "a world change resets");
    }

    @Test
    void maceIsTintedOnlyWhileTheFallIsLongEnoughToSmash() {
        class_1792 mace = new class_1792(1, 500, class_1839.field_8952);
        class_7923.field_41178.register(class_2960.method_60655("minecraft", "mace"), mace);
        MaceIndicator indicator = MaceIndicator.getInstance();
        indicator.setEnabled(true);
        player.field_6017 = 0.0F;
        assertEquals(0, indicator.colorForStack(new class_1799(mace)) >>> 24);
        player.field_6017 = 3.0F;
        assertEquals(indicator.color.get(), indicator.colorForStack(new class_1799(mace)));
        assertNotEquals(0, indicator.colorForStack(new class_1799(mace)) >>> 24);
        assertEquals(0, indicator.colorForStack(new class_1799(class_1802.field_22022)) >>> 24);
        player.field_6017 = 0.0F;
    }
}
