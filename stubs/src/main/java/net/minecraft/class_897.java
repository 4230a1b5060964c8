// Stand-in for Minecraft 1.21.4 class_897 (EntityRenderer): fills a render state from an entity and renders it; drawing draws nothing.
package net.minecraft;

public abstract class class_897<T extends class_1297, S extends class_10017> {
    public abstract S method_55269();

    public S method_62425(T entity, float tickDelta) {
        S state = method_55269();
        method_62354(entity, state, tickDelta);
        return state;
    }

    public void method_62354(T entity, S state, float tickDelta) {
        class_243 pos = entity.method_30950(tickDelta);
        state.field_53325 = pos.field_1352;
        state.field_53326 = pos.field_1351;
        state.field_53327 = pos.field_1350;
        state.field_53328 = entity.field_6012 + tickDelta;
        state.field_53333 = entity.method_5767();
        state.height = entity.method_17682();
        state.displayName = method_3921(entity) ? entity.method_5477() : null;
    }

    protected boolean method_3921(T entity) { return false; }

    public void method_3936(class_10017 state, class_4587 matrices, class_4597 vertexConsumers, int light) {
        if (state.displayName != null) method_3926(state, state.displayName, matrices, vertexConsumers, light);
    }

    // The name label above the entity, scaled to text size, drawn centred by the text renderer.
    protected void method_3926(class_10017 state, class_2561 text, class_4587 matrices, class_4597 vertexConsumers, int light) {
        matrices.method_22903();
        matrices.method_22904(0.0, state.height + 0.5, 0.0);
        matrices.method_22905(0.025F, -0.025F, 0.025F);
        class_327 textRenderer = class_310.method_1551().field_1772;
        textRenderer.method_27522(text, -textRenderer.method_27525(text) / 2.0F, 0.0F, 0xFFFFFFFF, false, matrices.method_23760().method_23761(), vertexConsumers, class_327.class_6415.field_33993, 0, light);
        matrices.method_22909();
    }
}
