/*
 * Draws a fullscreen sky with one of three shaders picked by the SkyBox module's mode. Each shader
 * receives elapsed time, window size, camera yaw and pitch, FOV and the module's sliders and
 * colours. drawOverlay does nothing unless a module, player and world all exist. It records the
 * first draw time in startMillis, and reset clears it so time restarts at zero. The quad is drawn
 * with depth testing on but depth writes off, and the shared render state is restored afterwards.
 */
package fun.quasaza.utils.render;

import com.mojang.blaze3d.systems.RenderSystem;

import fun.quasaza.mixins.accessors.GameRendererAccessor;
import fun.quasaza.systems.modules.modules.client.CustomTheme;
import fun.quasaza.systems.modules.modules.visual.SkyBox;

import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;
import net.minecraft.class_10149;
import net.minecraft.class_10156;
import net.minecraft.class_284;
import net.minecraft.class_286;
import net.minecraft.class_287;
import net.minecraft.class_289;
import net.minecraft.class_290;
import net.minecraft.class_293;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_5944;

public final class SkyBoxRenderer {
    /**
     * Built once; the identity check in drawOverlay relies on key being one of these exact
     * instances.
     */
    private static final class_10156 CAUSTIC_SHADER = new class_10156(class_2960.method_60655("enough", "core/sky/sky_caustic"), class_290.field_1592, class_10149.field_53930);
    private static final class_10156 CLOUDS_SHADER = new class_10156(class_2960.method_60655("enough", "core/sky/sky_clouds"), class_290.field_1592, class_10149.field_53930);
    private static final class_10156 PROCEDURAL_SHADER = new class_10156(class_2960.method_60655("enough", "core/sky/sky_procedural"), class_290.field_1592, class_10149.field_53930);
    /**
     * -1 means no draw has happened since the last reset.
     */
    private static long startMillis = -1L;

    private SkyBoxRenderer() {
    }

    public static void reset() {
        startMillis = -1L;
    }

    public static void drawOverlay(WorldRenderContext context) {
        SkyBox module = SkyBox.active();
        class_310 mc = class_310.method_1551();
        if (module == null || mc.field_1724 == null || mc.field_1687 == null) return;
        if (startMillis < 0L) {
            startMillis = System.currentTimeMillis();
        }

        class_10156 key;
        // Any mode other than Clouds or Caustic falls through to the procedural shader.
        if (module.mode.is("Clouds")) {
            key = CLOUDS_SHADER;
        } else if (module.mode.is("Caustic")) {
            key = CAUSTIC_SHADER;
        } else {
            key = PROCEDURAL_SHADER;
        }
        class_5944 shader = RenderSystem.setShader(key);
        // No shader means skip the frame; no GL state has been changed yet.
        if (shader == null) return;

        // Seconds since the first draw; 2500 ms gives 2.5.
        float time = (System.currentTimeMillis() - startMillis) / 1000.0f;
        float width = mc.method_22683().method_4489();
        float height = mc.method_22683().method_4506();

        // Camera angles are converted from degrees to radians, with yaw negated.
        float yawRad = (float)Math.toRadians(-mc.field_1773.method_19418().method_19330());
        float pitchRad = (float)Math.toRadians(mc.field_1773.method_19418().method_19329());
        // Falls back to a tick delta of 1.0 when the context has no tick counter.
        float tickDelta = context.tickCounter() == null ? 1.0f : context.tickCounter().method_60637(true);
        float fov = ((GameRendererAccessor) mc.field_1773).invokeGetFov(mc.field_1773.method_19418(), tickDelta, true);

        setUniform(shader, "uTime", time);
        setUniform(shader, "uResolution", width, height);
        setUniform(shader, "uAlpha", module.alpha.get().floatValue());
        setUniform(shader, "uSpeed", module.speed.get().floatValue());
        setUniform(shader, "uScale", module.scale.get().floatValue());
        setUniform(shader, "uIntensity", module.intensity.get().floatValue());
        setUniform(shader, "uCameraDir", yawRad, pitchRad);
        setUniform(shader, "uFov", fov);

        // A reference comparison works because key was assigned one of the static constants above.
        if (key == PROCEDURAL_SHADER) {
            setUniform(shader, "uMode", module.getModeIndex());
            setUniform(shader, "uStars", module.stars.get().floatValue());
            setUniform(shader, "uVanillaBlend", module.vanillaBlend.get() ? 1.0f : 0.0f);
            int c1 = module.getSkyColor1();
            int c2 = module.getSkyColor2();
            int accent = CustomTheme.hudAccent();
            // Extracts the red, green and blue bytes of a packed int and ignores the top byte.
            // 0xFF3366CC gives 0.2, 0.4 and 0.8.
            setUniform(shader, "uColor1", (c1 >> 16 & 0xFF) / 255.0f, (c1 >> 8 & 0xFF) / 255.0f, (c1 & 0xFF) / 255.0f, 1.0f);
            setUniform(shader, "uColor2", (c2 >> 16 & 0xFF) / 255.0f, (c2 >> 8 & 0xFF) / 255.0f, (c2 & 0xFF) / 255.0f, 1.0f);
            setUniform(shader, "uAccent", (accent >> 16 & 0xFF) / 255.0f, (accent >> 8 & 0xFF) / 255.0f, (accent & 0xFF) / 255.0f, 1.0f);
        } else {
            int rgb = module.getSkyColor1();
            float r = ((rgb >> 16) & 0xFF) / 255.0f;
            float g = ((rgb >> 8) & 0xFF) / 255.0f;
            float b = (rgb & 0xFF) / 255.0f;
            // The clouds and caustic shaders get a single three-component colour instead of the
            // procedural set.
            setUniform(shader, "uColor", r, g, b);
        }

        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.enableDepthTest();
        RenderSystem.depthFunc(515);
        RenderSystem.depthMask(false);
        RenderSystem.disableCull();

        // One quad with corners at -1 and 1 in x and y, at z 1.
        class_287 buffer = class_289.method_1348().method_60827(class_293.class_5596.field_27382, class_290.field_1592);
        buffer.method_22912(-1.0f, -1.0f, 1.0f);
        buffer.method_22912(1.0f, -1.0f, 1.0f);
        buffer.method_22912(1.0f, 1.0f, 1.0f);
        buffer.method_22912(-1.0f, 1.0f, 1.0f);
        class_286.method_43433(buffer.method_60800());

        // Turns depth writes, culling and the default shader colour back on, and blending off, for
        // whatever draws next.
        RenderSystem.depthMask(true);
        RenderSystem.depthFunc(515);
        RenderSystem.enableDepthTest();
        RenderSystem.enableCull();
        RenderSystem.disableBlend();
        RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);
    }

    /**
     * Uniforms the shader does not declare are skipped, so each shader only needs the ones it
     * uses. The number of values picks the setter, and counts outside 1 to 4 do nothing.
     */
    private static void setUniform(class_5944 shader, String name, float... values) {
        class_284 uniform = shader.method_34582(name);
        if (uniform == null) return;
        switch (values.length) {
            case 1 -> uniform.method_1251(values[0]);
            case 2 -> uniform.method_1255(values[0], values[1]);
            case 3 -> uniform.method_1249(values[0], values[1], values[2]);
            case 4 -> uniform.method_35657(values[0], values[1], values[2], values[3]);
            default -> {
            }
        }
    }
}
