/*
 * Draws a cosmetic texture as a thin textured box behind the player. render checks the entry, then
 * offsets and tilts the pose, and asks frameUv for the texture region. It then emits six faces
 * through quad, edgeQuad and capQuad, all of which end in vert. frameUv picks one of three
 * regions: a single animation frame, a fixed crop for roughly 2:1 textures, or the whole texture.
 * Every face uses the same vertex consumer and the same matrix, read once from the pose, so the
 * pose changes must happen before that matrix is read.
 */
package dev.pulse.cosmetics;

import net.minecraft.class_1921;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_7833;

import org.joml.Matrix4f;

/**
 * Renders a textured cosmetic as a thin slab behind the player, with
 * optional frame animation.
 */
public final class CapeRenderer {
	/**
	 * Normalized texture rectangle shared by all six faces; render mirrors a face by passing u1
	 * where quad expects u0.
	 */
	private record Uv(float u0, float v0, float u1, float v1) {
	}

	public static void render(CosmeticEntry entry, class_4587 matrices, class_4597 providers,
			int light, float timeSeconds) {
		// Nothing is drawn without an entry and a texture id, because the buffer lookup below
		// needs the id.
		if (entry == null || entry.textureId() == null) return;

		// The slab is 0.625 wide (twice halfW), 1.0 tall and 0.0625 deep, with the back face at z
		// 0 and the front face at z 0.0625.
		float halfW = 0.3125f;
		float height = 1.0f;
		float thickness = 0.0625f;
		float zInner = 0.0f;
		float zOuter = thickness;

		// The texture is drawn as a thin 3D slab: front and back faces,
		// two side edges and top/bottom caps.
		matrices.method_22903();
		// The offset and the 6-degree tilt are applied after method_22903 and are paired with the
		// method_22909 call at the end, so they must come before the matrix is read below.
		matrices.method_22904(0.0, 0.020, 0.135);
		matrices.method_22907(class_7833.field_40714.rotationDegrees(6.0f));

		Uv uv = frameUv(entry, timeSeconds);

		class_4588 vc = providers.getBuffer(class_1921.method_23578(entry.textureId()));
		// The matrix is read once, after the offset and tilt, and every vertex below is
		// transformed by it.
		Matrix4f m = matrices.method_23760().method_23761();

		// Front slab face.  UV is mirrored on X.
		quad(vc, m,
				-halfW, 0.0f, zOuter,
				halfW, 0.0f, zOuter,
				halfW, height, zOuter,
				-halfW, height, zOuter,
				uv.u1, uv.v0, uv.u0, uv.v1,
				0.0f, 0.0f, 1.0f,
				light);

		// Back face.
		quad(vc, m,
				halfW, 0.0f, zInner,
				-halfW, 0.0f, zInner,
				-halfW, height, zInner,
				halfW, height, zInner,
				uv.u1, uv.v0, uv.u0, uv.v1,
				0.0f, 0.0f, -1.0f,
				light);

		// Side edges from the same texture.
		edgeQuad(vc, m,
				-halfW, 0.0f, zInner,
				-halfW, 0.0f, zOuter,
				-halfW, height, zOuter,
				-halfW, height, zInner,
				uv.u0, uv.v0, uv.u0, uv.v1,
				-1.0f, 0.0f, 0.0f,
				light);
		// Each edge passes the same u value twice, so edgeQuad widens it into a thin column; this
		// right edge samples the u1 column and the left edge samples the u0 column.
		edgeQuad(vc, m,
				halfW, 0.0f, zOuter,
				halfW, 0.0f, zInner,
				halfW, height, zInner,
				halfW, height, zOuter,
				uv.u1, uv.v0, uv.u1, uv.v1,
				1.0f, 0.0f, 0.0f,
				light);

		// Top/bottom caps are narrow sampled strips from the texture edges.
		capQuad(vc, m,
				-halfW, 0.0f, zInner,
				halfW, 0.0f, zInner,
				halfW, 0.0f, zOuter,
				-halfW, 0.0f, zOuter,
				uv, true,
				0.0f, -1.0f, 0.0f,
				light);
		// The y=0 cap passes top=true and this y=height cap passes false, so the lower face
		// samples rows near v0 and this upper face samples rows near v1.
		capQuad(vc, m,
				-halfW, height, zOuter,
				halfW, height, zOuter,
				halfW, height, zInner,
				-halfW, height, zInner,
				uv, false,
				0.0f, 1.0f, 0.0f,
				light);
		matrices.method_22909();

	}

	/**
	 * Defaults to the whole texture, 0 to 1 on both axes. With frameTime 2 a frame lasts 0.1 s, so
	 * at 0.35 s the frame is 3 modulo frameCount. With frameHeight 32 and textureHeight 128, frame
	 * 1 spans v 0.25 to 0.5. u1 is frameWidth divided by textureWidth, capped at 1.
	 */
	private static Uv frameUv(CosmeticEntry entry, float timeSeconds) {
		float u0 = 0.0f;
		float u1 = 1.0f;
		float v0 = 0.0f;
		float v1 = 1.0f;

		// Animated strips: frames are stacked vertically, pick the current one.
		if (entry.frameCount() > 1 && entry.frameHeight() > 0 && entry.textureHeight() > 0) {
			// Math.max(1, ...) keeps frameSeconds positive, so the division below never divides by
			// zero.
			float frameSeconds = Math.max(1, entry.frameTime()) / 20.0f;
			int frame = (int) (timeSeconds / frameSeconds) % entry.frameCount();
			u0 = 0.0f;
			u1 = Math.min(1.0f, entry.frameWidth() / (float) Math.max(1, entry.textureWidth()));
			v0 = (float) (frame * entry.frameHeight()) / entry.textureHeight();
			v1 = (float) ((frame + 1) * entry.frameHeight()) / entry.textureHeight();
		} else if (entry.textureWidth() > 0 && entry.textureHeight() > 0
				&& Math.abs((float) entry.textureWidth() / entry.textureHeight() - 2.0f) < 0.25f) {
			// Roughly 2:1 textures: crop to the inner region of the atlas.
			u0 = 1.0f / 64.0f;
			// The test above accepts width-to-height ratios strictly between 1.75 and 2.25; on a
			// 64×32 texture this crop covers pixels 1 to 11 across and 1 to 17 down.
			v0 = 1.0f / 32.0f;
			u1 = 11.0f / 64.0f;
			v1 = 17.0f / 32.0f;
		}

		return new Uv(u0, v0, u1, v1);
	}

	/**
	 * Emits four vertices in the order given: a gets (u0,v0), b gets (u1,v0), c gets (u1,v1) and d
	 * gets (u0,v1); swapping u0 and u1 mirrors the face.
	 */
	private static void quad(class_4588 vc, Matrix4f m,
			float ax, float ay, float az,
			float bx, float by, float bz,
			float cx, float cy, float cz,
			float dx, float dy, float dz,
			float u0, float v0, float u1, float v1,
			float nx, float ny, float nz,
			int light) {
		vert(vc, m, ax, ay, az, u0, v0, nx, ny, nz, light);
		vert(vc, m, bx, by, bz, u1, v0, nx, ny, nz, light);
		vert(vc, m, cx, cy, cz, u1, v1, nx, ny, nz, light);
		vert(vc, m, dx, dy, dz, u0, v1, nx, ny, nz, light);
	}

	private static void capQuad(class_4588 vc, Matrix4f m,
			float ax, float ay, float az,
			float bx, float by, float bz,
			float cx, float cy, float cz,
			float dx, float dy, float dz,
			Uv uv, boolean top,
			float nx, float ny, float nz,
			int light) {
		// Samples a strip inset 10% on each side horizontally. With top it covers rows 4% to 12%
		// down from v0, otherwise rows 88% to 96%; on a v range of 0 to 1 that is 0.04 to 0.12 or
		// 0.88 to 0.96.
		float du = uv.u1 - uv.u0;
		float dv = uv.v1 - uv.v0;
		float u0 = uv.u0 + du * 0.10f;
		float u1 = uv.u1 - du * 0.10f;
		float v0;
		float v1;
		if (top) {
			v0 = uv.v0 + dv * 0.04f;
			v1 = uv.v0 + dv * 0.12f;
		} else {
			v0 = uv.v1 - dv * 0.12f;
			v1 = uv.v1 - dv * 0.04f;
		}
		quad(vc, m, ax, ay, az, bx, by, bz, cx, cy, cz, dx, dy, dz,
				u0, v0, u1, v1, nx, ny, nz, light);
	}

	private static void edgeQuad(class_4588 vc, Matrix4f m,
			float ax, float ay, float az,
			float bx, float by, float bz,
			float cx, float cy, float cz,
			float dx, float dy, float dz,
			float u0, float v0, float u1, float v1,
			float nx, float ny, float nz,
			int light) {
		// When both u values are equal, |u1−u0| is 0, so du falls back to the floor and uu1
		// becomes u0 plus 1/2048; v is handled the same way, and unequal values pass through
		// unchanged.
		float du = Math.max(1.0f / 2048.0f, Math.abs(u1 - u0));
		float dv = Math.max(1.0f / 2048.0f, Math.abs(v1 - v0));
		float uu1 = u0 == u1 ? u0 + du : u1;
		float vv1 = v0 == v1 ? v0 + dv : v1;
		quad(vc, m, ax, ay, az, bx, by, bz, cx, cy, cz, dx, dy, dz,
				u0, v0, uu1, vv1, nx, ny, nz, light);
	}

	private static void vert(class_4588 vc, Matrix4f m, float x, float y, float z,
			float u, float v, float nx, float ny, float nz, int light) {
		// Each vertex is transformed by m and gets 255 in all four color channels, the constant
		// class_4608.field_21444, and the caller's UV, light and normal.
		vc.method_22918(m, x, y, z)
				.method_1336(255, 255, 255, 255)
				.method_22913(u, v)
				.method_22922(class_4608.field_21444)
				.method_60803(light)
				.method_22914(nx, ny, nz);
	}

	private CapeRenderer() {
	}
}
