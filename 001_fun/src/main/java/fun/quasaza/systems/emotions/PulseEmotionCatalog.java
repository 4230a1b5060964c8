/*
 * Fixed catalog of Pulse emotes, each pairing an id with a display title and a model path of the
 * form RESOURCE_ROOT + id + "/model.json". A static initializer indexes the entries by id and
 * fails class loading on a duplicate id, and find looks an id up in that index.
 */
package fun.quasaza.systems.emotions;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

public final class PulseEmotionCatalog {
    private static final String RESOURCE_ROOT = "assets/enough/emotions/pulse/";

    /**
     * List order is kept as the order entries() returns.
     */
    private static final List<Entry> ENTRIES = List.of(
            entry("orange_justice", "2017"),
            entry("67", "67"),
            entry("floss", "Flexin"),
            entry("gangnam_style", "Гангнам Стайл"),
            entry("squat_kick", "Гопак"),
            entry("get_griddy", "Гридди"),
            entry("nowkie_bake", "Новки"),
            entry("crying", "Плачь"),
            entry("hype", "Победный Танец"),
            entry("scuba", "Скуба"),
            entry("twerk", "Твёрк"),
            entry("topless", "Топлес"),
            entry("l_dance", "Фортнайт"));

    private static final Map<String, Entry> BY_ID;

    static {
        Map<String, Entry> entries = new LinkedHashMap<>();
        for (Entry entry : ENTRIES) {
            // put returns the earlier value for a repeated id, so a duplicate makes class
            // initialisation fail.
            if (entries.put(entry.id(), entry) != null) {
                throw new IllegalStateException("Duplicate Pulse emote id: " + entry.id());
            }
        }
        // The index is an immutable copy and cannot change after loading.
        BY_ID = Map.copyOf(entries);
    }

    private PulseEmotionCatalog() {
    }

    public static List<Entry> entries() {
        return ENTRIES;
    }

    /**
     * An id with no entry gives an empty Optional.
     */
    public static Optional<Entry> find(String id) {
        return Optional.ofNullable(BY_ID.get(id));
    }

    /**
     * For example, "floss" resolves to assets/enough/emotions/pulse/floss/model.json.
     */
    private static Entry entry(String id, String title) {
        return new Entry(id, title, RESOURCE_ROOT + id + "/model.json");
    }

    public record Entry(String id, String title, String resourcePath) {
        /**
         * Rejects null or blank components, so every entry has a usable id, title and path.
         */
        public Entry {
            if (id == null || id.isBlank()) {
                throw new IllegalArgumentException("id must not be blank");
            }
            if (title == null || title.isBlank()) {
                throw new IllegalArgumentException("title must not be blank");
            }
            if (resourcePath == null || resourcePath.isBlank()) {
                throw new IllegalArgumentException("resourcePath must not be blank");
            }
        }
    }
}
