/*
 * Builds the java command line for stubs.host.Launch and runs it with its standard input as the
 * command script and both output streams in dir/log.txt. It then waits for the exit and checks the
 * log. client chains start, input and finish; tests that drive two processes at once call those
 * three themselves so they can keep writing while both run. Every address in APIS is passed as a
 * -D option taken from this JVM's property of the same name, which is how services started in the
 * test JVM reach the child.
 */
package fun.quasaza;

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
 * Starts a program through the host example (stubs.host.Launch) in its own process, with a real window on the DISPLAY
 * of the environment (CI runs under xvfb-run), game dir and working directory dir, every outside address on LOCAL
 * unless the caller set it, and plays it with commands on its standard input.
 */
public final class HostRun {
    /**
     * The fallback for every address in APIS whose property is unset in this JVM.
     */
    public static final String LOCAL = "http://127.0.0.1:9";
    public static final List<String> APIS = List.of("quasaza.sync.api", "quasaza.funtimeEvents.api", "quasaza.backgrounds.api",
            "quasaza.previews.api", "quasaza.translate.api", "pulse.cosmetics.api");

    private HostRun() {
    }

    /** The client (Enough + PulseLocalClient): runs commands to the end (quit them) and returns what it printed. */
    public static String client(Path dir, String commands, String... args) throws Exception {
        Process process = start(dir, System.getProperty("java.class.path"), args);
        try (Writer in = input(process)) {
            // The whole script is written before any waiting, and leaving the block closes
            // standard input, so the script itself must quit the program or finish waits out its
            // timeout.
            in.write(commands);
        }
        return finish(dir, process);
    }

    /** Writes the config the client loads at start, dir/quasaza/configs/default.cfg, as plain JSON (ConfigSystem reads both forms). */
    public static Path config(Path dir, String json) throws IOException {
        // createDirectories also creates dir itself, so this can run before any launch.
        return Files.writeString(Files.createDirectories(dir.resolve("quasaza/configs")).resolve("default.cfg"), json);
    }

    /** The class path without this module's classes: the standalone cosmetics mod's fabric.mod.json comes first. */
    public static String cosmeticsClassPath() throws URISyntaxException {
        // Both locations are absolute, and each class path entry is made absolute (against this
        // JVM's working directory) before the comparison.
        Set<Path> own = Set.of(location(HostRun.class), location(Enough.class));
        return Arrays.stream(System.getProperty("java.class.path").split(File.pathSeparator))
                .filter(entry -> !own.contains(Path.of(entry).toAbsolutePath()))
                .collect(Collectors.joining(File.pathSeparator));
    }

    public static Process start(Path dir, String classPath, String... args) throws IOException {
        List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "--enable-native-access=ALL-UNNAMED", "-Dminecraft.gameDir=" + dir));
        for (String api : APIS) command.add("-D" + api + "=" + System.getProperty(api, LOCAL));
        command.addAll(List.of("-cp", classPath, "stubs.host.Launch"));
        // Extra args go after the main class, so they reach the program and not the JVM. The error
        // stream is then joined to standard output, so anything printed there also lands in
        // log.txt for finish to scan.
        command.addAll(List.of(args));
        // Run in the temporary directory, as the client writes some files into its working directory.
        return new ProcessBuilder(command).directory(dir.toFile()).redirectErrorStream(true)
                .redirectOutput(dir.resolve("log.txt").toFile()).start();
    }

    public static Writer input(Process process) {
        // UTF-8 keeps non-ASCII script text unchanged. The writer holds text until it is flushed
        // or closed, so callers that keep it open must flush.
        return new OutputStreamWriter(process.getOutputStream(), StandardCharsets.UTF_8);
    }

    /** Waits for the program to quit and returns its output; fails on a non-zero exit or any exception it printed. */
    public static String finish(Path dir, Process process) throws Exception {
        boolean quit = process.waitFor(120, TimeUnit.SECONDS);
        // A program still running after 120 s is killed and reaped; quit stays false, so the first
        // assertion fails with the log as its message.
        if (!quit) process.destroyForcibly().waitFor();
        // The log is read before any assertion so every failure message carries the whole output.
        String out = Files.readString(dir.resolve("log.txt"));
        assertTrue(quit, out);
        assertEquals(0, process.exitValue(), out);
        assertFalse(out.contains("Exception"), out);
        return out;
    }

    private static Path location(Class<?> type) throws URISyntaxException {
        return Path.of(type.getProtectionDomain().getCodeSource().getLocation().toURI()).toAbsolutePath();
    }
}
