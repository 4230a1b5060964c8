// Stand-in for Minecraft 1.21.4 class_636 (ClientPlayerInteractionManager): attacks, item uses and slot clicks of the local player; slot clicks apply to its screen handler.
package net.minecraft;

public class class_636 {
    private final class_634 networkHandler;

    public class_636(class_634 networkHandler) { this.networkHandler = networkHandler; }

    public void method_2918(class_1657 player, class_1297 target) {
        networkHandler.sent.add("attack " + target.method_5628());
        if (player instanceof class_746 local) local.lastAttackedTicks = 0;
    }

    public class_1269 method_2919(class_1657 player, class_1268 hand) {
        networkHandler.sent.add("use " + hand);
        return class_1269.field_5811;
    }

    public void method_2906(int syncId, int slotId, int button, class_1713 actionType, class_1657 player) {
        if (syncId != player.field_7512.field_7763) return;
        player.field_7512.method_7593(slotId, button, actionType, player);
        networkHandler.sent.add("click " + syncId + " " + slotId + " " + button + " " + actionType);
    }
}
