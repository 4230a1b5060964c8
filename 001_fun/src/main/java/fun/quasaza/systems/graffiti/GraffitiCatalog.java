/*
 * Loads the graffiti catalog from a JSON resource in the static initializer, the first time the
 * class is used, into a list that keeps file order and an id lookup map. Both are wrapped
 * unmodifiable and only read after that. Each Entry describes a sprite-sheet texture in the
 * "enough" namespace. Its methods turn elapsed time into a frame index, and a frame index into UV
 * offsets and sizes within the sheet.
 */
package fun.quasaza.systems.graffiti;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_2960;

public final class GraffitiCatalog {
    private static final String RESOURCE = "/assets/enough/graffiti/catalog.json";
    private static final List<Entry> ENTRIES;
    private static final Map<String, Entry> BY_ID;

    static {
        List<Entry> entries = new ArrayList<>();
        Map<String, Entry> byId = new LinkedHashMap<>();
        // Any failure is rethrown as ExceptionInInitializerError, so the class fails to load
        // rather than exposing a partial catalog. This covers a missing resource, malformed JSON,
        // a missing field (which gives a null from item.get) and a wrong type.
        try (InputStream stream = GraffitiCatalog.class.getResourceAsStream(RESOURCE)) {
            if (stream == null) throw new IOException("Missing " + RESOURCE);
            JsonObject root = JsonParser.parseReader(new InputStreamReader(stream, StandardCharsets.UTF_8)).getAsJsonObject();
            JsonArray values = root.getAsJsonArray("entries");
            for (JsonElement value : values) {
                JsonObject item = value.getAsJsonObject();
                String id = item.get("id").getAsString();
                String texturePath = item.get("texture").getAsString();
                Entry entry = new Entry(
                        id,
                        item.get("title").getAsString(),
                        class_2960.method_60655("enough", texturePath),
                        Math.max(1, item.get("frames").getAsInt()),
                        Math.max(0.0f, item.get("fps").getAsFloat()),
                        Math.max(1, item.get("columns").getAsInt()),
                        Math.max(1, item.get("rows").getAsInt()),
                        Math.max(0.05f, item.get("aspect").getAsFloat())
                );
                // Duplicate ids keep the first entry, and later ones are dropped from both the map
                // and the list, so the two stay in step.
                if (byId.putIfAbsent(id, entry) == null) entries.add(entry);
            }
        } catch (Exception exception) {
            throw new ExceptionInInitializerError(exception);
        }
        ENTRIES = Collections.unmodifiableList(entries);
        BY_ID = Collections.unmodifiableMap(byId);
    }

    private GraffitiCatalog() {
    }

    public static List<Entry> entries() {
        return ENTRIES;
    }

    public static Entry find(String id) {
        // A null id returns null instead of going to the map, as does an unknown id.
        return id == null ? null : BY_ID.get(id);
    }

    public record Entry(String id, String title, class_2960 texture, int frames, float fps, int columns, int rows, float aspect) {
        public boolean animated() {
            return frames > 1 && fps > 0;
        }

        public int frame(long elapsedMillis) {
            if (!animated()) return 0;
            // For example, fps 12 and frames 4 at 250 ms give index floor(3.0) = 3, so frame 3. At
            // 1000 ms the index is 12, and floorMod wraps it to 0.
            long index = (long) Math.floor(elapsedMillis * fps / 1000.0d);
            return (int) Math.floorMod(index, frames);
        }

        public float u(int frame) {
            // Frames run row by row across the grid. With columns 4 and rows 2, frame 5 gives u =
            // 1/4 = 0.25 and v = (5/4 = 1)/2 = 0.5.
            return (frame % columns) / (float) columns;
        }

        public float v(int frame) {
            return (frame / columns) / (float) rows;
        }

        public float uSize() {
            return 1.0f / columns;
        }

        public float vSize() {
            return 1.0f / rows;
        }
    }
}
