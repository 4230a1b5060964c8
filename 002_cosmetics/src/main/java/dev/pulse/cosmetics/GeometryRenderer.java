/*
 * Draws a parsed cosmetic model as textured quads. render applies the model-wide transforms and
 * the caller's transforms, picks an animation from the movement flags, then walks the bone tree
 * from each root. renderBone stacks each bone's style, animation and pivot transforms, draws the
 * bone's cubes, then recurses into its children, so a child inherits every ancestor's transform.
 * drawCube turns a cube into six faces, and face maps each present face's pixel UV rectangle onto
 * four vertices that vert writes. All levels write into one vertex consumer obtained once per
 * render call, and each method_22903 is matched by a method_22909 before its method returns.
 */
package dev.pulse.cosmetics;

import net.minecraft.class_1921;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_7833;

import org.joml.Matrix4f;

public final class GeometryRenderer {
    /**
     * Shortest overload: forwards zero translation and zero local rotation, and the next overload
     * adds a zero pivot and unit scale.
     */
    public static void render(ParsedCosmeticModel model, CosmeticEntry entry, class_4587 matrices,
            class_4597 providers, int light, boolean gliding, boolean swimming, boolean sneaking,
            boolean moving, float timeSeconds) {
        render(model, entry, matrices, providers, light, gliding, swimming, sneaking, moving, timeSeconds,
                ParsedCosmeticModel.Vec3.ZERO, ParsedCosmeticModel.Vec3.ZERO);
    }

    public static void render(ParsedCosmeticModel model, CosmeticEntry entry, class_4587 matrices,
            class_4597 providers, int light, boolean gliding, boolean swimming, boolean sneaking,
            boolean moving, float timeSeconds, ParsedCosmeticModel.Vec3 pixelTranslation,
            ParsedCosmeticModel.Vec3 localRotation) {
        render(model, entry, matrices, providers, light, gliding, swimming, sneaking, moving, timeSeconds,
                pixelTranslation, localRotation, ParsedCosmeticModel.Vec3.ZERO, ParsedCosmeticModel.Vec3.ONE);
    }

    public static void render(ParsedCosmeticModel model, CosmeticEntry entry, class_4587 matrices,
            class_4597 providers, int light, boolean gliding, boolean swimming, boolean sneaking,
            boolean moving, float timeSeconds, ParsedCosmeticModel.Vec3 pixelTranslation,
            ParsedCosmeticModel.Vec3 localRotation, ParsedCosmeticModel.Vec3 localPivot,
            ParsedCosmeticModel.Vec3 localScale) {
        // Returns without drawing when the model is null or the entry has no texture id; entry
        // itself must be non-null because textureId() is called on it.
        if (model == null || entry.textureId() == null) return;
        matrices.method_22903();

        // Model-wide rotation and pixel scale first, then the local correction around its pivot.
        ParsedCosmeticModel.Vec3 g = model.globalRotation;
        matrices.method_22907(class_7833.field_40718.rotationDegrees(g.z()));
        matrices.method_22907(class_7833.field_40716.rotationDegrees(g.y()));
        matrices.method_22907(class_7833.field_40714.rotationDegrees(g.x()));
        // Model units are pixels, so the global scale is divided by 16: globalScale 1 gives 0.0625
        // per pixel and 2 gives 0.125. Zero or negative values are first raised to 0.001, giving
        // 0.0000625, so the scale never reaches zero. The negated middle factor flips the second
        // axis.
        float pixelScale = Math.max(0.001f, model.globalScale) / 16.0f;
        matrices.method_22905(pixelScale, -pixelScale, pixelScale);

        // Translating to localPivot, rotating z then y then x, scaling and translating back makes
        // the correction turn and scale around localPivot rather than the origin; with zero
        // rotation, zero pivot and unit scale these steps leave the matrix unchanged.
        matrices.method_46416(localPivot.x(), localPivot.y(), localPivot.z());
        matrices.method_22907(class_7833.field_40718.rotationDegrees(localRotation.z()));
        matrices.method_22907(class_7833.field_40716.rotationDegrees(localRotation.y()));
        matrices.method_22907(class_7833.field_40714.rotationDegrees(localRotation.x()));
        matrices.method_22905(localScale.x(), localScale.y(), localScale.z());
        matrices.method_46416(-localPivot.x(), -localPivot.y(), -localPivot.z());
        // Applied after the pixel scale, so pixelTranslation is measured in model pixels.
        matrices.method_46416(pixelTranslation.x(), pixelTranslation.y(), pixelTranslation.z());

        // No animation is used when chooseAnimation returns null or names an animation absent from
        // the map; bones then keep their static pose.
        String animationName = model.chooseAnimation(gliding, swimming, sneaking, moving);
        ParsedCosmeticModel.Animation animation = animationName == null ? null : model.animations.get(animationName);
        // Time wraps into the animation's length so it loops: 5.5 s with a 2 s animation samples
        // at 1.5 s.
        float animationTime = animation == null ? 0.0f : timeSeconds % animation.length;

        // One buffer for the whole model, keyed by the entry's texture, so every cube shares that
        // texture.
        class_4588 vc = providers.getBuffer(class_1921.method_23578(entry.textureId()));
        for (String root : model.roots) renderBone(model, root, matrices, vc, light, animation, animationTime);

        matrices.method_22909();
    }

    /**
     * Unknown names and invisible bones return before drawing or recursing, so hiding a bone hides
     * its whole subtree.
     */
    private static void renderBone(ParsedCosmeticModel model, String name, class_4587 matrices, class_4588 vc,
            int light, ParsedCosmeticModel.Animation animation, float time) {
        ParsedCosmeticModel.Bone bone = model.bones.get(name);
        if (bone == null || !bone.style.visible()) return;
        matrices.method_22903();

        // Without a channel for this bone the values stay at identity, zero rotation and position
        // with unit scale; the same identity is the fallback passed to sample.
        ParsedCosmeticModel.AnimatedBone animated = animation == null ? null : animation.bones.get(name);
        ParsedCosmeticModel.Vec3 animRot = animated == null ? ParsedCosmeticModel.Vec3.ZERO
                : animated.rotation().sample(time, ParsedCosmeticModel.Vec3.ZERO);
        ParsedCosmeticModel.Vec3 animPos = animated == null ? ParsedCosmeticModel.Vec3.ZERO
                : animated.position().sample(time, ParsedCosmeticModel.Vec3.ZERO);
        ParsedCosmeticModel.Vec3 animScale = animated == null ? ParsedCosmeticModel.Vec3.ONE
                : animated.scale().sample(time, ParsedCosmeticModel.Vec3.ONE);

        ParsedCosmeticModel.Vec3 styleOffset = bone.style.offset();
        // Style offset and animated position are summed and applied before the pivot step, so they
        // move the bone without changing the point it rotates around.
        matrices.method_46416(styleOffset.x() + animPos.x(), styleOffset.y() + animPos.y(), styleOffset.z() + animPos.z());

        ParsedCosmeticModel.Vec3 pivot = bone.pivot;
        // Rest, style and animated rotations are added into one set of degrees, then applied z, y,
        // x about the pivot.
        ParsedCosmeticModel.Vec3 staticRot = bone.rotation.add(bone.style.rotation()).add(animRot);
        matrices.method_46416(pivot.x(), pivot.y(), pivot.z());
        matrices.method_22907(class_7833.field_40718.rotationDegrees(staticRot.z()));
        matrices.method_22907(class_7833.field_40716.rotationDegrees(staticRot.y()));
        matrices.method_22907(class_7833.field_40714.rotationDegrees(staticRot.x()));
        float bs = bone.style.scale();
        // The style's single scale multiplies each animated axis: style 1.5 with animated (2, 1,
        // 1) gives (3, 1.5, 1.5).
        matrices.method_22905(bs * animScale.x(), bs * animScale.y(), bs * animScale.z());
        matrices.method_46416(-pivot.x(), -pivot.y(), -pivot.z());

        for (ParsedCosmeticModel.Cube cube : bone.cubes)
            drawCube(model, matrices, vc, cube, light, bone.style.color());
        // Children are found by scanning every bone for a parent equal to this name, so bones keep
        // no child lists; children are drawn inside this bone's transform and inherit it.
        for (ParsedCosmeticModel.Bone child : model.bones.values())
            if (name.equals(child.parent)) renderBone(model, child.name, matrices, vc, light, animation, time);
        matrices.method_22909();
    }

    private static void drawCube(ParsedCosmeticModel model, class_4587 matrices, class_4588 vc,
            ParsedCosmeticModel.Cube c, int light, int rgb) {
        // The cube's own rotation about its pivot is applied here and undone by the matching
        // method_22909, so it never reaches sibling cubes.
        matrices.method_22903();
        matrices.method_46416(c.pivot.x(), c.pivot.y(), c.pivot.z());
        matrices.method_22907(class_7833.field_40718.rotationDegrees(c.rotation.z()));
        matrices.method_22907(class_7833.field_40716.rotationDegrees(c.rotation.y()));
        matrices.method_22907(class_7833.field_40714.rotationDegrees(c.rotation.x()));
        matrices.method_46416(-c.pivot.x(), -c.pivot.y(), -c.pivot.z());

        float inf = c.inflate;
        // Bounds grow by inflate on every side: origin x 2, size 4 and inflate 0.5 give x0 1.5 and
        // x1 6.5.
        float x0 = c.origin.x() - inf, y0 = c.origin.y() - inf, z0 = c.origin.z() - inf;
        float x1 = c.origin.x() + c.size.x() + inf, y1 = c.origin.y() + c.size.y() + inf, z1 = c.origin.z()
                + c.size.z() + inf;
        // The matrix is read after the cube rotation, and the same one is used for all 24
        // vertices.
        Matrix4f m = matrices.method_23760().method_23761();
        // Splits a packed 0xRRGGBB colour: 0xFF8040 gives r 255, g 128, b 64; bits above the low
        // 24 are ignored.
        int r = (rgb >> 16) & 0xFF, g = (rgb >> 8) & 0xFF, b = rgb & 0xFF;

        // Each call gives the four corners of one face and then its outward unit normal; NORTH
        // lies at z0 with normal (0, 0, -1).
        face(model, c, ParsedCosmeticModel.Side.NORTH, vc, m, x1, y0, z0, x0, y0, z0, x0, y1, z0, x1, y1, z0, 0, 0, -1,
                r, g, b, light);
        face(model, c, ParsedCosmeticModel.Side.SOUTH, vc, m, x0, y0, z1, x1, y0, z1, x1, y1, z1, x0, y1, z1, 0, 0, 1, r,
                g, b, light);
        face(model, c, ParsedCosmeticModel.Side.WEST, vc, m, x0, y0, z0, x0, y0, z1, x0, y1, z1, x0, y1, z0, -1, 0, 0, r,
                g, b, light);
        face(model, c, ParsedCosmeticModel.Side.EAST, vc, m, x1, y0, z1, x1, y0, z0, x1, y1, z0, x1, y1, z1, 1, 0, 0, r,
                g, b, light);
        face(model, c, ParsedCosmeticModel.Side.UP, vc, m, x0, y1, z1, x1, y1, z1, x1, y1, z0, x0, y1, z0, 0, 1, 0, r, g,
                b, light);
        face(model, c, ParsedCosmeticModel.Side.DOWN, vc, m, x0, y0, z0, x1, y0, z0, x1, y0, z1, x0, y0, z1, 0, -1, 0, r,
                g, b, light);
        matrices.method_22909();
    }

    /**
     * Faces with no entry for this side are skipped, so a cube can leave sides open. Pixel UVs are
     * divided by texture size: u 16 and width 8 on a 64-wide texture give u0 0.25 and u1 0.375.
     */
    private static void face(ParsedCosmeticModel model, ParsedCosmeticModel.Cube cube, ParsedCosmeticModel.Side side,
            class_4588 vc, Matrix4f m, float ax, float ay, float az, float bx, float by, float bz, float cx,
            float cy, float cz, float dx, float dy, float dz, float nx, float ny, float nz, int r, int g, int b,
            int light) {
        ParsedCosmeticModel.Face f = cube.faces.get(side);
        if (f == null) return;
        float u0 = f.u() / model.textureWidth, v0 = f.v() / model.textureHeight;
        float u1 = (f.u() + f.width()) / model.textureWidth, v1 = (f.v() + f.height()) / model.textureHeight;
        // Corners a and b take the v1 row and c and d the v0 row, so the rectangle's v0 edge lands
        // on the c–d edge of the face.
        vert(vc, m, ax, ay, az, u0, v1, nx, ny, nz, r, g, b, light);
        vert(vc, m, bx, by, bz, u1, v1, nx, ny, nz, r, g, b, light);
        vert(vc, m, cx, cy, cz, u1, v0, nx, ny, nz, r, g, b, light);
        vert(vc, m, dx, dy, dz, u0, v0, nx, ny, nz, r, g, b, light);
    }

    /**
     * Writes one vertex with alpha fixed at 255, the bone's colour, the given light and the face
     * normal as passed in.
     */
    private static void vert(class_4588 vc, Matrix4f m, float x, float y, float z, float u, float v, float nx,
            float ny, float nz, int r, int g, int b, int light) {
        vc.method_22918(m, x, y, z).method_1336(r, g, b, 255).method_22913(u, v)
                .method_22922(class_4608.field_21444).method_60803(light).method_22914(nx, ny, nz);
    }

    private GeometryRenderer() {
    }
}
