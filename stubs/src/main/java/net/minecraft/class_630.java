// Stand-in for Minecraft 1.21.4 class_630 (ModelPart): a model part's pivot (in sixteenths of a block), rotation, scale and visibility; drawn, a visible part is one cuboid (a quarter-block cube at its pivot, as no sizes are kept).
package net.minecraft;

import org.joml.Quaternionf;

public class class_630 {
    // The cube's faces as corners (x bit 1, y bit 2, z bit 4): z, y, then x, low side first.
    private static final int[][] FACES = {{0, 2, 3, 1}, {4, 5, 7, 6}, {0, 1, 5, 4}, {2, 6, 7, 3}, {0, 4, 6, 2}, {1, 3, 7, 5}};
    public float field_3657, field_3656, field_3655;
    public float field_3654, field_3675, field_3674;
    public float field_37938 = 1.0F, field_37939 = 1.0F, field_37940 = 1.0F;
    public boolean field_3665 = true;

    public class_630(float pivotX, float pivotY, float pivotZ) {
        field_3657 = pivotX;
        field_3656 = pivotY;
        field_3655 = pivotZ;
    }

    public class_5603 method_32084() { return new class_5603(field_3657, field_3656, field_3655, field_3654, field_3675, field_3674); }

    public void method_32085(class_5603 transform) {
        field_3657 = transform.pivotX;
        field_3656 = transform.pivotY;
        field_3655 = transform.pivotZ;
        field_3654 = transform.pitch;
        field_3675 = transform.yaw;
        field_3674 = transform.roll;
    }

    public void method_17138(class_630 part) {
        field_37938 = part.field_37938;
        field_37939 = part.field_37939;
        field_37940 = part.field_37940;
        method_32085(part.method_32084());
    }

    public void method_22699(class_4587 matrices, class_4588 vertices, int light, int overlay, int color) {
        if (!field_3665) return;
        matrices.method_22903();
        method_22703(matrices);
        class_4587.class_4665 entry = matrices.method_23760();
        // Always one quarter-block cube with its corner, not its centre, at the pivot and UV 0,0;
        // Minecraft draws the part's own cuboids at their sizes and texture coordinates, then its
        // children.
        for (int face = 0; face < 6; face++) {
            float normal = face % 2 == 0 ? -1.0F : 1.0F;
            for (int corner : FACES[face]) {
                vertices.method_56824(entry, (corner & 1) * 0.25F, (corner >> 1 & 1) * 0.25F, (corner >> 2 & 1) * 0.25F).method_39415(color).method_22913(0.0F, 0.0F)
                        .method_22922(overlay).method_60803(light).method_60831(entry, face / 2 == 2 ? normal : 0.0F, face / 2 == 1 ? normal : 0.0F, face / 2 == 0 ? normal : 0.0F);
            }
        }
        matrices.method_22909();
    }

    public void method_22703(class_4587 matrices) {
        matrices.method_46416(field_3657 / 16.0F, field_3656 / 16.0F, field_3655 / 16.0F);
        if (field_3654 != 0.0F || field_3675 != 0.0F || field_3674 != 0.0F) matrices.method_22907(new Quaternionf().rotationZYX(field_3674, field_3675, field_3654));
        if (field_37938 != 1.0F || field_37939 != 1.0F || field_37940 != 1.0F) matrices.method_22905(field_37938, field_37939, field_37940);
    }
}
