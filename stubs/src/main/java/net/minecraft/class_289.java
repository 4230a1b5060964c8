// Stand-in for Minecraft 1.21.4 class_289 (Tessellator, intermediary name): only the members this project calls.
package net.minecraft;

public class class_289 {
    private static final class_289 INSTANCE = new class_289(new class_9799(0x40000));
    private final class_9799 allocator;

    public class_289(class_9799 allocator) { this.allocator = allocator; }

    public static class_289 method_1348() { return INSTANCE; }

    public class_287 method_60827(class_293.class_5596 drawMode, class_293 format) {
        return new class_287(allocator, drawMode, format);
    }
}
