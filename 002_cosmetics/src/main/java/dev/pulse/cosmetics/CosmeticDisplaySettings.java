/*
 * Keeps six per-category flags that decide whether other players' cosmetics of that category are
 * shown; all start true. The static initializer loads them once from a JSON file in the config
 * directory when the class is first used. showOther reads a flag, and toggleOther flips one and
 * rewrites the whole file. The state lives only in static fields, so every caller sees the same
 * values.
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

import net.fabricmc.loader.api.FabricLoader;

/**
 * Local preferences for rendering other players' cosmetics.
 *
 * These toggles are only stored in a local config file.
 */
public final class CosmeticDisplaySettings {
	private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
	private static final Path FILE = FabricLoader.getInstance().getConfigDir().resolve("pulse_cosmetics_display.json");

	private static boolean showOtherWings = true;
	private static boolean showOtherCapes = true;
	private static boolean showOtherHats = true;
	private static boolean showOtherBodywear = true;
	private static boolean showOtherPets = true;
	private static boolean showOtherGraffiti = true;

	static {
		// Runs once when the class loads, so the first showOther call already reflects the file.
		load();
	}

	public static boolean showOther(CosmeticCategory category) {
		// The switch expression has no default, so a new category fails to compile here until a
		// case is added; toggleOther, load and save would need matching entries too.
		return switch (category) {
			case WINGS -> showOtherWings;
			case CAPE -> showOtherCapes;
			case HAT -> showOtherHats;
			case BODYWEAR -> showOtherBodywear;
			case PET -> showOtherPets;
			case GRAFFITI -> showOtherGraffiti;
		};
	}

	public static void toggleOther(CosmeticCategory category) {
		switch (category) {
			case WINGS -> showOtherWings = !showOtherWings;
			case CAPE -> showOtherCapes = !showOtherCapes;
			case HAT -> showOtherHats = !showOtherHats;
			case BODYWEAR -> showOtherBodywear = !showOtherBodywear;
			case PET -> showOtherPets = !showOtherPets;
			case GRAFFITI -> showOtherGraffiti = !showOtherGraffiti;
		}
		// Every toggle rewrites the file at once; if the write fails, the new value stays in
		// memory only.
		save();
	}

	private static void load() {
		// A missing file keeps all defaults, and each key is optional: absent keys keep their
		// defaults and present ones override them.
		if (!Files.isRegularFile(FILE)) return;
		try {
			// Any failure, including JSON that is not an object, is swallowed by the Throwable
			// catch; keys assigned before the failure stay applied, because assignments happen in
			// order.
			JsonObject root = JsonParser.parseString(Files.readString(FILE, StandardCharsets.UTF_8)).getAsJsonObject();
			if (root.has("showOtherWings")) showOtherWings = root.get("showOtherWings").getAsBoolean();
			if (root.has("showOtherCapes")) showOtherCapes = root.get("showOtherCapes").getAsBoolean();
			if (root.has("showOtherHats")) showOtherHats = root.get("showOtherHats").getAsBoolean();
			if (root.has("showOtherBodywear")) showOtherBodywear = root.get("showOtherBodywear").getAsBoolean();
			if (root.has("showOtherPets")) showOtherPets = root.get("showOtherPets").getAsBoolean();
			if (root.has("showOtherGraffiti")) showOtherGraffiti = root.get("showOtherGraffiti").getAsBoolean();
		} catch (Throwable ignored) {
			// Bad display settings are ignored; defaults stay in effect.
		}
	}

	private static void save() {
		try {
			Files.createDirectories(FILE.getParent());
			JsonObject root = new JsonObject();
			root.addProperty("showOtherWings", showOtherWings);
			root.addProperty("showOtherCapes", showOtherCapes);
			root.addProperty("showOtherHats", showOtherHats);
			root.addProperty("showOtherBodywear", showOtherBodywear);
			root.addProperty("showOtherPets", showOtherPets);
			root.addProperty("showOtherGraffiti", showOtherGraffiti);
			// CREATE with TRUNCATE_EXISTING replaces the whole file with all six keys on every
			// save.
			Files.writeString(FILE, GSON.toJson(root), StandardCharsets.UTF_8,
					StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING);
		} catch (IOException ignored) {
			// Display toggles are cosmetic preferences; ignore persistence failures.
		}
	}

	private CosmeticDisplaySettings() {
	}
}
