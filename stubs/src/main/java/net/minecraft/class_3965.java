// Stand-in for Minecraft 1.21.4 class_3965 (BlockHitResult): a block raycast hit or miss with side and block position.
package net.minecraft;

public class class_3965 extends class_239 {
    private final boolean missed;
    private final class_2350 side;
    private final class_2338 blockPos;

    public class_3965(boolean missed, class_243 pos, class_2350 side, class_2338 blockPos) {
        super(pos);
        this.missed = missed;
        this.side = side;
        this.blockPos = blockPos;
    }

    public class_2338 method_17777() { return blockPos; }
    public class_2350 method_17780() { return side; }

    @Override
    public class_239.class_240 method_17783() { return missed ? class_239.class_240.field_1333 : class_239.class_240.field_1332; }
}
