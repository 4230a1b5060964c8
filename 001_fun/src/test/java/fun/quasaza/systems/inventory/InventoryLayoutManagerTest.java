package fun.quasaza.systems.inventory;

import com.mojang.authlib.GameProfile;
import fun.quasaza.Enough;
import fun.quasaza.ui.clickgui.components.IntegratedToolPage;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.class_1041;
import net.minecraft.class_1661;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2535;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_320;
import net.minecraft.class_332;
import net.minecraft.class_490;
import net.minecraft.class_634;
import net.minecraft.class_638;
import net.minecraft.class_746;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.glfw.GLFW;
import stubs.OutsideServices;

import static org.junit.jupiter.api.Assertions.*;

class InventoryLayoutManagerTest {
    @TempDir
    static Path gameDir;
    private static class_310 client;

    @Test
    void savedLayoutLoadsFromTheInventoriesPageOneClickPerTick() throws Exception {
        System.setProperty("minecraft.gameDir", gameDir.toString());
        Path reply = Files.writeString(gameDir.resolve("reply.json"), "{}");
        OutsideServices services = new OutsideServices(0, reply, gameDir, reply);
        services.start();
        String base = "http://127.0.0.1:" + services.port();
        System.setProperty("quasaza.sync.api", base + "/sync");
        System.setProperty("quasaza.funtimeEvents.api", base + "/events-api");
        System.setProperty("quasaza.backgrounds.api", base + "/backgrounds/");
        System.setProperty("quasaza.previews.api", base + "/preview/");
        System.setProperty("quasaza.translate.api", base + "/translate");
        System.setProperty("pulse.cosmetics.api", base);
        assertTrue(GLFW.glfwInit());
        client = new class_310(new class_1041(854, 480, "test"), new class_320("Player", UUID.randomUUID(), "0", Optional.empty(), Optional.empty(), class_320.class_321.field_1990));
        new Enough().onInitializeClient();
        ClientLifecycleEvents.CLIENT_STARTED.invoker().onClientStarted(client);
        class_638 world = new class_638(class_2960.method_60655("minecraft", "overworld"));
        class_634 network = new class_634(world, new class_2535(InetSocketAddress.createUnresolved("local", 25565)), null);
        class_746 player = new class_746(world, new GameProfile(UUID.randomUUID(), "Player"), network);
        client.joinWorld(world, player, null);
        class_1661 inventory = player.method_31548();
        inventory.method_5447(0, new class_1799(class_1802.field_8634, 16));
        inventory.method_5447(9, new class_1799(class_1802.field_8107, 5));

        // Page at 0,0 400x300, scale 1: name field at 9,28 (149x19), Save at 162,28 (61x19), first row's Load at 148,61 (48x17).
        IntegratedToolPage page = new IntegratedToolPage();
        page.activate(IntegratedToolPage.Type.INVENTORIES);
        render(page);
        page.mouseClicked(80, 37, 0);
        "kit".chars().forEach(c -> page.charTyped((char) c));
        render(page);
        page.mouseClicked(192, 37, 0);
        assertTrue(Files.readString(gameDir.resolve("config/quasaza/inventories.json")).contains("\"kit\""));

        // Moved since the save: the pearls to hotbar slot 2, the arrows to main slot 10.
        inventory.method_5447(2, inventory.method_5438(0));
        inventory.method_5447(0, class_1799.field_8037);
        inventory.method_5447(10, inventory.method_5438(9));
        inventory.method_5447(9, class_1799.field_8037);
        render(page);
        page.mouseClicked(172, 69, 0);
        assertInstanceOf(class_490.class, client.field_1755);
        int ticks = 0;
        for (int sent = 0; InventoryLayoutManager.getInstance().isLoading() && ticks < 100; ticks++) {
            Thread.sleep(50L);
            ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(client);
            int now = clicks(network).size();
            assertTrue(now - sent <= 1, "one click a tick at most");
            sent = now;
        }
        // The arrows come back by three hotbar-key swaps through hotbar slot 0, the pearls by one.
        assertEquals(List.of("click 0 10 0 field_7791", "click 0 9 0 field_7791", "click 0 10 0 field_7791", "click 0 38 0 field_7791"), clicks(network));
        assertTrue(ticks > 4, "the clicks are spaced over ticks, took " + ticks);
        assertEquals(16, inventory.method_5438(0).method_7947());
        assertEquals(5, inventory.method_5438(9).method_7947());
        assertTrue(inventory.method_5438(2).method_7960() && inventory.method_5438(10).method_7960());
        render(page);
        assertTrue(client.field_1772.drawnText().contains("Инвентарь kit загружен"), client.field_1772.drawnText().toString());
        services.stop();
    }

    private static List<String> clicks(class_634 network) {
        return network.sent.stream().map(String::valueOf).filter(line -> line.startsWith("click ")).toList();
    }

    // A frame of the page after its entrance animations have run.
    private static void render(IntegratedToolPage page) throws InterruptedException {
        Thread.sleep(400L);
        client.field_1772.drawnText().clear();
        page.render(new class_332(client, client.method_22940().method_23000()), 0, 0, 400, 300, 1, 0, 0, 1f, "");
    }
}
