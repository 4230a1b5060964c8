/*
 * Draws effects around an entity mask onto a target framebuffer: an optional smoke trail first,
 * then an optional glow or thin-outline composite. render builds the four shader programs once. If
 * that throws, it turns the whole renderer off for good. Otherwise it sets shared GL state and
 * calls renderSmoke. When glow or outline is on, it copies the target's depth into sceneDepth,
 * optionally blurs the mask through a chain of downscaled framebuffers, and composites. All state
 * is static: framebuffers are resized on demand from the mask or target size, close releases them,
 * and resetTrail marks the trail to be wiped on its next use.
 */
package fun.quasaza.utils.render;

import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.class_276;
import net.minecraft.class_6367;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL13;
import org.slf4j.LoggerFactory;

/**
 * Owns the glow, smoke and composite passes for Shader Player.
 *
 * <p>{@link #render} takes an entity mask framebuffer. The glow passes read that
 * texture and the target's depth so the composite can blend against terrain;
 * the smoke trail keeps its own ping-pong framebuffers and draws directly into
 * the target.</p>
 */
public final class ShaderPlayerRenderer {
    /**
     * Number of downsample levels, each half the previous size. For a 1920x1080 mask the levels
     * are 960x540, 480x270 and 240x135.
     */
    private static final int LEVELS = 3;

    private static RawShaderProgram blurDown;
    private static RawShaderProgram blurUp;
    private static RawShaderProgram composite;
    private static RawShaderProgram smoke;
    /**
     * Set only when program creation throws; render then returns at once, and no method here
     * clears it, including close.
     */
    private static boolean broken;

    private static class_6367 sceneDepth; // scene depth copied out of the main target
    /**
     * Blur chain; index 0 is half the mask size and ends up holding the upsampled glow that blur
     * returns.
     */
    private static final class_6367[] levels = new class_6367[ShaderPlayerRenderer.LEVELS];
    /**
     * smokeTrail holds the trail built up over earlier frames, at half the mask size; smokeScratch
     * is written each frame, and the two are swapped after every update.
     */
    private static class_6367 smokeTrail;
    private static class_6367 smokeScratch;
    /**
     * When true, both trail buffers are wiped before the next smoke update so an old trail does
     * not reappear. It is set by resetTrail, close, reallocation and any frame with smoke turned
     * off.
     */
    private static boolean smokeFresh = true;

    private ShaderPlayerRenderer() {
    }

    /**
     * primary and secondary are packed colours combined with alpha. glowStrength only changes the
     * blur offset, speed scales animation time, and intensity is used by both the composite and
     * the smoke alpha.
     */
    public record Settings(boolean glow, boolean smoke, boolean thinOutline, float glowStrength,
                           float intensity, float speed, int primary, int secondary,
                           boolean gradient, float alpha) {
    }

    /** Renders the effects from an already-captured mask onto the target. */
    public static void render(class_6367 mask, class_276 target, Settings settings) {
        // A null mask or target skips the frame without touching GL state.
        if (ShaderPlayerRenderer.broken || mask == null || target == null) return;
        try {
            // Creates the programs only on first use; the catch stops every later frame from
            // retrying a failed load.
            ShaderPlayerRenderer.ensurePrograms();
        } catch (RuntimeException error) {
            ShaderPlayerRenderer.broken = true;
            LoggerFactory.getLogger("enough/ShaderPlayer").error("Shader Player disabled", error);
            return;
        }

        // Wraps every 120 s, so the value stays between 0 and just under 120 and jumps back to 0.
        // For example, 125500 ms gives 5.5.
        float time = (System.currentTimeMillis() % 120000L) / 1000.0f;
        // All passes are fullscreen quads. Depth is tested in the composite shader by sampling
        // depth textures rather than by the fixed pipeline.
        RenderSystem.disableDepthTest();
        RenderSystem.depthMask(false);
        RenderSystem.disableCull();
        RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);

        // Smoke gets time already scaled by speed; composite gets raw time and scales it itself,
        // so both see the same animated value.
        if (settings.smoke()) ShaderPlayerRenderer.renderSmoke(mask, target, settings, time * settings.speed());
        else ShaderPlayerRenderer.smokeFresh = true;

        if (settings.glow() || settings.thinOutline()) {
            // Target depth is copied every frame before compositing, because the composite samples
            // scene depth while drawing into that same target.
            ShaderPlayerRenderer.ensureSceneDepth(target);
            ShaderPlayerRenderer.sceneDepth.method_29329(target);
            // With only the thin outline on, the raw mask stands in for the glow and no blur is
            // run.
            class_6367 glow = settings.glow() ? ShaderPlayerRenderer.blur(mask, settings.glowStrength()) : mask;
            ShaderPlayerRenderer.composite(mask, glow, target, settings, time);
        }

        // Returns unit 0 to active, since bindTexture leaves the last unit it used (up to 3)
        // active.
        RenderSystem.activeTexture(GL13.GL_TEXTURE0);
    }

    /**
     * Downsamples the mask colour through each level, reading the previous output, and samples
     * mask depth on unit 1 at every step. It then upsamples from the smallest level back into
     * levels[0].
     */
    private static class_6367 blur(class_6367 mask, float strength) {
        ShaderPlayerRenderer.ensureLevels(mask.field_1482, mask.field_1481);
        // Blending off so each pass overwrites its level instead of mixing with stale contents.
        RenderSystem.disableBlend();

        int source = mask.method_30277();
        int width = mask.field_1482;
        int height = mask.field_1481;
        ShaderPlayerRenderer.blurDown.bind();
        ShaderPlayerRenderer.blurDown.set("CurrentInput", 0);
        ShaderPlayerRenderer.blurDown.set("DepthTexture", 1);
        for (int i = 0; i < ShaderPlayerRenderer.LEVELS; i++) {
            ShaderPlayerRenderer.levels[i].method_1235(true);
            ShaderPlayerRenderer.bindTexture(0, source, true);
            ShaderPlayerRenderer.bindTexture(1, mask.method_30278(), false);
            // HalfPixel comes from the source size, not the destination, so the first pass uses
            // the full mask size.
            ShaderPlayerRenderer.blurDown.set("HalfPixel", 0.5f / width, 0.5f / height);
            ShaderPlayerRenderer.blurDown.set("FirstPass", i == 0 ? 1 : 0);
            ShaderPlayerRenderer.blurDown.drawFullscreen();
            // The next iteration reads the level just written.
            source = ShaderPlayerRenderer.levels[i].method_30277();
            width = ShaderPlayerRenderer.levels[i].field_1482;
            height = ShaderPlayerRenderer.levels[i].field_1481;
        }

        // The offset is strength / 4 clamped to [0.5, 4]. Strength 10 gives 2.5, 1 gives 0.5 and
        // 20 gives 4.
        float offset = Math.min(Math.max(0.5f, strength / 4.0f), 4.0f);
        ShaderPlayerRenderer.blurUp.bind();
        ShaderPlayerRenderer.blurUp.set("CurrentInput", 0);
        ShaderPlayerRenderer.blurUp.set("Offset", offset);
        // Runs LEVELS - 1 times: level 2 into level 1, then level 1 into level 0. This overwrites
        // their downsampled contents, which the earlier loop has already used.
        for (int i = ShaderPlayerRenderer.LEVELS - 1; i > 0; i--) {
            ShaderPlayerRenderer.levels[i - 1].method_1235(true);
            ShaderPlayerRenderer.bindTexture(0, ShaderPlayerRenderer.levels[i].method_30277(), true);
            // Half-pixel size of the level being read, i.e. the smaller one.
            ShaderPlayerRenderer.blurUp.set("HalfPixel", 0.5f / ShaderPlayerRenderer.levels[i].field_1482, 0.5f / ShaderPlayerRenderer.levels[i].field_1481);
            ShaderPlayerRenderer.blurUp.drawFullscreen();
        }
        ShaderPlayerRenderer.blurUp.unbind();
        return ShaderPlayerRenderer.levels[0];
    }

    /**
     * Blends the glow, entity colour, scene depth and entity depth (units 0 to 3) over the target
     * in one fullscreen pass.
     */
    private static void composite(class_6367 mask, class_6367 glow, class_276 target, Settings settings, float time) {
        target.method_1235(true);
        RenderSystem.enableBlend();
        // Colour uses normal alpha blending. Alpha uses 1 and one-minus-source-alpha, so the
        // target's alpha builds up rather than being scaled down.
        RenderSystem.blendFuncSeparate(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA, 1, GL11.GL_ONE_MINUS_SRC_ALPHA);
        ShaderPlayerRenderer.bindTexture(0, glow.method_30277(), true);
        ShaderPlayerRenderer.bindTexture(1, mask.method_30277(), true);
        // Depth textures are bound with nearest filtering and colour textures with linear.
        ShaderPlayerRenderer.bindTexture(2, ShaderPlayerRenderer.sceneDepth.method_30278(), false);
        ShaderPlayerRenderer.bindTexture(3, mask.method_30278(), false);
        ShaderPlayerRenderer.composite.bind();
        ShaderPlayerRenderer.composite.set("glowSampler", 0);
        ShaderPlayerRenderer.composite.set("entitySampler", 1);
        ShaderPlayerRenderer.composite.set("sceneDepthSampler", 2);
        ShaderPlayerRenderer.composite.set("entityDepthSampler", 3);
        ShaderPlayerRenderer.composite.setColor("primaryColor", settings.primary(), settings.alpha());
        ShaderPlayerRenderer.composite.setColor("secondaryColor", settings.secondary(), settings.alpha());
        ShaderPlayerRenderer.composite.set("gradient", settings.gradient() ? 1 : 0);
        ShaderPlayerRenderer.composite.set("time", time * settings.speed());
        ShaderPlayerRenderer.composite.set("glowAlphaMult", settings.alpha());
        ShaderPlayerRenderer.composite.set("intensity", settings.intensity());
        ShaderPlayerRenderer.composite.set("glowEnabled", settings.glow() ? 1 : 0);
        ShaderPlayerRenderer.composite.set("thinOutline", settings.thinOutline() ? 1 : 0);
        // Texel size comes from the mask, not from the half-size glow texture.
        ShaderPlayerRenderer.composite.set("uTexelSize", 1.0f / mask.field_1482, 1.0f / mask.field_1481);
        ShaderPlayerRenderer.composite.drawFullscreen();
        ShaderPlayerRenderer.composite.unbind();
        RenderSystem.defaultBlendFunc();
    }

    /**
     * Two passes of one shader. composeMode 0 writes the updated trail into scratch from the mask
     * and the previous trail, with blending off. After the swap, composeMode 1 draws the mask and
     * the new trail into the target with blending.
     */
    private static void renderSmoke(class_6367 mask, class_276 target, Settings settings, float time) {
        ShaderPlayerRenderer.ensureSmoke(mask.field_1482, mask.field_1481);
        // Both buffers are wiped after a reset or reallocation so the first update starts from an
        // empty trail.
        if (ShaderPlayerRenderer.smokeFresh) {
            ShaderPlayerRenderer.smokeTrail.method_1230();
            ShaderPlayerRenderer.smokeScratch.method_1230();
            ShaderPlayerRenderer.smokeFresh = false;
        }
        // Scratch is wiped every frame before being drawn into, so only this frame's output ends
        // up in it.
        ShaderPlayerRenderer.smokeScratch.method_1230();
        ShaderPlayerRenderer.smokeScratch.method_1235(true);
        RenderSystem.disableBlend();
        ShaderPlayerRenderer.bindTexture(0, mask.method_30277(), true);
        ShaderPlayerRenderer.bindTexture(1, ShaderPlayerRenderer.smokeTrail.method_30277(), true);
        ShaderPlayerRenderer.smoke.bind();
        ShaderPlayerRenderer.setSmokeUniforms(mask, settings, time, 0);
        ShaderPlayerRenderer.smoke.drawFullscreen();

        // After the swap, smokeTrail holds this frame's result and the old trail becomes next
        // frame's scratch.
        class_6367 swap = ShaderPlayerRenderer.smokeTrail;
        ShaderPlayerRenderer.smokeTrail = ShaderPlayerRenderer.smokeScratch;
        ShaderPlayerRenderer.smokeScratch = swap;

        target.method_1235(true);
        RenderSystem.enableBlend();
        RenderSystem.blendFuncSeparate(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA, 1, GL11.GL_ONE_MINUS_SRC_ALPHA);
        ShaderPlayerRenderer.bindTexture(0, mask.method_30277(), true);
        ShaderPlayerRenderer.bindTexture(1, ShaderPlayerRenderer.smokeTrail.method_30277(), true);
        ShaderPlayerRenderer.smoke.bind();
        ShaderPlayerRenderer.setSmokeUniforms(mask, settings, time, 1);
        ShaderPlayerRenderer.smoke.drawFullscreen();
        ShaderPlayerRenderer.smoke.unbind();
        RenderSystem.defaultBlendFunc();
    }

    private static void setSmokeUniforms(class_6367 mask, Settings settings, float time, int pass) {
        ShaderPlayerRenderer.smoke.set("MaskTexture", 0);
        ShaderPlayerRenderer.smoke.set("TrailTexture", 1);
        ShaderPlayerRenderer.smoke.set("time", time);
        ShaderPlayerRenderer.smoke.setColor("baseColor", settings.primary(), 1.0f);
        // Alpha times intensity, clamped to [0, 1]; 0.8 × 1.5 = 1.2 becomes 1.0.
        ShaderPlayerRenderer.smoke.set("effectAlpha", Math.max(0.0f, Math.min(1.0f, settings.alpha() * settings.intensity())));
        // Resolution is the full mask size, even though the trail buffers are half that size.
        ShaderPlayerRenderer.smoke.set("resolution", mask.field_1482, mask.field_1481);
        ShaderPlayerRenderer.smoke.set("useTextureColor", 0);
        ShaderPlayerRenderer.smoke.set("outlineOnly", 0);
        ShaderPlayerRenderer.smoke.set("composeMode", pass);
    }

    /**
     * Only sets the flag; the buffers are actually wiped on the next smoke frame.
     */
    public static void resetTrail() {
        ShaderPlayerRenderer.smokeFresh = true;
    }

    /**
     * Releases every framebuffer and nulls it so the next render reallocates them. Programs and
     * the broken flag are left as they are.
     */
    public static void close() {
        if (ShaderPlayerRenderer.sceneDepth != null) ShaderPlayerRenderer.sceneDepth.method_1238();
        ShaderPlayerRenderer.sceneDepth = null;
        for (int i = 0; i < ShaderPlayerRenderer.LEVELS; i++) {
            if (ShaderPlayerRenderer.levels[i] != null) ShaderPlayerRenderer.levels[i].method_1238();
            ShaderPlayerRenderer.levels[i] = null;
        }
        if (ShaderPlayerRenderer.smokeTrail != null) ShaderPlayerRenderer.smokeTrail.method_1238();
        if (ShaderPlayerRenderer.smokeScratch != null) ShaderPlayerRenderer.smokeScratch.method_1238();
        ShaderPlayerRenderer.smokeTrail = null;
        ShaderPlayerRenderer.smokeScratch = null;
        ShaderPlayerRenderer.smokeFresh = true;
    }

    private static void ensurePrograms() {
        // composite is assigned last, so it is non-null only after all four constructors have
        // returned.
        if (ShaderPlayerRenderer.composite != null) return;
        String vertex = "/assets/enough/shaders/shader_player/fullscreen.vsh";
        ShaderPlayerRenderer.blurDown = new RawShaderProgram(vertex, "/assets/enough/shaders/shader_player/blur_down.fsh");
        ShaderPlayerRenderer.blurUp = new RawShaderProgram(vertex, "/assets/enough/shaders/shader_player/blur_up.fsh");
        ShaderPlayerRenderer.smoke = new RawShaderProgram(vertex, "/assets/enough/shaders/shader_player/smoke.fsh");
        ShaderPlayerRenderer.composite = new RawShaderProgram(vertex, "/assets/enough/shaders/shader_player/glow_composite.fsh");
    }

    /**
     * Reallocates only when the target's width or height changes, releasing the old buffer first.
     */
    private static void ensureSceneDepth(class_276 target) {
        if (ShaderPlayerRenderer.sceneDepth != null &&
                ShaderPlayerRenderer.sceneDepth.field_1482 == target.field_1482 &&
                ShaderPlayerRenderer.sceneDepth.field_1481 == target.field_1481) return;
        if (ShaderPlayerRenderer.sceneDepth != null) ShaderPlayerRenderer.sceneDepth.method_1238();
        ShaderPlayerRenderer.sceneDepth = new class_6367(target.field_1482, target.field_1481, true);
    }

    /**
     * Each level halves the previous one, with a minimum of 2. For 1000x6 the sizes are 500x3,
     * 250x2 and 125x2. A level is rebuilt only on a size mismatch, then set to linear filtering
     * and a transparent clear colour.
     */
    private static void ensureLevels(int width, int height) {
        int w = width;
        int h = height;
        for (int i = 0; i < ShaderPlayerRenderer.LEVELS; i++) {
            w = Math.max(2, w / 2);
            h = Math.max(2, h / 2);
            if (ShaderPlayerRenderer.levels[i] == null || ShaderPlayerRenderer.levels[i].field_1482 != w || ShaderPlayerRenderer.levels[i].field_1481 != h) {
                if (ShaderPlayerRenderer.levels[i] != null) ShaderPlayerRenderer.levels[i].method_1238();
                ShaderPlayerRenderer.levels[i] = new class_6367(w, h, false);
                ShaderPlayerRenderer.levels[i].method_58226(GL11.GL_LINEAR);
                ShaderPlayerRenderer.levels[i].method_1236(0.0f, 0.0f, 0.0f, 0.0f);
            }
        }
    }

    /**
     * Both trail buffers are half the mask size, at least 1x1, and are rebuilt together. Setting
     * smokeFresh makes sure the new pair is wiped before use.
     */
    private static void ensureSmoke(int width, int height) {
        int w = Math.max(1, width / 2);
        int h = Math.max(1, height / 2);
        if (ShaderPlayerRenderer.smokeTrail != null && ShaderPlayerRenderer.smokeTrail.field_1482 == w && ShaderPlayerRenderer.smokeTrail.field_1481 == h) return;
        if (ShaderPlayerRenderer.smokeTrail != null) ShaderPlayerRenderer.smokeTrail.method_1238();
        if (ShaderPlayerRenderer.smokeScratch != null) ShaderPlayerRenderer.smokeScratch.method_1238();
        ShaderPlayerRenderer.smokeTrail = new class_6367(w, h, false);
        ShaderPlayerRenderer.smokeScratch = new class_6367(w, h, false);
        for (class_6367 framebuffer : new class_6367[]{ShaderPlayerRenderer.smokeTrail, ShaderPlayerRenderer.smokeScratch}) {
            framebuffer.method_58226(GL11.GL_LINEAR);
            framebuffer.method_1236(0.0f, 0.0f, 0.0f, 0.0f);
        }
        ShaderPlayerRenderer.smokeFresh = true;
    }

    /**
     * Makes the unit active and binds the texture. Filter and wrap settings are stored on the
     * texture object itself, so they stay in effect for anything else that samples it. Clamping
     * keeps samples near an edge from wrapping to the opposite side.
     */
    private static void bindTexture(int unit, int texture, boolean linear) {
        RenderSystem.activeTexture(GL13.GL_TEXTURE0 + unit);
        RenderSystem.bindTexture(texture);
        int filter = linear ? GL11.GL_LINEAR : GL11.GL_NEAREST;
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, filter);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, filter);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_S, GL13.GL_CLAMP_TO_EDGE);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_T, GL13.GL_CLAMP_TO_EDGE);
    }
}
