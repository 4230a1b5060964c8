/*
 * Keeps a list of short-lived cubes scattered around the player and draws them as spinning
 * translucent boxes. onTick ages the cubes, drops the expired ones and refills the list up to the
 * count setting. The static renderInWorld reads the same list through INSTANCE and adds the
 * partial tick to each cube's age, so bobbing, spin and fade move smoothly between ticks. begin
 * and end surround one batched draw that holds every cube.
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
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;
import net.minecraft.class_10142;
import net.minecraft.class_243;
import net.minecraft.class_286;
import net.minecraft.class_287;
import net.minecraft.class_289;
import net.minecraft.class_290;
import net.minecraft.class_293;
import net.minecraft.class_4587;
import net.minecraft.class_7833;

import org.joml.Matrix4f;

/**
 * Small translucent cubes floating and turning in the air around the player. Each lives for a few
 * seconds, fading in and out, and is replaced by a new one.
 */
@Register(name = "World Cubes", id = "world_cubes", description = "Летающие кубы вокруг игрока", category = Category.VISUAL)
public class WorldCubes extends Module {
    /**
     * Set by the constructor; renderInWorld does nothing while it is null.
     */
    private static WorldCubes INSTANCE;

    public final SliderSetting count = add(new SliderSetting("Количество", "count", "", 20.0, 5.0, 80.0, 1.0));
    public final SliderSetting radius = add(new SliderSetting("Радиус", "radius", "", 10.0, 3.0, 32.0, 1.0));
    public final SliderSetting size = add(new SliderSetting("Размер", "size", "", 0.3, 0.1, 1.0, 0.05));
    public final ColorSetting color = add(new ColorSetting("Цвет", "color", "", 0xFF9A7CFF));

    /**
     * Filled and aged by onTick and iterated by renderInWorld. It is emptied whenever the player
     * is out of game or the module is disabled.
     */
    final List<Cube> cubes = new ArrayList<>();

    public WorldCubes() {
        INSTANCE = this;
    }

    @Override
    public void onTick() {
        // Dropping the cubes out of game means cubes from an earlier world are never drawn around
        // the next spawn point.
        if (!isInGame()) {
            cubes.clear();
            return;
        }
        // Cube.tick increments the age and returns true once maxAge is reached, so this one pass
        // both ages every cube and removes the expired ones.
        cubes.removeIf(Cube::tick);
        class_243 pos = mc.field_1724.method_19538();
        double r = radius.get();
        ThreadLocalRandom random = ThreadLocalRandom.current();
        // The list is only topped up. After the count is lowered, the surplus cubes stay until
        // they expire and are then not replaced.
        while (cubes.size() < count.get().intValue()) {
            // x and z fall within ±r of the player, and y falls between 0.5 and 2 + 0.4r above the
            // feet; with r = 10 that is 0.5 to 6. Lifetime is 60 to 159 ticks, because the upper
            // bound of nextInt is exclusive, and spin is -6 to 6 degrees per tick.
            cubes.add(new Cube(pos.field_1352 + random.nextDouble(-r, r), pos.field_1351 + random.nextDouble(0.5, 2.0 + r * 0.4), pos.field_1350 + random.nextDouble(-r, r),
                    random.nextInt(60, 160), random.nextFloat(-6.0F, 6.0F)));
        }
    }

    @Override
    protected void onDisable() {
        cubes.clear();
    }

    public static void renderInWorld(WorldRenderContext context) {
        if (INSTANCE == null || !INSTANCE.isEnabled() || !INSTANCE.isInGame() || INSTANCE.cubes.isEmpty()) return;
        if (context.matrixStack() == null || context.camera() == null) return;
        // The fraction of the current tick is added to every age below. Without a tick counter it
        // is taken as 1.
        float delta = context.tickCounter() == null ? 1.0F : context.tickCounter().method_60637(true);
        class_243 cam = context.camera().method_19326();
        class_4587 matrices = context.matrixStack();
        // Half the edge length; a size of 0.3 gives a cube that spans -0.15 to 0.15 around its
        // centre.
        float half = INSTANCE.size.get().floatValue() * 0.5F;
        int base = INSTANCE.color.get();
        begin();
        // One quad buffer with position and colour vertices collects every cube and is submitted
        // once after the loop.
        class_287 buffer = class_289.method_1348().method_60827(class_293.class_5596.field_27382, class_290.field_1576);
        for (Cube cube : INSTANCE.cubes) {
            // The cube moves ±0.15 blocks in a sine with a period of about 2π / 0.08 ≈ 78.5 ticks.
            // The per-cube phase keeps the cubes from bobbing in step.
            float bob = (float) Math.sin((cube.age + delta) * 0.08F + cube.phase) * 0.15F;
            matrices.method_22903();
            // Cube coordinates are world positions, so the camera position is subtracted before
            // the translation.
            matrices.method_22904(cube.x - cam.field_1352, cube.y + bob - cam.field_1351, cube.z - cam.field_1350);
            // The cube turns about Y by spin degrees per tick and about X at 0.6 of that rate,
            // which makes the spin look tumbling rather than flat.
            matrices.method_22907(class_7833.field_40716.rotationDegrees((cube.age + delta) * cube.spin));
            matrices.method_22907(class_7833.field_40714.rotationDegrees((cube.age + delta) * cube.spin * 0.6F));
            // Alpha is the base alpha × 0.45 × fade. An opaque base at full fade gives 0.45, which
            // withAlpha turns into 115 of 255.
            drawCube(buffer, matrices.method_23760().method_23761(), half, RenderUtil.withAlpha(base, RenderUtil.getAlpha(base) * 0.45F * cube.fade(delta)));
            matrices.method_22909();
        }
        // The early return on an empty list means the vertices of at least one cube reach this
        // draw.
        class_286.method_43433(buffer.method_60800());
        end();
    }

    /**
     * Both faces are drawn because culling is off, so the back faces of a translucent cube show
     * through the front. The depth test stays on while depth writes are off, so cubes are hidden
     * by the world but never hide each other.
     */
    static void begin() {
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableCull();
        RenderSystem.depthMask(false);
        RenderSystem.enableDepthTest();
        RenderSystem.setShader(class_10142.field_53876);
    }

    /**
     * Undoes the changes made by begin, except the depth test, which stays enabled.
     */
    static void end() {
        RenderSystem.depthMask(true);
        RenderSystem.enableCull();
        RenderSystem.disableBlend();
    }

    /**
     * Six faces of a cube centred on the matrix origin.
     */
    static void drawCube(class_287 buffer, Matrix4f m, float h, int color) {
        // The faces are top (y = h), bottom, back (z = -h), front, left (x = -h) and right. Their
        // winding does not matter because begin turns culling off.
        quad(buffer, m, color, -h, h, -h, -h, h, h, h, h, h, h, h, -h);
        quad(buffer, m, color, -h, -h, -h, h, -h, -h, h, -h, h, -h, -h, h);
        quad(buffer, m, color, -h, -h, -h, -h, h, -h, h, h, -h, h, -h, -h);
        quad(buffer, m, color, -h, -h, h, h, -h, h, h, h, h, -h, h, h);
        quad(buffer, m, color, -h, -h, -h, -h, -h, h, -h, h, h, -h, h, -h);
        quad(buffer, m, color, h, -h, -h, h, h, -h, h, h, h, h, -h, h);
    }

    /**
     * xyz holds 12 floats, the x, y and z of four corners, and every corner gets the same colour.
     */
    private static void quad(class_287 buffer, Matrix4f m, int color, float... xyz) {
        for (int i = 0; i < 12; i += 3) {
            buffer.method_22918(m, xyz[i], xyz[i + 1], xyz[i + 2]).method_39415(color);
        }
    }

    static final class Cube {
        final double x;
        final double y;
        final double z;
        final int maxAge;
        final float spin;
        /**
         * A random value from 0 to 6.28 that only offsets the bobbing sine.
         */
        final float phase = ThreadLocalRandom.current().nextFloat() * 6.28F;
        /**
         * Counts ticks lived; rendering adds the partial tick to it.
         */
        int age;

        Cube(double x, double y, double z, int maxAge, float spin) {
            this.x = x;
            this.y = y;
            this.z = z;
            this.maxAge = maxAge;
            this.spin = spin;
        }

        boolean tick() {
            // The age is incremented first, so a cube with maxAge 60 is removed during its 60th
            // tick.
            return ++age >= maxAge;
        }

        /**
         * 1 in the middle of the life, easing in over the first 20 ticks and out over the last 20.
         */
        float fade(float delta) {
            float life = age + delta;
            // With maxAge 100: life 10 gives min(0.5, 4.5) = 0.5; life 50 gives 2.5, clamped to 1;
            // a life past maxAge gives a negative value, clamped to 0.
            return Math.max(0.0F, Math.min(1.0F, Math.min(life / 20.0F, (maxAge - life) / 20.0F)));
        }
    }
}
