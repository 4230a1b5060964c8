/*
 * Builds the event list for the events page from two sources: the HTTP events API and, for
 * Source.FUNTIME, lines parsed from chat. onClientTick detects the server as a Where, resets the
 * feed when that scope changes, and starts a fetch at most every 30 seconds. request and parse run
 * on the worker thread, and the result comes back to the client thread through client.execute into
 * onFetched. rebuild merges API rows and chat rows into an immutable snapshot per Kind that
 * items() returns. Apart from apiItems and snapshot, all state is touched only on the client
 * thread.
 */
package fun.quasaza.systems.events;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import fun.quasaza.systems.gps.GpsSystem;
import fun.quasaza.systems.network.LauncherNetworkClient;
import fun.quasaza.utils.player.ServerUtil;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.class_266;
import net.minecraft.class_310;
import net.minecraft.class_8646;

/**
 * The events page's feed: FunTime Events API rows (with FunTime chat as the fallback) and HolyWorld
 * API rows for the server the player is on. Fetches run on one background thread; every other
 * change happens on the client thread, and items() hands out snapshots rebuilt there.
 */
public final class EventFeedService {
    private static final EventFeedService INSTANCE = new EventFeedService();

    /**
     * FUNTIME_EVENTS_BASE_URL is the quasaza.funtimeEvents.api setting. HolyWorld has no address
     * in the code, so without its setting that feed reports the API as unavailable.
     */
    private static final String FUNTIME_API = LauncherNetworkClient.FUNTIME_EVENTS_BASE_URL.replaceAll("/+$", "");
    /**
     * Defaults to empty. Trailing slashes are stripped so that "/events" can be appended, and a
     * value ending in "//" loses both.
     */
    private static final String HOLYWORLD_API = System.getProperty("quasaza.holyworldEvents.api", "").replaceAll("/+$", "");
    /**
     * Measured from when a reply is handled in onFetched, not from when the request started.
     */
    private static final long REFRESH_MS = 30_000L;
    /**
     * Chat rows are dropped 15 minutes after they arrive, and countdowns one minute after they end.
     */
    private static final long CHAT_TTL_MS = 15L * 60_000L;
    private static final long EXPIRED_GRACE_MS = 60_000L;
    private static final String FROM_CHAT = "Данные получены из чата FunTime";

    /**
     * Matches the first number of up to six digits after the anarchy word in the sidebar title,
     * with or without a dash, so "Анархия-214" gives 214.
     */
    private static final Pattern SIDEBAR_ID = Pattern.compile("(?:анархия|anarchy)\\s*[- ]?\\s*(\\d{1,6})", Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
    private static final Pattern BRACKET_EVENT = Pattern.compile("\\[(.+?)]");
    /**
     * Three integers, optionally in brackets, with y limited to four digits, for example "[120 64
     * -300]".
     */
    private static final Pattern COORDS = Pattern.compile("\\[?(-?\\d{1,6})\\s+(-?\\d{1,4})\\s+(-?\\d{1,6})]?");
    /**
     * Tried before TIME_SEC in parseSeconds, so "2 мин 30 сек" gives 150 instead of 30.
     */
    private static final Pattern TIME_MIN_SEC = Pattern.compile("(\\d{1,5})\\s*мин\\s*(\\d{1,5})\\s*сек", Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
    private static final Pattern TIME_SEC = Pattern.compile("(\\d{1,5})\\s*сек", Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
    /**
     * Matched against the lower-cased line, so the loot text is captured in lower case and
     * capitalised later.
     */
    private static final Pattern LOOT = Pattern.compile("уровень\\s+лута\\s*:\\s*(.+)$", Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
    private static final Map<String, String> RARITIES = Map.of("common", "Обычный", "rare", "Редкий",
            "epic", "Эпический", "legendary", "Легендарный", "explosive", "Взрывной");

    /**
     * One shared client fixed to HTTP/1.1 with an 8 s connect timeout; each request adds its own
     * 10 s timeout.
     */
    private static final HttpClient HTTP = HttpClient.newBuilder()
            .connectTimeout(Duration.ofSeconds(8L))
            .version(HttpClient.Version.HTTP_1_1)
            .build();
    /**
     * A single daemon thread: requests never overlap, and the thread does not keep the JVM alive
     * at exit.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "cryem-Events");
        thread.setDaemon(true);
        return thread;
    });

    public enum Kind { CURRENT, UPCOMING, MINE }

    public enum Source { FUNTIME, HOLYWORLD }

    public enum EventAction { CONNECT, WAYPOINT, CURRENT, NONE }

    public enum Status { IDLE, LOADING, READY, ERROR, UNSUPPORTED }

    /**
     * deadline is epoch milliseconds, or -1 without a timer; coords is null when the row has no
     * position.
     */
    public record EventItem(String key, Kind kind, Source source, String server, String name,
                            String subtitle, String rarity, long deadline, long updatedAt,
                            String serverType, int serverId, boolean fromChat, double[] coords) {
        public int secondsLeft(long nowMs) {
            return EventFeedAlgorithms.remainingSeconds(deadline, nowMs);
        }
    }

    /**
     * Record equality over all four fields is how onFetched recognises a reply for a server the
     * player has left.
     */
    private record Where(Source source, String host, String serverType, int serverId) {
    }

    /**
     * Always replaced whole, never changed in place, so a reader sees one consistent map.
     */
    private volatile Map<Kind, List<EventItem>> snapshot = emptySnapshot();
    /**
     * Volatile because parse reads it on the worker thread to carry deadlines forward, while the
     * client thread replaces it.
     */
    private volatile List<EventItem> apiItems = List.of();
    /**
     * Keyed by chatKey, so there is at most one chat row per Kind for the current server.
     */
    private final Map<String, EventItem> chatItems = new HashMap<>();
    private Status status = Status.IDLE;
    private String statusText = "Сначала подключитесь к серверу";
    private String providerName = "—";
    private Where where;
    private String scope = "";
    /**
     * Set by fetch and cleared in onFetched, so only one request is in flight.
     */
    private boolean fetching;
    private boolean apiFailed;
    private long nextFetchAt;
    private int ticks;
    /**
     * pendingName and pendingLoot carry a name and loot level from earlier chat lines to the line
     * that creates a row; they are kept until overwritten, and a scope change does not reset them.
     */
    private String pendingName;
    private String pendingLoot;

    private EventFeedService() {
    }

    public static EventFeedService getInstance() {
        return INSTANCE;
    }

    public void onClientTick(class_310 client) {
        Where now = detect(client);
        // Off a supported server the scope also holds whether a player exists and the host, so
        // joining a world or changing host still updates the status text.
        String nowScope = now != null ? now.source + "|" + now.host + "|" + now.serverType + "|" + now.serverId
                : "none|" + (client != null && client.field_1724 != null) + "|" + ServerUtil.getCurrentServerHost();
        if (!nowScope.equals(scope)) {
            // A new server or anarchy starts from an empty feed and fetches at once.
            scope = nowScope;
            // When only the anarchy changes on the same provider and host, the old API rows stay
            // visible until the next reply and give parse previous deadlines to reuse.
            boolean sameProvider = where != null && now != null && where.source == now.source && where.host.equals(now.host);
            where = now;
            chatItems.clear();
            if (!sameProvider) {
                apiItems = List.of();
                apiFailed = false;
            }
            // Combined with the check below, this starts a fetch on the same tick unless one is
            // already running.
            nextFetchAt = 0L;
            updateIdleStatus(client);
            rebuild();
        }
        if (where != null && !fetching && System.currentTimeMillis() >= nextFetchAt) fetch(client, where);
        // Countdowns tick down in the snapshot's secondsLeft; a rebuild once a second drops expired
        // rows.
        if (++ticks >= 20) {
            ticks = 0;
            rebuild();
        }
    }

    public void onChatLine(String line) {
        if (line == null || line.isBlank() || where == null || where.source != Source.FUNTIME) return;
        // Replaces the two-character sequence backslash-n and collapses double spaces in one pass,
        // so four spaces become two.
        String normalized = line.replace("\\n", " ").replace("  ", " ").trim();
        String lower = normalized.toLowerCase(Locale.ROOT);
        if (lower.contains("загадочный маяк") || lower.contains("голосование") || lower.contains("остров пэпэшнейна")) return;

        Matcher bracket = BRACKET_EVENT.matcher(normalized);
        // The first bracket whose text is not one of the excluded words becomes pendingName; later
        // brackets are ignored.
        while (bracket.find()) {
            String candidate = bracket.group(1).trim();
            String candidateLower = candidate.toLowerCase(Locale.ROOT);
            if (candidate.isBlank() || candidateLower.equals("ивенты") || candidateLower.equals("голосовать")
                    || candidateLower.contains("координат")) continue;
            pendingName = candidate;
            break;
        }
        Matcher loot = LOOT.matcher(lower);
        // Trailing exclamation marks are removed, so "легендарный!!" becomes "легендарный".
        if (loot.find()) pendingLoot = loot.group(1).trim().replaceAll("!+$", "").trim();

        long now = System.currentTimeMillis();
        // A countdown to the next event becomes an UPCOMING row; a line whose time cannot be read
        // returns without a rebuild.
        if (lower.contains("до следующего ивента") || (lower.contains("начн") && lower.contains("через"))) {
            int seconds = parseSeconds(lower);
            if (seconds <= 0) return;
            putChatItem(Kind.UPCOMING, "Следующий ивент", FROM_CHAT, "", now + seconds * 1000L, null);
        } else if (lower.contains("сундук") && lower.contains("до открытия")) {
            int seconds = parseSeconds(lower);
            chatItems.remove(chatKey(Kind.UPCOMING));
            putChatItem(Kind.CURRENT, eventName("Активный ивент"), "Событие уже активно", loot(),
                    seconds > 0 ? now + seconds * 1000L : -1L, null);
        } else if (lower.contains("появил") && lower.contains("координат")) {
            // Only the first coordinate triple in the line is used; without one the row has no
            // position.
            Matcher coords = COORDS.matcher(normalized);
            double[] position = coords.find() ? new double[]{Double.parseDouble(coords.group(1)),
                    Double.parseDouble(coords.group(2)), Double.parseDouble(coords.group(3))} : null;
            chatItems.remove(chatKey(Kind.UPCOMING));
            putChatItem(Kind.CURRENT, eventName("Активный ивент"),
                    position != null ? "Координаты получены из чата FunTime" : FROM_CHAT, loot(), -1L, position);
        } else {
            // Lines that start no row change neither the status nor the snapshot.
            return;
        }
        updateLoadedStatus();
        rebuild();
    }

    public List<EventItem> items(Kind kind) {
        // The list comes from the current snapshot and cannot be modified.
        return snapshot.get(kind);
    }

    public String currentProviderName() {
        return providerName;
    }

    public EventAction actionFor(EventItem item) {
        if (item == null) return EventAction.NONE;
        // Chat rows always count as current; API rows count as current only when rank says they
        // are on the player's server.
        boolean current = item.fromChat() || rank(item) == 0;
        if (item.coords() != null && current) return EventAction.WAYPOINT;
        if (current) return EventAction.CURRENT;
        return EventFeedAlgorithms.connectCommand(item.source(), item.serverType(), item.serverId()).isEmpty()
                ? EventAction.NONE : EventAction.CONNECT;
    }

    public boolean performAction(EventItem item) {
        class_310 client = class_310.method_1551();
        switch (actionFor(item)) {
            case CONNECT -> {
                // Returns false without a player or its field_3944, and sends the same command
                // actionFor checked.
                if (client == null || client.field_1724 == null || client.field_1724.field_3944 == null) return false;
                client.field_1724.field_3944.method_45730(
                        EventFeedAlgorithms.connectCommand(item.source(), item.serverType(), item.serverId()));
                return true;
            }
            case WAYPOINT -> {
                double[] c = item.coords();
                // Safe to index because actionFor returns WAYPOINT only when coords is non-null.
                GpsSystem.getInstance().addWaypoint("Ивент: " + item.name(), c[0], c[1], c[2], true);
                return true;
            }
            default -> {
                return false;
            }
        }
    }

    public void refreshNow() {
        // Only resets the timer; the fetch runs on the next tick unless one is already in flight.
        nextFetchAt = 0L;
    }

    public Status status() {
        return status;
    }

    public String statusText() {
        return statusText;
    }

    private void fetch(class_310 client, Where target) {
        fetching = true;
        // LOADING is shown only until the first data arrives; later refreshes keep the READY
        // status and its text.
        if (status != Status.READY) {
            status = Status.LOADING;
            statusText = target.source == Source.FUNTIME ? "Подключаем FunTime Events" : "Обновляем события HolyWorld";
        }
        worker.execute(() -> {
            List<EventItem> rows = null;
            String failure;
            try {
                rows = request(target);
                failure = null;
            } catch (MissingKey e) {
                failure = "Не удалось получить события FunTime";
            } catch (Exception e) {
                failure = target.source == Source.FUNTIME ? "FunTime Events временно недоступен" : "HolyWorld API временно недоступен";
            }
            List<EventItem> result = rows;
            String error = failure;
            // The results are copied to effectively final locals so the lambda can hand them to
            // onFetched on the client thread.
            client.execute(() -> onFetched(target, result, error));
        });
    }

    private void onFetched(Where target, List<EventItem> rows, String error) {
        fetching = false;
        // The next fetch is scheduled even after a failure or a stale reply, so errors retry every
        // 30 seconds.
        nextFetchAt = System.currentTimeMillis() + REFRESH_MS;
        // A reply for a server the player has already left is dropped.
        if (where == null || !where.equals(target)) return;
        if (rows == null) {
            apiFailed = true;
            // ERROR is shown only when there is nothing at all to display; otherwise the older
            // rows stay with a loaded status.
            if (chatItems.isEmpty() && apiItems.isEmpty()) {
                status = Status.ERROR;
                statusText = error;
            } else {
                updateLoadedStatus();
            }
        } else {
            apiFailed = false;
            apiItems = rows;
            updateLoadedStatus();
        }
        rebuild();
    }

    private List<EventItem> request(Where target) throws Exception {
        HttpRequest.Builder builder;
        if (target.source == Source.FUNTIME) {
            String key;
            try {
                key = LauncherNetworkClient.funtimeEventsApiKey(target.host);
            } catch (Exception e) {
                throw new MissingKey();
            }
            // The host is URL-encoded into the query and the key is sent as a bearer token.
            builder = HttpRequest.newBuilder(URI.create(FUNTIME_API + "/events?server="
                    + URLEncoder.encode(target.host, StandardCharsets.UTF_8)))
                    .header("Authorization", "Bearer " + key);
        } else {
            // Thrown as a plain exception, so fetch reports the HOLYWORLD API as unavailable.
            if (HOLYWORLD_API.isBlank()) throw new IllegalStateException("HolyWorld events address is not set");
            builder = HttpRequest.newBuilder(URI.create(HOLYWORLD_API + "/events"));
        }
        HttpRequest request = builder.timeout(Duration.ofSeconds(10L))
                .header("Accept", "application/json")
                .header("User-Agent", "cryem/2.6")
                .GET()
                .build();
        HttpResponse<String> response = HTTP.send(request, HttpResponse.BodyHandlers.ofString());
        // Any status outside 200 to 299 counts as a failure, for example 404 / 100 = 4.
        if (response.statusCode() / 100 != 2) throw new IllegalStateException("events API returned HTTP " + response.statusCode());
        return parse(target.source, JsonParser.parseString(response.body()), System.currentTimeMillis());
    }

    /**
     * Reply: an array of events, or an object with an "events" array. Each event may carry id,
     * name, kind (current/upcoming/mine), server_type, server_id, server, seconds, updated_at,
     * rarity, subtitle and x/y/z. Rows merge with the previous fetch through resolveDeadline.
     */
    private List<EventItem> parse(Source source, JsonElement root, long receivedAt) {
        // A reply in neither shape yields zero rows; that counts as success and empties apiItems.
        JsonArray array = root.isJsonArray() ? root.getAsJsonArray()
                : root.isJsonObject() && root.getAsJsonObject().has("events") ? root.getAsJsonObject().getAsJsonArray("events")
                : new JsonArray();
        Map<String, EventItem> previous = new HashMap<>();
        for (EventItem item : apiItems) previous.put(item.key(), item);
        String provider = source == Source.FUNTIME ? "funtime" : "holyworld";
        List<EventItem> rows = new ArrayList<>();
        for (JsonElement element : array) {
            if (!element.isJsonObject()) continue;
            JsonObject o = element.getAsJsonObject();
            String serverType = str(o, "server_type", source == Source.FUNTIME ? "anarchy" : "");
            // A missing or non-numeric server_id or seconds becomes -1.
            int serverId = (int) num(o, "server_id", -1);
            int seconds = (int) num(o, "seconds", -1);
            String kindRaw = str(o, "kind", "").toLowerCase(Locale.ROOT);
            // "mine_auto" gives MINE and "next" gives UPCOMING; with no kind, seconds 120 gives
            // UPCOMING, and anything else gives CURRENT.
            Kind kind = kindRaw.startsWith("mine") ? Kind.MINE
                    : kindRaw.startsWith("upcoming") || kindRaw.startsWith("next") ? Kind.UPCOMING
                    : kindRaw.isEmpty() && seconds > 0 ? Kind.UPCOMING : Kind.CURRENT;
            String name = str(o, "name", "");
            if (name.isBlank()) name = switch (kind) {
                case UPCOMING -> "Следующий ивент";
                case MINE -> seconds > 0 ? "Автошахта" : "Шахта активна";
                case CURRENT -> "Активный ивент";
            };
            // The same provider, server, id and name give the same key on every fetch, which is
            // how the row from the previous fetch is found.
            String key = EventFeedAlgorithms.stableKey(provider, serverType, serverId, str(o, "id", ""), name);
            long updatedAt = EventFeedAlgorithms.parseUpdatedAt(str(o, "updated_at", ""), receivedAt);
            EventItem before = previous.get(key);
            // A row seen for the first time passes -1 and 0 as its previous deadline and update
            // time.
            long deadline = EventFeedAlgorithms.resolveDeadline(before == null ? -1L : before.deadline(),
                    before == null ? 0L : before.updatedAt(), updatedAt, receivedAt, seconds);
            String rarity = str(o, "rarity", "");
            // Known rarities are looked up in lower case, so "EPIC" maps through "epic"; an
            // unknown "mythic" becomes "Mythic", and empty stays empty.
            rarity = RARITIES.getOrDefault(rarity.toLowerCase(Locale.ROOT), capitalize(rarity));
            String server = str(o, "server", "");
            if (server.isBlank()) server = serverTitle(serverType, serverId);
            // Coordinates need all three keys; a value that is not a number becomes 0.
            double[] coords = o.has("x") && o.has("y") && o.has("z")
                    ? new double[]{num(o, "x", 0), num(o, "y", 0), num(o, "z", 0)} : null;
            rows.add(new EventItem(key, kind, source, server, name, str(o, "subtitle", ""), rarity, deadline,
                    updatedAt, serverType, serverId, false, coords));
        }
        // Rows with equal keys collapse to one, keeping the later updatedAt, and on a tie the
        // newer row.
        return EventFeedAlgorithms.deduplicate(rows, EventItem::key,
                (older, newer) -> newer.updatedAt() >= older.updatedAt() ? newer : older);
    }

    private void putChatItem(Kind kind, String name, String subtitle, String rarity, long deadline, double[] coords) {
        long now = System.currentTimeMillis();
        // Only reached from onChatLine after it has checked that where is set and is
        // Source.FUNTIME, so where is non-null here.
        chatItems.put(chatKey(kind), new EventItem(chatKey(kind), kind, Source.FUNTIME,
                serverTitle(where.serverType, where.serverId), name, subtitle, rarity, deadline, now,
                where.serverType, where.serverId, true, coords));
    }

    private String chatKey(Kind kind) {
        // Using the kind name as the id gives one chat key per Kind for each server.
        return EventFeedAlgorithms.stableKey("funtime_chat", where.serverType, where.serverId, kind.name(), "");
    }

    /**
     * Chat rows show only while the API gives nothing; rows on the current server come first, then
     * the soonest deadline.
     */
    private void rebuild() {
        long now = System.currentTimeMillis();
        // A chat row expires 15 minutes after it was created, or one minute after its deadline
        // passes; a deadline of -1 never expires a row.
        chatItems.values().removeIf(item -> now - item.updatedAt() > CHAT_TTL_MS
                || (item.deadline() > 0 && now - item.deadline() > EXPIRED_GRACE_MS));
        // Chat rows are shown only when the last fetch failed or the API has no rows.
        List<EventItem> all = new ArrayList<>(apiFailed || apiItems.isEmpty() ? chatItems.values() : List.of());
        all.addAll(apiItems);
        // Expired API rows are removed from the list here; apiItems keeps them until the next
        // reply.
        all.removeIf(item -> !item.fromChat() && item.deadline() > 0 && now - item.deadline() > EXPIRED_GRACE_MS);
        // Chat rows rank 0 and sort with rows on the current server, then by soonest deadline (no
        // timer sorts last), then by name.
        all.sort(Comparator.comparingInt((EventItem item) -> item.fromChat() ? 0 : rank(item))
                .thenComparingLong(item -> item.deadline() < 0 ? Long.MAX_VALUE : item.deadline())
                .thenComparing(EventItem::name));
        Map<Kind, List<EventItem>> next = new EnumMap<>(Kind.class);
        // Each Kind gets its own list in the same sorted order; every Kind is present even when
        // its list is empty.
        for (Kind kind : Kind.values()) next.put(kind, all.stream().filter(i -> i.kind() == kind).toList());
        snapshot = next;
    }

    private void updateLoadedStatus() {
        status = Status.READY;
        if (where != null && where.source == Source.HOLYWORLD) {
            statusText = apiFailed ? "Показаны последние данные" : "События HolyWorld обновлены";
        } else if (apiFailed || apiItems.isEmpty() && !chatItems.isEmpty()) {
            statusText = !chatItems.isEmpty() ? "Показаны данные из чата FunTime" : "Показаны последние данные";
        } else {
            statusText = apiItems.isEmpty() ? "Активных событий пока нет" : "События обновляются автоматически";
        }
    }

    private void updateIdleStatus(class_310 client) {
        if (where != null) {
            providerName = where.source == Source.FUNTIME ? "FunTime" : "HolyWorld";
            status = Status.LOADING;
            statusText = where.source == Source.FUNTIME ? "Подключаем FunTime Events" : "Обновляем события HolyWorld";
            return;
        }
        boolean inWorld = client != null && client.field_1724 != null && client.field_1687 != null;
        String host = ServerUtil.getCurrentServerHost();
        // Off a supported server the provider name shows the host while in a world, and "—"
        // otherwise.
        providerName = inWorld && !host.isEmpty() ? host : "—";
        if (!inWorld) {
            status = Status.IDLE;
            statusText = "Сначала подключитесь к серверу";
        } else if (client.method_1542()) {
            status = Status.UNSUPPORTED;
            statusText = "Зайдите на FunTime или HolyWorld";
        } else {
            status = Status.UNSUPPORTED;
            statusText = "Ивенты доступны на FunTime и HolyWorld";
        }
    }

    private Where detect(class_310 client) {
        if (client == null || client.field_1724 == null || client.field_1687 == null) return null;
        // Only the two ServerUtil checks count; on any other server detect returns null and the
        // feed stays idle.
        Source source = ServerUtil.isFunTimeEventsServer() ? Source.FUNTIME
                : ServerUtil.isHolyWorldEventsServer() ? Source.HOLYWORLD : null;
        if (source == null) return null;
        String title = sidebarTitle(client);
        int serverId = -1;
        Matcher matcher = SIDEBAR_ID.matcher(title);
        if (matcher.find()) serverId = Integer.parseInt(matcher.group(1));
        String lower = title.toLowerCase(Locale.ROOT);
        // Source.FUNTIME is always "anarchy". For HOLYWORLD, a title with "лайт" or "lite" plus
        // "нов" or "new" gives lite_new_anarchy, lite alone gives lite_anarchy, and anything else
        // gives anarchy.
        String serverType = source == Source.FUNTIME || !(lower.contains("лайт") || lower.contains("lite")) ? "anarchy"
                : lower.contains("нов") || lower.contains("new") ? "lite_new_anarchy" : "lite_anarchy";
        return new Where(source, ServerUtil.getCurrentServerHost(), serverType, serverId);
    }

    private int rank(EventItem item) {
        Where current = where;
        // With no server, rank 1 marks every row as not on the player's server.
        if (current == null) return 1;
        return EventFeedAlgorithms.currentServerRank(current.source.name(), current.serverType, current.serverId,
                item.source().name(), item.serverType(), item.serverId());
    }

    private static String sidebarTitle(class_310 client) {
        try {
            // Any failure reading the scoreboard gives an empty title, which makes the server id
            // -1.
            class_266 objective = client.field_1687.method_8428().method_1189(class_8646.field_45157);
            return objective == null || objective.method_1114() == null ? "" : objective.method_1114().getString();
        } catch (Throwable ignored) {
            return "";
        }
    }

    private String eventName(String fallback) {
        return pendingName == null || pendingName.isBlank() ? fallback : capitalize(pendingName);
    }

    private String loot() {
        return pendingLoot == null ? "" : capitalize(pendingLoot);
    }

    private static int parseSeconds(String lower) {
        Matcher minSec = TIME_MIN_SEC.matcher(lower);
        // "1 мин 5 сек" gives 65, a line with only seconds gives that number, and neither gives
        // -1.
        if (minSec.find()) return Integer.parseInt(minSec.group(1)) * 60 + Integer.parseInt(minSec.group(2));
        Matcher sec = TIME_SEC.matcher(lower);
        return sec.find() ? Integer.parseInt(sec.group(1)) : -1;
    }

    /**
     * "lite_new_anarchy" with id 3 gives "Lite new anarchy 3"; the page localises "anarchy".
     */
    private static String serverTitle(String serverType, int serverId) {
        String title = capitalize(EventFeedAlgorithms.normalize(serverType).replace('_', ' ').trim());
        // A server id of 0 or less is left out of the title.
        return serverId > 0 ? (title + " " + serverId).trim() : title;
    }

    private static String capitalize(String value) {
        if (value == null || value.isEmpty()) return value == null ? "" : value;
        // The rest of the string is lower-cased, so "LEGENDARY" becomes "Legendary".
        return value.substring(0, 1).toUpperCase(Locale.ROOT) + value.substring(1).toLowerCase(Locale.ROOT);
    }

    private static String str(JsonObject o, String key, String fallback) {
        JsonElement value = o.get(key);
        // Numbers and booleans come back as text; objects, arrays and JSON null use the fallback.
        return value == null || value.isJsonNull() || !value.isJsonPrimitive() ? fallback : value.getAsString();
    }

    private static double num(JsonObject o, String key, double fallback) {
        try {
            JsonElement value = o.get(key);
            // A numeric string such as "12" is parsed, while text such as "abc" throws and gives
            // the fallback.
            return value == null || value.isJsonNull() ? fallback : value.getAsDouble();
        } catch (Exception e) {
            return fallback;
        }
    }

    private static Map<Kind, List<EventItem>> emptySnapshot() {
        Map<Kind, List<EventItem>> empty = new EnumMap<>(Kind.class);
        for (Kind kind : Kind.values()) empty.put(kind, List.of());
        return empty;
    }

    /**
     * Marks a failed key lookup so fetch can tell it apart from other failures.
     */
    private static final class MissingKey extends Exception {
    }
}
