/*
 * Keeps a process-wide snapshot of server-issued settings by polling a remote sync endpoint from a
 * single daemon thread. Each cycle, buildRequest gathers the hwid, player identity, module list
 * and data appended by other systems into JSON, LauncherNetworkClient.sync sends it, and apply
 * copies the response into volatile fields that game code reads through the getters. onClientTick
 * watches the player and server from the game thread and wakes the loop early through pollSignal
 * when they change. Response sections for emotions, cosmetics and graffiti, and the disabling of
 * newly blocked modules, are handed back to the client thread through execute.
 */
package fun.quasaza.systems.network;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import fun.quasaza.systems.cosmetic.CosmeticCatalog;
import fun.quasaza.systems.emotions.EmotionWheelManager;
import fun.quasaza.systems.graffiti.GraffitiManager;
import fun.quasaza.systems.modules.api.ModuleManager;
import fun.quasaza.systems.modules.modules.visual.WebPanels;

import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import net.minecraft.class_310;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class RemoteConfig {
    private static final Logger LOGGER = LoggerFactory.getLogger("cryem/Remote");
    private static final RemoteConfig INSTANCE = new RemoteConfig();

    /**
     * Idle delay between polls; the loop switches to the 300 ms value below while
     * multiplayerActive is true.
     */
    private static final long POLL_INTERVAL_MS = 5000L;
    private static final long MULTIPLAYER_POLL_INTERVAL_MS = 300L;

    public record AutoServer(
        String name,
        String address
    ) {
    }

    private final AtomicBoolean started = new AtomicBoolean(false);
    /**
     * Set before notifying, so a request that arrives while sync is running is still seen by the
     * loop's check before it waits.
     */
    private final AtomicBoolean immediateSyncRequested = new AtomicBoolean(false);
    /**
     * Read and cleared once per cycle with getAndSet, so it affects only the next request built.
     */
    private final AtomicBoolean realtimeSyncRequested = new AtomicBoolean(false);
    private final Object pollSignal = new Object();
    private volatile boolean multiplayerActive = false;
    /**
     * Username, uuid and server joined with NUL characters; onClientTick compares the new value
     * against this one to detect any change.
     */
    private volatile String observedIdentity = "";
    private volatile String observedUsername = "";
    private volatile String observedUuid = "";
    private volatile String observedGameServer = "";

    /**
     * Replaced as a whole on every apply and never mutated, so readers on other threads always see
     * one complete set.
     */
    private volatile Set<String> blockedModules = Collections.emptySet();
    private volatile boolean blockClient = false;
    private volatile String blockMessage = "";
    private volatile String blockUrl = "https://t.me/example_channel";

    private volatile boolean updateRequired = false;
    private volatile String latestVersion = "2.6";
    private volatile String updateMessage = "";
    private volatile String updateUrl = "https://t.me/example_channel";

    private volatile boolean banned = false;
    private volatile String banReason = "";

    private volatile boolean everSynced = false;

    private volatile Set<String> enoughUsers = Collections.emptySet();

    private volatile Set<String> enoughUuids = Collections.emptySet();

    private volatile List<AutoServer> autoServers = Collections.emptyList();
    /**
     * Stays false until the first response carrying an auto_servers array, which forces that first
     * list to be applied even if it equals the empty default.
     */
    private volatile boolean autoServersApplied = false;

    private volatile String launcherRole = "User";

    private RemoteConfig() {
    }

    public static RemoteConfig getInstance() {
        return INSTANCE;
    }

    public void start() {
        // compareAndSet lets only the first call create the thread; later calls return at once.
        if (!started.compareAndSet(false, true)) return;
        Thread t = new Thread(this::loop, "cryem-Remote");
        // Daemon, so this endless loop does not keep the JVM alive on exit.
        t.setDaemon(true);
        t.start();
    }

    private void loop() {
        while (true) {
            // Cleared before syncing, so any request made during the sync leaves the flag set and
            // makes the loop skip its wait and run again.
            immediateSyncRequested.set(false);
            boolean prioritizeRealtime = realtimeSyncRequested.getAndSet(false);
            try {
                sync(prioritizeRealtime);
            } catch (Throwable t) {
                LOGGER.debug("sync failed: {}", t.toString());
            }
            try {
                long interval = multiplayerActive
                    ? MULTIPLAYER_POLL_INTERVAL_MS
                    : POLL_INTERVAL_MS;
                // The flag is checked under the same lock that requestImmediateSync holds while
                // notifying: a request set before the check skips the wait, and one set after it
                // can only notify once wait has released the lock, so it still wakes the loop.
                synchronized (pollSignal) {
                    if (!immediateSyncRequested.get()) {
                        pollSignal.wait(interval);
                    }
                }
            } catch (InterruptedException e) {
                // Restores the interrupt status and ends the thread; started stays true, so start
                // will not launch another.
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    private void sync(boolean prioritizeRealtime) throws Exception {
        String body = buildRequest(prioritizeRealtime);
        String response = LauncherNetworkClient.sync(body);
        // An empty reply keeps all previous values and leaves everSynced unchanged.
        if (response == null || response.isBlank()) return;

        JsonObject root = JsonParser.parseString(response).getAsJsonObject();
        apply(root);
        // Set only after apply has finished without throwing.
        everSynced = true;
    }

    private String buildRequest(boolean prioritizeRealtime) {
        class_310 mc = class_310.method_1551();
        String username = observedUsername;
        String uuid = observedUuid;
        try {
            // Queries class_310 directly only while onClientTick has not yet recorded a username;
            // in that case the uuid is also taken from there when present.
            if (username.isBlank() && mc != null && mc.method_1548() != null) {
                username = safe(mc.method_1548().method_1676());
                if (mc.method_1548().method_44717() != null) {
                    uuid = mc.method_1548().method_44717().toString();
                }
            }
        } catch (Throwable ignored) {
        }

        JsonObject root = new JsonObject();
        root.addProperty("hwid", HwidUtil.get());
        root.addProperty("username", username);
        root.addProperty("uuid", uuid);
        root.addProperty("version", "2.6");

        JsonArray mods = new JsonArray();
        // If listing modules fails partway, the entries added before the failure are still sent.
        try {
            List<fun.quasaza.systems.modules.Module> list =
                ModuleManager.getInstance().getModules();
            for (fun.quasaza.systems.modules.Module m : list) {
                JsonObject mo = new JsonObject();
                mo.addProperty("id",       m.getId());
                mo.addProperty("name",     m.getRawName());
                mo.addProperty("category", m.getCategory().name());
                mods.add(mo);
            }
        } catch (Throwable ignored) {
        }
        root.add("modules", mods);
        appendServerIcon(root, mc);
        EmotionWheelManager.getInstance().appendSync(root);
        CosmeticCatalog.appendSync(root);
        GraffitiManager.getInstance().appendSync(root);
        WebPanels webPanels = WebPanels.getInstance();
        // The realtime flag is passed inverted, so a realtime sync calls appendSync with false.
        if (webPanels != null) webPanels.appendSync(root, !prioritizeRealtime);
        // The key is left out entirely when no server is known rather than sent empty.
        if (!observedGameServer.isBlank()) {
            root.addProperty("game_server", observedGameServer);
        }
        return root.toString();
    }

    public void onClientTick(class_310 client) {
        if (client == null) return;
        String username = "";
        String uuid = "";
        String server = "";
        try {
            if (client.method_1548() != null) {
                username = safe(client.method_1548().method_1676());
                if (client.method_1548().method_44717() != null) {
                    uuid = client.method_1548().method_44717().toString();
                }
            }
            if (client.method_1558() != null) {
                // Trimmed and lowercased, so a change only in letter case or surrounding spaces
                // does not count as a new server.
                server = safe(client.method_1558().field_3761).trim().toLowerCase(Locale.ROOT);
            }
        } catch (Throwable ignored) {
        }

        boolean multiplayer = !server.isBlank();
        String identity = username + '\0' + uuid + '\0' + server;
        // Comparing one joined string keeps the per-tick cost low; a sync is requested only when
        // the username, uuid, server or multiplayer state changes.
        if (!identity.equals(observedIdentity) || multiplayer != multiplayerActive) {
            observedUsername = username;
            observedUuid = uuid;
            observedGameServer = server;
            observedIdentity = identity;
            multiplayerActive = multiplayer;
            requestImmediateSync();
        }
    }

    public void requestImmediateSync() {
        immediateSyncRequested.set(true);
        synchronized (pollSignal) {
            pollSignal.notifyAll();
        }
    }

    /**
     * The realtime flag is set before waking the loop, so the woken cycle's getAndSet sees it.
     */
    public void requestImmediateRealtimeSync() {
        realtimeSyncRequested.set(true);
        requestImmediateSync();
    }

    private static void appendServerIcon(JsonObject root, class_310 mc) {
        try {
            Object server = mc == null ? null : mc.method_1558();
            if (server == null) return;
            // The favicon is read by reflection; if no getFavicon method exists, the
            // ReflectiveOperationException branch below simply omits the icon.
            Object favicon = server.getClass().getMethod("getFavicon").invoke(server);
            // Only non-empty byte arrays of at most 196,608 bytes are sent; a 200,000-byte icon,
            // or any non-byte[] result, is skipped.
            if (!(favicon instanceof byte[] bytes) || bytes.length == 0 || bytes.length > 196_608) return;
            root.addProperty(
                "server_icon",
                "data:image/png;base64," + Base64.getEncoder().encodeToString(bytes)
            );
        } catch (ReflectiveOperationException ignored) {
            // No favicon accessor available; the icon is optional.
        } catch (Throwable error) {
            LOGGER.debug("server icon unavailable: {}", error.toString());
        }
    }

    /**
     * Every scalar field is overwritten on each response, and a missing key resets it to its
     * default, so a reply without "banned" clears an earlier ban.
     */
    private void apply(JsonObject o) {
        banned        = bool(o, "banned");
        banReason     = str (o, "ban_reason", "");
        blockClient   = bool(o, "block_client");
        blockMessage  = str (o, "block_message", "");
        blockUrl      = str (o, "block_url", "https://t.me/example_channel");
        updateRequired= bool(o, "update_required");
        latestVersion = str (o, "latest_version", "2.6");
        updateMessage = str (o, "update_message", "");
        updateUrl     = str (o, "update_url", "https://t.me/example_channel");
        // Matched without regard to case: "admin" becomes "Admin", while any unknown value becomes
        // "User".
        launcherRole = normalizeRole(str(o, "role", "User"));
        List<AutoServer> servers = new ArrayList<>();
        JsonElement serverArray = o.get("auto_servers");
        if (serverArray != null && serverArray.isJsonArray()) {
            for (JsonElement entry : serverArray.getAsJsonArray()) {
                try {
                    JsonObject server = entry.getAsJsonObject();
                    String name = str(server, "name", "").trim();
                    String address = str(server, "address", "").trim();
                    // Entries whose name or address is blank, or that are not objects, are dropped
                    // silently.
                    if (!name.isEmpty() && !address.isEmpty()) {
                        servers.add(new AutoServer(name, address));
                    }
                } catch (Exception ignored) {
                }
            }
        }
        // AutoServerSync.apply runs only when the array is present and the list is new or differs
        // from the last applied one; record equality compares each name and address in order. A
        // missing key keeps the previous list.
        if (serverArray != null
            && serverArray.isJsonArray()
            && (!autoServersApplied || !servers.equals(autoServers))) {
            autoServers = List.copyOf(servers);
            autoServersApplied = true;
            AutoServerSync.apply(autoServers);
        }

        Set<String> set = new HashSet<>();
        JsonElement arr = o.get("blocked_modules");
        if (arr != null && arr.isJsonArray()) {
            for (JsonElement e : arr.getAsJsonArray()) {
                try { set.add(e.getAsString()); } catch (Exception ignored) {}
            }
        }
        // Compared before the field is replaced, so enforcement runs only when the blocked set
        // actually changes.
        boolean changed = !set.equals(this.blockedModules);
        this.blockedModules = Collections.unmodifiableSet(set);

        Set<String> evUsers = new HashSet<>();
        JsonElement evArr = o.get("enough_users");
        if (evArr != null && evArr.isJsonArray()) {
            for (JsonElement e : evArr.getAsJsonArray()) {
                try {
                    // Stored trimmed and lowercased to match the lookup in isEnoughUser.
                    String username = e.getAsString().trim().toLowerCase(Locale.ROOT);
                    if (!username.isEmpty()) evUsers.add(username);
                } catch (Exception ignored) {}
            }
        }
        this.enoughUsers = Collections.unmodifiableSet(evUsers);

        Set<String> evUuids = new HashSet<>();
        JsonElement uuidArr = o.get("enough_uuids");
        if (uuidArr != null && uuidArr.isJsonArray()) {
            for (JsonElement e : uuidArr.getAsJsonArray()) {
                try {
                    // Normalized the same way isEnoughUuid normalizes its argument: " 0A-1B " is
                    // stored as "0a1b".
                    String uuid = normalizeUuid(e.getAsString());
                    if (!uuid.isEmpty()) evUuids.add(uuid);
                } catch (Exception ignored) {}
            }
        }
        this.enoughUuids = Collections.unmodifiableSet(evUuids);

        // WebPanels is applied directly on this sync thread, unlike the three systems queued
        // below.
        WebPanels webPanels = WebPanels.getInstance();
        if (webPanels != null) webPanels.applySync(o);

        class_310 client = class_310.method_1551();
        if (client != null) {
            // Queued onto the client thread, so these run after apply returns and read the same
            // response object then.
            client.execute(() -> {
                EmotionWheelManager.getInstance().applySync(o);
                CosmeticCatalog.applySync(o);
                GraffitiManager.getInstance().applySync(o);
            });
        }

        if (changed) enforceBlocksAsync();
    }

    private void enforceBlocksAsync() {
        class_310 mc = class_310.method_1551();
        if (mc == null) return;
        // Runs on the client thread and reads blockedModules when it executes, so the newest set
        // is the one enforced.
        mc.execute(() -> {
            try {
                for (fun.quasaza.systems.modules.Module m :
                    ModuleManager.getInstance().getModules()) {
                    if (m.isEnabled() && blockedModules.contains(m.getId())) {
                        m.disableSilent();
                    }
                }
            } catch (Throwable ignored) {
            }
        });
    }

    public boolean isModuleBlocked(String id) { return blockedModules.contains(id); }
    public boolean isClientBlocked()          { return blockClient; }
    public boolean isBanned()                 { return banned; }
    public boolean needsUpdate()              { return updateRequired; }
    /**
     * True when any one of ban, client block or required update is set.
     */
    public boolean isGated()                  { return banned || blockClient || updateRequired; }
    public String  getBlockMessage()          { return blockMessage; }
    public String  getBlockUrl()              { return blockUrl; }
    public String  getBanReason()             { return banReason; }
    public String  getLatestVersion()         { return latestVersion; }
    public String  getUpdateMessage()         { return updateMessage; }
    public String  getUpdateUrl()             { return updateUrl; }
    public boolean hasEverSynced()            { return everSynced; }
    public Set<String> getEnoughUsers()       { return enoughUsers; }
    public List<AutoServer> getAutoServers() { return autoServers; }
    public String getLauncherRole() { return launcherRole; }
    /**
     * The argument is trimmed and lowercased before lookup; null yields false.
     */
    public boolean isEnoughUser(String username) {
        return username != null
            && enoughUsers.contains(username.trim().toLowerCase(Locale.ROOT));
    }

    public boolean isEnoughUuid(String uuid) {
        return uuid != null && enoughUuids.contains(normalizeUuid(uuid));
    }

    private static String normalizeUuid(String uuid) {
        return uuid == null
            ? ""
            : uuid.trim().toLowerCase(Locale.ROOT).replace("-", "");
    }

    private static boolean bool(JsonObject o, String k) {
        // A missing key, a non-boolean value or any parse error gives false.
        try { return o.has(k) && o.get(k).getAsBoolean(); } catch (Exception e) { return false; }
    }

    private static String str(JsonObject o, String k, String def) {
        // A missing key or JSON null gives def; a value getAsString cannot read, such as an
        // object, also falls back to def.
        try { if (!o.has(k) || o.get(k).isJsonNull()) return def; return o.get(k).getAsString(); }
        catch (Exception e) { return def; }
    }

    private static String safe(String s) { return s == null ? "" : s; }

    /**
     * equalsIgnoreCase returns false for null, so a null role also ends as "User".
     */
    private static String normalizeRole(String value) {
        if ("Admin".equalsIgnoreCase(value)) return "Admin";
        if ("Beta".equalsIgnoreCase(value)) return "Beta";
        return "User";
    }
}
