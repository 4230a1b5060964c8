/*
 * Checks jobs started by key bindings, mouse clicks and aim rather than by chat commands. The play
 * helper writes a config enabling the given module ids and loads it with .cfg after join. The
 * cosmetics test instead runs a separate process against a local OutsideServices server, whose
 * address it puts in a system property. It then polls that server until the process has stored a
 * graffiti, and again until it has removed it.
 */
package fun.quasaza;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.Writer;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubs.OutsideServices;

import static org.junit.jupiter.api.Assertions.*;

/** Jobs started by Minecraft's own key bindings and aim, through the host example (HostRun). */
class GameBindingsJobsTest {
    @TempDir
    Path dir;

    /** Joins a world with the given modules on (a config loaded by .cfg), runs the commands and returns the output. */
    private String play(String modules, String commands) throws Exception {
        // Each id adds an entry followed by a comma, and the hud entry always comes last to close
        // the object, so no comma is left dangling. For example, "health_indicator" gives
        // {"modules":{"health_indicator":{"enabled":true},"hud":{"enabled":true}}}.
        StringBuilder config = new StringBuilder("{\"modules\":{");
        for (String id : modules.split(" ")) config.append('"').append(id).append("\":{\"enabled\":true},");
        Files.createDirectories(dir.resolve("quasaza/configs"));
        Files.writeString(dir.resolve("quasaza/configs/jobs.cfg"), config.append("\"hud\":{\"enabled\":true}}}"));
        // One tick passes after the load before the test's own commands run, and quit is appended
        // last.
        return HostRun.client(dir, "join\nchat .cfg load jobs\ntick 1\n" + commands + "quit\n");
    }

    @Test
    void leftClickOnAPlayerAttacksItAndHealthIndicatorShowsItsHealth() throws Exception {
        // The click's cursor move turns the player; look then aims at Bob, two blocks ahead.
        String out = play("health_indicator", "spawn Bob 0 0 2\nclick 100 100\nlook 0 0\ntick 2\nhurt Bob 5\ntick 1\nscreen\n");
        assertTrue(out.matches("(?s).*\\[SENT] attack \\d+\n.*"), out);
        // Bob starts at 20, so hurting him by 5 leaves the 15.0 the indicator draws next to his
        // name.
        assertTrue(out.contains("[SCREEN]   Bob 15.0 ❤\n"), out);
    }

    @Test
    void holdingWWithAutoSprintSprints() throws Exception {
        // 20 ticks forward, then again once N turns AutoSprint on: F3's z after each; sprinting is 1.3 times walking.
        HostRun.config(dir, "{\"modules\":{\"auto_sprint\":{\"key\":78}}}");
        // Twenty ticks pass after W is released and before the screen dump, so each reading comes
        // after the walk has ended.
        String walk = "press W\ntick 20\nrelease W\ntick 20\nscreen\n";
        String out = HostRun.client(dir, "join\nlook 0 0\nkey F3\n" + walk + "key N\n" + walk + "quit\n");
        // The third number on each XYZ line is z. The first match comes from the first walk's
        // screen and the second from the second walk's screen.
        Matcher z = Pattern.compile("\\[SCREEN] {3}XYZ: \\S+ / \\S+ / (\\S+)\n").matcher(out);
        assertTrue(z.find(), out);
        double walked = Double.parseDouble(z.group(1));
        assertTrue(z.find(), out);
        // The second z is measured from the start, so subtracting the first gives the second walk
        // alone.
        double sprinted = Double.parseDouble(z.group(1)) - walked;
        // The factor 1.2 leaves slack below the 1.3 ratio. For example, a 4.0-block walk needs
        // more than 4.8 blocks sprinted.
        assertTrue(walked > 1 && sprinted > walked * 1.2, walked + " then " + sprinted + "\n" + out);
    }

    @Test
    void standaloneCosmeticsPlaceAndRemoveGraffitiByRightClickOnABlock() throws Exception {
        OutsideServices services = services("pulse.cosmetics.api", "");
        Process cosmetics = HostRun.start(dir, HostRun.cosmeticsClassPath());
        // The query names the same server key the client joins, plus the overworld, so its reply
        // lists the graffiti that this client placed.
        HttpRequest query = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + services.port() + "/api/graffiti/query"))
                .POST(HttpRequest.BodyPublishers.ofString("{\"serverKey\":\"play.example\",\"dimension\":\"minecraft:overworld\"}")).build();
        try (Writer in = HostRun.input(cosmetics); HttpClient http = HttpClient.newHttpClient()) {
            // J, the graffiti tab, then the graffiti (or the cleaner) arms the next right-click on the block ahead.
            in.write("join play.example\nblock 0 1 3\nkey J\ntick 1\nclick 352 26\nclick 17 68\nkey ESCAPE\nclick 100 100 1\nlook 0 0\ntick 1\n");
            in.flush();
            // The face is north because the block at z 3 is struck from the player near z 0
            // looking along +z.
            until(() -> http.send(query, HttpResponse.BodyHandlers.ofString()).body().contains("\"x\":0,\"y\":1,\"z\":3,\"face\":\"north\""));
            // The second pass picks the cleaner at 135 258, and the same right-click removes the
            // graffiti. The wait ends once the reply's list is empty.
            in.write("key J\ntick 1\nclick 352 26\nclick 135 258\nclick 100 100 1\nlook 0 0\ntick 1\n");
            in.flush();
            until(() -> http.send(query, HttpResponse.BodyHandlers.ofString()).body().equals("{\"graffiti\":[]}"));
            in.write("quit\n");
        } finally {
            // This sits in finally so the property is cleared and the server stopped even when a
            // wait fails.
            stop(services, "pulse.cosmetics.api");
        }
        // finish runs after the writer has closed, and quit has already been written by then.
        HostRun.finish(dir, cosmetics);
    }

    private OutsideServices services(String property, String path) throws Exception {
        Files.writeString(dir.resolve("reply.json"), "{}");
        OutsideServices services = new OutsideServices(0, dir.resolve("reply.json"), dir, dir.resolve("reply.json"));
        services.start();
        // The property holds the server's base URL plus the given path; with the empty path used
        // here, it is the bare URL.
        System.setProperty(property, "http://127.0.0.1:" + services.port() + path);
        return services;
    }

    private static void stop(OutsideServices services, String property) {
        System.clearProperty(property);
        services.stop();
    }

    private interface Check {
        boolean holds() throws Exception;
    }

    private static void until(Check check) throws Exception {
        // Polls at most 300 times, 100 ms apart, which is about 30 seconds. A check that already
        // holds returns without sleeping. The final assertion calls holds once more, so an HTTP
        // check sends one extra request.
        for (int i = 0; i < 300 && !check.holds(); i++) Thread.sleep(100);
        assertTrue(check.holds());
    }
}
