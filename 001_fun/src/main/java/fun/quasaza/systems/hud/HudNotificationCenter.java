/*
 * Keeps a process-wide, time-limited list of HUD notifications in a synchronized static queue. The
 * posting helpers all funnel into post, which trims the text and refreshes an existing entry with
 * the same type and text instead of adding a copy. Otherwise it evicts the oldest entries so at
 * most five remain. active() drops expired entries and returns a snapshot for rendering.
 */
package fun.quasaza.systems.hud;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Application-wide queue of typed, capped and deduplicated notification messages.
 */
public final class HudNotificationCenter {
    private static final int MAX_VISIBLE = 5;
    private static final long DEFAULT_DURATION = 3800;

    public enum Type { INFO, WARNING, CONFIG, MODULE_ENABLED, MODULE_DISABLED }

    public record Notification(long id, Type type, String text, long createdAtMs, long expiresAtMs) {
        public String key() { return Long.toString(id); }
    }

    private static final AtomicLong IDS = new AtomicLong();
    private static final ArrayDeque<Notification> QUEUE = new ArrayDeque<>();

    private HudNotificationCenter() { }

    public static void info(String text) { post(Type.INFO, text); }
    public static void warning(String text) { post(Type.WARNING, text); }
    public static void config(String text) { post(Type.CONFIG, text); }
    public static void module(String moduleName, boolean enabled) {
        post(enabled ? Type.MODULE_ENABLED : Type.MODULE_DISABLED,
                (enabled ? "Включено " : "Выключено ") + moduleName);
    }

    public static synchronized void post(Type type, String text) {
        if (text == null || text.isBlank()) return;
        String normalized = text.trim();
        long now = System.currentTimeMillis();

        Notification duplicate = QUEUE.stream()
                .filter(notification -> notification.type() == type && notification.text().equals(normalized))
                .findFirst()
                .orElse(null);
        // A repeat keeps its old id, so a list keyed by key() keeps animating the same row, but it
        // moves to the back with a fresh 3800 ms lifetime.
        if (duplicate != null) {
            QUEUE.remove(duplicate);
            QUEUE.addLast(new Notification(duplicate.id(), type, normalized, now, now + DEFAULT_DURATION));
            return;
        }

        while (QUEUE.size() >= MAX_VISIBLE) QUEUE.removeFirst();
        QUEUE.addLast(new Notification(IDS.incrementAndGet(), type, normalized, now, now + DEFAULT_DURATION));
    }

    public static synchronized List<Notification> active() {
        long now = System.currentTimeMillis();
        while (!QUEUE.isEmpty() && QUEUE.peekFirst().expiresAtMs() <= now) QUEUE.removeFirst();
        return new ArrayList<>(QUEUE);
    }
}
