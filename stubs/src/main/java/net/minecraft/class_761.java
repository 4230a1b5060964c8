// Stand-in for Minecraft 1.21.4 class_761 (WorldRenderer): a world frame is fog, sky, the entities through the dispatcher, particles, clouds and weather, with Fabric's world render events at their points; terrain draws nothing, and the other passes, drawing nothing, are named in the client's drawn list.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents;
import net.fabricmc.fabric.impl.client.rendering.WorldRenderContextImpl;
import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector4f;

public class class_761 {
    private final class_310 client;
    private final class_4599 field_20951;
    private final class_898 field_4109;
    private final class_9976 weatherRendering = new class_9976();

    public class_761(class_310 client, class_898 entityRenderDispatcher, class_4599 bufferBuilders) {
        this.client = client;
        this.field_4109 = entityRenderDispatcher;
        this.field_20951 = bufferBuilders;
    }

    // Packed light at a block: block light and sky light.
    public static int method_23794(class_638 world, class_2338 pos) {
        // Only the two stored light levels are packed; Minecraft's version returns full brightness
        // for emissive blocks and raises block light to the block state's luminance.
        return class_765.method_23687(world.method_8314(class_1944.field_9282, pos), world.method_8314(class_1944.field_9284, pos));
    }

    // No chunk meshes are built here, so there is nothing to rebuild.
    public void method_3279() {}

    public void method_22710(class_9922 allocator, class_9779 tickCounter, boolean renderBlockOutline, class_4184 camera, class_757 gameRenderer, Matrix4f positionMatrix, Matrix4f projectionMatrix) {
        class_638 world = client.field_1687;
        if (world == null) return;
        float tickDelta = tickCounter.method_60637(false);
        class_243 cam = camera.method_19326();
        int viewDistance = client.field_1690.method_42503().method_41753();
        // No boss darkens the sky here: sky darkness 0.
        Vector4f fogColor = class_758.method_62185(camera, tickDelta, world, viewDistance, 0.0F);
        class_9958 fog = class_758.method_3211(camera, class_758.class_4596.field_20946, fogColor, Math.max(viewDistance * 16.0F, 32.0F), false, tickDelta);
        client.drawn.add(String.format("fog #%06x %.1f-%.1f", rgb(fog.red(), fog.green(), fog.blue()), fog.start(), fog.end()));
        client.drawn.add(String.format("sky #%06x", world.method_23777(cam, tickDelta)));
        class_4587 matrices = new class_4587();
        matrices.method_22907(camera.method_23767().conjugate(new Quaternionf()));
        class_4604 frustum = new class_4604(positionMatrix, projectionMatrix);
        frustum.method_23088(cam.field_1352, cam.field_1351, cam.field_1350);
        WorldRenderContextImpl context = new WorldRenderContextImpl(matrices, tickCounter, camera, field_20951.method_23000(), frustum);
        List<class_1297> entities = new ArrayList<>();
        // Every entity in the world is kept with no frustum or distance check, unlike Minecraft;
        // the camera's own entity is left out unless the camera is third-person.
        for (class_1297 entity : world.method_18112()) if (entity != camera.method_19331() || camera.method_19333()) entities.add(entity);
        class_4597.class_4598 immediate = field_20951.method_23000();
        WorldRenderEvents.BEFORE_ENTITIES.invoker().beforeEntities(context);
        method_62207(new class_4587(), immediate, camera, tickCounter, entities);
        WorldRenderEvents.AFTER_ENTITIES.invoker().afterEntities(context);
        immediate.method_22993();
        client.field_1713.render();
        // The stand-in has no cloud render mode option and no frame graph: both are passed as null.
        method_62204(null, positionMatrix, projectionMatrix, null, cam, client.field_1705.method_1738() + tickDelta, 0xFFFFFF, 192.33F);
        method_62203(null, cam, tickDelta, fog);
        WorldRenderEvents.LAST.invoker().onLast(context);
    }

    private static int rgb(float red, float green, float blue) {
        return Math.round(red * 255.0F) << 16 | Math.round(green * 255.0F) << 8 | Math.round(blue * 255.0F);
    }

    private void method_62207(class_4587 matrices, class_4597.class_4598 immediate, class_4184 camera, class_9779 tickCounter, List<class_1297> entities) {
        float tickDelta = tickCounter.method_60637(false);
        class_243 cam = camera.method_19326();
        for (class_1297 entity : entities) {
            class_897<? super class_1297, ?> renderer = field_4109.method_3953(entity);
            class_10017 state = renderer.method_62425(entity, tickDelta);
            matrices.method_22903();
            matrices.method_22904(state.field_53325 - cam.field_1352, state.field_53326 - cam.field_1351, state.field_53327 - cam.field_1350);
            // Light comes from the block at the entity's position, not from the renderer's own
            // lookup, which in Minecraft gives burning entities full block light.
            renderer.method_3936(state, matrices, immediate, method_23794(client.field_1687, entity.method_24515()));
            matrices.method_22909();
        }
    }

    public void method_62204(class_9909 frameGraphBuilder, Matrix4f positionMatrix, Matrix4f projectionMatrix, class_4063 renderMode, class_243 cameraPos, float ticks, int color, float cloudHeight) { client.drawn.add("clouds"); }

    public void method_62203(class_9909 frameGraphBuilder, class_243 pos, float tickDelta, class_9958 fog) {
        // The weather pass: the precipitation at the camera's column, drawn (as WeatherRendering does) only while the rain gradient is above 0.
        class_638 world = client.field_1687;
        float rain = world.method_8430(tickDelta);
        if (rain > 0.0F) client.drawn.add(String.format("weather %s %.2f, thunder %.2f", weatherRendering.method_62317(world, class_2338.method_49638(pos)), rain, world.method_8478(tickDelta)));
    }
}
