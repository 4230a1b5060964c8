/*
 * Holds the cosmetic registry in two views: an id map for lock-free lookups, and per-category
 * lists kept in load order. The static initialiser fills both from the JSON index on the
 * classpath. Each item becomes an entry whose model, texture and preview paths follow from its
 * category and id. Later additions go through the same synchronized add, so an id is registered at
 * most once in both views.
 */
package dev.pulse.cosmetics;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * All known cosmetics: the built-in list from the classpath index, plus entries added at run time
 * (PulseCosmeticBridge reaches add by reflection). Reads no game state, so it can load during
 * onInitializeClient; byId may be called from any thread while another thread adds.
 */
public final class CosmeticCatalog {
	/**
	 * JSON array of {"id", "category", "name", "width", "height"} with optional "model" and "texture"
	 * paths under assets/pulsecosmetics/; every other file of an entry (and those two by default)
	 * lives under assets/pulsecosmetics/cosmetics/<category lower-case>/<id>/.
	 */
	private static final String INDEX = "assets/pulsecosmetics/cosmetics/catalog.json";

	/**
	 * Concurrent so that byId can read without the class lock while add writes under it.
	 */
	private static final Map<Integer, CosmeticEntry> BY_ID = new ConcurrentHashMap<>();
	/**
	 * Guarded by the class lock; lists keep insertion order.
	 */
	private static final Map<CosmeticCategory, List<CosmeticEntry>> BY_CATEGORY = new EnumMap<>(CosmeticCategory.class);

	static {
		// Runs once, on first use of the class; every failure inside is caught, so this step never
		// makes class initialisation throw.
		loadBuiltIn();
	}

	/**
	 * Null for an unknown id, including -1 (no selection).
	 */
	public static CosmeticEntry byId(int id) {
		return BY_ID.get(id);
	}

	/**
	 * A snapshot, so callers can index into it while entries are being added.
	 */
	public static synchronized List<CosmeticEntry> byCategory(CosmeticCategory category) {
		List<CosmeticEntry> list = BY_CATEGORY.get(category);
		// A category with nothing added yet gives an empty immutable list, not null.
		return list == null ? List.of() : List.copyOf(list);
	}

	/**
	 * An id that is already known keeps its first entry.
	 */
	private static synchronized void add(CosmeticEntry entry) {
		// putIfAbsent decides membership, so a duplicate id never reaches the category list either
		// and both views stay in step.
		if (BY_ID.putIfAbsent(entry.id(), entry) == null) {
			BY_CATEGORY.computeIfAbsent(entry.category(), c -> new ArrayList<>()).add(entry);
		}
	}

	private static void loadBuiltIn() {
		try (InputStream stream = CosmeticCatalog.class.getClassLoader().getResourceAsStream(INDEX)) {
			// Without the index the catalog starts empty and only takes run-time additions.
			if (stream == null) return;
			// A root that is not an array throws here and is caught by the outer handler, leaving
			// the catalog empty.
			for (JsonElement element : JsonParser.parseReader(new InputStreamReader(stream, StandardCharsets.UTF_8)).getAsJsonArray()) {
				try {
					JsonObject o = element.getAsJsonObject();
					int id = o.get("id").getAsInt();
					// valueOf throws for an unknown category name, which drops only that item.
					CosmeticCategory category = CosmeticCategory.valueOf(o.get("category").getAsString());
					int width = o.get("width").getAsInt();
					int height = o.get("height").getAsInt();
					// For example, id 12 in HAT gives cosmetics/hat/12/ and, without a model key,
					// assets/pulsecosmetics/cosmetics/hat/12/model.json.
					String dir = "cosmetics/" + category.name().toLowerCase(Locale.ROOT) + "/" + id + "/";
					// Only capes and graffiti get their own kinds; every other category is treated
					// as geometry.
					CosmeticKind kind = switch (category) {
						case CAPE -> CosmeticKind.CAPE;
						case GRAFFITI -> CosmeticKind.GRAFFITI;
						default -> CosmeticKind.GEOMETRY;
					};
					String model = o.has("model") ? o.get("model").getAsString() : dir + "model.json";
					String texture = o.has("texture") ? o.get("texture").getAsString() : dir + "texture.png";
					// The model becomes a classpath path and the texture and preview become
					// resource ids; the frame values describe one frame the size of the texture,
					// with frame time 1.
					add(new CosmeticEntry(id, category, o.get("name").getAsString(), kind,
							"assets/pulsecosmetics/" + model, "pulsecosmetics:" + texture,
							"pulsecosmetics:" + dir + "preview.png", width, height, 1, width, height, 1, 0));
				} catch (RuntimeException ignored) {
					// A malformed item is skipped; the rest of the index still loads.
				}
			}
		} catch (Exception ignored) {
			// An unreadable index leaves the catalog empty rather than failing class init.
		}
	}

	private CosmeticCatalog() {
	}
}
