// Stand-in for Minecraft 1.21.4 class_1937 (World): the block states that were set (everything else is air); raycasts and collisions test their outline boxes; the weather's rain and thunder gradients (0 clear, as the server sets them).
package net.minecraft;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class class_1937 implements class_1922 {
    public static final class_2680 AIR = new class_2680(true);
    public final Map<class_2338, class_2680> blocks = new HashMap<>();
    public float rainGradient;
    public float thunderGradient;

    @Override
    public class_2680 method_8320(class_2338 pos) { return blocks.getOrDefault(pos, AIR); }

    public abstract class_5455 method_30349();

    public float method_8430(float delta) { return rainGradient; }
    public float method_8478(float delta) { return thunderGradient; }
    public boolean method_8419() { return method_8430(1.0F) > 0.2; }

    List<class_238> collisionBoxes(class_238 area) {
        List<class_238> boxes = new ArrayList<>();
        blocks.forEach((pos, state) -> {
            if (state.method_26215()) return;
            // Outline shapes stand in for collision shapes, so blocks without collision, such as
            // flowers, still collide here, unlike Minecraft.
            state.method_26172(this, pos, null).method_1089((x1, y1, z1, x2, y2, z2) -> {
                class_238 box = new class_238(pos.method_10263() + x1, pos.method_10264() + y1, pos.method_10260() + z1, pos.method_10263() + x2, pos.method_10264() + y2, pos.method_10260() + z2);
                if (box.method_994(area)) boxes.add(box);
            });
        });
        return boxes;
    }

    // The nearest outline box the segment enters; a miss reports the end point.
    @Override
    public class_3965 method_17742(class_3959 context) {
        class_3965 best = null;
        double bestDistance = Double.MAX_VALUE;
        for (Map.Entry<class_2338, class_2680> e : blocks.entrySet()) {
            if (e.getValue().method_26215()) continue;
            class_2338 pos = e.getKey();
            // Every hit is tested against outline boxes, whatever the context's shape type, and
            // fluids are never hit, while Minecraft picks the shape and the fluid handling from
            // the context.
            for (class_238 local : e.getValue().method_26172(this, pos, class_3726.method_16195(context.entity)).boxes) {
                class_238 box = new class_238(pos.method_10263() + local.field_1323, pos.method_10264() + local.field_1322, pos.method_10260() + local.field_1321,
                        pos.method_10263() + local.field_1320, pos.method_10264() + local.field_1325, pos.method_10260() + local.field_1324);
                class_243 hit = box.method_992(context.start, context.end).orElse(null);
                if (hit == null || hit.method_1025(context.start) >= bestDistance) continue;
                bestDistance = hit.method_1025(context.start);
                best = new class_3965(false, hit, faceAt(box, hit), pos);
            }
        }
        if (best != null) return best;
        class_243 d = context.end.method_1020(context.start);
        return new class_3965(true, context.end, facing(-d.field_1352, -d.field_1351, -d.field_1350), class_2338.method_49638(context.end));
    }

    private static class_2350 faceAt(class_238 box, class_243 p) {
        double[] gaps = {p.field_1351 - box.field_1322, box.field_1325 - p.field_1351, p.field_1350 - box.field_1321, box.field_1324 - p.field_1350, p.field_1352 - box.field_1323, box.field_1320 - p.field_1352};
        int best = 0;
        for (int i = 1; i < 6; i++) if (Math.abs(gaps[i]) < Math.abs(gaps[best])) best = i;
        return class_2350.values()[best];
    }

    private static class_2350 facing(double x, double y, double z) {
        double ax = Math.abs(x), ay = Math.abs(y), az = Math.abs(z);
        if (ay >= ax && ay >= az) return y >= 0 ? class_2350.field_11036 : class_2350.field_11033;
        if (ax >= az) return x >= 0 ? class_2350.field_11034 : class_2350.field_11039;
        return z >= 0 ? class_2350.field_11035 : class_2350.field_11043;
    }
}
