// Stand-in for Minecraft 1.21.4 class_916 (ItemEntityRenderer): a dropped item bobbing and spinning; drawing draws nothing, but the drawn item and where its up axis points are named in the client's drawn list.
package net.minecraft;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public class class_916 extends class_897<class_1297, class_10039> {
    @Override
    public class_10039 method_55269() { return new class_10039(); }

    @Override
    public void method_62354(class_1297 entity, class_10039 state, float tickDelta) {
        super.method_62354(entity, state, tickDelta);
        state.stack = ((class_1542) entity).method_6983();
    }

    @Override
    public void method_3936(class_10017 state, class_4587 matrices, class_4597 vertexConsumers, int light) {
        method_3996((class_10039) state, matrices, vertexConsumers, light);
    }

    /**
     * No item model is drawn and one entry stands for any stack size, where Minecraft draws extra
     * copies of the model for larger stacks.
     */
    public void method_3996(class_10039 state, class_4587 matrices, class_4597 vertexConsumers, int light) {
        matrices.method_22903();
        matrices.method_46416(0.0F, class_3532.method_15374(state.field_53328 / 10.0F + state.field_53435) * 0.1F + 0.1F, 0.0F);
        matrices.method_22907(new Quaternionf().rotationY(state.field_53328 / 20.0F + state.field_53435));
        Vector3f up = matrices.method_23760().method_23761().transformDirection(new Vector3f(0.0F, 1.0F, 0.0F));
        class_310.method_1551().drawn.add(String.format("dropped item %s, up %.2f %.2f %.2f", state.stack.method_7909(), up.x, up.y, up.z));
        matrices.method_22909();
        super.method_3936(state, matrices, vertexConsumers, light);
    }
}
