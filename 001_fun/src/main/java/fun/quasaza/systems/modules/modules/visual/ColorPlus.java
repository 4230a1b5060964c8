/*
 * Grades the finished world image by drawing two full-screen quads whose blend functions multiply
 * the framebuffer, so no shader of its own is needed. renderExact reads the instance the
 * constructor stored, turns off depth and turns on blending, runs the gain pass and then the tint
 * pass, and puts the state back. fill builds and draws each quad from a fresh buffer.
 */
package fun.quasaza.systems.modules.modules.visual;

import com.mojang.blaze3d.systems.RenderSystem;

import fun.quasaza.systems.modules.Module;
import fun.quasaza.systems.modules.api.Category;
import fun.quasaza.systems.modules.api.Register;
import fun.quasaza.systems.modules.settings.ColorSetting;
import fun.quasaza.systems.modules.settings.SliderSetting;
import fun.quasaza.utils.render.RenderUtil;

import net.minecraft.class_10142;
import net.minecraft.class_286;
import net.minecraft.class_287;
import net.minecraft.class_289;
import net.minecraft.class_290;
import net.minecraft.class_293;
import net.minecraft.class_310;

import org.lwjgl.opengl.GL11;

/**
 * Colour grading of the world image before the HUD is drawn, done with blending only: a
 * brightness gain (dst * 2 * src) and a multiplied colour tint.
 */
@Register(name = "Color Plus", id = "color_plus", description = "Цветокоррекция изображения мира", category = Category.VISUAL)
public class ColorPlus extends Module {
    /**
     * Set by the last constructed instance. renderExact is static and reaches the settings only
     * through it, so it draws nothing until a ColorPlus exists.
     */
    private static ColorPlus INSTANCE;

    public final SliderSetting brightness = add(new SliderSetting("Яркость", "brightness", "Множитель яркости", 1.1, 0.5, 1.5, 0.01));
    public final ColorSetting tint = add(new ColorSetting("Оттенок", "tint", "Цвет тонирования", 0xFFFFC8A0));
    public final SliderSetting tintStrength = add(new SliderSetting("Сила оттенка", "tint_strength", "", 0.2, 0.0, 1.0, 0.01));

    public ColorPlus() {
        INSTANCE = this;
    }

    public static void renderExact() {
        ColorPlus module = INSTANCE;
        class_310 client = class_310.method_1551();
        // Returns before any GL state is touched, so an early exit leaves nothing to restore.
        // client.field_1687 and client.field_1724 must both be non-null.
        if (module == null || !module.isEnabled() || client.field_1687 == null || client.field_1724 == null) return;
        int width = client.method_22683().method_4486();
        int height = client.method_22683().method_4502();
        // Depth testing and depth writes are off, so both quads cover the whole image whatever
        // depth is stored, and the depth buffer stays unchanged for later drawing.
        RenderSystem.disableDepthTest();
        RenderSystem.depthMask(false);
        RenderSystem.enableBlend();
        RenderSystem.setShader(class_10142.field_53876);
        // dst * src + src * dst: a grey of brightness / 2 scales the image by the brightness.
        int gain = Math.round(Math.max(0.0F, Math.min(1.0F, module.brightness.get().floatValue() * 0.5F)) * 255.0F);
        // With brightness 1.1, gain is round(0.55 * 255) = 140, about 0.549, so each channel
        // becomes about 2 * 0.549 * dst = 1.1 * dst. The alpha factors ZERO and ONE keep the
        // destination alpha.
        RenderSystem.blendFuncSeparate(GL11.GL_DST_COLOR, GL11.GL_SRC_COLOR, GL11.GL_ZERO, GL11.GL_ONE);
        fill(width, height, 0xFF000000 | gain << 16 | gain << 8 | gain);
        // dst * src: white leaves the image alone, the tint colour darkens the other channels.
        RenderSystem.blendFuncSeparate(GL11.GL_DST_COLOR, GL11.GL_ZERO, GL11.GL_ZERO, GL11.GL_ONE);
        // The tint is forced opaque before the lerp. Only channels of the resulting colour below
        // 255 darken the image; with strength 0.2 and the default tint, red stays at full.
        fill(width, height, RenderUtil.lerpColor(0xFFFFFFFF, module.tint.get() | 0xFF000000, module.tintStrength.get().floatValue()));
        // Restores blending and depth in the reverse order of setup, so later rendering finds the
        // default state.
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableBlend();
        RenderSystem.depthMask(true);
        RenderSystem.enableDepthTest();
    }

    /**
     * One quad from (0,0) to (width,height) with the same colour at every corner, drawn at once.
     * It uses whatever shader and blend function are current, so the caller must set those first.
     */
    private static void fill(int width, int height, int color) {
        class_287 buffer = class_289.method_1348().method_60827(class_293.class_5596.field_27382, class_290.field_1576);
        buffer.method_22912(0.0F, 0.0F, 0.0F).method_39415(color);
        buffer.method_22912(0.0F, height, 0.0F).method_39415(color);
        buffer.method_22912(width, height, 0.0F).method_39415(color);
        buffer.method_22912(width, 0.0F, 0.0F).method_39415(color);
        class_286.method_43433(buffer.method_60800());
    }
}
