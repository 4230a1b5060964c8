// Stand-in for Minecraft 1.21.4 class_922 (LivingEntityRenderer): renders a living entity's model, then its feature layers, then its label; a worn player head's profile comes from the head model renderer, and the head is named in the client's drawn list.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public abstract class class_922<T extends class_1309, S extends class_10042, M extends class_583<? super S>> extends class_897<T, S> implements class_3883<S, M> {
    protected M field_4737;
    protected final List<class_3887<S, M>> field_4738 = new ArrayList<>();
    private final class_10513 headModelRenderer = new class_10513();

    protected class_922(M model) { this.field_4737 = model; }

    @Override
    public M method_4038() { return field_4737; }

    public abstract class_2960 method_3885(S state);

    // Packed overlay texture coordinates: u from the white flash, v red while hurt.
    public static int method_23622(class_10042 state, float whiteOverlayProgress) {
        return (int) (whiteOverlayProgress * 15.0F) | (state.hurt ? 3 : 10) << 16;
    }

    @Override
    public void method_62354(T entity, S state, float tickDelta) {
        super.method_62354(entity, state, tickDelta);
        state.field_53447 = class_3532.method_16439(tickDelta, entity.field_6259, entity.field_6241) - entity.method_61415(tickDelta);
        state.field_53448 = class_3532.method_16439(tickDelta, entity.field_6004, entity.method_36455());
        state.hurt = entity.field_6235 > 0;
        class_1799 head = entity.method_6118(class_1304.field_6169);
        // Only a player head counts as a worn skull here; Minecraft does this for every skull
        // block item.
        if (head.method_31574(class_1802.field_8575)) {
            state.field_55315 = "player";
            state.field_55316 = headModelRenderer.method_65709(head);
        }
    }

    @Override
    protected boolean method_3921(T entity) { return entity != class_310.method_1551().field_1724 && !entity.method_5767(); }

    @Override
    @SuppressWarnings("unchecked")
    public void method_3936(class_10017 state, class_4587 matrices, class_4597 vertexConsumers, int light) {
        method_4054((S) state, matrices, vertexConsumers, light);
    }

    public void method_4054(S state, class_4587 matrices, class_4597 vertexConsumers, int light) {
        matrices.method_22903();
        matrices.method_22905(-1.0F, -1.0F, 1.0F);
        matrices.method_46416(0.0F, -1.501F, 0.0F);
        class_2960 texture = method_3885(state);
        if (texture != null && !state.field_53333) {
            field_4737.method_62100(matrices, vertexConsumers.getBuffer(class_1921.method_23578(texture)), light, method_23622(state, 0.0F), -1);
        }
        // The worn skull draws nothing; it is named in the client's drawn list with its profile's name.
        if (state.field_55315 != null) class_310.method_1551().drawn.add("worn head " + state.field_55315 + (state.field_55316 == null ? "" : " " + state.field_55316.name.orElse("")));
        for (class_3887<S, M> feature : field_4738) feature.method_4199(matrices, vertexConsumers, light, state, state.field_53447, state.field_53448);
        matrices.method_22909();
        super.method_3936(state, matrices, vertexConsumers, light);
    }
}
