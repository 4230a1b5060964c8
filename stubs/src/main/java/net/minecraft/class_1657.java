// Stand-in for Minecraft 1.21.4 class_1657 (PlayerEntity): profile, inventory (which backs hands and armor), screen handlers, cooldowns and hunger.
package net.minecraft;

import com.mojang.authlib.GameProfile;

public class class_1657 extends class_1309 {
    private final GameProfile profile;
    private final class_1661 inventory = new class_1661();
    public final class_1723 field_7498;
    public class_1703 field_7512;
    private final class_1796 itemCooldownManager = new class_1796();
    private final class_1702 hungerManager = new class_1702();
    protected boolean spectator;
    protected int lastAttackedTicks;
    protected double entityInteractionRange = 3.0;

    public class_1657(class_1937 world, GameProfile profile) {
        super(world);
        this.profile = profile;
        this.uuid = profile.getId();
        this.eyeHeight = 1.62F;
        this.attributes.put(class_5134.field_23721, 1.0);
        this.field_7498 = new class_1723(inventory);
        this.field_7512 = field_7498;
    }

    public GameProfile method_7334() { return profile; }

    @Override
    public class_2561 method_5477() { return class_2561.method_43470(profile.getName()); }

    public class_1661 method_31548() { return inventory; }
    public class_1796 method_7357() { return itemCooldownManager; }
    public class_1702 method_7344() { return hungerManager; }
    public class_269 method_7327() { return ((class_638) world).method_8428(); }

    @Override
    public boolean method_7325() { return spectator; }

    @Override
    public boolean method_5863() { return !spectator && super.method_5863(); }

    @Override
    public class_1799 method_6118(class_1304 slot) {
        return switch (slot) {
            case field_6173 -> inventory.method_7391();
            case field_6171 -> inventory.field_7544.get(0);
            default -> inventory.field_7548.get(slot.armorIndex());
        };
    }

    @Override
    public void method_5673(class_1304 slot, class_1799 stack) {
        switch (slot) {
            case field_6173 -> inventory.field_7547.set(inventory.field_7545, stack);
            case field_6171 -> inventory.field_7544.set(0, stack);
            default -> inventory.field_7548.set(slot.armorIndex(), stack);
        }
    }

    public void method_7283(class_1306 arm) { this.mainArm = arm; }

    // Attack charge: 5 ticks per full swing at the default attack speed of 4.
    public float method_7261(float baseTime) { return class_3532.method_15363((lastAttackedTicks + baseTime) / 5.0F, 0.0F, 1.0F); }

    /**
     * A plain field here; Minecraft reads the entity interaction range attribute.
     */
    public double method_55755() { return entityInteractionRange; }

    /**
     * Empty here; Minecraft's attack computes and deals damage, knockback and sweeps.
     */
    public void method_7277(class_1297 target) {}
}
