/*
 * Loads small preview images for menu background entries off the client thread and hands them back
 * to it as registered textures. request filters out a null client, the DEFAULT entry, entries
 * still in their retry cooldown and entries already in REQUESTED, then starts load asynchronously.
 * load reads the cached PNG from disk, or fetches a resized copy over HTTP and stores it. It then
 * builds the image and schedules register through client.execute, which registers the texture and
 * records its id in TEXTURES for texture() to return. A thrown failure in load clears the request
 * mark and sets a 15-second cooldown.
 */
package fun.quasaza.ui.mainmenu;

import java.io.ByteArrayInputStream;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_2960;
import net.minecraft.class_310;

public final class MenuBackgroundPreviewCache {
    public static final int WIDTH = 360;
    public static final int HEIGHT = 203;

    /**
     * Size cap shared by cached files and downloaded bodies: 512 * 1024 = 524288 bytes; empty or
     * larger data is rejected.
     */
    private static final int MAX_BYTES = 512 * 1024;
    /**
     * The base comes from the system property quasaza.previews.api, with a fallback. The query
     * asks for a 360x203 cover crop as PNG, and the encoded source URL is appended after url=, so
     * url= must stay the last parameter.
     */
    private static final String RESIZER = System.getProperty("quasaza.previews.api", "https://wsrv.nl/") + "?w=" + WIDTH + "&h=" + HEIGHT
            + "&fit=cover&output=png&q=78&url=";
    private static final HttpClient HTTP = HttpClient.newBuilder()
            .connectTimeout(Duration.ofSeconds(8))
            .followRedirects(HttpClient.Redirect.NORMAL)
            .build();
    /**
     * TEXTURES holds entries whose texture is registered; REQUESTED marks entries with a load
     * running or finished; RETRY_AFTER holds epoch-millisecond deadlines set after a failure.
     */
    private static final Map<MenuBackgroundManager.Entry, class_2960> TEXTURES = new ConcurrentHashMap<>();
    private static final Set<MenuBackgroundManager.Entry> REQUESTED = ConcurrentHashMap.newKeySet();
    private static final Map<MenuBackgroundManager.Entry, Long> RETRY_AFTER = new ConcurrentHashMap<>();

    private MenuBackgroundPreviewCache() {
    }

    /**
     * Returns null for a non-default entry until register has stored its id, so callers must
     * handle null.
     */
    public static class_2960 texture(MenuBackgroundManager.Entry entry) {
        if (entry == MenuBackgroundManager.DEFAULT) return MenuBackgroundManager.DEFAULT_TEXTURE;
        return TEXTURES.get(entry);
    }

    public static void request(class_310 client, MenuBackgroundManager.Entry entry) {
        if (client == null || entry == MenuBackgroundManager.DEFAULT) return;
        // The cooldown is checked before REQUESTED.add, so an entry that is still cooling down is
        // not marked as requested.
        if (System.currentTimeMillis() < RETRY_AFTER.getOrDefault(entry, 0L)) return;
        if (!REQUESTED.add(entry)) return;
        CompletableFuture.runAsync(() -> load(client, entry));
    }

    private static void load(class_310 client, MenuBackgroundManager.Entry entry) {
        try {
            Path previews = client.field_1697.toPath().resolve("quasaza").resolve("backgrounds").resolve("previews");
            Path cache = previews.resolve(entry.id() + ".png");
            byte[] bytes;
            // The disk copy is used only if it is a regular file whose size is in the range
            // 1..MAX_BYTES; otherwise it is downloaded again and overwritten.
            if (Files.isRegularFile(cache) && Files.size(cache) > 0 && Files.size(cache) <= MAX_BYTES) {
                bytes = Files.readAllBytes(cache);
            } else {
                // Encoding keeps the source URL's own ? and & from being read as resizer
                // parameters.
                String source = URLEncoder.encode(entry.url(), StandardCharsets.UTF_8);
                HttpRequest request = HttpRequest.newBuilder(URI.create(RESIZER + source))
                        .timeout(Duration.ofSeconds(20))
                        .header("User-Agent", "cryem")
                        .GET()
                        .build();
                HttpResponse<byte[]> response = HTTP.send(request, HttpResponse.BodyHandlers.ofByteArray());
                // The status check keeps only 2xx codes (for example 304 / 100 = 3). This return
                // skips the catch block, so the entry stays in REQUESTED and gets no cooldown.
                if (response.statusCode() / 100 != 2 || response.body().length == 0 || response.body().length > MAX_BYTES) return;
                bytes = response.body();
                Files.createDirectories(previews);
                // The file is written only after the body passes the checks above, so the cache
                // holds only accepted sizes.
                Files.write(cache, bytes);
            }
            class_1011 image;
            try {
                image = class_1011.method_4309(new ByteArrayInputStream(bytes));
            } catch (Exception e) {
                // An unreadable file is removed so the next attempt downloads it again.
                Files.deleteIfExists(cache);
                throw e;
            }
            // register runs on the client thread through execute; this method runs on a pool
            // thread.
            client.execute(() -> register(client, entry, image));
        } catch (Exception ignored) {
            REQUESTED.remove(entry);
            // For example, a failure at 1000 ms makes request ignore this entry until 16000 ms.
            RETRY_AFTER.put(entry, System.currentTimeMillis() + 15_000L);
        }
    }

    private static void register(class_310 client, MenuBackgroundManager.Entry entry, class_1011 image) {
        try {
            // A '-' in the entry id becomes '_', so the id a-b gives enough:mainmenu/preview_a_b.
            class_2960 id = class_2960.method_60655("enough", "mainmenu/preview_" + entry.id().replace('-', '_'));
            class_1043 texture = new class_1043(image);
            texture.method_4527(true, true);
            client.method_1531().method_4616(id, texture);
            TEXTURES.put(entry, id);
            RETRY_AFTER.remove(entry);
        } catch (Exception ignored) {
            // On failure the image is closed and TEXTURES is left unset, so texture() keeps
            // returning null while the entry stays in REQUESTED.
            image.close();
        }
    }
}
