// Stand-in for Minecraft 1.21.4 class_9799 (BufferAllocator, intermediary name): only the members this project calls; it holds no native memory.
package net.minecraft;

public class class_9799 {
    private final int size;

    public class_9799(int size) { this.size = size; }

    public void method_60809() {}
}
