/*
 * Decides which names in nametags and chat get a logo slot, from names and UUIDs reported by
 * RemoteConfig plus the local session name. Labels that differ from a qualifying player's profile
 * name are learned as aliases, through rememberVisibleAlias or a sweep of the player list, and
 * kept in a shared map for two minutes. findEnoughUser prunes that map and finds the earliest
 * whole-word occurrence of any known name or alias in a string, and withLogoSpace uses that
 * position to insert three spaces into styled text, keeping the surrounding style.
 */
package fun.quasaza.systems.modules.modules.client;

import fun.quasaza.systems.modules.Module;
import fun.quasaza.systems.modules.api.Category;
import fun.quasaza.systems.modules.api.Register;
import fun.quasaza.systems.modules.settings.BooleanSetting;
import fun.quasaza.systems.network.RemoteConfig;

import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_310;
import net.minecraft.class_5250;
import net.minecraft.class_640;

@Register(
        name = "Globals",
        id = "globals",
        description = "Shows cryem users in nametags and chat",
        category = Category.CLIENT,
        enabledByDefault = true
)
public class Globals extends Module {
    public static final String LOGO_ICON = "\uf002";
    public static final int LOGO_COLOR = 0xFFC88DFF;
    /**
     * withLogoSpace inserts this three-space run, and rememberVisibleAlias collapses it back to
     * one space before parsing a label.
     */
    public static final String LOGO_SPACES = "   ";
    /**
     * A letter or underscore followed by 2 to 15 letters, digits or underscores, so tokens are 3
     * to 16 characters long.
     */
    private static final Pattern PLAYER_TOKEN =
            Pattern.compile("[\\p{L}_][\\p{L}\\p{N}_]{2,15}");

    public static Globals INSTANCE;

    public final BooleanSetting nametags = add(new BooleanSetting(
            "Nametags",
            "nametags",
            "Shows the logo near player nametags",
            true
    ));

    public final BooleanSetting chat = add(new BooleanSetting(
            "Chat",
            "chat",
            "Shows the logo near names in chat",
            true
    ));

    public Globals() {
        INSTANCE = this;
        enableSilent();
    }

    public static boolean nametagsEnabled() {
        return INSTANCE != null && INSTANCE.isEnabled() && INSTANCE.nametags.get();
    }

    public static boolean chatEnabled() {
        return INSTANCE != null && INSTANCE.isEnabled() && INSTANCE.chat.get();
    }

    /**
     * Accepts a name listed by RemoteConfig or, failing that, one equal to the local session's
     * username ignoring case; any exception while reading the client gives false.
     */
    public static boolean isEnoughUser(String username) {
        if (username == null || username.isBlank()) {
            return false;
        }
        if (RemoteConfig.getInstance().isEnoughUser(username)) {
            return true;
        }
        try {
            class_310 client = class_310.method_1551();
            return client != null
                    && client.method_1548() != null
                    && username.equalsIgnoreCase(client.method_1548().method_1676());
        } catch (Throwable ignored) {
            return false;
        }
    }

    public static boolean isEnoughUuid(String uuid) {
        return uuid != null
                && !uuid.isBlank()
                && RemoteConfig.getInstance().isEnoughUuid(uuid);
    }

    /**
     * Passes an empty UUID, which isEnoughUuid rejects as blank, so only the name can qualify the
     * profile.
     */
    @SuppressWarnings("unused")
    public static void rememberVisibleAlias(String decoratedLabel, String profileName) {
        rememberVisibleAlias(decoratedLabel, profileName, "");
    }

    public static void rememberVisibleAlias(String decoratedLabel, String profileName, String profileUuid) {
        if (decoratedLabel == null
                || profileName == null
                || (!isEnoughUser(profileName) && !isEnoughUuid(profileUuid))) {
            return;
        }
        // Returns without storing when the label, once trimmed, is empty or just the profile name.
        String normalized = decoratedLabel.replace(LOGO_SPACES, " ").trim();
        if (normalized.isEmpty() || normalized.equalsIgnoreCase(profileName)) {
            return;
        }

        // Skipping the profile name and rank words, keeps the token with the longest
        // case-insensitive prefix shared with the profile name; with >= a later token wins ties.
        // For profile Rex, "[VIP] Rex_Alt" skips VIP and stores rex_alt with score 3; for profile
        // Zed, "Bob Nick" scores both 0 and stores nick.
        Matcher matcher = PLAYER_TOKEN.matcher(normalized);
        String best = "";
        // Starting below zero means the first surviving token is always taken, so best stays blank
        // only when no token survives.
        int bestScore = -1;
        while (matcher.find()) {
            String candidate = matcher.group();
            if (candidate.equalsIgnoreCase(profileName) || isRankToken(candidate)) {
                continue;
            }
            int score = commonPrefix(candidate, profileName);
            if (score >= bestScore) {
                bestScore = score;
                best = candidate;
            }
        }

        if (best.isBlank()) {
            return;
        }

        // Keyed by the lowercased alias, so a later label with the same alias replaces the entry
        // and resets its expiry.
        visibleAliases.put(best.toLowerCase(Locale.ROOT), new Alias(
                profileName.toLowerCase(Locale.ROOT),
                profileUuid,
                System.currentTimeMillis() + ALIAS_TTL_MS
        ));
    }

    /**
     * Feeds each qualifying player-list entry into rememberVisibleAlias, using the display name
     * when present and the profile name otherwise; exceptions are swallowed, so a failed sweep
     * stores nothing further.
     */
    public static void refreshVisibleAliasesFromPlayerList() {
        try {
            class_310 client = class_310.method_1551();
            if (client == null || client.method_1562() == null) {
                return;
            }

            for (class_640 entry : client.method_1562().method_2880()) {
                if (entry == null || entry.method_2966() == null) {
                    continue;
                }
                String profileName = entry.method_2966().getName();
                String profileUuid = entry.method_2966().getId().toString();
                if (!isEnoughUser(profileName) && !isEnoughUuid(profileUuid)) {
                    continue;
                }

                class_2561 displayName = entry.method_2971();
                rememberVisibleAlias(displayName == null ? profileName : displayName.getString(), profileName, profileUuid);
            }
        } catch (Throwable ignored) {
        }
    }

    public static Match findEnoughUser(String text) {
        if (text == null || text.isBlank()) {
            return Match.NONE;
        }

        Set<String> users = RemoteConfig.getInstance().getEnoughUsers();
        long now = System.currentTimeMillis();
        // Pruning runs on every call: entries past expiresAt go, as do aliases whose profile no
        // longer qualifies by name or UUID.
        visibleAliases.entrySet().removeIf(entry -> entry.getValue().expiresAt() < now
                || (!isEnoughUser(entry.getValue().profileName()) && !isEnoughUuid(entry.getValue().profileUuid())));
        if ((users == null || users.isEmpty()) && visibleAliases.isEmpty()) {
            return Match.NONE;
        }

        String lower = text.toLowerCase(Locale.ROOT);
        Match best = Match.NONE;
        Set<String> candidates = new HashSet<>();
        if (users != null) {
            candidates.addAll(users);
        }
        candidates.addAll(visibleAliases.keySet());

        for (String user : candidates) {
            if (user == null || user.isBlank()) continue;
            String userLower = user.toLowerCase(Locale.ROOT);
            int from = 0;
            while (from < lower.length()) {
                // Scans occurrences of the lowercased name from left to right; the first one with
                // boundaries on both sides is the earliest for that name, so the loop stops there.
                // In "hi Bob_1 and Bob", "bob" at 3 is rejected because '_' follows, the search
                // resumes at 6, and 13 to 16 is accepted.
                int index = lower.indexOf(userLower, from);
                if (index < 0) break;
                int end = index + userLower.length();
                // The strict < keeps the earlier candidate when two share a start, and HashSet
                // iteration order decides which one that is.
                if (hasNameBoundary(text, index, end) && (best == Match.NONE || index < best.start())) {
                    best = new Match(user, index, end);
                    break;
                }
                from = Math.max(index + 1, end);
            }
        }

        return best;
    }

    /**
     * Returns the same object when nothing matches or no segment reaches the match start.
     */
    public static class_2561 withLogoSpace(class_2561 text) {
        if (text == null) {
            return null;
        }
        Match match = findEnoughUser(text.getString());
        if (!match.found()) {
            return text;
        }

        class_5250 result = class_2561.method_43473();
        // One-element arrays let the visitor lambda update its running position and its inserted
        // flag.
        int[] visibleIndex = {0};
        boolean[] inserted = {false};

        text.method_27658((style, value) -> {
            int start = visibleIndex[0];
            int end = start + value.length();
            // Using <= end places a match that starts exactly at a segment boundary into the
            // earlier segment: for segments "<" and "Bob>" with the match at 1, the spaces follow
            // "<" and take its style.
            if (!inserted[0] && match.start() >= start && match.start() <= end) {
                int localIndex = match.start() - start;
                if (localIndex > 0) {
                    result.method_10852(class_2561.method_43470(value.substring(0, localIndex)).method_10862(style));
                }
                result.method_10852(class_2561.method_43470("   ").method_10862(style));
                if (localIndex < value.length()) {
                    result.method_10852(class_2561.method_43470(value.substring(localIndex)).method_10862(style));
                }
                inserted[0] = true;
            } else {
                result.method_10852(class_2561.method_43470(value).method_10862(style));
            }
            visibleIndex[0] = end;
            return Optional.empty();
        }, class_2583.field_24360);

        return inserted[0] ? result : text;
    }

    private static boolean hasNameBoundary(String text, int start, int end) {
        return isBoundary(text, start - 1) && isBoundary(text, end);
    }

    /**
     * Positions outside the string count as boundaries, so names at the very start or end can
     * match; letters, digits and underscores do not count.
     */
    private static boolean isBoundary(String text, int index) {
        if (index < 0 || index >= text.length()) return true;
        char ch = text.charAt(index);
        return !Character.isLetterOrDigit(ch) && ch != '_';
    }

    /**
     * Counts leading characters equal ignoring case: "Rex_2" and "rexy" give 3.
     */
    private static int commonPrefix(String first, String second) {
        int limit = Math.min(first.length(), second.length());
        int result = 0;
        while (result < limit
                && Character.toLowerCase(first.charAt(result)) == Character.toLowerCase(second.charAt(result))) {
            result++;
        }
        return result;
    }

    /**
     * Case-insensitive list of words that rememberVisibleAlias never stores as an alias.
     */
    private static boolean isRankToken(String token) {
        return switch (token.toLowerCase(Locale.ROOT)) {
            case "player", "admin", "moder", "helper", "owner", "vip", "premium", "legend", "titan" -> true;
            default -> false;
        };
    }

    /**
     * NONE uses start -1, so found() is false for it; found() also rejects empty spans.
     */
    public record Match(String username, int start, int end) {
        public static final Match NONE = new Match("", -1, -1);

        public boolean found() {
            return start >= 0 && end > start;
        }
    }

    private record Alias(String profileName, String profileUuid, long expiresAt) {
    }

    /**
     * Two minutes; a stored alias expires this long after it was last remembered.
     */
    private static final long ALIAS_TTL_MS = 120_000L;
    /**
     * Static and shared by every caller; findEnoughUser also removes entries from it while
     * reading.
     */
    private static final Map<String, Alias> visibleAliases = new ConcurrentHashMap<>();
}
