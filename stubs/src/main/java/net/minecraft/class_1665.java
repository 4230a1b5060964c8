// Stand-in for Minecraft 1.21.4 class_1665 (PersistentProjectileEntity): arrows and tridents, and whether they are stuck in the ground.
package net.minecraft;

public class class_1665 extends class_1676 {
    private boolean inGround;

    public class_1665(class_1937 world, class_1297 owner) { super(world, owner); }

    protected boolean method_65059() { return inGround; }
}
