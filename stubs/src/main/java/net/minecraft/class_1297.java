// Stand-in for Minecraft 1.21.4 class_1297 (Entity): position, motion, rotation and flags live in fields; move() collides with the world's block boxes.
package net.minecraft;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

public class class_1297 {
    private static final AtomicInteger CURRENT_ID = new AtomicInteger();
    protected final class_1937 world;
    private int id = CURRENT_ID.incrementAndGet();
    protected UUID uuid = UUID.randomUUID();
    private double x, y, z;
    public double field_6014, field_6036, field_5969;
    public double field_6038, field_5971, field_5989;
    private float yaw, pitch;
    public float field_5982, field_6004;
    private class_243 velocity = class_243.field_1353;
    protected float width = 0.6F, height = 1.8F, eyeHeight = 1.53F;
    public int field_6012;
    // Ticks left burning (the host's `burn`); the local player's tick counts them down.
    public int fireTicks;
    public float field_6017;
    public boolean field_5976, field_5992, field_36331;
    protected boolean onGround, invisible, sneaking, sprinting, touchingWater, swimming, noGravity;
    protected class_1297 vehicle;
    private class_5529 removalReason;
    protected class_1282 lastDamageSource;
    protected byte lastStatus;

    public class_1297(class_1937 world) { this.world = world; }

    public class_1937 method_37908() { return world; }
    public int method_5628() { return id; }
    public void method_5838(int id) { this.id = id; }
    public UUID method_5667() { return uuid; }
    public String method_5845() { return uuid.toString(); }
    /**
     * Minecraft names an entity by its entity type's display name; this stub uses the Java class's
     * simple name.
     */
    public class_2561 method_5477() { return class_2561.method_43470(getClass().getSimpleName()); }

    public double method_23317() { return x; }
    public double method_23318() { return y; }
    public double method_23321() { return z; }
    public int method_31477() { return (int) Math.floor(x); }
    public int method_31478() { return (int) Math.floor(y); }
    public int method_31479() { return (int) Math.floor(z); }
    public class_243 method_19538() { return new class_243(x, y, z); }
    public class_2338 method_24515() { return class_2338.method_49638(method_19538()); }
    public double method_23320() { return y + eyeHeight; }
    public float method_5751() { return eyeHeight; }
    public class_243 method_33571() { return new class_243(x, method_23320(), z); }
    public float method_17681() { return width; }
    public float method_17682() { return height; }

    public class_238 method_5829() {
        double half = width / 2.0;
        return new class_238(x - half, y, z - half, x + half, y + height, z + half);
    }

    public class_243 method_30950(float tickDelta) {
        return new class_243(class_3532.method_16436(tickDelta, field_6014, x), class_3532.method_16436(tickDelta, field_6036, y), class_3532.method_16436(tickDelta, field_5969, z));
    }

    public class_243 method_5836(float tickDelta) { return method_30950(tickDelta).method_1031(0.0, eyeHeight, 0.0); }

    public class_243 method_5828(float tickDelta) {
        float p = class_3532.method_16439(tickDelta, field_6004, pitch) * 0.017453292F;
        float w = -class_3532.method_16439(tickDelta, field_5982, yaw) * 0.017453292F;
        float cosYaw = (float) Math.cos(w), sinYaw = (float) Math.sin(w), cosPitch = (float) Math.cos(p);
        return new class_243(sinYaw * cosPitch, -Math.sin(p), cosYaw * cosPitch);
    }

    public double method_5649(double x, double y, double z) {
        double dx = this.x - x, dy = this.y - y, dz = this.z - z;
        return dx * dx + dy * dy + dz * dz;
    }

    public double method_5707(class_243 pos) { return method_5649(pos.field_1352, pos.field_1351, pos.field_1350); }

    protected void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void method_5808(double x, double y, double z, float yaw, float pitch) {
        method_5641(x, y, z, yaw, pitch);
        field_6014 = field_6038 = x;
        field_6036 = field_5971 = y;
        field_5969 = field_5989 = z;
        field_5982 = yaw;
        field_6004 = pitch;
    }

    public void method_5641(double x, double y, double z, float yaw, float pitch) {
        setPos(x, y, z);
        method_36456(yaw);
        method_36457(pitch);
    }

    public float method_36454() { return yaw; }
    public float method_36455() { return pitch; }
    public void method_36456(float yaw) { this.yaw = yaw; }
    public void method_36457(float pitch) { this.pitch = pitch; }
    public void method_5636(float bodyYaw) {}
    public void method_5847(float headYaw) {}

    public void method_5872(double cursorDeltaX, double cursorDeltaY) {
        float dPitch = (float) cursorDeltaY * 0.15F, dYaw = (float) cursorDeltaX * 0.15F;
        pitch = class_3532.method_15363(pitch + dPitch, -90.0F, 90.0F);
        yaw += dYaw;
        field_6004 = class_3532.method_15363(field_6004 + dPitch, -90.0F, 90.0F);
        field_5982 += dYaw;
    }

    public class_243 method_18798() { return velocity; }
    public void method_18799(class_243 velocity) { this.velocity = velocity; }
    public void method_18800(double x, double y, double z) { this.velocity = new class_243(x, y, z); }

    // Moves by the vector, axis by axis (Y, X, Z), stopping at the non-air block boxes of the world.
    public void method_5784(class_1313 type, class_243 movement) {
        // The movement type is ignored, there is no step-up onto blocks, and velocity is left as
        // it was; Minecraft's move zeroes the velocity components that a collision blocks.
        class_238 box = method_5829();
        java.util.List<class_238> blocks = world == null ? java.util.List.of() : world.collisionBoxes(box.method_18804(movement));
        double dy = movement.field_1351, dx = movement.field_1352, dz = movement.field_1350;
        for (class_238 b : blocks) dy = clip(1, box, b, dy);
        box = new class_238(box.field_1323, box.field_1322 + dy, box.field_1321, box.field_1320, box.field_1325 + dy, box.field_1324);
        for (class_238 b : blocks) dx = clip(0, box, b, dx);
        box = new class_238(box.field_1323 + dx, box.field_1322, box.field_1321, box.field_1320 + dx, box.field_1325, box.field_1324);
        for (class_238 b : blocks) dz = clip(2, box, b, dz);
        field_5992 = dy != movement.field_1351;
        field_5976 = dx != movement.field_1352 || dz != movement.field_1350;
        onGround = field_36331 = field_5992 && movement.field_1351 < 0.0;
        if (onGround) field_6017 = 0.0F;
        else if (dy < 0.0) field_6017 -= (float) dy;
        setPos(x + dx, y + dy, z + dz);
    }

    private static double clip(int axis, class_238 box, class_238 block, double d) {
        double[] lo = {box.field_1323, box.field_1322, box.field_1321}, hi = {box.field_1320, box.field_1325, box.field_1324};
        double[] bLo = {block.field_1323, block.field_1322, block.field_1321}, bHi = {block.field_1320, block.field_1325, block.field_1324};
        for (int i = 0; i < 3; i++) if (i != axis && (hi[i] <= bLo[i] || lo[i] >= bHi[i])) return d;
        if (d > 0.0 && hi[axis] <= bLo[axis]) return Math.min(d, bLo[axis] - hi[axis]);
        if (d < 0.0 && lo[axis] >= bHi[axis]) return Math.max(d, bHi[axis] - lo[axis]);
        return d;
    }

    public class_239 method_5745(double maxDistance, float tickDelta, boolean includeFluids) {
        class_243 start = method_5836(tickDelta);
        class_243 end = start.method_1019(method_5828(tickDelta).method_1021(maxDistance));
        // The fluid handling is the same whatever includeFluids is, where Minecraft picks it from
        // that flag.
        return world.method_17742(new class_3959(start, end, class_3959.class_3960.field_17558, class_3959.class_242.field_1348, this));
    }

    public boolean method_24828() { return onGround; }
    public boolean method_5767() { return invisible; }
    public void method_5648(boolean invisible) { this.invisible = invisible; }
    /**
     * Only the invisible flag counts here; Minecraft also lets spectators, and teammates whose
     * team shows invisible friends, see the entity.
     */
    public boolean method_5756(class_1657 player) { return invisible; }
    public boolean method_5715() { return sneaking; }
    public boolean method_5624() { return sprinting; }
    public void method_5728(boolean sprinting) { this.sprinting = sprinting; }
    public boolean method_5799() { return touchingWater; }
    public boolean method_5681() { return swimming; }
    public void method_5875(boolean noGravity) { this.noGravity = noGravity; }
    public boolean method_5765() { return vehicle != null; }
    public boolean method_7325() { return false; }
    /**
     * Returns false here, where Minecraft's base entity is attackable by default.
     */
    public boolean method_5863() { return false; }

    public boolean method_31481() { return removalReason != null; }
    public boolean method_5805() { return !method_31481(); }
    public void method_5650(class_5529 reason) { if (removalReason == null) removalReason = reason; }

    public void method_48922(class_1282 source) { this.lastDamageSource = source; }
    public void method_5711(byte status) { this.lastStatus = status; }

    public class_5455 method_56673() { return world.method_30349(); }

    public enum class_5529 {
        field_26998, field_26999
    }
}
