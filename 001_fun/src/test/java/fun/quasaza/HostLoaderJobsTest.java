/*
 * Each test starts the client as its own process through HostRun, gives it a command script, and
 * checks lines of the output it printed. The first test points the outside addresses at services
 * running in this JVM. The other two prepare files in the game dir before the launch.
 */
package fun.quasaza;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import static org.junit.jupiter.api.Assertions.*;

/** Jobs that need the host's loader: classes Mixin generates, the game dir as given. */
class HostLoaderJobsTest {
    @TempDir
    Path dir;

    @Test
    void globalsDrawsTheLogoOnAMarkedPlayersNametag() throws Exception {
        // serve sets the address properties in this JVM, and HostRun.start copies each one into
        // the child's command line, so the child's sync address reaches these services.
        InProcessClient.serve(dir);
        // Built the same way InProcessClient builds its player UUID, from "OfflinePlayer:" and the
        // name, so it is the id of the Steve the script spawns.
        UUID steve = UUID.nameUUIDFromBytes("OfflinePlayer:Steve".getBytes(StandardCharsets.UTF_8));
        Files.writeString(InProcessClient.syncReply, "{\"enough_uuids\":[\"" + steve + "\"]}");
        // Ten rounds of ten ticks and a screen dump give the sync reply up to 100 ticks to arrive
        // and show on the nametag.
        String out = HostRun.client(dir, "join\nspawn Steve 2 0 2\n" + "tick 10\nscreen\n".repeat(10) + "quit\n");
        assertTrue(out.contains("[SCREEN]   \uf002\n"), out);
    }

    @Test
    void cosmeticsPageListsAndEquipsTheBundledItemWithTheGameDirAsGiven() throws Exception {
        // "<dir>/." as the README's "-Dminecraft.gameDir=." gives it. A launch after the first keeps the 854x480 window
        // (the first goes fullscreen): the menu's Cosmetics row is at 68 180, its first card at 134 92.
        Files.createDirectories(dir.resolve("quasaza"));
        Files.writeString(dir.resolve("quasaza/display-defaults-v1.done"), "");
        // Running in the game dir's dot form also checks that paths under it still resolve with
        // the trailing "/." in place.
        String out = HostRun.client(dir.resolve("."), "join\nkey RIGHT_SHIFT\ntick 10\nclick 68 180\ntick 10\nclick 134 92\ntick 5\nscreen\nquit\n");
        assertTrue(out.contains("[SCREEN]   placeholder hat\n[SCREEN]   Надето\n"), out);
    }

    @Test
    void cosmeticsPageEquipsTheBodywearAndThePlayerWearsIt() throws Exception {
        // Nothing worn at first (no default wings); the На тело tab is at 215 67. In third person the placeholder cube.
        Files.createDirectories(dir.resolve("quasaza"));
        Files.writeString(dir.resolve("quasaza/display-defaults-v1.done"), "");
        Files.writeString(Files.createDirectories(dir.resolve("config")).resolve("pulse_cosmetics.json"), "{}");
        String out = HostRun.client(dir, "join\nkey F5\nkey RIGHT_SHIFT\ntick 10\nclick 68 180\ntick 10\nclick 215 67\ntick 2\n"
                + "click 134 92\ntick 5\nscreen\nkey ESCAPE\ntick 20\nscreen\nquit\n");
        assertTrue(out.contains("[SCREEN]   Bodywear\n[SCREEN]   Надето\n"), out);
        // The search starts at the last dump with no screen open, taken after ESC closed the page,
        // and the cube must be drawn after that point.
        assertTrue(out.substring(out.lastIndexOf("[SCREEN] none")).contains("[DRAWN] entity_cutout 24 vertices\n"), out);
    }
}
