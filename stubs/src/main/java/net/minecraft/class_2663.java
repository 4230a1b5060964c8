// Stand-in for Minecraft 1.21.4 class_2663 (EntityStatusS2CPacket): an entity id and a status byte; applying it hands it to the network handler.
package net.minecraft;

public class class_2663 implements class_2596 {
    private final int entityId;
    private final byte status;

    public class_2663(class_1297 entity, byte status) {
        this.entityId = entity.method_5628();
        this.status = status;
    }

    /**
     * Only a class_638 world works here; Minecraft accepts any world.
     */
    public class_1297 method_11469(class_1937 world) { return ((class_638) world).method_8469(entityId); }

    public byte method_11470() { return status; }

    public void method_11471(class_634 listener) { listener.method_11148(this); }
}
