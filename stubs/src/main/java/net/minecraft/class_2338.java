// Stand-in for Minecraft 1.21.4 class_2338 (BlockPos): an immutable integer block position.
package net.minecraft;

public class class_2338 extends class_2382 {
    public static final class_2338 field_10980 = new class_2338(0, 0, 0);

    public class_2338(int x, int y, int z) { super(x, y, z); }

    public static class_2338 method_49638(class_243 pos) {
        return new class_2338((int) Math.floor(pos.field_1352), (int) Math.floor(pos.field_1351), (int) Math.floor(pos.field_1350));
    }

    /**
     * Always builds a new instance; Minecraft returns this for a zero offset.
     */
    public class_2338 method_10069(int dx, int dy, int dz) { return new class_2338(method_10263() + dx, method_10264() + dy, method_10260() + dz); }
    public class_2338 method_10074() { return method_10069(0, -1, 0); }
    public class_2338 method_10062() { return this; }
}
