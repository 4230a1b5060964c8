/*
 * Turns a prop's OBJ text, extended with per-vertex bone weight lines, into flat per-corner arrays
 * and draws it skinned by a pose. parse reads v, vw, vt, vn and f lines in order, fan-triangulates
 * each face and expands every triangle corner into its own slot in positions, uvs, normals and
 * four weight/bone pairs, so all arrays share one corner index. render walks those corners, blends
 * each position and normal through the pose's skinning matrices for up to four bones, converts
 * them into the drawing space and emits them to the vertex consumer.
 */
package fun.quasaza.systems.emotions.render;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_4587;
import net.minecraft.class_4588;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector2f;
import org.joml.Vector3f;
import org.joml.Vector4f;

@Environment(EnvType.CLIENT)
final class BobjPropMesh {
    /**
     * Equals 1.5; emitVertex writes y as this value minus the skinned y, so a y of 0 maps to 1.5
     * and a y of 1.5 maps to 0.
     */
    private static final float MINECRAFT_MODEL_FLOOR_Y = 24.0f / 16.0f;

    /**
     * Indexed by corner: positions and normals take 3 floats per corner, uvs take 2, and weights
     * and bones take 4 slots each, with unused slots left at 0 and null.
     */
    private final float[] positions;
    private final float[] uvs;
    private final float[] normals;
    private final float[] weights;
    private final String[] bones;

    private BobjPropMesh(float[] positions, float[] uvs, float[] normals, float[] weights, String[] bones) {
        this.positions = positions;
        this.uvs = uvs;
        this.normals = normals;
        this.weights = weights;
        this.bones = bones;
    }

    static BobjPropMesh parse(String source) {
        List<SourceVertex> sourceVertices = new ArrayList<>();
        List<Vector2f> sourceUvs = new ArrayList<>();
        List<Vector3f> sourceNormals = new ArrayList<>();
        List<FaceVertex> triangles = new ArrayList<>();
        SourceVertex current = null;

        // \R splits on any line-break form, and the -1 limit keeps trailing empty lines so that
        // lineIndex + 1 stays the real line number in errors.
        String[] lines = source.split("\\R", -1);
        for (int lineIndex = 0; lineIndex < lines.length; lineIndex++) {
            String line = lines[lineIndex].trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            String[] tokens = line.split("\\s+");
            try {
                switch (tokens[0]) {
                    case "v" -> {
                        require(tokens.length >= 4, "v requires xyz");
                        // A vertex's weights arrive on the vw lines after its v line, so the
                        // previous vertex's weights are finalized only once the next v starts.
                        finishWeights(current);
                        current = new SourceVertex(
                                Float.parseFloat(tokens[1]),
                                Float.parseFloat(tokens[2]),
                                Float.parseFloat(tokens[3])
                        );
                        sourceVertices.add(current);
                    }
                    case "vw" -> {
                        require(current != null, "vw appears before v");
                        require(tokens.length >= 3, "vw requires bone and weight");
                        float weight = Float.parseFloat(tokens[2]);
                        // Zero weights are dropped at once; small and negative ones are removed
                        // later by finishWeights.
                        if (weight != 0.0f) current.weights.add(new NamedWeight(tokens[1], weight));
                    }
                    case "vt" -> {
                        require(tokens.length >= 3, "vt requires uv");
                        sourceUvs.add(new Vector2f(Float.parseFloat(tokens[1]), Float.parseFloat(tokens[2])));
                    }
                    case "vn" -> {
                        require(tokens.length >= 4, "vn requires xyz");
                        sourceNormals.add(new Vector3f(
                                Float.parseFloat(tokens[1]),
                                Float.parseFloat(tokens[2]),
                                Float.parseFloat(tokens[3])
                        ));
                    }
                    case "f" -> {
                        require(tokens.length >= 4, "f requires at least three vertices");
                        // Indices resolve against what has been read so far, so a face can only
                        // point at earlier v, vt and vn lines.
                        FaceVertex first = parseFaceVertex(tokens[1], sourceVertices.size(), sourceUvs.size(), sourceNormals.size());
                        FaceVertex previous = parseFaceVertex(tokens[2], sourceVertices.size(), sourceUvs.size(), sourceNormals.size());
                        // Fan triangulation around the first corner: f a b c d gives triangles
                        // (a,b,c) and (a,c,d), which keeps the source winding.
                        for (int i = 3; i < tokens.length; i++) {
                            FaceVertex next = parseFaceVertex(tokens[i], sourceVertices.size(), sourceUvs.size(), sourceNormals.size());
                            triangles.add(first);
                            triangles.add(previous);
                            triangles.add(next);
                            previous = next;
                        }
                    }
                    default -> throw new IllegalArgumentException("Unsupported prop OBJ directive: " + tokens[0]);
                }
            } catch (RuntimeException exception) {
                throw new IllegalArgumentException("Invalid Pulse prop OBJ at line " + (lineIndex + 1) + ": " + line, exception);
            }
        }
        // The last vertex has no following v line to trigger its weight cleanup.
        finishWeights(current);
        require(!triangles.isEmpty(), "Pulse prop OBJ has no faces");

        // Corners are not shared: each triangle gets three entries, so a quad face becomes six.
        int vertexCount = triangles.size();
        float[] positions = new float[vertexCount * 3];
        float[] uvs = new float[vertexCount * 2];
        float[] normals = new float[vertexCount * 3];
        float[] weights = new float[vertexCount * 4];
        String[] bones = new String[vertexCount * 4];
        for (int i = 0; i < vertexCount; i++) {
            FaceVertex face = triangles.get(i);
            SourceVertex vertex = sourceVertices.get(face.position);
            int positionOffset = i * 3;
            positions[positionOffset] = vertex.x;
            positions[positionOffset + 1] = vertex.y;
            positions[positionOffset + 2] = vertex.z;
            if (face.uv >= 0) {
                Vector2f uv = sourceUvs.get(face.uv);
                uvs[i * 2] = uv.x;
                // V is flipped, e.g. 0.25 becomes 0.75; corners without a uv index keep 0,0.
                uvs[i * 2 + 1] = 1.0f - uv.y;
            }
            if (face.normal >= 0) {
                Vector3f normal = sourceNormals.get(face.normal);
                normals[positionOffset] = normal.x;
                normals[positionOffset + 1] = normal.y;
                normals[positionOffset + 2] = normal.z;
            } else {
                // Without a normal index the corner gets (0,0,1).
                normals[positionOffset + 2] = 1.0f;
            }
            // Only the first four weights in file order survive. They were normalized over all of
            // the vertex's weights, so dropping extras leaves a sum below 1, which render divides
            // out.
            for (int slot = 0; slot < Math.min(4, vertex.weights.size()); slot++) {
                NamedWeight weight = vertex.weights.get(slot);
                weights[i * 4 + slot] = weight.factor;
                bones[i * 4 + slot] = weight.bone;
            }
        }
        return new BobjPropMesh(positions, uvs, normals, weights, bones);
    }

    void render(BobjRig.Pose pose, class_4587 matrices, class_4588 vertices, int light, int overlay, float alpha) {
        // Normal matrices are built lazily per bone name and reused for every later corner in this
        // call.
        Map<String, Matrix3f> normalMatrices = new HashMap<>();
        class_4587.class_4665 entry = matrices.method_23760();
        Vector4f transformedPosition = new Vector4f();
        Vector3f transformedNormal = new Vector3f();
        Vector3f finalNormal = new Vector3f();
        // Alpha is clamped to 0..1 and then scaled, e.g. 0.5 gives round(127.5) = 128.
        int alphaByte = Math.round(Math.max(0.0f, Math.min(1.0f, alpha)) * 255.0f);

        for (int vertexIndex = 0; vertexIndex < positions.length / 3; vertexIndex++) {
            int positionOffset = vertexIndex * 3;
            int weightOffset = vertexIndex * 4;
            float sumX = 0.0f;
            float sumY = 0.0f;
            float sumZ = 0.0f;
            float sumW = 0.0f;
            float normalX = 0.0f;
            float normalY = 0.0f;
            float normalZ = 0.0f;
            for (int slot = 0; slot < 4; slot++) {
                float weight = weights[weightOffset + slot];
                String boneName = bones[weightOffset + slot];
                // Empty slots and bones the pose does not know are skipped and add nothing to
                // either sum.
                if (weight <= 0.0f || boneName == null) continue;
                Matrix4f skinning = pose.skinningMatrixView(boneName);
                if (skinning == null) continue;
                transformedPosition.set(positions[positionOffset], positions[positionOffset + 1], positions[positionOffset + 2], 1.0f);
                skinning.transform(transformedPosition);
                sumX += transformedPosition.x * weight;
                sumY += transformedPosition.y * weight;
                sumZ += transformedPosition.z * weight;
                // With skinning matrices that keep w at 1, sumW equals the total weight actually
                // applied. For example, with weights 0.5 and 0.5 where one bone is missing, sumW
                // is 0.5, and the division below restores the other bone's full position.
                sumW += transformedPosition.w * weight;
                transformedNormal.set(normals[positionOffset], normals[positionOffset + 1], normals[positionOffset + 2]);
                // new Matrix3f(Matrix4f) takes the upper-left 3x3, so translation is left out of
                // the normal. Normals are not divided by sumW because they are normalized
                // afterwards.
                normalMatrices.computeIfAbsent(boneName, ignored -> new Matrix3f(skinning)).transform(transformedNormal);
                normalX += transformedNormal.x * weight;
                normalY += transformedNormal.y * weight;
                normalZ += transformedNormal.z * weight;
            }
            // When no bone applied, the rest position and normal from the file are used unskinned.
            if (sumW <= 0.0000001f) {
                sumX = positions[positionOffset];
                sumY = positions[positionOffset + 1];
                sumZ = positions[positionOffset + 2];
                normalX = normals[positionOffset];
                normalY = normals[positionOffset + 1];
                normalZ = normals[positionOffset + 2];
            } else {
                sumX /= sumW;
                sumY /= sumW;
                sumZ /= sumW;
            }
            // Y and Z are negated to match the flips that emitVertex applies to positions; a
            // near-zero result falls back to (0,0,-1).
            finalNormal.set(normalX, -normalY, -normalZ);
            if (finalNormal.lengthSquared() > 0.0000000001f) {
                finalNormal.normalize();
            } else {
                finalNormal.set(0.0f, 0.0f, -1.0f);
            }
            int uvOffset = vertexIndex * 2;
            emitVertex(vertices, entry, sumX, sumY, sumZ, uvs[uvOffset], uvs[uvOffset + 1], finalNormal, light, overlay, alphaByte);
            // The third corner of each triangle is sent twice, so every triangle yields four
            // emitted vertices.
            if (vertexIndex % 3 == 2) {
                emitVertex(vertices, entry, sumX, sumY, sumZ, uvs[uvOffset], uvs[uvOffset + 1], finalNormal, light, overlay, alphaByte);
            }
        }
    }

    private static void emitVertex(
            class_4588 vertices,
            class_4587.class_4665 entry,
            float x, float y, float z, float u, float v, Vector3f normal,
            int light, int overlay, int alphaByte
    ) {
        // Position goes in with y measured down from the floor constant and z negated, followed by
        // white with the given alpha, then the uv, overlay, light and normal, in that order.
        vertices.method_56824(entry, x, MINECRAFT_MODEL_FLOOR_Y - y, -z)
                .method_1336(255, 255, 255, alphaByte)
                .method_22913(u, v)
                .method_22922(overlay)
                .method_60803(light)
                .method_60831(entry, normal.x, normal.y, normal.z);
    }

    /**
     * Nine floats per triangle: three corners of xyz.
     */
    int triangleCount() { return positions.length / 9; }

    private static FaceVertex parseFaceVertex(String token, int positions, int uvs, int normals) {
        String[] parts = token.split("/", -1);
        int position = resolveIndex(parts[0], positions);
        int uv = parts.length > 1 && !parts[1].isEmpty() ? resolveIndex(parts[1], uvs) : -1;
        int normal = parts.length > 2 && !parts[2].isEmpty() ? resolveIndex(parts[2], normals) : -1;
        return new FaceVertex(position, uv, normal);
    }

    /**
     * OBJ indices are 1-based and negative ones count back from the end: with size 5, 2 gives 1,
     * -1 gives 4, and 0 gives 5, which is out of range.
     */
    private static int resolveIndex(String token, int size) {
        int index = Integer.parseInt(token);
        int resolved = index > 0 ? index - 1 : size + index;
        if (resolved < 0 || resolved >= size) throw new IllegalArgumentException("OBJ index out of range: " + index);
        return resolved;
    }

    /**
     * Example: weights 0.6, 0.3 and 0.005 lose the last one (below 0.01), total 0.9, and become
     * about 0.667 and 0.333. The flag stops a second call from rescaling.
     */
    private static void finishWeights(SourceVertex vertex) {
        if (vertex == null || vertex.weightsFinished) return;
        vertex.weights.removeIf(weight -> weight.factor < 0.01f);
        float total = 0.0f;
        for (NamedWeight weight : vertex.weights) total += weight.factor;
        // A vertex with no remaining weights is left empty and later renders unskinned.
        if (total > 0.0f && total != 1.0f) {
            for (NamedWeight weight : vertex.weights) weight.factor /= total;
        }
        vertex.weightsFinished = true;
    }

    private static void require(boolean condition, String message) {
        if (!condition) throw new IllegalArgumentException(message);
    }

    /**
     * Zero-based indices into the source lists, with -1 when a face corner omits its uv or normal.
     */
    private record FaceVertex(int position, int uv, int normal) {}

    private static final class SourceVertex {
        final float x;
        final float y;
        final float z;
        final List<NamedWeight> weights = new ArrayList<>();
        boolean weightsFinished;

        SourceVertex(float x, float y, float z) {
            this.x = x;
            this.y = y;
            this.z = z;
        }
    }

    private static final class NamedWeight {
        final String bone;
        /**
         * Not final because finishWeights rescales it in place.
         */
        float factor;

        NamedWeight(String bone, float factor) {
            this.bone = bone;
            this.factor = factor;
        }
    }
}
