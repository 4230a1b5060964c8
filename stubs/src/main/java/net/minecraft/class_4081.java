// Stand-in for Minecraft 1.21.4 class_4081 (StatusEffectCategory): beneficial, harmful or neutral.
package net.minecraft;

public enum class_4081 {
    field_18271, field_18272, field_18273
}
