/*
 * Converts skinning matrices from rig space into the space of class_630 parts. It flips Y and Z
 * about the height MINECRAFT_MODEL_FLOOR_Y and writes the resulting pose into a part's fields,
 * which are kept in sixteenths and scaled by 16 on the way in and out.
 */
package fun.quasaza.systems.emotions.render;

import net.minecraft.class_630;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/** Conversion between BOBJ rig space and Minecraft's model space. */
public final class BobjSpace {
    public static final float MINECRAFT_MODEL_FLOOR_Y = 1.5F;

    private BobjSpace() {}

    /**
     * Computes T(1.5) * B * D * B * T(-1.5) with B = diag(1, -1, -1). Since B is its own inverse,
     * an identity delta maps to the identity, and rotations about X keep their sense while those
     * about Y and Z reverse.
     */
    public static Matrix4f deltaToMinecraft(Matrix4f bobjDelta) {
        Matrix4f basis = new Matrix4f().scaling(1F, -1F, -1F);
        return new Matrix4f()
            .translation(0F, MINECRAFT_MODEL_FLOOR_Y, 0F)
            .mul(basis)
            .mul(bobjDelta)
            .mul(basis)
            .translate(0F, -MINECRAFT_MODEL_FLOOR_Y, 0F);
    }

    /**
     * Only the part's offset fields are read. Its existing rotation and scale are overwritten by
     * those decomposed from the converted skinning matrix applied to that offset.
     */
    public static void applySkinningToPart(Matrix4f bobjSkinning, class_630 part) {
        Matrix4f target = deltaToMinecraft(bobjSkinning).mul(new Matrix4f().translation(
            part.field_3657 / 16F,
            part.field_3656 / 16F,
            part.field_3655 / 16F
        ));
        Vector3f translation = target.getTranslation(new Vector3f());
        Vector3f scale = target.getScale(new Vector3f());
        // A matrix with scale yields a non-unit quaternion, so it is normalized before the ZYX
        // Euler angles are extracted.
        Quaternionf rotation = target.getUnnormalizedRotation(new Quaternionf()).normalize();
        Vector3f euler = rotation.getEulerAnglesZYX(new Vector3f());
        part.field_3657 = translation.x * 16F;
        part.field_3656 = translation.y * 16F;
        part.field_3655 = translation.z * 16F;
        part.field_3654 = euler.x;
        part.field_3675 = euler.y;
        part.field_3674 = euler.z;
        part.field_37938 = scale.x;
        part.field_37939 = scale.y;
        part.field_37940 = scale.z;
    }
}
