// Stand-in for Minecraft 1.21.4 class_5134 (EntityAttributes): the attributes this project reads.
package net.minecraft;

public class class_5134 {
    public static final class_6880<class_1320> field_23721 = new class_6880.class_6883<>(new class_5321<>(class_2960.method_60655("minecraft", "attribute"), class_2960.method_60655("minecraft", "attack_damage")), new class_1320(2.0));
}
