// Stand-in for Minecraft 1.21.4 class_4066 (ParticlesMode): all, minimal (the modes used here).
package net.minecraft;

public enum class_4066 { field_18197, field_18199 }
