// Stand-in for Minecraft 1.21.4 class_500 (MultiplayerScreen): the saved server list, shown as text, with a Back button; a click
// selects a server and Up / Down with Shift held move it one place.
package net.minecraft;

import org.lwjgl.glfw.GLFW;

public class class_500 extends class_437 {
    private final class_437 parent;
    private class_641 serverList;
    private int selected = -1;

    public class_500(class_437 parent) {
        super(class_2561.method_43471("multiplayer.title"));
        this.parent = parent;
    }

    public class_641 method_2529() { return serverList; }

    @Override
    protected void method_25426() {
        if (serverList == null) {
            serverList = new class_641(field_22787);
            serverList.method_2981();
        }
        method_37063(new class_7842(0, 15, field_22789, 9, field_22785));
        // Only Back is offered; Minecraft's screen also has Join Server, Direct Connection, Add
        // Server, Edit, Delete and Refresh buttons.
        method_37063(class_4185.method_46430(class_2561.method_43471("gui.back"), b -> method_25419()).method_46434(field_22789 / 2 - 75, field_22790 - 28, 150, 20).method_46431());
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        super.method_25394(context, mouseX, mouseY, delta);
        for (int i = 0; i < serverList.method_2984(); i++) {
            class_642 server = serverList.method_2982(i);
            // Each server is one plain line of name and address; Minecraft's list shows name,
            // status text and ping rather than the address.
            context.method_25303(field_22793, server.field_3752 + " (" + server.field_3761 + ")", field_22789 / 2 - 100, 32 + i * 12, 0xFFFFFF);
        }
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        int index = (int) Math.floor((mouseY - 32) / 12);
        if (index < 0 || index >= serverList.method_2984() || Math.abs(mouseX - field_22789 / 2.0) > 100) return super.method_25402(mouseX, mouseY, button);
        selected = index;
        return true;
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        int target = selected + (keyCode == GLFW.GLFW_KEY_UP ? -1 : keyCode == GLFW.GLFW_KEY_DOWN ? 1 : 0);
        if (!method_25442() || selected < 0 || target == selected || target < 0 || target >= serverList.method_2984()) {
            return super.method_25404(keyCode, scanCode, modifiers);
        }
        class_642 moved = serverList.method_2982(selected);
        serverList.method_2985(selected, target);
        if (serverList.method_2982(target) == moved) selected = target;
        return true;
    }

    @Override
    public void method_25419() { field_22787.method_1507(parent); }
}
