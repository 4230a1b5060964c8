package fun.quasaza.systems.hud;

import fun.quasaza.InProcessClient;
import fun.quasaza.utils.render.RenderUtil;
import java.lang.reflect.Field;
import java.nio.file.Path;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_746;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.*;

class CustomHotbarRendererTest {
    @TempDir
    static Path gameDir;

    // getFrameDelta counts 60 fps frames (1.0 = 16.7 ms, at most 4), and the highlight covers 40% of the way per frame.
    @Test
    void highlightSlidesFortyPercentOfTheWayPerSixtyFpsFrame() throws Exception {
        class_310 client = InProcessClient.client(gameDir);
        class_746 player = InProcessClient.join();
        class_332 context = new class_332(client, client.method_22940().method_23000());
        Field position = CustomHotbarRenderer.class.getDeclaredField("selectedPosition");
        position.setAccessible(true);

        long start = System.nanoTime();
        RenderUtil.beginFrame();
        CustomHotbarRenderer.render(context, client.method_61966());
        assertEquals(0f, position.getFloat(null));

        player.method_31548().field_7545 = 5;
        Thread.sleep(10L);
        RenderUtil.beginFrame();
        float frames = RenderUtil.getFrameDelta();
        assertTrue(frames >= 0.6f && frames <= (System.nanoTime() - start) / 1e9f * 60f, "10 ms is 0.6 of a 60 fps frame, got " + frames);
        CustomHotbarRenderer.render(context, client.method_61966());
        assertEquals(5f * Math.min(1f, frames * 0.4f), position.getFloat(null), 1e-4f);

        Thread.sleep(100L);
        RenderUtil.beginFrame();
        CustomHotbarRenderer.render(context, client.method_61966());
        assertEquals(4f, RenderUtil.getFrameDelta());
        assertEquals(5f, position.getFloat(null), 1e-4f);
    }
}
