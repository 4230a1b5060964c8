/*
 * Measures the axis-aligned bounds of cosmetic models from their JSON bone geometry and caches the
 * result per id and pet flag. bounds() checks the cache and, on a miss, loads the model resource
 * named by PulseCosmeticBridge. measure builds a root matrix, and walk then recurses from each
 * parentless bone into its children by name, composing pivot rotations. accumulate transforms the
 * eight corners of every cube into an Accumulator that keeps running minima and maxima. A failed
 * measurement is cached as a sentinel, so the model is read once and every later call returns
 * null.
 */
package fun.quasaza.systems.cosmetic.pulse;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector4f;

/** Cached bounds of Pulse cosmetic models, measured from their bone geometry. */
public final class PulseModelGeometry {
    /**
     * Extents in model space after the root transform. usable needs a height above 0.0001 and at
     * least one horizontal extent above it, so a model with zero height is rejected.
     */
    public record Bounds(float minX, float minY, float minZ, float maxX, float maxY, float maxZ) {
        public float width() { return this.maxX - this.minX; }
        public float height() { return this.maxY - this.minY; }
        public float depth() { return this.maxZ - this.minZ; }
        public float centerX() { return (this.minX + this.maxX) * 0.5f; }
        public float centerY() { return (this.minY + this.maxY) * 0.5f; }
        public float centerZ() { return (this.minZ + this.maxZ) * 0.5f; }
        public boolean usable() { return this.height() > 0.0001f && Math.max(this.width(), this.depth()) > 0.0001f; }
    }

    /**
     * computeIfAbsent on a ConcurrentHashMap runs the measurement at most once per key, even when
     * calls overlap.
     */
    private static final Map<Long, Bounds> CACHE = new ConcurrentHashMap<>();
    /**
     * Stands in for a failed measurement because a null from computeIfAbsent stores nothing and
     * would cause a re-measure on every call; it is recognised by identity.
     */
    private static final Bounds MISSING = new Bounds(0f, 0f, 0f, 0f, 0f, 0f);
    /**
     * Also ends recursion when bones form a name cycle, such as a bone listing itself as its
     * parent.
     */
    private static final int MAX_BONE_DEPTH = 64;

    private PulseModelGeometry() {}

    public static Bounds bounds(int pulseId, boolean physicalPet) {
        if (pulseId < 0) return null;
        // Id in the upper bits, flag in bit 0: id 5 as a pet gives 11 and otherwise gives 10, so
        // every non-negative id gets two distinct keys.
        long key = ((long) pulseId << 1) | (physicalPet ? 1L : 0L);
        Bounds result = CACHE.computeIfAbsent(key, ignored -> {
            Bounds measured = measure(pulseId, physicalPet);
            return measured == null ? MISSING : measured;
        });
        return result == MISSING ? null : result;
    }

    /**
     * Entry point for raw JSON that skips the cache. Blank text, a non-object root or a parse
     * failure returns null.
     */
    public static Bounds measure(String modelJson, boolean physicalPet) {
        if (modelJson == null || modelJson.isBlank()) return null;
        try {
            JsonElement parsed = JsonParser.parseString(modelJson);
            return parsed.isJsonObject() ? measure(parsed.getAsJsonObject(), physicalPet) : null;
        } catch (RuntimeException ignored) {
            return null;
        }
    }

    private static Bounds measure(int pulseId, boolean physicalPet) {
        JsonObject model = readModel(pulseId);
        return model == null ? null : measure(model, physicalPet);
    }

    /**
     * A physical pet is turned 180° about Z, rotated by yaw, pitch and roll in degrees, and
     * scaled. It is then turned 180° about Y and mirrored in Y around the root pivot, so it flips
     * in place. Other models are first offset by their x, y and z fields. JOML appends each call
     * on the right, so the last transform listed acts on points first.
     */
    private static Bounds measure(JsonObject model, boolean physicalPet) {
        JsonArray bones = bones(model);
        if (bones == null || bones.isEmpty()) return null;

        Matrix4f root = new Matrix4f();
        float scale = number(model, "scale", 1f);
        float yaw = number(model, "yaw", 0f);
        float pitch = number(model, "pitch", 0f);
        float roll = number(model, "roll", 0f);
        if (physicalPet) {
            // Pivot of the first parentless bone, already converted to blocks by pivot().
            Vector3f pivot = rootPivot(bones);
            root.rotateZ((float) Math.PI)
                .rotateY(radians(yaw))
                .rotateX(radians(pitch))
                .rotateZ(radians(roll))
                .scale(scale)
                .translate(pivot.x, pivot.y, pivot.z)
                .rotateY((float) Math.PI)
                .scale(1f, -1f, 1f)
                .translate(-pivot.x, -pivot.y, -pivot.z);
        } else {
            root.translate(number(model, "x", 0f), number(model, "y", 0f), number(model, "z", 0f))
                .rotateY(radians(yaw))
                .rotateX(radians(pitch))
                .rotateZ(radians(roll))
                .scale(scale);
        }

        Accumulator accumulator = new Accumulator();
        // Only parentless bones start a walk, so a bone whose parent name matches no bone is never
        // measured.
        for (JsonObject rootBone : roots(bones)) walk(rootBone, bones, root, accumulator, 0);
        // Null when no cube reached the accumulator, for example when no bone has cubes.
        return accumulator.result();
    }

    /**
     * The bone matrix is parent × T(pivot) · Rz · Ry · Rx · T(−pivot), so the bone turns about its
     * pivot and children inherit that turn. Bones deeper than 64 levels are dropped with their
     * subtrees.
     */
    private static void walk(JsonObject bone, JsonArray bones, Matrix4f parent, Accumulator accumulator, int depth) {
        if (depth > MAX_BONE_DEPTH) return;
        Vector3f pivot = pivot(bone);
        Vector3f rotation = rotation(bone);
        Matrix4f transform = new Matrix4f(parent)
            .translate(pivot.x, pivot.y, pivot.z)
            .rotateZ(rotation.z)
            .rotateY(rotation.y)
            .rotateX(rotation.x)
            .translate(-pivot.x, -pivot.y, -pivot.z);

        JsonElement cubes = bone.get("cubes");
        if (cubes != null && cubes.isJsonArray()) {
            for (JsonElement cube : cubes.getAsJsonArray()) {
                if (cube.isJsonObject()) accumulate(cube.getAsJsonObject(), transform, accumulator);
            }
        }
        // Children are found by scanning the whole array. A bone without a name has no children,
        // and bones that share a name all get the same children.
        for (JsonObject child : children(bones, name(bone))) walk(child, bones, transform, accumulator, depth + 1);
    }

    /**
     * Cube rotation is mirrored like bone rotation: X and Y are negated, Z is kept. The pivot
     * defaults to the origin. Inflate grows each face outward.
     */
    private static void accumulate(JsonObject cube, Matrix4f parent, Accumulator accumulator) {
        float[] origin = floats(cube, "origin", new float[] {0f, 0f, 0f});
        float[] size = floats(cube, "size", new float[] {1f, 1f, 1f});
        float[] pivot = floats(cube, "pivot", origin);
        float[] rotation = floats(cube, "rotation", new float[] {0f, 0f, 0f});
        float inflate = number(cube, "inflate", 0f);
        Matrix4f transform = new Matrix4f(parent)
            .translate(-pivot[0] / 16f, pivot[1] / 16f, pivot[2] / 16f)
            .rotateZ(radians(rotation[2]))
            .rotateY(radians(-rotation[1]))
            .rotateX(radians(-rotation[0]))
            .translate(pivot[0] / 16f, -pivot[1] / 16f, -pivot[2] / 16f);

        // X is mirrored, so the box spans −(origin+size) to −origin. With origin (2,0,0), size
        // (4,8,4) and no inflate, X runs from −0.375 to −0.125 and Y from 0 to 0.5.
        float minX = -(origin[0] + size[0] + inflate) / 16f;
        float maxX = (-origin[0] + inflate) / 16f;
        float minY = (origin[1] - inflate) / 16f;
        float maxY = (origin[1] + size[1] + inflate) / 16f;
        float minZ = (origin[2] - inflate) / 16f;
        float maxZ = (origin[2] + size[2] + inflate) / 16f;
        // Bit 0 picks X, bit 1 picks Y and bit 2 picks Z. Transforming all eight corners captures
        // the full extent of a rotated box. w=1 lets translations apply.
        for (int corner = 0; corner < 8; corner++) {
            Vector4f point = new Vector4f((corner & 1) == 0 ? minX : maxX, (corner & 2) == 0 ? minY : maxY, (corner & 4) == 0 ? minZ : maxZ, 1f);
            transform.transform(point);
            accumulator.add(point.x, point.y, point.z);
        }
    }

    /**
     * Any failure returns null: the bridge throwing, a blank name, a missing resource, an I/O
     * error or bad JSON. The name is resolved from the class-loader root.
     */
    private static JsonObject readModel(int pulseId) {
        String resource;
        try { resource = PulseCosmeticBridge.modelResource(pulseId); }
        catch (RuntimeException ignored) { return null; }
        if (resource == null || resource.isBlank()) return null;
        try (InputStream stream = PulseModelGeometry.class.getClassLoader().getResourceAsStream(resource)) {
            if (stream == null) return null;
            JsonElement parsed = JsonParser.parseReader(new InputStreamReader(stream, StandardCharsets.UTF_8));
            return parsed.isJsonObject() ? parsed.getAsJsonObject() : null;
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * Path is model → "model" → "minecraft:geometry"[0] → "bones". Only the first geometry entry
     * is used.
     */
    private static JsonArray bones(JsonObject model) {
        JsonObject geometry = object(model, "model");
        JsonElement wrapped = geometry == null ? null : geometry.get("minecraft:geometry");
        if (wrapped == null || !wrapped.isJsonArray() || wrapped.getAsJsonArray().isEmpty()) return null;
        JsonElement first = wrapped.getAsJsonArray().get(0);
        if (!first.isJsonObject()) return null;
        JsonElement values = first.getAsJsonObject().get("bones");
        return values != null && values.isJsonArray() ? values.getAsJsonArray() : null;
    }

    private static List<JsonObject> roots(JsonArray bones) {
        List<JsonObject> result = new ArrayList<>();
        for (JsonElement element : bones) {
            if (!element.isJsonObject()) continue;
            JsonObject bone = element.getAsJsonObject();
            // Only the presence of the key counts, so a bone with a null or non-string parent is
            // not a root. children() skips it too, so it is never visited.
            if (!bone.has("parent")) result.add(bone);
        }
        return result;
    }

    private static List<JsonObject> children(JsonArray bones, String parentName) {
        List<JsonObject> result = new ArrayList<>();
        if (parentName == null) return result;
        for (JsonElement element : bones) {
            if (!element.isJsonObject()) continue;
            JsonObject bone = element.getAsJsonObject();
            JsonElement parent = bone.get("parent");
            if (parent != null && parent.isJsonPrimitive() && parentName.equals(parent.getAsString())) result.add(bone);
        }
        return result;
    }

    private static Vector3f rootPivot(JsonArray bones) {
        List<JsonObject> roots = roots(bones);
        return roots.isEmpty() ? new Vector3f() : pivot(roots.get(0));
    }

    /**
     * Converts pixels to blocks and negates X to match the cube mirroring: pivot [8,4,0] becomes
     * (−0.5, 0.25, 0).
     */
    private static Vector3f pivot(JsonObject bone) {
        float[] value = floats(bone, "pivot", new float[] {0f, 0f, 0f});
        return new Vector3f(-value[0] / 16f, value[1] / 16f, value[2] / 16f);
    }

    private static Vector3f rotation(JsonObject bone) {
        float[] value = floats(bone, "rotation", new float[] {0f, 0f, 0f});
        // Degrees to radians, with X and Y negated like the cube rotations.
        return new Vector3f(radians(-value[0]), radians(-value[1]), radians(value[2]));
    }

    private static String name(JsonObject bone) {
        JsonElement value = bone.get("name");
        return value != null && value.isJsonPrimitive() ? value.getAsString() : null;
    }

    private static JsonObject object(JsonObject object, String key) {
        JsonElement value = object == null ? null : object.get(key);
        return value != null && value.isJsonObject() ? value.getAsJsonObject() : null;
    }

    /**
     * A missing key, an object or array, or a non-numeric string such as "abc" (which throws) all
     * yield the fallback.
     */
    private static float number(JsonObject object, String key, float fallback) {
        try {
            JsonElement value = object.get(key);
            return value != null && value.isJsonPrimitive() ? value.getAsFloat() : fallback;
        } catch (RuntimeException ignored) {
            return fallback;
        }
    }

    /**
     * Copies the fallback, so missing or non-numeric slots keep their default: origin [3] becomes
     * [3,0,0]. Extra elements are ignored. When the key is absent, the fallback array itself is
     * returned.
     */
    private static float[] floats(JsonObject object, String key, float[] fallback) {
        JsonElement value = object.get(key);
        if (value == null || !value.isJsonArray()) return fallback;
        JsonArray array = value.getAsJsonArray();
        float[] result = fallback.clone();
        for (int i = 0; i < Math.min(result.length, array.size()); i++) {
            try { result[i] = array.get(i).getAsFloat(); } catch (RuntimeException ignored) {}
        }
        return result;
    }

    private static float radians(float degrees) { return (float) Math.toRadians(degrees); }

    /**
     * Starts at opposite infinities, so the first point sets both limits. result() is null if
     * nothing was added or if an X coordinate became NaN.
     */
    private static final class Accumulator {
        private float minX = Float.POSITIVE_INFINITY, minY = Float.POSITIVE_INFINITY, minZ = Float.POSITIVE_INFINITY;
        private float maxX = Float.NEGATIVE_INFINITY, maxY = Float.NEGATIVE_INFINITY, maxZ = Float.NEGATIVE_INFINITY;

        void add(float x, float y, float z) {
            this.minX = Math.min(this.minX, x); this.minY = Math.min(this.minY, y); this.minZ = Math.min(this.minZ, z);
            this.maxX = Math.max(this.maxX, x); this.maxY = Math.max(this.maxY, y); this.maxZ = Math.max(this.maxZ, z);
        }

        Bounds result() {
            if (!Float.isFinite(this.minX) || !Float.isFinite(this.maxX)) return null;
            return new Bounds(this.minX, this.minY, this.minZ, this.maxX, this.maxY, this.maxZ);
        }
    }
}
