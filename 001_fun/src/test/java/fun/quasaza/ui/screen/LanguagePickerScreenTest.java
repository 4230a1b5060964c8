/*
 * Walks the language picker through a curated language, a service translation, a cached one and a
 * failing one. It uses a local stub that is bound at once but only answers after start(). Each
 * step opens a fresh picker, waits for its fade-in, draws one frame and reads the drawn text. The
 * last step launches a second JVM on the same game directory running this class's main, which
 * prints the active code and a translated title.
 */
package fun.quasaza.ui.screen;

import fun.quasaza.InProcessClient;
import fun.quasaza.utils.render.ScreenScaleUtil;
import fun.quasaza.utils.system.ClientLanguage;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import net.minecraft.class_310;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import stubs.OutsideServices;

import static org.junit.jupiter.api.Assertions.*;

class LanguagePickerScreenTest {
    /**
     * Static so the restarted process, given the same path, reads the same files this test wrote.
     */
    @TempDir
    static Path gameDir;
    private static class_310 client;

    @Test
    void picksCuratedTranslatedAndCachedLanguagesAndKeepsTheChoice() throws Exception {
        Path reply = Files.writeString(gameDir.resolve("reply.json"), "{}");
        // Bound but not started: a translation waits for the reply until start().
        OutsideServices services = new OutsideServices(0, reply, gameDir, reply);
        // The port is only known once the stub is bound, and the property must be set before the
        // client is created.
        String api = "http://127.0.0.1:" + services.port() + "/translate";
        System.setProperty("quasaza.translate.api", api);
        client = InProcessClient.client(gameDir);
        CustomMainMenuScreen menu = new CustomMainMenuScreen();

        LanguagePickerScreen picker = open(menu);
        // Every available language must have its display name drawn on some card.
        for (ClientLanguage.LanguageInfo language : ClientLanguage.availableLanguages()) assertTrue(drawn().contains(language.displayName()), language.displayName());
        assertTrue(drawn().containsAll(List.of("Языки", "Проверенный перевод", "Google Translate")), drawn().toString());

        // English is translated through the service, with its progress on the card, then applied.
        click(picker, 1);
        assertTrue(ClientLanguage.isGenerating("en"));
        // Drawn while the stub is still silent, so the card shows the waiting and 0% state and the
        // active language is still ru.
        client.method_1523(true);
        assertTrue(drawn().containsAll(List.of("Перевод через Google...", "Перевод 0%")), drawn().toString());
        assertEquals("ru", ClientLanguage.activeLanguageCode());
        services.start();
        // Polls up to 400 times 50 ms for the translation to arrive and be selected.
        for (int i = 0; i < 400 && !"en".equals(ClientLanguage.selectedLanguageCode()); i++) Thread.sleep(50L);
        assertEquals("en", ClientLanguage.activeLanguageCode());
        assertEquals(1f, ClientLanguage.translationProgress());
        open(menu);
        // The title now comes through the English translation that the stub answered.
        assertTrue(drawn().contains("[en] Языки"), drawn().toString());

        // Russian, the curated language, gives the callers' own texts.
        click(open(menu), 0);
        assertEquals("ru", ClientLanguage.activeLanguageCode());
        open(menu);
        assertTrue(drawn().contains("Языки"), drawn().toString());

        // With the service gone, English comes back from the cache at once and German fails.
        services.stop();
        click(open(menu), 1);
        assertEquals("en", ClientLanguage.activeLanguageCode());
        assertFalse(ClientLanguage.isGenerating("en"));
        click(open(menu), 5);
        // Each pass draws a frame so that the failure text can reach the card.
        for (int i = 0; i < 400 && !drawn().contains("Не удалось получить перевод"); i++) {
            Thread.sleep(50L);
            client.method_1523(true);
        }
        assertTrue(drawn().contains("Не удалось получить перевод"), drawn().toString());
        // A failed translation leaves the previous selection in place.
        assertEquals("en", ClientLanguage.selectedLanguageCode());

        // A restart (a fresh JVM on the same game dir) starts in English from the kept choice and cache.
        Process restart = new ProcessBuilder(ProcessHandle.current().info().command().orElseThrow(), "-Dstdout.encoding=UTF-8",
                "-Dminecraft.gameDir=" + gameDir, "-Dquasaza.translate.api=" + api,
                "-cp", System.getProperty("surefire.test.class.path", System.getProperty("java.class.path")), LanguagePickerScreenTest.class.getName())
                .redirectError(ProcessBuilder.Redirect.INHERIT).start();
        // The child prints the code and the title on one line, and strip drops the trailing
        // newline.
        assertEquals("en [en] Языки", new String(restart.getInputStream().readAllBytes(), StandardCharsets.UTF_8).strip());
    }

    // The restarted client: what the class reads on first use.
    public static void main(String[] args) {
        // Nothing sets a language first, so the output reflects only what ClientLanguage loads
        // from the game directory given on the command line.
        System.out.println(ClientLanguage.activeLanguageCode() + " " + ClientLanguage.text("ui.language.title", "Языки"));
    }

    // Opens a picker and draws a frame once its cards have faded in.
    private static LanguagePickerScreen open(CustomMainMenuScreen menu) throws InterruptedException {
        LanguagePickerScreen picker = new LanguagePickerScreen(menu);
        client.method_1507(picker);
        // The wait lets the fade-in finish before the frame is drawn.
        Thread.sleep(520L);
        client.method_1523(true);
        return picker;
    }

    private static List<String> drawn() {
        return client.field_1772.drawnText();
    }

    // The centre of the index-th card, laid out as LanguagePickerScreen.layout() does (three columns).
    private static void click(LanguagePickerScreen picker, int index) {
        // s is the layout scale: the smaller of width/960 and height/540, clamped to 0.58-1.42, so
        // at 960x540 virtual it is 1.
        float s = Math.max(0.58f, Math.min(1.42f, Math.min(ScreenScaleUtil.virtualWidth() / 960f, ScreenScaleUtil.virtualHeight() / 540f)));
        // With s 1 and a width of 960, index 1 gives 480 - 157.25 + 12 + 97.1667 + 46 ≈ 477.9.
        float x = ScreenScaleUtil.virtualWidth() * 0.5f - 157.25f * s + 12f * s + (index % 3) * 97.1667f * s + 46f * s;
        // index / 3 picks the row, 33s apart, so index 5 lands in the second row.
        float y = ScreenScaleUtil.virtualHeight() * 0.5f - 110f * s + 19.5f * s + (index / 3) * 33f * s + 14f * s;
        // The layout works in virtual units, so the point is multiplied by the scale before it is
        // passed to the click handler.
        picker.method_25402(x * ScreenScaleUtil.scale(), y * ScreenScaleUtil.scale(), 0);
    }
}
