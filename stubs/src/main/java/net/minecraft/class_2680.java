// Stand-in for Minecraft 1.21.4 class_2680 (BlockState): whether it is air and the outline shape it has at a position (full cube unless given).
package net.minecraft;

import java.util.List;

public class class_2680 {
    private final boolean air;
    private final class_265 outline;

    public class_2680(boolean air, class_265 outline) {
        this.air = air;
        this.outline = outline;
    }

    public class_2680(boolean air) { this(air, air ? new class_265(List.of()) : class_259.method_1081(0, 0, 0, 1, 1, 1)); }

    public boolean method_26215() { return air; }

    /**
     * Ignores world, position and context; Minecraft's blocks may vary the shape with them.
     */
    public class_265 method_26172(class_1922 world, class_2338 pos, class_3726 context) { return outline; }
}
