/*
 * Feeds a blur renderer with world matrices and a strength state adjusted for frame rate. Either
 * capture overload copies the position and projection matrices into shared statics and marks them
 * ready. Then, when the module is active, the matrices are ready and the required client state is
 * present, renderExact times the frame. On slow frames it calls the fallback path; otherwise it
 * scales the resolved state by FPS and passes it along with fresh matrix copies. Disabling clears
 * readiness and frame timing, so the next run waits for a new capture.
 */
package fun.quasaza.systems.modules.modules.visual;

import com.mojang.blaze3d.systems.RenderSystem;

import fun.quasaza.port.MotionBlurRenderer;
import fun.quasaza.systems.modules.Module;
import fun.quasaza.systems.modules.api.Category;
import fun.quasaza.systems.modules.api.Register;
import fun.quasaza.systems.modules.settings.SliderSetting;

import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;
import net.minecraft.class_310;

import org.joml.Matrix4f;

@Register(
        name = "MotionBlur",
        id = "motion_blur",
        description = "Кинематографичное размытие при движении камеры",
        category = Category.VISUAL
)
public final class MotionBlur extends Module {

    private static MotionBlur INSTANCE;

    /**
     * Overwritten by each capture. renderExact passes new copies, so changes made by the renderer
     * never reach these.
     */
    private static final Matrix4f LAST_POSITION = new Matrix4f();
    private static final Matrix4f LAST_PROJECTION = new Matrix4f();
    private static boolean matricesReady;
    /**
     * Zero means no frame has been timed yet, so the first interval is treated as 16.7 ms.
     */
    private static long lastFrameNanos;

    private final fun.quasaza.port.MotionBlur ported = new fun.quasaza.port.MotionBlur();

    public final SliderSetting smoothness = add(new SliderSetting(
            "Плавность",
            "smoothness",
            "",
            0.68,
            0.0,
            1.0,
            0.01
    ));

    public MotionBlur() {
        INSTANCE = this;
    }

    /**
     * Returns null when the module is missing or disabled; every static entry point here checks
     * this first.
     */
    public static MotionBlur active() {
        return INSTANCE != null && INSTANCE.isEnabled() ? INSTANCE : null;
    }

    public float smoothness() {
        return smoothness.get().floatValue();
    }

    @Override
    protected void onEnable() {
        // Smoothness is pushed before enabling and again on every blurred frame, so slider changes
        // apply while the module runs.
        ported.plavnost.invoke(smoothness());
        ported.onEnable();
    }

    @Override
    protected void onDisable() {
        ported.onDisable();
        matricesReady = false;
        lastFrameNanos = 0L;
    }

    public static void captureWorldMatrices(WorldRenderContext context) {
        if (active() == null || context == null || context.matrixStack() == null) return;

        LAST_POSITION.set(context.matrixStack().method_23760().method_23761());
        LAST_PROJECTION.set(RenderSystem.getProjectionMatrix());
        matricesReady = true;
    }

    public static void captureWorldMatrices(Matrix4f position, Matrix4f projection) {
        if (active() == null || position == null || projection == null) return;

        LAST_POSITION.set(position);
        LAST_PROJECTION.set(projection);
        matricesReady = true;
    }

    public static void renderExact() {
        MotionBlur module = active();
        class_310 client = class_310.method_1551();

        if (module == null || !matricesReady || client.field_1755 != null) return;
        if (client.field_1687 == null || client.field_1724 == null || client.field_1773 == null || client.field_1773.method_19418() == null)
            return;

        long now = System.nanoTime();
        // Nanoseconds become milliseconds: 25,000,000 ns since the last frame gives 25 ms.
        float dtMs = lastFrameNanos == 0L ? 16.7f : (now - lastFrameNanos) / 1_000_000f;
        lastFrameNanos = now;

        int fps = client.method_47599();
        // Skip blur on long frames or low FPS
        if (dtMs > 42f || (fps > 0 && fps < 28)) {
            // Frames over 42 ms, or a positive FPS below 28, take this path; an FPS of 0 never
            // trips the FPS test.
            MotionBlurRenderer.getINSTANCE().invoke3();
            return;
        }

        module.ported.enabled = true;
        module.ported.plavnost.invoke(module.smoothness());

        MotionBlurRenderer.MotionBlurRendererState2 state = module.ported.resolve();
        // Computes clamp((fps - 24) / 50, 0.35, 1): 30 fps hits the 0.35 floor, 60 fps gives 0.72
        // and 74 fps or more gives 1.
        float performanceBoost = Math.max(0.35f, Math.min(1f, (fps - 24f) / 50f));
        state.floatValue *= performanceBoost * 1.32f;
        state.floatValue2 *= 1.15f;
        // Grows by 18% but is capped at 12 + 58·boost, which is 53.76 at 60 fps.
        state.floatValue3 = Math.min(state.floatValue3 * 1.18f, 12f + 58f * performanceBoost);
        // Picks 4 below 45 fps, 6 below 75 fps and 8 otherwise.
        state.intValue = fps < 45 ? 4 : fps < 75 ? 6 : 8;

        MotionBlurRenderer.getINSTANCE().invoke(
                client,
                client.field_1773.method_19418(),
                new Matrix4f(LAST_POSITION),
                new Matrix4f(LAST_PROJECTION),
                state
        );
    }
}
