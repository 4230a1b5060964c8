/*
 * Checks what the world frame, the camera and the HUD produce with chosen modules on, by writing a
 * config, running the host example and matching its printed [DRAWN], [CAMERA], [SOUND] and
 * [SCREEN] lines. play() is the common path: it writes the modules into the config, puts join
 * before the commands and a screen dump and quit after them, so the last dump is always the frame
 * after the commands. Before-and-after tests add a dump of their own and split the output on the
 * [SCREEN] none header, reading index 1 for the earlier frame and 2 for the later. friendAhead()
 * caches one such run in a static field so that two tests share it.
 */
package fun.quasaza;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Pattern;

import static org.junit.jupiter.api.Assertions.*;

/** Jobs the world frame and the HUD reach, through the host example (HostRun) with the modules a config turns on: what each
 * draws, as the printed [DRAWN] and [CAMERA] lines show. */
class WorldRenderJobsTest {
    /**
     * A per-test game directory that play() writes the config into.
     */
    @TempDir
    Path dir;

    /** Joins a world with the config's modules, runs the commands and prints the last frame. */
    private String play(String modules, String commands) throws Exception {
        // The modules argument is spliced raw into the JSON object, so callers pass key-value
        // pairs without braces; an empty string gives an empty modules object.
        HostRun.config(dir, "{\"modules\":{" + modules + "}}");
        // join comes first so that every command runs in a world; the closing screen dumps the
        // final frame the assertions read.
        return HostRun.client(dir, "join\n" + commands + "screen\nquit\n");
    }

    @Test
    void worldTweaksColoursTheFogAndSetsTheTimeTheSkyIsDrawnWith() throws Exception {
        // custom_sky_color is off, so the fog and the sky take their colours from the time of
        // 18.0, which the message calls midnight and which shows as a black sky.
        String out = play("\"world_tweaks\":{\"enabled\":true,\"settings\":{\"custom_sky_color\":false,\"time\":18.0}}", "tick 1\n");
        assertTrue(out.contains("[DRAWN] fog #521057 37.5-75.0\n"), out);
        assertTrue(out.contains("[DRAWN] sky #000000\n"), "midnight: " + out);
    }

    @Test
    void worldTweaksSetsTheWeatherTheWeatherPassDraws() throws Exception {
        // A clear world rains at the slider's strength; the server's rain is cleared by Ясно.
        String out = play("\"world_tweaks\":{\"enabled\":true,\"settings\":{\"custom_weather\":true,\"weather_power\":0.5}}", "tick 1\n");
        // With no rain from the server, weather_power 0.5 alone makes the weather pass draw rain
        // at 0.50 and no thunder.
        assertTrue(out.contains("[DRAWN] weather rain 0.50, thunder 0.00\n"), out);
        // The server starts rain first; the Ясно setting must win, leaving the clouds drawn but no
        // weather pass.
        out = play("\"world_tweaks\":{\"enabled\":true,\"settings\":{\"custom_weather\":true,\"weather\":\"Ясно\"}}", "weather rain\ntick 1\n");
        assertTrue(out.contains("[DRAWN] clouds\n"), out);
        assertFalse(out.contains("[DRAWN] weather"), out);
    }

    @Test
    void skyBoxDrawsItsModesProgramInsteadOfTheClouds() throws Exception {
        // Caustic mode selects the sky_caustic program, drawn as one 4-vertex quad, and no clouds
        // line may appear.
        String out = play("\"skybox\":{\"enabled\":true,\"settings\":{\"mode\":\"Caustic\"}}", "tick 1\n");
        assertTrue(out.contains("[DRAWN] enough:core/sky/sky_caustic 4 vertices\n"), out);
        assertFalse(out.contains("[DRAWN] clouds"), out);
    }

    @Test
    void shaderHandsBlursTheBackgroundAndDrawsTheGlassHands() throws Exception {
        String out = play("\"shader_hands\":{\"enabled\":true}", "tick 1\n");
        // Glass, the default mode: the frame before the hands blurred across, then down, then the hands composited.
        assertTrue(out.contains("[DRAWN] enough:core/hand_glass_blur 4 vertices\n[DRAWN] framebuffer 1280x1024\n"
                + "[DRAWN] enough:core/hand_glass_blur 4 vertices\n[DRAWN] enough:core/hand_blur 4 vertices\n"), out);
    }

    @Test
    void noRenderHidesTheWeather() throws Exception {
        // It rains: the weather pass is drawn, then not once N turns NoRender on (the clouds still are).
        String[] screens = play("\"no_render\":{\"key\":78,\"settings\":{\"weather\":true}}", "weather rain\ntick 1\nscreen\nkey N\ntick 1\n").split("\\[SCREEN\\] none");
        // Rain from the server alone is drawn at its full strength of 1.00.
        assertTrue(screens[1].contains("[DRAWN] weather rain 1.00, thunder 0.00\n"), screens[1]);
        assertTrue(screens[2].contains("[DRAWN] clouds\n"), screens[2]);
        assertFalse(screens[2].contains("[DRAWN] weather"), screens[2]);
    }

    @Test
    void noRenderHidesTheFireOverlay() throws Exception {
        // NoRender is off until its key (N) turns it on: the burning player's fire overlay is drawn, then not.
        String[] screens = play("\"no_render\":{\"key\":78,\"settings\":{\"fire\":true}}", "burn 40\ntick 1\nscreen\nkey N\ntick 1\n").split("\\[SCREEN\\] none");
        assertTrue(screens[1].contains("[DRAWN] fire overlay\n"), screens[1]);
        assertFalse(screens[2].contains("[DRAWN] fire overlay"), screens[2]);
    }

    @Test
    void noRenderHidesThePortalOverlay() throws Exception {
        // The player stands in a nether portal: its overlay is drawn, then not once N turns NoRender on.
        String[] screens = play("\"no_render\":{\"key\":78,\"settings\":{\"portal\":true}}", "portal 40\ntick 2\nscreen\nkey N\ntick 1\n").split("\\[SCREEN\\] none");
        assertTrue(screens[1].contains("[DRAWN] portal overlay\n"), screens[1]);
        assertFalse(screens[2].contains("[DRAWN] portal overlay"), screens[2]);
    }

    @Test
    void noRenderHidesTheBlockBreakParticles() throws Exception {
        // A block breaks with NoRender on (no particles), and again after N turns it off.
        String[] screens = play("\"no_render\":{\"enabled\":true,\"key\":78,\"settings\":{\"break_particles\":true}}",
                "block 0 1 2\nbreak 0 1 2\nscreen\nkey N\nblock 0 1 2\nbreak 0 1 2\n").split("\\[SCREEN\\] none");
        assertFalse(screens[1].contains("[DRAWN] particles"), screens[1]);
        // 64 is the particle count printed for the one broken block once NoRender is off.
        assertTrue(screens[2].contains("[DRAWN] particles 64\n"), screens[2]);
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
        // F3 opens the debug text, one tick passes and F3 closes it again; with animations on, the
        // last frame still shows the version line because the text is still sliding out.
        String out = play("\"animations\":{\"enabled\":true}", "key F3\ntick 1\nkey F3\n");
        assertTrue(out.contains("[SCREEN]   Minecraft 1.21.4\n"), "still sliding out: " + out);
    }

    @Test
    void clickGuiPlaysItsOpenSound() throws Exception {
        // An empty modules object: the click GUI that right Shift opens plays its sound with no
        // module set in the config.
        String out = play("", "key RIGHT_SHIFT\n");
        assertTrue(out.contains("[SOUND] enough:ui.menu_open\n"), out);
    }

    @Test
    void shaderPlayerBlursTheGlowOfASpawnedPlayer() throws Exception {
        String out = play("\"shader_player\":{\"enabled\":true}", "spawn Bob 0 0 3\ntick 2\n");
        // The mask with Bob's model drawn into it, then the blur down its three levels and back up.
        assertTrue(out.contains("[DRAWN] framebuffer 1280x1024\n[DRAWN] entity_cutout 288 vertices\n[DRAWN] framebuffer 640x512\n[DRAWN] framebuffer 320x256\n[DRAWN] framebuffer 160x128\n"), out);
    }

    @Test
    void shaderEspCapturesTheOwnModelForTheSmokeInThirdPerson() throws Exception {
        // Smoke style with glow off, aimed at the player alone, so the mask holds only the
        // player's own model.
        String out = play("\"shader_player\":{\"enabled\":true,\"settings\":{\"style\":\"Дым\",\"glow\":false,\"targets\":\"Себя\"}}", "key F5\ntick 2\n");
        // The own model and its cosmetic layer drawn into the mask, then the smoke trail pass, then the HUD's blur.
        assertTrue(out.contains("[DRAWN] framebuffer 1280x1024\n[DRAWN] entity_cutout 288 vertices\n[DRAWN] entity_cutout 24 vertices\n[DRAWN] framebuffer 640x512\n"), out);
        assertTrue(out.contains("[DRAWN] enough:core/blur/kawase_down 4 vertices\n"), out);
        // With glow off, the second halving to 320x256 never happens.
        assertFalse(out.contains("[DRAWN] framebuffer 320x256"), "no glow blur: " + out);
    }

    @Test
    void thirdPersonDrawsTheOwnModelWithChinaHatAndCosmetics() throws Exception {
        // China Hat is the only module configured, yet the cosmetic layer is drawn too, as the
        // assertion's first line shows.
        String out = play("\"china_hat\":{\"enabled\":true}", "key F5\ntick 1\n");
        // On the own model: the cosmetic layer with its texture, the hat.
        assertTrue(out.contains("[DRAWN] entity_cutout 24 vertices\n[DRAWN] texture pulsecosmetics:cosmetics/placeholder/texture.png\n[DRAWN] ported/china_hat 192 vertices\n"), out);
        // F5 switches the camera to third person, as the [CAMERA] line confirms, which the model
        // lines above rely on.
        assertTrue(out.contains("[CAMERA] fov 70.0, third person"), out);
    }

    @Test
    void jumpCircleDrawsARingAfterAJump() throws Exception {
        // SPACE is held across three ticks, so the player jumps, and the ring is drawn as a single
        // 4-vertex quad.
        String out = play("\"jump_circle\":{\"enabled\":true}", "press SPACE\ntick 3\nrelease SPACE\n");
        assertTrue(out.contains("[DRAWN] ported/jump_circle_lens 4 vertices\n"), out);
    }

    @Test
    void blockOverlayBoxesTheAimedBlock() throws Exception {
        // The look command aims the view at the block placed at 0 1 2, so there is an aimed block
        // for the overlay to box.
        String out = play("\"block_overlay\":{\"enabled\":true}", "block 0 1 2\nlook -10 0\ntick 3\n");
        assertTrue(out.contains("[DRAWN] minecraft:core/position_tex_color 24 vertices\n"), out);
    }

    @Test
    void trailsFollowThePlayerWalkingInThirdPerson() throws Exception {
        String out = play("\"trails\":{\"enabled\":true}", "key F5\nmove 0 0 -4\ntick 10\n");
        // The number of vertices depends on how far the trail reaches, so the pattern accepts any
        // count.
        assertTrue(Pattern.compile("\\[DRAWN] minecraft:core/position_color \\d+ vertices\n").matcher(out).find(), out);
    }

    @Test
    void aspectRatioStretchesTheWorldProjection() throws Exception {
        String out = play("\"aspect_ratio\":{\"enabled\":true,\"settings\":{\"ratio\":2.5}}", "tick 1\n");
        // The [CAMERA] line prints the projection's aspect, which here must be the configured
        // 2.50.
        assertTrue(out.contains(", aspect 2.50, "), out);
    }

    @Test
    void atmoDawnFogDrawsItsHazeShells() throws Exception {
        String out = play("\"atmo_dawn_fog\":{\"enabled\":true}", "tick 1\n");
        // The haze shells are drawn in a single call of 1536 vertices.
        assertTrue(out.contains("[DRAWN] ported/atmo_dawn_fog 1536 vertices\n"), out);
    }

    @Test
    void noRenderKeepsTheCameraLevelWhenHurt() throws Exception {
        // Hurt before and after N turns NoRender on: the view rolls, then stays level. The roll shrinks to 0 in a frame
        // drawn right on a tick, so two frames are read before N.
        String[] screens = play("\"no_render\":{\"key\":78}", "hurt 2\ntick 1\nscreen\ntick 1\nscreen\nkey N\nhurt 2\ntick 1\n").split("\\[SCREEN\\] none");
        assertTrue(Pattern.compile(", roll -(?!0\\.0\n)").matcher(screens[1] + screens[2]).find(), screens[1] + screens[2]);
        assertTrue(screens[3].contains(", roll 0.0\n"), screens[3]);
    }

    @Test
    void noRenderHidesTheSidebar() throws Exception {
        // NoRender is off until N: the sidebar is drawn, then not.
        String[] screens = play("\"no_render\":{\"key\":78,\"settings\":{\"scoreboard\":true}}", "sidebar Top \"line one\"\ntick 1\nscreen\nkey N\ntick 1\n").split("\\[SCREEN\\] none");
        assertTrue(screens[1].contains("[SCREEN]   line one\n"), screens[1]);
        assertFalse(screens[2].contains("line one"), screens[2]);
    }

    @Test
    void optimizationLiftsTheFrameRateCap() throws Exception {
        // options.txt is written before the client starts, so the frame limit begins at a finite
        // 10 for F3's T field to show.
        Files.writeString(dir.resolve("options.txt"), "maxFps:10\n");
        // F3's T: is the frame rate limit Minecraft's loop is given: the option's 10, then none once O turns Optimization on.
        // Its frame scheduler skips a frame that follows the last within 1/240 s (as key O's and the next tick's may): the
        // frame read is a tick's later one.
        String[] screens = play("\"optimization\":{\"key\":79}", "key F3\ntick 1\nscreen\nkey O\ntick 2\n").split("\\[SCREEN\\] none");
        assertTrue(screens[1].contains(" fps T: 10\n"), screens[1]);
        assertTrue(screens[2].contains(" fps T: inf\n"), screens[2]);
    }

    @Test
    void crosshairDrawsItsRingInPlaceOfMinecraftsCrosshair() throws Exception {
        // Crosshair is off until K: Minecraft's crosshair, then the module's ring (Круг, the attack cooldown's arc) instead.
        String[] screens = play("\"crosshair\":{\"key\":75}", "tick 1\nscreen\nkey K\ntick 1\n").split("\\[SCREEN\\] none");
        assertTrue(screens[1].contains("[DRAWN] crosshair\n"), screens[1]);
        assertFalse(screens[2].contains("[DRAWN] crosshair"), screens[2]);
        // The ring's vertex count is not fixed, so any count of position_color vertices passes.
        assertTrue(Pattern.compile("\\[DRAWN] minecraft:core/position_color \\d+ vertices\n").matcher(screens[2]).find(), screens[2]);
    }

    @Test
    void fullbrightsNightVisionBrightensTheFog() throws Exception {
        // Fullbright is off until K: the day's fog, then brightened by the night vision it gives until its blue is full.
        String[] screens = play("\"fullbright\":{\"key\":75}", "tick 1\nscreen\nkey K\ntick 1\n").split("\\[SCREEN\\] none");
        // The fog's colour is matched up to the trailing space, so the distance range that follows
        // doesn't matter; only the brighter colour after K shows the night vision.
        assertTrue(screens[1].contains("[DRAWN] fog #6f9bed "), screens[1]);
        assertTrue(screens[2].contains("[DRAWN] fog #77a7ff "), screens[2]);
    }

    /** Bob, a friend, three blocks ahead; HitBox Customizer (H) and Friend Marker (M) off until their keys: the frame before and after. */
    private static String[] friendAhead;

    /**
     * Runs the client at most once for the class and caches the split dumps in the static field,
     * so both tests below read the same two frames; keys 72 and 77 are H and M. If the run throws,
     * the field stays null and the next caller runs it again.
     */
    private String[] friendAhead() throws Exception {
        if (friendAhead == null) friendAhead = play("\"custom_hitbox\":{\"key\":72},\"friend_marker\":{\"key\":77}",
                "spawn Bob 0 0 3\nchat .friend add Bob\ntick 1\nscreen\nkey H\nkey M\ntick 1\n").split("\\[SCREEN\\] none");
        return friendAhead;
    }

    @Test
    void hitBoxCustomizerOutlinesAPlayerAndHisLook() throws Exception {
        // The box's 12 edges, then the line of his look.
        String[] screens = friendAhead();
        // Before the keys neither module draws, so no position_color line appears at all.
        assertFalse(screens[1].contains("position_color"), screens[1]);
        // 24 vertices for the box's 12 edges at two per line, followed by 2 for the single line of
        // his look.
        assertTrue(screens[2].contains("[DRAWN] minecraft:core/position_color 24 vertices\n[DRAWN] minecraft:core/position_color 2 vertices\n"), screens[2]);
    }

    @Test
    void friendMarkerDrawsACrystalAboveAFriend() throws Exception {
        // The crystal's 12 triangles, then its glow.
        String[] screens = friendAhead();
        assertFalse(screens[1].contains("position_color"), screens[1]);
        // The crystal's 12 triangles at three vertices each give 36, followed by the glow's 24.
        assertTrue(screens[2].contains("[DRAWN] minecraft:core/position_color 36 vertices\n[DRAWN] minecraft:core/position_color 24 vertices\n"), screens[2]);
    }

    @Test
    void mouseParticlesTrailTheCursorOverChat() throws Exception {
        // The cursor moved over the chat screen with Mouse Particles off, then again once K turns it on: stars behind it.
        String moves = "key T\nmove 100 100\ntick 1\nmove 150 120\ntick 1\nmove 200 140\ntick 1\nmove 250 160\ntick 1\nscreen\nkey ESCAPE\n";
        // The same moves run twice, split on the header of the screen that T opens; Escape closes
        // that screen before K, so part 1 is the run with the module off and part 2 the run with
        // it on.
        String[] screens = play("\"mouse_particles\":{\"key\":75,\"settings\":{\"amount\":50}}", moves + "key K\n" + moves).split("\\[SCREEN] net.minecraft.class_408\n");
        assertFalse(screens[1].contains("[DRAWN] texture enough:textures/particles/star1.png"), screens[1]);
        assertTrue(screens[2].contains("[DRAWN] texture enough:textures/particles/star1.png\n"), screens[2]);
    }

    @Test
    void themeWithoutBlurDropsTheHudsBlurPasses() throws Exception {
        // The HUD's panels are drawn over a blur, then (the noblur config's Отключить блюр loaded) the HUD without it.
        Files.writeString(Files.createDirectories(dir.resolve("quasaza/configs")).resolve("noblur.cfg"), "{\"modules\":{\"custom_theme\":{\"settings\":{\"disable_blur\":true}}}}");
        String[] screens = play("", "tick 1\nscreen\nchat .cfg load noblur\ntick 1\n").split("\\[SCREEN\\] none");
        assertTrue(screens[1].contains("[DRAWN] enough:core/blur/kawase_down 4 vertices\n"), screens[1]);
        assertFalse(screens[2].contains("kawase"), screens[2]);
        // The Player panel is still on screen, so only the blur passes were dropped, not the HUD
        // itself.
        assertTrue(screens[2].contains("[SCREEN]   Player\n"), screens[2]);
    }
}
