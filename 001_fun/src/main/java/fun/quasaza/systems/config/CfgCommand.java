/*
 * Handles chat input that begins with ".cfg" as a config-management command. handle checks the
 * prefix, optionally records the raw text through method_1743().method_1803, initializes
 * ConfigSystem, and dispatches on the second whitespace-separated token to list, save, load,
 * remove or dir. joinFrom rejoins the words after the subcommand, so config names may contain
 * spaces. load and remove first map a name or index to a stored name with resolveNameOrIndex. All
 * feedback goes through sendMessage, using ClientLanguage keys with built-in fallback text.
 */
package fun.quasaza.systems.config;

import fun.quasaza.utils.font.TextGradientUtil;
import fun.quasaza.utils.system.ClientLanguage;

import java.util.List;

import net.minecraft.class_156;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_310;
import net.minecraft.class_5250;

public final class CfgCommand {

	private CfgCommand() {
	}

	/**
	 * Same as handle(chatText, true), so the text is also recorded via method_1803.
	 */
	public static boolean handle(String chatText) {
		return handle(chatText, true);
	}

	/**
	 * Returns true whenever the text was claimed as a command, even if the subcommand failed, and
	 * false only for null or non-".cfg" input.
	 */
	public static boolean handle(String chatText, boolean addToHistory) {
		if (chatText == null) {
			return false;
		}

		String trimmed = chatText.trim();
		// Only the prefix is checked, so ".cfgx" is also claimed; it splits into one token and
		// falls through to the help text.
		if (!trimmed.startsWith(".cfg")) {
			return false;
		}

		class_310 mc = class_310.method_1551();
		if (addToHistory && mc.field_1705 != null) {
			mc.field_1705.method_1743().method_1803(chatText);
		}

		ConfigSystem cfg = ConfigSystem.getInstance();
		cfg.initialize();

		// Splitting the trimmed text means args[0] is the ".cfg" token, never an empty leading
		// string.
		String[] args = trimmed.split("\\s+");
		if (args.length == 1) {
			sendHelp();
			return true;
		}

		// Lower-casing lets "LIST" or "Save" match the cases below.
		String sub = args[1].toLowerCase();
		switch (sub) {
			case "list" -> {
				List<String> configs = cfg.listConfigs();
				if (configs.isEmpty()) {
					sendMessage(ClientLanguage.text("chat.cfg.empty", "Конфигов пока нет."));
					return true;
				}
				sendMessage(ClientLanguage.text("chat.cfg.list", "Конфиги:"));
				String current = cfg.getLastConfigName();
				for (int i = 0; i < configs.size(); i++) {
					String name = configs.get(i);
					// current may be null, in which case equalsIgnoreCase returns false and no
					// entry is marked.
					String marker = name.equalsIgnoreCase(current) ? " §a(active)" : "";
					sendMessage(" §8" + (i + 1) + ". §d" + name + marker);
				}
				return true;
			}

			case "save" -> {
				String arg = joinFrom(args, 2);
				// With no name, saveCurrent is used; otherwise saveAs receives the joined name.
				boolean ok = arg == null ? cfg.saveCurrent() : cfg.saveAs(arg);
				if (!ok) {
					sendMessage(ClientLanguage.text("chat.cfg.save_fail", "§cНе удалось сохранить конфиг."));
					return true;
				}
				// Shows the resolved name when resolveNameOrIndex finds one, else falls back to
				// getLastConfigName.
				String saved = arg == null ? cfg.getLastConfigName() : cfg.resolveNameOrIndex(arg);
				sendMessage(String.format(ClientLanguage.text("chat.cfg.saved", "Конфиг '§d%s§f' сохранен."),
						saved == null ? cfg.getLastConfigName() : saved));
				return true;
			}

			case "load" -> {
				String target = joinFrom(args, 2);
				if (target == null) {
					sendMessage(ClientLanguage.text("chat.cfg.usage_load", "Использование: §f.cfg load <name|index>"));
					return true;
				}
				String resolved = cfg.resolveNameOrIndex(target);
				if (resolved == null) {
					sendMessage(ClientLanguage.text("chat.cfg.not_found", "§cКонфиг не найден."));
					return true;
				}
				boolean ok = cfg.load(resolved);
				sendMessage(ok
						? String.format(ClientLanguage.text("chat.cfg.loaded", "Загружен конфиг '§d%s§f'."), resolved)
						: ClientLanguage.text("chat.cfg.load_fail", "§cНе удалось загрузить конфиг."));
				return true;
			}

			case "remove" -> {
				String target = joinFrom(args, 2);
				if (target == null) {
					sendMessage(ClientLanguage.text("chat.cfg.usage_remove", "Использование: §f.cfg remove <name|index>"));
					return true;
				}
				String resolved = cfg.resolveNameOrIndex(target);
				if (resolved == null) {
					sendMessage(ClientLanguage.text("chat.cfg.not_found", "§cКонфиг не найден."));
					return true;
				}
				boolean ok = cfg.remove(resolved);
				sendMessage(ok
						? String.format(ClientLanguage.text("chat.cfg.removed", "Конфиг '§d%s§f' удален."), resolved)
						: ClientLanguage.text("chat.cfg.remove_fail", "§cНе удалось удалить конфиг."));
				return true;
			}

			case "dir" -> {
				try {
					// Any exception from opening the directory, not only IOException, is reported
					// as the failure message.
					class_156.method_668().method_672(cfg.getConfigDirectory().toFile());
					sendMessage(String.format(
							ClientLanguage.text("chat.cfg.dir_opened", "Открыта папка конфигов: §d%s"),
							cfg.getConfigDirectory().toAbsolutePath()));
				} catch (Exception e) {
					sendMessage(ClientLanguage.text("chat.cfg.dir_fail", "§cНе удалось открыть папку конфигов."));
				}
				return true;
			}

			// An unknown subcommand prints help and still counts as handled.
			default -> {
				sendHelp();
				return true;
			}
		}
	}

	/**
	 * Returns null when no word exists at start or the joined text is empty. Because split
	 * collapsed whitespace runs, ".cfg save my   pvp" yields "my pvp" with a single space.
	 */
	private static String joinFrom(String[] args, int start) {
		if (args.length <= start) {
			return null;
		}

		StringBuilder builder = new StringBuilder();
		for (int i = start; i < args.length; i++) {
			if (i > start) {
				builder.append(' ');
			}
			builder.append(args[i]);
		}
		String out = builder.toString().trim();
		return out.isEmpty() ? null : out;
	}

	private static void sendHelp() {
		sendMessage(ClientLanguage.text("chat.cfg.help", "Помощь по конфигам:"));
		sendMessage(ClientLanguage.text("chat.cfg.help_list", " §d.cfg list §f- список конфигов"));
		sendMessage(ClientLanguage.text("chat.cfg.help_save", " §d.cfg save [name] §f- сохранить текущий"));
		sendMessage(ClientLanguage.text("chat.cfg.help_load", " §d.cfg load <name|index> §f- загрузить конфиг"));
		sendMessage(ClientLanguage.text("chat.cfg.help_remove", " §d.cfg remove <name|index> §f- удалить конфиг"));
		sendMessage(ClientLanguage.text("chat.cfg.help_dir", " §d.cfg dir §f- открыть папку конфигов"));
	}

	/**
	 * Silently drops the message when the client instance or field_1705 is absent, so commands
	 * never throw for lack of a chat display; the text is appended after a gradient prefix in
	 * white.
	 */
	private static void sendMessage(String text) {
		class_310 mc = class_310.method_1551();
		if (mc == null || mc.field_1705 == null) {
			return;
		}

		class_5250 prefix = TextGradientUtil.gradient("cryem » ", 0x6D3BFF, 0xD2D5FF);
		class_5250 message = class_2561.method_43470(text).method_10862(class_2583.field_24360.method_36139(0xFFFFFF));
		mc.field_1705.method_1743().method_1812(prefix.method_10852(message));
	}
}
