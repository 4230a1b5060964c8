package fun.quasaza;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.*;

/** Jobs the world frame and the HUD reach, through the host example (HostRun) with the modules a config turns on. */
class WorldRenderJobsTest {
    @TempDir
    Path dir;

    /** Joins a world with the config's modules, runs the commands and prints the last frame. */
    private String play(String modules, String commands) throws Exception {
        Files.writeString(Files.createDirectories(dir.resolve("quasaza/configs")).resolve("default.cfg"), "{\"modules\":{" + modules + "}}");
        return HostRun.client(dir, "join\n" + commands + "screen\nquit\n");
    }

    @Test
    void worldTweaksColoursTheFogAndSetsTheTimeTheSkyIsDrawnWith() throws Exception {
        String out = play("\"world_tweaks\":{\"enabled\":true,\"settings\":{\"custom_sky_color\":false,\"time\":18.0}}", "tick 1\n");
        assertTrue(out.contains("[DRAWN] fog #521057 37.5-75.0\n"), out);
        assertTrue(out.contains("[DRAWN] sky #000000\n"), "midnight: " + out);
    }

    @Test
    void skyBoxCancelsTheClouds() throws Exception {
        String out = play("\"skybox\":{\"enabled\":true}", "tick 1\n");
        assertTrue(out.contains("[DRAWN] sky "), out);
        assertFalse(out.contains("[DRAWN] clouds"), out);
    }

    @Test
    void noRenderHidesTheWeather() throws Exception {
        String out = play("\"no_render\":{\"enabled\":true,\"settings\":{\"weather\":true}}", "tick 1\n");
        assertTrue(out.contains("[DRAWN] clouds\n"), out);
        assertFalse(out.contains("[DRAWN] weather"), out);
    }

    @Test
    void debugHudSlidesOutAfterF3() throws Exception {
        String out = play("\"animations\":{\"enabled\":true}", "key F3\ntick 1\nkey F3\n");
        assertTrue(out.contains("[SCREEN]   Minecraft 1.21.4\n"), "still sliding out: " + out);
    }

    @Test
    void clickGuiPlaysItsOpenSound() throws Exception {
        String out = play("", "key RIGHT_SHIFT\n");
        assertTrue(out.contains("[SOUND] enough:ui.menu_open\n"), out);
    }
}
