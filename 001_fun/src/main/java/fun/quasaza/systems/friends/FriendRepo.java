/*
 * Keeps a set of friend names, stored lower-cased in memory and mirrored to a one-name-per-line
 * text file, and serves the ".friend" chat command and its completion suggestions. Every public
 * read or change first calls ensureLoaded, which reloads the file only when its modification time
 * differs from the one last recorded, and at most once a second. Each change is written back with
 * save, which records the new modification time so the next check does not re-read the file just
 * written. Feedback goes to chat through sendMessage, with texts looked up by key in
 * ClientLanguage.
 */
package fun.quasaza.systems.friends;

import com.mojang.authlib.GameProfile;

import fun.quasaza.utils.font.TextGradientUtil;
import fun.quasaza.utils.system.ClientLanguage;

import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_310;
import net.minecraft.class_5250;
import net.minecraft.class_640;

public final class FriendRepo {
    /**
     * Shared by every method; holds only values produced by normalize, so lookups must be trimmed
     * and lower-cased the same way.
     */
    private static final Set<String> FRIENDS = new HashSet<>();
    /**
     * Resolved once, on the first ensureLoaded call where class_310.method_1551() is non-null;
     * until then save has no target and writes nothing.
     */
    private static Path friendsFile;
    /**
     * Long.MIN_VALUE marks that the file has never been read, which disables the one-second
     * throttle so the first call always reaches the disk.
     */
    private static long lastModified = Long.MIN_VALUE;
    private static long lastLoadCheckMs = 0L;

    private FriendRepo() {
    }

    public static boolean isFriend(String name) {
        if (name == null || name.isBlank()) {
            return false;
        }

        ensureLoaded();
        // The same trim and lower-case as normalize, so "Steve " and "STEVE" both match a stored
        // "steve".
        return FRIENDS.contains(name.trim().toLowerCase(Locale.ROOT));
    }

    /**
     * Returns true whenever the message starts with ".friend" in any case, meaning it was consumed
     * (even for bad input), and false so the caller can handle any other message.
     */
    public static boolean handleCommand(String message, boolean addToHistory) {
        if (message == null) {
            return false;
        }

        String trimmed = message.trim();
        if (!trimmed.toLowerCase(Locale.ROOT).startsWith(".friend")) {
            return false;
        }

        class_310 client = class_310.method_1551();
        // Added to history before parsing, so mistyped commands can be recalled too.
        if (client != null && addToHistory && client.field_1705 != null) {
            client.field_1705.method_1743().method_1803(message);
        }

        // 7 is the length of ".friend"; ".friendx" also passes the prefix check, gives tail "x"
        // and ends in the default branch with help.
        String tail = trimmed.length() > 7 ? trimmed.substring(7).trim() : "";
        if (tail.isEmpty()) {
            sendHelp();
            return true;
        }

        // Only the first word after the action is used as the name; later words are ignored, and
        // the reply echoes the name as typed while the stored entry is lower-cased.
        String[] args = tail.split("\\s+");
        String action = args[0].toLowerCase(Locale.ROOT);

        switch (action) {
            case "add" -> {
                if (args.length < 2) {
                    sendMessage(ClientLanguage.text("chat.friend.usage_add", "Использование: .friend add <ник>"));
                    return true;
                }

                String name = args[1];
                if (addFriend(name)) {
                    sendMessage(String.format(ClientLanguage.text("chat.friend.added", "Друг добавлен: %s"), name));
                } else {
                    sendMessage(String.format(ClientLanguage.text("chat.friend.already", "Этот ник уже в друзьях: %s"), name));
                }
                return true;
            }
            case "remove" -> {
                if (args.length < 2) {
                    sendMessage(ClientLanguage.text("chat.friend.usage_remove", "Использование: .friend remove <ник>"));
                    return true;
                }

                String name = args[1];
                if (removeFriend(name)) {
                    sendMessage(String.format(ClientLanguage.text("chat.friend.removed", "Друг удален: %s"), name));
                } else {
                    sendMessage(String.format(ClientLanguage.text("chat.friend.missing", "Такого друга нет: %s"), name));
                }
                return true;
            }
            case "list" -> {
                List<String> friends = listFriends();
                if (friends.isEmpty()) {
                    sendMessage(ClientLanguage.text("chat.friend.empty", "Список друзей пуст."));
                    return true;
                }

                sendMessage(ClientLanguage.text("chat.friend.list", "Список друзей:"));
                for (String friend : friends) {
                    sendMessage(friend);
                }
                return true;
            }
            default -> {
                sendHelp();
                return true;
            }
        }
    }

    /**
     * Returns false for null, blank or "#"-prefixed names and for names already present; the file
     * is rewritten only when the set actually changed.
     */
    public static boolean addFriend(String name) {
        String normalized = normalize(name);
        if (normalized == null) {
            return false;
        }

        // Loading first makes the change apply on top of the current file contents, since save
        // rewrites the whole file from the set.
        ensureLoaded();
        if (!FRIENDS.add(normalized)) {
            return false;
        }

        save();
        return true;
    }

    public static boolean removeFriend(String name) {
        String normalized = normalize(name);
        if (normalized == null) {
            return false;
        }

        ensureLoaded();
        if (!FRIENDS.remove(normalized)) {
            return false;
        }

        save();
        return true;
    }

    /**
     * Flips membership and returns true when the name was added; invalid names return false with
     * no message and no save.
     */
    public static boolean toggleFriend(String name) {
        String normalized = normalize(name);
        if (normalized == null) {
            return false;
        }

        ensureLoaded();
        boolean added;
        if (FRIENDS.contains(normalized)) {
            FRIENDS.remove(normalized);
            added = false;
        } else {
            FRIENDS.add(normalized);
            added = true;
        }

        save();
        sendMessage(String.format(
                ClientLanguage.text(added ? "chat.friend.quick_added" : "chat.friend.quick_removed",
                        added ? "Добавлен новый друг: %s" : "Друг удален: %s"),
                name
        ));
        return added;
    }

    public static List<String> listFriends() {
        ensureLoaded();
        List<String> friends = new ArrayList<>(FRIENDS);
        Collections.sort(friends);
        return friends;
    }

    /**
     * Returns only the characters still missing from a name, or null. Example: ".friend add st"
     * with online player "Steve" gives afterPrefix "st", match "Steve", result "eve".
     */
    public static String getSuggestionSuffix(String message) {
        if (message == null) {
            return null;
        }

        String trimmed = message.trim();
        String lower = trimmed.toLowerCase(Locale.ROOT);
        if (!lower.startsWith(".friend")) {
            return null;
        }

        String sourcePrefix;
        List<String> source;
        // Completion for add draws on online players, and for remove on stored friends; list and
        // other actions get no suggestion.
        if (lower.startsWith(".friend add")) {
            sourcePrefix = ".friend add";
            source = getOnlinePlayerNames();
        } else if (lower.startsWith(".friend remove")) {
            sourcePrefix = ".friend remove";
            source = listFriends();
        } else {
            return null;
        }

        String afterPrefix = trimmed.length() > sourcePrefix.length()
                ? trimmed.substring(sourcePrefix.length()).trim()
                : "";
        // A typed name that contains a space, meaning a second word was entered, gives no
        // suggestion.
        if (!trimmed.endsWith(" ") && afterPrefix.contains(" ")) {
            return null;
        }

        String typedName = afterPrefix;
        // Takes the first case-insensitive prefix match in source order; an exact match is skipped
        // so nothing is offered once the name is complete.
        String match = source.stream()
                .filter(name -> name.toLowerCase(Locale.ROOT).startsWith(typedName.toLowerCase(Locale.ROOT)))
                .filter(name -> !name.equalsIgnoreCase(typedName))
                .findFirst()
                .orElse(null);

        if (match == null) {
            return null;
        }

        // With nothing typed yet, the whole first name in the source is offered.
        return typedName.isEmpty()
                ? match
                : match.substring(Math.min(typedName.length(), match.length()));
    }

    private static void ensureLoaded() {
        try {
            class_310 client = class_310.method_1551();
            if (client == null) {
                return;
            }

            if (friendsFile == null) {
                friendsFile = client.field_1697.toPath().resolve("quasaza").resolve("friends.txt");
            }

            // Re-check the file on disk at most once per second after the first load
            long now = System.currentTimeMillis();
            // Example: loaded at now = 5000, a call at 5600 returns early, and one at 6000
            // re-checks the file.
            if (now - lastLoadCheckMs < 1000L && lastModified != Long.MIN_VALUE) {
                return;
            }
            lastLoadCheckMs = now;

            Path parent = friendsFile.getParent();
            if (parent != null) {
                Files.createDirectories(parent);
            }

            // A missing file is created empty and the set cleared, so deleting the file clears the
            // friends list on the next check.
            if (!Files.exists(friendsFile)) {
                Files.writeString(friendsFile, "", java.nio.charset.StandardCharsets.UTF_8);
                FRIENDS.clear();
                lastModified = Files.getLastModifiedTime(friendsFile).toMillis();
                return;
            }

            long currentModified = Files.getLastModifiedTime(friendsFile).toMillis();
            if (currentModified == lastModified) {
                return;
            }

            List<String> lines = Files.readAllLines(friendsFile, java.nio.charset.StandardCharsets.UTF_8);
            // Clearing before refilling makes lines removed from the file disappear; comment and
            // blank lines are dropped by normalize.
            FRIENDS.clear();
            for (String line : lines) {
                String normalized = normalize(line);
                if (normalized != null) {
                    FRIENDS.add(normalized);
                }
            }
            // Recorded only after a full read, so a read that throws is retried on the next check.
            lastModified = currentModified;
        } catch (Exception ignored) {
        }
    }

    /**
     * Overwrites the file with the sorted set; any I/O error is swallowed, leaving the in-memory
     * change in place but not on disk.
     */
    private static void save() {
        try {
            if (friendsFile == null) {
                ensureLoaded();
            }
            if (friendsFile == null) {
                return;
            }

            Path parent = friendsFile.getParent();
            if (parent != null) {
                Files.createDirectories(parent);
            }

            List<String> lines = listFriends();
            try (Writer writer = Files.newBufferedWriter(friendsFile, java.nio.charset.StandardCharsets.UTF_8)) {
                for (String line : lines) {
                    writer.write(line);
                    writer.write(System.lineSeparator());
                }
            }
            // Storing our own write time stops ensureLoaded from treating this write as an outside
            // edit.
            lastModified = Files.getLastModifiedTime(friendsFile).toMillis();
        } catch (Exception ignored) {
        }
    }

    /**
     * Returns null for null, blank or "#"-prefixed input; otherwise the trimmed value lower-cased
     * with Locale.ROOT.
     */
    private static String normalize(String line) {
        if (line == null) {
            return null;
        }

        String value = line.trim();
        if (value.isEmpty() || value.startsWith("#")) {
            return null;
        }
        return value.toLowerCase(Locale.ROOT);
    }

    private static void sendHelp() {
        sendMessage(ClientLanguage.text("chat.friend.help", "Команды друзей:"));
        sendMessage(".friend add <ник>");
        sendMessage(".friend remove <ник>");
        sendMessage(".friend list");
    }

    /**
     * Messages are dropped silently when class_310.method_1551() or its field_1705 is null.
     */
    private static void sendMessage(String text) {
        class_310 client = class_310.method_1551();
        if (client == null || client.field_1705 == null) {
            return;
        }

        class_5250 prefix = TextGradientUtil.gradient("cryem » ", 7158783, 13817343);
        class_5250 message = class_2561.method_43470(text).method_10862(class_2583.field_24360.method_36139(16777215));
        client.field_1705.method_1743().method_1812(prefix.method_10852(message));
    }

    /**
     * Collects non-blank names from client.method_1562().method_2880(), drops the one equal
     * ignoring case to client.field_1724's name, removes duplicates and sorts ignoring case; empty
     * when method_1562() is null.
     */
    private static List<String> getOnlinePlayerNames() {
        class_310 client = class_310.method_1551();
        if (client == null || client.method_1562() == null) {
            return Collections.emptyList();
        }

        return client.method_1562().method_2880().stream()
                .map(class_640::method_2966)
                .map(GameProfile::getName)
                .filter(name -> name != null && !name.isBlank())
                .filter(name -> client.field_1724 == null || !name.equalsIgnoreCase(client.field_1724.method_5477().getString()))
                .distinct()
                .sorted(String.CASE_INSENSITIVE_ORDER)
                .collect(Collectors.toList());
    }
}
