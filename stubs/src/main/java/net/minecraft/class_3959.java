// Stand-in for Minecraft 1.21.4 class_3959 (RaycastContext): the segment, shape type, fluid handling and entity of a raycast.
package net.minecraft;

public class class_3959 {
    final class_243 start;
    final class_243 end;
    final class_3960 shapeType;
    final class_242 fluidHandling;
    final class_1297 entity;

    public class_3959(class_243 start, class_243 end, class_3960 shapeType, class_242 fluidHandling, class_1297 entity) {
        this.start = start;
        this.end = end;
        this.shapeType = shapeType;
        this.fluidHandling = fluidHandling;
        this.entity = entity;
    }

    /**
     * One value each here; the game defines several shape types and fluid modes.
     */
    public enum class_3960 {
        field_17558
    }

    public enum class_242 {
        field_1348
    }
}
