// Stand-in for Minecraft 1.21.4 class_4063 (CloudRenderMode): only used here as a parameter type.
package net.minecraft;

public enum class_4063 {}
