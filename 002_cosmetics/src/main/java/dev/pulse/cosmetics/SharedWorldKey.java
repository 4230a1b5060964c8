/*
 * Derives graffiti world keys from client state; both methods return null rather than throwing
 * when the client or its world is missing.
 */
package dev.pulse.cosmetics;

import java.util.Locale;

import net.minecraft.class_310;
import net.minecraft.class_642;

/** Names the shared world that graffiti belongs to: a server address and a dimension. */
public final class SharedWorldKey {
	/**
	 * The lower-case server address without the default port, so every player on the server gets
	 * the same key. Null without a world and in singleplayer, where nothing is shared.
	 */
	public static String get(class_310 mc) {
		if (mc == null || mc.field_1687 == null || mc.method_1542()) return null;
		class_642 server = mc.method_1558();
		if (server == null || server.field_3761 == null || server.field_3761.isBlank()) return null;
		String address = server.field_3761.trim().toLowerCase(Locale.ROOT);
		// Only the exact suffix ":25565" is cut, after trimming and lower-casing, so "
		// Play.Example.org:25565" becomes "play.example.org", while a ":25566" suffix stays.
		return address.endsWith(":25565") ? address.substring(0, address.length() - 6) : address;
	}

	/**
	 * The world's registry id, e.g. "minecraft:overworld"; null without a world.
	 */
	public static String dimension(class_310 mc) {
		if (mc == null || mc.field_1687 == null) return null;
		return mc.field_1687.method_27983().method_29177().toString();
	}

	private SharedWorldKey() {
	}
}
