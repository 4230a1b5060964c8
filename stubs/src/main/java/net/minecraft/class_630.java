// Stand-in for Minecraft 1.21.4 class_630 (ModelPart): a model part's pivot (in sixteenths of a block), rotation, scale and visibility; it holds no cuboids to draw.
package net.minecraft;

import org.joml.Quaternionf;

public class class_630 {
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

    public void method_22703(class_4587 matrices) {
        matrices.method_46416(field_3657 / 16.0F, field_3656 / 16.0F, field_3655 / 16.0F);
        if (field_3654 != 0.0F || field_3675 != 0.0F || field_3674 != 0.0F) matrices.method_22907(new Quaternionf().rotationZYX(field_3674, field_3675, field_3654));
        if (field_37938 != 1.0F || field_37939 != 1.0F || field_37940 != 1.0F) matrices.method_22905(field_37938, field_37939, field_37940);
    }
}
