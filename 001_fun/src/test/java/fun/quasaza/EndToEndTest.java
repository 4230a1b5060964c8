/*
 * Drives the main menu, the click GUI, the friend and GPS commands and the F11 key, one client run
 * per test. Each test checks the printed screens, and the F11 test also checks the options file
 * the client writes into the temp directory.
 */
package fun.quasaza;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/** Each program through the host example (HostRun), played with commands. */
class EndToEndTest {
    @TempDir
    Path dir;

    @Test
    void clientShowsItsMenusAndKeepsFriends() throws Exception {
        // The first screen runs before join, so it shows the main menu. The ten ticks give the
        // click GUI time to open before the second dump.
        String out = HostRun.client(dir, "screen\njoin\nkey RIGHT_SHIFT\ntick 10\nscreen\nkey ESCAPE\nchat .friend add Steve\nchat .friend list\nquit\n");
        assertTrue(out.contains("[SCREEN] fun.quasaza.ui.screen.CustomMainMenuScreen"), out);
        assertTrue(out.contains("[SCREEN] fun.quasaza.ui.clickgui.MenuScreen"), out);
        for (String text : List.of("Визуалы", "Утилиты", "Клиент", "Animations", "Crosshair")) {
            assertTrue(out.contains("[SCREEN]   " + text + "\n"), text);
        }
        // The friend list echoes the added name in lower case, "steve", not as it was typed.
        assertTrue(out.contains("[CHAT] cryem » steve\n"), out);
    }

    @Test
    void gpsDrawsItsWaypointAndF11ClearsTheFullscreenMode() throws Exception {
        String out = HostRun.client(dir, "join\nchat .gps add Home 0 0 20\ntick 2\nscreen\nkey F11\nquit\n");
        assertTrue(out.contains("[SCREEN]   Home\n"), out);
        // After F11, the fullscreenResolution entry in the options file is written with an empty
        // value.
        assertTrue(Files.readString(dir.resolve("options.txt")).contains("fullscreenResolution:\n"));
    }
}
