// Stand-in for Minecraft 1.21.4 class_4603 (InGameOverlayRenderer): overlays drawn over the first-person view; they draw nothing here but are named in the client's drawn list.
package net.minecraft;

public class class_4603 {
    /**
     * Always records the fire overlay; Minecraft draws it only while the player is on fire.
     */
    public static void method_23070(class_4587 matrices, class_4597 vertexConsumers) { class_310.method_1551().drawn.add("fire overlay"); }
}
