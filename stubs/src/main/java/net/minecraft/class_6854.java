// Stand-in for Minecraft 1.21.4 class_6854 (FogShape, intermediary name): only the members this project calls.
package net.minecraft;

public enum class_6854 {
    field_36351
}
