/*
 * Drives the cosmetics page without a window. Each test activates the page, renders it into a
 * fresh draw context at a fixed origin and width, and clicks at tab and card coordinates. It then
 * checks what the cosmetic bridges report. The client and the embedded local start are set up once
 * for the whole class, so equipped state carries across tests in this JVM. The restart test reads
 * the saved selection back through a separate class loader.
 */
package fun.quasaza.ui.clickgui.components;

import fun.quasaza.InProcessClient;
import fun.quasaza.systems.cosmetic.CosmeticCatalog;
import fun.quasaza.systems.cosmetic.pulse.PulseCosmeticBridge;
import fun.quasaza.systems.cosmetic.pulse.PulseLocalClient;
import net.minecraft.class_310;
import net.minecraft.class_332;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The client's cosmetics page, drawn and clicked in-process (no mixins). Layout at x 0, y 0, width 619, scale 1:
 * the five tabs are 96 wide from x 10 at y 27-47, the first card covers x 8-160, y 54-126.
 */
class CosmeticsToolPageTest {
    @TempDir
    static Path dir;
    static class_310 client;
    final CosmeticsToolPage page = new CosmeticsToolPage();

    @BeforeAll
    static void start() {
        // Both properties are set before the client is created, so they are already in place when
        // the client and the start code read them.
        System.setProperty("pulse.cosmetics.api", "http://127.0.0.1:9");
        System.setProperty("quasaza.translate.api", "http://127.0.0.1:9");
        client = InProcessClient.client(dir);
        // Runs the embedded start in this JVM, which gives the page bridge state to draw and
        // change.
        new PulseLocalClient().onInitializeClient();
    }

    @Test
    void aSecondClickTakesTheWornAvatarOff() {
        // Listing and equipping the bundled avatar: HostLoaderJobsTest. The avatar runtime (EnoughCosmeticBridge's stand-in)
        // wears it until a second click takes it off.
        page.activate();
        render("");
        // The point (20, 70) lies inside the first card's bounds from the class comment (x 8-160,
        // y 54-126).
        page.mouseClicked(20, 70, 0);
        assertEquals(dir.resolve("cryem/cosmetics/placeholder_hat"), fun.quasaza.systems.cosmetic.CosmeticBridge.equippedAvatar());
        // The same point toggles the same card again, so the avatar is cleared.
        page.mouseClicked(20, 70, 0);
        assertNull(fun.quasaza.systems.cosmetic.CosmeticBridge.equippedAvatar());
    }

    @Test
    void pulseItemsSurviveARestart() throws Exception {
        // Equipping from a tab: HostLoaderJobsTest. Custom ids (PulseCosmeticBridge's 201-233) in each slot the bridge saves.
        page.activate();
        equip(CosmeticCatalog.Kind.HAT, "Bear");
        equip(CosmeticCatalog.Kind.WINGS, "Archangel");
        equip(CosmeticCatalog.Kind.PET, "UFO");
        // A restart: the classes load afresh, the embedded start runs first, then the selection is read.
        List<URL> path = new ArrayList<>();
        // Rebuilds the test's class path as URLs so the new loader can load every class afresh.
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) path.add(Path.of(entry).toUri().toURL());
        // With the platform loader as parent, nothing is delegated to the already-loaded
        // application classes, so static state starts empty and can only come from what was saved.
        try (URLClassLoader restarted = new URLClassLoader(path.toArray(URL[]::new), ClassLoader.getPlatformClassLoader())) {
            Class<?> start = restarted.loadClass(PulseLocalClient.class.getName());
            start.getMethod("onInitializeClient").invoke(start.getConstructor().newInstance());
            // Looked up reflectively because classes from the restarted loader are distinct types
            // from the ones this test references; it is invoked with null as a static method.
            var selected = restarted.loadClass(PulseCosmeticBridge.class.getName()).getMethod("selected", String.class);
            // One id per slot, in HAT, WINGS, PET order, read from what the first loader's equips
            // saved.
            assertEquals(List.of(201, 210, 233), List.of(selected.invoke(null, "HAT"), selected.invoke(null, "WINGS"), selected.invoke(null, "PET")));
        }
    }

    // Its tab, then the first card the search for name leaves.
    private void equip(CosmeticCatalog.Kind kind, String name) {
        render("");
        // The tab centre x is 10 + 96/2 = 58 plus 96 per kind ordinal, so ordinal 2 clicks x 250;
        // y 37 is the middle of the 27-47 band.
        page.mouseClicked(58 + 96 * kind.ordinal(), 37, 0);
        // Rendering with the name as the search text filters the cards, so the wanted one is drawn
        // at the first card's position.
        render(name);
        page.mouseClicked(20, 70, 0);
    }

    private List<String> render(String search) {
        // Cleared first so the returned list holds only this frame's text.
        client.field_1772.drawnText().clear();
        // Width 619 and scale 1.0 are the values the class comment's coordinates assume.
        page.render(new class_332(client, client.method_22940().method_23000()), 0, 0, 619, 300, 1.0F, -1, -1, 1.0F, search);
        return List.copyOf(client.field_1772.drawnText());
    }
}
