/*
 * Keeps a list of short-lived textured particles around the player. onPlayerMotion moves and ages
 * them once per tick and then refills the list up to the configured count, and onRender3D draws
 * each one as a quad. Each Particle keeps both its previous and current position, so rendering can
 * place it between ticks using the frame's partial tick. The list is cleared on world join, and
 * both handlers return early while the module is disabled.
 */
package fun.quasaza.port;

import fun.quasaza.port.api.Module;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.class_1921;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_746;

import org.joml.Matrix4f;

/**
 * Textured particles drifting in the world around the player. They live for a number of ticks and
 * fade out towards the end of their life.
 */
public class Particles extends Module {
    /**
     * onPlayerMotion reads options 1 and 2 of this group by index through isEnabled, so the order
     * of the three BooleanSettings matters.
     */
    public static final GroupSetting spavnitPri = new GroupSetting("Спавнить при",
            new BooleanSetting("Ударе", false), new BooleanSetting("Движении", false), new BooleanSetting("В мире", true));
    public static final ModeSetting tipChastits = new ModeSetting("Тип частиц", "Bloom",
            "Bloom", "Star", "Snow", "Heart", "Dollar", "Triangle", "Sakura", "Genshin", "Rhombus");
    public static final ModeSetting rezhimTsveta = new ModeSetting("Режим цвета", "Клиентовский", "Клиентовский", "Свой");
    public static final HudColorSetting kastomTsvet = new HudColorSetting("Кастом цвет", new Color(0xFFFF4000, true));
    /**
     * Rendering turns this into a quad half-size of 0.05 + value * 0.3, so the default 0.5 gives
     * 0.2 and a quad 0.4 blocks wide.
     */
    public static final NumberSetting razmer = new NumberSetting("Размер", 0.5F, 0.0F, 1.0F, 0.1F, false);
    /**
     * Cast to int in onPlayerMotion; particles spawned by movement and by the world count against
     * the same cap.
     */
    public static final NumberSetting kolichestvo = new NumberSetting("Количество", 10.0F, 10.0F, 100.0F, 10.0F, false);
    /**
     * Read in seconds and converted at 20 ticks each when a Particle is built, so the default 2.0
     * gives a lifetime of 40 ticks.
     */
    public static final NumberSetting vremyaZhizni = new NumberSetting("Время жизни", 2.0F, 0.5F, 10.0F, 0.5F, false);
    public static final NumberSetting radiusVMire = new NumberSetting("Радиус в мире", 12.0F, 2.0F, 50.0F, 1.0F, false);
    public static final BooleanSetting fizika = new BooleanSetting("Физика", true);

    /**
     * Shared by the tick handler, which removes and appends entries, and the render handler, which
     * reads them by index.
     */
    final List<Particle> particles = new ArrayList<>();

    public Particles() {
        addSettings(new Setting[]{spavnitPri, tipChastits, rezhimTsveta, kastomTsvet, razmer, kolichestvo, vremyaZhizni, radiusVMire, fizika});
    }

    public void onWorldJoin(WorldJoinEvent event) {
        // Coordinates from the previous world mean nothing in the new one.
        particles.clear();
    }

    /**
     * Once per tick: moves and ages the live particles, then tops them up to the configured count.
     * The hit trigger (option 0) has no event in this port, so only movement and world spawning
     * are handled here.
     */
    public void onPlayerMotion(PlayerMotionEvent event) {
        class_746 player = CLIENT.field_1724;
        if (!enabled || player == null || CLIENT.field_1687 == null) return;
        // tick() both advances a particle and reports expiry, so one pass moves every particle and
        // drops the dead ones before the count is compared with the limit.
        particles.removeIf(Particle::tick);
        int limit = (int) kolichestvo.getValue();
        float radius = radiusVMire.getValue();
        class_243 pos = player.method_19538();
        ThreadLocalRandom random = ThreadLocalRandom.current();
        class_243 velocity = player.method_18798();
        // Squared horizontal speed above 1.0E-4 means more than 0.01 blocks per tick; vertical
        // motion is ignored, so jumping in place does not count as moving.
        boolean moving = velocity.field_1352 * velocity.field_1352 + velocity.field_1350 * velocity.field_1350 > 1.0E-4D;
        // Adds at most one particle per tick, within 0.4 blocks horizontally and 0.1 to 1.6 blocks
        // above the player's position.
        if (spavnitPri.isEnabled(1) && moving && particles.size() < limit) {
            particles.add(new Particle(pos.field_1352 + random.nextDouble(-0.4D, 0.4D), pos.field_1351 + random.nextDouble(0.1D, 1.6D), pos.field_1350 + random.nextDouble(-0.4D, 0.4D)));
        }
        // Fills the list to the limit in a single tick. With radius 12, x and z fall within 12
        // blocks and y ranges from 2 below to 8 above (12 * 0.5 + 2).
        while (spavnitPri.isEnabled(2) && particles.size() < limit) {
            particles.add(new Particle(pos.field_1352 + random.nextDouble(-radius, radius), pos.field_1351 + random.nextDouble(-2.0D, radius * 0.5D + 2.0D), pos.field_1350 + random.nextDouble(-radius, radius)));
        }
    }

    public void onRender3D(Render3DEvent event) {
        // Returns before building a buffer when there is nothing to draw or the world buffer is
        // not ready.
        if (!enabled || particles.isEmpty() || event.getMatrixStack() == null || !WorldRenderBuffer.check(CLIENT)) return;
        class_4184 camera = CLIENT.field_1773.method_19418();
        // The texture is chosen from the lower-cased mode name, so "Star" loads
        // textures/particles/star.png in the enoughfx namespace.
        class_1921 layer = ParticlesRenderLayer.resolve(class_2960.method_60655("enoughfx", "textures/particles/" + tipChastits.value.toLowerCase(Locale.ROOT) + ".png"));
        class_4588 buffer = WorldRenderBuffer.getIMMEDIATE().getBuffer(layer);
        class_4587 matrices = event.getMatrixStack();
        float delta = event.getFloatValue();
        float half = 0.05F + razmer.getValue() * 0.3F;
        boolean custom = rezhimTsveta.is("Свой");
        for (int i = 0; i < particles.size(); i++) {
            Particle particle = particles.get(i);
            // In client colour mode the colour depends on the list index, so a particle's colour
            // can change when particles before it are removed.
            int color = custom ? kastomTsvet.getColor() : ColorUtils.compute40(i * 37);
            // Only alpha is scaled by the fade; RGB keeps its full value.
            int alpha = Math.round(((color >>> 24) & 0xFF) * particle.fade(delta));
            int r = (color >> 16) & 0xFF;
            int g = (color >> 8) & 0xFF;
            int b = color & 0xFF;
            // A push and matching pop around each particle stop its translation and rotation from
            // carrying over to the next one.
            matrices.method_22903();
            RenderManager.invoke76(matrices, (float) particle.lerp(particle.prevX, particle.x, delta), (float) particle.lerp(particle.prevY, particle.y, delta), (float) particle.lerp(particle.prevZ, particle.z, delta));
            matrices.method_22907(camera.method_23767());
            Matrix4f matrix = matrices.method_23760().method_23761();
            // Corners go (-,-), (+,-), (+,+), (-,+) with texture v running from 1 at the bottom to
            // 0 at the top, so the image is upright in the quad.
            buffer.method_22918(matrix, -half, -half, 0.0F).method_22913(0.0F, 1.0F).method_1336(r, g, b, alpha);
            buffer.method_22918(matrix, half, -half, 0.0F).method_22913(1.0F, 1.0F).method_1336(r, g, b, alpha);
            buffer.method_22918(matrix, half, half, 0.0F).method_22913(1.0F, 0.0F).method_1336(r, g, b, alpha);
            buffer.method_22918(matrix, -half, half, 0.0F).method_22913(0.0F, 0.0F).method_1336(r, g, b, alpha);
            matrices.method_22909();
        }
        // All quads are flushed together once the loop ends.
        WorldRenderBuffer.invoke();
    }

    static final class Particle {
        double x;
        double y;
        double z;
        double prevX;
        double prevY;
        double prevZ;
        double motionX;
        double motionY;
        double motionZ;
        int age;
        final int maxAge;

        /**
         * Setting the previous position equal to the start means the first frame draws the
         * particle where it spawned instead of interpolating from the origin.
         */
        Particle(double x, double y, double z) {
            ThreadLocalRandom random = ThreadLocalRandom.current();
            this.x = prevX = x;
            this.y = prevY = y;
            this.z = prevZ = z;
            this.motionX = random.nextDouble(-0.03D, 0.03D);
            // Vertical start speed is biased upward: -0.01 to 0.03 against ±0.03 on the other
            // axes.
            this.motionY = random.nextDouble(-0.01D, 0.03D);
            this.motionZ = random.nextDouble(-0.03D, 0.03D);
            // With the minimum setting of 0.5 this gives 10 ticks; the max with 1 keeps a lifetime
            // of at least one tick.
            this.maxAge = Math.max(1, Math.round(vremyaZhizni.getValue() * 20.0F));
        }

        /**
         * Returns true once the particle has outlived its lifetime. With physics on it falls and
         * bounces off solid blocks; without it it keeps drifting.
         */
        boolean tick() {
            // The previous position has to be saved before moving so that lerp in rendering spans
            // exactly one tick.
            prevX = x;
            prevY = y;
            prevZ = z;
            if (fizika.isEnabled()) {
                motionY -= 0.004D;
                // Each axis checks the block at its next step on its own. A vertical hit reverses
                // motionY and halves it, while a horizontal hit only reverses direction.
                if (solid(x, y + motionY, z)) motionY = -motionY * 0.5D;
                if (solid(x + motionX, y, z)) motionX = -motionX;
                if (solid(x, y, z + motionZ)) motionZ = -motionZ;
                // Drag of 2% per tick, applied after gravity and bounces.
                motionX *= 0.98D;
                motionY *= 0.98D;
                motionZ *= 0.98D;
            }
            x += motionX;
            y += motionY;
            z += motionZ;
            // Pre-increment, so with maxAge 40 the particle is removed on its 40th tick.
            return ++age >= maxAge;
        }

        private static boolean solid(double x, double y, double z) {
            // Without a world nothing counts as solid, so particles pass through everything.
            return CLIENT.field_1687 != null && !CLIENT.field_1687.method_8320(class_2338.method_49638(new class_243(x, y, z))).method_26215();
        }

        double lerp(double previous, double current, float delta) {
            return previous + (current - previous) * delta;
        }

        /**
         * Fades in over the first 5 ticks and out over the last fifth of the life.
         */
        float fade(float delta) {
            // With maxAge 40 and delta 0.5: at age 2, in = 2.5 / 5 = 0.5; at age 36, out = (40 -
            // 36.5) / 8 = 0.4375. The max with 0 keeps overshoot from going negative.
            float life = age + delta;
            float in = Math.min(1.0F, life / 5.0F);
            float out = Math.min(1.0F, (maxAge - life) / (maxAge * 0.2F));
            return Math.max(0.0F, Math.min(in, out));
        }
    }
}
