// Stand-in for Minecraft 1.21.4 class_433 (GameMenuScreen): the pause menu with back-to-game, options and disconnect buttons.
package net.minecraft;

public class class_433 extends class_437 {
    private final boolean showMenu;

    public class_433(boolean showMenu) {
        super(class_2561.method_43471(showMenu ? "menu.game" : "menu.paused"));
        this.showMenu = showMenu;
    }

    @Override
    protected void method_25426() {
        if (!showMenu) return;
        int x = field_22789 / 2 - 102;
        method_37063(new class_7842(0, 40, field_22789, 9, field_22785));
        method_37063(class_4185.method_46430(class_2561.method_43471("menu.returnToGame"), b -> field_22787.method_1507(null)).method_46434(x, field_22790 / 4 + 8, 204, 20).method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43471("menu.options"), b -> field_22787.method_1507(new class_429(this, field_22787.field_1690))).method_46434(x, field_22790 / 4 + 32, 204, 20).method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43471("menu.disconnect"), b -> method_47632()).method_46434(x, field_22790 / 4 + 56, 204, 20).method_46431());
    }

    /**
     * Always goes to the title screen; the game returns to the multiplayer list after leaving a
     * server.
     */
    private void method_47632() {
        field_22787.method_18099();
        field_22787.method_1507(new class_442());
    }

    @Override
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
        super.method_25420(context, mouseX, mouseY, delta);
    }
}
