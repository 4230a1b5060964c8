// Stand-in for Minecraft 1.21.4 class_1309 (LivingEntity): health, absorption, effects, equipment, attributes and swing/hurt state in fields.
package net.minecraft;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class class_1309 extends class_1297 {
    private float health = 20.0F;
    protected float maxHealth = 20.0F;
    private float absorption;
    private final Map<class_6880<class_1291>, class_1293> activeEffects = new LinkedHashMap<>();
    private final EnumMap<class_1304, class_1799> equipment = new EnumMap<>(class_1304.class);
    protected final Map<class_6880<class_1320>, Double> attributes = new HashMap<>();
    public int field_6235, field_6254;
    public float field_6241, field_6259, field_6283, field_6220;
    protected class_1306 mainArm = class_1306.field_6183;
    protected boolean climbing, sleeping, gliding;
    protected class_1799 activeItem = class_1799.field_8037;
    protected int itemUseTime;
    protected boolean handSwinging;
    protected int handSwingTicks;
    protected class_1268 preferredHand;

    public class_1309(class_1937 world) { super(world); }

    public float method_6032() { return health; }
    public void method_6033(float health) { this.health = class_3532.method_15363(health, 0.0F, method_6063()); }
    public float method_6063() { return maxHealth; }
    public float method_6067() { return absorption; }
    public void method_6073(float absorption) { this.absorption = Math.max(0.0F, absorption); }
    public boolean method_29504() { return health <= 0.0F; }

    @Override
    public boolean method_5805() { return !method_31481() && health > 0.0F; }

    @Override
    public boolean method_5863() { return !method_31481(); }

    public double method_45325(class_6880<class_1320> attribute) { return attributes.getOrDefault(attribute, attribute.comp_349().defaultValue()); }

    public boolean method_6059(class_6880<class_1291> effect) { return activeEffects.containsKey(effect); }
    public boolean method_6016(class_6880<class_1291> effect) { return activeEffects.remove(effect) != null; }
    public Map<class_6880<class_1291>, class_1293> method_6088() { return activeEffects; }

    /**
     * Always stores the effect and returns true here; Minecraft refuses effects the entity cannot
     * have and merges with an effect already active.
     */
    public boolean method_6092(class_1293 effect) {
        activeEffects.put(effect.method_5579(), effect);
        return true;
    }

    public boolean method_6012() {
        boolean any = !activeEffects.isEmpty();
        activeEffects.clear();
        return any;
    }

    public class_1799 method_6118(class_1304 slot) { return equipment.getOrDefault(slot, class_1799.field_8037); }
    public void method_5673(class_1304 slot, class_1799 stack) { equipment.put(slot, stack); }
    public class_1799 method_6047() { return method_6118(class_1304.field_6173); }
    public class_1799 method_6079() { return method_6118(class_1304.field_6171); }
    public class_1799 method_5998(class_1268 hand) { return hand == class_1268.field_5808 ? method_6047() : method_6079(); }
    public void method_6122(class_1268 hand, class_1799 stack) { method_5673(hand == class_1268.field_5808 ? class_1304.field_6173 : class_1304.field_6171, stack); }

    public Iterable<class_1799> method_5661() {
        List<class_1799> armor = new ArrayList<>(4);
        for (class_1304 slot : new class_1304[]{class_1304.field_6166, class_1304.field_6172, class_1304.field_6174, class_1304.field_6169}) armor.add(method_6118(slot));
        return armor;
    }

    public class_1306 method_6068() { return mainArm; }

    @Override
    public void method_5636(float bodyYaw) { this.field_6283 = bodyYaw; }

    @Override
    public void method_5847(float headYaw) { this.field_6241 = headYaw; }

    public float method_61415(float tickDelta) { return class_3532.method_16439(tickDelta, field_6220, field_6283); }

    public void method_5879(float yaw) {
        this.field_6254 = 10;
        this.field_6235 = field_6254;
    }

    @Override
    public void method_48922(class_1282 source) {
        super.method_48922(source);
        this.field_6254 = 10;
        this.field_6235 = field_6254;
    }

    public void method_6078(class_1282 source) { this.lastDamageSource = source; }

    // The living entity's base tick: the hurt time counts down.
    public void method_5670() {
        if (field_6235 > 0) field_6235--;
    }

    // Status 3: the server reports the entity's death.
    @Override
    public void method_5711(byte status) {
        super.method_5711(status);
        // Players also drop to 0 health here; Minecraft sets health to 0 on this status only for
        // non-players.
        if (status == 3) method_6033(0.0F);
    }

    public boolean method_6101() { return climbing; }
    public boolean method_6113() { return sleeping; }
    public boolean method_6128() { return gliding; }
    public boolean method_6115() { return !activeItem.method_7960(); }
    public class_1799 method_6030() { return activeItem; }
    public int method_6048() { return method_6115() ? itemUseTime : 0; }

    public void method_6104(class_1268 hand) {
        if (!handSwinging || handSwingTicks >= method_6028() / 2 || handSwingTicks < 0) {
            handSwingTicks = -1;
            handSwinging = true;
            preferredHand = hand;
        }
    }

    /**
     * Fixed at 6 here; Minecraft shortens or lengthens it by haste and mining fatigue.
     */
    int method_6028() { return 6; }

    // Advances the hand swing each tick; it ends after the swing duration.
    protected void tickHandSwing() {
        if (handSwinging && ++handSwingTicks >= method_6028()) {
            handSwingTicks = 0;
            handSwinging = false;
        }
    }

    public void method_6043() {
        class_243 v = method_18798();
        // Jump velocity is fixed at 0.42; Minecraft derives it from the jump strength attribute,
        // the block's jump factor and jump boost.
        method_18800(v.field_1352, Math.max(0.42, v.field_1351), v.field_1350);
        if (method_5624()) {
            float rad = method_36454() * 0.017453292F;
            method_18799(method_18798().method_1031(-Math.sin(rad) * 0.2, 0.0, Math.cos(rad) * 0.2));
        }
    }

    public boolean method_6057(class_1297 entity) {
        if (entity.method_37908() != world) return false;
        class_243 from = new class_243(method_23317(), method_23320(), method_23321());
        class_243 to = new class_243(entity.method_23317(), entity.method_23320(), entity.method_23321());
        // No 128-block range cap here, which Minecraft applies before the ray cast.
        return world.method_17742(new class_3959(from, to, class_3959.class_3960.field_17558, class_3959.class_242.field_1348, this)).method_17783() == class_239.class_240.field_1333;
    }
}
