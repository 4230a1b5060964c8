/*
 * Singleton that saves and loads the whole client state as named config files. save turns a
 * captured JSON tree into a body and writes it through a temporary file; load decodes either the
 * compact or the plain JSON form and applies it to modules and the HUD. lastBody holds the last
 * state written or applied, and the tick autosave compares a fresh capture with it byte for byte.
 * initialize runs lazily from the public entry points, and loadLastOrDefault is the startup call
 * that first sets lastBody and so turns autosave on.
 */
package fun.quasaza.systems.config;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import fun.quasaza.systems.hud.DragAndDrop;
import fun.quasaza.systems.hud.HudElement;
import fun.quasaza.systems.hud.HudViewport;
import fun.quasaza.systems.modules.Module;
import fun.quasaza.systems.modules.api.ModuleManager;
import fun.quasaza.systems.modules.settings.Setting;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.stream.Stream;

import net.minecraft.class_310;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Named configs in <gameDir>/quasaza/configs, one "<name>.cfg" file each, written with
 * CompactConfigCodec. A config holds every module's enabled state, bind and settings, and the HUD
 * layout. The active config name lives in configs/selection.properties.
 */
public final class ConfigSystem {
    private static final Logger LOGGER = LoggerFactory.getLogger("cryem/Config");
    private static final ConfigSystem INSTANCE = new ConfigSystem();
    /**
     * Turns the objects returned by Setting.serialize and the HUD layout map into JSON trees.
     */
    private static final Gson GSON = new Gson();
    private static final String EXTENSION = ".cfg";
    private static final String DEFAULT_NAME = "default";
    /**
     * The active config is compared with the live state every 200 ticks (10 s) and written when
     * they differ.
     */
    private static final int AUTOSAVE_TICKS = 200;

    /**
     * Makes initialize idempotent, so every public entry point can call it cheaply.
     */
    private boolean initialized;
    private String lastConfigName = DEFAULT_NAME;
    /**
     * Body of the state last written or applied; null until the first save or load, so nothing
     * is autosaved before startup has loaded a config.
     */
    private byte[] lastBody;
    /**
     * Counts ticks since the last autosave check and is reset to 0 at each check.
     */
    private int ticks;

    private ConfigSystem() {
    }

    public static ConfigSystem getInstance() {
        return INSTANCE;
    }

    /**
     * Failures here are not fatal: a directory that cannot be created is logged, and a missing or
     * unreadable pointer file quietly keeps "default".
     */
    public void initialize() {
        if (initialized) return;
        initialized = true;
        try {
            Files.createDirectories(getConfigDirectory());
        } catch (Exception e) {
            LOGGER.warn("Cannot create config directory", e);
        }
        Properties props = new Properties();
        try (InputStream in = Files.newInputStream(pointerFile())) {
            props.load(in);
            // A missing or blank "last" property leaves lastConfigName as "default".
            String stored = props.getProperty("last", "").trim();
            if (!stored.isEmpty()) lastConfigName = stored;
        } catch (Exception ignored) {
        }
    }

    /**
     * Falls back to "default" only when the last config is missing or fails to load; if neither
     * loads it returns false and lastBody stays null, so autosave stays off.
     */
    public boolean loadLastOrDefault() {
        initialize();
        if (existingName(lastConfigName) != null && load(lastConfigName)) return true;
        return existingName(DEFAULT_NAME) != null && load(DEFAULT_NAME);
    }

    /**
     * Writes the file only; the active name is left as it is.
     */
    public boolean save(String name) {
        initialize();
        // normalize reuses an existing spelling, so saving as "Main" overwrites an existing
        // "main.cfg" instead of creating a second file.
        String target = normalize(name);
        if (target == null) return false;
        try {
            byte[] body = CompactConfigCodec.body(capture());
            write(target, body);
            // Set even when target is not the active config, so the next autosave writes the
            // active file only after the live state changes again.
            lastBody = body;
            return true;
        } catch (Exception e) {
            LOGGER.warn("Failed to save config {}", target, e);
            return false;
        }
    }

    public boolean saveAs(String name) {
        String target = normalize(name);
        // The active name moves to target only after the file has been written.
        if (target == null || !save(target)) return false;
        setLastConfigName(target);
        return true;
    }

    public boolean saveCurrent() {
        return save(getLastConfigName());
    }

    public boolean load(String name) {
        initialize();
        // A name that matches no file, in any case, returns false without touching any state.
        String target = existingName(name);
        if (target == null) return false;
        try {
            byte[] data = Files.readAllBytes(fileOf(target));
            // Both formats are accepted: bytes that CompactConfigCodec recognises are decoded, and
            // anything else is read as UTF-8 JSON text.
            JsonElement root = CompactConfigCodec.isCompact(data)
                    ? CompactConfigCodec.decode(data)
                    : JsonParser.parseString(new String(data, StandardCharsets.UTF_8));
            apply(root.getAsJsonObject());
            // The baseline is re-captured from the live state instead of taken from the file, so
            // values that failed to apply or ids no module has do not trigger an autosave.
            lastBody = CompactConfigCodec.body(capture());
            setLastConfigName(target);
            return true;
        } catch (Exception e) {
            LOGGER.warn("Failed to load config {}", target, e);
            return false;
        }
    }

    public boolean remove(String name) {
        initialize();
        String target = existingName(name);
        if (target == null) return false;
        try {
            // Returns false if the file disappeared between the lookup and the delete.
            boolean removed = Files.deleteIfExists(fileOf(target));
            // Removing the active config stops autosave, so it is not written back on exit.
            if (removed && target.equalsIgnoreCase(lastConfigName)) lastBody = null;
            return removed;
        } catch (Exception e) {
            LOGGER.warn("Failed to remove config {}", target, e);
            return false;
        }
    }

    public String getLastConfigName() {
        return lastConfigName;
    }

    public void setLastConfigName(String name) {
        // An invalid name is ignored; after a valid one the in-memory name changes even if writing
        // the pointer file fails.
        String normalized = normalize(name);
        if (normalized == null) return;
        lastConfigName = normalized;
        try {
            Files.createDirectories(getConfigDirectory());
            Properties props = new Properties();
            props.setProperty("last", normalized);
            try (OutputStream out = Files.newOutputStream(pointerFile())) {
                props.store(out, "cryem configs");
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Sorted by name ignoring case; this order is the 1-based numbering of ".cfg list".
     */
    public List<String> listConfigs() {
        // A missing or unreadable directory gives an empty list, and the length check skips a file
        // named just ".cfg".
        List<String> names = new ArrayList<>();
        try (Stream<Path> files = Files.list(getConfigDirectory())) {
            files.filter(Files::isRegularFile).map(p -> p.getFileName().toString())
                    .filter(n -> n.endsWith(EXTENSION) && n.length() > EXTENSION.length())
                    .forEach(n -> names.add(n.substring(0, n.length() - EXTENSION.length())));
        } catch (Exception ignored) {
        }
        // For example "Beta", "alpha" and "gamma" sort to alpha = 1, Beta = 2, gamma = 3.
        names.sort(String.CASE_INSENSITIVE_ORDER);
        return names;
    }

    /**
     * A stored name (any case) wins over an index, so a config called "2" stays reachable.
     */
    public String resolveNameOrIndex(String nameOrIndex) {
        if (nameOrIndex == null) return null;
        String byName = existingName(nameOrIndex);
        if (byName != null) return byName;
        try {
            // Surrounding spaces are allowed; "0" or a number past the list size gives null, and
            // text that is not a number also gives null.
            int index = Integer.parseInt(nameOrIndex.trim());
            List<String> configs = listConfigs();
            return index >= 1 && index <= configs.size() ? configs.get(index - 1) : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public Path getConfigDirectory() {
        return class_310.method_1551().field_1697.toPath().resolve("quasaza").resolve("configs");
    }

    public void onClientTick(class_310 client) {
        // Ticks are counted only after a config has been saved or loaded; every 200th tick a fresh
        // capture is taken.
        if (lastBody == null || ++ticks < AUTOSAVE_TICKS) return;
        ticks = 0;
        try {
            byte[] body = CompactConfigCodec.body(capture());
            // An unchanged state writes nothing, and the counter has already been reset, so the
            // next comparison is another 200 ticks later.
            if (Arrays.equals(body, lastBody)) return;
            write(lastConfigName, body);
            lastBody = body;
        } catch (Exception e) {
            LOGGER.warn("Autosave of config {} failed", lastConfigName, e);
        }
    }

    public void autosaveOnExit() {
        // Skips the write when no config was ever loaded or saved, or when the active one was
        // removed.
        if (lastBody != null) saveCurrent();
    }

    /**
     * Builds {version, modules: {id: {enabled, key, settings}}, hud: {elements, layout}}, the tree
     * that apply reads back.
     */
    private JsonObject capture() {
        JsonObject modules = new JsonObject();
        for (Module module : ModuleManager.getInstance().getAllModules()) {
            JsonObject entry = new JsonObject();
            entry.addProperty("enabled", module.isEnabled());
            entry.addProperty("key", module.getKeyBind());
            JsonObject settings = new JsonObject();
            for (Setting<?> setting : module.getSettings())
                settings.add(setting.getId(), GSON.toJsonTree(setting.serialize()));
            entry.add("settings", settings);
            modules.add(module.getId(), entry);
        }

        // Active elements are recorded the way DragAndDrop remembers a removed one, on top of
        // what it already remembers for inactive types.
        DragAndDrop dad = DragAndDrop.getInstance();
        Map<String, Map<String, Object>> layout = dad.getRememberedSettingsCopy();
        JsonArray elements = new JsonArray();
        for (HudElement element : dad.getActiveElements()) {
            // Elements that are being removed, or have no type id, are not listed as active.
            if (element.isRemoving() || element.getTypeId() == null) continue;
            elements.add(element.getTypeId());
            Map<String, Object> map = new HashMap<>();
            // The double-underscore keys share one map with the element's setting ids; both pixel
            // and normalised positions are stored together with the viewport size they belong to.
            map.put("__x", element.getX());
            map.put("__y", element.getY());
            map.put("__nx", HudViewport.normalizedPosition(element.getX(), element.getWidth(), HudElement.hudScreenWidth()));
            map.put("__ny", HudViewport.normalizedPosition(element.getY(), element.getHeight(), HudElement.hudScreenHeight()));
            map.put("__viewportWidth", HudElement.hudScreenWidth());
            map.put("__viewportHeight", HudElement.hudScreenHeight());
            for (Setting<?> setting : element.getSettings()) map.put(setting.getId(), setting.serialize());
            layout.put(element.getTypeId(), map);
        }
        JsonObject hud = new JsonObject();
        hud.add("elements", elements);
        hud.add("layout", GSON.toJsonTree(layout));

        JsonObject root = new JsonObject();
        // Written on every save; apply does not read it.
        root.addProperty("version", 1);
        root.add("modules", modules);
        root.add("hud", hud);
        return root;
    }

    /**
     * Settings go first, so onEnable sees the loaded values. Modules the config lacks return to
     * their default enabled state; a value that fails to deserialize keeps the current one.
     */
    private void apply(JsonObject root) {
        // A config without a modules object resets every module to its default enabled state.
        JsonObject modules = root.has("modules") && root.get("modules").isJsonObject()
                ? root.getAsJsonObject("modules") : new JsonObject();
        for (Module module : ModuleManager.getInstance().getAllModules()) {
            JsonElement raw = modules.get(module.getId());
            if (raw == null || !raw.isJsonObject()) {
                module.setEnabledSilent(module.isEnabledByDefault());
                continue;
            }
            JsonObject entry = raw.getAsJsonObject();
            if (entry.has("settings") && entry.get("settings").isJsonObject()) {
                JsonObject settings = entry.getAsJsonObject("settings");
                for (Setting<?> setting : module.getSettings()) {
                    if (!settings.has(setting.getId())) continue;
                    try {
                        // Each value is converted by plain first; a setting that rejects it keeps
                        // its current value, and ids this module lacks are never looked up.
                        setting.deserialize(plain(settings.get(setting.getId())));
                    } catch (Exception ignored) {
                    }
                }
            }
            if (entry.has("key") && entry.get("key").isJsonPrimitive())
                module.setKeyBind(entry.get("key").getAsInt());
            if (entry.has("enabled") && entry.get("enabled").isJsonPrimitive())
                module.setEnabledSilent(entry.get("enabled").getAsBoolean());
        }

        // A config without a hud object leaves the current HUD as it is.
        if (!root.has("hud") || !root.get("hud").isJsonObject()) return;
        JsonObject hud = root.getAsJsonObject("hud");
        Map<String, Map<String, Object>> layout = new HashMap<>();
        if (hud.has("layout") && hud.get("layout").isJsonObject()) {
            for (Map.Entry<String, JsonElement> type : hud.getAsJsonObject("layout").entrySet()) {
                if (!type.getValue().isJsonObject()) continue;
                Map<String, Object> map = new HashMap<>();
                for (Map.Entry<String, JsonElement> value : type.getValue().getAsJsonObject().entrySet())
                    map.put(value.getKey(), plain(value.getValue()));
                layout.put(type.getKey(), map);
            }
        }
        DragAndDrop dad = DragAndDrop.getInstance();
        // Clearing first removes elements that are not in the config's list. The remembered layout
        // is installed before addElement is called at 0,0 for each listed type.
        dad.clearAllImmediate();
        dad.setRememberedSettings(layout);
        if (hud.has("elements") && hud.get("elements").isJsonArray()) {
            for (JsonElement id : hud.getAsJsonArray("elements")) {
                // Entries that are not primitives are skipped.
                if (id.isJsonPrimitive()) dad.addElement(id.getAsString(), 0f, 0f);
            }
        }
    }

    /**
     * Numbers become Double, as CompactConfigCodec.decode gives them; settings accept any Number.
     */
    private static Object plain(JsonElement element) {
        // Objects, arrays and JSON null all give null, which is passed straight to deserialize.
        if (element == null || !element.isJsonPrimitive()) return null;
        JsonPrimitive primitive = element.getAsJsonPrimitive();
        if (primitive.isBoolean()) return primitive.getAsBoolean();
        // For example 3 becomes 3.0.
        if (primitive.isNumber()) return primitive.getAsDouble();
        return primitive.getAsString();
    }

    private void write(String name, byte[] body) throws Exception {
        Path file = fileOf(name);
        Files.createDirectories(file.getParent());
        // Written beside the target and moved into place, so a crash never leaves half a config.
        Path temp = file.resolveSibling(file.getFileName() + ".part");
        Files.write(temp, CompactConfigCodec.pack(body));
        // On a file system that cannot move atomically the move throws, and the save fails through
        // the caller's catch.
        Files.move(temp, file, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
    }

    /**
     * Trims the name, replaces characters a file name cannot hold, and reuses the spelling of an
     * existing config that matches ignoring case. Null for a blank name.
     */
    private String normalize(String name) {
        if (name == null) return null;
        // For example " my:cfg " becomes "my_cfg"; path separators and control characters are
        // replaced too.
        String cleaned = name.trim().replaceAll("[\\\\/:*?\"<>|\\p{Cntrl}]", "_");
        // "." and ".." are rejected along with blank names.
        if (cleaned.isEmpty() || cleaned.equals(".") || cleaned.equals("..")) return null;
        String existing = existingName(cleaned);
        return existing != null ? existing : cleaned;
    }

    private String existingName(String name) {
        if (name == null) return null;
        String trimmed = name.trim();
        for (String config : listConfigs()) {
            // The first match in sorted order is returned.
            if (config.equalsIgnoreCase(trimmed)) return config;
        }
        return null;
    }

    private Path fileOf(String name) {
        return getConfigDirectory().resolve(name + EXTENSION);
    }

    private Path pointerFile() {
        return getConfigDirectory().resolve("selection.properties");
    }
}
