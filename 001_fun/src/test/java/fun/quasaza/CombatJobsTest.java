/*
 * Plays one client session shared by all tests. The @BeforeAll method writes a config that enables
 * the hit, kill and visual combat modules, plus a second config that turns crit particles back on.
 * It then drives a hit, Bob's death and a switch to the second config. The output is split at each
 * "[SCREEN] none" line, so every chunk after the first begins with the frame one screen command
 * printed and carries the events that followed it. Each test checks the chunk where its effect
 * must appear or must not.
 */
package fun.quasaza;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.*;

/** Combat jobs: a left click on Bob, his death and a critical hit, played through the host example in one session. */
class CombatJobsTest {
    @TempDir
    static Path dir;
    static String out;
    /** The output cut at each screen: before the first (the hit), then from each screen on (the hit, the kill, the crit let through). */
    static String[] screens;

    @BeforeAll
    static void play() throws Exception {
        Path configs = HostRun.config(dir, """
                {"modules":{"hit_sound":{"enabled":true},"kill_sound":{"enabled":true},"kill_effect":{"enabled":true},"attack_effect":{"enabled":true,"settings":{"duration":1600}},
                 "target_esp":{"enabled":true,"settings":{"style":"square_1"}},"swing_animation":{"enabled":true,"settings":{"mode":"Swipe"}},
                 "hit_particles":{"enabled":true,"settings":{"disable_crit_particles":true}}}}""");
        // resolveSibling puts crit.cfg beside the file HostRun.config returned, so ".cfg load
        // crit" finds it later in the same session.
        Files.writeString(configs.resolveSibling("crit.cfg"), "{\"modules\":{\"hit_particles\":{\"enabled\":true,\"settings\":{\"disable_crit_particles\":false}}}}");
        // The click's cursor move turns the player; look then aims at Bob, two blocks ahead. The first screen is the frame of
        // the attack's tick (the attack effect, 1.6 s of the clock, is drawn in it).
        out = HostRun.client(dir, """
                join
                sound minecraft:entity.player.attack.crit
                give 0 diamond_sword
                spawn Bob 0 0 2
                click 100 100
                look 0 0
                crit Bob
                tick 1
                screen
                status Bob 3
                tick 3
                screen
                chat .cfg load crit
                sound minecraft:entity.player.attack.crit
                crit Bob
                tick 1
                screen
                quit
                """);
        // A frame's drawn lines follow its screen line, so they stay in the same chunk. This is
        // why the beam drawn in the second frame lands in screens[2] and the crit particles of the
        // last frame land in screens[3].
        screens = out.split("\\[SCREEN] none\n");
    }

    @Test
    void hitSoundPlaysOnTheHit() {
        // The pattern demands the hit sound line directly after the attack packet line. (?s) lets
        // the outer .* span all other lines.
        assertTrue(out.matches("(?s).*\\[SENT] attack \\d+\n\\[SOUND] enough:hit\\.bell\n.*"), out);
    }

    @Test
    void hitSoundReplacesTheVanillaCritSound() {
        // The server's crit sound is cancelled while HitSound is on, and heard once the crit config leaves it off.
        assertFalse(screens[0].contains("[SOUND] minecraft:entity.player.attack.crit"), out);
        // The same server sound is replayed after the config switch, and this time it must reach
        // the output.
        assertTrue(screens[2].contains("[SOUND] minecraft:entity.player.attack.crit\n"), out);
    }

    @Test
    void targetEspMarksTheHitPlayer() {
        // The target texture is drawn in the frame of the attack's tick, using the square_1 style.
        assertTrue(screens[1].contains("[DRAWN] texture enough:textures/targetesp/target.png\n"), out);
    }

    @Test
    void hitParticlesBurstFromTheHitPlayer() {
        assertTrue(screens[1].contains("[DRAWN] texture enough:textures/particles/star1.png\n"), out);
    }

    @Test
    void attackEffectDrawsAtTheHitPlayer() {
        // Only the prefix and its trailing space are matched, because the draw's arguments follow
        // on the same line.
        assertTrue(screens[1].contains("[DRAWN] ported/attack_effect "), out);
    }

    @Test
    void swingAnimationHoldsTheSwordInItsPose() {
        // Swipe mode holds the sword at exactly these offsets, which are printed to two decimals.
        assertTrue(screens[1].contains("[DRAWN] held minecraft:diamond_sword at 0.67 -0.32 -1.00\n"), out);
    }

    @Test
    void killSoundPlaysWhenTheHitPlayerDies() {
        // The kill sound waits for the status 3 sent after the first frame. Before that, Bob has
        // only been hit.
        assertFalse(screens[0].contains("kill.kill"), out);
        assertTrue(screens[1].contains("[SOUND] enough:kill.kill\n"), out);
    }

    @Test
    void killEffectRaisesABeamWhereTheHitPlayerDied() {
        // The beam appears only in the frame after the death, not in the frame of the hit.
        assertFalse(screens[1].contains("kill_effect_beam"), out);
        assertTrue(screens[2].contains("[DRAWN] kill_effect_beam "), out);
    }

    @Test
    void hitParticlesCanHideTheCritParticles() {
        // The first config's disable_crit_particles true keeps the first frame free of particle
        // draws. The crit that follows loading crit.cfg brings them into the last frame.
        assertFalse(screens[1].contains("[DRAWN] particles"), out);
        assertTrue(screens[3].contains("[DRAWN] particles "), out);
    }
}
