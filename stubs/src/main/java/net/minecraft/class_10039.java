// Stand-in for Minecraft 1.21.4 class_10039 (ItemEntityRenderState): an item entity's render state with its bobbing offset and its stack.
package net.minecraft;

public class class_10039 extends class_10017 {
    public float field_53435;
    public class_1799 stack = class_1799.field_8037;
}
