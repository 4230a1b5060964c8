// Stand-in for Minecraft 1.21.4 class_1683 (ExperienceBottleEntity): a thrown bottle o' enchanting.
package net.minecraft;

public class class_1683 extends class_1676 {
    public class_1683(class_1937 world, class_1297 owner) { super(world, owner); }
}
