/*
 * Draws, in the world pass, three discs at a point above the player's head, turned to face the
 * camera and blended so they add light. renderInWorld takes the interpolated player position, adds
 * a bobbing height and a flickering radius driven by wall-clock time, and sets blend, cull and
 * depth state. It then fills one buffer through disc three times, draws it, and restores the
 * state.
 */
package fun.quasaza.systems.modules.modules.visual;

import com.mojang.blaze3d.systems.RenderSystem;

import fun.quasaza.systems.modules.Module;
import fun.quasaza.systems.modules.api.Category;
import fun.quasaza.systems.modules.api.Register;
import fun.quasaza.systems.modules.settings.ColorSetting;
import fun.quasaza.systems.modules.settings.SliderSetting;

import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;
import net.minecraft.class_10142;
import net.minecraft.class_243;
import net.minecraft.class_286;
import net.minecraft.class_287;
import net.minecraft.class_289;
import net.minecraft.class_290;
import net.minecraft.class_293;
import net.minecraft.class_4587;

import org.joml.Matrix4f;

/**
 * A glowing light orb hovering above the player's head, drawn as additive camera-facing discs.
 */
@Register(name = "Svetoch", id = "svetoch", description = "Светящийся огонёк над головой", category = Category.VISUAL)
public class Svetoch extends Module {
    /**
     * Quads per disc, so each frame draws 96 quads in all.
     */
    private static final int SEGMENTS = 32;
    private static Svetoch INSTANCE;

    public final SliderSetting size = add(new SliderSetting("Размер", "size", "", 0.35, 0.1, 1.0, 0.05));
    public final SliderSetting height = add(new SliderSetting("Высота", "height", "Высота над головой", 0.6, 0.2, 2.0, 0.05));
    public final ColorSetting color = add(new ColorSetting("Цвет", "color", "", 0xFFFFC66B));

    public Svetoch() {
        INSTANCE = this;
    }

    public static void renderInWorld(WorldRenderContext context) {
        if (INSTANCE == null || !INSTANCE.isEnabled() || !INSTANCE.isInGame()) return;
        if (context.matrixStack() == null || context.camera() == null) return;
        // Falls back to a delta of 1.0 when the context has no tick counter.
        float delta = context.tickCounter() == null ? 1.0F : context.tickCounter().method_60637(true);
        class_243 pos = mc.field_1724.method_30950(delta);
        class_243 cam = context.camera().method_19326();
        // Slow bob and a light flicker so the flame looks alive.
        double time = System.currentTimeMillis() / 1000.0;
        // Height is the feet plus method_17682 plus the height setting, bobbing 0.08 up and down.
        // sin(2t) gives a period of π, about 3.14 s.
        double y = pos.field_1351 + mc.field_1724.method_17682() + INSTANCE.height.get() + Math.sin(time * 2.0) * 0.08;
        // The radius varies by 4 percent. sin(11t) has a period of about 0.57 s, so the flicker is
        // about 1.75 times a second.
        float radius = INSTANCE.size.get().floatValue() * (float) (1.0 + Math.sin(time * 11.0) * 0.04);
        // Only the RGB part of the setting is kept, because each disc supplies its own alpha.
        int rgb = INSTANCE.color.get() & 0x00FFFFFF;

        class_4587 matrices = context.matrixStack();
        matrices.method_22903();
        matrices.method_22904(pos.field_1352 - cam.field_1352, y - cam.field_1351, pos.field_1350 - cam.field_1350);
        // The discs lie in the local xy plane, so rotating by the camera's rotation turns them
        // toward the viewer.
        matrices.method_22907(context.camera().method_23767());
        Matrix4f matrix = matrices.method_23760().method_23761();
        RenderSystem.enableBlend();
        // Colour uses GL_SRC_ALPHA and GL_ONE (770, 1), which adds light to what is already there.
        // Alpha uses GL_ONE and GL_ONE_MINUS_SRC_ALPHA (1, 771).
        RenderSystem.blendFuncSeparate(770, 1, 1, 771);
        // Culling is off so the winding of the discs does not matter. Depth writes are off so the
        // overlapping translucent layers do not hide one another.
        RenderSystem.disableCull();
        RenderSystem.depthMask(false);
        RenderSystem.setShader(class_10142.field_53876);
        class_287 buffer = class_289.method_1348().method_60827(class_293.class_5596.field_27382, class_290.field_1576);
        // Drawn widest first. An outer halo 2.6 times the radius fades to alpha 0 at its edge,
        // then comes the main body, then a white core 0.45 times the radius.
        disc(buffer, matrix, radius * 2.6F, 0x50000000 | rgb, rgb);
        disc(buffer, matrix, radius, 0xE0000000 | rgb, 0x30000000 | rgb);
        disc(buffer, matrix, radius * 0.45F, 0xFFFFFFFF, 0x80000000 | rgb);
        class_286.method_43433(buffer.method_60800());
        matrices.method_22909();
        RenderSystem.depthMask(true);
        RenderSystem.enableCull();
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableBlend();
    }

    /**
     * In each segment the first and fourth corners both sit at the centre, so every quad collapses
     * into a triangle. That lets the buffer's quad mode draw a filled circle.
     */
    private static void disc(class_287 buffer, Matrix4f matrix, float radius, int center, int edge) {
        for (int i = 0; i < SEGMENTS; i++) {
            double a0 = Math.PI * 2.0 * i / SEGMENTS;
            double a1 = Math.PI * 2.0 * (i + 1) / SEGMENTS;
            buffer.method_22918(matrix, 0.0F, 0.0F, 0.0F).method_39415(center);
            buffer.method_22918(matrix, (float) Math.cos(a0) * radius, (float) Math.sin(a0) * radius, 0.0F).method_39415(edge);
            buffer.method_22918(matrix, (float) Math.cos(a1) * radius, (float) Math.sin(a1) * radius, 0.0F).method_39415(edge);
            buffer.method_22918(matrix, 0.0F, 0.0F, 0.0F).method_39415(center);
        }
    }
}
