/*
 * Checks inventory layouts on the click GUI's inventories page. A layout is saved under a typed
 * name into inventories.json. The items are then moved, and Load opens the inventory screen and
 * sends slot clicks, at most one per tick, until the saved places are restored. A second layout is
 * saved and deleted while a click on another row is ignored. The first test builds the client by
 * hand, in order: a local service, the client, the mod's initializer and the started event, then
 * the join. The second test checks that an unreadable save file is copied to .bak.
 */
package fun.quasaza.systems.inventory;

import fun.quasaza.Enough;
import fun.quasaza.HostRun;
import fun.quasaza.InProcessClient;
import fun.quasaza.ui.clickgui.components.IntegratedToolPage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.class_1661;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_490;
import net.minecraft.class_634;
import net.minecraft.class_746;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.*;

class InventoryLayoutManagerTest {
    @TempDir
    static Path dir;
    private static class_310 client;

    @Test
    void savedLayoutLoadsFromTheInventoriesPageOneClickPerTick() throws Exception {
        InProcessClient.serve(dir);
        client = InProcessClient.client(dir.resolve("game"));
        new Enough().onInitializeClient();
        ClientLifecycleEvents.CLIENT_STARTED.invoker().onClientStarted(client);
        class_746 player = InProcessClient.join();
        class_634 network = player.field_3944;
        class_1661 inventory = player.method_31548();
        // Pearls go in hotbar slot 0 and arrows in main slot 9; the layout saved below records
        // these places.
        inventory.method_5447(0, new class_1799(class_1802.field_8634, 16));
        inventory.method_5447(9, new class_1799(class_1802.field_8107, 5));

        // Page at 0,0 400x300, scale 1: name field at 9,28 (149x19), Save at 162,28 (61x19), first row's Load at 148,61 (48x17).
        IntegratedToolPage page = new IntegratedToolPage();
        page.activate(IntegratedToolPage.Type.INVENTORIES);
        render(page);
        // This click lands inside the name field, focusing it before the name is typed.
        page.mouseClicked(80, 37, 0);
        "kit".chars().forEach(c -> page.charTyped((char) c));
        render(page);
        page.mouseClicked(192, 37, 0);
        // Save writes the file at once, so the file can be read right after the click.
        assertTrue(Files.readString(dir.resolve("game/config/quasaza/inventories.json")).contains("\"kit\""));

        // Moved since the save: the pearls to hotbar slot 2, the arrows to main slot 10.
        inventory.method_5447(2, inventory.method_5438(0));
        inventory.method_5447(0, class_1799.field_8037);
        inventory.method_5447(10, inventory.method_5438(9));
        inventory.method_5447(9, class_1799.field_8037);
        render(page);
        page.mouseClicked(172, 69, 0);
        // Load first opens a class_490 screen, in which the clicks are then sent.
        assertInstanceOf(class_490.class, client.field_1755);
        int ticks = 0;
        // Each pass sleeps 50 ms and fires the end-of-tick event by hand. The cap of 100 passes
        // stops a load that never finishes.
        for (int sent = 0; InventoryLayoutManager.getInstance().isLoading() && ticks < 100; ticks++) {
            Thread.sleep(50L);
            ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(client);
            int now = clicks(network).size();
            // Between two ticks, the sent-click count may grow by at most one.
            assertTrue(now - sent <= 1, "one click a tick at most");
            sent = now;
        }
        // The arrows come back by three hotbar-key swaps through hotbar slot 0, the pearls by one.
        assertEquals(List.of("click 0 10 0 field_7791", "click 0 9 0 field_7791", "click 0 10 0 field_7791", "click 0 38 0 field_7791"), clicks(network));
        // ticks counts the passes until isLoading turns false; it must be more than the four
        // clicks.
        assertTrue(ticks > 4, "the clicks are spaced over ticks, took " + ticks);
        assertEquals(16, inventory.method_5438(0).method_7947());
        assertEquals(5, inventory.method_5438(9).method_7947());
        assertTrue(inventory.method_5438(2).method_7960() && inventory.method_5438(10).method_7960());
        render(page);
        // drawnText holds only what the last render drew, because render clears it first.
        assertTrue(client.field_1772.drawnText().contains("Инвентарь kit загружен"), client.field_1772.drawnText().toString());

        // A second layout, pvp, takes the first row (newest first) and kit the second, 33 lower; Delete on pvp's row at
        // 200,61 (17x17), then a click on kit's row before the delete has run: pvp goes, kit stays.
        page.mouseClicked(80, 37, 0);
        "pvp".chars().forEach(c -> page.charTyped((char) c));
        render(page);
        page.mouseClicked(192, 37, 0);
        render(page);
        render(page); // the new row slides in from its first frame
        // Delete on pvp's row and, right after it, a click on kit's row below, with no frame in
        // between.
        page.mouseClicked(208, 69, 0);
        page.mouseClicked(60, 100, 0);
        render(page);
        String saved = Files.readString(dir.resolve("game/config/quasaza/inventories.json"));
        assertTrue(saved.contains("\"kit\"") && !saved.contains("\"pvp\""), saved);
        // Shuts down InProcessClient.services at the end of this test.
        InProcessClient.services.stop();
    }

    @Test
    void unreadableSaveFileIsKeptAside(@TempDir Path game) throws Exception {
        // A file cut short: its layouts can't be read, and the next save would replace the only copy.
        String cut = "{\"layouts\":[{\"id\":\"a\",\"name\":\"kit\",\"stacks\":[";
        // createDirectories returns the folder it made, so the truncated file is written straight
        // into config/quasaza.
        Files.writeString(Files.createDirectories(game.resolve("config/quasaza")).resolve("inventories.json"), cut);
        // The click GUI's Инвентари page (under Метки) reads the file.
        HostRun.client(game, "join\nkey RIGHT_SHIFT\ntick 10\nclick 100 318\ntick 15\nquit\n");
        // The .bak copy holds the truncated text exactly, so the unreadable file's content is
        // kept.
        assertEquals(cut, Files.readString(game.resolve("config/quasaza/inventories.json.bak")));
    }

    private static List<String> clicks(class_634 network) {
        // network.sent holds packets as strings; only lines starting with click are kept, in send
        // order.
        return network.sent.stream().map(String::valueOf).filter(line -> line.startsWith("click ")).toList();
    }

    // A frame of the page after its entrance animations have run.
    private static void render(IntegratedToolPage page) throws InterruptedException {
        // A 400 ms real-time sleep before drawing lets the animations settle, so the widgets sit
        // where the click coordinates expect them.
        Thread.sleep(400L);
        client.field_1772.drawnText().clear();
        page.render(new class_332(client, client.method_22940().method_23000()), 0, 0, 400, 300, 1, 0, 0, 1f, "");
    }
}
