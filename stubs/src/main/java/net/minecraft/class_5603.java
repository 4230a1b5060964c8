// Stand-in for Minecraft 1.21.4 class_5603 (ModelTransform): a model part's pivot and rotation angles.
package net.minecraft;

public class class_5603 {
    public final float pivotX, pivotY, pivotZ, pitch, yaw, roll;

    public class_5603(float pivotX, float pivotY, float pivotZ, float pitch, float yaw, float roll) {
        this.pivotX = pivotX;
        this.pivotY = pivotY;
        this.pivotZ = pivotZ;
        this.pitch = pitch;
        this.yaw = yaw;
        this.roll = roll;
    }
}
