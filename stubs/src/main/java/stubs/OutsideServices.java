// Stand-in for the outside services the mods talk to, on this machine only (127.0.0.1):
// the client's sync service (/sync; it adds the graffiti placed on game servers and the other clients' cosmetic picks there
// to the reply file's), menu backgrounds and their previews (/backgrounds/, /preview/), the FunTime events API
// (/events-api/), the translation service (/translate) and the Pulse cosmetics service (/api/...). Point the mods at it
// with the system properties named in the README.
package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

public final class OutsideServices {
    private final HttpServer server;
    private final Path syncReply;
    private final Path images;
    private final Path events;
    public final List<String> syncRequests = new CopyOnWriteArrayList<>();
    private final Map<String, JsonObject> cosmetics = new LinkedHashMap<>();
    private final Map<String, JsonObject> graffiti = new LinkedHashMap<>();
    private final Map<String, JsonObject> syncGraffiti = new LinkedHashMap<>();
    private final Map<String, Map<String, JsonObject>> syncCosmetics = new LinkedHashMap<>();
    private final List<OutputStream> streams = new CopyOnWriteArrayList<>();
    private long revision;
    private long cosmeticRevision;
    private long graffitiRevision;

    /** Port 0 takes a free port. syncReply and events are JSON files read on each request, images a folder. */
    public OutsideServices(int port, Path syncReply, Path images, Path events) throws IOException {
        this.syncReply = syncReply;
        this.images = images;
        this.events = events;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setExecutor(Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "outside-services");
            thread.setDaemon(true);
            return thread;
        }));
        server.createContext("/sync", exchange -> {
            String body = read(exchange);
            syncRequests.add(body);
            System.out.println("[sync] " + body);
            byte[] reply = Files.readAllBytes(syncReply);
            JsonObject request = JsonParser.parseString(body).getAsJsonObject();
            if (request.has("game_server")) {
                JsonObject json = JsonParser.parseString(new String(reply, StandardCharsets.UTF_8)).getAsJsonObject();
                syncGraffiti(request, json);
                syncCosmetics(request, json);
                reply = json.toString().getBytes(StandardCharsets.UTF_8);
            }
            send(exchange, 200, reply);
        });
        server.createContext("/backgrounds/", exchange -> sendFile(exchange, lastSegment(exchange.getRequestURI().getPath())));
        server.createContext("/preview/", exchange -> sendFile(exchange, lastSegment(query(exchange).getOrDefault("url", ""))));
        server.createContext("/events-api/", exchange -> send(exchange, 200, Files.readAllBytes(events)));
        server.createContext("/translate", exchange -> {
            String target = query(exchange).getOrDefault("tl", "");
            String source = "";
            for (String pair : read(exchange).split("&")) {
                if (pair.startsWith("q=")) source = URLDecoder.decode(pair.substring(2), StandardCharsets.UTF_8);
            }
            JsonArray segment = new JsonArray();
            // Nothing is translated: each non-empty line comes back with the target language in
            // brackets before it, and the source text is echoed as the segment's second element.
            segment.add(String.join("\n", Arrays.stream(source.split("\n", -1)).map(line -> line.isEmpty() ? line : "[" + target + "] " + line).toList()));
            segment.add(source);
            JsonArray segments = new JsonArray();
            segments.add(segment);
            JsonArray reply = new JsonArray();
            reply.add(segments);
            send(exchange, 200, reply.toString().getBytes(StandardCharsets.UTF_8));
        });
        server.createContext("/api/", this::cosmetics);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** Starts serving; the event stream gets a ping with the latest revisions every two seconds, as a live service keeps it open. */
    public void start() {
        server.start();
        Thread ping = new Thread(() -> {
            while (!Thread.currentThread().isInterrupted()) {
                try {
                    Thread.sleep(2000L);
                } catch (InterruptedException stopped) {
                    return;
                }
                synchronized (this) {
                    publish("ping", JsonParser.parseString("{\"pulseRevisions\":{\"cosmetic\":" + cosmeticRevision + ",\"graffiti\":" + graffitiRevision + "}}").getAsJsonObject());
                }
            }
        }, "outside-services-ping");
        ping.setDaemon(true);
        ping.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void cosmetics(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.equals("/api/events")) {
            exchange.getResponseHeaders().add("Content-Type", "text/event-stream");
            exchange.sendResponseHeaders(200, 0);
            OutputStream out = exchange.getResponseBody();
            out.write("event: hello\ndata: {}\n\n".getBytes(StandardCharsets.UTF_8));
            out.flush();
            streams.add(out);
            return;
        }
        JsonObject body = JsonParser.parseString(read(exchange)).getAsJsonObject();
        JsonObject reply = new JsonObject();
        synchronized (this) {
            switch (path) {
                case "/api/cosmetics/state" -> {
                    body.addProperty("updatedAt", System.currentTimeMillis());
                    body.addProperty("revision", cosmeticRevision = ++revision);
                    cosmetics.put(body.get("playerUuid").getAsString(), body);
                    publish("pulse_cosmetic", body);
                }
                case "/api/cosmetics/query" -> {
                    JsonArray states = new JsonArray();
                    for (var uuid : body.getAsJsonArray("playerUuids")) {
                        JsonObject state = cosmetics.get(uuid.getAsString());
                        if (state != null) states.add(state);
                    }
                    reply.add("states", states);
                }
                case "/api/graffiti/state" -> {
                    String key = body.get("serverKey").getAsString() + "|" + body.get("dimension").getAsString() + "|"
                            + body.get("x") + "," + body.get("y") + "," + body.get("z") + "|" + body.get("face").getAsString();
                    body.addProperty("updatedAt", System.currentTimeMillis());
                    body.addProperty("revision", graffitiRevision = ++revision);
                    if ("upsert".equals(body.get("action").getAsString())) graffiti.put(key, body);
                    else graffiti.remove(key);
                    publish("pulse_graffiti", body);
                }
                case "/api/graffiti/query" -> {
                    JsonArray placed = new JsonArray();
                    for (JsonObject item : graffiti.values()) {
                        if (item.get("serverKey").equals(body.get("serverKey")) && item.get("dimension").equals(body.get("dimension"))) placed.add(item);
                    }
                    reply.add("graffiti", placed);
                }
                default -> {
                }
            }
        }
        send(exchange, 200, reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    // The sync service's graffiti on a game server: a placed one is kept, a deleted one dropped, the action acknowledged,
    // and the reply lists the game server's graffiti (30 minutes each) after the reply file's own.
    private synchronized void syncGraffiti(JsonObject request, JsonObject reply) {
        String server = request.get("game_server").getAsString();
        JsonObject action = request.getAsJsonObject("graffiti_action");
        if (action != null) {
            String id = action.get("id").getAsString();
            if (action.get("op").getAsString().equals("place")) {
                action.addProperty("uuid", request.get("uuid").getAsString());
                action.addProperty("game_server", server);
                action.addProperty("created_at_ms", System.currentTimeMillis());
                action.addProperty("expires_at_ms", System.currentTimeMillis() + 30L * 60L * 1000L);
                syncGraffiti.put(id, action);
            } else {
                syncGraffiti.remove(id);
            }
            reply.addProperty("graffiti_ack", id);
        }
        JsonArray active = reply.has("active_graffiti") ? reply.getAsJsonArray("active_graffiti") : new JsonArray();
        for (JsonObject item : syncGraffiti.values()) if (item.get("game_server").getAsString().equals(server)) active.add(item);
        reply.add("active_graffiti", active);
    }

    // The sync service's cosmetic picks on a game server: each client's latest (its uuid and a pulse id per kind) are kept,
    // and the reply lists the other clients' after the reply file's own.
    private synchronized void syncCosmetics(JsonObject request, JsonObject reply) {
        Map<String, JsonObject> picks = syncCosmetics.computeIfAbsent(request.get("game_server").getAsString(), server -> new LinkedHashMap<>());
        String uuid = request.get("uuid").getAsString();
        if (request.has("cosmetics")) {
            JsonObject pick = new JsonObject();
            pick.addProperty("uuid", uuid);
            request.getAsJsonObject("cosmetics").entrySet().forEach(kind -> pick.add(kind.getKey(), kind.getValue()));
            picks.put(uuid, pick);
        }
        JsonArray active = reply.has("active_cosmetics") ? reply.getAsJsonArray("active_cosmetics") : new JsonArray();
        for (JsonObject pick : picks.values()) if (!pick.get("uuid").getAsString().equals(uuid)) active.add(pick);
        reply.add("active_cosmetics", active);
    }

    private void publish(String event, JsonObject payload) {
        byte[] data = ("event: " + event + "\ndata: " + payload + "\n\n").getBytes(StandardCharsets.UTF_8);
        for (OutputStream out : new ArrayList<>(streams)) {
            try {
                out.write(data);
                out.flush();
            } catch (IOException closed) {
                streams.remove(out);
            }
        }
    }

    private void sendFile(HttpExchange exchange, String name) throws IOException {
        Path file = images.resolve(name).normalize();
        if (name.isEmpty() || !file.startsWith(images) || !Files.isRegularFile(file)) send(exchange, 404, new byte[0]);
        else send(exchange, 200, Files.readAllBytes(file));
    }

    private static String lastSegment(String path) {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> result = new LinkedHashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) for (String pair : raw.split("&")) {
            int split = pair.indexOf('=');
            if (split > 0) result.put(pair.substring(0, split), URLDecoder.decode(pair.substring(split + 1), StandardCharsets.UTF_8));
        }
        return result;
    }

    private static String read(HttpExchange exchange) throws IOException {
        return new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Arguments: port, sync reply JSON file, images folder, events JSON file. */
    public static void main(String[] args) throws IOException {
        OutsideServices services = new OutsideServices(Integer.parseInt(args[0]), Path.of(args[1]), Path.of(args[2]).toAbsolutePath(), Path.of(args[3]));
        services.start();
        System.out.println("outside services on 127.0.0.1:" + services.port());
    }
}
