/*
 * Spawns textured particles that trail the cursor and fade out, then moves and draws them on every
 * render call. renderScreen and renderHud reach the last-constructed instance through active() and
 * do nothing while it is disabled. Cursor points go through renderAtCursor, which calls spawnBurst
 * once the cursor has moved far enough. Every path ends in updateAndDraw: updateParticles steps
 * motion in 60-fps frame units, and drawParticles draws each particle as a glow quad plus its own
 * texture quad. The particle list, the timestamps and the cursor tracking are shared state, and
 * onDisable resets them.
 */
package fun.quasaza.systems.modules.modules.visual;

import com.mojang.blaze3d.systems.RenderSystem;

import fun.quasaza.systems.modules.api.Category;
import fun.quasaza.systems.modules.api.Register;
import fun.quasaza.systems.modules.settings.ModeSetting;
import fun.quasaza.systems.modules.settings.SliderSetting;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import net.minecraft.class_10142;
import net.minecraft.class_1041;
import net.minecraft.class_286;
import net.minecraft.class_287;
import net.minecraft.class_289;
import net.minecraft.class_290;
import net.minecraft.class_293;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_3532;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.lwjgl.glfw.GLFW;

@Register(
        name = "Mouse Particles",
        id = "mouse_particles",
        description = "Particles behind the cursor",
        category = Category.VISUAL
)
public class MouseParticles extends fun.quasaza.systems.modules.Module {

    /**
     * Drawn behind every particle as a larger, fainter glow. It is not in ALL_TEXTURES, so Random
     * mode never picks it.
     */
    private static final class_2960 BLOOM_TEXTURE =
            class_2960.method_60655("enough", "textures/bloom.png");
    private static final class_2960 STAR1_TEXTURE =
            class_2960.method_60655("enough", "textures/particles/star1.png");
    private static final class_2960 STAR2_TEXTURE =
            class_2960.method_60655("enough", "textures/particles/star2.png");
    private static final class_2960 HEART_TEXTURE =
            class_2960.method_60655("enough", "textures/particles/heart.png");
    private static final class_2960 CROWN_TEXTURE =
            class_2960.method_60655("enough", "textures/particles/crown.png");
    private static final class_2960 LIGHTNING_TEXTURE =
            class_2960.method_60655("enough", "textures/particles/lightning.png");
    private static final class_2960 SNOWFLAKE_TEXTURE =
            class_2960.method_60655("enough", "textures/particles/snowflake.png");

    private static final class_2960[] ALL_TEXTURES = {
            STAR1_TEXTURE, STAR2_TEXTURE, HEART_TEXTURE, CROWN_TEXTURE, LIGHTNING_TEXTURE, SNOWFLAKE_TEXTURE
    };

    /**
     * Cap on live particles. Once it is reached, spawnBurst evicts the oldest entries first.
     */
    private static final int MAX_PARTICLES = 520;
    /**
     * Minimum cursor displacement before a burst. The reference point only moves when a burst
     * fires, so small moves add up until they cross this value.
     */
    private static final float MIN_MOUSE_MOVE = 0.35f;
    /**
     * Set by the constructor and read by the static entry points through active().
     */
    private static MouseParticles INSTANCE;

    /**
     * Read on each burst, e.g. 12/s over a 0.1 s gap adds 1.2 to amountRemainder.
     */
    public final SliderSetting amount = add(new SliderSetting("Amount", "amount",
            "Particles per second while moving the cursor", 12, 1, 50, 1, "/s"));
    public final SliderSetting spread = add(new SliderSetting("Spread", "spread",
            "How strongly particles fly away from the cursor", 1.0, 0.1, 4.0, 0.05));
    public final SliderSetting size = add(new SliderSetting("Size", "size",
            "Particle size", 8.0, 2.5, 32.0, 0.5, "px"));
    public final SliderSetting lifetime = add(new SliderSetting("Lifetime", "lifetime",
            "Particle lifetime", 0.8, 0.1, 3.0, 0.1, "s"));
    public final ModeSetting selectionMode = add(new ModeSetting("Mode", "selection_mode",
            "Particle selection mode", "Selected", "Selected", "Random"));
    public final ModeSetting type = add(new ModeSetting("Texture", "texture",
            "Particle texture", "Star 1", "Star 1", "Star 2", "Heart", "Crown", "Lightning", "Snowflake"));

    private final Random random = new Random();
    private final List<MouseParticle> particles = new ArrayList<>();

    /**
     * While false, the next cursor point inside the area only seeds lastScreenX/Y. This means a
     * cursor that jumps in from elsewhere does not burst across the gap.
     */
    private boolean hasScreenCursor;
    private float lastScreenX;
    private float lastScreenY;
    /**
     * Zero means no baseline yet. updateParticles and spawnBurst then only record the time instead
     * of measuring from zero.
     */
    private long lastUpdateMs;
    private long lastSpawnMs;
    /**
     * Fractional particles carried between bursts, so low rates still spawn over time.
     */
    private float amountRemainder;

    public MouseParticles() {
        INSTANCE = this;
        // The texture choice only applies in Selected mode, so it is hidden otherwise.
        type.visibleWhen(() -> selectionMode.is("Selected"));
    }

    public static void renderScreen(class_332 ctx, int mouseX, int mouseY, float delta) {
        renderScreen(ctx, (float) mouseX, (float) mouseY, delta);
    }

    public static void renderScreen(class_332 ctx, float mouseX, float mouseY, float delta) {
        MouseParticles module = active();
        if (module == null) return;
        module.renderAtCursor(ctx, mouseX, mouseY, true);
    }

    /**
     * If mc.field_1724 or mc.field_1687 is null, tracking is dropped and nothing is updated or
     * drawn, so existing particles stay frozen. On resume, the time step is capped at 3 frames.
     */
    public static void renderHud(class_332 ctx, float delta) {
        MouseParticles module = active();
        if (module == null) return;
        if (mc.field_1724 == null || mc.field_1687 == null) {
            module.hasScreenCursor = false;
            return;
        }
        // With mc.field_1755 set, the cursor is read from the window. Otherwise particles only
        // advance and draw, and tracking is dropped so the next cursor point re-seeds.
        if (mc.field_1755 != null) {
            module.renderAtWindowCursor(ctx);
            return;
        }
        module.hasScreenCursor = false;
        module.updateAndDraw(ctx);
    }

    private static MouseParticles active() {
        return INSTANCE != null && INSTANCE.isEnabled() ? INSTANCE : null;
    }

    @Override
    protected void onDisable() {
        // Zeroing the timestamps makes the next enable set a new baseline instead of measuring a
        // huge gap. Live particles are discarded without fading.
        particles.clear();
        lastUpdateMs = 0;
        lastSpawnMs = 0;
        hasScreenCursor = false;
        amountRemainder = 0f;
    }

    private void renderAtWindowCursor(class_332 ctx) {
        class_1041 window = mc.method_22683();
        // One-element arrays receive the cursor position written by glfwGetCursorPos.
        double[] cursorX = new double[1];
        double[] cursorY = new double[1];
        GLFW.glfwGetCursorPos(window.method_4490(), cursorX, cursorY);
        // Convert raw window pixels to scaled GUI coordinates
        float scaleX = (float) window.method_4486() / Math.max(1, window.method_4489());
        // Math.max(1, ...) avoids division by a zero dimension. For example, a ratio of 960/1920
        // turns cursor x 800 into 400.
        float scaleY = (float) window.method_4502() / Math.max(1, window.method_4506());
        renderAtCursor(ctx, (float) cursorX[0] * scaleX, (float) cursorY[0] * scaleY, true);
    }

    private void renderAtCursor(class_332 ctx, float x, float y, boolean screenCursor) {
        // Outside the padded area, a screen cursor drops tracking so that re-entry re-seeds
        // instead of bursting. Existing particles still animate.
        if (!isInsideScreen(x, y)) {
            if (screenCursor) hasScreenCursor = false;
            updateAndDraw(ctx);
            return;
        }

        // A call with screenCursor false always re-seeds rather than spawning.
        if (!screenCursor) hasScreenCursor = false;
        if (!hasScreenCursor) {
            hasScreenCursor = true;
            lastScreenX = x;
            lastScreenY = y;
            updateAndDraw(ctx);
            return;
        }

        // Example: moving from (100,100) to (103,104) gives distance 5, which is at least 0.35, so
        // it spawns and moves the reference point.
        float dx = x - lastScreenX;
        float dy = y - lastScreenY;
        float distance = (float) Math.sqrt(dx * dx + dy * dy);
        if (distance >= MIN_MOUSE_MOVE) {
            spawnBurst(x, y, dx, dy);
            lastScreenX = x;
            lastScreenY = y;
        }
        updateAndDraw(ctx);
    }

    private boolean isInsideScreen(float x, float y) {
        class_1041 window = mc.method_22683();
        // The 24-unit margin accepts points just off the edge, e.g. with width 480, x from -24 to
        // 504 counts as inside.
        return x >= -24f && y >= -24f
                && x <= window.method_4486() + 24f
                && y <= window.method_4502() + 24f;
    }

    private void spawnBurst(float x, float y, float moveX, float moveY) {
        long now = System.currentTimeMillis();
        // The first burst after enable only records the time.
        if (lastSpawnMs == 0L) {
            lastSpawnMs = now;
            return;
        }

        // The gap is clamped to 0.25 s so a long pause can't release a big batch; at 50/s, at most
        // 12.5 is added per call.
        float elapsedSeconds = class_3532.method_15363((now - lastSpawnMs) / 1000f, 0f, 0.25f);
        lastSpawnMs = now;
        amountRemainder += amount.get().floatValue() * elapsedSeconds;
        // Truncation spawns whole particles and keeps the fraction, e.g. 1.2 spawns 1 and leaves
        // 0.2.
        int count = (int) amountRemainder;
        if (count <= 0) return;
        amountRemainder -= count;

        float force = spread.get().floatValue();
        float baseSize = size.get().floatValue();
        // Seconds are converted to 60-fps frames, the unit of updateParticles' dt, e.g. 0.8 s
        // becomes 48 frames.
        float life = lifetime.get().floatValue() * 60f;
        float moveLen = (float) Math.sqrt(moveX * moveX + moveY * moveY);
        // Unit vector opposite the movement, or zero for a near-zero move to avoid dividing by
        // almost nothing.
        float trailX = moveLen > 0.001f ? -moveX / moveLen : 0f;
        float trailY = moveLen > 0.001f ? -moveY / moveLen : 0f;

        for (int i = 0; i < count; i++) {
            while (particles.size() >= MAX_PARTICLES) particles.removeFirst();

            float angle = random.nextFloat() * (float) Math.PI * 2f;
            // Gives a speed of 0.34 to 1.39 units per frame, scaled by Spread.
            float speed = (0.34f + random.nextFloat() * 1.05f) * force;
            // The trail bias adds 45% of the speed backwards. For example, moving right at speed 1
            // gives vx = cos(angle) - 0.45.
            float vx = (float) Math.cos(angle) * speed + trailX * speed * 0.45f;
            float vy = (float) Math.sin(angle) * speed + trailY * speed * 0.45f;
            // Jitter scales with size (at least 1). With size 8, points land within ±1.4 of the
            // cursor.
            float spawnOffset = random.nextFloat() * Math.max(1f, baseSize * 0.35f);
            float px = x + (random.nextFloat() - 0.5f) * spawnOffset;
            float py = y + (random.nextFloat() - 0.5f) * spawnOffset;
            // Each particle is 74% to 132% of the base size.
            float particleSize = baseSize * (0.74f + random.nextFloat() * 0.58f);
            float rotation = random.nextFloat() * 360f;
            // Spin is at most ±(5 + 5·Spread) degrees per frame.
            float rotationSpeed = (random.nextFloat() - 0.5f) * (10f + force * 10f);

            // life and maxLife start equal, and opaque white keeps the texture colors while the
            // alpha byte scales the fade.
            particles.add(new MouseParticle(px, py, vx, vy, particleSize, life, life,
                    rotation, rotationSpeed, pickTexture(), 0xFFFFFFFF));
        }
    }

    private class_2960 pickTexture() {
        if (selectionMode.is("Random")) {
            // Random mode picks uniformly from ALL_TEXTURES on every particle, so one burst can
            // mix textures.
            return ALL_TEXTURES[random.nextInt(ALL_TEXTURES.length)];
        }

        return switch (type.get()) {
            case "Star 2" -> STAR2_TEXTURE;
            case "Heart" -> HEART_TEXTURE;
            case "Crown" -> CROWN_TEXTURE;
            case "Lightning" -> LIGHTNING_TEXTURE;
            case "Snowflake" -> SNOWFLAKE_TEXTURE;
            // Any unmatched mode string falls back to Star 1.
            default -> STAR1_TEXTURE;
        };
    }

    private void updateAndDraw(class_332 ctx) {
        long now = System.currentTimeMillis();
        // Expired particles are removed before drawing, so they never show for an extra frame.
        updateParticles(now);
        drawParticles(ctx);
    }

    private void updateParticles(long now) {
        // The first call only sets the baseline.
        if (lastUpdateMs == 0L) {
            lastUpdateMs = now;
            return;
        }

        // Elapsed time measured in 60 FPS frames
        float dt = (now - lastUpdateMs) / 16.6667f;
        lastUpdateMs = now;
        // A zero or negative step skips the update. Long gaps are capped at 3 frames so a stall
        // doesn't teleport particles.
        if (dt <= 0f) return;
        dt = Math.min(dt, 3f);

        Iterator<MouseParticle> iterator = particles.iterator();
        while (iterator.hasNext()) {
            MouseParticle p = iterator.next();
            // Life counts down in frames. Removal goes through the iterator so the list can shrink
            // during the loop.
            p.life -= dt;
            if (p.life <= 0f) {
                iterator.remove();
                continue;
            }

            p.x += p.vx * dt;
            p.y += p.vy * dt;
            // Drag of 0.91 per frame is raised to dt so it is independent of frame rate, e.g. dt 2
            // multiplies by 0.8281. Position uses the velocity from before the drag.
            p.vx *= (float) Math.pow(0.91f, dt);
            // vy also gains 0.018 per frame, pulling particles towards larger y.
            p.vy = p.vy * (float) Math.pow(0.91f, dt) + 0.018f * dt;
            p.rotation += p.rotationSpeed * dt;
        }
    }

    private void drawParticles(class_332 ctx) {
        if (particles.isEmpty()) return;

        // The method_22903/method_22909 pair brackets the whole batch, and the z of 900 set
        // through method_46416 applies to every particle.
        ctx.method_51448().method_22903();
        ctx.method_51448().method_46416(0f, 0f, 900f);
        for (MouseParticle particle : particles) {
            float lifeRatio = class_3532.method_15363(particle.life / particle.maxLife, 0f, 1f);
            // Alpha falls with the square of the remaining life ratio, e.g. half the life left
            // gives 0.25.
            float alpha = lifeRatio * lifeRatio * ((particle.color >>> 24) & 0xFF) / 255f;
            if (alpha <= 0.004f) continue;

            // Particles grow as they age, from 72% of their size at birth to 114% at death.
            float sizeNow = particle.size * (0.72f + (1f - lifeRatio) * 0.42f);
            // The glow is 1.85× the size, at 36% alpha, and turns at 35% of the particle's
            // rotation.
            drawTintedImage(ctx, BLOOM_TEXTURE, particle.x, particle.y, sizeNow * 1.85f,
                    particle.color, alpha * 0.36f, particle.rotation * 0.35f);
            drawTintedImage(ctx, particle.texture, particle.x, particle.y, sizeNow,
                    particle.color, alpha, particle.rotation);
        }
        ctx.method_51448().method_22909();
    }

    private void drawTintedImage(class_332 ctx, class_2960 texture, float centerX, float centerY,
                                 float drawSize, int argbColor, float alpha, float rotationDeg) {
        // Draws one quad centred on (centerX, centerY) and turned by rotationDeg. RGB comes from
        // argbColor and opacity from alpha; the color's own alpha byte is ignored here.
        if (alpha <= 0.004f) return;

        float half = drawSize * 0.5f;
        float x = centerX - half;
        float y = centerY - half;

        float r = ((argbColor >> 16) & 255) / 255f;
        float g = ((argbColor >> 8) & 255) / 255f;
        float b = (argbColor & 255) / 255f;

        // Blending is on and the depth test off, so overlapping quads composite in draw order.
        // Both are switched back at the end and the shader color set to white.
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableDepthTest();
        RenderSystem.setShader(class_10142.field_53880);
        RenderSystem.setShaderTexture(0, texture);

        ctx.method_51448().method_22903();
        // Moving the origin to the centre, rotating about Z and moving back makes the quad spin
        // about its centre rather than its corner.
        ctx.method_51448().method_46416(centerX, centerY, 0f);
        ctx.method_51448().method_22907(new Quaternionf().rotateZ((float) Math.toRadians(rotationDeg)));
        ctx.method_51448().method_46416(-centerX, -centerY, 0f);

        Matrix4f matrices = ctx.method_51448().method_23760().method_23761();
        class_287 buffer = class_289.method_1348().method_60827(
                class_293.class_5596.field_27382,
                class_290.field_1575
        );

        // Corners go top-left, bottom-left, bottom-right, top-right, with UVs 0 to 1 covering the
        // whole texture.
        buffer.method_22918(matrices, x, y, 0f).method_22913(0f, 0f).method_22915(r, g, b, alpha);
        buffer.method_22918(matrices, x, y + drawSize, 0f).method_22913(0f, 1f).method_22915(r, g, b, alpha);
        buffer.method_22918(matrices, x + drawSize, y + drawSize, 0f).method_22913(1f, 1f).method_22915(r, g, b, alpha);
        buffer.method_22918(matrices, x + drawSize, y, 0f).method_22913(1f, 0f).method_22915(r, g, b, alpha);

        class_286.method_43433(buffer.method_60800());
        ctx.method_51448().method_22909();

        RenderSystem.enableDepthTest();
        RenderSystem.disableBlend();
        RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
    }

    /**
     * Position, velocity, life and rotation change on each update, while size, maxLife, spin,
     * texture and color are fixed. life and maxLife are counted in 60-fps frames.
     */
    private static final class MouseParticle {
        float x;
        float y;
        float vx;
        float vy;
        final float size;
        float life;
        final float maxLife;
        float rotation;
        final float rotationSpeed;
        final class_2960 texture;
        final int color;

        private MouseParticle(float x, float y, float vx, float vy, float size,
                              float life, float maxLife,
                              float rotation, float rotationSpeed,
                              class_2960 texture, int color) {
            this.x = x;
            this.y = y;
            this.vx = vx;
            this.vy = vy;
            this.size = size;
            this.life = life;
            this.maxLife = maxLife;
            this.rotation = rotation;
            this.rotationSpeed = rotationSpeed;
            this.texture = texture;
            this.color = color;
        }
    }
}
