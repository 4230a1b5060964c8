// Stand-in for Minecraft 1.21.4 class_9851 (TriState, intermediary name): only the members this project calls.
package net.minecraft;

public enum class_9851 {
    field_52395
}
