// Stand-in for Minecraft 1.21.4 class_429 (OptionsScreen): the options menu; here only its title and a Done button back to the parent.
package net.minecraft;

public class class_429 extends class_437 {
    private final class_437 parent;
    private final class_315 settings;

    public class_429(class_437 parent, class_315 settings) {
        super(class_2561.method_43471("options.title"));
        this.parent = parent;
        this.settings = settings;
    }

    @Override
    protected void method_25426() {
        method_37063(new class_7842(0, 15, field_22789, 9, field_22785));
        method_37063(class_4185.method_46430(class_2561.method_43471("gui.done"), b -> method_25419()).method_46434(field_22789 / 2 - 100, field_22790 - 27, 200, 20).method_46431());
    }

    @Override
    public void method_25419() {
        settings.method_1640();
        field_22787.method_1507(parent);
    }
}
