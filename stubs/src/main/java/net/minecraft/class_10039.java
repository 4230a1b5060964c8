// Stand-in for Minecraft 1.21.4 class_10039 (ItemEntityRenderState): an item entity's render state with its bobbing offset.
package net.minecraft;

public class class_10039 extends class_10017 {
    public float field_53435;
}
