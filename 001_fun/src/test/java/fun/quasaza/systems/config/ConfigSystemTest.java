/*
 * Drives the config system end to end in one client started in-process over a temporary game
 * folder that all tests share, so configs saved by one test are still listed in the next. set
 * writes a known state into fullbright, the crosshair's bind, type and gap, and the HUD's
 * watermark and binds elements. state reads those same values back as one string, so every load
 * check is a plain string comparison. Chat commands go through CfgCommand.handle with System.out
 * captured. A restart is checked by launching a second JVM on the same folder.
 */
package fun.quasaza.systems.config;

import fun.quasaza.InProcessClient;
import fun.quasaza.systems.hud.DragAndDrop;
import fun.quasaza.systems.hud.HudElement;
import fun.quasaza.systems.modules.Module;
import fun.quasaza.systems.modules.api.ModuleManager;
import fun.quasaza.systems.modules.modules.visual.Crosshair;
import fun.quasaza.ui.clickgui.components.IntegratedToolPage;
import fun.quasaza.ui.clienttools.ConfigsScreen;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.minecraft.class_310;
import net.minecraft.class_332;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.*;

class ConfigSystemTest {
    @TempDir
    static Path dir;
    static class_310 client;
    static Path configs;

    @BeforeAll
    static void start() throws Exception {
        client = InProcessClient.start(dir);
        // The .cfg files are expected under game/quasaza/configs inside the temporary folder.
        configs = dir.resolve("game/quasaza/configs");
    }

    @Test
    void cfgCommandsSaveListLoadAndRemove() {
        set(true, 82, "Крест", 5.5, 40f, true);
        // The snapshot is taken before saving, so the later load is compared against exactly what
        // was saved.
        String saved = state();
        assertTrue(chat(".cfg save arena").contains("'§darena§f' сохранен"));
        assertTrue(Files.isRegularFile(configs.resolve("arena.cfg")));
        set(false, 70, "Круг", 3.0, 90f, false);
        // This guards the test itself: if the second set changed nothing, the equality after the
        // load would prove nothing.
        assertNotEquals(saved, state());

        // Each listed entry is a formatting code, a number, a dot and the name, with (active)
        // after the config last saved. The captured number is then used to load by index.
        Matcher listed = Pattern.compile("§8(\\d+)\\. §darena §a\\(active\\)").matcher(chat(".cfg list"));
        assertTrue(listed.find());
        assertTrue(chat(".cfg load " + listed.group(1)).contains("'§darena§f'"));
        // Loading by index brought back every value that the second set had changed.
        assertEquals(saved, state());

        assertTrue(chat(".cfg remove arena").contains("удален"));
        assertFalse(Files.exists(configs.resolve("arena.cfg")));
        // After removal, neither the file nor the list entry is left.
        assertFalse(chat(".cfg list").contains("arena"));
    }

    @Test
    void namesWinOverIndexesAnyCasePlainJsonAndBadInput() throws Exception {
        set(false, 71, "Орбиз", 1.0, 20f, false);
        String two = state();
        // A config literally named 2 is saved, so that loading 2 below could mean either a name or
        // a list position.
        chat(".cfg save 2");
        set(true, 72, "Крест", 9.0, 60f, true);
        chat(".cfg save Alpha");
        chat(".cfg load 2");
        // The state saved under the name 2 came back, so the name was chosen over the index.
        assertEquals(two, state());
        chat(".cfg load ALPHA");
        // ALPHA found the config, and the last-config name keeps the case it was saved with.
        assertEquals("Alpha", ConfigSystem.getInstance().getLastConfigName());

        // A plain JSON config is read too; a module it does not name goes back to its default state.
        Files.writeString(configs.resolve("plain.cfg"), "{\"modules\":{\"fullbright\":{\"enabled\":false}}}");
        // globals is switched off first, so that its coming back on can only be the load's doing.
        Module globals = ModuleManager.getInstance().getById("globals");
        globals.setEnabledSilent(false);
        chat(".cfg load plain");
        assertFalse(ModuleManager.getInstance().getById("fullbright").isEnabled());
        // The plain file names only fullbright, so globals being on afterwards means globals is on
        // by default.
        assertTrue(globals.isEnabled());

        // An unknown name still counts as a handled command; it answers with a not-found message.
        assertTrue(chat(".cfg load nothing").contains("Конфиг не найден"));
        // remove without a name gets the usage text.
        assertTrue(chat(".cfg remove").contains("Использование"));
        // handle returns false for a line that is not a .cfg command, which is why chat asserts
        // true for every line it passes in.
        assertFalse(CfgCommand.handle("hello", true));
    }

    @Test
    void configSurvivesRestart() throws Exception {
        set(true, 74, "Орбиз", 7.25, 120f, true);
        chat(".cfg save pvp");
        // Changed after saving: the autosave on exit keeps it.
        ModuleManager.getInstance().get(Crosshair.class).setKeyBind(75);
        // This is the expected first line from the next launch: the last config name followed by
        // the state, now with bind 75, which the saved file does not contain.
        String atExit = "pvp " + state();
        // Firing the stopping event by hand runs the exit autosave without ending this JVM.
        ClientLifecycleEvents.CLIENT_STOPPING.invoker().onClientStopping(client);

        // A fresh JVM with the same classpath runs main below on the same folder, so nothing held
        // in memory here can carry over into the check.
        Process next = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-cp",
                System.getProperty("java.class.path"), ConfigSystemTest.class.getName(), dir.toString())
                .redirectErrorStream(true).start();
        String out = new String(next.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // main ends with System.exit(0), so any other exit code fails the test, and the child's
        // output is shown in the message.
        assertEquals(0, next.waitFor(), out);
        // The trailing newline makes the match cover the whole state line, not just a prefix of
        // it.
        assertTrue(out.contains("STATE " + atExit + "\n"), out);
    }

    /** The next launch of the client, in its own JVM. */
    public static void main(String[] args) throws Exception {
        InProcessClient.start(Path.of(args[0]));
        System.out.println("STATE " + ConfigSystem.getInstance().getLastConfigName() + " " + state());
        System.exit(0);
    }

    @Test
    void configsPageSavesAndConfigsScreenLoadsAndDeletes() {
        IntegratedToolPage page = new IntegratedToolPage();
        page.activate(IntegratedToolPage.Type.CONFIGS);
        // The draw context uses the client's buffer source. The page is rendered once first so
        // that it has a layout for the clicks to hit.
        class_332 context = new class_332(client, client.method_22940().method_23000());
        page.render(context, 0, 0, 400, 240, 1, 0, 0, 1, "");
        // On a 400x240 page the editor column starts near x 247: name field at y 36, Save As at y 90.
        page.mouseClicked(310, 45, 0);
        // GLFW key 261 is Delete; it is pressed in the focused name field before the name is
        // typed.
        page.keyPressed(261);
        "duel".chars().forEach(c -> page.charTyped((char) c));
        set(true, 76, "Крест", 2.0, 30f, false);
        String saved = state();
        page.render(context, 0, 0, 400, 240, 1, 0, 0, 1, "");
        page.mouseClicked(310, 100, 0);
        assertTrue(Files.isRegularFile(configs.resolve("duel.cfg")));
        set(false, 77, "Круг", 4.0, 50f, true);

        // The screen's layout at a 500x300 scaled window: rows from y 79.5, 30 apart; Load and Delete at x 381.
        assertEquals(500, client.method_22683().method_4486());
        assertEquals(300, client.method_22683().method_4502());
        ConfigsScreen screen = new ConfigsScreen();
        client.method_1507(screen);
        // The row is found by list position, so it does not matter which configs other tests left
        // behind.
        int row = ConfigSystem.getInstance().listConfigs().indexOf("duel");
        // Each row's centre is 79.5 + 15 + 30 × row. Row 0 gives 94.5; row 2 gives 154.5.
        screen.method_25402(150, 94.5 + 30 * row, 0);
        screen.method_25402(381, 183, 0);
        // Load, clicked after selecting the row, restores the state the page saved.
        assertEquals(saved, state());
        screen.method_25402(381, 203, 0);
        // The second button, 20 lower at y 203, deletes the selected file.
        assertFalse(Files.exists(configs.resolve("duel.cfg")));
    }

    /** Runs a chat line as ChatScreenMixin hands it over; returns the chat messages it produced. */
    private static String chat(String line) {
        PrintStream out = System.out;
        ByteArrayOutputStream messages = new ByteArrayOutputStream();
        // With autoflush on, every message is in the buffer before System.out is put back.
        System.setOut(new PrintStream(messages, true, StandardCharsets.UTF_8));
        try {
            assertTrue(CfgCommand.handle(line, true));
        } finally {
            // System.out is restored in finally, so a failing assertion does not leave later
            // output captured.
            System.setOut(out);
        }
        return messages.toString(StandardCharsets.UTF_8);
    }

    private static void set(boolean fullbright, int key, String type, double gap, float watermarkX, boolean binds) {
        ModuleManager.getInstance().getById("fullbright").setEnabledSilent(fullbright);
        Crosshair crosshair = ModuleManager.getInstance().get(Crosshair.class);
        crosshair.setKeyBind(key);
        crosshair.type.set(type);
        crosshair.crossGap.set(gap);
        DragAndDrop hud = DragAndDrop.getInstance();
        hud.getActiveElementByTypeId("watermark").setX(watermarkX);
        // With binds true, a binds element is added at 200,100. Otherwise every active binds
        // element is removed by force, so state never shows one.
        if (binds) hud.addElement("binds", 200f, 100f);
        else for (HudElement element : hud.getActiveElements()) if ("binds".equals(element.getTypeId())) hud.removeElementForced(element);
    }

    private static String state() {
        Crosshair crosshair = ModuleManager.getInstance().get(Crosshair.class);
        StringBuilder state = new StringBuilder().append(ModuleManager.getInstance().getById("fullbright").isEnabled())
                .append(' ').append(crosshair.getKeyBind()).append(' ').append(crosshair.type.get()).append(' ').append(crosshair.crossGap.get());
        for (HudElement element : DragAndDrop.getInstance().getActiveElements()) {
            // Elements still being removed are skipped. Positions are rounded to whole numbers, so
            // tiny float differences after a load do not break string equality.
            if (!element.isRemoving()) state.append(' ').append(element.getTypeId()).append('@').append(Math.round(element.getX())).append(',').append(Math.round(element.getY()));
        }
        return state.toString();
    }
}
