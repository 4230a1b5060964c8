// Stand-in for Minecraft 1.21.4 class_1676 (ProjectileEntity): a small entity with the entity that shot it.
package net.minecraft;

public class class_1676 extends class_1297 {
    /**
     * The owner is fixed when the projectile is built; Minecraft's ProjectileEntity can also
     * change it later through setOwner.
     */
    private final class_1297 owner;

    public class_1676(class_1937 world, class_1297 owner) {
        super(world);
        this.owner = owner;
        this.width = this.height = 0.25F;
        this.eyeHeight = 0.2125F;
    }

    public class_1297 method_24921() { return owner; }
}
