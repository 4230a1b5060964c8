package fun.quasaza.systems.hud;

import com.mojang.authlib.GameProfile;
import fun.quasaza.utils.render.RenderUtil;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Path;
import java.util.Optional;
import java.util.UUID;
import net.minecraft.class_1041;
import net.minecraft.class_2535;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_320;
import net.minecraft.class_332;
import net.minecraft.class_634;
import net.minecraft.class_638;
import net.minecraft.class_746;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.glfw.GLFW;

import static org.junit.jupiter.api.Assertions.*;

class CustomHotbarRendererTest {
    @TempDir
    static Path gameDir;

    // getFrameDelta counts 60 fps frames (1.0 = 16.7 ms, at most 4), and the highlight covers 40% of the way per frame.
    @Test
    void highlightSlidesFortyPercentOfTheWayPerSixtyFpsFrame() throws Exception {
        System.setProperty("minecraft.gameDir", gameDir.toString());
        assertTrue(GLFW.glfwInit());
        class_310 client = new class_310(new class_1041(854, 480, "test"), new class_320("Player", UUID.randomUUID(), "0", Optional.empty(), Optional.empty(), class_320.class_321.field_1990));
        class_638 world = new class_638(class_2960.method_60655("minecraft", "overworld"));
        class_746 player = new class_746(world, new GameProfile(UUID.randomUUID(), "Player"), new class_634(world, new class_2535(InetSocketAddress.createUnresolved("local", 25565)), null));
        client.joinWorld(world, player, null);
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
