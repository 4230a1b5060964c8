package fun.quasaza;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Starts each program through the host example (stubs.host.Launch) in its own process, with a real
 * window on the DISPLAY of the environment (CI runs under xvfb-run), and plays it with commands.
 */
class EndToEndTest {
    private static final String LOCAL = "http://127.0.0.1:9";

    @TempDir
    Path dir;

    @Test
    void clientShowsItsMenusAndKeepsConfigsAndFriends() throws Exception {
        Process client = start(System.getProperty("java.class.path"));
        Path config = dir.resolve("quasaza/configs/test.cfg");
        try (Writer in = new OutputStreamWriter(client.getOutputStream(), StandardCharsets.UTF_8)) {
            in.write("screen\njoin\nkey RIGHT_SHIFT\ntick 10\nscreen\nkey ESCAPE\n"
                    + "chat .cfg save test\nchat .friend add Steve\nchat .friend list\n");
            in.flush();
            for (int i = 0; i < 600 && !Files.exists(config); i++) Thread.sleep(100);
            // Gone again before quit, so only the exit autosave can bring it back.
            Files.delete(config);
            in.write("quit\n");
        }
        String out = finish(client);
        assertTrue(out.contains("[SCREEN] fun.quasaza.ui.screen.CustomMainMenuScreen"), out);
        assertTrue(out.contains("[SCREEN] fun.quasaza.ui.clickgui.MenuScreen"), out);
        for (String text : List.of("Визуалы", "Утилиты", "Клиент", "Animations", "Crosshair")) {
            assertTrue(out.contains("[SCREEN]   " + text + "\n"), text);
        }
        assertTrue(out.contains("[CHAT] cryem » steve\n"), out);
        assertTrue(Files.exists(config), "quit autosaves the config");
    }

    @Test
    void accessorsServeTheirCallers() throws Exception {
        // GpsSystem projects its waypoint through GameRendererAccessor; F11 clears the fullscreen mode through GameOptionsAccessor.
        Process client = start(System.getProperty("java.class.path"));
        try (Writer in = new OutputStreamWriter(client.getOutputStream(), StandardCharsets.UTF_8)) {
            in.write("join\nchat .gps add Home 0 0 20\ntick 2\nscreen\nkey F11\nquit\n");
        }
        String out = finish(client);
        assertTrue(out.contains("[SCREEN]   Home\n"), out);
        assertTrue(Files.readString(dir.resolve("options.txt")).contains("fullscreenResolution:\n"));
    }

    @Test
    void standaloneCosmeticsOpenTheirScreenOnJ() throws Exception {
        // Without this module's classes, the cosmetics mod's fabric.mod.json is the first on the class path.
        Set<Path> own = Set.of(location(EndToEndTest.class), location(Enough.class));
        String classPath = Arrays.stream(System.getProperty("java.class.path").split(File.pathSeparator))
                .filter(entry -> !own.contains(Path.of(entry).toAbsolutePath()))
                .collect(Collectors.joining(File.pathSeparator));
        Process cosmetics = start(classPath);
        try (Writer in = new OutputStreamWriter(cosmetics.getOutputStream(), StandardCharsets.UTF_8)) {
            in.write("join\nkey J\ntick 1\nscreen\nquit\n");
        }
        String out = finish(cosmetics);
        assertTrue(out.contains("[SCREEN] dev.pulse.cosmetics.CosmeticsScreen"), out);
    }

    private Process start(String classPath) throws IOException {
        List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "--enable-native-access=ALL-UNNAMED", "-Dminecraft.gameDir=" + dir));
        for (String api : List.of("quasaza.sync.api", "quasaza.funtimeEvents.api", "quasaza.backgrounds.api",
                "quasaza.previews.api", "quasaza.translate.api", "pulse.cosmetics.api")) {
            command.add("-D" + api + "=" + LOCAL);
        }
        command.addAll(List.of("-cp", classPath, "stubs.host.Launch"));
        // Run in the temporary directory, as the client writes some files into its working directory.
        return new ProcessBuilder(command).directory(dir.toFile()).redirectErrorStream(true)
                .redirectOutput(dir.resolve("log.txt").toFile()).start();
    }

    private String finish(Process process) throws Exception {
        boolean quit = process.waitFor(120, TimeUnit.SECONDS);
        if (!quit) process.destroyForcibly().waitFor();
        String out = Files.readString(dir.resolve("log.txt"));
        assertTrue(quit, out);
        assertEquals(0, process.exitValue(), out);
        // The shader sources are not shipped: ShaderManager logs its failed init once and skips its draws.
        String unexpected = out.replaceAll("ERROR cryem/Shaders - Shader init failed\\R.*NullPointerException.*(\\R\\s+at .*)*", "");
        assertFalse(unexpected.contains("Exception"), out);
        return out;
    }

    private static Path location(Class<?> type) throws URISyntaxException {
        return Path.of(type.getProtectionDomain().getCodeSource().getLocation().toURI()).toAbsolutePath();
    }
}
