// Stand-in for Minecraft 1.21.4 class_1320 (EntityAttribute): the value an entity has when nothing sets it.
package net.minecraft;

public class class_1320 {
    private final double fallback;

    public class_1320(double fallback) { this.fallback = fallback; }

    public double defaultValue() { return fallback; }
}
