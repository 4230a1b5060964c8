// Stand-in for Minecraft 1.21.4 class_286 (BufferRenderer, intermediary name): only the members this project calls; drawing draws nothing, but each draw is named in the client's drawn list (what, how many vertices).
package net.minecraft;

public class class_286 {
    public static void method_43433(class_9801 buffer) { class_310.method_1551().drawn.add(buffer.toString()); }
}
