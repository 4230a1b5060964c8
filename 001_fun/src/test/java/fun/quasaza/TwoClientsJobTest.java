/*
 * Runs two client processes side by side against one services instance in this JVM, each in its
 * own game dir under dir. Both are fed ticks until each log shows the other's cosmetic cube. play
 * points only the api property at the services, and HostRun.start gives both children that address
 * and LOCAL for the rest. So only that one service can carry a pick from one client to the other.
 */
package fun.quasaza;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;

import stubs.OutsideServices;

import static org.junit.jupiter.api.Assertions.*;

/** Two clients, Alice and Bob, on one server against one outside services stand-in: each draws the other's pick. */
class TwoClientsJobTest {
    private static final String CUBE = "[DRAWN] entity_cutout 24 vertices\n";
    @TempDir
    Path dir;

    @Test
    void eachClientDrawsTheOthersSelection() throws Exception {
        // Standalone cosmetics clients: in J's screen Alice picks the first hat (Шапки tab), Bob the first wings.
        play("pulse.cosmetics.api", "", HostRun.cosmeticsClassPath(), "key J\ntick 1\nclick 178 34\nclick 112 76\n", "key J\ntick 1\nclick 112 76\n");
    }

    @Test
    void eachClientDrawsTheOthersBodywearFromTheSyncService() throws Exception {
        // Client mode: each equips the first bodywear on the click GUI's COSMETICS page (На тело tab); only the sync
        // service carries it to the other.
        String equip = "key RIGHT_SHIFT\ntick 10\nclick 68 180\ntick 10\nclick 215 67\ntick 2\nclick 134 92\ntick 5\nkey ESCAPE\ntick 20\n";
        play("quasaza.sync.api", "/sync", System.getProperty("java.class.path"), equip, equip);
    }

    // Each client has the other in view; until each draws the other's cosmetic, the placeholder cube, as it reaches it.
    private void play(String api, String path, String classPath, String alicePicks, String bobPicks) throws Exception {
        Path reply = Files.writeString(dir.resolve("none.json"), "{}");
        // One "{}" file serves as both the sync reply and the events list, and dir is given for
        // images.
        OutsideServices services = new OutsideServices(0, reply, dir, reply);
        services.start();
        // Set before either start, as HostRun.start reads it while building each command line.
        System.setProperty(api, "http://127.0.0.1:" + services.port() + path);
        try {
            Path alice = player("Alice"), bob = player("Bob");
            Process aliceRun = HostRun.start(alice, classPath, "--username", "Alice");
            Process bobRun = HostRun.start(bob, classPath, "--username", "Bob");
            try (Writer toAlice = HostRun.input(aliceRun); Writer toBob = HostRun.input(bobRun)) {
                toAlice.write("join play.example\nspawn Bob 0 0 4\n" + alicePicks);
                toBob.write("join play.example\nspawn Alice 0 0 4\n" + bobPicks);
                // Up to 100 rounds 300 ms apart, about 30 s plus tick time, ending early once both
                // logs hold the cube.
                for (int i = 0; i < 100 && !(log(alice).contains(CUBE) && log(bob).contains(CUBE)); i++) {
                    for (Writer in : new Writer[]{toAlice, toBob}) {
                        in.write("tick 2\nscreen\n");
                        // Each write is flushed at once so both clients tick in step instead of
                        // waiting on buffered text.
                        in.flush();
                    }
                    Thread.sleep(300);
                }
                toAlice.write("quit\n");
                // quit goes in whether or not the cube appeared, and leaving the block closes both
                // inputs before finish waits on each.
                toBob.write("quit\n");
            }
            String aliceOut = HostRun.finish(alice, aliceRun), bobOut = HostRun.finish(bob, bobRun);
            assertTrue(aliceOut.contains(CUBE), aliceOut);
            assertTrue(bobOut.contains(CUBE), bobOut);
        } finally {
            // Cleared and stopped in finally, so children started by later tests get LOCAL again.
            System.clearProperty(api);
            services.stop();
        }
    }

    // A game dir where nothing is chosen yet, so no default wings are drawn, and past the client's first launch (its
    // 854x480 window).
    private Path player(String name) throws Exception {
        // getParent turns dir/name/config back into dir/name, which is the game dir returned.
        Path game = Files.createDirectories(dir.resolve(name + "/config")).getParent();
        Files.writeString(game.resolve("config/pulse_cosmetics.json"), "{}");
        Files.writeString(Files.createDirectories(game.resolve("quasaza")).resolve("display-defaults-v1.done"), "");
        return game;
    }

    private static String log(Path game) throws Exception {
        return Files.readString(game.resolve("log.txt"));
    }
}
