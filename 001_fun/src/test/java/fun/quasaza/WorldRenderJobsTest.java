package fun.quasaza;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.*;

/** Jobs the world frame and the HUD reach, through the host example (HostRun) with the modules a config turns on. */
class WorldRenderJobsTest {
    @TempDir
    Path dir;

    /** Joins a world with the config's modules, runs the commands and prints the last frame. */
    private String play(String modules, String commands) throws Exception {
        HostRun.config(dir, "{\"modules\":{" + modules + "}}");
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
    void noRenderHidesTheFireOverlay() throws Exception {
        // NoRender is off until its key (N) turns it on: the burning player's fire overlay is drawn, then not.
        String[] screens = play("\"no_render\":{\"key\":78,\"settings\":{\"fire\":true}}", "burn 40\ntick 1\nscreen\nkey N\ntick 1\n").split("\\[SCREEN\\] none");
        assertTrue(screens[1].contains("[DRAWN] fire overlay\n"), screens[1]);
        assertFalse(screens[2].contains("[DRAWN] fire overlay"), screens[2]);
    }

    @Test
    void noRenderMutesTheRain() throws Exception {
        // The server plays rain before and after N turns NoRender on: heard once.
        String[] parts = play("\"no_render\":{\"key\":78,\"settings\":{\"weather_sound\":true}}", "sound minecraft:weather.rain\nscreen\nkey N\nsound minecraft:weather.rain\n").split("\\[SCREEN\\] none");
        assertTrue(parts[0].contains("[SOUND] minecraft:weather.rain\n"), parts[0]);
        assertFalse(parts[1].contains("[SOUND] minecraft:weather.rain"), parts[1]);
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
