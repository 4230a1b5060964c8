/*
 * Sets up the mod's client side through initializeClient, which the loader is expected to call
 * once at startup. It works in a fixed order: it initialises the font renderer, hooks resource
 * reloads and world changes, applies one-time display defaults, and starts the remote config and
 * presence services. It then registers every module and calls init on the manager, and attaches
 * the world render, HUD, tick and chat callbacks. Last it registers the draggable HUD element ids,
 * loads or creates the "default" config, and registers shutdown work. The only mutable state here
 * is the windowIconApplied flag, which the icon tick handler reads and sets.
 */
package fun.quasaza;

import fun.quasaza.systems.config.ConfigSystem;
import fun.quasaza.systems.cosmetic.CosmeticCatalog;
import fun.quasaza.systems.emotions.EmotionWheelManager;
import fun.quasaza.systems.events.EventFeedService;
import fun.quasaza.systems.graffiti.GraffitiManager;
import fun.quasaza.systems.inventory.InventoryLayoutManager;
import fun.quasaza.systems.hud.DragAndDrop;
import fun.quasaza.systems.modules.api.ModuleManager;
import fun.quasaza.systems.modules.modules.client.Configs;
import fun.quasaza.systems.modules.modules.client.CustomTheme;
import fun.quasaza.systems.modules.modules.client.Emotions;
import fun.quasaza.systems.modules.modules.client.Friends;
import fun.quasaza.systems.modules.modules.client.GPS;
import fun.quasaza.systems.modules.modules.client.Globals;
import fun.quasaza.systems.modules.modules.client.Graffiti;
import fun.quasaza.systems.modules.modules.client.GuiSize;
import fun.quasaza.systems.modules.modules.client.HUD;
import fun.quasaza.systems.modules.modules.utils.AutoAccept;
import fun.quasaza.systems.modules.modules.utils.AutoNear;
import fun.quasaza.systems.modules.modules.utils.AutoReconnect;
import fun.quasaza.systems.modules.modules.utils.AutoRespawn;
import fun.quasaza.systems.modules.modules.utils.AutoSprint;
import fun.quasaza.systems.modules.modules.utils.ChatHelper;
import fun.quasaza.systems.modules.modules.utils.ClickFriend;
import fun.quasaza.systems.modules.modules.utils.CustomSphereSkin;
import fun.quasaza.systems.modules.modules.utils.DeathCords;
import fun.quasaza.systems.modules.modules.utils.FTHelper;
import fun.quasaza.systems.modules.modules.utils.FakePlayer;
import fun.quasaza.systems.modules.modules.utils.FastSearch;
import fun.quasaza.systems.modules.modules.utils.FastSwap;
import fun.quasaza.systems.modules.modules.utils.HealingHelper;
import fun.quasaza.systems.modules.modules.utils.HitSound;
import fun.quasaza.systems.modules.modules.utils.ItemPickupLogger;
import fun.quasaza.systems.modules.modules.utils.ItemScroller;
import fun.quasaza.systems.modules.modules.utils.ItemSwap;
import fun.quasaza.systems.modules.modules.utils.KillSound;
import fun.quasaza.systems.modules.modules.utils.LockSlot;
import fun.quasaza.systems.modules.modules.utils.LowArmorNotify;
import fun.quasaza.systems.modules.modules.utils.Macros;
import fun.quasaza.systems.modules.modules.utils.NameProtect;
import fun.quasaza.systems.modules.modules.utils.Optimization;
import fun.quasaza.systems.modules.modules.utils.PvPSave;
import fun.quasaza.systems.modules.modules.utils.SendCord;
import fun.quasaza.systems.modules.modules.utils.SpecBind;
import fun.quasaza.systems.modules.modules.utils.StreamerMode;
import fun.quasaza.systems.modules.modules.utils.TrapTimer;
import fun.quasaza.systems.modules.modules.visual.Animations;
import fun.quasaza.systems.modules.modules.visual.AspectRatio;
import fun.quasaza.systems.modules.modules.visual.AtmoDawnFog;
import fun.quasaza.systems.modules.modules.visual.AttackEffect;
import fun.quasaza.systems.modules.modules.visual.BlockOverlay;
import fun.quasaza.systems.modules.modules.visual.ChinaHat;
import fun.quasaza.systems.modules.modules.visual.ColorPlus;
import fun.quasaza.systems.modules.modules.visual.Cooldowns;
import fun.quasaza.systems.modules.modules.visual.Crosshair;
import fun.quasaza.systems.modules.modules.visual.CustomHitbox;
import fun.quasaza.systems.modules.modules.visual.FreeLook;
import fun.quasaza.systems.modules.modules.visual.FriendMarker;
import fun.quasaza.systems.modules.modules.visual.Fullbright;
import fun.quasaza.systems.modules.modules.visual.HealthIndicator;
import fun.quasaza.systems.modules.modules.visual.HitColor;
import fun.quasaza.systems.modules.modules.visual.HitParticles;
import fun.quasaza.systems.modules.modules.visual.HitRange;
import fun.quasaza.systems.modules.modules.visual.ItemLight;
import fun.quasaza.systems.modules.modules.visual.ItemPhysics;
import fun.quasaza.systems.modules.modules.visual.JumpCircle;
import fun.quasaza.systems.modules.modules.visual.JumpCube;
import fun.quasaza.systems.modules.modules.visual.JumpEffect;
import fun.quasaza.systems.modules.modules.visual.KillEffect;
import fun.quasaza.systems.modules.modules.visual.MaceIndicator;
import fun.quasaza.systems.modules.modules.visual.MotionBlur;
import fun.quasaza.systems.modules.modules.visual.MouseParticles;
import fun.quasaza.systems.modules.modules.visual.NoFluid;
import fun.quasaza.systems.modules.modules.visual.NoRender;
import fun.quasaza.systems.modules.modules.visual.Particles;
import fun.quasaza.systems.modules.modules.visual.Prediction;
import fun.quasaza.systems.modules.modules.visual.ShaderHands;
import fun.quasaza.systems.modules.modules.visual.ShaderPlayer;
import fun.quasaza.systems.modules.modules.visual.ShulkerPreview;
import fun.quasaza.systems.modules.modules.visual.SkyBox;
import fun.quasaza.systems.modules.modules.visual.Svetoch;
import fun.quasaza.systems.modules.modules.visual.SwingAnimation;
import fun.quasaza.systems.modules.modules.visual.TargetESP;
import fun.quasaza.systems.modules.modules.visual.TotemTracker;
import fun.quasaza.systems.modules.modules.visual.Trails;
import fun.quasaza.systems.modules.modules.visual.ViewModel;
import fun.quasaza.systems.modules.modules.visual.WebPanels;
import fun.quasaza.systems.modules.modules.visual.WorldCubes;
import fun.quasaza.systems.modules.modules.visual.WorldTweaks;
import fun.quasaza.systems.modules.modules.visual.Zoom;
import fun.quasaza.systems.network.DiscordPresenceService;
import fun.quasaza.systems.network.RemoteConfig;
import fun.quasaza.ui.clickgui.components.IntegratedToolPage;
import fun.quasaza.ui.gate.GateScreen;
import fun.quasaza.ui.hud.ArmorHud;
import fun.quasaza.ui.hud.BindsHud;
import fun.quasaza.ui.hud.CooldownsHud;
import fun.quasaza.ui.hud.EffectsHud;
import fun.quasaza.ui.hud.HotbarHud;
import fun.quasaza.ui.hud.InventoryHud;
import fun.quasaza.ui.hud.NotificationHud;
import fun.quasaza.ui.hud.PlayerHud;
import fun.quasaza.ui.hud.TargetHud;
import fun.quasaza.ui.hud.WatermarkHud;
import fun.quasaza.ui.mainmenu.WindowTitleAnimator;
import fun.quasaza.ui.screen.EmotionWheelScreen;
import fun.quasaza.ui.screen.GraffitiWheelScreen;
import fun.quasaza.utils.font.CustomFontRenderer;
import fun.quasaza.utils.render.ShaderEspRenderer;
import fun.quasaza.utils.sound.CombatSoundService;
import fun.quasaza.utils.system.FuntimeEventSystem;
import fun.quasaza.utils.system.NowPlayingService;
import fun.quasaza.utils.system.TitleBarHelper;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientWorldEvents;
import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents;
import net.fabricmc.fabric.api.resource.ResourceManagerHelper;
import net.fabricmc.fabric.api.resource.SimpleSynchronousResourceReloadListener;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1011;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3264;
import net.minecraft.class_3300;
import net.minecraft.class_442;

import org.lwjgl.glfw.GLFW;
import org.lwjgl.glfw.GLFWImage;
import org.lwjgl.system.MemoryUtil;

public final class EnoughCore {
    /**
     * Set only by the end-of-tick icon handler. It becomes true even when setIcon returns early or
     * fails, so the icon is attempted only once per run. setIcon itself never reads this flag.
     */
    private static boolean windowIconApplied;

    private EnoughCore() {
    }

    /**
     * Every other registration here can be triggered during the game's own startup, so this method
     * should run only once. A second call would register every listener, module and HUD element
     * again.
     */
    public static void initializeClient() {
        // Runs first because a font failure throws a RuntimeException, which aborts this method
        // before anything else is registered.
        initCustomFontRendererCompat();
        // This listener runs on every client resource reload, including the first one. It
        // refreshes the emotion wheel's resources and then drops the cosmetic preview cache.
        ResourceManagerHelper.get(class_3264.field_14188).registerReloadListener(new SimpleSynchronousResourceReloadListener() {
            @Override
            public class_2960 getFabricId() {
                return class_2960.method_60655("enough", "pulse_emotions");
            }

            @Override
            public void method_14491(class_3300 resourceManager) {
                // The emotion resources are reloaded directly on the reload thread, while the
                // cache invalidation below is queued onto the client through execute.
                EmotionWheelManager.getInstance().reloadResources();
                class_310 client = class_310.method_1551();
                // Skips the invalidation when the static client accessor returns null, so a reload
                // with no client instance only refreshes the emotions.
                if (client != null) {
                    client.execute(IntegratedToolPage::invalidateCosmeticPreviewCache);
                }
            }
        });
        // A world change can leave cosmetic previews and graffiti tied to the old world, so both
        // are reset here.
        ClientWorldEvents.AFTER_CLIENT_WORLD_CHANGE.register((client, world) -> {
            IntegratedToolPage.invalidateCosmeticPreviewCache();
            GraffitiManager.getInstance().clearWorld();
        });
        // This is called before the window icon handler and the modules exist. If the client, its
        // options or its window are still null at this point, the method returns without writing
        // the marker, so it tries again on the next launch.
        applyFirstLaunchDisplayDefaults();
        // RemoteConfig is started here, and its onClientTick and isGated are then used by the tick
        // handlers below.
        RemoteConfig.getInstance().start();
        DiscordPresenceService.getInstance().start();
        // These three end-of-tick listeners are registered before any module exists. They are
        // independent of the module manager.
        ClientTickEvents.END_CLIENT_TICK.register(EventFeedService.getInstance()::onClientTick);
        ClientTickEvents.END_CLIENT_TICK.register(TitleBarHelper::applyOnce);
        ClientTickEvents.END_CLIENT_TICK.register(RemoteConfig.getInstance()::onClientTick);
        ModuleManager manager = ModuleManager.getInstance();
        // Every module is constructed eagerly here and handed over in a single call. A new module
        // needs an entry here, or the manager never sees it.
        manager.register(
                new AspectRatio(),
                new Cooldowns(),
                new Crosshair(),
                new Animations(),
                new WorldTweaks(),
                new SkyBox(),
                new BlockOverlay(),
                new CustomHitbox(),
                new GuiSize(),
                new CustomTheme(),
                new Friends(),
                new Configs(),
                new GPS(),
                new Globals(),
                new HUD(),
                new HitParticles(),
                new JumpCircle(),
                new ChinaHat(),
                new KillEffect(),
                new Particles(),
                new AtmoDawnFog(),
                new AttackEffect(),
                new ColorPlus(),
                new MotionBlur(),
                new WorldCubes(),
                new MouseParticles(),
                new Fullbright(),
                new ItemPhysics(),
                new ItemLight(),
                new NoRender(),
                new SwingAnimation(),
                new ViewModel(),
                new ShaderHands(),
                new ShaderPlayer(), 
                new JumpCube(),
                new Svetoch(),
                new FreeLook(),
                new Emotions(),
                new Graffiti(),
                new WebPanels(),
                new FriendMarker(),
                new TargetESP(),
                new Optimization(),
                new FakePlayer(),
                new ClickFriend(),
                new ChatHelper(),
                new HitSound(),
                new KillSound(),
                new AutoAccept(),
                new AutoReconnect(),
                new AutoRespawn(),
                new AutoSprint(),
                new PvPSave(),
                new SendCord(),
                new CustomSphereSkin(),
                new FastSearch(),
                new FastSwap(),
                new ItemPickupLogger(),
                new NameProtect(),
                new Macros(),
                new Prediction(),
                new StreamerMode(),
                new LockSlot(),
                new ItemScroller(),
                new FTHelper(),
                new Zoom(),
                new ItemSwap(),
                new HitColor(),
                new LowArmorNotify(),
                new Trails(),
                new SpecBind(),
                new DeathCords(),
                new AutoNear(),
                new HealingHelper(),
                new TrapTimer(),
                new HealthIndicator(),
                new HitRange(),
                new MaceIndicator(),
                new NoFluid(),
                new ShulkerPreview(),
                new TotemTracker()
        );
        // Comes after register, so init runs with the full module list in place.
        manager.init();

        // Registered for BEFORE_ENTITIES, which precedes LAST in each frame. beginWorldFrame
        // therefore runs before ShaderEspRenderer.renderInWorld and the other LAST hooks in the
        // same frame.
        WorldRenderEvents.BEFORE_ENTITIES.register(ShaderEspRenderer::beginWorldFrame);
        // All LAST hooks are static or singleton methods registered unconditionally. Any enabled
        // check has to happen inside each renderInWorld.
        WorldRenderEvents.LAST.register(ShaderEspRenderer::renderInWorld);
        WorldRenderEvents.LAST.register(AtmoDawnFog::renderInWorld);
        WorldRenderEvents.LAST.register(BlockOverlay::renderInWorld);
        WorldRenderEvents.LAST.register(TargetESP::renderInWorld);
        WorldRenderEvents.LAST.register(KillEffect::renderInWorld);
        WorldRenderEvents.LAST.register(FriendMarker::renderInWorld);
        WorldRenderEvents.LAST.register(CustomHitbox::renderInWorld);
        WorldRenderEvents.LAST.register(Particles::renderInWorld);
        WorldRenderEvents.LAST.register(WorldCubes::renderInWorld);
        WorldRenderEvents.LAST.register(JumpCircle::renderInWorld);
        WorldRenderEvents.LAST.register(JumpEffect::renderInWorld);
        WorldRenderEvents.LAST.register(JumpCube::renderInWorld);
        WorldRenderEvents.LAST.register(Svetoch::renderInWorld);
        WorldRenderEvents.LAST.register(Trails::renderInWorld);
        WorldRenderEvents.LAST.register(AttackEffect::renderInWorld);
        WorldRenderEvents.LAST.register(GraffitiManager.getInstance()::renderWorld);
        WorldRenderEvents.LAST.register(WebPanels::renderInWorld);

        // Runs every HUD frame. It forwards the tick delta from method_60637(true) to every
        // module's onRender, then draws the two wheels.
        HudRenderCallback.EVENT.register((drawContext, tickCounter) -> {
            ModuleManager.getInstance().onRender(tickCounter.method_60637(true));
            // The HUD copy of each wheel is skipped while the matching wheel screen is the open
            // screen, so one wheel is never drawn twice in a frame.
            if (!(class_310.method_1551().field_1755 instanceof EmotionWheelScreen)) {
                EmotionWheelManager.getInstance().render(drawContext);
            }
            if (!(class_310.method_1551().field_1755 instanceof GraffitiWheelScreen)) {
                GraffitiManager.getInstance().renderWheel(drawContext);
            }
        });

        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // Waits until method_22683 returns a window. After that it sets the icon, records the
            // attempt in windowIconApplied, and calls method_24288 on the client once.
            if (!windowIconApplied && client.method_22683() != null) {
                setIcon();
                windowIconApplied = true;
                client.method_24288();
            }
        });
        // Runs on every tick with no throttling, so the gate state from RemoteConfig is checked
        // about twenty times a second.
        ClientTickEvents.END_CLIENT_TICK.register(EnoughCore::tickGate);

        ClientTickEvents.END_CLIENT_TICK.register(WindowTitleAnimator::tick);
        ClientTickEvents.END_CLIENT_TICK.register(CombatSoundService::onClientTick);
        // ModuleManager.onTick is wrapped in a lambda that ignores the client argument. The same
        // applies to the catalog, config, now-playing and layout handlers below.
        ClientTickEvents.END_CLIENT_TICK.register(client -> ModuleManager.getInstance().onTick());
        ClientTickEvents.END_CLIENT_TICK.register(client -> CosmeticCatalog.restoreWhenReady());
        ClientTickEvents.END_CLIENT_TICK.register(client -> ConfigSystem.getInstance().onClientTick(client));
        ClientTickEvents.END_CLIENT_TICK.register(FuntimeEventSystem.getInstance()::onClientTick);
        ClientTickEvents.END_CLIENT_TICK.register(client -> NowPlayingService.getNowPlaying());
        ClientTickEvents.END_CLIENT_TICK.register(client -> InventoryLayoutManager.getInstance().tick(client));

        // GAME messages only count for Animations when overlay is false. Every GAME line,
        // including overlay lines, still reaches both event services as plain text from getString.
        ClientReceiveMessageEvents.GAME.register((message, overlay) -> {
            if (!overlay) {
                Animations.markChatMessage();
            }
            String line = message.getString();
            FuntimeEventSystem.getInstance().onChatLine(line);
            EventFeedService.getInstance().onChatLine(line);
        });
        // Player CHAT messages always call markChatMessage. The signature, sender and timestamp
        // arguments are unused, and only the plain text is forwarded.
        ClientReceiveMessageEvents.CHAT.register((message, signedMessage, sender, params, timestamp) -> {
            Animations.markChatMessage();
            String line = message.getString();
            FuntimeEventSystem.getInstance().onChatLine(line);
            EventFeedService.getInstance().onChatLine(line);
        });

        // Each HUD element is registered with an id, a display name, a null third argument and a
        // constructor reference. This happens before the config is loaded, so the ids exist when
        // the config load or the fallback addElement calls look them up.
        DragAndDrop dad = DragAndDrop.getInstance();
        dad.register("watermark", "\u0412\u0430\u0442\u0435\u0440\u043c\u0430\u0440\u043a\u0430", null, WatermarkHud::new);
        dad.register("targethud", "\u0422\u0430\u0440\u0433\u0435\u0442 \u0425\u0443\u0434", null, TargetHud::new);
        dad.register("effects", "\u042d\u0444\u0444\u0435\u043a\u0442\u044b", null, EffectsHud::new);
        dad.register("binds", "\u0411\u0438\u043d\u0434\u044b", null, BindsHud::new);
        dad.register("cooldowns", "\u041a\u0443\u043b\u0434\u0430\u0443\u043d\u044b", null, CooldownsHud::new);
        dad.register("player", "\u041f\u043b\u0435\u0435\u0440", null, PlayerHud::new);
        dad.register("notifications", "\u0423\u0432\u0435\u0434\u043e\u043c\u043b\u0435\u043d\u0438\u044f", null, NotificationHud::new);
        dad.register("armor", "\u0411\u0440\u043e\u043d\u044f", null, ArmorHud::new);
        dad.register("inventory", "\u0418\u043d\u0432\u0435\u043d\u0442\u0430\u0440\u044c", null, InventoryHud::new);
        dad.register("custom_hotbar", "\u041a\u0430\u0441\u0442\u043e\u043c\u043d\u044b\u0439 \u0445\u043e\u0442\u0431\u0430\u0440", null, HotbarHud::new);

        ConfigSystem configSystem = ConfigSystem.getInstance();
        configSystem.initialize();
        // When loadLastOrDefault returns false, a new layout holding only the watermark at 0,0 is
        // saved as "default" and recorded as the last config name, so the next launch can load it.
        boolean loaded = configSystem.loadLastOrDefault();
        if (!loaded) {
            dad.addElement("watermark", 0f, 0f);
            configSystem.save("default");
            configSystem.setLastConfigName("default");
        } else if (dad.getActiveElements().isEmpty()) {
            dad.addElement("watermark", 0f, 0f);
        }

        // On shutdown the preview cache is invalidated, the presence service is stopped and the
        // config is autosaved on exit, in that order.
        ClientLifecycleEvents.CLIENT_STOPPING.register(client -> {
            IntegratedToolPage.invalidateCosmeticPreviewCache();
            DiscordPresenceService.getInstance().stop();
            ConfigSystem.getInstance().autosaveOnExit();
        });
    }

    /**
     * Runs once per game directory, gated by the marker file
     * <dir>/quasaza/display-defaults-v1.done. The marker text only records the applied
     * values and is never read back.
     */
    private static void applyFirstLaunchDisplayDefaults() {
        // Returns before the marker check whenever the client, its options (field_1690) or its
        // window are missing. No file is touched in that case.
        class_310 client = class_310.method_1551();
        if (client == null || client.field_1690 == null || client.method_22683() == null) {
            return;
        }

        // The marker path is built from the client's field_1697 directory, so a different game
        // directory applies the defaults again.
        Path stateDir = client.field_1697.toPath().resolve("quasaza");
        Path marker = stateDir.resolve("display-defaults-v1.done");
        if (Files.exists(marker)) {
            return;
        }

        try {
            // Sets the option to 2 and the boolean option to true, matching the text written to
            // the marker below.
            client.field_1690.method_42474().method_41748(2);
            client.field_1690.method_42447().method_41748(true);
            // method_4500 is only called when method_4498 reports false. This guard keeps a second
            // call from flipping the window back.
            if (!client.method_22683().method_4498()) {
                client.method_22683().method_4500();
            }
            // The options are written through method_1640 before the marker. If any step throws,
            // the marker is never created and the whole sequence runs again next launch.
            client.method_15993();
            client.field_1690.method_1640();

            Files.createDirectories(stateDir);
            Files.writeString(marker, "guiScale=2\nfullscreen=true\n");
        } catch (Exception exception) {
            // Failures are only printed to standard error and do not stop initializeClient.
            System.err.println("[QuasaZa] Failed to apply first-launch display defaults: " + exception.getMessage());
        }
    }

    /**
     * Sets the window icon from assets/enough/logo/icon.png inside the "quasaza" mod
     * container. Returns silently when there is no window or no such file.
     */
    public static void setIcon() {
        // Checks for a window before resolving the path, so nothing is read when there is no
        // window yet.
        if (class_310.method_1551().method_22683() == null) {
            return;
        }

        Path iconPath = FabricLoader.getInstance().getModContainer("quasaza")
                .flatMap(c -> c.findPath("assets/enough/logo/icon.png"))
                .orElse(null);
        if (iconPath == null) {
            return;
        }

        // Both buffers are declared outside the try so the finally block can free whatever was
        // allocated before a failure.
        ByteBuffer byteBuffer = null;
        GLFWImage.Buffer imageBuffer = null;

        try {
            try (InputStream in = Files.newInputStream(iconPath); class_1011 image = class_1011.method_4309(in)) {
                // Allocates width times height times 4 bytes off-heap, one byte per channel. A 32
                // by 32 icon needs 4096 bytes.
                byteBuffer = MemoryUtil.memAlloc(image.method_4307() * image.method_4323() * 4);
                // GLFW expects RGBA byte order
                for (int y = 0; y < image.method_4323(); y++) {
                    for (int x = 0; x < image.method_4307(); x++) {
                        // Each pixel is read as packed ARGB and written as four bytes. For example
                        // 0x80FF4020 becomes the bytes FF, 40, 20, 80.
                        int argb = image.method_61940(x, y);
                        byteBuffer.put((byte) ((argb >> 16) & 0xFF));
                        byteBuffer.put((byte) ((argb >> 8) & 0xFF));
                        byteBuffer.put((byte) (argb & 0xFF));
                        byteBuffer.put((byte) ((argb >> 24) & 0xFF));
                    }
                }
                // flip moves the limit to the last written byte and resets the position to 0, so
                // GLFW reads the pixels from the start.
                byteBuffer.flip();

                // One GLFWImage struct describes the single icon. Its width and height must match
                // the pixel buffer filled above.
                imageBuffer = GLFWImage.malloc(1);
                imageBuffer.position(0);
                imageBuffer.width(image.method_4307());
                imageBuffer.height(image.method_4323());
                imageBuffer.pixels(byteBuffer);

                long windowHandle = class_310.method_1551().method_22683().method_4490();
                GLFW.glfwSetWindowIcon(windowHandle, imageBuffer);
            }
        } catch (Exception e) {
            // Read and GLFW errors are only printed. The caller still marks the icon as applied.
            e.printStackTrace();
        } finally {
            // Both native buffers are freed right after glfwSetWindowIcon, on success and on
            // failure. This relies on GLFW not keeping the buffers after the call.
            if (byteBuffer != null) {
                MemoryUtil.memFree(byteBuffer);
            }
            if (imageBuffer != null) {
                imageBuffer.free();
            }
        }
    }

    /**
     * While RemoteConfig reports gated, this keeps a GateScreen in place of any open screen
     * whenever field_1687 is null. It leaves the gate as soon as the flag clears.
     */
    private static void tickGate(class_310 client) {
        if (client == null) {
            return;
        }
        boolean gated = RemoteConfig.getInstance().isGated();
        // Once the GateScreen is showing, this branch always returns. When the gate lifts it swaps
        // in a new class_442; otherwise the gate screen stays.
        if (client.field_1755 instanceof GateScreen) {
            if (!gated) {
                client.method_1507(new class_442());
            }
            return;
        }
        // A gate is only opened when some screen is already open and field_1687 is null. With no
        // screen open, nothing changes even while gated.
        if (gated && client.field_1687 == null && client.field_1755 != null) {
            client.method_1507(new GateScreen());
        }
    }

    /**
     * Tries the zero-argument init first and falls back to init(int) only on a NoSuchMethodError.
     */
    private static void initCustomFontRendererCompat() {
        try {
            // Any exception from init() other than NoSuchMethodError is not caught here and
            // reaches initializeClient.
            CustomFontRenderer.init();
            return;
        } catch (NoSuchMethodError ignored) {
            // No zero-arg init available: fall back to the init(int) overload through reflection.
        }
        try {
            // getDeclaredMethod plus setAccessible lets the fallback reach an init(int) that is
            // not public. It is invoked statically with 0.
            Method fallback = CustomFontRenderer.class.getDeclaredMethod("init", int.class);
            fallback.setAccessible(true);
            fallback.invoke(null, 0);
        } catch (Throwable throwable) {
            // Any failure in the fallback, whether the method is missing or the call throws, is
            // wrapped in a RuntimeException. That exception stops client initialisation.
            throw new RuntimeException("font init error", throwable);
        }
    }
}
