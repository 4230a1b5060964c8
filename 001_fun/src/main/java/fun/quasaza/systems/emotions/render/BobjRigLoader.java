/*
 * Parses a line-based text rig into a BobjRig. Each line is read into temporary lists: bones with
 * absolute bind matrices, positions carrying named bone weights, UVs, normals, and face corners
 * already split into triangles. A vertex's weights are pruned and normalized by finishWeights when
 * the next v line arrives or the input ends. compile then resolves parent and weight bone names to
 * indices and flattens everything into per-corner arrays, plus one skin-layer tag per triangle. A
 * failure while parsing a line is rethrown as an IOException naming that line.
 */
package fun.quasaza.systems.emotions.render;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import org.joml.Matrix4f;
import org.joml.Vector2f;
import org.joml.Vector3f;

/** Loads the BOBJ subset needed for a skinned rig: armature, vertices, weights, UVs, normals and faces. */
@Environment(EnvType.CLIENT)
public final class BobjRigLoader {
    private BobjRigLoader() {}

    /**
     * Decodes the bytes as UTF-8. The try-with-resources closes the reader and with it the stream,
     * so the caller must not reuse the stream afterwards.
     */
    public static BobjRig load(InputStream stream) throws IOException {
        try (Reader reader = new InputStreamReader(stream, StandardCharsets.UTF_8)) {
            return load(reader);
        }
    }

    /**
     * The output mesh has one vertex per triangle corner rather than one per v line, so a position
     * shared by several faces is duplicated in the compiled arrays.
     */
    public static BobjRig load(Reader source) throws IOException {
        List<ProtoBone> protoBones = new ArrayList<>();
        List<SourceVertex> positions = new ArrayList<>();
        List<Vector2f> textureCoordinates = new ArrayList<>();
        List<Vector3f> normals = new ArrayList<>();
        List<FaceVertex> triangleVertices = new ArrayList<>();
        // Holds the most recent v line so that the vw lines after it attach their weights to that
        // position.
        SourceVertex currentVertex = null;

        // A BufferedReader passed in is used directly instead of being wrapped; in both cases the
        // source is closed when parsing ends.
        try (BufferedReader reader = source instanceof BufferedReader buffered ? buffered : new BufferedReader(source)) {
            String rawLine;
            int lineNumber = 0;
            while ((rawLine = reader.readLine()) != null) {
                lineNumber++;
                // Only trailing whitespace is removed here, so arm_bone is recognized only when it
                // starts in the first column, while other directives and # comments may be
                // indented.
                String line = rawLine.stripTrailing();
                if (line.isBlank() || line.stripLeading().startsWith("#")) continue;
                try {
                    if (line.startsWith("arm_bone ")) {
                        // Splitting on single whitespace characters with limit -1 keeps empty
                        // tokens. In "arm_bone hip  ...", the two spaces yield an empty parent,
                        // which compile treats as a root. Tokens 3 to 5 are skipped, and the 16
                        // matrix values sit at tokens 6 to 21, hence the minimum of 22 tokens.
                        String[] tokens = line.split("\\s", -1);
                        require(tokens.length >= 22, "arm_bone requires name, parent, tail and matrix");
                        // A bone's index is its declaration order, which later becomes its
                        // position in the bone list and the value stored in the mesh's bone index
                        // array.
                        int index = protoBones.size();
                        String name = tokens[1];
                        String parent = tokens[2];
                        float[] values = new float[16];
                        for (int i = 0; i < 16; i++) {
                            values[i] = Float.parseFloat(tokens[6 + i]);
                        }
                        // JOML's set(float[]) reads the values column-major, so the transpose
                        // means the file lists the matrix row by row.
                        Matrix4f bind = new Matrix4f().set(values).transpose();
                        protoBones.add(new ProtoBone(index, name, parent, bind));
                        continue;
                    }
                    String stripped = line.strip();
                    String[] tokens = stripped.split("\\s+");
                    switch (tokens[0]) {
                        case "v" -> {
                            require(tokens.length >= 4, "v requires xyz");
                            // The previous vertex must be finished before it is replaced, because
                            // nothing else would normalize its weights afterwards.
                            finishWeights(currentVertex);
                            currentVertex = new SourceVertex(
                                Float.parseFloat(tokens[1]),
                                Float.parseFloat(tokens[2]),
                                Float.parseFloat(tokens[3])
                            );
                            positions.add(currentVertex);
                        }
                        case "vw" -> {
                            require(currentVertex != null, "vw appears before v");
                            require(tokens.length >= 3, "vw requires bone and weight");
                            float weight = Float.parseFloat(tokens[2]);
                            // Exact zeros are dropped here; weights below .01 are dropped later by
                            // finishWeights.
                            if (weight != 0f) {
                                currentVertex.weights.add(new NamedWeight(tokens[1], weight));
                            }
                        }
                        case "vt" -> {
                            require(tokens.length >= 3, "vt requires uv");
                            textureCoordinates.add(new Vector2f(Float.parseFloat(tokens[1]), Float.parseFloat(tokens[2])));
                        }
                        case "vn" -> {
                            require(tokens.length >= 4, "vn requires xyz");
                            normals.add(new Vector3f(
                                Float.parseFloat(tokens[1]),
                                Float.parseFloat(tokens[2]),
                                Float.parseFloat(tokens[3])
                            ));
                        }
                        // Polygons are fan-triangulated around the first corner: "f a b c d"
                        // yields (a,b,c) and (a,c,d). Indices resolve against the counts read so
                        // far, so a face may only refer to data above it, and negative indices
                        // count back from the current line.
                        case "f" -> {
                            require(tokens.length >= 4, "f requires at least three vertices");
                            FaceVertex first = parseFaceVertex(tokens[1], positions.size(), textureCoordinates.size(), normals.size());
                            FaceVertex previous = parseFaceVertex(tokens[2], positions.size(), textureCoordinates.size(), normals.size());
                            for (int i = 3; i < tokens.length; i++) {
                                FaceVertex next = parseFaceVertex(tokens[i], positions.size(), textureCoordinates.size(), normals.size());
                                triangleVertices.add(first);
                                triangleVertices.add(previous);
                                triangleVertices.add(next);
                                previous = next;
                            }
                        }
                        case "arm_name", "arm_action", "o", "o_arm", "an", "ao", "ag", "kf" -> {
                            // Metadata and animation directives are ignored.
                        }
                        default -> throw new IllegalArgumentException("Unsupported BOBJ directive: " + tokens[0]);
                    }
                } catch (RuntimeException exception) {
                    throw new IOException("Invalid BOBJ rig at line " + lineNumber + ": " + line, exception);
                }
            }
        }
        // The last vertex is never followed by another v line, so its weights are finished here.
        finishWeights(currentVertex);
        // These checks run outside the per-line catch, so they surface as IllegalArgumentException
        // rather than IOException.
        require(!protoBones.isEmpty(), "BOBJ rig has no armature");
        require(!positions.isEmpty(), "BOBJ rig has no vertices");
        require(!triangleVertices.isEmpty(), "BOBJ rig has no faces");
        return compile(protoBones, positions, textureCoordinates, normals, triangleVertices);
    }

    private static BobjRig compile(
        List<ProtoBone> protoBones,
        List<SourceVertex> positions,
        List<Vector2f> textureCoordinates,
        List<Vector3f> normals,
        List<FaceVertex> triangleVertices
    ) throws IOException {
        // Parents are looked up in a map of all bones, so a child may be declared before its
        // parent; a repeated name is rejected here.
        Map<String, ProtoBone> bonesByName = new LinkedHashMap<>();
        for (ProtoBone bone : protoBones) {
            if (bonesByName.put(bone.name, bone) != null) {
                throw new IOException("Duplicate BOBJ bone: " + bone.name);
            }
        }

        List<BobjRig.Bone> bones = new ArrayList<>(protoBones.size());
        for (ProtoBone bone : protoBones) {
            int parentIndex = -1;
            Matrix4f relativeBind = new Matrix4f(bone.bind);
            // An empty parent marks a root, which keeps parentIndex -1 and uses its absolute bind
            // as its relative bind.
            if (!bone.parent.isEmpty()) {
                ProtoBone parent = bonesByName.get(bone.parent);
                if (parent == null) {
                    throw new IOException("Missing parent bone '" + bone.parent + "' for " + bone.name);
                }
                parentIndex = parent.index;
                // Computes inverse(parentBind) * bind, which is the bone's bind expressed in its
                // parent's space; when the parent's bind is the identity, this equals the bone's
                // own bind.
                relativeBind.set(parent.bind).invert().mul(bone.bind);
            }
            bones.add(new BobjRig.Bone(
                bone.index,
                bone.name,
                parentIndex,
                new Matrix4f(bone.bind).invert(),
                relativeBind
            ));
        }
        // The list is ordered by declaration index, so the bone at list position n has index n.
        bones.sort(Comparator.comparingInt(bone -> bone.index));

        Map<String, Integer> resolvedBoneIndices = new HashMap<>();
        for (BobjRig.Bone bone : bones) {
            resolvedBoneIndices.put(bone.name, bone.index);
        }

        // Each face step adds exactly three corners, so vertexCount is a multiple of 3 and
        // vertexCount / 3 counts the triangles.
        int vertexCount = triangleVertices.size();
        float[] compiledPositions = new float[vertexCount * 3];
        float[] compiledUvs = new float[vertexCount * 2];
        float[] compiledNormals = new float[vertexCount * 3];
        float[] compiledWeights = new float[vertexCount * 4];
        int[] compiledBoneIndices = new int[vertexCount * 4];
        BobjRig.SkinLayer[] compiledSkinLayers = new BobjRig.SkinLayer[vertexCount / 3];

        // Unused influence slots keep bone index -1 together with weight 0.
        Arrays.fill(compiledBoneIndices, -1);
        for (int i = 0; i < vertexCount; i++) {
            FaceVertex faceVertex = triangleVertices.get(i);
            SourceVertex position = positions.get(faceVertex.position);
            int positionOffset = i * 3;
            compiledPositions[positionOffset] = position.x;
            compiledPositions[positionOffset + 1] = position.y;
            compiledPositions[positionOffset + 2] = position.z;

            // A corner without a UV index keeps (0, 0).
            if (faceVertex.texture >= 0) {
                Vector2f uv = textureCoordinates.get(faceVertex.texture);
                compiledUvs[i * 2] = uv.x;
                // Flip V into Minecraft's top-down texture space.
                compiledUvs[i * 2 + 1] = 1f - uv.y;
            }
            if (faceVertex.normal >= 0) {
                Vector3f normal = normals.get(faceVertex.normal);
                compiledNormals[positionOffset] = normal.x;
                compiledNormals[positionOffset + 1] = normal.y;
                compiledNormals[positionOffset + 2] = normal.z;
            } else {
                // A corner without a normal index gets the default normal (0, 1, 0).
                compiledNormals[positionOffset + 1] = 1f;
            }

            // Only the first four weights in file order are kept, not the four largest. A weight
            // naming an unknown bone leaves its slot empty without renormalizing, so the weights
            // (hip .5, ghost .5) compile to a total of .5.
            int influenceCount = Math.min(4, position.weights.size());
            for (int slot = 0; slot < influenceCount; slot++) {
                NamedWeight namedWeight = position.weights.get(slot);
                Integer boneIndex = resolvedBoneIndices.get(namedWeight.bone);
                if (boneIndex != null) {
                    compiledWeights[i * 4 + slot] = namedWeight.weight;
                    compiledBoneIndices[i * 4 + slot] = boneIndex;
                }
            }
        }

        for (int triangle = 0; triangle < compiledSkinLayers.length; triangle++) {
            compiledSkinLayers[triangle] = classifySkinLayer(compiledUvs, triangle);
        }
        return new BobjRig(
            bones,
            new BobjRig.Mesh(
                compiledPositions,
                compiledUvs,
                compiledNormals,
                compiledWeights,
                compiledBoneIndices,
                compiledSkinLayers
            )
        );
    }

    /**
     * Averages the three already-flipped corner UVs and scales the result to a 64 by 64 pixel
     * grid. For example, a centroid of u=.75, v=.1 gives pixel (48, 6.4), which is HAT. A centroid
     * at pixel (20, 40) is JACKET, and x of 56 or more in the 32 to 48 row band falls through to
     * BASE.
     */
    private static BobjRig.SkinLayer classifySkinLayer(float[] uvs, int triangle) {
        int firstVertex = triangle * 3;
        float u = 0f;
        float v = 0f;
        for (int corner = 0; corner < 3; corner++) {
            int uvOffset = (firstVertex + corner) * 2;
            u += uvs[uvOffset];
            v += uvs[uvOffset + 1];
        }

        float pixelX = u / 3f * 64f;
        float pixelY = v / 3f * 64f;

        if (pixelY < 16f && pixelX >= 32f) {
            return BobjRig.SkinLayer.HAT;
        }
        if (pixelY >= 32f && pixelY < 48f) {
            if (pixelX < 16f) return BobjRig.SkinLayer.RIGHT_PANTS;
            if (pixelX < 40f) return BobjRig.SkinLayer.JACKET;
            if (pixelX < 56f) return BobjRig.SkinLayer.RIGHT_SLEEVE;
        }
        if (pixelY >= 48f) {
            if (pixelX < 16f) return BobjRig.SkinLayer.LEFT_PANTS;
            if (pixelX >= 48f) return BobjRig.SkinLayer.LEFT_SLEEVE;
        }
        return BobjRig.SkinLayer.BASE;
    }

    /**
     * Accepts "p", "p/t", "p//n" and "p/t/n". A texture or normal part that is absent or empty
     * becomes -1.
     */
    private static FaceVertex parseFaceVertex(String token, int positions, int textures, int normals) {
        String[] indices = token.split("/", -1);
        int position = resolveObjIndex(indices[0], positions);
        int texture = indices.length > 1 && !indices[1].isEmpty()
            ? resolveObjIndex(indices[1], textures)
            : -1;
        int normal = indices.length > 2 && !indices[2].isEmpty()
            ? resolveObjIndex(indices[2], normals)
            : -1;
        return new FaceVertex(position, texture, normal);
    }

    /**
     * Converts a one-based index to zero-based, with negatives counting back from the end. With
     * size 10, 3 gives 2 and -1 gives 9; 0 gives 10 and is rejected, as is 11.
     */
    private static int resolveObjIndex(String token, int size) {
        int objIndex = Integer.parseInt(token);
        int resolved = objIndex > 0 ? objIndex - 1 : size + objIndex;
        if (resolved < 0 || resolved >= size) {
            throw new IllegalArgumentException("OBJ index out of range: " + objIndex);
        }
        return resolved;
    }

    /**
     * Removes weights below .01, including negative ones, then rescales the rest to sum to 1. For
     * example, (.3, .3, .005) becomes (.5, .5). If nothing remains, the total is 0 and no division
     * happens. The flag makes any repeat call a no-op.
     */
    private static void finishWeights(SourceVertex vertex) {
        if (vertex == null || vertex.weightsFinished) return;
        vertex.weights.removeIf(weight -> weight.weight < .01f);
        float total = 0f;
        for (NamedWeight weight : vertex.weights) {
            total += weight.weight;
        }
        if (total > 0f && total != 1f) {
            for (NamedWeight weight : vertex.weights) {
                weight.weight /= total;
            }
        }
        vertex.weightsFinished = true;
    }

    private static void require(boolean condition, String message) {
        if (!condition) throw new IllegalArgumentException(message);
    }

    /**
     * bind is the absolute matrix from the file; parent is the raw parent name and is empty for a
     * root.
     */
    private record ProtoBone(int index, String name, String parent, Matrix4f bind) {}
    /**
     * Zero-based indices into the parsed lists, with -1 for a missing texture or normal.
     */
    private record FaceVertex(int position, int texture, int normal) {}

    /**
     * The weight list stays mutable until finishWeights sets weightsFinished.
     */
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
         * This field is not final because finishWeights rescales it in place.
         */
        float weight;

        NamedWeight(String bone, float weight) {
            this.bone = bone;
            this.weight = weight;
        }
    }
}
