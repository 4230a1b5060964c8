/*
 * Spawns a short-lived visual at each hit entity and draws every live effect on each world render.
 * invoke records an Effect holding the position, the mode, and the duration and radius settings
 * chosen at that moment; onWorldRenderContext drops finished effects, then builds each remaining
 * one as camera-facing geometry from the camera's right and up vectors. Rings and discs are
 * 48-segment fans of quads whose edge colours fade to clear alpha. The static layer() factory is
 * also used by other effects to make their translucent render layers.
 */
package fun.quasaza.port;

import fun.quasaza.port.api.Module;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1297;
import net.minecraft.class_1921;
import net.minecraft.class_243;
import net.minecraft.class_290;
import net.minecraft.class_293;
import net.minecraft.class_4184;
import net.minecraft.class_4588;
import net.minecraft.class_4668;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Camera-facing effect at the hit entity: an expanding shock-wave ring ("Торус") or a glowing
 * plasma burst ("Плазма"). The mode, duration and radius are taken when the hit happens.
 */
public class AttackEffect extends Module {
    /**
     * Shared by ring and disc; each segment emits one quad of four vertices.
     */
    private static final int SEGMENTS = 48;
    /**
     * Two flavours of the same layer that differ only in their depth-test state; see layer().
     */
    private static final class_1921 THROUGH_WALLS = layer("ported/attack_effect", false);
    private static final class_1921 DEPTH_TESTED = layer("ported/attack_effect_depth", true);

    /**
     * Modes are matched by exact text in invoke, so renaming an option here changes which branch
     * new effects take.
     */
    public final ModeSetting rezhim = new ModeSetting("Режим", "Торус", "Торус", "Плазма");
    public final NumberSetting radiusVolny = new NumberSetting("Радиус волны", 1.8F, 0.1F, 3.5F, 0.05F, false);
    /**
     * In this code the value only widens the ring band: band = 0.08 + value × 2.5, so the default
     * 0.06 gives 0.23.
     */
    public final NumberSetting silaPrelomleniya = new NumberSetting("Сила преломления", 0.06F, 0.01F, 0.16F, 0.001F, false);
    /**
     * Durations and radii are copied into an Effect when a hit happens, so changing them only
     * affects later hits.
     */
    public final NumberSetting dlitelnost = new NumberSetting("Длительность", 420.0F, 200.0F, 1600.0F, 10.0F, false);
    public final BooleanSetting spektralnayaDispersiya = new BooleanSetting("Спектральная дисперсия", true);
    public final BooleanSetting neSkvozIgroka = new BooleanSetting("Не сквозь игрока", false);
    public final NumberSetting radiusPlazmy = new NumberSetting("Радиус плазмы", 1.4F, 1.0F, 3.0F, 0.05F, false);
    public final NumberSetting temperaturaPlazmy = new NumberSetting("Температура плазмы", 1.0F, 0.5F, 2.0F, 0.05F, false);
    public final NumberSetting yarkostPlazmy = new NumberSetting("Яркость плазмы", 0.8F, 0.3F, 1.6F, 0.02F, false);
    public final NumberSetting dlitelnostPlazmy = new NumberSetting("Длительность плазмы", 480.0F, 220.0F, 900.0F, 10.0F, false);

    /**
     * Appended by invoke, pruned at the start of each render pass and cleared on disable.
     */
    final List<Effect> effects = new ArrayList<>();

    public AttackEffect() {
        addSettings(new Setting[]{rezhim, radiusVolny, silaPrelomleniya, dlitelnost, spektralnayaDispersiya, neSkvozIgroka,
                radiusPlazmy, temperaturaPlazmy, yarkostPlazmy, dlitelnostPlazmy});
    }

    @Override
    public void onDisable() {
        // Clearing here keeps effects started before disabling from showing again if the module is
        // re-enabled quickly.
        effects.clear();
        super.onDisable();
    }

    public void invoke(class_1297 entity) {
        // Hits while disabled are ignored, so no backlog builds up.
        if (!enabled || entity == null) return;
        boolean plasma = rezhim.is("Плазма");
        // The position is taken once from the entity's box at hit time, so the effect stays put if
        // the entity moves.
        effects.add(new Effect(entity.method_5829().method_1005(), plasma,
                (long) (plasma ? dlitelnostPlazmy.getValue() : dlitelnost.getValue()),
                plasma ? radiusPlazmy.getValue() : radiusVolny.getValue()));
    }

    public void onWorldRenderContext(WorldRenderContextEvent event) {
        // Pruning runs before the enabled check, so expired effects are dropped even while drawing
        // is skipped.
        effects.removeIf(effect -> effect.timer.check(effect.duration));
        if (!enabled || effects.isEmpty() || event.getCapture() == null || !WorldRenderBuffer.check(event.getClient())) return;
        class_4184 camera = event.getCapture().getCamera();
        Matrix4f matrix = event.getCapture().resolve2();
        class_243 cam = camera.method_19326();
        // The camera rotation turns the unit X and Y axes into world-space right and up vectors,
        // so each ring and disc lies in the plane facing the camera.
        Quaternionf rotation = new Quaternionf(camera.method_23767());
        Vector3f right = rotation.transform(new Vector3f(1.0F, 0.0F, 0.0F));
        Vector3f up = rotation.transform(new Vector3f(0.0F, 1.0F, 0.0F));
        // With the option on the depth-tested layer lets geometry in front hide the effect;
        // otherwise it draws over everything.
        class_4588 buffer = WorldRenderBuffer.getIMMEDIATE().getBuffer(neSkvozIgroka.isEnabled() ? DEPTH_TESTED : THROUGH_WALLS);
        for (Effect effect : effects) {
            // Clamped at 1 as a guard; effects past their duration were already removed above.
            float progress = Math.min(1.0F, effect.timer.compute() / (float) effect.duration);
            // Ease-out cubic: at progress 0.5 this is 1 − 0.5³ = 0.875, so the effect grows fast
            // and then slows.
            float eased = 1.0F - (float) Math.pow(1.0F - progress, 3.0D);
            // The centre is made relative to the camera position, which is the origin the vertices
            // here are built around.
            Vector3f center = new Vector3f((float) (effect.pos.field_1352 - cam.field_1352), (float) (effect.pos.field_1351 - cam.field_1351), (float) (effect.pos.field_1350 - cam.field_1350));
            if (effect.plasma) {
                // Plasma starts at 35% of its radius and grows to full size: radius 1.4 goes from
                // 0.49 to 1.4.
                float radius = effect.radius * (0.35F + 0.65F * eased);
                // Alpha fades linearly with progress and is capped at 255; brightness 1.6 gives
                // 320 at the start, so the cap applies early on.
                int alpha = Math.round(Math.min(255.0F, 200.0F * yarkostPlazmy.getValue() * (1.0F - progress)));
                int color = plasmaColor(temperaturaPlazmy.getValue());
                // The outer disc runs from white at the centre to clear plasma colour at its rim;
                // the inner disc at 55% radius tints the core with the plasma colour.
                disc(buffer, matrix, center, right, up, radius, ColorUtils.compute29(0xFFFFFF, alpha), ColorUtils.compute29(color, 0));
                disc(buffer, matrix, center, right, up, radius * 0.55F, ColorUtils.compute29(color, alpha), ColorUtils.compute29(color, 0));
            } else {
                // The wave grows from zero; ring() skips a radius of 0, so the first frame may
                // draw nothing.
                float radius = effect.radius * eased;
                float band = 0.08F + silaPrelomleniya.getValue() * 2.5F;
                // Alpha starts at 180 and falls linearly to 0.
                int alpha = Math.round(180.0F * (1.0F - progress));
                if (spektralnayaDispersiya.isEnabled()) {
                    // Red, green and blue are pulled apart like light split by a lens.
                    ring(buffer, matrix, center, right, up, radius + band * 0.3F, band, ColorUtils.compute29(0xFF3030, alpha));
                    ring(buffer, matrix, center, right, up, radius, band, ColorUtils.compute29(0x30FF30, alpha));
                    ring(buffer, matrix, center, right, up, radius - band * 0.3F, band, ColorUtils.compute29(0x3030FF, alpha));
                } else {
                    ring(buffer, matrix, center, right, up, radius, band, ColorUtils.compute29(Theme.PORTED.getColor().getRGB(), alpha));
                }
            }
        }
        WorldRenderBuffer.invoke();
    }

    /**
     * Cool plasma (0.5) is deep red, 1.0 is orange and 2.0 is blue-white.
     */
    static int plasmaColor(float temperature) {
        // Temperature 0.5 to 2.0 maps to t from 0 to 1, and values outside are clamped; 1.25 gives
        // t 0.5, which falls in the second branch at (0.5 − 1/3) × 1.5 = 0.25, a quarter of the
        // way from orange to blue-white.
        float t = Math.max(0.0F, Math.min(1.0F, (temperature - 0.5F) / 1.5F));
        // The first third of t spans red to orange and the remaining two thirds orange to
        // blue-white; the factors 3 and 1.5 rescale each part to 0..1.
        return t < 1.0F / 3.0F ? mix(0xFF3010, 0xFF9A30, t * 3.0F) : mix(0xFF9A30, 0x9AD0FF, (t - 1.0F / 3.0F) * 1.5F);
    }

    private static int mix(int from, int to, float t) {
        // Blends each 8-bit channel linearly and rounds, and the result carries no alpha bits;
        // mix(0xFF3010, 0xFF9A30, 0.5) gives red 255, green 48 + 106 × 0.5 = 101 and blue 16 + 32
        // × 0.5 = 32, that is 0xFF6520.
        int r = Math.round(((from >> 16) & 0xFF) + (((to >> 16) & 0xFF) - ((from >> 16) & 0xFF)) * t);
        int g = Math.round(((from >> 8) & 0xFF) + (((to >> 8) & 0xFF) - ((from >> 8) & 0xFF)) * t);
        int b = Math.round((from & 0xFF) + ((to & 0xFF) - (from & 0xFF)) * t);
        return (r << 16) | (g << 8) | b;
    }

    private static void ring(class_4588 buffer, Matrix4f matrix, Vector3f center, Vector3f right, Vector3f up, float radius, float band, int color) {
        // A radius of zero or less draws nothing; this covers the first frame of a wave and the
        // blue ring while the radius is below 0.3 × band.
        if (radius <= 0.0F) return;
        // The inner edge is clamped at 0, so a small early ring becomes a filled disc instead of
        // turning inside out.
        float inner = Math.max(0.0F, radius - band);
        // The inner edge gets the same colour with alpha 0, so each ring fades toward its centre.
        int clear = color & 0x00FFFFFF;
        for (int i = 0; i < SEGMENTS; i++) {
            float a0 = (float) (Math.PI * 2.0D * i / SEGMENTS);
            float a1 = (float) (Math.PI * 2.0D * (i + 1) / SEGMENTS);
            // Four vertices per segment form one quad between the two angles, from the inner edge
            // to the outer.
            vertex(buffer, matrix, center, right, up, a0, inner, clear);
            vertex(buffer, matrix, center, right, up, a0, radius, color);
            vertex(buffer, matrix, center, right, up, a1, radius, color);
            vertex(buffer, matrix, center, right, up, a1, inner, clear);
        }
    }

    private static void disc(class_4588 buffer, Matrix4f matrix, Vector3f center, Vector3f right, Vector3f up, float radius, int inner, int outer) {
        for (int i = 0; i < SEGMENTS; i++) {
            float a0 = (float) (Math.PI * 2.0D * i / SEGMENTS);
            float a1 = (float) (Math.PI * 2.0D * (i + 1) / SEGMENTS);
            // Two of the four vertices sit at the centre, so each quad collapses into a wedge from
            // the centre colour to the rim colour.
            vertex(buffer, matrix, center, right, up, a0, 0.0F, inner);
            vertex(buffer, matrix, center, right, up, a0, radius, outer);
            vertex(buffer, matrix, center, right, up, a1, radius, outer);
            vertex(buffer, matrix, center, right, up, a1, 0.0F, inner);
        }
    }

    private static void vertex(class_4588 buffer, Matrix4f matrix, Vector3f center, Vector3f right, Vector3f up, float angle, float distance, int color) {
        // A point at the given distance in the plane spanned by right and up: angle 0 lies along
        // right and π/2 along up.
        float cos = (float) Math.cos(angle) * distance;
        float sin = (float) Math.sin(angle) * distance;
        buffer.method_22918(matrix, center.x + right.x * cos + up.x * sin, center.y + right.y * cos + up.y * sin, center.z + right.z * cos + up.z * sin).method_39415(color);
    }

    /**
     * Only the depth-test state differs between the two flavours; the vertex format, the 65536
     * buffer size and every other state are the same for each layer made here.
     */
    static class_1921 layer(String name, boolean depthTested) {
        return class_1921.method_24049(name, class_290.field_1576, class_293.class_5596.field_27382, 65536, false, true,
                class_1921.class_4688.method_23598()
                        .method_34578(class_4668.field_29442)
                        .method_23615(class_4668.field_21370)
                        .method_23603(class_4668.field_21345)
                        .method_23604(depthTested ? class_4668.field_21348 : class_4668.field_21346)
                        .method_23616(class_4668.field_21350)
                        .method_23617(false));
    }

    /**
     * Fixed data for one hit, plus its own stopwatch, which measures its age against duration.
     */
    static final class Effect {
        final class_243 pos;
        final boolean plasma;
        final long duration;
        final float radius;
        final Stopwatch timer = new Stopwatch();

        Effect(class_243 pos, boolean plasma, long duration, float radius) {
            this.pos = pos;
            this.plasma = plasma;
            this.duration = duration;
            this.radius = radius;
        }
    }
}
