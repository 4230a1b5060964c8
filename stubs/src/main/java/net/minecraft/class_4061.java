// Stand-in for Minecraft 1.21.4 class_4061 (AttackIndicator): crosshair, hotbar (the modes used here).
package net.minecraft;

public enum class_4061 { field_18152, field_18153 }
