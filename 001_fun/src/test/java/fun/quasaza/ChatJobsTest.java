/*
 * Checks how incoming chat lines are rewritten before they are drawn. Each test saves a plain JSON
 * config with HostRun.config and starts a client through the client helper, then searches the
 * printed output. The helper appends one tick, a screen dump and quit, so every assertion reads
 * the single frame drawn after the chat lines arrived.
 */
package fun.quasaza;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.*;

/** What chat lines become on screen, through the host example (HostRun) with the last saved config a plain JSON one. */
class ChatJobsTest {
    @TempDir
    Path dir;

    /**
     * The commands passed in must end with a newline, because the tick, screen and quit lines are
     * joined straight onto them.
     */
    private String client(String config, String commands) throws Exception {
        HostRun.config(dir, config);
        return HostRun.client(dir, commands + "tick 1\nscreen\nquit\n");
    }

    @Test
    void funTimeAnnouncementsBecomeNotificationsAndAWaypoint() throws Exception {
        // The loot-level line and the coordinates line that follows it are merged into one
        // notification that names the event. The countdown line is redrawn in the shorter "До
        // ивента" form.
        String out = client("{\"hud\":{\"elements\":[\"notifications\"]}}", "join mc.funtime.su\ntick 1\n"
                + "say До следующего ивента 2 мин 30 сек\nsay [Вулкан] Уровень лута: Элитный!\nsay Ивент появился на координатах 0 64 300\n"
                + "say До следующего ивента 1 мин 0 сек\nsay Ивент появился на координатах [10 64 300]\n");
        assertTrue(out.contains("[SCREEN]   До ивента 2 мин 30 сек\n"), out);
        assertTrue(out.contains("[SCREEN]   Элитный Вулкан появился на 0 64 300\n"), out);
        // The waypoint's label carries the event name taken from the loot line's brackets.
        assertTrue(out.contains("[SCREEN]   Ивент: Вулкан\n"), out);
        // Coordinates in brackets are no event name.
        assertTrue(out.contains("[SCREEN]   Элитный Вулкан появился на 10 64 300\n"), out);
    }

    @Test
    void nameProtectDrawsTheChosenNickForTheOwnName() throws Exception {
        // "Player" is the client's own name here, so both the chat line and the watermark switch
        // to the configured nick.
        String out = client("{\"modules\":{\"name_protect\":{\"enabled\":true,\"settings\":{\"nick\":\"Ghost\"}}}}", "join\nsay <Player> hi\n");
        assertTrue(out.contains("[SCREEN]   <Ghost> hi\n"), out);
        assertTrue(out.contains("[SCREEN]   Ghost\n"), "the watermark's name");
        // The real name must not survive as a drawn line anywhere on the frame.
        assertFalse(out.contains("[SCREEN]   Player\n"), out);
    }

    @Test
    void streamerModeHidesTheAnarchyAndCoordinates() throws Exception {
        String out = client("{\"modules\":{\"streamer_mode\":{\"enabled\":true}}}", "join\nsay Анархия-12: координаты 120 64 -300\n");
        // Both the numbered anarchy prefix and the coordinates are replaced: the prefix becomes
        // "enough" and the coordinates become 0 0 0.
        assertTrue(out.contains("[SCREEN]   enough: координаты 0 0 0\n"), out);
    }

    @Test
    void chatHelperStacksRepeatedMessages() throws Exception {
        String out = client("{\"modules\":{\"chat_helper\":{\"enabled\":true}}}", "join\nsay gg\nsay gg\nsay gg\n");
        // Three identical lines collapse into one line with the count x3, and no un-stacked copy
        // is drawn.
        assertTrue(out.contains("[SCREEN]   gg (x3)\n"), out);
        assertFalse(out.contains("[SCREEN]   gg\n"), out);
    }

    @Test
    void animationsOnAChatLineArrives() throws Exception {
        // The five ticks let the arrival animation run, and the line must still be drawn as full
        // text afterwards.
        String out = client("{\"modules\":{\"animations\":{\"enabled\":true}}}", "join\nsay hello\ntick 5\n");
        assertTrue(out.contains("[SCREEN]   hello\n"), out);
    }
}
