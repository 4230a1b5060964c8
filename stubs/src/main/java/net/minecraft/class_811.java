// Stand-in for Minecraft 1.21.4 class_811 (ModelTransformationMode): how an item model is placed, e.g. in the first-person hands.
package net.minecraft;

public enum class_811 {
    field_4321, field_4322
}
