/*
 * One @BeforeAll session writes the config, plays a single script joined to a server address, and
 * every test searches the shared output for its own lines. The script's order matters to several
 * tests. The sidebar comes after join, the two screen dumps fall on either side of Speed II, and
 * the player dies only near the end.
 */
package fun.quasaza;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.*;

/** Jobs that wait for what the server sends, played through the host example in one session; each test reads its part. */
class ServerEventJobsTest {
    @TempDir
    static Path dir;
    static String out;

    @BeforeAll
    static void play() throws Exception {
        // 71 and 72 are GLFW's key codes for G and H, pressed later in the script for send_cord
        // and spec_bind.
        HostRun.config(dir, """
                {"modules":{"hud":{"enabled":true,"settings":{"armor":true,"effects":true,"cooldowns":true,"targethud":true}},"cooldowns":{"enabled":true},"low_armor_notify":{"enabled":true},
                 "item_pickup_logger":{"enabled":true},"totem_tracker":{"enabled":true},"death_cords":{"enabled":true},
                 "streamer_mode":{"enabled":true},"send_cord":{"enabled":true,"settings":{"send_bind":71}},
                 "spec_bind":{"enabled":true,"settings":{"bind":72}},
                 "auto_respawn":{"enabled":true,"settings":{"command_enabled":true,"command":"kit start"}}},
                 "hud":{"elements":["armor","effects","cooldowns","targethud"]}}""");
        out = HostRun.client(dir, """
                join mc.funtime.su
                tick 2
                sidebar "Анархия 321" top
                tick 2
                give 39 diamond_helmet 1 350
                give 2 ender_pearl 16
                cooldown ender_pearl 100
                effect speed 200
                effect strength 600 2
                spawn Bob 0 0 3
                status Bob 35
                status Bob 35
                hurt Bob 5
                tick 10
                screen
                effect speed 1200 1
                tick 2
                screen
                key G
                key H
                status Player 3
                hurt 20
                screen
                tick 2
                quit
                """);
    }

    @Test
    void armorHudShowsTheArmorWorn() {
        assertTrue(out.contains("[SCREEN]   [minecraft:diamond_helmet]\n"), out);
    }

    @Test
    void lowArmorNotifyWarnsOfWornArmor() {
        // Given with damage 350, the helmet keeps 363 − 350 = 13 of 363, about 3.6 %, which is
        // shown as 3 %.
        assertTrue(out.contains("[CHAT] cryem » §citem.minecraft.diamond_helmet §fпрочность §e3% §7(13/363)\n"), out);
    }

    @Test
    void itemPickupLoggerLogsWhatArrives() {
        assertTrue(out.contains("[CHAT] cryem » Подобран предмет: §ditem.minecraft.ender_pearl §7x16\n"), out);
    }

    @Test
    void effectsHudListsTheEffect() {
        // Speed for 200 ticks is 10 s at 20 ticks a second. The effect name is cut short before
        // the time.
        assertTrue(out.contains("[SCREEN]   effect.min...\n[SCREEN]   0:10\n"), out);
    }

    @Test
    void effectsHudGroupsTheDonatePotionOnceEachEffectReachesItsLevel() {
        // Speed I is below the rule's level II: one by one; Speed II joins Strength III as one line, its shorter time.
        String[] screens = out.split("\\[SCREEN] none\n");
        // screens[1] holds the dump before Speed II and screens[2] the one after it. Strength's
        // 600 ticks (30 s) are shorter than Speed II's 1200 ticks (60 s), so 0:30 is shown.
        assertFalse(screens[1].contains("Зелье"), out);
        assertTrue(screens[2].contains("[SCREEN]   [minecraft:potion]\n[SCREEN]   Зелье Асса...\n[SCREEN]   0:30\n"), out);
    }

    @Test
    void cooldownsCountDownOnTheHotbar() {
        // The pearl's 100-tick cooldown is 5 s, and after the ticks run before the dump it must
        // show 4 and two decimals.
        assertTrue(out.matches("(?s).*\\[SCREEN]   4\\.\\d\\ds\n.*"), out);
    }

    @Test
    void cooldownsHudListsTheItem() {
        assertTrue(out.contains("[SCREEN]   Кулдауны\n[SCREEN]   [minecraft:ender_pearl]\n[SCREEN]   item.mine...\n"), out);
    }

    @Test
    void totemTrackerCountsPopsOnTheNametag() {
        // The two "status Bob 35" lines give the -2.
        assertTrue(out.contains("[SCREEN]   Bob | -2\n"), out);
    }

    @Test
    void targetHudShowsTheHealthOfThePlayerAhead() {
        // Bob stands at 0 0 3, ahead of the player, and took 5 damage from 20 health: 15.0.
        assertTrue(out.contains("[SCREEN]   15.0\n[SCREEN]   HP\n"), out);
    }

    @Test
    void streamerModeHidesTheAnarchyNumber() {
        assertTrue(out.contains("[SCREEN]   enough\n[SCREEN]   top\n"), out);
        // 321 must appear nowhere in the output, not only on the sidebar.
        assertFalse(out.contains("321"), out);
    }

    @Test
    void eventSystemAsksForDelaysInEachAnarchy() {
        // Once on joining (no anarchy yet), once more when the sidebar names the anarchy.
        assertEquals(2, out.split("\\[SENT] /event delay\n", -1).length - 1, out);
    }

    @Test
    void sendCordSendsCoordinatesOnItsKey() {
        assertTrue(out.contains("[SENT] /cc X: 0 Y: 0 Z: 0\n"), out);
    }

    @Test
    void specBindSendsOnItsKey() {
        assertTrue(out.contains("[SENT] !Спек\n"), out);
    }

    @Test
    void deathCordsReportsWhereThePlayerDied() {
        // The final "hurt 20" kills the player at the origin, after "status Player 3".
        assertTrue(out.contains("[CHAT] cryem » Координаты смерти: X: 0 Y: 0 Z: 0\n"), out);
    }

    @Test
    void autoRespawnRespawnsFromTheDeathScreen() {
        assertTrue(out.contains("[SCREEN] net.minecraft.class_418\n"), out);
        // The respawn packet must go out just before the configured command, sent with a leading
        // slash.
        assertTrue(out.contains("[SENT] class_2799[mode=field_12774]\n[SENT] /kit start\n"), out);
    }
}
