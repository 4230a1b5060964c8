// Stand-in for Minecraft 1.21.4 class_5365 (GraphicsMode): fast, fancy (the modes used here).
package net.minecraft;

public enum class_5365 { field_25427, field_25428 }
