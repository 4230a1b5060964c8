// Stand-in for Minecraft 1.21.4 class_238 (Box): an axis-aligned box, computed for real.
package net.minecraft;

import java.util.Optional;

public class class_238 {
    public final double field_1323;
    public final double field_1322;
    public final double field_1321;
    public final double field_1320;
    public final double field_1325;
    public final double field_1324;

    public class_238(double x1, double y1, double z1, double x2, double y2, double z2) {
        this.field_1323 = Math.min(x1, x2);
        this.field_1322 = Math.min(y1, y2);
        this.field_1321 = Math.min(z1, z2);
        this.field_1320 = Math.max(x1, x2);
        this.field_1325 = Math.max(y1, y2);
        this.field_1324 = Math.max(z1, z2);
    }

    public class_238(class_243 a, class_243 b) { this(a.field_1352, a.field_1351, a.field_1350, b.field_1352, b.field_1351, b.field_1350); }

    public double method_17939() { return field_1320 - field_1323; }
    public double method_17940() { return field_1325 - field_1322; }
    public double method_17941() { return field_1324 - field_1321; }
    public class_243 method_1005() { return new class_243((field_1323 + field_1320) / 2.0, (field_1322 + field_1325) / 2.0, (field_1321 + field_1324) / 2.0); }

    public class_238 method_1009(double x, double y, double z) {
        return new class_238(field_1323 - x, field_1322 - y, field_1321 - z, field_1320 + x, field_1325 + y, field_1324 + z);
    }

    public class_238 method_1014(double v) { return method_1009(v, v, v); }

    public class_238 method_18804(class_243 d) {
        return new class_238(field_1323 + Math.min(0, d.field_1352), field_1322 + Math.min(0, d.field_1351), field_1321 + Math.min(0, d.field_1350),
                field_1320 + Math.max(0, d.field_1352), field_1325 + Math.max(0, d.field_1351), field_1324 + Math.max(0, d.field_1350));
    }

    public boolean method_994(class_238 o) {
        return field_1323 < o.field_1320 && field_1320 > o.field_1323 && field_1322 < o.field_1325 && field_1325 > o.field_1322 && field_1321 < o.field_1324 && field_1324 > o.field_1321;
    }

    // Slab test of the segment from..to; the first point where it enters the box.
    public Optional<class_243> method_992(class_243 from, class_243 to) {
        double[] min = {field_1323, field_1322, field_1321}, max = {field_1320, field_1325, field_1324};
        double[] o = {from.field_1352, from.field_1351, from.field_1350};
        double[] d = {to.field_1352 - o[0], to.field_1351 - o[1], to.field_1350 - o[2]};
        // Because enter starts at 0, a segment starting inside or on the box yields its start
        // point, where Minecraft's raycast gives an empty result.
        double enter = 0.0, exit = 1.0;
        for (int i = 0; i < 3; i++) {
            if (Math.abs(d[i]) < 1.0E-12) {
                if (o[i] < min[i] || o[i] > max[i]) return Optional.empty();
                continue;
            }
            double t1 = (min[i] - o[i]) / d[i], t2 = (max[i] - o[i]) / d[i];
            enter = Math.max(enter, Math.min(t1, t2));
            exit = Math.min(exit, Math.max(t1, t2));
            if (enter > exit) return Optional.empty();
        }
        return Optional.of(new class_243(o[0] + d[0] * enter, o[1] + d[1] * enter, o[2] + d[2] * enter));
    }
}
