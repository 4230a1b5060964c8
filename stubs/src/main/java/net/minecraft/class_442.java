// Stand-in for Minecraft 1.21.4 class_442 (TitleScreen): the main menu with singleplayer, multiplayer, options and quit buttons.
package net.minecraft;

public class class_442 extends class_437 {
    public class_442() {
        super(class_2561.method_43471("narrator.screen.title"));
    }

    @Override
    protected void method_25426() {
        int x = field_22789 / 2 - 100, y = field_22790 / 4 + 48;
        method_37063(class_4185.method_46430(class_2561.method_43471("menu.singleplayer"), b -> field_22787.method_1507(new class_526(this))).method_46434(x, y, 200, 20).method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43471("menu.multiplayer"), b -> field_22787.method_1507(new class_500(this))).method_46434(x, y + 24, 200, 20).method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43471("menu.options"), b -> field_22787.method_1507(new class_429(this, field_22787.field_1690))).method_46434(x, y + 72, 98, 20).method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43471("menu.quit"), b -> field_22787.method_1592()).method_46434(x + 102, y + 72, 98, 20).method_46431());
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        super.method_25394(context, mouseX, mouseY, delta);
        context.method_25303(field_22793, "Minecraft 1.21.4", 2, field_22790 - 10, 0xFFFFFF);
    }

    @Override
    public boolean method_25421() { return false; }

    @Override
    public boolean method_25422() { return false; }
}
