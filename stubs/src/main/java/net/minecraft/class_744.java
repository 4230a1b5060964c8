// Stand-in for Minecraft 1.21.4 class_744 (Input): the movement the player's keys ask for this tick.
package net.minecraft;

public class class_744 {
    public float field_3905;
    public float field_3907;
}
