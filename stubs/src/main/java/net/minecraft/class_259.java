// Stand-in for Minecraft 1.21.4 class_259 (VoxelShapes): builds voxel shapes from boxes.
package net.minecraft;

import java.util.List;

public class class_259 {
    public static class_265 method_1081(double x1, double y1, double z1, double x2, double y2, double z2) {
        return new class_265(List.of(new class_238(x1, y1, z1, x2, y2, z2)));
    }

    public interface class_251 {
        void consume(double x1, double y1, double z1, double x2, double y2, double z2);
    }
}
