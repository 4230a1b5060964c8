// Stand-in for Minecraft 1.21.4 class_1702 (HungerManager): the food level.
package net.minecraft;

public class class_1702 {
    /**
     * Always 20 here, since nothing in this stub lowers it, unlike Minecraft, where exhaustion
     * drains it.
     */
    private int foodLevel = 20;

    public int method_7586() { return foodLevel; }
}
