/*
 * Starts an in-process client and writes a 4x2 PNG where the served image is expected. It then
 * clicks from the custom main menu into the background picker and waits until the manager reports
 * the new selection. Finally it compares the cached copy with the served bytes, checks the loaded
 * texture width, and confirms the choice was written to selection.properties.
 */
package fun.quasaza.ui.screen;

import fun.quasaza.InProcessClient;
import fun.quasaza.ui.mainmenu.MenuBackgroundManager;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import net.minecraft.class_310;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static fun.quasaza.InProcessClient.until;
import static org.junit.jupiter.api.Assertions.*;

class BackgroundPickerScreenTest {
    @TempDir
    Path dir;

    @Test
    void backgroundIsPickedFromTheMenuAndDownloaded() throws Exception {
        class_310 client = InProcessClient.start(dir);
        Path served = dir.resolve("images/astral-forest.png");
        ImageIO.write(new BufferedImage(4, 2, BufferedImage.TYPE_INT_ARGB), "png", served.toFile());
        CustomMainMenuScreen menu = new CustomMainMenuScreen();
        client.method_1507(menu);
        // At 500x300: the background pill is centred at the bottom; the picker's cards are 144 wide and 8 apart from
        // (26, 60), and astral-forest is the third.
        menu.method_25402(250, 288, 0);
        assertInstanceOf(BackgroundPickerScreen.class, client.field_1755);
        // With cards 144 wide and 8 apart from x 26, the third card spans 26 + 2 * 152 = 330 to
        // 474, so x 402 is its centre.
        client.field_1755.method_25402(402, 104, 0);
        // The selection changes off the test thread, so the test polls until it does.
        until(() -> MenuBackgroundManager.selected().id().equals("astral-forest"));
        Path cache = dir.resolve("game/quasaza/backgrounds");
        assertArrayEquals(Files.readAllBytes(served), Files.readAllBytes(cache.resolve("astral-forest.png")));
        // Width 4 matches the 4x2 image written above, which shows the downloaded file is the one
        // loaded.
        assertEquals(4, MenuBackgroundManager.textureWidth());
        assertTrue(Files.readString(cache.resolve("selection.properties")).contains("selected=astral-forest"));
    }
}
