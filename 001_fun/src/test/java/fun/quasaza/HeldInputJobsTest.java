/*
 * Plays jobs that need held keys, mouse drags, scrolling or Tab completion. search builds the
 * command prefix that opens the click GUI and filters it with Ctrl+F. enable extends it by
 * toggling the single card found and closing the GUI. Tests append their own commands and then
 * read the output, the saved config or, for the rig reload, the log of a process they keep
 * running.
 */
package fun.quasaza;

import fun.quasaza.systems.config.CompactConfigCodec;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.List;
import java.util.regex.Pattern;

import static org.junit.jupiter.api.Assertions.*;

/** Jobs played with held keys and mouse drags through the host example (HostRun). */
class HeldInputJobsTest {
    @TempDir
    Path dir;

    // Opens the click GUI and searches with Ctrl+F; the single card found sits at the top of the list.
    private static String search(String module) {
        // LEFT_CONTROL is held around the F key so the GUI receives Ctrl+F. Ten ticks then pass
        // before the caller's next command.
        return "join\nkey RIGHT_SHIFT\ntick 10\npress LEFT_CONTROL\nkey F\nrelease LEFT_CONTROL\ntype " + module + "\ntick 10\n";
    }

    private static String enable(String module) {
        // The point 260 167 is where the top card is drawn, so this toggles whatever the search
        // found. The name must therefore match exactly one module.
        return search(module) + "click 260 167\ntick 2\nkey ESCAPE\ntick 10\n";
    }

    @Test
    void emotionWheelPlaysTheHoveredEmoteOnRelease() throws Exception {
        // V is held, not tapped: the wheel stays open while the cursor moves to 340 200, and
        // releasing V plays the emote under the cursor.
        String out = HostRun.client(dir, "join\ntick 2\npress V\ntick 2\nmove 340 200\ntick 2\nscreen\nrelease V\ntick 2\nscreen\nquit\n");
        assertTrue(out.contains("[SCREEN] fun.quasaza.ui.screen.EmotionWheelScreen"), out);
        assertTrue(out.contains("[SCREEN]   Orange Justice\n"), out);
        // Playing the emote switches the camera to third person facing yaw 180.
        assertTrue(out.contains("[CAMERA] fov 70.0, third person, yaw 180.0"), out);
    }

    @Test
    void nameProtectMasksTheOwnNameInTheTabList() throws Exception {
        // The username argument makes the own name Alice, so a plain "Player" line right after Bob
        // shows that the tab list draws the mask instead.
        String out = HostRun.client(dir, enable("Name Protect") + "spawn Bob 2 0 0\npress TAB\ntick 1\nscreen\nquit\n", "--username", "Alice");
        assertTrue(out.contains("[SCREEN]   Bob\n[SCREEN]   Player\n"), out);
        assertFalse(out.contains("[SCREEN]   Alice\n"), out);
    }

    @Test
    void controlFSearchesTheClickGui() throws Exception {
        String out = HostRun.client(dir, search("Zoom") + "screen\nquit\n");
        assertTrue(out.contains("[SCREEN]   Плавное приближение камеры\n"), out);
        assertFalse(out.contains("[SCREEN]   Animations\n"), out);
    }

    @Test
    void zoomNarrowsTheViewWhileCIsHeldAndScrollStepsIt() throws Exception {
        String out = HostRun.client(dir, enable("Zoom") + "press C\ntick 5\nscreen\nscroll 320 256 1\ntick 5\nscreen\nquit\n");
        // Holding C for five ticks narrows the fov from 70 to 23.6, and one scroll step narrows it
        // further to 17.3.
        assertTrue(out.contains("[CAMERA] fov 23.6, first person"), out);
        assertTrue(out.contains("[CAMERA] fov 17.3, first person"), out);
    }

    @Test
    void freeLookTakesTheCameraBackWhileLeftAltIsHeld() throws Exception {
        String out = HostRun.client(dir, enable("FreeLook") + "press LEFT_ALT\ntick 2\nscreen\nquit\n");
        // The dump is taken while LEFT_ALT is still pressed, which is when the camera sits in
        // third person.
        assertTrue(out.contains("[CAMERA] fov 70.0, third person"), out);
    }

    @Test
    void hudElementDraggedInChatKeepsItsNewPlace() throws Exception {
        // T opens chat, where HUD elements can be dragged. The press at 320 68 grabs the
        // notifications element, and the release at 100 200 drops it.
        HostRun.client(dir, enable("HUD") + "key T\ntick 2\npress 320 68\nmove 200 150\nmove 100 200\ntick 5\nrelease 100 200\ntick 2\nquit\n");
        // The saved default.cfg is compact-encoded, so CompactConfigCodec.decode must run before
        // the notifications layout's __y can be read.
        float y = CompactConfigCodec.decode(Files.readAllBytes(dir.resolve("quasaza/configs/default.cfg"))).getAsJsonObject()
                .getAsJsonObject("hud").getAsJsonObject("layout").getAsJsonObject("notifications").get("__y").getAsFloat();
        // A y above 150 shows that the drop point was saved, not the original 58.
        assertTrue(y > 150.0F, "notifications moved down from 58 to " + y);
    }

    @Test
    void clickGuiSliderFollowsTheDrag() throws Exception {
        // The card is clicked with button 1, then the slider is dragged 82 pixels right, from x
        // 284 to x 366 at the same height.
        String out = HostRun.client(dir, search("Aspect") + "click 260 167 1\ntick 10\npress 284 213\nmove 366 213\nrelease 366 213\ntick 10\nscreen\nquit\n");
        // The label and the value must be adjacent lines, which ties the 3.00 to this setting.
        assertTrue(out.contains("[SCREEN]   Соотношение\n[SCREEN]   3.00\n"), out);
    }

    @Test
    void friendAddCompletesAnOnlineNameOnTab() throws Exception {
        // Bob is the only online name starting with B, so Tab completes ".friend add B" to Bob
        // before Enter sends the command.
        String out = HostRun.client(dir, "join mc.example.net\nspawn Bob 2 0 0\nkey T\ntick 1\ntype .friend add B\ntick 1\nkey TAB\nkey ENTER\nquit\n");
        assertTrue(out.contains("[CHAT] cryem » Друг добавлен: Bob\n"), out);
    }

    @Test
    void f3AndTReloadTheEmotesRig() throws Exception {
        // The stand-in's resources are the class path's: a directory first on it holds the slim rig (Player's skin), one
        // face. The rig gains a second face while Orange Justice plays; the emote keeps the rig it loaded until F3+T.
        Path rig = Files.createDirectories(dir.resolve("pack/assets/enough/emotions/rig")).resolve("slim.bobj");
        // The rig is copied out of the resources into a directory the test controls, so it can
        // append to the file while the client runs.
        Files.copy(Path.of(Enough.class.getResource("/assets/enough/emotions/rig/slim.bobj").toURI()), rig);
        Process client = HostRun.start(dir, dir.resolve("pack") + File.pathSeparator + System.getProperty("java.class.path"));
        try (Writer in = HostRun.input(client)) {
            in.write("join\ntick 2\npress V\ntick 2\nmove 340 200\ntick 2\nrelease V\ntick 2\nscreen\n");
            in.flush();
            // Waits up to about 30 seconds for the emote's first draw to reach log.txt, so the
            // appended face arrives after the rig was loaded.
            for (int i = 0; i < 300 && !Files.readString(dir.resolve("log.txt")).contains("[DRAWN] entity_translucent"); i++) Thread.sleep(100);
            Files.writeString(rig, "f 3/1/1 2/1/1 1/1/1\n", StandardOpenOption.APPEND);
            in.write("tick 2\nscreen\npress F3\nkey T\nrelease F3\ntick 2\nscreen\nquit\n");
        }
        String out = HostRun.finish(dir, client);
        // Each face is drawn as 4 vertices. The second frame still shows 4 although the file now
        // has two faces, and only after F3+T does the count become 8.
        assertEquals(List.of("4", "4", "8"), Pattern.compile("\\[DRAWN] entity_translucent (\\d+) vertices").matcher(out).results().map(m -> m.group(1)).toList(), out);
    }
}
