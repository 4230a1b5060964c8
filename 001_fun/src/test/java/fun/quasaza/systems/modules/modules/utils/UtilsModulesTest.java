/*
 * Runs three utils modules in one in-process client that has joined a world with no screen open.
 * ClickFriend must add and then remove the player under the crosshair in friends.txt on the middle
 * mouse bind. DeathCords must post its coordinates line once when called from both a pool thread
 * and the test thread. HealingHelper must tint only enchanted apples, in a colour apart from plain
 * ones. chat captures System.out around an action and returns what it printed.
 */
package fun.quasaza.systems.modules.modules.utils;

import fun.quasaza.InProcessClient;
import fun.quasaza.systems.modules.api.ModuleManager;
import fun.quasaza.utils.system.BindKeyUtil;
import net.minecraft.*;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.glfw.GLFW;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import static fun.quasaza.InProcessClient.spawn;
import static org.junit.jupiter.api.Assertions.*;

/** The utils modules of issue 9 as EnoughCore registers them, in a client started in-process as the host starts it, through
 * the hooks that call them. */
class UtilsModulesTest {
    @TempDir
    static Path dir;
    static class_310 client;

    @BeforeAll
    static void start() throws Exception {
        client = InProcessClient.start(dir);
        InProcessClient.join();
        // No screen is left open after joining.
        client.method_1507(null);
    }

    @Test
    void clickFriendTogglesTheAimedPlayerOnItsBind() throws Exception {
        ModuleManager.getInstance().get(ClickFriend.class).setEnabled(true);
        Path friends = dir.resolve("game/quasaza/friends.txt");
        // The crosshair target is an entity hit on the spawned player Steve.
        class_3966 aim = new class_3966(spawn("Steve"), new class_243(0, 0, 0));
        // MouseMixin hands a mouse button to the modules as 1000 + button; the bind is the middle button.
        int middle = BindKeyUtil.mouseButtonToCode(GLFW.GLFW_MOUSE_BUTTON_MIDDLE);
        client.field_1765 = aim;
        ModuleManager.getInstance().onKeyPress(middle);
        // The name is stored in lower case.
        assertEquals(List.of("steve"), Files.readAllLines(friends));
        // G is not the bind, and the block hit set next is not a player, so neither may change the
        // file.
        ModuleManager.getInstance().onKeyPress(GLFW.GLFW_KEY_G);
        client.field_1765 = new class_3965(false, new class_243(0, 0, 0), class_2350.field_11036, new class_2338(0, 0, 0));
        ModuleManager.getInstance().onKeyPress(middle);
        assertEquals(List.of("steve"), Files.readAllLines(friends), "another key or a block under the crosshair");
        client.field_1765 = aim;
        ModuleManager.getInstance().onKeyPress(middle);
        // A second middle press on the same player removes him, leaving the file empty.
        assertEquals(List.of(), Files.readAllLines(friends));
    }

    @Test
    void deathCordsReportsOnlyTheClientThreadCall() throws Exception {
        ModuleManager.getInstance().get(DeathCords.class).setEnabled(true);
        // The handler's mixin runs once on the network thread and again on the client thread.
        String chat = chat(() -> {
            // runAsync runs onDeath on the common pool and join waits for it, so both calls finish
            // while output is still captured.
            CompletableFuture.runAsync(DeathCords::onDeath).join();
            DeathCords.onDeath();
        });
        // split with limit -1 keeps trailing empty parts, so the part count minus one is the exact
        // number of occurrences, even when the phrase ends the text.
        assertEquals(1, chat.split("Координаты смерти", -1).length - 1, chat);
    }

    @Test
    void healingHelperTintsEnchantedApplesApartAndNothingElse() {
        HealingHelper helper = HealingHelper.getInstance();
        int enchanted = helper.colorForStack(new class_1799(class_1802.field_8367));
        // >>> 24 keeps the alpha byte of an ARGB colour; a non-zero alpha is a visible tint.
        assertNotEquals(0, enchanted >>> 24);
        // Plain and enchanted apples get different colours.
        assertNotEquals(helper.colorForStack(new class_1799(class_1802.field_8463)), enchanted);
        assertEquals(0, helper.colorForStack(new class_1799(class_1802.field_8288)) >>> 24);
        // Another item and the empty stack both get alpha 0, meaning no tint.
        assertEquals(0, helper.colorForStack(class_1799.field_8037) >>> 24);
    }

    private static String chat(Runnable action) {
        PrintStream out = System.out;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        System.setOut(new PrintStream(captured, true, StandardCharsets.UTF_8));
        try {
            action.run();
        } finally {
            System.setOut(out);
        }
        return captured.toString(StandardCharsets.UTF_8);
    }
}
