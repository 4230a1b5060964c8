/*
 * Checks that the hotbar highlight eases towards the selected slot instead of jumping. It reads
 * the private static selectedPosition by reflection after each render. With no frame begun, each
 * render advances one 60 fps step and moves the highlight 40% of the remaining distance. From 0 to
 * slot 5, one frame therefore gives 2.
 */
package fun.quasaza.systems.hud;

import fun.quasaza.InProcessClient;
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

    @Test
    void highlightSlidesToTheSelectedSlot() throws Exception {
        class_310 client = InProcessClient.client(gameDir);
        class_746 player = InProcessClient.join();
        class_332 context = new class_332(client, client.method_22940().method_23000());
        Field position = CustomHotbarRenderer.class.getDeclaredField("selectedPosition");
        position.setAccessible(true);

        // No frame is begun (RenderUtil.beginFrame, which reads the clock), so each render takes one 60 fps frame of time.
        CustomHotbarRenderer.render(context, client.method_61966());
        // Slot 0 is selected after joining, so the first frame starts and stays at 0.
        assertEquals(0f, position.getFloat(null));

        player.method_31548().field_7545 = 5;
        CustomHotbarRenderer.render(context, client.method_61966());
        // 0 + 0.4 × (5 − 0) = 2.
        assertEquals(2f, position.getFloat(null), 1e-4f, "slides 40% of the way in a frame, not jumps");

        for (int frame = 0; frame < 30; frame++) CustomHotbarRenderer.render(context, client.method_61966());
        // After 30 more frames, the remaining gap is 3 × 0.6^30, about 7e-7, which is well inside
        // the 1e-4 tolerance.
        assertEquals(5f, position.getFloat(null), 1e-4f);
    }
}
