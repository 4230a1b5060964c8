// Stand-in for Minecraft 1.21.4 class_1313 (MovementType): why an entity moves.
package net.minecraft;

public enum class_1313 {
    field_6308
}
