/*
 * Changes game options while enabled, puts the user's values back when disabled, and offers static
 * checks that other code can call to gate particle spawning, leaf culling and frame rendering.
 * onEnable snapshots the current options into the original* fields, raises thread priorities, then
 * applies the settings. onTick reapplies them every 20 ticks and re-scans worker threads every
 * 100. The static checks read one shared instance, so until an instance exists they answer as if
 * the module were off. Particle spawns are counted per tick against particleCap, and frame pacing
 * goes to an OptimizationFrameScheduler fed by tickFrame.
 */
package fun.quasaza.systems.modules.modules.utils;

import fun.quasaza.systems.modules.api.Category;
import fun.quasaza.systems.modules.api.Register;
import fun.quasaza.systems.modules.settings.BooleanSetting;
import fun.quasaza.systems.modules.settings.SliderSetting;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_4066;
import net.minecraft.class_5365;

@Register(name = "Optimization", id = "optimization", description = "Комплексная оптимизация клиента и плавности кадров", category = Category.UTILS)
public final class Optimization extends fun.quasaza.systems.modules.Module {
    /**
     * Written to the option captured as originalMaxFps on every apply pass, whether or not
     * minecraftSettings is on.
     */
    private static final int VANILLA_UNLIMITED_FPS = 260;
    /**
     * Target rate handed to the frame scheduler; 1e9 / 240 gives an interval of 4,166,666 ns per
     * rendered frame.
     */
    private static final int FULL_RENDER_BUDGET_FPS = 240;

    /**
     * Set by the constructor and by onEnable and never cleared, so every static check also tests
     * isEnabled().
     */
    private static Optimization instance;

    public final BooleanSetting minecraftSettings = add(new BooleanSetting("Настройки Minecraft", "minecraft_settings", "Применяет быстрые встроенные настройки графики", true));
    public final SliderSetting chunkDistance = add(new SliderSetting("Прогрузка чанков", "chunk_distance", "Дальность прорисовки при активной оптимизации", 8.0, 2.0, 32.0, 1.0, " чанков"));
    public final BooleanSetting fastGraphics = add(new BooleanSetting("Быстрая графика", "fast_graphics", "Отключает AO и включает быстрый режим графики", true));
    public final BooleanSetting minimalParticles = add(new BooleanSetting("Минимум частиц", "minimal_particles", "Уменьшает количество ванильных частиц", true));
    public final BooleanSetting limitParticles = add(new BooleanSetting("Лимит частиц", "limit_particles", "Ограничивает дальность и число частиц за тик", true));
    public final SliderSetting particleDistance = add(new SliderSetting("Дистанция частиц", "particle_distance", "Максимальная дистанция создания частиц", 32.0, 8.0, 128.0, 4.0, " блоков"));
    public final SliderSetting particleCap = add(new SliderSetting("Потолок частиц", "particle_cap", "Максимум новых частиц за игровой тик", 1500.0, 100.0, 5000.0, 100.0));
    public final BooleanSetting simpleLeaves = add(new BooleanSetting("Упрощённая листва", "simple_leaves", "Не рисует внутренние грани соседних листьев", true));
    /**
     * Percent from 50 to 100; applyMinecraftSettings divides it by 100 to get a scale from 0.5 to
     * 1.0.
     */
    public final SliderSetting entityDistance = add(new SliderSetting("Дистанция сущностей", "entity_distance", "Множитель встроенной дистанции сущностей", 50.0, 50.0, 100.0, 5.0, "%"));
    public final BooleanSetting threadBoost = add(new BooleanSetting("Приоритет потоков", "thread_boost", "Повышает приоритет render и chunk-worker потоков", true));

    /**
     * A null original* field means "not captured yet"; captureOriginalOptions fills only nulls, so
     * the first snapshot survives repeated calls until restoreOptions clears them all.
     */
    private Integer originalViewDistance;
    private Boolean originalAo;
    private Integer originalMaxFps;
    private Boolean originalRawMouse;
    private Boolean originalVsync;
    private class_5365 originalGraphicsMode;
    private class_4066 originalParticlesMode;
    private Double originalEntityDistance;
    /**
     * The thread that ran applyThreadBoost; non-null marks the render-thread boost as active.
     */
    private Thread renderThread;
    private int originalRenderThreadPriority = Thread.NORM_PRIORITY;
    /**
     * Keyed by thread; putIfAbsent keeps the priority first seen, before this module raised it.
     */
    private final Map<Thread, Integer> originalWorkerPriorities = new ConcurrentHashMap<>();
    private int tickCounter;
    private int currentParticleCount;
    private final OptimizationFrameScheduler frameScheduler = new OptimizationFrameScheduler();

    /**
     * Sub-settings are shown only while their parent toggle is on.
     */
    public Optimization() {
        instance = this;
        chunkDistance.visibleWhen(minecraftSettings::get);
        fastGraphics.visibleWhen(minecraftSettings::get);
        minimalParticles.visibleWhen(minecraftSettings::get);
        simpleLeaves.visibleWhen(minecraftSettings::get);
        entityDistance.visibleWhen(minecraftSettings::get);
        particleDistance.visibleWhen(limitParticles::get);
        particleCap.visibleWhen(limitParticles::get);
    }

    @Override
    protected void onEnable() {
        instance = this;
        tickCounter = 0;
        currentParticleCount = 0;
        // Capture happens before any option is written, so the snapshot holds the user's own
        // values.
        captureOriginalOptions();
        applyThreadBoost();
        applyMinecraftSettings();
        // Resets pacing so the first frame after enabling renders at once.
        frameScheduler.allowAll();
    }

    @Override
    protected void onDisable() {
        restoreOptions();
        restoreThreadPriorities();
        frameScheduler.allowAll();
    }

    @Override
    public void onTick() {
        // The every-20 and every-100 schedules below count from the reset in onEnable.
        tickCounter++;
        // the particle budget is per game tick
        currentParticleCount = 0;
        // Rewrites any option that has drifted from the module's values while it is enabled.
        if (tickCounter % 20 == 0) applyMinecraftSettings();
        if (threadBoost.get()) {
            // A null renderThread means no boost is in place yet, so a full boost runs; otherwise
            // only new worker threads are picked up.
            if (renderThread == null) applyThreadBoost();
            else if (tickCounter % 100 == 0) tuneWorkerThreads();
        } else if (renderThread != null || !originalWorkerPriorities.isEmpty()) {
            restoreThreadPriorities();
        }
    }

    /**
     * Returns true when the module, limitParticles or the player is absent. Otherwise it rejects
     * particles beyond particleDistance, then enforces the per-tick cap. Only accepted spawns use
     * up the budget: with cap 1500, the 1501st accepted call in a tick returns false.
     */
    public static boolean shouldSpawnParticle(double x, double y, double z) {
        Optimization optimization = instance;
        if (optimization == null || !optimization.isEnabled() || !optimization.limitParticles.get()) return true;
        if (mc.field_1724 == null) return true;
        double maxDistance = optimization.particleDistance.get();
        // The method_5649 result is compared against the squared limit, so 32 blocks becomes 1024.
        if (mc.field_1724.method_5649(x, y, z) > maxDistance * maxDistance) return false;
        if (optimization.currentParticleCount >= optimization.particleCap.get().intValue()) return false;
        optimization.currentParticleCount++;
        return true;
    }

    /**
     * All four must hold, so turning off minecraftSettings also turns off simple leaves.
     */
    public static boolean useSimpleLeaves() {
        Optimization optimization = instance;
        return optimization != null && optimization.isEnabled() && optimization.minecraftSettings.get() && optimization.simpleLeaves.get();
    }

    /**
     * Depends only on the enabled state, not on any setting.
     */
    public static boolean forceUnlimitedFps() {
        Optimization optimization = instance;
        return optimization != null && optimization.isEnabled();
    }

    /**
     * Expected once per frame before shouldRenderFrame, which returns the decision made here; when
     * the module is off the scheduler is reset instead.
     */
    public static void tickFrame() {
        Optimization optimization = instance;
        if (optimization != null && optimization.isEnabled()) {
            optimization.frameScheduler.tick(System.nanoTime(), FULL_RENDER_BUDGET_FPS, true);
        } else if (optimization != null) {
            optimization.frameScheduler.allowAll();
        }
    }

    public static boolean shouldRenderFrame() {
        Optimization optimization = instance;
        return optimization == null || !optimization.isEnabled() || optimization.frameScheduler.shouldRender();
    }

    // remembers the user's options once so they can be restored on disable
    private void captureOriginalOptions() {
        // Without an options object nothing is captured and the fields stay null, so a later call
        // retries.
        if (mc.field_1690 == null) return;
        if (originalViewDistance == null) originalViewDistance = mc.field_1690.method_42503().method_41753();
        if (originalAo == null) originalAo = mc.field_1690.method_41792().method_41753();
        if (originalMaxFps == null) originalMaxFps = mc.field_1690.method_42524().method_41753();
        if (originalRawMouse == null) originalRawMouse = mc.field_1690.method_41807().method_41753();
        if (originalVsync == null) originalVsync = mc.field_1690.method_42433().method_41753();
        if (originalGraphicsMode == null) originalGraphicsMode = mc.field_1690.method_42534().method_41753();
        if (originalParticlesMode == null) originalParticlesMode = mc.field_1690.method_42475().method_41753();
        if (originalEntityDistance == null) originalEntityDistance = mc.field_1690.method_42517().method_41753();
    }

    /**
     * The options captured as originalVsync, originalRawMouse and originalMaxFps are forced on
     * every pass. The rest change only under minecraftSettings, and the renderer is reloaded at
     * most once per pass.
     */
    private void applyMinecraftSettings() {
        if (mc.field_1690 == null) return;
        captureOriginalOptions();
        boolean reloadRenderer = false;
        // Each write is guarded by a read so unchanged options are not rewritten every 20 ticks.
        if (mc.field_1690.method_42433().method_41753()) mc.field_1690.method_42433().method_41748(false);
        if (!mc.field_1690.method_41807().method_41753()) mc.field_1690.method_41807().method_41748(true);
        if (mc.field_1690.method_42524().method_41753() != VANILLA_UNLIMITED_FPS) mc.field_1690.method_42524().method_41748(VANILLA_UNLIMITED_FPS);
        if (minecraftSettings.get()) {
            int viewDistance = chunkDistance.get().intValue();
            if (mc.field_1690.method_42503().method_41753() != viewDistance) {
                mc.field_1690.method_42503().method_41748(viewDistance);
                // View distance and graphics mode are the two changes that request a renderer
                // reload; the particle, AO and entity-distance writes do not.
                reloadRenderer = true;
            }
            if (fastGraphics.get()) {
                if (mc.field_1690.method_41792().method_41753()) mc.field_1690.method_41792().method_41748(false);
                if (mc.field_1690.method_42534().method_41753() != class_5365.field_25427) {
                    mc.field_1690.method_42534().method_41748(class_5365.field_25427);
                    reloadRenderer = true;
                }
            }
            if (minimalParticles.get() && mc.field_1690.method_42475().method_41753() != class_4066.field_18199) {
                mc.field_1690.method_42475().method_41748(class_4066.field_18199);
            }
            // For example 75% gives 0.75; the 0.001 tolerance stops floating-point noise from
            // causing a rewrite every pass.
            double distanceScale = entityDistance.get() / 100.0;
            if (Math.abs(mc.field_1690.method_42517().method_41753() - distanceScale) > 0.001) {
                mc.field_1690.method_42517().method_41748(distanceScale);
            }
        }
        // One reload covers both a view-distance and a graphics-mode change in the same pass.
        if (reloadRenderer && mc.field_1769 != null) {
            mc.field_1769.method_3279();
        }
    }

    /**
     * Writes back only captured values. The reload runs whenever view distance or graphics mode
     * was captured, even if they never changed. An early return leaves the snapshot in place for a
     * later attempt.
     */
    private void restoreOptions() {
        if (mc.field_1690 == null) return;
        boolean reloadRenderer = false;
        if (originalViewDistance != null) {
            mc.field_1690.method_42503().method_41748(originalViewDistance);
            reloadRenderer = true;
        }
        if (originalAo != null) mc.field_1690.method_41792().method_41748(originalAo);
        if (originalMaxFps != null) mc.field_1690.method_42524().method_41748(originalMaxFps);
        if (originalRawMouse != null) mc.field_1690.method_41807().method_41748(originalRawMouse);
        if (originalVsync != null) mc.field_1690.method_42433().method_41748(originalVsync);
        if (originalGraphicsMode != null) {
            mc.field_1690.method_42534().method_41748(originalGraphicsMode);
            reloadRenderer = true;
        }
        if (originalParticlesMode != null) mc.field_1690.method_42475().method_41748(originalParticlesMode);
        if (originalEntityDistance != null) mc.field_1690.method_42517().method_41748(originalEntityDistance);
        if (reloadRenderer && mc.field_1769 != null) {
            mc.field_1769.method_3279();
        }
        // Clearing the snapshot makes the next enable capture fresh values.
        originalViewDistance = null;
        originalAo = null;
        originalMaxFps = null;
        originalRawMouse = null;
        originalVsync = null;
        originalGraphicsMode = null;
        originalParticlesMode = null;
        originalEntityDistance = null;
    }

    /**
     * Math.min(MAX_PRIORITY, 8) is 8, since MAX_PRIORITY is 10. Any throwable while setting the
     * render thread is swallowed and worker tuning still runs.
     */
    private void applyThreadBoost() {
        if (!threadBoost.get()) return;
        try {
            renderThread = Thread.currentThread();
            originalRenderThreadPriority = renderThread.getPriority();
            renderThread.setPriority(Math.min(Thread.MAX_PRIORITY, 8));
        } catch (Throwable ignored) {
        }
        tuneWorkerThreads();
    }

    // raises the priority of chunk-building worker threads, matched by thread name
    private void tuneWorkerThreads() {
        if (!threadBoost.get()) return;
        try {
            // Every scan walks the threads live at that moment, so threads started after enabling
            // are caught on the 100-tick re-scan.
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                if (thread == null || !thread.isAlive()) continue;
                String name = thread.getName();
                boolean chunkWorker = name.contains("Chunk Render")
                        || name.contains("Chunk Renderer")
                        || name.contains("Sodium Chunk")
                        || name.contains("Main-Worker")
                        || name.contains("Worker-Main");
                if (!chunkWorker) continue;
                // Recorded before raising, so a later scan that sees the raised value does not
                // overwrite the saved one.
                originalWorkerPriorities.putIfAbsent(thread, thread.getPriority());
                // Raises to NORM_PRIORITY + 2 (7) only; threads already at 7 or above keep their
                // priority.
                if (thread.getPriority() < Thread.NORM_PRIORITY + 2) {
                    thread.setPriority(Thread.NORM_PRIORITY + 2);
                }
            }
        } catch (Throwable ignored) {
        }
    }

    private void restoreThreadPriorities() {
        if (renderThread != null) {
            try {
                renderThread.setPriority(originalRenderThreadPriority);
            } catch (Throwable ignored) {
            }
            renderThread = null;
        }
        // Threads that have died are skipped but still dropped by the clear below.
        for (Map.Entry<Thread, Integer> entry : originalWorkerPriorities.entrySet()) {
            try {
                if (entry.getKey().isAlive()) {
                    entry.getKey().setPriority(entry.getValue());
                }
            } catch (Throwable ignored) {
            }
        }
        originalWorkerPriorities.clear();
    }
}
