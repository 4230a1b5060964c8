// Stand-in for Minecraft 1.21.4 class_9334 (DataComponentTypes, intermediary name): only the component types this project reads.
package net.minecraft;

public class class_9334 {
    public static final class_9331<class_9288> field_49622 = new class_9331<>("minecraft:container");
    public static final class_9331<class_9296> field_49617 = new class_9331<>("minecraft:profile");
}
