// Stand-in for Minecraft 1.21.4 class_1007 (PlayerEntityRenderer): the player model and the player's render state.
package net.minecraft;

public class class_1007 extends class_922<class_742, class_10055, class_591> {
    public class_1007() { super(new class_591()); }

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
    }

    @Override
    public class_2960 method_3885(class_10055 state) { return state.field_53520.comp_1626(); }
}
