/*
 * Immutable holder passed to world-render listeners; the client and capture given to the
 * constructor come back unchanged from the two getters.
 */
package fun.quasaza.port;

import net.minecraft.class_310;
import net.minecraft.class_757;

/** The renderers read the client and the captured matrices; the game renderer and tick delta are not read. */
public class WorldRenderContextEvent extends Event {
    /**
     * Final and set once, so every listener of one event sees the same objects.
     */
    private final class_310 client;
    private final WorldRenderCapture capture;

    public WorldRenderContextEvent(class_310 client, class_757 gameRenderer, WorldRenderCapture capture, float tickDelta) {
        this.client = client;
        this.capture = capture;
    }

    public class_310 getClient() {
        return client;
    }

    public WorldRenderCapture getCapture() {
        return capture;
    }
}
