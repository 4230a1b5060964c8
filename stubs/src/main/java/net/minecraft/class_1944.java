// Stand-in for Minecraft 1.21.4 class_1944 (LightType): sky or block light.
package net.minecraft;

public enum class_1944 {
    field_9284, field_9282
}
