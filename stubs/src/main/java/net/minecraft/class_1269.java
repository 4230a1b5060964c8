// Stand-in for Minecraft 1.21.4 class_1269 (ActionResult): the outcome of an interaction.
package net.minecraft;

public enum class_1269 {
    field_5811, field_5814
}
