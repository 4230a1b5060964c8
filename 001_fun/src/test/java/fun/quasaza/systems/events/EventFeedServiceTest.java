/*
 * Checks the events page's feed in an in-process client that has joined a named server. With no
 * API key, two chat announcements must produce a feed entry that the page shows. Once a key is
 * written and a refresh is forced, the API's rows must replace the chat-derived ones. render
 * clears the recorded text, draws one frame at 400x240 and returns every string drawn, so the
 * assertions read what the page actually showed.
 */
package fun.quasaza.systems.events;

import fun.quasaza.InProcessClient;
import fun.quasaza.ui.clickgui.components.IntegratedToolPage;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_642;

import static org.junit.jupiter.api.Assertions.*;

/** The events page's feed on FunTime, in the client EnoughCore starts in-process, from chat and from the events API. */
class EventFeedServiceTest {
    @TempDir
    static Path dir;
    static class_310 client;

    @Test
    void chatEventsShowUntilTheEventsApiAnswers() throws Exception {
        client = InProcessClient.start(dir);
        InProcessClient.join();
        client.joinWorld(client.field_1687, client.field_1724, new class_642("FunTime", "mc.funtime.su", class_642.class_8678.field_45613));
        IntegratedToolPage page = new IntegratedToolPage();
        page.activate(IntegratedToolPage.Type.EVENTS);
        // One tick runs with the events page active before any chat arrives.
        InProcessClient.tick();
        // No FunTime Events key: the API gives nothing and the chat's announcements fill the feed.
        for (String line : List.of("[Вулкан] Уровень лута: Элитный!", "Ивент появился на координатах 0 64 300")) {
            // Each line goes through the game-message event that server chat uses, with overlay
            // set to false, so it is handled like a normal chat line.
            ClientReceiveMessageEvents.GAME.invoker().onReceiveGameMessage(class_2561.method_43470(line), false);
        }
        // The test waits for the event name to appear on the page instead of asserting at once,
        // since the feed may update after the event returns.
        InProcessClient.until(() -> render(page).contains("Вулкан"));

        // The key goes into the properties file in the game folder. events.json in the test folder
        // holds the single current event the test expects back from the API.
        Files.writeString(dir.resolve("game/quasaza-dev.properties"), "funtime.events.api-key=sk-fte-local-test");
        Files.writeString(dir.resolve("events.json"), "[{\"name\":\"Буря\",\"kind\":\"current\",\"server_id\":1}]");
        // The page's refresh button.
        EventFeedService.getInstance().refreshNow();
        InProcessClient.until(() -> render(page).contains("Буря"));
        // This is checked only after the API row is visible, so the chat row has had its chance to
        // be replaced.
        assertFalse(render(page).contains("Вулкан"), "API rows replace the chat's");
    }

    private static String render(IntegratedToolPage page) {
        client.field_1772.drawnText().clear();
        page.render(new class_332(client, client.method_22940().method_23000()), 0, 0, 400, 240, 1, 0, 0, 1, "");
        return String.join("\n", client.field_1772.drawnText());
    }
}
