/*
 * Draws an expanding ring of tinted, outlined block shapes around the block under the local player
 * when they jump. The jump hook appends a WaveEffect that records its centre, start time, duration
 * and radius. The world render hook draws every live wave each frame and drops expired ones.
 * onTick also prunes expired waves, or clears them all when out of game. Each wave scans a square
 * of columns at its centre's height and draws only the solid blocks inside a moving band behind
 * the wave front.
 */
package fun.quasaza.systems.modules.modules.visual;

import com.mojang.blaze3d.systems.RenderSystem;

import fun.quasaza.systems.modules.Module;
import fun.quasaza.systems.modules.api.Category;
import fun.quasaza.systems.modules.api.Register;
import fun.quasaza.systems.modules.settings.ColorSetting;
import fun.quasaza.systems.modules.settings.SliderSetting;
import fun.quasaza.utils.render.RenderUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;
import net.minecraft.class_10142;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_286;
import net.minecraft.class_287;
import net.minecraft.class_289;
import net.minecraft.class_290;
import net.minecraft.class_293;
import net.minecraft.class_3726;

import org.joml.Matrix4f;
import org.lwjgl.opengl.GL11;

@Register(
        name = "Jump Effect",
        id = "jump_effect",
        description = "Wave over blocks when you jump",
        category = Category.VISUAL
)
public class JumpEffect extends Module {
    /**
     * Grows each filled box by this much on every side, so its faces sit just outside the block
     * faces rather than on them.
     */
    private static final float SHAPE_OFFSET = 0.003f;
    /**
     * Depth, in blocks, of the lit band behind the wave front; a block's alpha falls linearly from
     * the front to zero at this distance.
     */
    private static final float BAND_WIDTH = 2.5f;
    /**
     * Caps how many shapes one wave draws in a frame. The scan returns when the cap is reached, so
     * a 100-block radius (a 201 by 201 square) stays bounded.
     */
    private static final int MAX_RENDERED_PER_FRAME = 6000;
    private static JumpEffect INSTANCE;

    public final SliderSetting radius = add(new SliderSetting(
            "Radius", "radius", "Wave radius", 5.0, 5.0, 100.0, 1.0
    ));
    public final SliderSetting speed = add(new SliderSetting(
            "Speed", "speed", "Animation duration in ms", 800.0, 300.0, 2000.0, 10.0, "ms"
    ));
    public final ColorSetting color1 = add(new ColorSetting(
            "Color 1", "color_1", "First wave color", 0xFF64C8FF
    ));
    public final ColorSetting color2 = add(new ColorSetting(
            "Color 2", "color_2", "Second wave color", 0xFFFF64C8
    ));

    /**
     * Waves in start order. Entries are removed by onTick and by render once expired, and all of
     * them at once on disable or when not in game.
     */
    private final List<WaveEffect> waveEffects = new ArrayList<>();

    public JumpEffect() {
        INSTANCE = this;
    }

    public static void renderInWorld(WorldRenderContext context) {
        if (INSTANCE == null || !INSTANCE.isEnabled() || mc.field_1724 == null || mc.field_1687 == null) return;
        if (context.matrixStack() == null || context.camera() == null) return;
        INSTANCE.render(context);
    }

    public static void onLocalPlayerJump() {
        if (INSTANCE == null || !INSTANCE.isEnabled() || mc.field_1724 == null || mc.field_1687 == null) return;
        // Wave starts at the block under the player
        class_2338 centerPos = mc.field_1724.method_24515().method_10074().method_10062();
        // Speed and radius are copied from the settings here, so moving a slider later does not
        // change waves already running.
        INSTANCE.waveEffects.add(INSTANCE.new WaveEffect(
                centerPos,
                System.currentTimeMillis(),
                INSTANCE.speed.get().longValue(),
                INSTANCE.radius.get().doubleValue()
        ));
    }

    @Override
    protected void onDisable() {
        waveEffects.clear();
    }

    @Override
    public void onTick() {
        if (!isInGame()) {
            waveEffects.clear();
            return;
        }
        // Pruning here as well as in render keeps the list from growing on ticks where no world
        // frame draws.
        waveEffects.removeIf(WaveEffect::isExpired);
    }

    private void render(WorldRenderContext context) {
        if (waveEffects.isEmpty()) return;

        // Vertices are built camera-relative, as block coordinates minus this position, which
        // keeps the float values small.
        class_243 camera = context.camera().method_19326();
        Matrix4f matrix = context.matrixStack().method_23760().method_23761();

        // The current depth function and write mask are saved so they can be restored afterwards.
        // Depth writes are off so that translucent boxes do not hide each other, while the LEQUAL
        // test still hides them behind nearer geometry.
        int prevDepthFunc = org.lwjgl.opengl.GL11.glGetInteger(org.lwjgl.opengl.GL11.GL_DEPTH_FUNC);
        boolean prevDepthMask = org.lwjgl.opengl.GL11.glGetBoolean(org.lwjgl.opengl.GL11.GL_DEPTH_WRITEMASK);
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableCull();
        RenderSystem.depthMask(false);
        RenderSystem.enableDepthTest();
        RenderSystem.depthFunc(GL11.GL_LEQUAL);
        RenderSystem.setShader(class_10142.field_53876);

        Iterator<WaveEffect> iterator = waveEffects.iterator();
        while (iterator.hasNext()) {
            WaveEffect wave = iterator.next();
            if (wave.isExpired()) {
                iterator.remove();
                continue;
            }
            wave.render(matrix, camera);
        }

        // Only depth function and mask return to their saved values; blend, cull, depth test, line
        // width and shader color are set to fixed values.
        RenderSystem.lineWidth(1f);
        RenderSystem.depthFunc(prevDepthFunc);
        RenderSystem.depthMask(prevDepthMask);
        RenderSystem.enableDepthTest();
        RenderSystem.enableCull();
        RenderSystem.disableBlend();
        RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
    }

    /**
     * A single jump's wave. It reads the outer module's colors and calls its drawing helpers.
     */
    private final class WaveEffect {
        private final class_2338 centerPos;
        private final long startTime;
        private final long durationMs;
        private final double maxRadius;
        private final int searchRadius;

        private WaveEffect(class_2338 centerPos, long startTime, long durationMs, double maxRadius) {
            this.centerPos = centerPos;
            this.startTime = startTime;
            // Clamped to at least 1 ms so the progress division in render cannot divide by zero.
            this.durationMs = Math.max(1L, durationMs);
            this.maxRadius = maxRadius;
            // Radius 5.0 gives 5, an 11 by 11 square of columns; 7.3 rounds up to 8.
            this.searchRadius = (int) Math.ceil(maxRadius);
        }

        private boolean isExpired() {
            // The comparison is strict, so at exactly durationMs the wave is still drawn with
            // progress 1.
            return System.currentTimeMillis() - startTime > durationMs;
        }

        private void render(Matrix4f matrix, class_243 camera) {
            long now = System.currentTimeMillis();
            // Elapsed fraction clamped to 0..1; 400 ms into an 800 ms wave gives 0.5.
            float progress = Math.min(1f, Math.max(0f, (now - startTime) / (float) durationMs));

            float eased = easeOutCubic(progress);
            // The ring moves fast and then slows: at progress 0.5 it has reached 1 - 0.5³ = 0.875
            // of maxRadius.
            float currentRadius = eased * (float) maxRadius;

            // Fade in, hold, then fade out
            float globalAlpha;
            // Progress 0.075 gives alpha 0.5. Progress 0.875 maps to 0.5, which eases to 0.125,
            // giving alpha 0.875.
            if (progress < 0.15f) {
                globalAlpha = progress / 0.15f;
            } else if (progress < 0.75f) {
                globalAlpha = 1f;
            } else {
                globalAlpha = 1f - easeInCubic((progress - 0.75f) / 0.25f);
            }

            int rendered = 0;

            for (int x = -searchRadius; x <= searchRadius; x++) {
                for (int z = -searchRadius; z <= searchRadius; z++) {
                    // The cap is checked before each column, so once reached the rest of this
                    // wave's scan is skipped for this frame.
                    if (rendered >= MAX_RENDERED_PER_FRAME) return;

                    double distance = Math.sqrt(x * x + z * z);
                    // Keeps columns from half a block ahead of the front to BAND_WIDTH behind it;
                    // at radius 4.0, distances 1.5 to 4.5 pass.
                    if (distance > currentRadius + 0.5f || distance < currentRadius - BAND_WIDTH) continue;

                    // The Y offset is always 0, so only blocks on the centre's layer can light up.
                    class_2338 pos = centerPos.method_10069(x, 0, z);
                    class_2680 state = mc.field_1687.method_8320(pos);
                    if (state.method_26215()) continue;

                    class_265 shape = state.method_26172(mc.field_1687, pos, class_3726.method_16195(mc.field_1724));
                    if (shape.method_1110()) continue;

                    float waveProgress = (float) (distance / Math.max(0.001, maxRadius));
                    // Alpha is 1 on the front and 0 at BAND_WIDTH away. A block 1.25 off the front
                    // starts at 0.5; one 0.5 ahead starts at 0.8.
                    float alpha = 1.0f - Math.abs((float) distance - currentRadius) / BAND_WIDTH;
                    alpha = Math.max(0f, Math.min(1f, alpha));

                    float timeEffect = (float) Math.sin(progress * Math.PI * 4.0 - waveProgress * 2.0f);
                    // The sine pulse scales alpha by 0.5 to 1.0 and shifts with distance, so the
                    // band flickers as the wave travels.
                    alpha *= 0.5f + (timeEffect + 1f) * 0.5f * 0.5f;
                    alpha *= globalAlpha;
                    // Near-invisible blocks are skipped and do not count toward the cap.
                    if (alpha <= 0.02f) continue;

                    // The factor is sin((d/maxRadius - 0.5)·π)/2 + 0.5. It is 0 at the centre, 0.5
                    // at half radius and 1 at maxRadius, so the blend follows distance, not time.
                    int color = RenderUtil.lerpColor(
                            color1.get(),
                            color2.get(),
                            (float) ((Math.sin((waveProgress - 0.5f) * Math.PI) * 0.5) + 0.5)
                    );

                    // Fill alpha peaks at 110 of 255 and outline alpha at 180, so the edges stay
                    // stronger than the faces.
                    int fill = RenderUtil.withAlphaInt(color, (int) (alpha * 110));
                    int line = RenderUtil.withAlphaInt(color, (int) (alpha * 180));
                    drawWaveShape(matrix, camera, pos, shape, fill, line);
                    rendered++;
                }
            }
        }

        private float easeOutCubic(float x) {
            return 1f - (float) Math.pow(1f - x, 3.0);
        }

        private float easeInCubic(float x) {
            return x * x * x;
        }
    }

    /**
     * Draws one block's shape in two batches: filled boxes for all its boxes, then its edges as
     * lines. Both are offset by the block's camera-relative origin.
     */
    private void drawWaveShape(Matrix4f matrix, class_243 camera, class_2338 pos, class_265 shape, int fillColor, int lineColor) {
        float[] fill = rgba(fillColor);
        float[] line = rgba(lineColor);
        double dx = pos.method_10263() - camera.field_1352;
        double dy = pos.method_10264() - camera.field_1351;
        double dz = pos.method_10260() - camera.field_1350;

        // One fill buffer per block; every box of the shape goes into it before it is drawn once.
        class_287 fillBuffer = class_289.method_1348().method_60827(class_293.class_5596.field_27382, class_290.field_1576);
        shape.method_1089((minX, minY, minZ, maxX, maxY, maxZ) -> {
            float x1 = (float) (dx + minX) - SHAPE_OFFSET;
            float y1 = (float) (dy + minY) - SHAPE_OFFSET;
            float z1 = (float) (dz + minZ) - SHAPE_OFFSET;
            float x2 = (float) (dx + maxX) + SHAPE_OFFSET;
            float y2 = (float) (dy + maxY) + SHAPE_OFFSET;
            float z2 = (float) (dz + maxZ) + SHAPE_OFFSET;
            colorBox(fillBuffer, matrix, x1, y1, z1, x2, y2, z2, fill);
        });
        class_286.method_43433(fillBuffer.method_60800());

        RenderSystem.lineWidth(1.5f);
        class_287 lineBuffer = class_289.method_1348().method_60827(class_293.class_5596.field_29344, class_290.field_1576);
        // Edges get no SHAPE_OFFSET, so they trace the block's true outline just inside the
        // enlarged fill.
        shape.method_1104((x1, y1, z1, x2, y2, z2) -> line(lineBuffer, matrix, dx, dy, dz, x1, y1, z1, x2, y2, z2, line));
        class_286.method_43433(lineBuffer.method_60800());
    }

    /**
     * Emits the six faces as four-vertex quads. Culling is disabled in render, so vertex winding
     * does not decide which faces show.
     */
    private void colorBox(class_287 buffer, Matrix4f matrix, float x1, float y1, float z1, float x2, float y2, float z2, float[] color) {
        colorQuad(buffer, matrix, x1, y2, z1, x1, y2, z2, x2, y2, z2, x2, y2, z1, color);
        colorQuad(buffer, matrix, x1, y1, z1, x2, y1, z1, x2, y1, z2, x1, y1, z2, color);
        colorQuad(buffer, matrix, x1, y1, z1, x1, y2, z1, x2, y2, z1, x2, y1, z1, color);
        colorQuad(buffer, matrix, x1, y1, z2, x2, y1, z2, x2, y2, z2, x1, y2, z2, color);
        colorQuad(buffer, matrix, x1, y1, z1, x1, y1, z2, x1, y2, z2, x1, y2, z1, color);
        colorQuad(buffer, matrix, x2, y1, z1, x2, y2, z1, x2, y2, z2, x2, y1, z2, color);
    }

    private void colorQuad(class_287 buffer, Matrix4f matrix, float x1, float y1, float z1, float x2, float y2, float z2, float x3, float y3, float z3, float x4, float y4, float z4, float[] color) {
        buffer.method_22918(matrix, x1, y1, z1).method_22915(color[0], color[1], color[2], color[3]);
        buffer.method_22918(matrix, x2, y2, z2).method_22915(color[0], color[1], color[2], color[3]);
        buffer.method_22918(matrix, x3, y3, z3).method_22915(color[0], color[1], color[2], color[3]);
        buffer.method_22918(matrix, x4, y4, z4).method_22915(color[0], color[1], color[2], color[3]);
    }

    /**
     * Converts the shape-relative endpoints into camera-relative coordinates the same way
     * drawWaveShape does for boxes.
     */
    private void line(class_287 buffer, Matrix4f matrix, double dx, double dy, double dz, double x1, double y1, double z1, double x2, double y2, double z2, float[] color) {
        buffer.method_22918(matrix, (float) (dx + x1), (float) (dy + y1), (float) (dz + z1)).method_22915(color[0], color[1], color[2], color[3]);
        buffer.method_22918(matrix, (float) (dx + x2), (float) (dy + y2), (float) (dz + z2)).method_22915(color[0], color[1], color[2], color[3]);
    }

    /**
     * Splits an ARGB int into floats in RGBA order; 0xFF64C8FF gives r 100/255, g 200/255, b 1 and
     * a 1.
     */
    private float[] rgba(int color) {
        return new float[]{
                ((color >> 16) & 0xFF) / 255f,
                ((color >> 8) & 0xFF) / 255f,
                (color & 0xFF) / 255f,
                ((color >> 24) & 0xFF) / 255f
        };
    }
}
