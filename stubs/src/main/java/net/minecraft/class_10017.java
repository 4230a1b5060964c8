// Stand-in for Minecraft 1.21.4 class_10017 (EntityRenderState): what an entity renderer reads for one frame, filled from the entity.
package net.minecraft;

public class class_10017 {
    public double field_53325, field_53326, field_53327;
    public float field_53328;
    public boolean field_53333;
    public float height;
    public class_2561 displayName;
}
