// Stand-in for Minecraft 1.21.4 class_898 (EntityRenderDispatcher): picks the renderer for an entity: players get the player renderer, others a plain one.
package net.minecraft;

public class class_898 {
    private final class_1007 playerRenderer = new class_1007();
    private final class_897<class_1297, class_10017> entityRenderer = new class_897<>() {
        @Override
        public class_10017 method_55269() { return new class_10017(); }
    };

    @SuppressWarnings("unchecked")
    public <E extends class_1297> class_897<? super E, ?> method_3953(E entity) {
        return entity instanceof class_742 ? (class_897<? super E, ?>) (class_897<?, ?>) playerRenderer : entityRenderer;
    }
}
