// Stand-in for Minecraft 1.21.4 class_1007 (PlayerEntityRenderer): the player model, its held items layer and the player's render state.
package net.minecraft;

public class class_1007 extends class_922<class_742, class_10055, class_591> {
    public class_1007() {
        super(new class_591());
        // Held items: each arm holding a stack moves the matrices onto the arm, where the item is drawn (drawing draws nothing).
        field_4738.add(new class_3887<>(this) {
            @Override
            public void method_4199(class_4587 matrices, class_4597 vertexConsumers, int light, class_10055 state, float limbAngle, float limbDistance) {
                for (class_1306 arm : class_1306.values()) {
                    if ((arm == class_1306.field_6183 ? state.rightHandStack : state.leftHandStack).method_7960()) continue;
                    matrices.method_22903();
                    method_17165().method_2803(arm, matrices);
                    matrices.method_22909();
                }
            }
        });
    }

    @Override
    public class_10055 method_55269() { return new class_10055(); }

    @Override
    public void method_62354(class_742 player, class_10055 state, float tickDelta) {
        super.method_62354(player, state, tickDelta);
        state.field_53528 = player.method_5628();
        state.field_53529 = player.method_7334().getName();
        state.field_53520 = player.method_52814();
        state.field_53542 = player.method_7325();
        state.field_53410 = player.method_5715();
        state.field_53411 = player.method_6128();
        state.field_53412 = player.method_5681();
        state.field_53413 = player.method_5765();
        boolean rightMain = player.method_6068() == class_1306.field_6183;
        state.rightHandStack = rightMain ? player.method_6047() : player.method_6079();
        state.leftHandStack = rightMain ? player.method_6079() : player.method_6047();
    }

    @Override
    public class_2960 method_3885(class_10055 state) { return state.field_53520.comp_1626(); }
}
