/*
 * Holds a bone hierarchy and a triangle mesh with up to four bone weights per vertex, evaluates
 * animated poses, and writes the skinned triangles to a vertex consumer. A caller first builds a
 * Pose with evaluate from per-bone transforms and a blend factor. evaluate resolves each bone's
 * parent chain so parent matrices exist before a child uses them. render then deforms every vertex
 * into per-thread scratch arrays and writes each visible triangle as four vertices, with Y and Z
 * flipped. The scratch buffers are reused on each thread, so each render overwrites the previous
 * deformation on that thread.
 */
package fun.quasaza.systems.emotions.render;

import fun.quasaza.systems.emotions.BobjAnimation;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_4587;
import net.minecraft.class_4588;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector4f;

/**
 * Shared skinned BOBJ geometry and reusable armature evaluator.
 */
@Environment(EnvType.CLIENT)
public final class BobjRig {
    /**
     * Deformed Y is subtracted from this when emitting, so a vertex at y=0 lands at 1.5 and one at
     * y=1.5 lands at 0.
     */
    private static final float MINECRAFT_MODEL_FLOOR_Y = 1.5f;

    private final List<Bone> bones;
    private final Map<String, Integer> boneIndices;
    private final Mesh mesh;
    /**
     * One scratch object per thread lets render reuse its arrays instead of allocating on each
     * call; the arrays only ever grow.
     */
    private static final ThreadLocal<DeformationScratch> DEFORMATION_SCRATCH = ThreadLocal.withInitial(DeformationScratch::new);

    /**
     * Pose name lookups use bone.index into arrays ordered like this list, so each bone's index
     * must equal its position in the list.
     */
    BobjRig(List<Bone> bones, Mesh mesh) {
        if (bones.isEmpty()) throw new IllegalArgumentException("BOBJ rig has no bones");
        // Copied so later changes to the caller's list do not reach the rig.
        this.bones = List.copyOf(bones);
        this.mesh = mesh;
        Map<String, Integer> indices = new LinkedHashMap<>();
        for (Bone bone : bones) {
            Integer previous = indices.put(bone.name, bone.index);
            if (previous != null) throw new IllegalArgumentException("Duplicate BOBJ bone: " + bone.name);
        }
        this.boneIndices = Collections.unmodifiableMap(indices);
    }

    public int boneCount() { return bones.size(); }
    /**
     * The Mesh constructor requires whole triangles (positions length divisible by 9), so this
     * division never truncates.
     */
    public int triangleCount() { return mesh.vertexCount() / 3; }
    /**
     * Linear scan over the per-triangle layer tags, one entry per triangle.
     */
    int triangleCount(SkinLayer layer) {
        int count = 0;
        for (SkinLayer triangleLayer : mesh.skinLayers) if (triangleLayer == layer) count++;
        return count;
    }
    /**
     * Names come back in bone list order because the index map is a LinkedHashMap.
     */
    public List<String> boneNames() { return List.copyOf(boneIndices.keySet()); }

    /** Evaluates the armature; bones without a transform keep their bind pose. */
    public Pose evaluate(Map<String, BobjAnimation.BoneTransform> transforms, float blend) {
        // Clamping keeps the blend from overshooting or inverting a transform; 1.7 becomes 1, and
        // -0.2 becomes 0, which leaves every bone in bind pose.
        float clampedBlend = clamp01(blend);
        Matrix4f[] world = new Matrix4f[bones.size()];
        Matrix4f[] skinning = new Matrix4f[bones.size()];
        // 0 = not visited, 1 = on the current parent chain, 2 = finished; this lets evaluateBone
        // skip finished parents and detect cycles.
        byte[] visitState = new byte[bones.size()];

        // Bones may be listed before their parents; the recursion evaluates a parent first, so
        // this loop's order does not matter.
        for (int i = 0; i < bones.size(); i++) evaluateBone(i, transforms, clampedBlend, world, skinning, visitState);
        return new Pose(boneIndices, world, skinning);
    }

    private void evaluateBone(
            int index,
            Map<String, BobjAnimation.BoneTransform> transforms,
            float blend,
            Matrix4f[] world,
            Matrix4f[] skinning,
            byte[] visitState
    ) {
        // Already computed, possibly as some earlier bone's parent.
        if (visitState[index] == 2) return;
        if (visitState[index] == 1) throw new IllegalStateException("Cycle in BOBJ armature at " + bones.get(index).name);
        visitState[index] = 1;

        Bone bone = bones.get(index);
        // Animation is applied on top of the bind transform relative to the parent, in the bone's
        // local space.
        Matrix4f local = new Matrix4f(bone.relativeBind);
        BobjAnimation.BoneTransform transform = transforms.get(bone.name);
        // With no transform or a zero blend the local matrix stays exactly the bind transform.
        if (transform != null && blend > 0.0f) {
            BobjAnimation.Vec3 location = transform.location();
            BobjAnimation.Vec3 rotation = transform.rotation();
            BobjAnimation.Vec3 scale = transform.scale();
            // Translation scales linearly; location (2,0,0) at blend 0.5 moves the bone 1 unit
            // along its local X.
            local.translate(
                    (float) location.x() * blend,
                    (float) location.y() * blend,
                    (float) location.z() * blend
            );
            // JOML post-multiplies, so a vertex is rotated about X first, then Y, then Z; angles
            // are radians, each scaled by blend.
            local.rotateZ((float) rotation.z() * blend);
            local.rotateY((float) rotation.y() * blend);
            local.rotateX((float) rotation.x() * blend);
            // Scale moves from 1 toward the target; a target of 3 at blend 0.5 gives 2, and a
            // target of 0 gives 0.5.
            local.scale(
                    1.0f + ((float) scale.x() - 1.0f) * blend,
                    1.0f + ((float) scale.y() - 1.0f) * blend,
                    1.0f + ((float) scale.z() - 1.0f) * blend
            );
        }
        // The parent's world matrix must be final before it is multiplied in, so the parent is
        // resolved first.
        if (bone.parentIndex >= 0) {
            evaluateBone(bone.parentIndex, transforms, blend, world, skinning, visitState);
            world[index] = new Matrix4f(world[bone.parentIndex]).mul(local);
        } else {
            // A root's local matrix is used directly as its world matrix.
            world[index] = local;
        }
        // Maps bind-pose mesh space to posed space; with no transforms it is the identity whenever
        // inverseBind is the inverse of the bind world matrix.
        skinning[index] = new Matrix4f(world[index]).mul(bone.inverseBind);
        // Marked done only after the parent chain returns, so a bone reached again while still in
        // progress reveals a cycle.
        visitState[index] = 2;
    }

    public void render(Pose pose, class_4587 matrices, class_4588 vertices, int light, int overlay, float alpha) {
        // Draws every skin layer.
        render(pose, matrices, vertices, light, overlay, alpha, SkinLayerVisibility.ALL);
    }

    void render(Pose pose, class_4587 matrices, class_4588 vertices, int light, int overlay, float alpha, SkinLayerVisibility visibility) {
        // The skinning array holds one matrix per bone, so its length must match this rig's bone
        // count.
        if (pose.skinning.length != bones.size()) throw new IllegalArgumentException("Pose belongs to a different BOBJ rig");
        // Alpha 0.5 becomes round(127.5) = 128.
        int alphaByte = Math.round(clamp01(alpha) * 255.0f);
        DeformationScratch scratch = DEFORMATION_SCRATCH.get();
        // Every vertex is deformed, including those of hidden layers, before any triangle is
        // filtered out.
        deform(pose, scratch);
        class_4587.class_4665 entry = matrices.method_23760();

        // skinLayers has one entry per triangle, so its length is the triangle count and triangle
        // * 3 is that triangle's first vertex.
        for (int triangle = 0; triangle < mesh.skinLayers.length; triangle++) {
            if (!visibility.isVisible(mesh.skinLayers[triangle])) continue;
            int firstVertex = triangle * 3;
            for (int corner = 0; corner < 3; corner++) {
                int vertexIndex = firstVertex + corner;
                emitVertex(vertices, entry, scratch.positions, scratch.normals, scratch.finalNormal, vertexIndex, light, overlay, alphaByte);
                // Repeating the last corner turns the triangle into a degenerate quad.
                if (corner == 2) {
                    emitVertex(vertices, entry, scratch.positions, scratch.normals, scratch.finalNormal, vertexIndex, light, overlay, alphaByte);
                }
            }
        }
    }

    private void deform(Pose pose, DeformationScratch scratch) {
        int coordinateCount = mesh.vertexCount() * 3;
        // Grows the thread's buffers to hold 3 floats per vertex and one normal matrix per bone.
        scratch.ensureCapacity(coordinateCount, pose.skinning.length);
        Matrix3f[] normalMatrices = scratch.normalMatrices;
        // Matrix3f.set(Matrix4f) keeps the upper-left 3x3, dropping translation so normals are
        // only rotated and scaled.
        for (int i = 0; i < pose.skinning.length; i++) normalMatrices[i].set(pose.skinning[i]);
        Vector4f transformedPosition = scratch.transformedPosition;
        Vector3f transformedNormal = scratch.transformedNormal;

        // Each vertex blends up to four bone influences stored at weightOffset..weightOffset+3.
        for (int vertexIndex = 0; vertexIndex < mesh.vertexCount(); vertexIndex++) {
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
                float weight = mesh.weights[weightOffset + slot];
                int boneIndex = mesh.boneIndices[weightOffset + slot];
                // Slots with a non-positive weight or negative bone index are empty and contribute
                // nothing.
                if (weight <= 0.0f || boneIndex < 0) continue;

                transformedPosition.set(
                        mesh.positions[positionOffset],
                        mesh.positions[positionOffset + 1],
                        mesh.positions[positionOffset + 2],
                        1.0f
                );
                // Transforms the vector in place, so it is reset from the mesh on every slot.
                pose.skinning[boneIndex].transform(transformedPosition);
                sumX += transformedPosition.x * weight;
                sumY += transformedPosition.y * weight;
                sumZ += transformedPosition.z * weight;
                // For affine skinning matrices w stays 1, so sumW is the total weight; weights 0.3
                // and 0.3 give sumW 0.6, and the division below makes each count as 0.5.
                sumW += transformedPosition.w * weight;

                transformedNormal.set(
                        mesh.normals[positionOffset],
                        mesh.normals[positionOffset + 1],
                        mesh.normals[positionOffset + 2]
                );
                // Blended normals are not divided by sumW; emitVertex normalizes them, so only
                // their direction matters.
                normalMatrices[boneIndex].transform(transformedNormal);
                normalX += transformedNormal.x * weight;
                normalY += transformedNormal.y * weight;
                normalZ += transformedNormal.z * weight;
            }

            // Vertices without effective weights fall back to their bind position and normal.
            if (sumW <= 1.0e-7f) {
                sumX = mesh.positions[positionOffset];
                sumY = mesh.positions[positionOffset + 1];
                sumZ = mesh.positions[positionOffset + 2];
                normalX = mesh.normals[positionOffset];
                normalY = mesh.normals[positionOffset + 1];
                normalZ = mesh.normals[positionOffset + 2];
            } else {
                sumX /= sumW;
                sumY /= sumW;
                sumZ /= sumW;
            }

            // Results go to the same offsets as the source mesh arrays, so emitVertex can index
            // them by vertex.
            scratch.positions[positionOffset] = sumX;
            scratch.positions[positionOffset + 1] = sumY;
            scratch.positions[positionOffset + 2] = sumZ;
            scratch.normals[positionOffset] = normalX;
            scratch.normals[positionOffset + 1] = normalY;
            scratch.normals[positionOffset + 2] = normalZ;
        }
    }

    private void emitVertex(
            class_4588 vertices,
            class_4587.class_4665 entry,
            float[] positions,
            float[] normals,
            Vector3f normal,
            int vertexIndex,
            int light,
            int overlay,
            int alphaByte
    ) {
        int coordinateOffset = vertexIndex * 3;
        int textureOffset = vertexIndex * 2;
        // Y and Z are negated to match the flipped position axes in the vertex call below.
        normal.set(normals[coordinateOffset], -normals[coordinateOffset + 1], -normals[coordinateOffset + 2]);
        // A near-zero normal cannot be normalized, so a fixed straight-down direction is used
        // instead.
        if (normal.lengthSquared() > 1.0e-10f) normal.normalize();
        else normal.set(0.0f, -1.0f, 0.0f);
        // The position goes through the current entry's matrices; color is always white, with only
        // alpha varying.
        vertices.method_56824(
                        entry,
                        positions[coordinateOffset],
                        MINECRAFT_MODEL_FLOOR_Y - positions[coordinateOffset + 1],
                        -positions[coordinateOffset + 2]
                )
                .method_1336(255, 255, 255, alphaByte)
                .method_22913(mesh.uvs[textureOffset], mesh.uvs[textureOffset + 1])
                .method_22922(overlay)
                .method_60803(light)
                .method_60831(entry, normal.x, normal.y, normal.z);
    }

    /**
     * Uses a fresh scratch object so the thread's shared buffers stay untouched, and returns
     * copies detached from it.
     */
    DeformedMesh deformForTest(Pose pose) {
        DeformationScratch scratch = new DeformationScratch();
        deform(pose, scratch);
        int length = mesh.vertexCount() * 3;
        return new DeformedMesh(Arrays.copyOf(scratch.positions, length), Arrays.copyOf(scratch.normals, length));
    }

    Mesh meshForTest() { return mesh; }

    private static float clamp01(float value) { return Math.max(0.0f, Math.min(1.0f, value)); }

    record DeformedMesh(float[] positions, float[] normals) {}

    private static final class DeformationScratch {
        private float[] positions = new float[0];
        private float[] normals = new float[0];
        private Matrix3f[] normalMatrices = new Matrix3f[0];
        private final Vector4f transformedPosition = new Vector4f();
        private final Vector3f transformedNormal = new Vector3f();
        private final Vector3f finalNormal = new Vector3f();

        /**
         * Only grows. Float arrays are replaced without keeping their contents, while existing
         * normal matrices are kept and new ones appended.
         */
        private void ensureCapacity(int coordinateCount, int boneCount) {
            if (positions.length < coordinateCount) positions = new float[coordinateCount];
            if (normals.length < coordinateCount) normals = new float[coordinateCount];
            if (normalMatrices.length < boneCount) {
                Matrix3f[] expanded = Arrays.copyOf(normalMatrices, boneCount);
                for (int i = normalMatrices.length; i < expanded.length; i++) expanded[i] = new Matrix3f();
                normalMatrices = expanded;
            }
        }
    }

    static final class Bone {
        final int index;
        final String name;
        final int parentIndex;
        final Matrix4f inverseBind;
        final Matrix4f relativeBind;

        /**
         * The matrices are copied, so later changes to the caller's matrices do not alter the
         * bone.
         */
        Bone(int index, String name, int parentIndex, Matrix4f inverseBind, Matrix4f relativeBind) {
            this.index = index;
            this.name = name;
            this.parentIndex = parentIndex;
            this.inverseBind = new Matrix4f(inverseBind);
            this.relativeBind = new Matrix4f(relativeBind);
        }
    }

    static final class Mesh {
        final float[] positions;
        final float[] uvs;
        final float[] normals;
        final float[] weights;
        final int[] boneIndices;
        final SkinLayer[] skinLayers;

        /**
         * Requires whole triangles and per-vertex array sizes. Two triangles need 18 positions, 12
         * uvs, 18 normals, 24 weights, 24 indices and 2 layers. The arrays are stored as given,
         * not copied.
         */
        Mesh(float[] positions, float[] uvs, float[] normals, float[] weights, int[] boneIndices, SkinLayer[] skinLayers) {
            int vertexCount = positions.length / 3;
            if (positions.length % 9 != 0
                    || uvs.length != vertexCount * 2
                    || normals.length != vertexCount * 3
                    || weights.length != vertexCount * 4
                    || boneIndices.length != vertexCount * 4
                    || skinLayers.length != vertexCount / 3) {
                throw new IllegalArgumentException("Inconsistent BOBJ mesh arrays");
            }
            this.positions = positions;
            this.uvs = uvs;
            this.normals = normals;
            this.weights = weights;
            this.boneIndices = boneIndices;
            this.skinLayers = skinLayers;
        }

        int vertexCount() { return positions.length / 3; }
    }

    enum SkinLayer {
        BASE,
        HAT,
        JACKET,
        RIGHT_SLEEVE,
        LEFT_SLEEVE,
        RIGHT_PANTS,
        LEFT_PANTS
    }

    record SkinLayerVisibility(
            boolean hat,
            boolean jacket,
            boolean rightSleeve,
            boolean leftSleeve,
            boolean rightPants,
            boolean leftPants
    ) {
        static final SkinLayerVisibility ALL = new SkinLayerVisibility(true, true, true, true, true, true);

        /**
         * BASE is always visible, so hiding layers never removes the base geometry.
         */
        boolean isVisible(SkinLayer layer) {
            return switch (layer) {
                case BASE -> true;
                case HAT -> hat;
                case JACKET -> jacket;
                case RIGHT_SLEEVE -> rightSleeve;
                case LEFT_SLEEVE -> leftSleeve;
                case RIGHT_PANTS -> rightPants;
                case LEFT_PANTS -> leftPants;
            };
        }
    }

    /**
     * Shares the rig's unmodifiable name-to-index map and owns the per-bone matrix arrays built by
     * evaluate.
     */
    public static final class Pose {
        private final Map<String, Integer> boneIndices;
        private final Matrix4f[] world;
        private final Matrix4f[] skinning;

        private Pose(Map<String, Integer> boneIndices, Matrix4f[] world, Matrix4f[] skinning) {
            this.boneIndices = boneIndices;
            this.world = world;
            this.skinning = skinning;
        }

        public Optional<Matrix4f> boneWorldMatrix(String boneName) {
            Integer index = boneIndices.get(boneName);
            // Returns a copy, so callers cannot alter the pose; unknown names give an empty
            // result.
            return index == null ? Optional.empty() : Optional.of(new Matrix4f(world[index]));
        }

        public Optional<Matrix4f> skinningMatrix(String boneName) {
            Integer index = boneIndices.get(boneName);
            return index == null ? Optional.empty() : Optional.of(new Matrix4f(skinning[index]));
        }

        /**
         * Returns the pose's own matrix without copying, so changing it alters later renders of
         * this pose; unknown names give null.
         */
        Matrix4f skinningMatrixView(String boneName) {
            Integer index = boneIndices.get(boneName);
            return index == null ? null : skinning[index];
        }

        /**
         * Indexes the array directly; an out-of-range index throws.
         */
        Matrix4f skinningMatrixView(int boneIndex) { return skinning[boneIndex]; }

        public List<String> boneNames() { return List.copyOf(boneIndices.keySet()); }

        @Override
        public String toString() { return "BobjRig.Pose" + Arrays.toString(boneIndices.keySet().toArray()); }
    }
}
