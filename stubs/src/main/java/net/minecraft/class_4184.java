// Stand-in for Minecraft 1.21.4 class_4184 (Camera): placed at the focused entity's eyes, turned by its yaw and pitch, pulled back in third person.
package net.minecraft;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public class class_4184 {
    private class_1922 area;
    private class_1297 focusedEntity;
    private class_243 pos = class_243.field_1353;
    private float pitch, yaw;
    private boolean thirdPerson;
    private final Quaternionf rotation = new Quaternionf();

    public void method_19321(class_1922 area, class_1297 focusedEntity, boolean thirdPerson, boolean inverseView, float tickDelta) {
        this.area = area;
        this.focusedEntity = focusedEntity;
        this.thirdPerson = thirdPerson;
        method_19325(class_3532.method_16439(tickDelta, focusedEntity.field_5982, focusedEntity.method_36454()),
                class_3532.method_16439(tickDelta, focusedEntity.field_6004, focusedEntity.method_36455()));
        pos = focusedEntity.method_5836(tickDelta);
        if (thirdPerson) {
            if (inverseView) method_19325(yaw + 180.0F, -pitch);
            // Pulls back a fixed 4 blocks; the game multiplies this by a living entity's scale.
            pos = pos.method_1019(back(method_19318(4.0F)));
        }
    }

    protected void method_19325(float yaw, float pitch) {
        this.yaw = yaw;
        this.pitch = pitch;
        rotation.rotationYXZ((float) Math.PI - yaw * ((float) Math.PI / 180.0F), -pitch * ((float) Math.PI / 180.0F), 0.0F);
    }

    // How far back the camera can go before a block is in the way.
    protected float method_19318(float distance) {
        // Casts one ray from the eye; the game casts eight from points offset by 0.1 around it and
        // keeps the shortest hit.
        class_3965 hit = area.method_17742(new class_3959(pos, pos.method_1019(back(distance)), class_3959.class_3960.field_17558, class_3959.class_242.field_1348, focusedEntity));
        return hit.method_17783() == class_239.class_240.field_1333 ? distance : (float) Math.min(distance, hit.method_17784().method_1022(pos));
    }

    private class_243 back(float distance) {
        Vector3f v = new Vector3f(0.0F, 0.0F, distance).rotate(rotation);
        return new class_243(v.x, v.y, v.z);
    }

    public class_243 method_19326() { return pos; }

    public float method_19329() { return pitch; }

    public float method_19330() { return yaw; }

    public Quaternionf method_23767() { return rotation; }

    public class_1297 method_19331() { return focusedEntity; }

    public boolean method_19333() { return thirdPerson; }

    // The stand-in world holds no fluids, so the camera is never submerged.
    public class_5636 method_19334() { return class_5636.field_27888; }
}
