// Stand-in for Minecraft 1.21.4 class_490 (InventoryScreen): the player's own inventory screen.
package net.minecraft;

public class class_490 extends class_465<class_1723> {
    public class_490(class_1657 player) {
        super(player.field_7498, player.method_31548(), class_2561.method_43471("container.crafting"));
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        super.method_25394(context, mouseX, mouseY, delta);
    }

    @Override
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
        super.method_25420(context, mouseX, mouseY, delta);
    }
}
