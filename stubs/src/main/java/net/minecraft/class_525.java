// Stand-in for Minecraft 1.21.4 class_525 (CreateWorldScreen): there is no integrated server to create a world on, so it only offers Cancel.
package net.minecraft;

public class class_525 extends class_437 {
    private final class_437 parent;

    public class_525(class_437 parent) {
        super(class_2561.method_43471("selectWorld.create"));
        this.parent = parent;
    }

    @Override
    protected void method_25426() {
        method_37063(new class_7842(0, 15, field_22789, 9, field_22785));
        // Only Cancel is offered; Minecraft's screen has tabs of world options and a Create
        // button.
        method_37063(class_4185.method_46430(class_2561.method_43471("gui.cancel"), b -> method_25419()).method_46434(field_22789 / 2 - 75, field_22790 - 28, 150, 20).method_46431());
    }

    @Override
    public void method_25419() { field_22787.method_1507(parent); }
}
