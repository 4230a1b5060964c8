// Stand-in for Minecraft 1.21.4 class_10513 (PlayerHeadModelRenderer): a player head's skin comes from its stack's profile component.
package net.minecraft;

public class class_10513 {
    public class_9296 method_65709(class_1799 stack) { return stack.method_58694(class_9334.field_49617); }
}
