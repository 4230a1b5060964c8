// Stand-in for Minecraft 1.21.4 class_8646 (ScoreboardDisplaySlot): the list, sidebar and below-name slots.
package net.minecraft;

/**
 * Minecraft also has the sixteen team-colour sidebar slots.
 */
public enum class_8646 { field_45156, field_45157, field_45158 }
