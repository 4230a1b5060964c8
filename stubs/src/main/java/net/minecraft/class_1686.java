// Stand-in for Minecraft 1.21.4 class_1686 (PotionEntity): a thrown potion and the stack it was thrown as.
package net.minecraft;

public class class_1686 extends class_1676 {
    private final class_1799 stack;

    public class_1686(class_1937 world, class_1297 owner, class_1799 stack) {
        super(world, owner);
        this.stack = stack;
    }

    public class_1799 method_7495() { return stack; }
}
