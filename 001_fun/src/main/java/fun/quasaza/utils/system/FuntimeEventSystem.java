/*
 * Follows a game server's event announcements separately for each server-and-shard scope. Each
 * client tick picks the scope from the connection address and sidebar title, and each chat line
 * updates that scope's pending event name, loot tier and start countdown. A parsed countdown
 * stores an absolute start time, and later ticks compare it with the clock to raise reminders. An
 * arrival line becomes a HUD message and a sound, plus a GPS waypoint when it carries coordinates.
 * onChatLine does nothing until a tick has set activeScope, and per-scope state is never pruned,
 * so returning to a scope restores its progress.
 */
package fun.quasaza.utils.system;

import fun.quasaza.systems.gps.GpsSystem;
import fun.quasaza.systems.hud.HudNotificationCenter;
import fun.quasaza.utils.sound.EnoughSoundPlayer;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.class_2561;
import net.minecraft.class_266;
import net.minecraft.class_269;
import net.minecraft.class_310;
import net.minecraft.class_642;
import net.minecraft.class_8646;

public final class FuntimeEventSystem {
    private static final FuntimeEventSystem INSTANCE = new FuntimeEventSystem();

    /**
     * The shard number group is optional, so a title with the word but no digits still matches and
     * then yields the unknown id.
     */
    private static final Pattern ANARCHY_PATTERN = Pattern.compile("анархия\\s*[- ]?\\s*(\\d+)?", Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
    private static final Pattern BRACKET_EVENT_PATTERN = Pattern.compile("\\[(.+?)]");
    /**
     * X and Z allow up to six digits and Y up to four, each optionally negative, with optional
     * brackets: "[-120 64 3050]" gives -120, 64 and 3050.
     */
    private static final Pattern COORDS_PATTERN = Pattern.compile("\\[?(-?\\d{1,6})\\s+(-?\\d{1,4})\\s+(-?\\d{1,6})]?");
    private static final Pattern TIME_MIN_SEC_PATTERN = Pattern.compile("(\\d+)\\s*мин\\s*(\\d+)\\s*сек", Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
    private static final Pattern TIME_SEC_PATTERN = Pattern.compile("(\\d+)\\s*сек", Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
    private static final Pattern LOOT_PATTERN = Pattern.compile("уровень\\s+лута\\s*:\\s*(.+)$", Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);

    private static final long STATUS_SHOW_MS = 5000L;
    /**
     * Set.of has no fixed iteration order, so reminders that fall due on the same tick can appear
     * in any order.
     */
    private static final Set<Integer> REMINDER_MINUTES = Set.of(20, 10, 5, 1);

    /**
     * Keyed by the string from detectScope; entries are created lazily by ticks and chat lines and
     * never removed.
     */
    private final Map<String, ScopeState> states = new HashMap<>();
    /**
     * Null whenever the client is missing or not on a matching server; chat lines are dropped
     * while it is null.
     */
    private String activeScope;

    private FuntimeEventSystem() {
    }

    public static FuntimeEventSystem getInstance() {
        return INSTANCE;
    }

    public void onClientTick(class_310 client) {
        if (client == null || client.field_1724 == null || client.field_1687 == null) {
            activeScope = null;
            return;
        }

        final ScopeData scopeData = detectScope(client);
        if (!scopeData.valid()) {
            activeScope = null;
            return;
        }
        activeScope = scopeData.scope();

        final ScopeState state = this.states.computeIfAbsent(activeScope, scope -> new ScopeState());

        // Sent once per scope per run; the flag is set only after sending, so while field_3944 is
        // null the request waits for a later tick.
        if (!state.initialDelayRequested && client.field_1724.field_3944 != null) {
            client.field_1724.field_3944.method_45730("event delay");
            state.initialDelayRequested = true;
        }

        // Zero means no countdown is armed; markEventStarted resets it to zero.
        if (state.eventStartAtMs <= 0L) return;

        final long now = System.currentTimeMillis();
        if (state.eventStartAtMs <= now) return;

        // Integer division truncates, so 299,999 ms left counts as 299 seconds.
        final long secondsLeft = (state.eventStartAtMs - now) / 1000L;

        // Each threshold fires once per armed countdown. With 250 seconds left on the first check,
        // the 20, 10 and 5 minute thresholds all post "4 мин 10 сек" with a sound on that tick,
        // while the 1 minute threshold waits until 60 seconds.
        for (int minute : REMINDER_MINUTES) {
            final long threshold = minute * 60L;
            if (secondsLeft <= threshold && !state.notifiedMinutes.contains(minute)) {
                state.notifiedMinutes.add(minute);
                HudNotificationCenter.info("До ивента " + formatMinSec(secondsLeft));
                EnoughSoundPlayer.playWarn();
            }
        }
    }

    public void onChatLine(String line) {
        if (line == null || line.isBlank() || activeScope == null) return;

        final ScopeState state = this.states.computeIfAbsent(activeScope, scope -> new ScopeState());
        final String normalized = normalize(line);
        final String lower = normalized.toLowerCase(Locale.ROOT);
        if (shouldIgnore(lower)) return;

        // Runs on every non-ignored line before the branches, so an arrival line can use a name or
        // tier from the same line; stored values persist until a later line overwrites them.
        parseHeadingAndLoot(state, normalized, lower);

        // Branches are tried in order and the first match returns; a countdown line whose time
        // cannot be parsed is still consumed.
        if (lower.contains("до следующего ивента")) {
            int sec = parseTimeSeconds(lower);
            if (sec > 0) {
                // Rearming clears reminders and the started flag, so the next start is announced
                // again.
                armCountdown(state, sec);
                HudNotificationCenter.info("До ивента " + formatMinSec(sec));
            }
            return;
        }

        if (lower.contains("начн") && lower.contains("через")) {
            int sec = parseTimeSeconds(lower);
            if (sec > 0) {
                armCountdown(state, sec);
                HudNotificationCenter.info("До ивента " + formatMinSec(sec));
            }
            return;
        }

        // The text passed here has no coordinates, so this branch never creates a waypoint.
        if (lower.contains("сундук") && lower.contains("до открытия")) {
            markEventStarted(state, "Ивент идет");
            return;
        }

        if (lower.contains("появил") && lower.contains("координат")) {
            String eventName = state.pendingEventName == null || state.pendingEventName.isBlank()
                    ? "Ивент"
                    : capitalize(state.pendingEventName);
            String loot = state.pendingLootType == null || state.pendingLootType.isBlank()
                    ? "Обычный"
                    : capitalize(state.pendingLootType);

            // Without a match the message carries "? ? ?", which markEventStarted cannot parse, so
            // no waypoint is made.
            String coords = extractCoords(normalized);
            markEventStarted(state, loot + " " + eventName + " появился на " + coords);
        }
    }

    private static boolean shouldIgnore(String lower) {
        return lower.contains("загадочный маяк")
                || lower.contains("голосование")
                || lower.contains("остров пэпэшнейна");
    }

    /**
     * Takes the first bracketed chunk that is not blank, a skip word or a coordinate tag as the
     * event name. The loot match runs on the lowercase line to its end, so pendingLootType is
     * lowercase and is capitalized only when shown.
     */
    private static void parseHeadingAndLoot(ScopeState state, String normalized, String lower) {
        final Matcher m = BRACKET_EVENT_PATTERN.matcher(normalized);
        while (m.find()) {
            final String candidate = m.group(1).trim();
            if (candidate.isBlank()) continue;
            final String cLower = candidate.toLowerCase(Locale.ROOT);
            if (cLower.equals("ивенты") || cLower.equals("голосовать") || cLower.contains("координат")) continue;
            if (COORDS_PATTERN.matcher(candidate).matches()) continue;
            state.pendingEventName = candidate;
            break;
        }

        final Matcher lootMatcher = LOOT_PATTERN.matcher(lower);
        if (lootMatcher.find()) {
            final String loot = normalizeLoot(lootMatcher.group(1));
            state.pendingLootType = loot;
            if (loot != null && loot.toLowerCase(Locale.ROOT).contains("элит")) {
                MineStatusFeed.push("Лут: Элитный", STATUS_SHOW_MS);
            }
        }
    }

    private static void armCountdown(ScopeState state, int seconds) {
        state.eventStartAtMs = System.currentTimeMillis() + seconds * 1000L;
        state.notifiedMinutes.clear();
        state.eventStartedAnnounced = false;
    }

    private static void markEventStarted(ScopeState state, String islandText) {
        // Only the first start after each arming is announced; repeats are ignored until
        // armCountdown resets the flag.
        if (state.eventStartedAnnounced) return;
        state.eventStartedAnnounced = true;
        state.eventStartAtMs = 0L;
        state.notifiedMinutes.clear();

        // Coordinates are read from islandText, not from the chat line, so they come through only
        // when the caller put them in the message.
        final Matcher m = COORDS_PATTERN.matcher(islandText);
        if (m.find()) {
            // Parse or waypoint errors are swallowed so the HUD message and sound still follow.
            try {
                final double x = Double.parseDouble(m.group(1));
                final double y = Double.parseDouble(m.group(2));
                final double z = Double.parseDouble(m.group(3));
                final String eventName = state.pendingEventName == null || state.pendingEventName.isBlank()
                        ? "Ивент"
                        : capitalize(state.pendingEventName);
                GpsSystem.getInstance().addWaypoint("Ивент: " + eventName, x, y, z, true);
            } catch (Exception ignored) {}
        }

        HudNotificationCenter.info(islandText);
        EnoughSoundPlayer.playEvent();
    }

    /**
     * "3 мин 15 сек" gives 195, "45 сек" gives 45, and minutes alone give -1, which callers treat
     * as no time.
     */
    private static int parseTimeSeconds(String lower) {
        final Matcher minSec = TIME_MIN_SEC_PATTERN.matcher(lower);
        if (minSec.find()) {
            int min = safeInt(minSec.group(1));
            int sec = safeInt(minSec.group(2));
            if (min >= 0 && sec >= 0) return min * 60 + sec;
        }

        final Matcher secOnly = TIME_SEC_PATTERN.matcher(lower);
        if (secOnly.find()) return safeInt(secOnly.group(1));

        return -1;
    }

    /**
     * Returns -1 for digit strings that do not fit in an int.
     */
    private static int safeInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception ignored) {
            return -1;
        }
    }

    private static String normalizeLoot(String raw) {
        if (raw == null) return null;
        String value = raw.trim();
        if (value.endsWith("!")) {
            value = value.substring(0, value.length() - 1).trim();
        }
        return value;
    }

    private static String extractCoords(String normalized) {
        final Matcher matcher = COORDS_PATTERN.matcher(normalized);
        if (matcher.find()) {
            return matcher.group(1) + " " + matcher.group(2) + " " + matcher.group(3);
        }
        return "? ? ?";
    }

    private static String formatMinSec(long seconds) {
        long min = seconds / 60L;
        long sec = seconds % 60L;
        return min + " мин " + sec + " сек";
    }

    private static String normalize(String line) {
        // Replaces the two characters backslash and n, not a real newline, and each
        // non-overlapping double space with one, so three spaces become two.
        return line.replace("\\n", " ").replace("  ", " ").trim();
    }

    private static String capitalize(String s) {
        if (s == null || s.isEmpty()) return s;
        // Lowercases everything after the first character: "ЭЛИТНЫЙ" becomes "Элитный".
        return s.substring(0, 1).toUpperCase(Locale.ROOT) + s.substring(1).toLowerCase(Locale.ROOT);
    }

    private static ScopeData detectScope(class_310 client) {
        final class_642 info = client.method_1558();
        if (info == null || info.field_3761 == null) return ScopeData.invalid();

        // The address must contain funtime.su. The key joins host, port and shard id, so each
        // connection and shard keeps separate state.
        final String raw = info.field_3761.toLowerCase(Locale.ROOT).trim();
        if (!raw.contains("funtime.su")) return ScopeData.invalid();

        String host = raw;
        int port = 25565;
        // Splits only at a last colon with text on both sides. An address without a port, or one
        // ending in a colon, keeps the whole string as host with 25565, as does an unparsable
        // port.
        final int idx = raw.lastIndexOf(':');
        if (idx > 0 && idx < raw.length() - 1) {
            host = raw.substring(0, idx);
            try {
                port = Integer.parseInt(raw.substring(idx + 1));
            } catch (Exception ignored) {
                port = 25565;
            }
        }

        final String anarchyPart = getAnarchyId(client);
        return new ScopeData(true, host + ":" + port + "|" + anarchyPart);
    }

    private static String getAnarchyId(class_310 client) {
        final String title = getSidebarTitle(client);
        if (title == null) return "anarchy-unknown";

        final String lowered = title.toLowerCase(Locale.ROOT);
        final Matcher matcher = ANARCHY_PATTERN.matcher(lowered);
        if (!matcher.find()) return "anarchy-unknown";

        final String num = matcher.group(1);
        return (num == null || num.isBlank()) ? "anarchy-unknown" : ("anarchy-" + num);
    }

    private static String getSidebarTitle(class_310 client) {
        try {
            // Any Throwable from these lookups yields null, which getAnarchyId maps to
            // anarchy-unknown.
            final class_269 scoreboard = client.field_1687 == null ? null : client.field_1687.method_8428();
            if (scoreboard == null) return null;
            final class_266 objective = scoreboard.method_1189(class_8646.field_45157);
            if (objective == null) return null;
            final class_2561 name = objective.method_1114();
            return name == null ? null : name.getString();
        } catch (Throwable ignored) {
            return null;
        }
    }

    private record ScopeData(boolean valid, String scope) {
        static ScopeData invalid() { return new ScopeData(false, null); }
    }

    private static final class ScopeState {
        boolean initialDelayRequested;
        long eventStartAtMs;
        boolean eventStartedAnnounced;
        String pendingEventName;
        String pendingLootType;
        final Set<Integer> notifiedMinutes = new HashSet<>();
    }
}
