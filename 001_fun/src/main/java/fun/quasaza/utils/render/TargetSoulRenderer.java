/*
 * Draws an animated glow around a living entity as three trails of camera-facing textured quads,
 * each trail orbiting the entity's centre on its own tilted circle. The renderer keeps state
 * between frames: the tracked entity id and a start timestamp set the orbit phase, and an eased
 * hurt value shrinks the trails and moves their colour toward red. Each render call saves the GL
 * blend, depth and cull state, emits all three trails into one quad buffer, draws it once, then
 * restores that state. Call reset to restart the phase and the hurt animation.
 */
package fun.quasaza.utils.render;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;

import fun.quasaza.port.EasedAnimation;
import fun.quasaza.port.Easings;
import fun.quasaza.systems.modules.modules.client.CustomTheme;

import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;
import net.minecraft.class_10142;
import net.minecraft.class_1309;
import net.minecraft.class_243;
import net.minecraft.class_286;
import net.minecraft.class_287;
import net.minecraft.class_289;
import net.minecraft.class_290;
import net.minecraft.class_293;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_7833;

import org.joml.Matrix4f;
import org.lwjgl.opengl.GL11;

public final class TargetSoulRenderer {
	private static final class_2960 GLOW =
		class_2960.method_60655("enoughfx", "textures/world/glow.png");

	/**
	 * Eased hurt intensity, moved toward a value from the entity's field_6235 each frame and read
	 * back as hurtProgress.
	 */
	private final EasedAnimation hurtAnimation = new EasedAnimation();
	/**
	 * Millisecond start of the orbit; 0 means unset, and the next render stores the current time.
	 */
	private long timestamp;
	/**
	 * Integer.MIN_VALUE acts as "no target", so the first entity rendered after construction or
	 * reset is treated as new.
	 */
	private int targetId = Integer.MIN_VALUE;

	public void reset() {
		timestamp = 0L;
		targetId = Integer.MIN_VALUE;
		hurtAnimation.invoke(0.0D);
	}

	public void render(
		WorldRenderContext context,
		class_1309 livingEntity,
		float alpha,
		float tickDelta,
		boolean throughWalls
	) {
		final class_310 client = class_310.method_1551();
		// Returns before any GL state is touched, so an early exit leaves nothing to restore.
		if (livingEntity == null || context == null || context.matrixStack() == null || context.camera() == null) {
			return;
		}

		// A new entity clears the timestamp, so its orbit starts again from angle 0 instead of
		// continuing the last target's phase.
		if (targetId != livingEntity.method_5628()) {
			targetId = livingEntity.method_5628();
			timestamp = 0L;
		}

		final double radius = 0.3 + livingEntity.method_17681() / 2.0F;
		hurtAnimation.check();
		final int hurtTime = livingEntity.field_6235;
		// Example: field_6235 of 10 gives sin(1.571) ≈ 1, and 0 or 20 gives about 0.
		final float hurtTarget = (float) Math.sin(hurtTime * 0.15707963267948966);
		hurtAnimation.animateTo(hurtTarget, 0.4000000059604645, Easings.EASE_OUT_QUART);
		final float hurtProgress = hurtAnimation.measure3();

		final float cycleLength = 30.0F;
		final float baseSize = 0.4F - 0.1F * hurtProgress;
		// The int casts truncate: at hurtProgress 0.5, stepTime stays 6 and count becomes 40 - 6 =
		// 34; at 1.0 they are 5 and 28.
		final double stepTime = 6 - (int) (1.0F * hurtProgress);
		final int count = 40 - (int) (12.0F * hurtProgress);

		class_243 cameraPos = client.field_1773.method_19418().method_19326();
		class_4184 camera = client.field_1773.method_19418();
		if (timestamp == 0L) {
			timestamp = System.currentTimeMillis();
		}
		final long now = System.currentTimeMillis();
		final class_243 targetPos = livingEntity.method_30950(tickDelta);
		// Centre of the orbit, raised 0.32 plus half of method_17682 above the interpolated
		// position.
		class_243 lerpedPos = new class_243(
			targetPos.field_1352,
			targetPos.field_1351 + 0.32 + livingEntity.method_17682() / 2.0F,
			targetPos.field_1350
		);
		double originX = lerpedPos.field_1352 + 0.2;
		double originY = lerpedPos.field_1351;
		double originZ = lerpedPos.field_1350;

		int baseColor = compute((int) (255 * alpha), hurtProgress);
		int colorA = baseColor;
		// All four corner colours share the hurt-tinted RGB, and only alpha differs (255, 210,
		// 150, 90 times alpha), so each quad fades across its corners.
		int colorB = compute2(baseColor, (int) (210 * alpha));
		int colorC = compute2(baseColor, (int) (150 * alpha));
		int colorD = compute2(baseColor, (int) (90 * alpha));

		// Captured before any change so the restore block below can put it back.
		final boolean blend = GL11.glIsEnabled(GL11.GL_BLEND);
		final boolean depth = GL11.glIsEnabled(GL11.GL_DEPTH_TEST);
		final boolean cull = GL11.glIsEnabled(GL11.GL_CULL_FACE);
		final boolean depthMask = GL11.glGetBoolean(GL11.GL_DEPTH_WRITEMASK);
		final int depthFunc = GL11.glGetInteger(GL11.GL_DEPTH_FUNC);

		RenderSystem.enableBlend();
		// Additive blending, so overlapping quads brighten each other instead of covering each
		// other.
		RenderSystem.blendFunc(GlStateManager.SrcFactor.SRC_ALPHA, GlStateManager.DstFactor.ONE);
		if (throughWalls) {
			RenderSystem.disableDepthTest();
		} else {
			RenderSystem.enableDepthTest();
			RenderSystem.depthFunc(GL11.GL_LEQUAL);
		}
		// With depth writes off, the translucent quads do not hide one another.
		RenderSystem.depthMask(false);
		RenderSystem.disableCull();
		RenderSystem.setShader(class_10142.field_53880);
		RenderSystem.setShaderTexture(0, GLOW);

		class_287 buffer = class_289.method_1348().method_60827(
			class_293.class_5596.field_27382,
			class_290.field_1575
		);

		class_4587 matrixStack = context.matrixStack();
		matrixStack.method_22903();
		// Offsets by the camera position, so every following translation is relative to the
		// camera.
		matrixStack.method_22904(originX - cameraPos.field_1352, originY - cameraPos.field_1351, originZ - cameraPos.field_1350);

		// Three trails orbiting the target on different planes, each fading in size along its length
		float shrink = 0.3F;
		for (int i = 0; i < count; i++) {
			// Example: 600 ms after timestamp, i = 0 gives 0.05 * 600 / 30 = 1, i.e. π after the
			// multiply below; a full turn takes 1200 ms, and each later i lags stepTime ms behind,
			// which forms the tail.
			double angle = 0.05000000074505806
				* (now - timestamp - i * stepTime)
				/ cycleLength;
			double sinX = Math.sin(angle * Math.PI) * radius;
			double cosZ = Math.cos(angle * Math.PI) * radius;
			double cosY = Math.cos(angle * Math.PI) * radius;
			// Runs from 0 at the head to 1 at the tail, so scale goes from 1.0 down to 0.7.
			float t = (float) i / (count - 1);
			float scale = 1.0F - t * shrink;
			float size = baseSize * scale;
			matrixStack.method_22903();
			matrixStack.method_22904(sinX, cosY, -cosZ);
			billboard(matrixStack, camera, size);
			emitQuad(buffer, matrixStack.method_23760().method_23761(), colorA, colorB, colorC, colorD, size);
			matrixStack.method_22909();
		}

		for (int i = 0; i < count; i++) {
			double angle = 0.05000000074505806
				* (now - timestamp - i * stepTime)
				/ cycleLength;
			double sinX = Math.sin(angle * Math.PI) * radius;
			double cosZ = Math.cos(angle * Math.PI) * radius;
			double sinY = Math.sin(angle * Math.PI) * radius;
			float t = (float) i / (count - 1);
			float scale = 1.0F - t * shrink;
			float size = baseSize * scale;
			matrixStack.method_22903();
			// The sign choices here and in the other two loops put each trail on a different plane
			// through the centre.
			matrixStack.method_22904(-sinX, sinY, -cosZ);
			billboard(matrixStack, camera, size);
			emitQuad(buffer, matrixStack.method_23760().method_23761(), colorA, colorB, colorC, colorD, size);
			matrixStack.method_22909();
		}

		for (int i = 0; i < count; i++) {
			double angle = 0.05000000074505806
				* (now - timestamp - i * stepTime)
				/ cycleLength;
			double sinX = Math.sin(angle * Math.PI) * radius;
			double cosZ = Math.cos(angle * Math.PI) * radius;
			double sinY = Math.sin(angle * Math.PI) * radius;
			float t = (float) i / (count - 1);
			float scale = 1.0F - t * shrink;
			float size = baseSize * scale;
			matrixStack.method_22903();
			matrixStack.method_22904(sinX, sinY, cosZ);
			billboard(matrixStack, camera, size);
			emitQuad(buffer, matrixStack.method_23760().method_23761(), colorA, colorB, colorC, colorD, size);
			matrixStack.method_22909();
		}

		matrixStack.method_22909();
		// One draw call covers all three trails, after the outer push is popped.
		class_286.method_43433(buffer.method_60800());

		RenderSystem.depthMask(depthMask);
		RenderSystem.depthFunc(depthFunc);
		if (cull) {
			RenderSystem.enableCull();
		} else {
			RenderSystem.disableCull();
		}
		if (depth) {
			RenderSystem.enableDepthTest();
		} else {
			RenderSystem.disableDepthTest();
		}
		if (blend) {
			RenderSystem.enableBlend();
		} else {
			RenderSystem.disableBlend();
		}
		// Blending goes back to the default function, not to whatever function was active before
		// the call.
		RenderSystem.defaultBlendFunc();
	}

	private static void billboard(class_4587 matrixStack, class_4184 camera, float size) {
		// The translations before and after the two camera rotations move their pivot to half the
		// quad size from the local origin.
		matrixStack.method_46416(-size / 2.0F, -size / 2.0F, 0.0F);
		matrixStack.method_22907(class_7833.field_40716.rotationDegrees(-camera.method_19330()));
		matrixStack.method_22907(class_7833.field_40714.rotationDegrees(camera.method_19329()));
		matrixStack.method_46416(size / 2.0F, size / 2.0F, 0.0F);
	}

	private static int compute(int alpha, float hurt) {
		// Example: accent (0, 128, 255) with hurt 0.5 gives (118, 99, 163), halfway to (235, 70,
		// 70); hurt is clamped to 0..1 first.
		int accent = CustomTheme.hudAccent() & 0x00FFFFFF;
		float clamped = hurt < 0.0F ? 0.0F : Math.min(hurt, 1.0F);
		int r = accent >> 16 & 0xFF;
		int g = accent >> 8 & 0xFF;
		int b = accent & 0xFF;
		int nr = Math.round(r + (235 - r) * clamped);
		int ng = Math.round(g + (70 - g) * clamped);
		int nb = Math.round(b + (70 - b) * clamped);
		int clampedAlpha = Math.max(0, Math.min(255, alpha));
		return clampedAlpha << 24 | nr << 16 | ng << 8 | nb;
	}

	private static int compute2(int color, int alpha) {
		// Keeps the RGB of color and replaces its alpha byte with the clamped alpha.
		return Math.max(0, Math.min(255, alpha)) << 24 | (color & 0x00FFFFFF);
	}

	private static void emitQuad(
		class_287 vertexConsumer,
		Matrix4f matrix4f,
		int colorA,
		int colorB,
		int colorC,
		int colorD,
		float size
	) {
		// Vertex order must match the vertex format given to the buffer: position, texture, then
		// colour, as vertex writes them.
		vertex(vertexConsumer, matrix4f, 0.0F, -size, 0.0F, 0.0F, colorA);
		vertex(vertexConsumer, matrix4f, -size, -size, 0.0F, 1.0F, colorB);
		vertex(vertexConsumer, matrix4f, -size, 0.0F, 1.0F, 1.0F, colorC);
		vertex(vertexConsumer, matrix4f, 0.0F, 0.0F, 1.0F, 0.0F, colorD);
	}

	private static void vertex(
		class_287 consumer,
		Matrix4f matrix,
		float x,
		float y,
		float u,
		float v,
		int color
	) {
		consumer.method_22918(matrix, x, y, 0.0F).method_22913(u, v).method_39415(color);
	}
}
