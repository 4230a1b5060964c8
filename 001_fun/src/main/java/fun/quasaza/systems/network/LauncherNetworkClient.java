package fun.quasaza.systems.network;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Locale;
import java.util.Properties;
import java.util.regex.Pattern;

import net.fabricmc.loader.api.FabricLoader;

public final class LauncherNetworkClient {
    public static final String FUNTIME_EVENTS_BASE_URL = System.getProperty("quasaza.funtimeEvents.api", "https://api.funtimeevents.su/v1");
    private static final URI SYNC_ENDPOINT = URI.create(System.getProperty("quasaza.sync.api", "https://api.client-site.example/v1/sync"));
    private static final String FUNTIME_KEY_ENV = "ENOUGH_FUNTIME_EVENTS_API_KEY";
    private static final String FUNTIME_KEY_PROPERTY = "quasaza.funtimeEvents.apiKey";
    /**
     * Optional labels of 1 to 63 alphanumerics, with inner hyphens allowed, then funtime.su or
     * funtime.sh. "mc.funtime.su" matches, but "funtime.su.example.com" does not.
     */
    private static final Pattern FUNTIME_HOST = Pattern.compile(
            "^(?:(?:[a-z0-9](?:[a-z0-9-]{0,61}[a-z0-9])?\\.)*)funtime\\.(?:su|sh)$",
            Pattern.CASE_INSENSITIVE
    );
    /**
     * One shared client forced to HTTP/1.1 with an 8 s connect timeout. Each request sets its own
     * 10 s overall timeout.
     */
    private static final HttpClient HTTP = HttpClient.newBuilder()
            .connectTimeout(Duration.ofSeconds(8L))
            .version(HttpClient.Version.HTTP_1_1)
            .build();

    private LauncherNetworkClient() {
    }

    /**
     * The bridge is tried first, and any failure falls back to direct HTTP. If both fail, the
     * direct error is thrown with the bridge error suppressed inside it.
     */
    public static String sync(String body) throws Exception {
        try {
            return bridgeRequest(body);
        } catch (Exception bridgeFailure) {
            try {
                return directSync(body);
            } catch (Exception directFailure) {
                directFailure.addSuppressed(bridgeFailure);
                throw directFailure;
            }
        }
    }

    public static String funtimeEventsApiKey(String serverHost) throws Exception {
        // A null host becomes "", which fails the pattern. Lowercasing also normalizes the host
        // sent in the request.
        String host = serverHost == null ? "" : serverHost.trim().toLowerCase(Locale.ROOT);
        if (!FUNTIME_HOST.matcher(host).matches()) {
            throw new IllegalArgumentException("FunTime Events lease requires a supported FunTime host");
        }
        try {
            JsonObject request = new JsonObject();
            request.addProperty("bridge_action", "funtime_events_lease");
            request.addProperty("server", host);
            return parseFuntimeKey(bridgeRequest(request.toString()));
        } catch (Exception bridgeFailure) {
            // Fallback order is the environment variable, then the system property, then the
            // game-dir file. The first non-blank value wins.
            String key = firstNonBlank(
                    System.getenv(FUNTIME_KEY_ENV),
                    firstNonBlank(System.getProperty(FUNTIME_KEY_PROPERTY), readLocalKeyFile())
            );
            if (key.isBlank()) {
                throw new IllegalStateException(
                        "FunTime Events key is missing; set ENOUGH_FUNTIME_EVENTS_API_KEY or "
                                + "-Dquasaza.funtimeEvents.apiKey without committing the value",
                        bridgeFailure
                );
            }
            return validateFuntimeKey(key);
        }
    }

    private static String bridgeRequest(String body) throws Exception {
        try {
            // Resolved by reflection on every call. If the class is absent, the exception goes to
            // the caller's fallback.
            Class<?> bridge = Class.forName("net.fabricmc.loader.impl.secure.SecureModStore");
            Object response = bridge.getMethod("launcherSync", String.class).invoke(null, body);
            // A non-String or blank response counts as a failure.
            if (!(response instanceof String text) || text.isBlank()) {
                throw new IllegalStateException("launcher network bridge returned an empty response");
            }
            return text;
        } catch (InvocationTargetException error) {
            Throwable cause = error.getCause();
            if (cause instanceof Exception exception) {
                throw exception;
            }
            throw new IllegalStateException("launcher network bridge failed", cause);
        }
    }

    private static String directSync(String body) throws Exception {
        HttpRequest request = HttpRequest.newBuilder(SYNC_ENDPOINT)
                .timeout(Duration.ofSeconds(10L))
                .header("Content-Type", "application/json")
                .header("User-Agent", "cryem/2.6")
                .POST(HttpRequest.BodyPublishers.ofString(body))
                .build();
        HttpResponse<String> response = HTTP.send(request, HttpResponse.BodyHandlers.ofString());
        // Any 2xx passes, including 204 with an empty body.
        if (response.statusCode() / 100 != 2) {
            throw new IllegalStateException("backend sync returned HTTP " + response.statusCode());
        }
        return response.body();
    }

    private static String parseFuntimeKey(String response) {
        JsonObject envelope = JsonParser.parseString(response).getAsJsonObject();
        // A missing or null api_key becomes "", which then fails validation.
        String key = envelope.has("api_key") && !envelope.get("api_key").isJsonNull()
                ? envelope.get("api_key").getAsString()
                : "";
        return validateFuntimeKey(key);
    }

    private static String validateFuntimeKey(String raw) {
        String key = raw == null ? "" : raw.trim();
        // After trimming, the key needs the fixed prefix and 16 to 1024 characters in total.
        if (!key.startsWith("sk-fte-") || key.length() < 16 || key.length() > 1024) {
            throw new IllegalStateException("FunTime Events credential has an invalid format");
        }
        return key;
    }

    private static String readLocalKeyFile() {
        try {
            Path path = FabricLoader.getInstance().getGameDir().resolve("quasaza-dev.properties");
            if (!Files.isRegularFile(path)) {
                return "";
            }
            Properties properties = new Properties();
            try (InputStream input = Files.newInputStream(path)) {
                properties.load(input);
            }
            return properties.getProperty("funtime.events.api-key", "").trim();
        } catch (Exception ignored) {
            return "";
        }
    }

    private static String firstNonBlank(String first, String second) {
        // The first value is returned untrimmed when it is non-blank. A null second value becomes
        // "".
        return first != null && !first.isBlank() ? first : second == null ? "" : second;
    }
}
