// Stand-in for Minecraft 1.21.4 class_1713 (SlotActionType): the kind of slot click.
package net.minecraft;

public enum class_1713 {
    /**
     * Minecraft also has QUICK_CRAFT (drag) and PICKUP_ALL (double click), which this stub lacks.
     */
    field_7790, field_7794, field_7791, field_7796, field_7795
}
