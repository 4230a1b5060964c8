package fun.quasaza.port;

import net.minecraft.class_310;
import net.minecraft.class_757;

public class WorldRenderContextEvent extends Event {
    private final class_310 client;
    private final class_757 gameRenderer;
    private final WorldRenderCapture capture;
    private final float tickDelta;

    public WorldRenderContextEvent(class_310 client, class_757 gameRenderer, WorldRenderCapture capture, float tickDelta) {
        this.client = client;
        this.gameRenderer = gameRenderer;
        this.capture = capture;
        this.tickDelta = tickDelta;
    }

    public class_310 getClient() {
        return client;
    }

    public WorldRenderCapture getCapture() {
        return capture;
    }

    public float getTickDelta() {
        return tickDelta;
    }
}
