// Stand-in for Minecraft 1.21.4 class_636 (ClientPlayerInteractionManager): attacks, item uses and slot clicks of the local player; slot clicks apply to its screen handler.
package net.minecraft;

import net.fabricmc.fabric.api.event.player.UseBlockCallback;

public class class_636 {
    private final class_634 networkHandler;

    public class_636(class_634 networkHandler) { this.networkHandler = networkHandler; }

    public void method_2918(class_1657 player, class_1297 target) {
        networkHandler.sent.add("attack " + target.method_5628());
        if (player instanceof class_746 local) local.lastAttackedTicks = 0;
    }

    // Uses a block: Fabric API's UseBlockCallback listeners first (as Fabric hooks this method); PASS goes on to the server.
    public class_1269 interactBlock(class_746 player, class_1268 hand, class_3965 hit) {
        class_1269 result = UseBlockCallback.EVENT.invoker().interact(player, player.method_37908(), hand, hit);
        if (result != class_1269.field_5811) return result;
        class_2338 pos = hit.method_17777();
        networkHandler.sent.add("use_block " + hand + " " + pos.method_10263() + " " + pos.method_10264() + " " + pos.method_10260() + " " + hit.method_17780());
        return result;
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
