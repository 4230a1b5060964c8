// Stand-in for Minecraft 1.21.4 class_526 (SelectWorldScreen): there is no integrated server here, so it only offers Create and Back.
package net.minecraft;

public class class_526 extends class_437 {
    private final class_437 parent;

    public class_526(class_437 parent) {
        super(class_2561.method_43471("selectWorld.title"));
        this.parent = parent;
    }

    @Override
    protected void method_25426() {
        method_37063(new class_7842(0, 15, field_22789, 9, field_22785));
        // Offers only Create and Back; Minecraft also lists saved worlds with Play, Edit, Delete
        // and Re-Create.
        method_37063(class_4185.method_46430(class_2561.method_43471("selectWorld.create"), b -> field_22787.method_1507(new class_525(this))).method_46434(field_22789 / 2 - 154, field_22790 - 52, 150, 20).method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43471("gui.back"), b -> method_25419()).method_46434(field_22789 / 2 + 4, field_22790 - 52, 150, 20).method_46431());
    }

    @Override
    public void method_25419() { field_22787.method_1507(parent); }
}
