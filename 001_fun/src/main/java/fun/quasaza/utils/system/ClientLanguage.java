/*
 * Translates UI strings from the built-in source language into a chosen language, holding one
 * lookup table at a time. Callers pass source texts through translate or localizeLiteral;
 * translate also records each text in SEEN and queues misses for flushPending, which translates
 * them and swaps in a new table. Choosing a language goes through activate, which uses the cache
 * file or starts generate on the single worker, translating catalogue() in batches through
 * request. The active table is only ever replaced whole, and requested decides whether a finished
 * table may become active. Public entry points first call ensureInitialized, which restores the
 * stored choice.
 */
package fun.quasaza.utils.system;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import fun.quasaza.systems.hud.DragAndDrop;
import fun.quasaza.systems.modules.Module;
import fun.quasaza.systems.modules.api.Category;
import fun.quasaza.systems.modules.api.ModuleManager;
import fun.quasaza.systems.modules.settings.ModeSetting;
import fun.quasaza.systems.modules.settings.SelectSetting;
import fun.quasaza.systems.modules.settings.Setting;
import fun.quasaza.systems.modules.settings.StringSetting;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.loader.api.FabricLoader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The UI's texts. The callers' own texts (mostly Russian) are the curated source language and need
 * no table. Other languages are machine-translated from those texts on demand, on one background
 * thread, and cached in <gameDir>/quasaza/language/<code>.json, so choosing one again is immediate.
 * Translations are looked up by source text, so the same text under two keys shares one entry.
 * The choice is kept in language/selection.properties; the class sets itself up on first use.
 */
public final class ClientLanguage {
    private static final Logger LOGGER = LoggerFactory.getLogger("cryem/Language");
    /**
     * The translation service (Google Translate's web endpoint) is a setting, so runs and tests
     * can point it at this machine.
     */
    private static final String TRANSLATE_API = System.getProperty("quasaza.translate.api",
            "https://translate.googleapis.com/translate_a/single");
    /**
     * The curated language's code and the fallback whenever a stored or system choice is unknown.
     */
    private static final String SOURCE = "ru";
    /**
     * Stored in place of a code when the language should follow the system locale; it is not in
     * LANGUAGES, so find(AUTO) is null.
     */
    private static final String AUTO = "auto";
    /**
     * The order availableLanguages() returns and resolveAutomatic tries; only the source entry is
     * curated.
     */
    private static final List<LanguageInfo> LANGUAGES = List.of(
            new LanguageInfo("ru", "Русский", "ru", true),
            new LanguageInfo("en", "English", "gb", false),
            new LanguageInfo("uk", "Українська", "ua", false),
            new LanguageInfo("be", "Беларуская", "by", false),
            new LanguageInfo("kk", "Қазақша", "kz", false),
            new LanguageInfo("de", "Deutsch", "de", false),
            new LanguageInfo("fr", "Français", "fr", false),
            new LanguageInfo("es", "Español", "es", false),
            new LanguageInfo("pt", "Português", "pt", false),
            new LanguageInfo("pl", "Polski", "pl", false),
            new LanguageInfo("tr", "Türkçe", "tr", false),
            new LanguageInfo("zh-CN", "中文", "cn", false),
            new LanguageInfo("ja", "日本語", "jp", false));
    /**
     * Format specifiers, § colour codes and line breaks. A translation must keep them in the same
     * order, or String.format and the colours would break; otherwise the source text is kept.
     */
    private static final Pattern TOKENS = Pattern.compile("%(?:\\d+\\$)?[-#+ 0,(]*\\d*(?:\\.\\d+)?[a-zA-Z%]|§.|\\n");
    /**
     * A batch closes when the next text would push its count past BATCH_CHARS, each text counted
     * with one extra for its joining newline, or when it already holds BATCH_ITEMS texts.
     */
    private static final int BATCH_CHARS = 1800;
    private static final int BATCH_ITEMS = 40;
    /**
     * After a failed background flush, misses are not queued again for this long.
     */
    private static final long RETRY_AFTER_FAILURE_MS = 60_000L;
    private static final Gson GSON = new Gson();
    private static final HttpClient HTTP = HttpClient.newBuilder()
            .connectTimeout(Duration.ofSeconds(8L))
            .followRedirects(HttpClient.Redirect.NORMAL)
            .build();
    /**
     * One daemon thread runs both whole-language generation and pending flushes, so the two never
     * overlap and neither keeps the JVM alive.
     */
    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "cryem-Translate");
        thread.setDaemon(true);
        return thread;
    });

    /**
     * Every source text the UI has asked for; the catalogue a new language is translated from.
     */
    private static final Set<String> SEEN = ConcurrentHashMap.newKeySet();
    /**
     * Texts that missed the active table and wait for flushPending; a text is queued at most once
     * at a time.
     */
    private static final Set<String> PENDING = ConcurrentHashMap.newKeySet();
    /**
     * True while a flush task is queued; flushPending clears it as it starts, so misses arriving
     * mid-flush schedule a follow-up run.
     */
    private static final AtomicBoolean FLUSH_SCHEDULED = new AtomicBoolean();

    /**
     * Volatile for the double-checked lock in ensureInitialized.
     */
    private static volatile boolean initialized;
    /**
     * What the user chose, AUTO included; activeCode is what is shown now and stays on the old
     * code while a translation runs.
     */
    private static volatile String selected = SOURCE;
    private static volatile String activeCode = SOURCE;
    /**
     * Source text → translation for activeCode, replaced as a whole; null for the source language.
     */
    private static volatile Map<String, String> active;
    /**
     * The code the user asked for last; a translation that finishes after another choice is
     * cached but not applied.
     */
    private static volatile String requested = SOURCE;
    /**
     * Code being generated, or null; set and cleared under the class lock together with
     * generation.
     */
    private static volatile String generating;
    private static volatile CompletableFuture<Boolean> generation;
    /**
     * Share of the catalogue translated so far, from 0 to 1, updated after each batch.
     */
    private static volatile float progress;
    /**
     * Epoch milliseconds before which translate queues nothing; zero means never blocked.
     */
    private static volatile long pendingBlockedUntil;

    private ClientLanguage() {
    }

    public record LanguageInfo(String code, String displayName, String flagAsset, boolean curated) {
    }

    /**
     * The key is ignored; lookups use the fallback text alone.
     */
    public static String text(String key, String fallback) {
        return translate(fallback);
    }

    /**
     * Runs on every drawn string: no registration, only a lookup, so translated or dynamic text
     * passes through unchanged.
     */
    public static String localizeLiteral(String text) {
        if (text == null) return null;
        ensureInitialized();
        Map<String, String> table = active;
        if (table == null) return text;
        return table.getOrDefault(text, text);
    }

    /**
     * Like the other name and description methods, the identifiers are unused, so equal raw texts
     * from different modules share one translation.
     */
    public static String moduleName(String moduleId, String rawName) {
        return translate(rawName);
    }

    public static String moduleDescription(String moduleId, String rawDescription) {
        return translate(rawDescription);
    }

    public static String categoryName(String categoryLower, String rawDisplayName) {
        return translate(rawDisplayName);
    }

    public static String categoryDescription(String categoryLower, String rawDescription) {
        return translate(rawDescription);
    }

    public static String settingName(String ownerModuleId, String settingId, String rawName) {
        return translate(rawName);
    }

    public static String settingDescription(String ownerModuleId, String settingId, String rawDescription) {
        return translate(rawDescription);
    }

    public static String modeValue(String ownerModuleId, String settingId, String rawValue) {
        return translate(rawValue);
    }

    public static List<LanguageInfo> availableLanguages() {
        return LANGUAGES;
    }

    public static String selectedLanguageCode() {
        ensureInitialized();
        return selected;
    }

    public static String activeLanguageCode() {
        ensureInitialized();
        return activeCode;
    }

    public static void useAutomaticLanguage() {
        ensureInitialized();
        // AUTO itself is stored rather than the resolved code, so the next start re-reads the
        // system locale.
        selected = AUTO;
        saveSelection(AUTO);
        // The returned future is dropped: if the system language needs a translation it is
        // generated in the background and applied only if nothing else was requested meanwhile.
        activate(resolveAutomatic());
    }

    /**
     * Completes with TRUE once the language is applied. The curated language and cached ones
     * apply at once; others are translated first. Only one translation runs at a time, so asking
     * for another language meanwhile gives FALSE.
     */
    public static CompletableFuture<Boolean> selectLanguage(String code) {
        ensureInitialized();
        LanguageInfo language = find(code);
        if (language == null) return CompletableFuture.completedFuture(false);
        // Saved only once applied and only if still the latest request. Example: choosing de, then
        // fr while de generates, gives fr FALSE; de then finishes and is cached, but since
        // requested is fr it is neither applied nor saved.
        return activate(language.code()).thenApply(applied -> {
            if (Boolean.TRUE.equals(applied) && language.code().equals(requested)) {
                selected = language.code();
                saveSelection(language.code());
            }
            return applied;
        });
    }

    public static boolean isGenerating(String code) {
        return code != null && code.equals(generating);
    }

    public static float translationProgress() {
        return progress;
    }

    private static String translate(String source) {
        // Null and empty texts are neither recorded nor looked up.
        if (source == null || source.isEmpty()) return source;
        ensureInitialized();
        // Recorded even under the source language, so a later generation covers every text already
        // shown.
        SEEN.add(source);
        Map<String, String> table = active;
        if (table == null) return source;
        String translated = table.get(source);
        if (translated != null) return translated;
        // A text first seen after the language was generated is translated in the background and
        // shows in the source language until then.
        if (System.currentTimeMillis() >= pendingBlockedUntil && PENDING.add(source)
                && FLUSH_SCHEDULED.compareAndSet(false, true)) {
            // The checks run in order: while blocked nothing is queued, a text already queued adds
            // nothing, and only the caller that flips FLUSH_SCHEDULED submits a task.
            WORKER.execute(ClientLanguage::flushPending);
        }
        return source;
    }

    private static void ensureInitialized() {
        if (initialized) return;
        synchronized (ClientLanguage.class) {
            if (initialized) return;
            // Set before the setup below, so a nested call on the same thread, which the reentrant
            // lock lets through, returns at once instead of repeating it.
            initialized = true;
            String stored = readSelection();
            // A stored value that is neither AUTO nor a known code, or no stored file at all,
            // falls back to SOURCE.
            selected = AUTO.equals(stored) || find(stored) != null ? stored : SOURCE;
            String code = AUTO.equals(selected) ? resolveAutomatic() : selected;
            requested = code;
            // find(code) is non-null here, because code is either a known stored code or
            // resolveAutomatic's result, which always comes from LANGUAGES.
            Map<String, String> cached = find(code).curated() ? null : readCache(code);
            if (cached != null) {
                active = cached;
                activeCode = code;
            } else if (!find(code).curated()) {
                // The stored language lost its cache: translate it again in the background.
                activate(code);
            }
        }
    }

    private static CompletableFuture<Boolean> activate(String code) {
        requested = code;
        LanguageInfo language = find(code);
        // The curated language needs no table: a null active makes every lookup return its input.
        if (language.curated()) {
            active = null;
            activeCode = code;
            return CompletableFuture.completedFuture(true);
        }
        // The cache file is read on the calling thread each time, so returning to a cached
        // language needs no network.
        Map<String, String> cached = readCache(code);
        if (cached != null) {
            active = cached;
            activeCode = code;
            return CompletableFuture.completedFuture(true);
        }
        synchronized (ClientLanguage.class) {
            if (generating != null) {
                // A repeated request for the language being generated shares its future; any other
                // gets FALSE, yet requested already names it, so the running generation is cached
                // but not applied.
                return code.equals(generating) ? generation : CompletableFuture.completedFuture(false);
            }
            generating = code;
            progress = 0f;
            // generation is set while the lock is held, and generate's finally waits for that same
            // lock, so a task that finishes at once cannot clear the fields before they are set.
            CompletableFuture<Boolean> future = CompletableFuture.supplyAsync(() -> generate(code), WORKER);
            generation = future;
            return future;
        }
    }

    private static boolean generate(String code) {
        try {
            // Copied so batching and progress work on a fixed snapshot of the catalogue.
            List<String> catalogue = new ArrayList<>(catalogue());
            Map<String, String> table = new HashMap<>();
            int done = 0;
            for (List<String> batch : batches(catalogue)) {
                List<String> translated = translateBatch(batch, code);
                // translateBatch gives one output per input in the same order, so index i pairs a
                // source with its translation.
                for (int i = 0; i < batch.size(); i++) table.put(batch.get(i), translated.get(i));
                done += batch.size();
                // Example: 100 texts in batches of 40, 40 and 20 give progress 0.4, 0.8 and 1.0.
                progress = catalogue.isEmpty() ? 1f : done / (float) catalogue.size();
            }
            progress = 1f;
            // Written even if the user has since chosen another language, so picking this one
            // later is immediate.
            writeCache(code, table);
            if (code.equals(requested)) {
                // An immutable copy swapped in whole; readers still holding the old map are not
                // disturbed.
                active = Map.copyOf(table);
                activeCode = code;
            }
            return true;
        } catch (Exception e) {
            LOGGER.warn("Translation to {} failed", code, e);
            return false;
        } finally {
            // Cleared under the lock activate checks, so the next activate may start a new
            // generation.
            synchronized (ClientLanguage.class) {
                generating = null;
                generation = null;
            }
        }
    }

    private static void flushPending() {
        // Cleared before PENDING is read, so a miss queued from here on schedules another run
        // instead of being stranded.
        FLUSH_SCHEDULED.set(false);
        String code = activeCode;
        Map<String, String> table = active;
        List<String> texts = new ArrayList<>(PENDING);
        // Under the source language misses are never translated, so the queue is simply emptied.
        if (table == null || texts.isEmpty()) {
            PENDING.clear();
            return;
        }
        try {
            // Built on the table read at the start; the identity check against active below
            // detects a language switch during the requests.
            Map<String, String> next = new HashMap<>(table);
            for (List<String> batch : batches(texts)) {
                List<String> translated = translateBatch(batch, code);
                for (int i = 0; i < batch.size(); i++) next.put(batch.get(i), translated.get(i));
            }
            // Applied only if the language did not change while the batch ran.
            if (active == table) {
                active = Map.copyOf(next);
                // The cache file is rewritten with the merged table so the next start already has
                // the new texts.
                writeCache(code, next);
            }
            // Only this run's texts leave the queue, even if the table was not applied; they queue
            // again on their next miss, and texts added meanwhile wait for the follow-up run.
            texts.forEach(PENDING::remove);
        } catch (Exception e) {
            LOGGER.warn("Translation of new texts to {} failed", code, e);
            // For one minute nothing is queued, so an unreachable service is not retried on every
            // drawn frame; afterwards texts queue again on their next miss.
            pendingBlockedUntil = System.currentTimeMillis() + RETRY_AFTER_FAILURE_MS;
            PENDING.clear();
        }
    }

    /**
     * What the UI has shown so far, plus every module, setting, mode, category and HUD name,
     * including raw texts not yet on screen.
     */
    private static Set<String> catalogue() {
        // Insertion-ordered and deduplicated, so each text is sent once and batches follow
        // registry order.
        Set<String> texts = new LinkedHashSet<>();
        // Category texts are private to the enum; asking for them records them in SEEN.
        for (Category category : Category.values()) {
            category.getDisplayName();
            category.getDescription();
        }
        for (DragAndDrop.HudEntry entry : DragAndDrop.getInstance().getRegistry()) texts.add(entry.displayName);
        for (Module module : ModuleManager.getInstance().getAllModules()) {
            texts.add(module.getRawName());
            texts.add(module.getRawDescription());
            for (Setting<?> setting : module.getSettings()) {
                texts.add(setting.getRawName());
                texts.add(setting.getRawDescription());
                if (setting instanceof StringSetting string) texts.add(string.getRawPlaceholder());
                if (setting instanceof ModeSetting mode) texts.addAll(mode.getModes());
                if (setting instanceof SelectSetting select) texts.addAll(select.getOptions());
            }
        }
        texts.addAll(SEEN);
        // Null raw texts and blank ones are dropped, so no empty entries are sent.
        texts.removeIf(text -> text == null || text.isBlank());
        return texts;
    }

    private static List<List<String>> batches(List<String> texts) {
        List<List<String>> batches = new ArrayList<>();
        List<String> current = new ArrayList<>();
        int chars = 0;
        for (String text : texts) {
            // A batch closes only when non-empty, so a text longer than BATCH_CHARS still forms
            // its own batch. Example: two 900-character texts land in separate batches, since 901
            // + 900 exceeds 1800.
            if (!current.isEmpty() && (chars + text.length() > BATCH_CHARS || current.size() >= BATCH_ITEMS)) {
                batches.add(current);
                current = new ArrayList<>();
                chars = 0;
            }
            current.add(text);
            chars += text.length() + 1;
        }
        if (!current.isEmpty()) batches.add(current);
        return batches;
    }

    /**
     * Sends the batch as one text, one entry per line. If the reply has a different number of
     * lines, or an entry has its own line breaks, the entries go one by one.
     */
    private static List<String> translateBatch(List<String> batch, String code) throws Exception {
        // Joining needs at least two texts and none containing a newline, because the reply is
        // split on newlines to recover the entries.
        if (batch.size() > 1 && batch.stream().noneMatch(text -> text.contains("\n"))) {
            // The -1 limit keeps trailing empty strings, so a dropped or extra final line changes
            // the count and triggers the fallback.
            String[] lines = request(String.join("\n", batch), code).split("\n", -1);
            if (lines.length == batch.size()) {
                List<String> out = new ArrayList<>();
                for (int i = 0; i < lines.length; i++) out.add(keepShape(batch.get(i), lines[i]));
                return out;
            }
        }
        List<String> out = new ArrayList<>();
        // The fallback sends one request per text, so a 40-text batch can cost 41 requests.
        for (String text : batch) out.add(keepShape(text, request(text, code)));
        return out;
    }

    /**
     * Request: POST <api>?client=gtx&sl=auto&tl=<code>&dt=t with the form field q. Reply: a JSON
     * array whose first element lists segments, each an array starting with the translated text.
     */
    private static String request(String text, String code) throws Exception {
        URI uri = URI.create(TRANSLATE_API + "?client=gtx&sl=auto&tl=" + URLEncoder.encode(code, StandardCharsets.UTF_8) + "&dt=t");
        HttpRequest request = HttpRequest.newBuilder(uri)
                .timeout(Duration.ofSeconds(20L))
                .header("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8")
                .header("User-Agent", "cryem/2.6")
                .POST(HttpRequest.BodyPublishers.ofString("q=" + URLEncoder.encode(text, StandardCharsets.UTF_8)))
                .build();
        HttpResponse<String> response = HTTP.send(request, HttpResponse.BodyHandlers.ofString());
        // Any non-2xx status throws, failing the batch and with it the whole generation or flush
        // that sent it.
        if (response.statusCode() / 100 != 2) throw new IllegalStateException("translation returned HTTP " + response.statusCode());
        StringBuilder out = new StringBuilder();
        // Segments are joined in order; a segment whose array is empty or starts with JSON null
        // adds nothing.
        for (JsonElement segment : JsonParser.parseString(response.body()).getAsJsonArray().get(0).getAsJsonArray()) {
            JsonArray parts = segment.getAsJsonArray();
            if (!parts.isEmpty() && !parts.get(0).isJsonNull()) out.append(parts.get(0).getAsString());
        }
        return out.toString();
    }

    /**
     * Keeps the source's leading and trailing spaces, and falls back to the source when the
     * translation lost or reordered a format specifier or colour code.
     */
    private static String keepShape(String source, String translated) {
        // Example: "Speed: %.1f" answered with "Vitesse : %.1f" has the same token list and is
        // kept; a reply that dropped %.1f, or a blank one, returns the source.
        if (translated == null || translated.isBlank() || !tokens(source).equals(tokens(translated))) return source;
        // Example: source "  Hello " with reply "Bonjour" gives "  Bonjour "; the reply's own
        // outer whitespace is stripped first.
        int start = 0, end = source.length();
        while (start < end && Character.isWhitespace(source.charAt(start))) start++;
        while (end > start && Character.isWhitespace(source.charAt(end - 1))) end--;
        return source.substring(0, start) + translated.strip() + source.substring(end);
    }

    private static List<String> tokens(String text) {
        List<String> tokens = new ArrayList<>();
        Matcher matcher = TOKENS.matcher(text);
        while (matcher.find()) tokens.add(matcher.group());
        return tokens;
    }

    private static String resolveAutomatic() {
        // Only the locale's language part is used, so zh matches zh-CN through the prefix test,
        // and an unlisted language falls back to SOURCE.
        String system = Locale.getDefault().getLanguage();
        for (LanguageInfo language : LANGUAGES) {
            if (language.code().equals(system) || language.code().startsWith(system + "-")) return language.code();
        }
        return SOURCE;
    }

    private static LanguageInfo find(String code) {
        for (LanguageInfo language : LANGUAGES) {
            if (language.code().equals(code)) return language;
        }
        return null;
    }

    private static Path directory() {
        return FabricLoader.getInstance().getGameDir().resolve("quasaza").resolve("language");
    }

    /**
     * Any read or parse error is logged and treated as no cache, which makes activate translate
     * again.
     */
    private static Map<String, String> readCache(String code) {
        try {
            Path file = directory().resolve(code + ".json");
            if (!Files.isRegularFile(file)) return null;
            Map<String, String> table = GSON.fromJson(Files.readString(file, StandardCharsets.UTF_8),
                    new TypeToken<Map<String, String>>() {}.getType());
            // A null key or value makes Map.copyOf throw, and the catch turns that into no cache
            // as well.
            return table == null ? null : Map.copyOf(table);
        } catch (Exception e) {
            LOGGER.warn("Cannot read translation cache for {}", code, e);
            return null;
        }
    }

    private static void writeCache(String code, Map<String, String> table) {
        try {
            Files.createDirectories(directory());
            // The whole table is rewritten each time; a failure is only logged and the table stays
            // active in memory.
            Files.writeString(directory().resolve(code + ".json"), GSON.toJson(table), StandardCharsets.UTF_8);
        } catch (Exception e) {
            LOGGER.warn("Cannot write translation cache for {}", code, e);
        }
    }

    private static String readSelection() {
        Properties props = new Properties();
        try (InputStream in = Files.newInputStream(directory().resolve("selection.properties"))) {
            props.load(in);
            // A file without the key yields SOURCE, as does a missing or unreadable file.
            return props.getProperty("selected", SOURCE);
        } catch (Exception ignored) {
            return SOURCE;
        }
    }

    private static void saveSelection(String code) {
        try {
            Files.createDirectories(directory());
            Properties props = new Properties();
            props.setProperty("selected", code);
            // Failures are ignored, so the choice then lasts only for this run.
            try (OutputStream out = Files.newOutputStream(directory().resolve("selection.properties"))) {
                props.store(out, "cryem language");
            }
        } catch (Exception ignored) {
        }
    }
}
