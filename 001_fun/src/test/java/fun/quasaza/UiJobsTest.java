/*
 * Runs the host example as a separate client process and checks the HUD editor's context menu,
 * graffiti placing and deleting, the multiplayer list's order and the HUD's bind and player
 * panels. Each test feeds the client newline-separated commands and reads back its printed
 * [SCREEN], [DRAWN] and [SENT] lines. Tests that need the sync service start an OutsideServices
 * stub through services(), which sets the quasaza.sync.api property before the client starts;
 * stop() clears it again. until() polls the stub's recorded requests, so later commands are only
 * sent once the client has reached a given point.
 */
package fun.quasaza;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;

import stubs.OutsideServices;

import static org.junit.jupiter.api.Assertions.*;

/** The HUD editor's menu, graffiti removal and the multiplayer list, through the host example (HostRun) on 640x512. */
class UiJobsTest {
    /**
     * A new directory for each test serves as the client's game directory, so config files,
     * servers.json and sync.json written here don't carry over to other tests.
     */
    @TempDir
    Path dir;

    @Test
    void hudElementContextMenuRemovesTheElement() throws Exception {
        // A right-click on the notifications element (243,58, 170 wide) opens its settings beside it, Удалить at the foot.
        Files.createDirectories(dir.resolve("quasaza/configs"));
        // The config has to exist before the client starts, because the commands load it by name
        // with .cfg load jobs; it turns the hud module on so the editor has elements to
        // right-click.
        Files.writeString(dir.resolve("quasaza/configs/jobs.cfg"), "{\"modules\":{\"hud\":{\"enabled\":true}}}");
        String out = HostRun.client(dir, "join\nchat .cfg load jobs\nkey T\ntick 2\nclick 320 68 1\ntick 10\nscreen\n"
                + "click 480 120\ntick 10\nclick 320 68 1\ntick 10\nscreen\nquit\n");
        // Index 0 is the text before the first dump, 1 the dump after the first right-click and 2
        // the dump after the second; a missing dump makes an index out of range and fails the
        // test.
        String[] screens = out.split("\\[SCREEN] net.minecraft.class_408\n");
        // Passing out as the message prints the whole client transcript when the assertion fails.
        assertTrue(screens[1].contains("[SCREEN]   Настройки\n[SCREEN]   Масштаб\n") && screens[1].contains("[SCREEN]   Удалить\n"), out);
        // After the click on Удалить, the same right-click at 320,68 no longer opens a settings
        // menu, so the element is gone.
        assertFalse(screens[2].contains("Настройки"), out);
    }

    @Test
    void rightClickDeletesOwnGraffiti() throws Exception {
        // The stub's sync reply is an empty JSON object here, so only the client's outgoing
        // graffiti actions are checked; services() runs before HostRun.start so the property is
        // already set when the client starts.
        OutsideServices services = services("{}");
        try {
            // Z's wheel places the first graffiti on the block ahead; aimed at it again, a right-click deletes it.
            Process client = HostRun.start(dir, System.getProperty("java.class.path"));
            try (Writer in = HostRun.input(client)) {
                in.write("join play.example\nblock 0 1 3\nlook 0 0\npress Z\ntick 1\nclick 350 184\nrelease Z\ntick 1\n"
                        + "move 100 100\nlook 0 0\nclick 100 100 1\ntick 1\n");
                in.flush();
                // Waits up to 300 polls of 100 ms for the delete action to reach the stub; sending
                // quit at once could end the client before that request is recorded.
                until(() -> services.syncRequests.stream().anyMatch(sync -> sync.contains("\"graffiti_action\":{\"op\":\"delete\"")));
                in.write("quit\n");
            }
            HostRun.finish(dir, client);
            // Checked after the client has finished: a place action must also have been sent, so
            // the delete followed a real placement.
            assertTrue(services.syncRequests.stream().anyMatch(sync -> sync.contains("\"graffiti_action\":{\"op\":\"place\"")), services.syncRequests.toString());
        } finally {
            // The finally stops the stub and clears the property even when an assertion fails, so
            // later tests don't point at a closed port.
            stop(services);
        }
    }

    @Test
    void anotherPlayersGraffitiFromTheSyncIsDrawn() throws Exception {
        // The sync service lists Bob's smile on the block ahead, on the game server joined.
        long now = System.currentTimeMillis();
        // Both timestamps come from the current clock, so the entry is live now and expires
        // 600_000 ms (10 minutes) later; fixed values could already be past when the test runs.
        OutsideServices services = services("{\"active_graffiti\":[{\"id\":\"bob-1\",\"uuid\":\"b0b\",\"asset\":\"smile\",\"dimension\":\"minecraft:overworld\","
                + "\"x\":0.5,\"y\":1.5,\"z\":2.99,\"side\":2,\"rotation\":0,\"created_at_ms\":" + now + ",\"expires_at_ms\":" + (now + 600_000L) + "}]}");
        String out;
        try {
            Process client = HostRun.start(dir, System.getProperty("java.class.path"));
            try (Writer in = HostRun.input(client)) {
                in.write("join play.example\n");
                in.flush();
                // The 20 ticks and the screen dump are only sent after a sync request naming the
                // game server has been seen.
                until(() -> services.syncRequests.stream().anyMatch(sync -> sync.contains("\"game_server\"")));
                in.write("tick 20\nscreen\nquit\n");
            }
            out = HostRun.finish(dir, client);
        } finally {
            stop(services);
        }
        assertTrue(out.contains("[DRAWN] texture enough:textures/graffiti/smile.png\n"), out);
    }

    @Test
    void shiftUpMovesAServerButNotAboveTheAutoServers() throws Exception {
        // The two saved servers are in the order Mine, Home; the stub adds Arena as an auto
        // server, which the list shows first, so Home is the third row.
        Files.writeString(dir.resolve("servers.json"), "[{\"name\":\"Mine\",\"ip\":\"mine.example\"},{\"name\":\"Home\",\"ip\":\"home.example\"}]");
        OutsideServices services = services("{\"auto_servers\":[{\"name\":\"Arena\",\"address\":\"arena.example\"}]}");
        String out;
        try {
            // Многопользовательская игра on the main menu, then Home (the third row) with Shift held: Up twice.
            Process client = HostRun.start(dir, System.getProperty("java.class.path"));
            // Waits for the first sync request so that the auto server list is known before the
            // multiplayer screen is opened.
            until(() -> !services.syncRequests.isEmpty());
            try (Writer in = HostRun.input(client)) {
                in.write("tick 10\nclick 320 255\ntick 10\nclick 320 60\npress LEFT_SHIFT\nkey UP\nkey UP\nscreen\nquit\n");
            }
            out = HostRun.finish(dir, client);
        } finally {
            stop(services);
        }
        // Home started third (Arena, Mine, Home): the first Up moves it above Mine, and the second
        // is stopped by Arena, an auto server, leaving it second.
        assertTrue(out.contains("[SCREEN]   Arena (arena.example)\n[SCREEN]   Home (home.example)\n[SCREEN]   Mine (mine.example)\n"), out);
    }

    @Test
    void escapeInTheWorldDisarmsTheStandaloneGraffiti() throws Exception {
        // J, the graffiti tab and a graffiti arm the next right-click; Escape held in the world (the pause menu opens and is
        // closed) disarms it, so the right-click uses the block as usual.
        Process cosmetics = HostRun.start(dir, HostRun.cosmeticsClassPath());
        try (Writer in = HostRun.input(cosmetics)) {
            in.write("join play.example\nblock 0 1 3\nkey J\ntick 1\nclick 352 26\nclick 17 68\nkey ESCAPE\ntick 1\n"
                    + "press ESCAPE\ntick 1\nrelease ESCAPE\nkey ESCAPE\nmove 100 100\nlook 0 0\nclick 100 100 1\ntick 1\nquit\n");
        }
        String out = HostRun.finish(dir, cosmetics);
        // The right-click reaches the server as an ordinary block use at 0 1 3, the block placed
        // by the commands, instead of placing graffiti.
        assertTrue(out.contains("[SENT] use_block field_5808 0 1 3 field_11043\n"), out);
    }

    @Test
    void hudBindsListsTheBoundModulesOnAndThePlayerShowsNoTrack() throws Exception {
        // Auto Sprint on and bound to G; G switches it off, and its row leaves. No media session plays on this machine.
        HostRun.config(dir, "{\"modules\":{\"auto_sprint\":{\"enabled\":true,\"key\":71}},\"hud\":{\"elements\":[\"binds\",\"player\"]}}");
        // Each dump taken with no screen open starts with [SCREEN] none, so index 1 is the frame
        // before G and index 2 the frame after it.
        String[] screens = HostRun.client(dir, "join\ntick 10\nscreen\nkey G\ntick 10\nscreen\nquit\n").split("\\[SCREEN] none\n");
        assertTrue(screens[1].contains("[SCREEN]   Бинды\n[SCREEN]   Auto Sprint\n[SCREEN]   G\n"), screens[1]);
        assertTrue(screens[2].contains("[SCREEN]   Бинды\n") && !screens[2].contains("Auto Sprint"), screens[2]);
        // With no track playing, the player panel shows its placeholder title and an unknown
        // length of --:--.
        assertTrue(screens[1].contains("[SCREEN]   Название: включите трек\n[SCREEN]   0:00 / --:--\n"), screens[1]);
    }

    @Test
    void aWorldChangeClearsThePlacedGraffiti() throws Exception {
        // Placed by Z's wheel, the decal is drawn after the clouds (the wheel has faded by then); joining again clears it.
        String[] screens = HostRun.client(dir, "join play.example\nblock 0 1 3\nlook 0 0\npress Z\ntick 1\nclick 350 184\nrelease Z\n"
                + "tick 20\nscreen\njoin play.example\ntick 1\nscreen\nquit\n").split("\\[SCREEN] none\n");
        // The three lines must be adjacent and in this order, so the graffiti's quad and texture
        // are drawn right after the clouds.
        assertTrue(screens[1].contains("[DRAWN] clouds\n[DRAWN] minecraft:core/position_tex_color 4 vertices\n[DRAWN] texture enough:textures/graffiti/smile.png\n"),
                screens[1]);
        assertFalse(screens[2].contains("graffiti"), screens[2]);
    }

    private OutsideServices services(String syncReply) throws Exception {
        Path reply = Files.writeString(dir.resolve("sync.json"), syncReply);
        // Port 0 is passed and the port actually used is read back from port(); the reply path is
        // given both as the first path argument and as the last.
        OutsideServices services = new OutsideServices(0, reply, dir, reply);
        services.start();
        // The client finds the stub through this property, so it has to be set before
        // HostRun.start.
        System.setProperty("quasaza.sync.api", "http://127.0.0.1:" + services.port() + "/sync");
        return services;
    }

    private static void stop(OutsideServices services) {
        System.clearProperty("quasaza.sync.api");
        services.stop();
    }

    private static void until(BooleanSupplier check) throws InterruptedException {
        // Polls up to 300 times at 100 ms, about 30 s, then checks once more so that a condition
        // still false fails the test instead of returning quietly.
        for (int i = 0; i < 300 && !check.getAsBoolean(); i++) Thread.sleep(100);
        assertTrue(check.getAsBoolean());
    }
}
