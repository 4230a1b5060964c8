// Stand-in for Minecraft 1.21.4 class_583 (EntityModel): a model posed from a render state; drawing it draws its parts (nothing here).
package net.minecraft;

public abstract class class_583<S extends class_10017> {
    /**
     * Draws nothing; Minecraft's model draws every part under its root.
     */
    public void method_62100(class_4587 matrices, class_4588 vertices, int light, int overlay, int color) {}
}
