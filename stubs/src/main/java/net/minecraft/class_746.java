// Stand-in for Minecraft 1.21.4 class_746 (ClientPlayerEntity): the local player; what it does that the server must know goes out through its network handler.
package net.minecraft;

import com.mojang.authlib.GameProfile;

public class class_746 extends class_742 {
    public final class_634 field_3944;
    public class_744 field_3913 = new class_744();
    // The portal's nausea, 0 to 1, this tick and the last; it rises while the player stands in a nether portal (the
    // ticks left there: the host's `portal TICKS`) and falls after.
    public float nauseaIntensity, lastNauseaIntensity;
    public int portalTicks;
    // Where the host's `move X Y Z` walks the player (a block in the way ends the walk); null while it stands.
    public class_243 walkTarget;
    private double groundY;

    public class_746(class_638 world, GameProfile profile, class_634 networkHandler) {
        super(world, profile);
        this.field_3944 = networkHandler;
    }

    @Override
    public void method_6104(class_1268 hand) { super.method_6104(hand); }

    // One tick of the local player: the input from the held keys (or the walk to walkTarget), sprinting, the hand swing,
    // jumping and moving at walking or sprinting speed. The stand-in world has no terrain: the player stands at the
    // height it is at, and a jump falls back to it unless it lands on a block.
    public void tickMovement(class_315 options) {
        field_6014 = method_23317();
        field_6036 = method_23318();
        field_5969 = method_23321();
        field_5982 = method_36454();
        field_6004 = method_36455();
        lastAttackedTicks++;
        if (fireTicks > 0) fireTicks--;
        lastNauseaIntensity = nauseaIntensity;
        nauseaIntensity = class_3532.method_15363(nauseaIntensity + (portalTicks > 0 ? 0.0125F : nauseaIntensity > 0.0F ? -0.05F : 0.0F), 0.0F, 1.0F);
        if (portalTicks > 0) portalTicks--;
        tickHandSwing();
        class_243 toTarget = walkTarget == null ? null : walkTarget.method_1020(method_19538());
        if (toTarget != null && toTarget.method_1027() < 1.0E-6) toTarget = walkTarget = null;
        if (toTarget != null && Math.abs(toTarget.field_1352) + Math.abs(toTarget.field_1350) > 1.0E-3) {
            method_36456((float) Math.toDegrees(Math.atan2(-toTarget.field_1352, toTarget.field_1350)));
        }
        field_3913.field_3905 = toTarget != null || options.forwardKey.method_1434() ? 1.0F : 0.0F;
        if (field_3913.field_3905 <= 0.8F) method_5728(false);
        else if (options.field_1867.method_1434() && method_7344().method_7586() > 6) method_5728(true);
        boolean airborne = method_18798().field_1351 != 0.0;
        if (!airborne) groundY = method_23318();
        if (!airborne && options.jumpKey.method_1434()) method_6043();
        double speed = method_5624() ? 0.2806 : 0.2158, vy = method_18798().field_1351;
        class_243 step;
        if (toTarget != null) step = toTarget.method_1021(Math.min(1.0, speed / Math.sqrt(toTarget.method_1027())));
        else {
            float yaw = method_36454() * 0.017453292F;
            step = new class_243(-Math.sin(yaw) * speed * field_3913.field_3905, 0.0, Math.cos(yaw) * speed * field_3913.field_3905);
        }
        method_5784(class_1313.field_6308, step.method_1031(0.0, vy, 0.0));
        if (field_5976) walkTarget = null;
        if (vy != 0.0) {
            boolean landed = onGround || method_23318() <= groundY;
            if (method_23318() < groundY) setPos(method_23317(), groundY, method_23321());
            vy = landed ? 0.0 : (vy - 0.08) * 0.98;
        }
        onGround = vy == 0.0;
        method_18800(0.0, vy, 0.0);
    }

    public boolean method_7290(boolean entireStack) {
        class_1661 inventory = method_31548();
        class_1799 selected = inventory.method_7391();
        int dropped = selected.method_7960() ? 0 : entireStack ? selected.method_7947() : 1;
        if (dropped > 0) inventory.method_5447(inventory.field_7545, selected.method_46651(selected.method_7947() - dropped));
        // The dropped stack is spawned here as an item entity in the client world; Minecraft's
        // client only sends the drop action and leaves the spawning to the server.
        if (dropped > 0) ((class_638) world).method_53875(new class_1542(world, method_23317(), method_23320() - 0.3, method_23321(), selected.method_46651(dropped)));
        field_3944.method_52787(new class_2846(entireStack ? class_2846.class_2847.field_12970 : class_2846.class_2847.field_12975, class_2338.field_10980, class_2350.field_11033));
        return dropped > 0;
    }

    public void method_7331() { field_3944.method_52787(new class_2799(class_2799.class_2800.field_12774)); }

    @Override
    public void method_7277(class_1297 target) { class_310.method_1551().field_1713.method_3061(target, class_2398.field_11205); }
}
