/*
 * Spawns short-lived textured particles around an entity when it is hit, then draws them over the
 * HUD by projecting each world position onto the screen. The static onHit hook reaches the
 * instance last stored in INSTANCE. It checks that the target can be seen from the player's eye,
 * then calls spawnBurst, which fills the shared particles list with a motion, life, size,
 * rotation, texture and colour taken from the settings. On each HUD frame, onRender2D first
 * advances every particle by wall-clock time in updateParticles, then ray-tests and projects each
 * one and draws a glow quad beneath its texture. The list is cleared on disable and whenever
 * isInGame is false, and lastUpdateMs is reset with it so the next frame only primes the clock.
 */
package fun.quasaza.systems.modules.modules.visual;

import com.mojang.blaze3d.systems.RenderSystem;

import fun.quasaza.mixins.accessors.GameRendererAccessor;
import fun.quasaza.systems.modules.Module;
import fun.quasaza.systems.modules.api.Category;
import fun.quasaza.systems.modules.api.Register;
import fun.quasaza.systems.modules.settings.BooleanSetting;
import fun.quasaza.systems.modules.settings.ColorSetting;
import fun.quasaza.systems.modules.settings.ModeSetting;
import fun.quasaza.systems.modules.settings.SelectSetting;
import fun.quasaza.systems.modules.settings.Setting;
import fun.quasaza.systems.modules.settings.SliderSetting;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.class_10142;
import net.minecraft.class_1297;
import net.minecraft.class_238;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_286;
import net.minecraft.class_287;
import net.minecraft.class_289;
import net.minecraft.class_290;
import net.minecraft.class_293;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_3532;
import net.minecraft.class_3959;
import net.minecraft.class_3965;
import net.minecraft.class_4184;
import net.minecraft.class_9779;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector4f;

/**
 * Holds the settings, the live particle list and the frame clock; the static members let hook code
 * outside the class reach the current instance.
 */
@Register(name = "Hit Particles", id = "hit_particles", description = "Партиклы при ударе", category = Category.VISUAL)
public class HitParticles extends Module {
    /**
     * Assigned in the constructor; onHit and shouldDisableCritParticles do nothing while it is
     * null.
     */
    private static HitParticles INSTANCE;
    /**
     * Static, so the HUD callback is registered at most once, even though onEnable runs on every
     * enable; nothing here unregisters it, which is why onRender2D checks isEnabled itself.
     */
    private static boolean registered = false;

    /**
     * BLOOM_TEXTURE is both a selectable shape and the glow that drawParticle puts behind every
     * particle.
     */
    private static final class_2960 BLOOM_TEXTURE = class_2960.method_60655("enough", "textures/bloom.png");
    private static final class_2960 STAR1_TEXTURE = class_2960.method_60655("enough", "textures/particles/star1.png");
    private static final class_2960 STAR2_TEXTURE = class_2960.method_60655("enough", "textures/particles/star2.png");
    private static final class_2960 HEART_TEXTURE = class_2960.method_60655("enough", "textures/particles/heart.png");
    private static final class_2960 CROWN_TEXTURE = class_2960.method_60655("enough", "textures/particles/crown.png");
    private static final class_2960 LIGHTNING_TEXTURE = class_2960.method_60655("enough", "textures/particles/lightning.png");
    private static final class_2960 SNOWFLAKE_TEXTURE = class_2960.method_60655("enough", "textures/particles/snowflake.png");

    /**
     * Pool for the "Рандомно" mode in pickTexture; all seven textures, bloom included, are equally
     * likely.
     */
    private static final class_2960[] ALL_PARTICLE_TEXTURES = {
            STAR1_TEXTURE,
            STAR2_TEXTURE,
            HEART_TEXTURE,
            CROWN_TEXTURE,
            LIGHTNING_TEXTURE,
            SNOWFLAKE_TEXTURE,
            BLOOM_TEXTURE
    };

    /**
     * Cap on live particles: before each add, spawnBurst drops entries from index 0, the oldest,
     * so with 600 alive and count 26 the 26 oldest are evicted.
     */
    private static final int MAX_PARTICLES = 600;

    /**
     * Compile-time constants, so the last switch in pickTexture can use them as case labels
     * matched against the type setting's value.
     */
    private static final String STAR_1 = "Звезда 1";
    private static final String STAR_2 = "Звезда 2";
    private static final String HEART = "Сердце";
    private static final String CROWN = "Корона";
    private static final String LIGHTNING = "Молния";
    private static final String SNOWFLAKE = "Снежинка";
    private static final String BLOOM = "Bloom";
    private static final String[] TYPES = {STAR_1, STAR_2, HEART, CROWN, LIGHTNING, SNOWFLAKE, BLOOM};
    /**
     * Labels offered by particleTypes; the first switch in pickTexture matches these English
     * strings, not the localized ones.
     */
    private static final String[] SELECT_TYPES = {"Star 1", "Star 2", "Heart", "Crown", "Lightning", "Snowflake", "Bloom"};

    /**
     * spawnBurst picks appearingMotion only for SPAWN_APPEARING; any other value gets
     * normalMotion.
     */
    private static final String SPAWN_NORMAL = "Обычный";
    private static final String SPAWN_APPEARING = "Появляющиеся";

    public final ModeSetting spawnStyle = add(new ModeSetting("Вид", "spawn_style", "Как частицы появляются после удара", SPAWN_NORMAL, SPAWN_NORMAL, SPAWN_APPEARING));
    public final ModeSetting mode = add(new ModeSetting("Режим", "mode", "Как выбирать тип частицы", "Выбранный", "Выбранный", "Рандомно"));
    public final ModeSetting type = add(new ModeSetting("Тип", "type", "Тип частицы", STAR_1, STAR_1, STAR_2, HEART, CROWN, LIGHTNING, SNOWFLAKE, BLOOM));
    /**
     * Defaults to only "Star 1"; pickTexture also falls back to the star 1 texture when the
     * selection is empty.
     */
    public final SelectSetting particleTypes = add(new SelectSetting("Партиклы", "particles", "Можно выбрать несколько видов партиклов", defaults("Star 1"), SELECT_TYPES));
    /**
     * spawnBurst masks this value to its low 24 bits, so only RGB is stored per particle and alpha
     * is computed each frame.
     */
    public final ColorSetting color = add(new ColorSetting("Цвет", "color", "Цвет партиклов", -50384));
    public final BooleanSetting rainbow = add(new BooleanSetting("Радуга", "rainbow", "Плавно менять цвет частиц", false));
    /**
     * Only read through shouldDisableCritParticles.
     */
    public final BooleanSetting disableCritParticles = add(new BooleanSetting("Выключить частицы", "disable_crit_particles", "Отключает стандартные частицы крита Minecraft", false));

    public final SliderSetting count = add(new SliderSetting("Количество", "count", "Сколько партиклов спавнится за удар", 26, 1, 80, 1));
    public final SliderSetting size = add(new SliderSetting("Размер", "size", "Базовый размер партиклов", 14, 4, 40, 1));
    /**
     * Counted in the 16.67 ms units used by updateParticles, not game ticks; the default 42 plus
     * up to 20 random gives about 0.70 to 1.03 seconds.
     */
    public final SliderSetting life = add(new SliderSetting("Время жизни", "life", "Сколько тиков живут партиклы", 42, 10, 120, 1));
    public final SliderSetting speed = add(new SliderSetting("Скорость", "speed", "Начальная скорость разлёта партиклов", 1.0, 0.1, 3.0, 0.05));

    /**
     * One generator shared by all spawn helpers and by pickTexture.
     */
    private final Random random = new Random();
    private final List<HitParticle> particles = new ArrayList<>();
    /**
     * Zero means the clock is not primed; updateParticles then only records the time.
     */
    private long lastUpdateMs = 0L;

    /**
     * Stores this instance for the static hooks; getVisibleSettings also strips mode and type, so
     * they stay hidden whatever these predicates return.
     */
    public HitParticles() {
        INSTANCE = this;
        mode.visibleWhen(() -> false);
        type.visibleWhen(() -> false);
        type.visibleWhen(() -> mode.is("Выбранный"));
    }

    @Override
    protected void onEnable() {
        if (!registered) {
            HudRenderCallback.EVENT.register(this::onRender2D);
            registered = true;
        }
    }

    /**
     * Resetting the clock makes the first frame after re-enabling prime it instead of applying a
     * stale gap.
     */
    @Override
    protected void onDisable() {
        particles.clear();
        lastUpdateMs = 0L;
    }

    @Override
    public void onTick() {
        // Drops all particles and the clock when leaving the game, so none survive into a later
        // world.
        if (!isInGame()) {
            particles.clear();
            lastUpdateMs = 0L;
        }
    }

    /**
     * Only particleTypes is shown, because pickTexture reads mode and type only when particleTypes
     * is null.
     */
    @Override
    public List<Setting<?>> getVisibleSettings() {
        List<Setting<?>> visible = new ArrayList<>(super.getVisibleSettings());
        visible.remove(mode);
        visible.remove(type);
        return visible;
    }

    /**
     * Guard order matters: the player and world must exist before isVisibleTarget, whose ray casts
     * use both, and a hit is ignored unless at least one of seven sample points on the target is
     * in line of sight.
     */
    public static void onHit(class_1297 target) {
        if (INSTANCE == null || !INSTANCE.isEnabled()) return;
        if (mc.field_1724 == null || mc.field_1687 == null || target == null) return;
        if (!INSTANCE.isVisibleTarget(target)) return;

        INSTANCE.spawnBurst(target);
    }

    /**
     * False whenever there is no instance or the module is off, so callers can ask
     * unconditionally.
     */
    public static boolean shouldDisableCritParticles() {
        return INSTANCE != null && INSTANCE.isEnabled() && INSTANCE.disableCritParticles.get();
    }

    private void spawnBurst(class_1297 target) {
        class_238 box = target.method_5829();
        // Burst origin is the box centre lowered by 8% of the target height; a 1.8-high target
        // gives 0.144 below centre.
        class_243 center = box.method_1005().method_1031(0.0, -target.method_17682() * 0.08, 0.0);

        int count = (int) this.count.get().doubleValue();
        float speedMul = speed.get().floatValue();
        float baseLife = life.get().floatValue();
        float baseSize = size.get().floatValue();
        boolean appearing = spawnStyle.is(SPAWN_APPEARING);

        // Each iteration evicts until there is room, so the list never exceeds MAX_PARTICLES even
        // with count at 80.
        for (int i = 0; i < count; i++) {
            while (particles.size() >= MAX_PARTICLES) particles.remove(0);

            ParticleMotion motion = appearing
                    ? appearingMotion(box, speedMul)
                    : normalMotion(center, speedMul);

            // life and maxLife start equal, so lifeRatio in onRender2D begins at 1 and falls to 0.
            float pLife = baseLife + random.nextFloat() * 20.0f;
            float pSize = baseSize + random.nextFloat() * 10.0f;

            float rotation = random.nextFloat() * 360.0f;
            // Spin of -12 to +12 degrees per frame unit, applied in updateParticles.
            float rotationSpeed = (random.nextFloat() - 0.5f) * 24.0f;

            class_2960 texture = pickTexture();
            // A rainbow offset of i * 27 plus up to 45 degrees spreads hues within one burst;
            // particle 4 lands 108 to 153 degrees ahead of the time-based hue.
            int particleColor = rainbow.get() ? rainbowColor(i * 27.0f + random.nextFloat() * 45.0f) : color.get() & 0x00FFFFFF;

            particles.add(new HitParticle(
                    motion.pos,
                    motion.initialVelocity,
                    motion.launchVelocity,
                    pLife,
                    pLife,
                    pSize,
                    rotation,
                    rotationSpeed,
                    texture,
                    particleColor,
                    motion.appearDelay
            ));
        }
    }

    /**
     * Random heading, elevation 16 to 60 degrees and speed 0.036 to 0.102 times speedMul, split
     * into horizontal and vertical parts with 0.009 extra lift; at 30 degrees and 0.06 that gives
     * horizontal 0.052 and rise 0.039. Both velocities are the same and the delay is zero, so
     * appearFactor returns 1 at once.
     */
    private ParticleMotion normalMotion(class_243 center, float speedMul) {
        double angle = random.nextDouble() * Math.PI * 2.0;
        double verticalAngle = Math.toRadians(16.0 + random.nextDouble() * 44.0);

        double spd = (0.036 + random.nextDouble() * 0.066) * speedMul;
        double horizontalSpeed = Math.cos(verticalAngle) * spd;
        double rise = Math.sin(verticalAngle) * spd + 0.009;

        class_243 velocity = new class_243(
                Math.cos(angle) * horizontalSpeed,
                rise,
                Math.sin(angle) * horizontalSpeed
        );

        return new ParticleMotion(center, velocity, velocity, 0.0f);
    }

    /**
     * Places the particle just outside the box and gives it a slow drift during a delay, then an
     * outward, downward launch.
     */
    private ParticleMotion appearingMotion(class_238 box, float speedMul) {
        class_243 center = box.method_1005();
        double padding = 0.16 + random.nextDouble() * 0.24;

        double x = class_3532.method_16436(random.nextDouble(), box.field_1323, box.field_1320);
        double y = class_3532.method_16436(random.nextDouble(), box.field_1322, box.field_1325);
        double z = class_3532.method_16436(random.nextDouble(), box.field_1321, box.field_1324);

        // nextInt(5) yields 0 to 4: four side faces plus the bottom (4), never the top; a bottom
        // point sits only 55% of the padding below.
        int face = random.nextInt(5);
        if (face == 0) x = box.field_1323 - padding;
        else if (face == 1) x = box.field_1320 + padding;
        else if (face == 2) z = box.field_1321 - padding;
        else if (face == 3) z = box.field_1324 + padding;
        else y = box.field_1322 - padding * 0.55;

        class_243 spawnPos = new class_243(x, y, z);
        class_243 fromCenter = spawnPos.method_1020(center);
        class_243 side = new class_243(fromCenter.field_1352, 0.0, fromCenter.field_1350);
        // A point right under the centre has almost no horizontal offset, so a random horizontal
        // direction replaces it and the outward push always has a direction.
        if (side.method_1027() < 0.00001) {
            double angle = random.nextDouble() * Math.PI * 2.0;
            side = new class_243(Math.cos(angle), 0.0, Math.sin(angle));
        }
        side = side.method_1029();

        double sideSpeed = (0.040 + random.nextDouble() * 0.078) * speedMul;
        double downSpeed = (0.010 + random.nextDouble() * 0.040) * speedMul;
        class_243 launchVelocity = side.method_1021(sideSpeed).method_1031(0.0, -downSpeed, 0.0);
        // Drift uses 3 to 7% of the side speed and 18% of the drop; with sideSpeed 0.08, factor
        // 0.05 and downSpeed 0.03 it is 0.004 sideways and 0.0054 down.
        class_243 initialVelocity = side.method_1021(sideSpeed * (0.03 + random.nextDouble() * 0.04)).method_1031(0.0, -downSpeed * 0.18, 0.0);

        // A delay of 6 to 11 frame units, about 100 to 183 ms, during which the particle grows in.
        float appearDelay = 6.0f + random.nextFloat() * 5.0f;
        return new ParticleMotion(spawnPos, initialVelocity, launchVelocity, appearDelay);
    }

    /**
     * With a selection, it walks the set to a random index so each entry is equally likely; for
     * {Heart, Crown}, index 0 or 1 picks one of them, and unknown labels map to star 1.
     */
    private class_2960 pickTexture() {
        if (particleTypes != null) {
            Set<String> selected = particleTypes.get();
            if (selected.isEmpty()) return STAR1_TEXTURE;

            int index = random.nextInt(selected.size());
            int i = 0;
            String picked = "Star 1";
            for (String option : selected) {
                if (i++ == index) {
                    picked = option;
                    break;
                }
            }

            return switch (picked) {
                case "Star 2" -> STAR2_TEXTURE;
                case "Heart" -> HEART_TEXTURE;
                case "Crown" -> CROWN_TEXTURE;
                case "Lightning" -> LIGHTNING_TEXTURE;
                case "Snowflake" -> SNOWFLAKE_TEXTURE;
                case "Bloom" -> BLOOM_TEXTURE;
                default -> STAR1_TEXTURE;
            };
        }

        // Reached only when particleTypes is null.
        if (mode.is("Рандомно")) {
            return ALL_PARTICLE_TEXTURES[random.nextInt(ALL_PARTICLE_TEXTURES.length)];
        }

        return switch (type.get()) {
            case STAR_2 -> STAR2_TEXTURE;
            case HEART -> HEART_TEXTURE;
            case CROWN -> CROWN_TEXTURE;
            case LIGHTNING -> LIGHTNING_TEXTURE;
            case SNOWFLAKE -> SNOWFLAKE_TEXTURE;
            case BLOOM -> BLOOM_TEXTURE;
            default -> STAR1_TEXTURE;
        };
    }

    /**
     * Simulation runs here, on render, timed by the system clock; particles that are occluded or
     * off screen are skipped for drawing but still advanced.
     */
    private void onRender2D(class_332 ctx, class_9779 tickCounter) {
        if (!isEnabled() || mc.field_1724 == null || mc.field_1687 == null) return;
        if (particles.isEmpty()) return;

        // Advancing before drawing means a new burst is first drawn at its spawn position on the
        // frame that primes the clock.
        long now = System.currentTimeMillis();
        updateParticles(now);

        class_4184 camera = mc.field_1773.method_19418();
        class_243 eye = camera.method_19326();
        float tickDelta = tickCounter.method_60637(true);

        for (HitParticle particle : particles) {
            if (!isPointVisible(eye, particle.pos)) continue;

            class_243 screen = projectToScreen(particle.pos.field_1352, particle.pos.field_1351, particle.pos.field_1350, camera, tickDelta);
            if (screen == null) continue;

            // fade is the squared remaining fraction, so particles are skipped once under 10% of
            // life remains (0.1 squared is 0.01).
            float lifeRatio = particle.life / particle.maxLife;
            float fade = lifeRatio * lifeRatio;
            if (fade <= 0.01f) continue;

            float progress = 1.0f - lifeRatio;
            float distance = (float) camera.method_19326().method_1022(particle.pos);
            // Closer particles draw larger: 5 blocks gives 1.055, and the scale clamps at 1.28
            // under about 1.54 blocks and at 0.66 beyond about 11 blocks.
            float distanceScale = class_3532.method_15363(1.38f - distance * 0.065f, 0.66f, 1.28f);
            float appear = easeOutCubic(particle.appearFactor());
            // Grows to 1.51 times as life runs out and starts at 34% while appearing; base 20,
            // scale 1, progress 0.5 and appear 1 gives 24.7.
            float size = particle.baseSize * distanceScale * (0.96f + progress * 0.55f) * (0.34f + appear * 0.66f);

            float px = (float) screen.field_1352;
            float py = (float) screen.field_1351;

            // fade 0.5 gives alpha 0.64; alpha stays at 1 until fade drops below about 0.78.
            float alpha = class_3532.method_15363(fade * 1.28f * appear, 0.0f, 1.0f);
            drawParticle(ctx, particle, px, py, size, alpha);
        }
    }

    /**
     * Glow goes first so it sits beneath, at 1.9 times the size and 52% of the alpha, turning at
     * 40% of the particle's angle.
     */
    private void drawParticle(class_332 ctx, HitParticle particle, float x, float y, float size, float alpha) {
        float bloomSize = size * 1.9f;
        drawTintedImage(ctx, BLOOM_TEXTURE, x, y, bloomSize, particle.rgbColor, alpha * 0.52f, particle.rotation * 0.4f);
        drawTintedImage(ctx, particle.texture, x, y, size, particle.rgbColor, alpha, particle.rotation);
    }

    /**
     * Draws one square centred on the point, tinted by the packed RGB: 0xFF8040 gives r 1.0, g
     * 0.502, b 0.251.
     */
    private void drawTintedImage(class_332 ctx, class_2960 texture, float centerX, float centerY, float size, int rgbColor, float alpha, float rotationDeg) {
        // Skips draws too faint to see.
        if (alpha <= 0.004f) return;

        float x = centerX - size * 0.5f;
        float y = centerY - size * 0.5f;
        float r = ((rgbColor >> 16) & 0xFF) / 255.0f;
        float g = ((rgbColor >> 8) & 0xFF) / 255.0f;
        float b = (rgbColor & 0xFF) / 255.0f;

        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.setShader(class_10142.field_53880);
        RenderSystem.setShaderTexture(0, texture);

        // Push, translate, rotate and translate back turn the quad about its own centre; the pop
        // below keeps the matrix stack balanced for later HUD drawing.
        ctx.method_51448().method_22903();
        ctx.method_51448().method_46416(centerX, centerY, 0.0F);
        ctx.method_51448().method_22907(new Quaternionf().rotateZ((float) Math.toRadians(rotationDeg)));
        ctx.method_51448().method_46416(-centerX, -centerY, 0.0F);

        class_287 buffer = class_289.method_1348().method_60827(class_293.class_5596.field_27382, class_290.field_1575);
        Matrix4f matrix = ctx.method_51448().method_23760().method_23761();

        // Corners in the order top-left, bottom-left, bottom-right, top-right, with UVs covering
        // the whole texture.
        buffer.method_22918(matrix, x, y, 0.0F).method_22913(0.0F, 0.0F).method_22915(r, g, b, alpha);
        buffer.method_22918(matrix, x, y + size, 0.0F).method_22913(0.0F, 1.0F).method_22915(r, g, b, alpha);
        buffer.method_22918(matrix, x + size, y + size, 0.0F).method_22913(1.0F, 1.0F).method_22915(r, g, b, alpha);
        buffer.method_22918(matrix, x + size, y, 0.0F).method_22913(1.0F, 0.0F).method_22915(r, g, b, alpha);

        class_286.method_43433(buffer.method_60800());
        ctx.method_51448().method_22909();
        RenderSystem.disableBlend();
    }

    /**
     * Time is measured in 60 fps frames: 33 ms gives dt 1.98, and a long pause is clamped to 3 so
     * particles do not jump.
     */
    private void updateParticles(long now) {
        if (lastUpdateMs == 0L) {
            lastUpdateMs = now;
            return;
        }

        float dt = (now - lastUpdateMs) / 16.6667f;
        lastUpdateMs = now;
        // Zero or negative when the clock did not advance or went backwards.
        if (dt <= 0.0f) return;

        dt = Math.min(dt, 3.0f);

        Iterator<HitParticle> iterator = particles.iterator();
        while (iterator.hasNext()) {
            HitParticle p = iterator.next();
            p.life -= dt;
            if (p.life <= 0.0f) {
                iterator.remove();
                continue;
            }

            // While delayed, a particle moves with its drift velocity and gets no drag or gravity;
            // the launch velocity only takes effect on the step after the delay runs out.
            if (p.appearDelay > 0.0f) {
                p.appearDelay = Math.max(0.0f, p.appearDelay - dt);
                p.pos = p.pos.method_1019(p.velocity.method_1021(dt));
                if (p.appearDelay <= 0.0f) {
                    p.velocity = p.launchVelocity;
                }
            } else {
                p.pos = p.pos.method_1019(p.velocity.method_1021(dt));
                // Drag of 0.945 per frame unit, raised to dt so it is the same at any frame rate,
                // followed by a constant downward pull.
                p.velocity = p.velocity.method_1021(Math.pow(0.945, dt));
                p.velocity = p.velocity.method_1031(0.0, -0.0013 * dt, 0.0);
            }
            p.rotation += p.rotationSpeed * dt;
        }
    }

    /**
     * Clamps to 0..1, then eases: 0.5 maps to 0.875.
     */
    private float easeOutCubic(float value) {
        float t = 1.0f - class_3532.method_15363(value, 0.0f, 1.0f);
        return 1.0f - t * t * t;
    }

    /**
     * Tests the centre, then points just inside the top, bottom and four side faces, and returns
     * on the first clear line from the player's eye.
     */
    private boolean isVisibleTarget(class_1297 target) {
        class_243 eye = mc.field_1724.method_5836(1.0f);
        class_238 box = target.method_5829();
        class_243 center = box.method_1005();

        if (isPointVisible(eye, center)) return true;
        if (isPointVisible(eye, new class_243(center.field_1352, box.field_1325 - 0.05, center.field_1350))) return true;
        if (isPointVisible(eye, new class_243(center.field_1352, box.field_1322 + 0.05, center.field_1350))) return true;
        if (isPointVisible(eye, new class_243(box.field_1323 + 0.07, center.field_1351, center.field_1350))) return true;
        if (isPointVisible(eye, new class_243(box.field_1320 - 0.07, center.field_1351, center.field_1350))) return true;
        if (isPointVisible(eye, new class_243(center.field_1352, center.field_1351, box.field_1321 + 0.07))) return true;
        return isPointVisible(eye, new class_243(center.field_1352, center.field_1351, box.field_1324 - 0.07));
    }

    /**
     * The hue cycles every 6 seconds, with the offset in degrees; 1500 ms into the cycle with
     * offset 90 gives hue 0.5. Alpha is masked off.
     */
    private int rainbowColor(float offset) {
        float hue = ((System.currentTimeMillis() % 6000L) / 6000.0f + offset / 360.0f) % 1.0f;
        return Color.HSBtoRGB(hue, 0.58f, 1.0f) & 0x00FFFFFF;
    }

    /**
     * The ray cast excludes the player; the point counts as visible if the result type is
     * field_1333 or the hit lies no nearer than the point, compared by squared distance with a
     * small tolerance.
     */
    private boolean isPointVisible(class_243 from, class_243 to) {
        class_3959 context = new class_3959(
                from,
                to,
                class_3959.class_3960.field_17558,
                class_3959.class_242.field_1348,
                mc.field_1724
        );
        class_3965 hit = mc.field_1687.method_17742(context);
        if (hit.method_17783() == class_239.class_240.field_1333) return true;

        double hitDistSq = from.method_1025(hit.method_17784());
        double pointDistSq = from.method_1025(to);
        return hitDistSq + 0.0001 >= pointDistSq;
    }

    /**
     * Turns a world point into camera space by undoing the camera rotation; z at or above zero
     * means behind the view, so it returns null.
     */
    private class_243 projectToScreen(double x, double y, double z, class_4184 camera, float tickDelta) {
        class_243 camPos = camera.method_19326();

        Vector4f pos = new Vector4f(
                (float) (x - camPos.field_1352),
                (float) (y - camPos.field_1351),
                (float) (z - camPos.field_1350),
                1.0f
        );

        Quaternionf rotation = new Quaternionf(camera.method_23767()).conjugate();
        pos.rotate(rotation);

        if (pos.z >= 0.0f) return null;

        GameRendererAccessor gameRendererAccessor = (GameRendererAccessor) mc.field_1773;
        double fov = gameRendererAccessor.invokeGetFov(camera, tickDelta, true);
        float halfFovTan = (float) Math.tan(Math.toRadians(fov) / 2.0);
        float screenWidth = mc.method_22683().method_4486();
        float screenHeight = mc.method_22683().method_4502();
        // With fov 70 and height 270, scale is about 192.8, so a point at x 1, z -5 lands about
        // 38.6 px right of centre.
        float scale = screenHeight / 2.0f / halfFovTan;

        float screenX = screenWidth / 2.0f + (pos.x / -pos.z) * scale;
        float screenY = screenHeight / 2.0f - (pos.y / -pos.z) * scale;

        // Points more than 256 px beyond any screen edge are dropped.
        if (screenX < -256.0f || screenX > screenWidth + 256.0f || screenY < -256.0f || screenY > screenHeight + 256.0f) return null;
        return new class_243(screenX, screenY, 0.0);
    }

    /**
     * Mutable state for one particle; life, delay and spin are in frame units, and maxAppearDelay
     * keeps the starting delay for appearFactor.
     */
    private static final class HitParticle {
        class_243 pos;
        class_243 velocity;
        final class_243 launchVelocity;
        float life;
        final float maxLife;
        final float baseSize;
        float rotation;
        final float rotationSpeed;
        final class_2960 texture;
        final int rgbColor;
        float appearDelay;
        final float maxAppearDelay;

        private HitParticle(class_243 pos, class_243 velocity, class_243 launchVelocity, float life, float maxLife, float baseSize, float rotation, float rotationSpeed, class_2960 texture, int rgbColor, float appearDelay) {
            this.pos = pos;
            this.velocity = velocity;
            this.launchVelocity = launchVelocity;
            this.life = life;
            this.maxLife = maxLife;
            this.baseSize = baseSize;
            this.rotation = rotation;
            this.rotationSpeed = rotationSpeed;
            this.texture = texture;
            this.rgbColor = rgbColor;
            this.appearDelay = appearDelay;
            this.maxAppearDelay = appearDelay;
        }

        /**
         * Rises from 0 to 1 as the delay runs out: 3 left of 9 gives 0.667, and particles with no
         * delay return 1.
         */
        private float appearFactor() {
            if (maxAppearDelay <= 0.0f) return 1.0f;
            return 1.0f - class_3532.method_15363(appearDelay / maxAppearDelay, 0.0f, 1.0f);
        }
    }

    /**
     * Returned by both motion helpers; spawnBurst copies the fields into a HitParticle.
     */
    private record ParticleMotion(class_243 pos, class_243 initialVelocity, class_243 launchVelocity, float appearDelay) {
    }

    /**
     * Builds the ordered default selection for particleTypes.
     */
    private static LinkedHashSet<String> defaults(String... values) {
        LinkedHashSet<String> set = new LinkedHashSet<>();
        for (String value : values) set.add(value);
        return set;
    }

}
