// Stand-in for Minecraft 1.21.4 class_308 (DiffuseLighting, intermediary name): only the members this project calls; lighting setup does nothing.
package net.minecraft;

public class class_308 {
    public static void method_24210() {}

    public static void method_24211() {}
}
