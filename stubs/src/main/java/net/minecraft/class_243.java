// Stand-in for Minecraft 1.21.4 class_243 (Vec3d): an immutable 3D vector, computed for real.
package net.minecraft;

public class class_243 {
    public static final class_243 field_1353 = new class_243(0.0, 0.0, 0.0);
    public final double field_1352;
    public final double field_1351;
    public final double field_1350;

    public class_243(double x, double y, double z) {
        this.field_1352 = x;
        this.field_1351 = y;
        this.field_1350 = z;
    }

    public static class_243 method_24954(class_2382 vec) { return new class_243(vec.method_10263(), vec.method_10264(), vec.method_10260()); }
    public static class_243 method_24953(class_2382 vec) { return new class_243(vec.method_10263() + 0.5, vec.method_10264() + 0.5, vec.method_10260() + 0.5); }

    public class_243 method_1019(class_243 o) { return method_1031(o.field_1352, o.field_1351, o.field_1350); }
    public class_243 method_1031(double x, double y, double z) { return new class_243(field_1352 + x, field_1351 + y, field_1350 + z); }
    public class_243 method_1020(class_243 o) { return method_1023(o.field_1352, o.field_1351, o.field_1350); }
    public class_243 method_1023(double x, double y, double z) { return method_1031(-x, -y, -z); }
    public class_243 method_1021(double f) { return method_18805(f, f, f); }
    public class_243 method_18805(double x, double y, double z) { return new class_243(field_1352 * x, field_1351 * y, field_1350 * z); }
    public double method_1026(class_243 o) { return field_1352 * o.field_1352 + field_1351 * o.field_1351 + field_1350 * o.field_1350; }
    public class_243 method_1036(class_243 o) {
        return new class_243(field_1351 * o.field_1350 - field_1350 * o.field_1351, field_1350 * o.field_1352 - field_1352 * o.field_1350, field_1352 * o.field_1351 - field_1351 * o.field_1352);
    }
    public double method_1027() { return method_1026(this); }
    public class_243 method_1029() {
        double len = Math.sqrt(method_1027());
        return len < 1.0E-5 ? field_1353 : new class_243(field_1352 / len, field_1351 / len, field_1350 / len);
    }
    public double method_1025(class_243 o) { return method_1020(o).method_1027(); }
    public double method_1022(class_243 o) { return Math.sqrt(method_1025(o)); }
    public boolean method_24802(class_243 o, double distance) { return method_1025(o) < distance * distance; }
    public class_243 method_35590(class_243 to, double delta) {
        return new class_243(field_1352 + (to.field_1352 - field_1352) * delta, field_1351 + (to.field_1351 - field_1351) * delta, field_1350 + (to.field_1350 - field_1350) * delta);
    }
}
