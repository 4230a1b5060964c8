/*
 * Turns a cosmetic's JSON model into a ParsedCosmeticModel once per entry id. get caches the
 * outcome, while load reads the wrapper, the first geometry's bones and cubes, and any named
 * animations. Helper readers fall back to defaults on missing or non-numeric values. Every
 * position and rotation is mirrored across X as it is read, so consumers only ever see mirrored
 * coordinates. Any exception inside load yields null.
 */
package dev.pulse.cosmetics;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dev.pulse.cosmetics.ParsedCosmeticModel.AnimatedBone;
import dev.pulse.cosmetics.ParsedCosmeticModel.Animation;
import dev.pulse.cosmetics.ParsedCosmeticModel.Bone;
import dev.pulse.cosmetics.ParsedCosmeticModel.Cube;
import dev.pulse.cosmetics.ParsedCosmeticModel.Face;
import dev.pulse.cosmetics.ParsedCosmeticModel.Side;
import dev.pulse.cosmetics.ParsedCosmeticModel.Track;
import dev.pulse.cosmetics.ParsedCosmeticModel.Vec3;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Reads an entry's model.json from the classpath into a ParsedCosmeticModel. The file is a Bedrock
 * geometry wrapped as {"scale", "yaw", "pitch", "roll", "x", "y", "z", "model": {"minecraft:geometry":
 * [{"description": {...}, "bones": [...]}]}, "animations": {...}} (the shape PulseModelGeometry
 * measures); "animations" holds Bedrock animations by name.
 */
public final class CosmeticModelLoader {
	/**
	 * Per entry id; a missing or invalid model is cached as empty, so it is read only once.
	 */
	private static final Map<Integer, Optional<ParsedCosmeticModel>> CACHE = new ConcurrentHashMap<>();

	/**
	 * Null when the model file is absent or invalid.
	 */
	public static ParsedCosmeticModel get(CosmeticEntry entry) {
		// A ConcurrentHashMap cannot hold null values, so a failed load is stored as
		// Optional.empty; without that, a failing file would be read again on every call.
		return CACHE.computeIfAbsent(entry.id(), id -> Optional.ofNullable(load(entry))).orElse(null);
	}

	private static ParsedCosmeticModel load(CosmeticEntry entry) {
		if (entry.modelResource() == null) return null;
		try (InputStream stream = CosmeticModelLoader.class.getClassLoader().getResourceAsStream(entry.modelResource())) {
			if (stream == null) return null;
			JsonObject root = JsonParser.parseReader(new InputStreamReader(stream, StandardCharsets.UTF_8)).getAsJsonObject();
			// Only the first geometry is read; a missing model, array or element throws, and the
			// catch turns that into null.
			JsonObject geometry = root.getAsJsonObject("model").getAsJsonArray("minecraft:geometry").get(0).getAsJsonObject();
			JsonObject description = geometry.has("description") ? geometry.getAsJsonObject("description") : new JsonObject();
			// Without a size in the file, the entry's texture size normalises the UVs.
			float texW = Math.max(1.0f, number(description, "texture_width", entry.textureWidth()));
			// Both sizes are clamped to at least 1, so a 0 in the file or the entry never reaches
			// the model.
			float texH = Math.max(1.0f, number(description, "texture_height", entry.textureHeight()));

			List<String> roots = new ArrayList<>();
			// LinkedHashMap keeps the bones in file order.
			Map<String, Bone> bones = new LinkedHashMap<>();
			for (JsonElement element : geometry.getAsJsonArray("bones")) {
				JsonObject bone = element.getAsJsonObject();
				String name = bone.get("name").getAsString();
				JsonElement parent = bone.get("parent");
				// As in PulseModelGeometry, only a bone without a "parent" key is a root.
				if (parent == null) roots.add(name);
				List<Cube> cubes = new ArrayList<>();
				if (bone.has("cubes")) for (JsonElement cube : bone.getAsJsonArray("cubes")) cubes.add(cube(cube.getAsJsonObject()));
				// A parent that is not a string, such as JSON null, is stored as no parent, yet
				// the bone is still not a root because the key exists.
				bones.put(name, new Bone(name, parent != null && parent.isJsonPrimitive() ? parent.getAsString() : null,
						mirrorPoint(vec(bone, "pivot", Vec3.ZERO)), mirrorRotation(vec(bone, "rotation", Vec3.ZERO)),
						cubes, ParsedCosmeticModel.Style.DEFAULT));
			}

			Map<String, Animation> animations = new LinkedHashMap<>();
			if (root.has("animations")) {
				for (Map.Entry<String, JsonElement> a : root.getAsJsonObject("animations").entrySet()) {
					animations.put(a.getKey(), animation(a.getValue().getAsJsonObject()));
				}
			}
			return new ParsedCosmeticModel(
					new Vec3(number(root, "pitch", 0.0f), number(root, "yaw", 0.0f), number(root, "roll", 0.0f)),
					number(root, "scale", 1.0f),
					new Vec3(number(root, "x", 0.0f), number(root, "y", 0.0f), number(root, "z", 0.0f)),
					texW, texH, roots, bones, animations);
		} catch (Exception ignored) {
			// A broken model file draws nothing.
			return null;
		}
	}

	private static Cube cube(JsonObject cube) {
		Vec3 origin = vec(cube, "origin", Vec3.ZERO);
		// A cube without a size is 1x1x1.
		Vec3 size = vec(cube, "size", Vec3.ONE);
		// The pivot defaults to the cube's own origin.
		Vec3 pivot = vec(cube, "pivot", origin);
		Map<Side, Face> faces = new EnumMap<>(Side.class);
		JsonElement uv = cube.get("uv");
		if (uv != null && uv.isJsonArray()) {
			// Box UV: the Bedrock/Java net of six faces starting at [u, v].
			float u = uv.getAsJsonArray().get(0).getAsFloat(), v = uv.getAsJsonArray().get(1).getAsFloat();
			float w = size.x(), h = size.y(), d = size.z();
			faces.put(Side.UP, new Face(u + d, v, w, d));
			faces.put(Side.DOWN, new Face(u + d + w, v, w, d));
			faces.put(Side.WEST, new Face(u, v + d, d, h));
			faces.put(Side.NORTH, new Face(u + d, v + d, w, h));
			faces.put(Side.EAST, new Face(u + d + w, v + d, d, h));
			faces.put(Side.SOUTH, new Face(u + d + w + d, v + d, w, h));
		} else if (uv != null && uv.isJsonObject()) {
			// Per-face UV: {"north": {"uv": [u, v], "uv_size": [w, h]}, ...}. East and west swap
			// because X is mirrored.
			for (Map.Entry<String, JsonElement> f : uv.getAsJsonObject().entrySet()) {
				Side side = switch (f.getKey()) {
					case "north" -> Side.NORTH;
					case "south" -> Side.SOUTH;
					case "east" -> Side.WEST;
					case "west" -> Side.EAST;
					case "up" -> Side.UP;
					case "down" -> Side.DOWN;
					default -> null;
				};
				// Unknown face names and non-object values are skipped, so that side is absent
				// from the map.
				if (side == null || !f.getValue().isJsonObject()) continue;
				JsonArray at = f.getValue().getAsJsonObject().getAsJsonArray("uv");
				JsonArray extent = f.getValue().getAsJsonObject().getAsJsonArray("uv_size");
				// A face without uv_size gets zero extent, while a missing uv array throws and
				// fails the whole model load.
				faces.put(side, new Face(at.get(0).getAsFloat(), at.get(1).getAsFloat(),
						extent == null ? 0.0f : extent.get(0).getAsFloat(), extent == null ? 0.0f : extent.get(1).getAsFloat()));
			}
		}
		// X is mirrored: the cube's min x becomes -(origin.x + size.x).
		return new Cube(new Vec3(-(origin.x() + size.x()), origin.y(), origin.z()), size, mirrorPoint(pivot),
				mirrorRotation(vec(cube, "rotation", Vec3.ZERO)), number(cube, "inflate", 0.0f), faces);
	}

	/**
	 * {"animation_length": s, "bones": {name: {"rotation"|"position"|"scale": track}}}; without a
	 * length, the last keyframe time is used (at least 1 s).
	 */
	private static Animation animation(JsonObject json) {
		Map<String, AnimatedBone> bones = new LinkedHashMap<>();
		// Latest keyframe time across every bone and channel, used only when no length is given.
		float last = 0.0f;
		if (json.has("bones")) {
			for (Map.Entry<String, JsonElement> b : json.getAsJsonObject("bones").entrySet()) {
				JsonObject channels = b.getValue().getAsJsonObject();
				// The flags choose the defaults and the mirroring: rotation is mirrored as a
				// rotation, position as a point, and scale is left as it is.
				Track rotation = track(channels.get("rotation"), true, false);
				Track position = track(channels.get("position"), false, false);
				Track scale = track(channels.get("scale"), false, true);
				for (Track t : new Track[] {rotation, position, scale}) {
					if (t.times().length > 0) last = Math.max(last, t.times()[t.times().length - 1]);
				}
				bones.put(b.getKey(), new AnimatedBone(rotation, position, scale));
			}
		}
		float length = number(json, "animation_length", 0.0f);
		// Example: with no animation_length, a last key at 0.5 gives length 1 and a last key at
		// 2.5 gives 2.5.
		return new Animation(length > 0.0f ? length : Math.max(1.0f, last), bones);
	}

	/**
	 * A track is a constant value, or an object of "time" to value (or to {"post": value}). Values
	 * that are not numbers (Molang text) count as 0.
	 */
	private static Track track(JsonElement json, boolean rotation, boolean scale) {
		if (json == null) return Track.EMPTY;
		// TreeMap orders keys numerically, so the times come out ascending whatever the JSON
		// order; two keys that parse to the same float keep the later value.
		TreeMap<Float, Vec3> keys = new TreeMap<>();
		if (json.isJsonObject()) {
			for (Map.Entry<String, JsonElement> k : json.getAsJsonObject().entrySet()) {
				JsonElement value = k.getValue();
				// A keyframe object contributes only its post value; without post, channel gets
				// null and returns the default.
				if (value.isJsonObject()) value = value.getAsJsonObject().get("post");
				// A key that is not a number throws NumberFormatException, which fails the whole
				// model load.
				keys.put(Float.parseFloat(k.getKey()), channel(value, rotation, scale));
			}
		} else {
			// A bare constant becomes a single key at time 0.
			keys.put(0.0f, channel(json, rotation, scale));
		}
		float[] times = new float[keys.size()];
		Vec3[] values = new Vec3[keys.size()];
		int i = 0;
		for (Map.Entry<Float, Vec3> k : keys.entrySet()) {
			times[i] = k.getKey();
			values[i++] = k.getValue();
		}
		return new Track(times, values);
	}

	private static Vec3 channel(JsonElement value, boolean rotation, boolean scale) {
		// A missing value defaults to 1 for scale and 0 otherwise, so an absent scale key leaves
		// size unchanged.
		if (value == null) return scale ? Vec3.ONE : Vec3.ZERO;
		if (value.isJsonPrimitive()) {
			// A single number applies to all three axes; a non-number primitive gives the default
			// on every axis.
			float f = value.getAsJsonPrimitive().isNumber() ? value.getAsFloat() : (scale ? 1.0f : 0.0f);
			return new Vec3(f, f, f);
		}
		JsonArray a = value.getAsJsonArray();
		Vec3 v = new Vec3(element(a, 0), element(a, 1), element(a, 2));
		// A value that is neither a primitive nor an array makes getAsJsonArray throw before this
		// point.
		if (scale) return v;
		return rotation ? mirrorRotation(v) : mirrorPoint(v);
	}

	private static float element(JsonArray array, int index) {
		try {
			// Missing or non-numeric elements read as 0 instead of failing, so [1] gives (1, 0,
			// 0).
			return array.get(index).getAsFloat();
		} catch (RuntimeException ignored) {
			return 0.0f;
		}
	}

	private static Vec3 mirrorPoint(Vec3 v) {
		return new Vec3(-v.x(), v.y(), v.z());
	}

	/**
	 * Mirroring X turns the X and Y rotations around and keeps Z, as PulseModelGeometry does.
	 */
	private static Vec3 mirrorRotation(Vec3 v) {
		return new Vec3(-v.x(), -v.y(), v.z());
	}

	private static Vec3 vec(JsonObject object, String key, Vec3 fallback) {
		JsonElement value = object.get(key);
		// A value that is not an array also falls back, so a bare number where a vector is
		// expected is ignored.
		if (value == null || !value.isJsonArray()) return fallback;
		JsonArray a = value.getAsJsonArray();
		return new Vec3(element(a, 0), element(a, 1), element(a, 2));
	}

	private static float number(JsonObject object, String key, float fallback) {
		JsonElement value = object.get(key);
		// A numeric string such as "2" is not a number primitive here and yields the fallback.
		return value != null && value.isJsonPrimitive() && value.getAsJsonPrimitive().isNumber() ? value.getAsFloat() : fallback;
	}

	private CosmeticModelLoader() {
	}
}
