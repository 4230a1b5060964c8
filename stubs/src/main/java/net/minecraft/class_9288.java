// Stand-in for Minecraft 1.21.4 class_9288 (ContainerComponent): the stacks an item holds.
package net.minecraft;

public class class_9288 {
    private final java.util.List<class_1799> stacks;

    public class_9288(java.util.List<class_1799> stacks) { this.stacks = java.util.List.copyOf(stacks); }

    // copyTo: fills the list's first slots with copies of the stored stacks.
    public void method_57492(class_2371<class_1799> list) {
        // Slots past the stored stacks are left as they were, where Minecraft empties them.
        for (int i = 0; i < stacks.size() && i < list.size(); i++) list.set(i, stacks.get(i).method_7972());
    }
}
