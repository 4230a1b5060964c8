package fun.quasaza;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;

import stubs.OutsideServices;

import static org.junit.jupiter.api.Assertions.*;

/** Two standalone cosmetics clients, Alice and Bob, on one server against one cosmetics service stand-in. */
class TwoClientsJobTest {
    private static final String CUBE = "[DRAWN] entity_cutout 24 vertices\n";
    @TempDir
    Path dir;

    @Test
    void eachClientDrawsTheOthersSelection() throws Exception {
        Path reply = Files.writeString(dir.resolve("none.json"), "{}");
        OutsideServices services = new OutsideServices(0, reply, dir, reply);
        services.start();
        System.setProperty("pulse.cosmetics.api", "http://127.0.0.1:" + services.port());
        try {
            Path alice = player("Alice"), bob = player("Bob");
            Process aliceRun = HostRun.start(alice, HostRun.cosmeticsClassPath(), "--username", "Alice");
            Process bobRun = HostRun.start(bob, HostRun.cosmeticsClassPath(), "--username", "Bob");
            try (Writer toAlice = HostRun.input(aliceRun); Writer toBob = HostRun.input(bobRun)) {
                // In J's screen Alice picks the first hat (Шапки tab), Bob the first wings; each has the other in view.
                toAlice.write("join play.example\nspawn Bob 0 0 4\nkey J\ntick 1\nclick 178 34\nclick 112 76\n");
                toBob.write("join play.example\nspawn Alice 0 0 4\nkey J\ntick 1\nclick 112 76\n");
                // Until each draws the other's cosmetic, the placeholder cube, as the selection reaches it.
                for (int i = 0; i < 100 && !(log(alice).contains(CUBE) && log(bob).contains(CUBE)); i++) {
                    for (Writer in : new Writer[]{toAlice, toBob}) {
                        in.write("tick 2\nscreen\n");
                        in.flush();
                    }
                    Thread.sleep(300);
                }
                toAlice.write("quit\n");
                toBob.write("quit\n");
            }
            String aliceOut = HostRun.finish(alice, aliceRun), bobOut = HostRun.finish(bob, bobRun);
            assertTrue(aliceOut.contains(CUBE), aliceOut);
            assertTrue(bobOut.contains(CUBE), bobOut);
        } finally {
            System.clearProperty("pulse.cosmetics.api");
            services.stop();
        }
    }

    // A game dir where nothing is chosen yet, so no default wings are drawn.
    private Path player(String name) throws Exception {
        Path game = Files.createDirectories(dir.resolve(name + "/config"));
        Files.writeString(game.resolve("pulse_cosmetics.json"), "{}");
        return game.getParent();
    }

    private static String log(Path game) throws Exception {
        return Files.readString(game.resolve("log.txt"));
    }
}
