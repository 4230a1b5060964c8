/*
 * Snapshots the main framebuffer twice per frame, first through captureBeforeHands and then
 * through captureAfterHands, and later draws a screen-sized quad whose shader samples both
 * snapshots plus a background texture that may be blurred. All state is static: four offscreen
 * buffers sized to the main framebuffer, two per-frame capture flags, and a short-lived cache of
 * the blurred texture. Each frame must clear the flags (beginHudFrame or the end of a previous
 * render), then capture before, then capture after, then call render or renderDirect. Rendering
 * skips the frame unless both captures happened since the last clear, and the buffers are rebuilt
 * whenever the main framebuffer's size changes.
 */
package fun.quasaza.utils.render;

import com.mojang.blaze3d.systems.RenderSystem;

import fun.quasaza.mixins.accessors.FramebufferAccessor;
import fun.quasaza.mixins.accessors.ShaderProgramAccessor;
import fun.quasaza.systems.modules.modules.client.CustomTheme;
import fun.quasaza.systems.modules.modules.visual.ShaderHands;

import java.util.Map;

import net.minecraft.class_10149;
import net.minecraft.class_10156;
import net.minecraft.class_276;
import net.minecraft.class_284;
import net.minecraft.class_286;
import net.minecraft.class_287;
import net.minecraft.class_289;
import net.minecraft.class_290;
import net.minecraft.class_293;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_5498;
import net.minecraft.class_5944;
import net.minecraft.class_6367;

import org.joml.Matrix4f;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL30;

public final class ShaderHandsRenderer {
	private static final boolean FRAMEBUFFER_PASS_ENABLED = true;
	/**
	 * Compositing shader drawn over the whole screen in renderShaderHands; GLASS_BLUR_SHADER below
	 * is a one-direction blur that is run twice per refresh.
	 */
	private static final class_10156 HAND_SHADER = new class_10156(
		class_2960.method_60655("enough", "core/hand_blur"),
		class_290.field_1576,
		class_10149.field_53930
	);
	private static final class_10156 GLASS_BLUR_SHADER = new class_10156(
		class_2960.method_60655("enough", "core/hand_glass_blur"),
		class_290.field_1576,
		class_10149.field_53930
	);
	/**
	 * Offscreen copies of the main framebuffer; prepare creates all four together at one width and
	 * height, and reset releases all four together.
	 */
	private static class_6367 beforeHands;
	private static class_6367 afterHands;
	private static class_6367 glassBlurHorizontal;
	private static class_6367 glassBlurVertical;
	/**
	 * Size the four buffers were built at; prepare compares it with the main framebuffer to decide
	 * whether to rebuild them.
	 */
	private static int width;
	private static int height;
	/**
	 * Set by the two capture methods and cleared by beginHudFrame, reset and the end of
	 * renderInternal; compositing needs both to be true.
	 */
	private static boolean beforeCaptured;
	private static boolean afterCaptured;
	/**
	 * Cache key for the blurred texture: it is reused while the radius stays within 0.01 of
	 * lastGlassBlurRadius and fewer than GLASS_BLUR_INTERVAL_MS have passed; the -1 radius and a
	 * zero texture id mean nothing is cached.
	 */
	private static long lastGlassBlurMs;
	private static float lastGlassBlurRadius = -1f;
	private static int cachedGlassBlurTexture;
	private static final long GLASS_BLUR_INTERVAL_MS = 16;

	private ShaderHandsRenderer() {
	}

	/**
	 * Clears both flags so snapshots from an earlier frame are never composited.
	 */
	public static void beginHudFrame() {
		beforeCaptured = false;
		afterCaptured = false;
	}

	public static void captureBeforeHands() {
		// Only the first call per frame copies; later calls return early because beforeCaptured is
		// already set.
		if (!handEffectsActive() || beforeCaptured || !isFirstPersonReady()) return;

		class_276 main = class_310.method_1551().method_1522();
		// prepare may rebuild the buffers, and rebuilding also clears the flags and the blur
		// cache.
		if (!prepare(main)) return;

		copyFramebuffer(main, beforeHands);
		beforeCaptured = true;
	}

	public static void captureAfterHands() {
		// Requires the before snapshot, so the pair comes from the same frame. If the main
		// framebuffer is resized in between, prepare's reset clears beforeCaptured; this copy
		// still runs, but render skips the frame.
		if (!handEffectsActive() || !beforeCaptured || !isFirstPersonReady()) return;

		class_276 main = class_310.method_1551().method_1522();
		if (!prepare(main)) return;

		copyFramebuffer(main, afterHands);
		afterCaptured = true;
	}

	/**
	 * Uses the context's current transform and the window's two size values as the extent of the
	 * quad.
	 */
	public static void render(class_332 context) {
		class_310 mc = class_310.method_1551();
		renderInternal(context.method_51448().method_23760().method_23761(), mc.method_22683().method_4486(), mc.method_22683().method_4502());
	}

	public static void renderDirect() {
		class_310 mc = class_310.method_1551();
		// ortho2D(0, w, h, 0) puts the origin at the top-left with y pointing down, so the quad
		// corners land on the screen corners without a context.
		Matrix4f matrix = new Matrix4f().ortho2D(0f, mc.method_22683().method_4486(), mc.method_22683().method_4502(), 0f);
		renderInternal(matrix, mc.method_22683().method_4486(), mc.method_22683().method_4502());
	}

	private static void renderInternal(Matrix4f matrix, int screenWidth, int screenHeight) {
		ShaderHands module = ShaderHands.active();
		// Skips when the module is off or either snapshot is missing for this frame.
		if (module == null || !beforeCaptured || !afterCaptured || beforeHands == null || afterHands == null) return;

		class_310 mc = class_310.method_1551();
		if (!isFirstPersonReady()) return;

		if (module != null) {
			renderShaderHands(matrix, screenWidth, screenHeight, module);
		}

		// Restores the depth, cull and blend state that renderShaderHands changed, and resets the
		// shader color to opaque white before other drawing continues.
		RenderSystem.depthMask(true);
		RenderSystem.enableDepthTest();
		RenderSystem.enableCull();
		RenderSystem.defaultBlendFunc();
		RenderSystem.disableBlend();
		RenderSystem.setShaderColor(1f, 1f, 1f, 1f);

		// Rebinds the main framebuffer as the target and clears the flags, so every later frame
		// must capture again.
		mc.method_1522().method_1235(true);
		beginHudFrame();
	}

	private static void renderShaderHands(Matrix4f matrix, int screenWidth, int screenHeight, ShaderHands module) {
		// Texture unit 1 gets the two-pass blur result in glass mode; outside glass mode, and on
		// any blur fallback, it gets the unblurred before snapshot.
		int blurredBackground = module.isGlassMode() ? renderGlassBackgroundBlur(matrix, screenWidth, screenHeight, module.glassBlur.get().floatValue()) : beforeHands.method_30277();
		class_5944 shader = RenderSystem.setShader(HAND_SHADER);
		if (shader == null) return;

		int color = module.color.get();
		float a = 1f;
		// Unpacks 0xAARRGGBB into 0..1 channels: for 0x80FF8000 this gives r=1.0, g=128/255≈0.502
		// and b=0, while alpha is fixed at 1 and the top byte is ignored.
		float r = ((color >> 16) & 0xFF) / 255f;
		float g = ((color >> 8) & 0xFF) / 255f;
		float b = (color & 0xFF) / 255f;

		// Glass mode params
		int glassColor = module.glassColor.get();
		float glassR = ((glassColor >> 16) & 0xFF) / 255f;
		float glassG = ((glassColor >> 8) & 0xFF) / 255f;
		float glassB = (glassColor & 0xFF) / 255f;
		// Glass alpha comes from the top byte but is capped at 0.65: 0xFF gives 1.0, which is
		// capped to 0.65, while 0x40 gives about 0.251 unchanged.
		float glassA = Math.min(0.65f, ((glassColor >> 24) & 0xFF) / 255f);
		// Clamped into 0..1 whatever range the setting allows.
		float glowStrength = Math.min(1f, Math.max(0f, module.glowStrength.get().floatValue()));

		// Blending is turned on and culling, depth testing and depth writes are turned off, so the
		// full-screen quad overlays everything with alpha blending.
		RenderSystem.enableBlend();
		RenderSystem.defaultBlendFunc();
		RenderSystem.disableCull();
		RenderSystem.disableDepthTest();
		RenderSystem.depthMask(false);

		// Units: 0 holds the after snapshot, 1 the background, 2 the before snapshot.
		RenderSystem.setShaderTexture(0, afterHands.method_30277());
		RenderSystem.setShaderTexture(1, blurredBackground);
		RenderSystem.setShaderTexture(2, beforeHands.method_30277());
		// Float literals resolve to the varargs overload; Mode and UseItemColor pass int values
		// and use the int overload.
		setUniform(shader, "BlurRadius", 3.0f);
		setUniform(shader, "Threshold", 0.01f);
		setUniform(shader, "TintColor", r, g, b, a);
		// Pass glass mode uniforms
		setUniform(shader, "GlassColor", glassR, glassG, glassB, glassA);
		setUniform(shader, "Mode", module.modeIndex());
		setUniform(shader, "GlassBlur", module.glassBlur.get().floatValue());
		setUniform(shader, "GlassZoom", module.glassZoom.get().floatValue());
		setUniform(shader, "GlowStrength", glowStrength);
		setUniform(shader, "UseItemColor", module.itemColor.get() ? 1 : 0);
		// Wraps every 100 seconds: 1234567 ms becomes 34567 and then 34.567.
		setUniform(shader, "Time", (System.currentTimeMillis() % 100000L) / 1000f);
		// Web mode params
		setUniform(shader, "WebOpacity", module.webOpacity.get().floatValue());
		setUniform(shader, "WebGlow", module.webGlow.get().floatValue());

		// The four corners cover 0..screenWidth by 0..screenHeight with color -1 (all bits set),
		// the same quad that drawFullscreenQuad builds.
		class_287 builder = class_289.method_1348().method_60827(class_293.class_5596.field_27382, class_290.field_1576);
		builder.method_22918(matrix, 0f, screenHeight, 0f).method_39415(-1);
		builder.method_22918(matrix, 0f, 0f, 0f).method_39415(-1);
		builder.method_22918(matrix, screenWidth, 0f, 0f).method_39415(-1);
		builder.method_22918(matrix, screenWidth, screenHeight, 0f).method_39415(-1);
		class_286.method_43433(builder.method_60800());
	}

	private static int renderGlassBackgroundBlur(Matrix4f matrix, int screenWidth, int screenHeight, float radius) {
		// Every early exit returns the before snapshot unblurred.
		if (CustomTheme.blurDisabled() || radius < 0.01f || glassBlurHorizontal == null || glassBlurVertical == null) return beforeHands.method_30277();
		long now = System.currentTimeMillis();
		// Within 16 ms at the same radius, the previous result is returned without drawing.
		if (cachedGlassBlurTexture != 0 && Math.abs(lastGlassBlurRadius - radius) < 0.01f && now - lastGlassBlurMs < GLASS_BLUR_INTERVAL_MS) return cachedGlassBlurTexture;

		class_5944 shader = RenderSystem.setShader(GLASS_BLUR_SHADER);
		if (shader == null) return beforeHands.method_30277();

		RenderSystem.disableBlend();
		RenderSystem.disableDepthTest();
		RenderSystem.depthMask(false);

		// Horizontal
		glassBlurHorizontal.method_1235(true);
		// The first pass targets glassBlurHorizontal and blurs the before snapshot along x;
		// TexelSize is one pixel in texture units, for example 1/1920 for a buffer 1920 wide.
		setUniform(shader, "TexelSize", 1.0f / beforeHands.field_1482, 1.0f / beforeHands.field_1481);
		setUniform(shader, "Direction", 1.0f, 0.0f);
		setUniform(shader, "Radius", radius);
		RenderSystem.setShaderTexture(0, beforeHands.method_30277());
		drawFullscreenQuad(matrix, screenWidth, screenHeight);


		// Vertical
		glassBlurVertical.method_1235(true);
		// The shader is set again for the second pass; if that fails, the main framebuffer is
		// rebound so later drawing does not land in the blur buffer.
		shader = RenderSystem.setShader(GLASS_BLUR_SHADER);
		if (shader == null) {
			class_310.method_1551().method_1522().method_1235(true);
			return beforeHands.method_30277();
		}
		setUniform(shader, "TexelSize", 1.0f / glassBlurHorizontal.field_1482, 1.0f / glassBlurHorizontal.field_1481);
		setUniform(shader, "Direction", 0.0f, 1.0f);
		// The vertical pass reads the horizontal result at half the radius, so a radius of 8 blurs
		// 8 along x and 4 along y.
		setUniform(shader, "Radius", radius * 0.5f);
		RenderSystem.setShaderTexture(0, glassBlurHorizontal.method_30277());
		drawFullscreenQuad(matrix, screenWidth, screenHeight);

		// Reset
		class_310.method_1551().method_1522().method_1235(true);
		// The main framebuffer was rebound just above, so the caller draws to the screen; the
		// vertical buffer's texture becomes the cached result.
		cachedGlassBlurTexture = glassBlurVertical.method_30277();
		lastGlassBlurRadius = radius;
		lastGlassBlurMs = now;
		return cachedGlassBlurTexture;
	}

	private static void drawFullscreenQuad(Matrix4f matrix, int screenWidth, int screenHeight) {
		class_287 builder = class_289.method_1348().method_60827(class_293.class_5596.field_27382, class_290.field_1576);
		builder.method_22918(matrix, 0f, screenHeight, 0f).method_39415(-1);
		builder.method_22918(matrix, 0f, 0f, 0f).method_39415(-1);
		builder.method_22918(matrix, screenWidth, 0f, 0f).method_39415(-1);
		builder.method_22918(matrix, screenWidth, screenHeight, 0f).method_39415(-1);
		class_286.method_43433(builder.method_60800());
	}

	/**
	 * Releases each buffer with method_1238 and clears the size, flags and cache; prepare calls
	 * this before rebuilding, so a resize also discards any captures.
	 */
	public static void reset() {
		if (beforeHands != null) {
			beforeHands.method_1238();
			beforeHands = null;
		}
		if (afterHands != null) {
			afterHands.method_1238();
			afterHands = null;
		}
		if (glassBlurHorizontal != null) {
			glassBlurHorizontal.method_1238();
			glassBlurHorizontal = null;
		}
		if (glassBlurVertical != null) {
			glassBlurVertical.method_1238();
			glassBlurVertical = null;
		}
		width = 0;
		height = 0;
		beforeCaptured = false;
		afterCaptured = false;
		lastGlassBlurMs = 0;
		lastGlassBlurRadius = -1f;
		cachedGlassBlurTexture = 0;
	}

	private static boolean handEffectsActive() {
		return ShaderHands.active() != null;
	}

	private static boolean isFirstPersonReady() {
		class_310 mc = class_310.method_1551();
		// True only when field_1724 and field_1687 are non-null, the main framebuffer exists, and
		// the option read through method_31044 equals class_5498.field_26664.
		return mc.field_1724 != null &&
			mc.field_1687 != null &&
			mc.method_1522() != null &&
			mc.field_1690.method_31044() == class_5498.field_26664;
	}

	private static boolean prepare(class_276 main) {
		// Refuses a null or zero-size source, so no zero-size buffers are created.
		if (main == null || main.field_1482 <= 0 || main.field_1481 <= 0) return false;
		// Fast path: nothing is rebuilt while all four buffers exist at the current size.
		if (beforeHands != null && afterHands != null && glassBlurHorizontal != null && glassBlurVertical != null && width == main.field_1482 && height == main.field_1481) return true;

		reset();
		width = main.field_1482;
		height = main.field_1481;
		beforeHands = new class_6367(width, height, false);
		afterHands = new class_6367(width, height, false);
		glassBlurHorizontal = new class_6367(width, height, false);
		glassBlurVertical = new class_6367(width, height, false);
		beforeHands.method_58226(9729);
		afterHands.method_58226(9729);
		glassBlurHorizontal.method_58226(9729);
		glassBlurVertical.method_58226(9729);
		return true;
	}

	private static void copyFramebuffer(class_276 from, class_276 to) {
		// Saves the current read and draw bindings so the blit leaves the GL bindings as it found
		// them.
		int previousRead = GL11.glGetInteger(GL30.GL_READ_FRAMEBUFFER_BINDING);
		int previousDraw = GL11.glGetInteger(GL30.GL_DRAW_FRAMEBUFFER_BINDING);
		GL30.glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, ((FramebufferAccessor) from).getFbo());
		GL30.glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, ((FramebufferAccessor) to).getFbo());
		// Copies color only, with nearest sampling; prepare makes both sizes equal, so no scaling
		// occurs.
		GL30.glBlitFramebuffer(0, 0, from.field_1482, from.field_1481, 0, 0, to.field_1482, to.field_1481, GL11.GL_COLOR_BUFFER_BIT, GL11.GL_NEAREST);
		GL30.glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, previousRead);
		GL30.glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, previousDraw);
		// Rebinds the source with method_1235(true), as renderInternal does for the main
		// framebuffer.
		from.method_1235(true);
	}

	private static void setUniform(class_5944 shader, String name, float... values) {
		class_284 uniform = getUniform(shader, name);
		if (uniform == null) return;

		// Lengths 1 to 4 map to the scalar through four-component setters; any other length,
		// including zero, sets nothing.
		switch (values.length) {
			case 1 -> uniform.method_1251(values[0]);
			case 2 -> uniform.method_1255(values[0], values[1]);
			case 3 -> uniform.method_1249(values[0], values[1], values[2]);
			case 4 -> uniform.method_35657(values[0], values[1], values[2], values[3]);
		}
	}

	private static void setUniform(class_5944 shader, String name, int value) {
		class_284 uniform = getUniform(shader, name);
		// Used for integer uniforms such as Mode; a missing uniform is skipped silently.
		if (uniform != null) uniform.method_35649(value);
	}

	private static class_284 getUniform(class_5944 shader, String name) {
		try {
			// Looks up the name in the program's uniform map through the accessor; a missing entry
			// or any exception falls through to the by-name lookup method_34582.
			Map<String, class_284> map = ((ShaderProgramAccessor) shader).getUniformsByName();
			if (map != null && map.containsKey(name)) return map.get(name);
		} catch (Exception ignored) {
		}
		return shader.method_34582(name);
	}
}
