// Stand-in for Minecraft 1.21.4 class_4667 (GameOptionsScreen): the base of the option sub-screens, returning to its parent.
package net.minecraft;

public class class_4667 extends class_437 {
    private final class_437 parent;
    private final class_315 gameOptions;

    public class_4667(class_437 parent, class_315 gameOptions, class_2561 title) {
        super(title);
        this.parent = parent;
        this.gameOptions = gameOptions;
    }

    @Override
    public void method_25419() {
        gameOptions.method_1640();
        field_22787.method_1507(parent);
    }
}
