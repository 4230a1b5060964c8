/*
 * Holds one parsed cosmetic model: named bones that point to their parent by name, the root names
 * to start from, cubes with per-side texture faces, per-bone styles, and named animations made of
 * per-bone keyframe tracks. chooseAnimation maps the wearer's state to an animation name by
 * keyword search over the animation map. Track.sample turns a time into an interpolated vector,
 * and it never wraps, so wrapping time at Animation.length is left to the caller.
 */
package dev.pulse.cosmetics;

import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * In-memory form of one model.json, in pixel units with Y up and X already mirrored from the
 * file's Bedrock convention (the same mirroring PulseModelGeometry measures with). Rotations are
 * in degrees.
 */
public final class ParsedCosmeticModel {
	/** x = pitch, y = yaw, z = roll. */
	public final Vec3 globalRotation;
	public final float globalScale;
	/** In blocks. */
	public final Vec3 globalOffset;
	public final float textureWidth;
	public final float textureHeight;
	/**
	 * Names that key into bones; PulseGeoRenderer.renderPet takes the pivot of the first one, so
	 * their order matters there.
	 */
	public final List<String> roots;
	public final Map<String, Bone> bones;
	/**
	 * Iteration order decides ties: find returns the first name in this map's order that matches,
	 * and chooseAnimation falls back to the first key.
	 */
	public final Map<String, Animation> animations;

	public ParsedCosmeticModel(Vec3 globalRotation, float globalScale, Vec3 globalOffset, float textureWidth,
			float textureHeight, List<String> roots, Map<String, Bone> bones, Map<String, Animation> animations) {
		this.globalRotation = globalRotation;
		this.globalScale = globalScale;
		this.globalOffset = globalOffset;
		this.textureWidth = textureWidth;
		this.textureHeight = textureHeight;
		this.roots = roots;
		this.bones = bones;
		this.animations = animations;
	}

	/**
	 * Name keywords per state, most specific state first.
	 */
	private static final String[] GLIDE = {"glid", "fly"};
	private static final String[] SWIM = {"swim"};
	private static final String[] SNEAK = {"sneak", "crouch"};
	private static final String[] WALK = {"walk", "move", "run"};
	private static final String[] IDLE = {"idle"};

	/**
	 * The animation whose name matches the state, else the idle one, else the first one; null (rest
	 * pose) when the model has none.
	 */
	public String chooseAnimation(boolean gliding, boolean swimming, boolean sneaking, boolean moving) {
		// Returning here keeps the final iterator().next() from throwing NoSuchElementException on
		// an empty map.
		if (animations.isEmpty()) return null;
		// Only one state is searched, in the order gliding, swimming, sneaking, moving; gliding
		// and sneaking together look only for "glid" or "fly".
		String found = find(gliding ? GLIDE : swimming ? SWIM : sneaking ? SNEAK : moving ? WALK : IDLE);
		// Example: moving with animations {"idle", "attack"} finds no walk name, so this retry
		// returns "idle".
		if (found == null) found = find(IDLE);
		return found != null ? found : animations.keySet().iterator().next();
	}

	/**
	 * Names are lower-cased with Locale.ROOT, so matching ignores case and the default locale, and
	 * keywords match as substrings, so "Fly_Loop" matches "fly". The outer loop runs over names,
	 * so the first matching name wins, not the first keyword.
	 */
	private String find(String[] keywords) {
		for (String name : animations.keySet()) {
			String lower = name.toLowerCase(Locale.ROOT);
			for (String keyword : keywords) if (lower.contains(keyword)) return name;
		}
		return null;
	}

	public record Vec3(float x, float y, float z) {
		public static final Vec3 ZERO = new Vec3(0.0f, 0.0f, 0.0f);
		public static final Vec3 ONE = new Vec3(1.0f, 1.0f, 1.0f);

		public Vec3 add(Vec3 other) {
			return new Vec3(x + other.x, y + other.y, z + other.z);
		}
	}

	public static final class Bone {
		public final String name;
		/** Null for a root. */
		public final String parent;
		public final Vec3 pivot;
		public final Vec3 rotation;
		public final List<Cube> cubes;
		public final Style style;

		public Bone(String name, String parent, Vec3 pivot, Vec3 rotation, List<Cube> cubes, Style style) {
			this.name = name;
			this.parent = parent;
			this.pivot = pivot;
			this.rotation = rotation;
			this.cubes = cubes;
			this.style = style;
		}
	}

	/**
	 * Per-bone adjustments on top of the geometry; color is 0xRRGGBB.
	 */
	public record Style(boolean visible, Vec3 offset, Vec3 rotation, float scale, int color) {
		public static final Style DEFAULT = new Style(true, Vec3.ZERO, Vec3.ZERO, 1.0f, 0xFFFFFF);
	}

	public static final class Cube {
		public final Vec3 origin;
		public final Vec3 size;
		public final Vec3 pivot;
		public final Vec3 rotation;
		public final float inflate;
		/** A side without a face is not drawn. */
		public final Map<Side, Face> faces;

		public Cube(Vec3 origin, Vec3 size, Vec3 pivot, Vec3 rotation, float inflate, Map<Side, Face> faces) {
			this.origin = origin;
			this.size = size;
			this.pivot = pivot;
			this.rotation = rotation;
			this.inflate = inflate;
			this.faces = faces;
		}
	}

	public enum Side {
		NORTH, SOUTH, WEST, EAST, UP, DOWN
	}

	/** In texture pixels; a negative size flips the image. */
	public record Face(float u, float v, float width, float height) {
	}

	public static final class Animation {
		/** Seconds, always above 0; time wraps at this length. */
		public final float length;
		public final Map<String, AnimatedBone> bones;

		public Animation(float length, Map<String, AnimatedBone> bones) {
			this.length = length;
			this.bones = bones;
		}
	}

	public record AnimatedBone(Track rotation, Track position, Track scale) {
	}

	/**
	 * Keyframes sorted by time, linearly interpolated and held before the first and after the last.
	 */
	public record Track(float[] times, Vec3[] values) {
		/**
		 * Sampling this always returns the fallback.
		 */
		public static final Track EMPTY = new Track(new float[0], new Vec3[0]);

		public Vec3 sample(float time, Vec3 fallback) {
			int n = times.length;
			if (n == 0) return fallback;
			if (time <= times[0]) return values[0];
			// A linear scan for the first key whose time is at or after the given time.
			for (int i = 1; i < n; i++) {
				if (time <= times[i]) {
					// Example: keys at 0 and 1 with y going from 0 to 10, time 0.25 gives t 0.25
					// and y 2.5.
					float t = (time - times[i - 1]) / Math.max(1.0e-6f, times[i] - times[i - 1]);
					Vec3 a = values[i - 1], b = values[i];
					return new Vec3(a.x + (b.x - a.x) * t, a.y + (b.y - a.y) * t, a.z + (b.z - a.z) * t);
				}
			}
			return values[n - 1];
		}
	}
}
