/*
 * Pure helpers for an event feed: they build normalized keys, fold duplicate rows, rank rows
 * against the current server, reconcile countdown deadlines, parse update timestamps and derive
 * connect commands. Almost every string comparison goes through normalize, so case, surrounding
 * spaces, hyphens and repeated underscores never make two values differ.
 */
package fun.quasaza.systems.events;

import java.time.Instant;
import java.time.OffsetDateTime;
import java.time.format.DateTimeParseException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.BinaryOperator;
import java.util.function.Function;

/** Pure event-feed rules. */
public final class EventFeedAlgorithms {
    /**
     * The smallest gap between the stored and the predicted deadline that makes resolveDeadline
     * replace the stored one.
     */
    static final long DEADLINE_DRIFT_TOLERANCE_MS = 3_000L;

    private EventFeedAlgorithms() {
    }

    /**
     * Example: " FunTime ", "Lite-Anarchy", 5, null and "Boss  Fight" give
     * "funtime:lite_anarchy:5::boss_fight".
     */
    public static String stableKey(String provider, String serverType, int serverId,
                                   String stableId, String name) {
        return normalize(provider) + ':' + normalize(serverType) + ':' + serverId + ':'
                + normalize(stableId) + ':' + normalize(name);
    }

    /**
     * Keeps the order in which keys are first seen. A later row with an existing key is combined
     * through merge(existing, later), and a null result removes that key, as Map.merge does. The
     * returned list cannot be modified.
     */
    public static <T> List<T> deduplicate(List<T> events, Function<T, String> keyOf,
                                          BinaryOperator<T> merge) {
        Map<String, T> byKey = new LinkedHashMap<>();
        for (T event : events) byKey.merge(keyOf.apply(event), event, merge);
        return List.copyOf(byKey.values());
    }

    /**
     * Returns 0 when the row matches the current server (same id and provider,
     * compatible or missing server type), 1 otherwise.
     */
    public static int currentServerRank(String currentProvider, String currentServerType,
                                        int currentServerId, String provider,
                                        String serverType, int serverId) {
        // Non-positive ids count as unknown and never match.
        if (currentServerId <= 0 || serverId <= 0) return 1;
        if (currentServerId != serverId) return 1;
        if (!normalize(currentProvider).equals(normalize(provider))) return 1;
        String current = normalize(currentServerType);
        String candidate = normalize(serverType);
        if (current.isBlank() || candidate.isBlank()) return 0;
        // Containment in either direction counts as compatible, so "lite_anarchy" and
        // "lite_anarchy_5" rank 0.
        if (current.equals(candidate) || current.contains(candidate) || candidate.contains(current)) {
            return 0;
        }
        return 1; // another mode on the same numeric id
    }

    /**
     * Chooses the deadline for a merged row. A newer incoming row always wins;
     * otherwise the previous deadline is kept unless the predicted deadline
     * differs from it by at least the drift tolerance.
     */
    public static long resolveDeadline(long currentDeadline, long currentUpdatedAt,
                                       long updatedAt, long receivedAt, int rawSeconds) {
        // A negative countdown means no deadline and always yields -1.
        if (rawSeconds < 0) return -1L;
        long incoming = receivedAt + Math.max(0, rawSeconds) * 1_000L;
        // A missing stored deadline, or a strictly newer update, takes the incoming value
        // outright.
        if (currentDeadline <= 0L || updatedAt > currentUpdatedAt) return incoming;
        // Example: with a stored deadline of 100_000, a row received at 98_500 with 3 s gives
        // 101_500, which is off by 1_500, so 100_000 stays. With 5 s it gives 103_500, off by
        // 3_500, so the stored deadline is replaced.
        return Math.abs(incoming - currentDeadline) >= DEADLINE_DRIFT_TOLERANCE_MS
                ? incoming
                : currentDeadline;
    }

    /** Remaining time rounded up to whole seconds. */
    public static int remainingSeconds(long deadline, long now) {
        if (deadline < 0L) return -1;
        long remainingMillis = deadline - now;
        if (remainingMillis <= 0L) return 0;
        // Ceiling division: 1_001 ms gives 2 and 1_000 ms gives 1. Very large gaps are capped at
        // Integer.MAX_VALUE.
        long ceilingSeconds = (remainingMillis + 999L) / 1_000L;
        return (int) Math.min(Integer.MAX_VALUE, ceilingSeconds);
    }

    public static long parseUpdatedAt(String raw, long fallback) {
        if (raw == null || raw.isBlank()) return fallback;
        String value = raw.trim();
        try {
            long numeric = Long.parseLong(value);
            // Values below ten billion are read as epoch seconds and scaled, so 1_234_567_890
            // becomes 1_234_567_890_000. Larger values are taken as milliseconds.
            return numeric < 10_000_000_000L ? numeric * 1_000L : numeric;
        } catch (NumberFormatException ignored) {
            // Fall through to ISO-8601.
        }
        try {
            return Instant.parse(value).toEpochMilli();
        } catch (DateTimeParseException ignored) {
            // Retry as a date-time with an offset.
        }
        try {
            // The last attempt accepts offset date-times, and text that matches none of the three
            // forms yields the fallback.
            return OffsetDateTime.parse(value).toInstant().toEpochMilli();
        } catch (DateTimeParseException ignored) {
            return fallback;
        }
    }

    /**
     * Builds the connect command for a server, or an empty string when it
     * cannot be determined.
     */
    public static String connectCommand(EventFeedService.Source source,
                                        String serverType, int serverId) {
        // The FUNTIME source ignores the server type entirely.
        if (source == EventFeedService.Source.FUNTIME) {
            return serverId > 0 ? "an" + serverId : "";
        }
        String type = normalize(serverType);
        // Types that are just the mode name, or the mode name followed by this same id, take their
        // number from the serverId argument.
        if (type.equals("lite_anarchy") || type.equals("lite_anarchy_" + serverId)) {
            return serverId > 0 ? "lite" + serverId : "";
        }
        if (type.equals("lite_new_anarchy") || type.equals("lite_new_anarchy_" + serverId)) {
            return serverId > 0 ? "newlite" + serverId : "";
        }
        // Otherwise the number comes from the end of the type. "Lite Anarchy 7" normalizes to
        // "lite_anarchy_7" and yields "lite7" even when serverId is 0, and a type with no trailing
        // digits yields the bare prefix.
        if (type.startsWith("lite_new_anarchy_")) return "newlite" + trailingNumber(type);
        if (type.startsWith("lite_anarchy_")) return "lite" + trailingNumber(type);
        return "";
    }

    /**
     * Trims and lowercases with the root locale, and returns the empty string for null. Hyphens
     * and spaces become underscores, and runs of underscores collapse to one.
     */
    public static String normalize(String value) {
        if (value == null) return "";
        return value.trim().toLowerCase(Locale.ROOT)
                .replace('-', '_').replace(' ', '_').replaceAll("_+", "_");
    }

    /**
     * Scans back over the trailing digits and returns them, or returns "" when the last character
     * is not a digit.
     */
    private static String trailingNumber(String value) {
        int i = value.length() - 1;
        while (i >= 0 && Character.isDigit(value.charAt(i))) i--;
        return i + 1 < value.length() ? value.substring(i + 1) : "";
    }
}
