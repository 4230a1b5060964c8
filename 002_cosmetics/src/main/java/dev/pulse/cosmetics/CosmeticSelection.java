/*
 * Holds at most one selected cosmetic id per category, stored in a JSON config file and loaded
 * once by the static initializer. toggle and clear change the map, write the file, then ask
 * PulseOnlineCosmetics to publish the local state. toggle also starts graffiti placement for
 * graffiti entries. Reads go through get, which returns -1 for a category with nothing selected.
 */
package dev.pulse.cosmetics;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.EnumMap;
import java.util.Map;

import net.fabricmc.loader.api.FabricLoader;

/**
 * One local selection per category, persisted between sessions.
 */
public final class CosmeticSelection {
	private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
	private static final Path FILE = FabricLoader.getInstance().getConfigDir().resolve("pulse_cosmetics.json");

	private static final Map<CosmeticCategory, Integer> SELECTED = new EnumMap<>(CosmeticCategory.class);

	static {
		load();
	}

	public static int get(CosmeticCategory category) {
		return SELECTED.getOrDefault(category, -1);
	}

	public static CosmeticEntry getEntry(CosmeticCategory category) {
		return CosmeticCatalog.byId(get(category));
	}

	public static boolean isSelected(CosmeticEntry entry) {
		// An entry counts as selected only when its own category's slot holds exactly its id.
		return entry != null && get(entry.category()) == entry.id();
	}

	public static void toggle(CosmeticEntry entry) {
		if (entry == null) return;
		boolean wasSelected = isSelected(entry);
		// Selecting replaces any earlier id in the same category; selecting the current one again
		// removes it.
		if (wasSelected) {
			SELECTED.remove(entry.category());
		} else {
			SELECTED.put(entry.category(), entry.id());
		}
		save();
		// Publish the new selection.
		PulseOnlineCosmetics.getInstance().publishLocalState();
		// Placement begins for graffiti entries on both selection and deselection, because this
		// check does not look at wasSelected.
		if (entry.category() == CosmeticCategory.GRAFFITI) {
			GraffitiManager.beginPlacement(entry.id());
		}
	}

	public static void clear(CosmeticCategory category) {
		SELECTED.remove(category);
		save();
		PulseOnlineCosmetics.getInstance().publishLocalState();
	}

	private static void load() {
		SELECTED.clear();
		// Only a missing file yields the default WINGS id 136; an existing file loads no default,
		// even an empty object left after every category was cleared.
		if (!Files.exists(FILE)) {
			SELECTED.put(CosmeticCategory.WINGS, 136);
			return;
		}
		try {
			JsonObject root = JsonParser.parseString(Files.readString(FILE, StandardCharsets.UTF_8)).getAsJsonObject();
			for (CosmeticCategory category : CosmeticCategory.values()) {
				String key = category.name().toLowerCase();
				// Keys are lowercase category names. Values that are not primitives are skipped,
				// and ids whose catalog entry is null or belongs to another category are dropped.
				if (!root.has(key) || !root.get(key).isJsonPrimitive()) continue;
				int id = root.get(key).getAsInt();
				CosmeticEntry entry = CosmeticCatalog.byId(id);
				if (entry != null && entry.category() == category) {
					SELECTED.put(category, id);
				}
			}
		} catch (Exception ignored) {
			// Corrupt local selection should not prevent the game from starting.
		}
	}

	private static void save() {
		try {
			Files.createDirectories(FILE.getParent());
			JsonObject root = new JsonObject();
			for (Map.Entry<CosmeticCategory, Integer> e : SELECTED.entrySet()) {
				// Only categories with a selection are written, so a missing key on load means
				// nothing is selected there.
				root.addProperty(e.getKey().name().toLowerCase(), e.getValue());
			}
			Files.writeString(FILE, GSON.toJson(root), StandardCharsets.UTF_8,
					StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING);
		} catch (IOException ignored) {
			// The selection stays in memory for the current session.
		}
	}

	private CosmeticSelection() {
	}
}
