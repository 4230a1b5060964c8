// Stand-in for Minecraft 1.21.4 class_746 (ClientPlayerEntity): the local player; what it does that the server must know goes out through its network handler.
package net.minecraft;

import com.mojang.authlib.GameProfile;

public class class_746 extends class_742 {
    public final class_634 field_3944;
    public class_744 field_3913 = new class_744();
    // The portal's nausea, 0 to 1, this tick and the last; nothing here puts the player in a portal, so it stays 0.
    public float nauseaIntensity, lastNauseaIntensity;

    public class_746(class_638 world, GameProfile profile, class_634 networkHandler) {
        super(world, profile);
        this.field_3944 = networkHandler;
    }

    @Override
    public void method_6104(class_1268 hand) { super.method_6104(hand); }

    public boolean method_7290(boolean entireStack) {
        class_1661 inventory = method_31548();
        class_1799 selected = inventory.method_7391();
        int dropped = selected.method_7960() ? 0 : entireStack ? selected.method_7947() : 1;
        if (dropped > 0) inventory.method_5447(inventory.field_7545, selected.method_46651(selected.method_7947() - dropped));
        field_3944.method_52787(new class_2846(entireStack ? class_2846.class_2847.field_12970 : class_2846.class_2847.field_12975, class_2338.field_10980, class_2350.field_11033));
        return dropped > 0;
    }

    public void method_7331() { field_3944.method_52787(new class_2799(class_2799.class_2800.field_12774)); }

    @Override
    public void method_7277(class_1297 target) { class_310.method_1551().field_1713.method_3061(target, class_2398.field_11205); }
}
