/*
 * Event carrying the matrix stack and the partial tick value for a 3D render pass.
 */
package fun.quasaza.port;

import net.minecraft.class_4587;

public class Render3DEvent extends Event {
    private final class_4587 matrixStack;
    /**
     * Holds the partialTicks constructor argument, the fraction of progress between two game
     * ticks.
     */
    private final float floatValue;

    public Render3DEvent(class_4587 matrixStack, float partialTicks) {
        this.matrixStack = matrixStack;
        this.floatValue = partialTicks;
    }

    public class_4587 getMatrixStack() {
        return matrixStack;
    }

    public float getFloatValue() {
        return floatValue;
    }
}
