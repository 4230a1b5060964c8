// Stand-in for Minecraft 1.21.4 class_761 (WorldRenderer): renders the client world's entities through the dispatcher; terrain, sky, weather and clouds draw nothing.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import org.joml.Matrix4f;

public class class_761 {
    private final class_310 client;
    private final class_4599 field_20951;
    private final class_898 field_4109;

    public class_761(class_310 client, class_898 entityRenderDispatcher, class_4599 bufferBuilders) {
        this.client = client;
        this.field_4109 = entityRenderDispatcher;
        this.field_20951 = bufferBuilders;
    }

    // Packed light at a block: block light and sky light.
    public static int method_23794(class_638 world, class_2338 pos) {
        return class_765.method_23687(world.method_8314(class_1944.field_9282, pos), world.method_8314(class_1944.field_9284, pos));
    }

    // No chunk meshes are built here, so there is nothing to rebuild.
    public void method_3279() {}

    public void method_22710(class_9922 allocator, class_9779 tickCounter, boolean renderBlockOutline, class_4184 camera, class_757 gameRenderer, Matrix4f positionMatrix, Matrix4f projectionMatrix) {
        if (client.field_1687 == null) return;
        List<class_1297> entities = new ArrayList<>();
        for (class_1297 entity : client.field_1687.method_18112()) if (entity != camera.method_19331() || camera.method_19333()) entities.add(entity);
        class_4597.class_4598 immediate = field_20951.method_23000();
        method_62207(new class_4587(), immediate, camera, tickCounter, entities);
        immediate.method_22993();
    }

    private void method_62207(class_4587 matrices, class_4597.class_4598 immediate, class_4184 camera, class_9779 tickCounter, List<class_1297> entities) {
        float tickDelta = tickCounter.method_60637(false);
        class_243 cam = camera.method_19326();
        for (class_1297 entity : entities) {
            class_897<? super class_1297, ?> renderer = field_4109.method_3953(entity);
            class_10017 state = renderer.method_62425(entity, tickDelta);
            matrices.method_22903();
            matrices.method_22904(state.field_53325 - cam.field_1352, state.field_53326 - cam.field_1351, state.field_53327 - cam.field_1350);
            renderer.method_3936(state, matrices, immediate, method_23794(client.field_1687, entity.method_24515()));
            matrices.method_22909();
        }
    }

    public void method_62204(class_9909 frameGraphBuilder, Matrix4f positionMatrix, Matrix4f projectionMatrix, class_4063 renderMode, class_243 cameraPos, float ticks, int color, float cloudHeight) {}

    public void method_62203(class_9909 frameGraphBuilder, class_243 pos, float tickDelta, class_9958 fog) {}
}
