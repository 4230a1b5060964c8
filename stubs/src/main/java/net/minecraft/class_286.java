// Stand-in for Minecraft 1.21.4 class_286 (BufferRenderer, intermediary name): only the members this project calls; drawing does nothing.
package net.minecraft;

public class class_286 {
    public static void method_43433(class_9801 buffer) {}
}
