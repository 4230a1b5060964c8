package fun.quasaza;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The client's screens clicked through the host example (HostRun). The first launch goes fullscreen with GUI scale 2:
 * on xvfb-run's 1280x1024 screen that is 640x512, where the click GUI is 520x300 at 60,106 (categories from y 156,
 * 25 apart; cards 187 wide from x 190 and 400, 41 high from y 147, 47.5 apart).
 */
class ScreenJobsTest {
    @TempDir
    Path dir;

    @Test
    void clickGuiSettingRemovesTheWatermark() throws Exception {
        // Client, then HUD (the fifth card): switch it on, open its settings, switch off Ватермарка, the first row.
        String out = HostRun.client(dir, "join\ntick 1\nscreen\nkey RIGHT_SHIFT\ntick 10\nclick 120 218\ntick 10\n"
                + "click 300 262\nclick 300 262 1\ntick 10\nclick 280 295\nkey ESCAPE\ntick 10\nscreen\nquit\n");
        int closed = out.lastIndexOf("[SCREEN] none");
        assertTrue(out.substring(0, closed).contains("[SCREEN]   Player\n"), out);
        assertFalse(out.substring(closed).contains("[SCREEN]   Player\n"), out);
    }

    @Test
    void clickGuiBindTogglesItsModule() throws Exception {
        // Utils, then a middle click on Chat Helper (the fourth card) takes the next key as its bind.
        String out = HostRun.client(dir, "join\nkey RIGHT_SHIFT\ntick 10\nclick 120 193\ntick 10\nclick 480 215 2\nkey G\nkey ESCAPE\ntick 10\n"
                + "key G\nsay gg\nsay gg\ntick 1\nscreen\nquit\n");
        assertTrue(out.contains("[SCREEN]   gg (x2)\n"), out);
    }

    @Test
    void accountSwitcherAddsAnAccountAndSwitchesToIt() throws Exception {
        // A save file cut short: the add below replaces it, so its only copy must be kept aside first.
        String cut = "{\"accounts\":[{\"name\":\"Alex\",";
        Files.writeString(Files.createDirectories(dir.resolve("config/quasaza")).resolve("accounts.json"), cut);
        // The main menu's Сменить аккаунт; the name field and, after Enter, the new first card.
        String out = HostRun.client(dir, "tick 10\nclick 320 291\ntick 10\nclick 248 307\ntype Steve2\nkey ENTER\ntick 10\n"
                + "click 240 217\ntick 5\nkey ESCAPE\ntick 10\nscreen\nquit\n");
        assertTrue(out.contains("[SCREEN]   Давно не виделись, Steve2\n"), out);
        assertEquals(cut, Files.readString(dir.resolve("config/quasaza/accounts.json.bak")));
    }

    @Test
    void chosenMenuBackgroundIsDrawnBehindSettings() throws Exception {
        // astral-forest, chosen and cached; the main menu's Настройки (the split row's left half).
        Path backgrounds = Files.createDirectories(dir.resolve("quasaza/backgrounds"));
        ImageIO.write(new BufferedImage(4, 2, BufferedImage.TYPE_INT_ARGB), "png", backgrounds.resolve("astral-forest.png").toFile());
        Files.writeString(backgrounds.resolve("selection.properties"), "selected=astral-forest\n");
        String out = HostRun.client(dir, "tick 10\nclick 290 305\ntick 1\nscreen\nquit\n");
        assertTrue(out.contains("[SCREEN] net.minecraft.class_429\n"), out);
        assertTrue(out.contains("[DRAWN] texture enough:mainmenu/remote_astral_forest\n"), out);
    }

    @Test
    void friendsAndGpsBindsOpenTheirScreensWhichAddAFriendAndAWaypoint() throws Exception {
        // Friends on G, GPS on U (430x255 panels, editor buttons from x 391): the name box, Add; Current Pos, Add / Update.
        HostRun.config(dir, "{\"modules\":{\"friends\":{\"key\":71},\"gps\":{\"key\":85}}}");
        String out = HostRun.client(dir, "join\nkey G\ntick 5\nclick 450 223\ntype Bob\nclick 450 249\ntick 5\nscreen\nkey ESCAPE\ntick 10\n"
                + "key U\ntick 5\nclick 450 275\nclick 450 295\ntick 5\nscreen\nquit\n");
        assertTrue(out.contains("[SCREEN] fun.quasaza.ui.clienttools.FriendsScreen\n"), out);
        assertTrue(out.contains("[SCREEN]   bob\n[SCREEN]   Friend\n"), out);
        assertTrue(out.contains("[SCREEN] fun.quasaza.ui.clienttools.GpsScreen\n"), out);
        assertTrue(out.contains("[SCREEN]   Point\n[SCREEN]   0 0 0 - 0 blocks\n"), out);
    }

    @Test
    void clickGuiFriendsAndGpsPagesAddAFriendAndAWaypoint() throws Exception {
        // Друзья and Метки under the categories; the editor from x 427: the name box, Добавить; Текущая позиция, Добавить / обновить.
        String out = HostRun.client(dir, "join\nkey RIGHT_SHIFT\ntick 10\nclick 100 276\ntick 15\nclick 500 192\ntype Eve\nclick 500 222\ntick 10\n"
                + "screen\nclick 100 297\ntick 15\nclick 500 249\nclick 500 274\ntick 10\nscreen\nquit\n");
        assertTrue(out.contains("[SCREEN]   eve\n[SCREEN]   Друг\n"), out);
        assertTrue(out.contains("[SCREEN]   Метка\n[SCREEN]   0 0 0 - 0 блоков\n"), out);
    }

    @Test
    void guiSizeEnlargesTheClickGui() throws Exception {
        // Gui Size (3, 110 %) is off until K: a click at y 204 opens Utils, then, the GUI 572x330 at 34,91 (categories from
        // y 146, 27.5 apart), Client.
        HostRun.config(dir, "{\"modules\":{\"gui_size\":{\"key\":75,\"settings\":{\"size\":\"3\"}}}}");
        String out = HostRun.client(dir, "join\nkey RIGHT_SHIFT\ntick 10\nclick 120 204\ntick 10\nscreen\nkey ESCAPE\ntick 10\n"
                + "key K\nkey RIGHT_SHIFT\ntick 10\nclick 120 204\ntick 10\nscreen\nquit\n");
        String[] screens = out.split("\\[SCREEN] fun.quasaza.ui.clickgui.MenuScreen\n");
        assertTrue(screens[1].contains("[SCREEN]   Auto Sprint\n"), screens[1]);
        assertTrue(screens[2].contains("[SCREEN]   Gui Size\n"), screens[2]);
    }
}
