/*
 * Two sessions run once in @BeforeAll, each in its own temp dir with its own config and process.
 * Every test only searches the saved output of one of them. play writes the config, then runs the
 * script wrapped in join and quit.
 */
package fun.quasaza;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.*;

/** Item and inventory jobs, played through the host example in two sessions (the world, the inventory screen). */
class ItemJobsTest {
    @TempDir
    static Path worldDir, inventoryDir;
    static String world, inventory;

    @BeforeAll
    static void play() throws Exception {
        // Q drops a pearl, the player steps back to see it, N turns NoRender on, then a player head is worn in third person.
        world = play(worldDir, """
                "hud":{"enabled":true,"settings":{"armor":true,"inventory":true}},"item_light":{"enabled":true},"item_physics":{"enabled":true},
                "no_render":{"key":78,"settings":{"pumpkin":true}},"custom_sphere_skin":{"enabled":true,"settings":{"nick":"Notch"}}},
                "hud":{"elements":["armor","inventory"]}""", """
                give 0 ender_pearl 16
                give 39 carved_pumpkin
                give 9 diamond_sword
                tick 1
                key Q
                move 0 0 -3
                tick 20
                look 0 0
                tick 1
                screen
                key N
                tick 1
                screen
                give 39 player_head
                key F5
                tick 1
                screen
                """);
        // Q in the world, then E opens the inventory (a fresh game dir: 640x512, hotbar slots at y 315, x 240 + 18 per slot):
        // hover the box; Q over the first slot, 1 over the book twice (there and back); then a middle click locks the first
        // slot; Q over it, 1 over the book, and Q after the inventory closes.
        inventory = play(inventoryDir, "\"lock_slot\":{\"enabled\":true},\"shulker_preview\":{\"enabled\":true},\"healing_helper\":{\"enabled\":true}}", """
                give 0 golden_apple 5
                give 1 book 1 0 ender_pearl*16,totem_of_undying
                key Q
                key E
                tick 1
                move 265 322
                screen
                move 245 320
                key Q
                move 263 320
                key 1
                key 1
                screen
                move 245 320
                click 245 320 2
                key Q
                move 263 320
                key 1
                key ESCAPE
                key Q
                tick 2
                """);
    }

    private static String play(Path dir, String modules, String commands) throws Exception {
        // Written before the launch, as the client loads this config at start.
        HostRun.config(dir, "{\"modules\":{" + modules + "}");
        // join and quit are added here, so the scripts hold only the steps in between.
        return HostRun.client(dir, "join\n" + commands + "quit\n");
    }

    @Test
    void itemPhysicsLaysDroppedItemsFlat() {
        assertTrue(world.contains("[DRAWN] dropped item minecraft:ender_pearl, up 0.00 0.00 0.84\n"), world);
    }

    @Test
    void itemLightNamesDroppedItems() {
        assertTrue(world.contains("[SCREEN]   item.minecraft.ender_pearl\n"), world);
    }

    @Test
    void inventoryHudShowsTheMainInventory() {
        assertTrue(world.contains("[SCREEN]   [minecraft:diamond_sword]\n"), world);
    }

    @Test
    void noRenderHidesThePumpkinOverlay() {
        // NoRender is off until N: the worn pumpkin's overlay is drawn, then not.
        String[] screens = world.split("\\[SCREEN] none");
        // Each piece runs from one "[SCREEN] none" dump to the next: screens[1] starts at the
        // first world dump, before N, and screens[2] at the dump after N. The overlay must appear
        // in the first piece and be gone from the second.
        assertTrue(screens[1].contains("[DRAWN] overlay minecraft:textures/misc/pumpkinblur.png\n"), screens[1]);
        assertFalse(screens[2].contains("pumpkinblur"), screens[2]);
    }

    @Test
    void customSphereSkinDrawsTheWornHeadWithTheChosenSkin() {
        assertTrue(world.contains("[DRAWN] worn head player Notch\n"), world);
    }

    @Test
    void shulkerPreviewShowsTheHoveredBoxContents() {
        // The book in hotbar slot 1 was given with an ender pearl stack and a totem inside, and
        // they are listed after its name.
        assertTrue(inventory.contains("[SCREEN]   item.minecraft.book\n[SCREEN]   [minecraft:ender_pearl]\n[SCREEN]   [minecraft:totem_of_undying]\n"), inventory);
    }

    @Test
    void healingHelperTintsTheGoldenAppleSlot() {
        // Slot 36 of the inventory screen is the first hotbar slot.
        assertTrue(inventory.contains("[DRAWN] slot 36 tint #60ffd700\n"), inventory);
    }

    @Test
    void lockSlotKeepsQAnd1To9FromMovingTheLockedSlot() {
        // Cut at each inventory screen: unlocked, Q drops in the world, Q over the slot throws, 1 swaps the book in and back;
        // locked, none of them.
        String[] parts = inventory.split("\\[SCREEN] net.minecraft.class_490\n");
        // The two inventory screen dumps cut the output into three parts: before the first dump,
        // between the two, and after the second.
        assertEquals(3, parts.length, inventory);
        assertTrue(parts[0].contains("[SENT] class_2846"), inventory);
        // With slots 18 wide from x 240, x 245 is the first hotbar slot (36) and x 263 the second
        // (37). That gives one click expected for Q over 36 and two for key 1 over 37.
        assertTrue(parts[1].contains("[SENT] click 0 36 0 field_7795\n[SENT] click 0 37 0 field_7791\n[SENT] click 0 37 0 field_7791\n"), inventory);
        assertFalse(parts[2].contains("[SENT] class_2846"), inventory);
        assertFalse(parts[2].contains("[SENT] click "), inventory);
    }
}
