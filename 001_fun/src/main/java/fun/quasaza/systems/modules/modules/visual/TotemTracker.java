/*
 * Counts, by entity display name, how often recordTotemUse is called, and lets text such as a name
 * tag be looked up against those counts. onTick resets every count when the client's world object
 * changes. It also drops the count of any listed player whose method_6032 is at or below 0, and
 * onDisable clears everything. getLossCountFromText picks the longest tracked name that appears as
 * a whole word, using containsWord and isNameChar.
 */
package fun.quasaza.systems.modules.modules.visual;

import fun.quasaza.systems.modules.Module;
import fun.quasaza.systems.modules.api.Category;
import fun.quasaza.systems.modules.api.Register;
import fun.quasaza.systems.modules.settings.BooleanSetting;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_638;

/**
 * Counts totem pops per entity name. Counts are dropped when that player dies and all of them on a
 * world change.
 */
@Register(name = "Totem Tracker", id = "totem_tracker", description = "Считает снесённые тотемы у игроков", category = Category.VISUAL)
public class TotemTracker extends Module {
    private static TotemTracker INSTANCE;

    public final BooleanSetting nametagSuffix = add(new BooleanSetting("В нике", "nametag_suffix", "Показывать \" | -N\" после ника", true));

    /**
     * Keyed by getString of the entity name, so two entities sharing a display name share one
     * count.
     */
    private final Map<String, Integer> pops = new HashMap<>();
    /**
     * The world seen on the previous tick, compared by identity to detect a world change.
     */
    private class_638 world;

    public TotemTracker() {
        INSTANCE = this;
    }

    public static TotemTracker getInstance() {
        return INSTANCE;
    }

    public void recordTotemUse(class_1309 entity) {
        if (!isEnabled() || entity == null) return;
        // merge starts an unseen name at 1 and otherwise adds 1.
        pops.merge(entity.method_5477().getString(), 1, Integer::sum);
    }

    /**
     * The count of the longest tracked name found in the text as a whole word, so prefixes and
     * suffixes around the name still match. 0 when no tracked name is in it.
     */
    public int getLossCountFromText(String text) {
        if (text == null || pops.isEmpty()) return 0;
        String match = null;
        for (String name : pops.keySet()) {
            // When several tracked names appear as whole words in the same text, the longest one
            // wins. Among names of equal length, the first in HashMap iteration order wins.
            if ((match == null || name.length() > match.length()) && containsWord(text, name)) match = name;
        }
        return match == null ? 0 : pops.get(match);
    }

    @Override
    public void onTick() {
        if (mc.field_1687 != world) {
            world = mc.field_1687;
            pops.clear();
        }
        // The world check comes before the empty check, so a world switch is noticed even while no
        // counts exist.
        if (world == null || pops.isEmpty()) return;
        for (class_1657 player : world.method_18456()) {
            if (player.method_6032() <= 0.0F) pops.remove(player.method_5477().getString());
        }
    }

    @Override
    protected void onDisable() {
        pops.clear();
    }

    private static boolean containsWord(String text, String name) {
        if (name.isEmpty()) return false;
        // Tries every occurrence, stepping one character past each start, so a hit inside a longer
        // word does not end the search.
        for (int i = text.indexOf(name); i >= 0; i = text.indexOf(name, i + 1)) {
            int end = i + name.length();
            // Example: the name Steve fails in "[VIP] Steve_1" because '_' follows it. It matches
            // in "Steve: hi" because ':' is not a name character.
            if ((i == 0 || !isNameChar(text.charAt(i - 1))) && (end == text.length() || !isNameChar(text.charAt(end)))) return true;
        }
        return false;
    }

    private static boolean isNameChar(char c) {
        return Character.isLetterOrDigit(c) || c == '_';
    }
}
