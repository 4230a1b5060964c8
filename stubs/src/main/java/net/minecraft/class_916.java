// Stand-in for Minecraft 1.21.4 class_916 (ItemEntityRenderer): a dropped item bobbing and spinning; drawing draws nothing.
package net.minecraft;

import org.joml.Quaternionf;

public class class_916 extends class_897<class_1297, class_10039> {
    @Override
    public class_10039 method_55269() { return new class_10039(); }

    @Override
    public void method_3936(class_10017 state, class_4587 matrices, class_4597 vertexConsumers, int light) {
        method_3996((class_10039) state, matrices, vertexConsumers, light);
    }

    public void method_3996(class_10039 state, class_4587 matrices, class_4597 vertexConsumers, int light) {
        matrices.method_22903();
        matrices.method_46416(0.0F, class_3532.method_15374(state.field_53328 / 10.0F + state.field_53435) * 0.1F + 0.1F, 0.0F);
        matrices.method_22907(new Quaternionf().rotationY(state.field_53328 / 20.0F + state.field_53435));
        matrices.method_22909();
        super.method_3936(state, matrices, vertexConsumers, light);
    }
}
