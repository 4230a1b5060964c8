/*
 * Shows an effect where an entity is hit by handing the work to a port renderer with the same
 * simple name. Static hooks reach the most recently built instance through INSTANCE: onAttack
 * starts an effect, captureWorldMatrices stores the world's position and projection matrices, and
 * renderInWorld draws with them. A capture must happen before anything is drawn. onAttack and
 * renderInWorld both copy the current setting values into the renderer first.
 */
package fun.quasaza.systems.modules.modules.visual;

import fun.quasaza.port.WorldRenderCapture;
import fun.quasaza.port.WorldRenderContextEvent;
import fun.quasaza.systems.modules.api.Category;
import fun.quasaza.systems.modules.api.Register;
import fun.quasaza.systems.modules.settings.BooleanSetting;
import fun.quasaza.systems.modules.settings.ModeSetting;
import fun.quasaza.systems.modules.settings.SliderSetting;

import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;
import net.minecraft.class_1297;

import org.joml.Matrix4f;

@Register(
        name = "Attack Effect",
        id = "attack_effect",
        description = "Эффект в точке удара",
        category = Category.VISUAL
)
public final class AttackEffect extends fun.quasaza.systems.modules.Module {
    /**
     * Set by the constructor and read by every static hook, each of which returns at once while it
     * is null.
     */
    private static AttackEffect INSTANCE;
    /**
     * captureWorldMatrices copies into these shared buffers with set(), so they do not keep the
     * caller's matrix objects.
     */
    private static final Matrix4f POSITION = new Matrix4f();
    private static final Matrix4f PROJECTION = new Matrix4f();
    /**
     * Becomes true on a capture made while the module is enabled. onDisable clears it, so after
     * re-enabling nothing is drawn until a new capture arrives.
     */
    private static boolean matricesReady;

    private final fun.quasaza.port.AttackEffect renderer = new fun.quasaza.port.AttackEffect();

    /**
     * The default mode is "Торус". The constructor shows the next four settings only in that mode
     * and the last four only in "Плазма".
     */
    public final ModeSetting mode = add(new ModeSetting("Режим", "mode", "", "Торус", "Торус", "Плазма"));
    public final SliderSetting waveRadius = add(new SliderSetting("Радиус волны", "wave_radius", "", 1.8, 0.1, 3.5, 0.05));
    public final SliderSetting refraction = add(new SliderSetting("Сила преломления", "refraction", "", 0.06, 0.01, 0.16, 0.001));
    public final SliderSetting duration = add(new SliderSetting("Длительность", "duration", "", 420.0, 200.0, 1600.0, 10.0, "ms"));
    public final BooleanSetting spectral = add(new BooleanSetting("Спектральная дисперсия", "spectral", "", true));
    public final SliderSetting plasmaRadius = add(new SliderSetting("Радиус плазмы", "plasma_radius", "", 1.4, 1.0, 3.0, 0.05));
    public final SliderSetting temperature = add(new SliderSetting("Температура плазмы", "temperature", "", 1.0, 0.5, 2.0, 0.05));
    public final SliderSetting brightness = add(new SliderSetting("Яркость плазмы", "brightness", "", 0.8, 0.3, 1.6, 0.02));
    public final SliderSetting plasmaDuration = add(new SliderSetting("Длительность плазмы", "plasma_duration", "", 480.0, 220.0, 900.0, 10.0, "ms"));

    public AttackEffect() {
        INSTANCE = this;
        waveRadius.visibleWhen(() -> mode.is("Торус"));
        refraction.visibleWhen(() -> mode.is("Торус"));
        duration.visibleWhen(() -> mode.is("Торус"));
        spectral.visibleWhen(() -> mode.is("Торус"));
        plasmaRadius.visibleWhen(() -> mode.is("Плазма"));
        temperature.visibleWhen(() -> mode.is("Плазма"));
        brightness.visibleWhen(() -> mode.is("Плазма"));
        plasmaDuration.visibleWhen(() -> mode.is("Плазма"));
    }

    @Override
    protected void onEnable() {
        renderer.enabled = true;
    }

    @Override
    protected void onDisable() {
        // The renderer's own disable hook runs before its enabled flag is cleared.
        renderer.onDisable();
        renderer.enabled = false;
        matricesReady = false;
    }

    public static void onAttack(class_1297 entity) {
        AttackEffect module = INSTANCE;
        // Also skips any entity for which method_5767() returns true.
        if (module == null || !module.isEnabled() || entity == null || entity.method_5767()) return;
        module.syncSettings();
        module.renderer.invoke(entity);
    }

    public static void captureWorldMatrices(Matrix4f position, Matrix4f projection) {
        // Nothing is stored while the module is off, so a capture from a disabled period never
        // marks the matrices ready.
        if (INSTANCE == null || !INSTANCE.isEnabled() || position == null || projection == null) return;
        POSITION.set(position);
        PROJECTION.set(projection);
        matricesReady = true;
    }

    public static void renderInWorld(WorldRenderContext context) {
        AttackEffect module = INSTANCE;
        if (module == null || !module.isEnabled() || !matricesReady || context == null || context.camera() == null || mc.field_1687 == null || mc.field_1724 == null) {
            return;
        }
        module.syncSettings();
        // Without a tick counter, the partial tick falls back to 1.0.
        float tick = context.tickCounter() == null ? 1.0F : context.tickCounter().method_60637(true);
        // Copies of the captured matrices so the renderer cannot alter the shared ones
        WorldRenderCapture capture = new WorldRenderCapture(context.camera(), new Matrix4f(POSITION), new Matrix4f(PROJECTION));
        module.renderer.onWorldRenderContext(new WorldRenderContextEvent(mc, mc.field_1773, capture, tick));
    }

    private void syncSettings() {
        // Forces the renderer on each time. Every call copies all values, so a changed slider
        // takes effect on the next attack or frame.
        renderer.enabled = true;
        renderer.rezhim.value = mode.get();
        renderer.radiusVolny.invoke(waveRadius.get().floatValue());
        renderer.silaPrelomleniya.invoke(refraction.get().floatValue());
        renderer.dlitelnost.invoke(duration.get().floatValue());
        renderer.spektralnayaDispersiya.setValue(spectral.get().booleanValue());
        // Always false here, because no setting of this module controls it.
        renderer.neSkvozIgroka.setValue(false);
        renderer.radiusPlazmy.invoke(plasmaRadius.get().floatValue());
        renderer.temperaturaPlazmy.invoke(temperature.get().floatValue());
        renderer.yarkostPlazmy.invoke(brightness.get().floatValue());
        renderer.dlitelnostPlazmy.invoke(plasmaDuration.get().floatValue());
    }
}
