// Stand-in for Minecraft 1.21.4 class_1542 (ItemEntity, intermediary name): a dropped stack at a position.
package net.minecraft;

public class class_1542 extends class_1297 {
    private final class_1799 stack;

    public class_1542(class_1937 world, double x, double y, double z, class_1799 stack) {
        super(world);
        // No random start velocity here, unlike Minecraft.
        method_5808(x, y, z, 0.0F, 0.0F);
        this.stack = stack;
    }

    public class_1799 method_6983() { return stack; }
}
