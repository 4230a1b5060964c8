/*
 * Builds and holds the list of selectable cosmetics and tracks which one is equipped in each Kind
 * slot. initialize() first unpacks a bundled zip into ROOT, then turns every folder holding
 * avatar.json into a MODEL entry, and then appends the items reported by PulseCosmeticBridge for
 * the other kinds. MODEL selections live in EQUIPPED and are saved to a JSON file under ROOT; the
 * other kinds' selections are read from and written to PulseCosmeticBridge. Server sync writes the
 * local pulse selection into a request and reads other players' pulse selections from a response
 * into REMOTE_PULSE, which syncPulseRenderer pushes back to the bridge. Most public methods call
 * initialize() first, so the first call to any of them loads everything.
 */
package fun.quasaza.systems.cosmetic;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import fun.quasaza.systems.cosmetic.pulse.PulseCosmeticBridge;
import fun.quasaza.utils.system.ClientLanguage;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_2960;
import net.minecraft.class_310;

public final class CosmeticCatalog {
    /**
     * Written to the .catalog-version marker after a full extraction; a marker holding any other
     * text makes the next start unpack the zip again.
     */
    private static final String CATALOG_VERSION = "polairis-custom-models-pulse-v2-hats";
    /**
     * Parts are read as CATALOG_RESOURCE_PREFIX plus a two-digit index, so a count of 3 means
     * part00, part01 and part02.
     */
    private static final int CATALOG_PART_COUNT = 3;
    private static final String CATALOG_RESOURCE_PREFIX = "/assets/enough/cosmetics/catalog.zip.part";

    /**
     * Declaration order matters: entries sort by kind in this order, and equipped() returns the
     * first filled slot in this order.
     */
    public enum Kind {
        MODEL("Модели"), WINGS("Крылья"), BODYWEAR("На тело"), PET("Питомцы"), HAT("Шапки");

        private final String title;

        Kind(String title) {
            this.title = title;
        }

        /**
         * Looks up a key such as "ui.cosmetics.category.wings" and passes the built-in title as
         * the fallback.
         */
        public String title() {
            return ClientLanguage.text("ui.cosmetics.category." + name().toLowerCase(Locale.ROOT), title);
        }
    }

    /**
     * Local model entries are built with a directory and pulseId -1; pulse entries have a null
     * directory and the bridge's item id as pulseId.
     */
    public record Entry(String id, String name, Kind kind, Path directory, int pulseId) {
        public boolean isPulse() {
            return pulseId >= 0;
        }
    }

    /**
     * The extracted catalog, the scanned model folders and both selection files all live under
     * this directory.
     */
    private static final Path ROOT = FabricLoader.getInstance().getGameDir().resolve("cryem").resolve("cosmetics");
    /**
     * Old format: a single plain-text id. It is converted to STATE the first time it is read.
     */
    private static final Path LEGACY_STATE = ROOT.resolve(".equipped");
    /**
     * JSON object mapping lower-case kind names to entry ids, for example {"model":"capes/red"}.
     */
    private static final Path STATE = ROOT.resolve(".equipped-slots.json");
    private static final List<Entry> ENTRIES = new ArrayList<>();
    /**
     * A null value is stored when loading fails, and containsKey() sees it, so a failed preview is
     * not loaded again.
     */
    private static final Map<String, class_2960> PREVIEWS = new HashMap<>();
    /**
     * Keyed by kind and holding entry ids; only non-pulse entries are put here by equip(), since
     * pulse selections are held by PulseCosmeticBridge.
     */
    private static final EnumMap<Kind, String> EQUIPPED = new EnumMap<>(Kind.class);
    private static final Map<UUID, String> REMOTE_SIGNATURES = new HashMap<>();
    /**
     * Pulse ids per player UUID; after syncPulseRenderer it also holds the local player's own
     * selection.
     */
    private static final Map<UUID, EnumMap<Kind, Integer>> REMOTE_PULSE = new HashMap<>();

    // Hash of the generic placeholder avatar; such avatars get no preview
    private static final String GENERIC_PREVIEW_SHA256 =
            "22c2e8c2358322d34941d1c6df6f6155c423ac3cb5183535a2daef5197674557";
    /**
     * Lower-case top-level folder names that scan() keeps as models even though they start with
     * "weapon-".
     */
    private static final Set<String> MODEL_OVERRIDES = Set.of(
            "weapon-komachi - оружие",
            "weapon-momiji - оружие",
            "weapon-murasa - оружие",
            "weapon-capitano - оружие",
            "weapon-yorihime - оружие"
    );

    /**
     * Keys in "CATEGORY:id" form; addPulse() leaves these items out and clears them if they are
     * selected.
     */
    private static final Set<String> PULSE_HIDDEN = Set.of(
            "WINGS:123", "PET:81", "PET:90", "PET:126", "PET:132"
    );
    /**
     * Display names that replace the bridge's item name, keyed like PULSE_HIDDEN, e.g. "WINGS:82"
     * is shown as "Chains".
     */
    private static final Map<String, String> PULSE_NAMES = Map.ofEntries(
            Map.entry("WINGS:82", "Chains"),
            Map.entry("WINGS:86", "Trident"),
            Map.entry("WINGS:91", "Aqua"),
            Map.entry("WINGS:136", "Yellow"),
            Map.entry("HAT:80", "Shlapa"),
            Map.entry("HAT:85", "Face"),
            Map.entry("HAT:88", "Pinguin"),
            Map.entry("HAT:125", "Hat"),
            Map.entry("HAT:201", "Bear"),
            Map.entry("HAT:202", "Blackhole Halo"),
            Map.entry("HAT:203", "Frog"),
            Map.entry("HAT:204", "Pilot"),
            Map.entry("WINGS:210", "Archangel"),
            Map.entry("WINGS:211", "Balloon"),
            Map.entry("WINGS:212", "Blackhole"),
            Map.entry("WINGS:213", "Butterfly"),
            Map.entry("WINGS:214", "Draco"),
            Map.entry("WINGS:215", "Rocket"),
            Map.entry("WINGS:216", "Steampunk"),
            Map.entry("WINGS:217", "Techno"),
            Map.entry("PET:220", "Axolotl"),
            Map.entry("PET:221", "Big Cat"),
            Map.entry("PET:222", "Capybara"),
            Map.entry("PET:223", "Dragon"),
            Map.entry("PET:224", "Frog"),
            Map.entry("PET:225", "Guinea Pig"),
            Map.entry("PET:226", "Panda"),
            Map.entry("PET:227", "Patrick"),
            Map.entry("PET:228", "Pig"),
            Map.entry("PET:229", "Spongebob"),
            Map.entry("PET:230", "Bigear Goat"),
            Map.entry("PET:231", "Chekushka"),
            Map.entry("PET:232", "Owl Jump Rope"),
            Map.entry("PET:233", "UFO")
    );

    /**
     * Set before any loading work, so if extraction throws, later calls return at once and the
     * lists stay as they are.
     */
    private static boolean initialized;
    /**
     * Makes restoreWhenReady do its work only once.
     */
    private static boolean restored;

    private CosmeticCatalog() {
    }


    /**
     * Order matters: extraction must create the folders before scan(), scan() clears ENTRIES so
     * scanPulse() must come after it, and readEquippedIds() matches saved ids against the finished
     * list.
     */
    public static synchronized void initialize() {
        if (initialized) return;
        initialized = true;
        extractBundledCatalog();
        scan();
        scanPulse();
        readEquippedIds();
    }


    public static synchronized boolean isInitialized() {
        return initialized;
    }


    /**
     * Keys are lower-case kind names in Kind order, e.g.
     * {"model":"capes/red","wings":"pulse:wings:82"}; empty slots are left out.
     */
    public static Map<String, String> equippedIds() {
        Map<String, String> result = new LinkedHashMap<>();
        for (Kind kind : Kind.values()) {
            Entry entry = equipped(kind);
            if (entry != null) {
                result.put(kind.name().toLowerCase(Locale.ROOT), entry.id());
            }
        }
        return result;
    }


    /**
     * Takes the map produced by equippedIds(); a missing or blank key empties that slot, and an id
     * that matches no entry of that kind leaves the slot as it is.
     */
    public static void applyEquippedIds(Map<String, String> ids) {
        if (ids == null) return;
        for (Kind kind : Kind.values()) {
            String id = ids.get(kind.name().toLowerCase(Locale.ROOT));
            Entry current = equipped(kind);
            if (id == null || id.isBlank()) {
                if (current != null) unequip(kind);
                continue;
            }
            // Skips slots already holding the requested id, so applying the same map twice does
            // not re-equip anything.
            if (current == null || !current.id().equals(id)) {
                ENTRIES.stream()
                        .filter(entry -> entry.kind() == kind && entry.id().equals(id))
                        .findFirst()
                        .ifPresent(CosmeticCatalog::equip);
            }
        }
    }

    public static List<Entry> all() {
        initialize();
        // Returns a copy, so callers cannot change ENTRIES through it.
        return List.copyOf(ENTRIES);
    }

    public static List<Entry> of(Kind kind) {
        return all().stream().filter(e -> e.kind() == kind).toList();
    }



    /**
     * MODEL is checked first, so an equipped model wins over any pulse slot.
     */
    public static Entry equipped() {
        initialize();
        for (Kind kind : Kind.values()) {
            Entry entry = equipped(kind);
            if (entry != null) return entry;
        }
        return null;
    }

    /**
     * For pulse kinds the bridge's selected id is matched against pulseId; a negative selection
     * matches no pulse entry and gives null.
     */
    public static Entry equipped(Kind kind) {
        initialize();
        if (kind != Kind.MODEL) {
            int selected = PulseCosmeticBridge.selected(pulseCategory(kind));
            return ENTRIES.stream()
                    .filter(entry -> entry.kind() == kind && entry.pulseId() == selected)
                    .findFirst()
                    .orElse(null);
        }
        // MODEL selection comes from EQUIPPED and is matched by entry id; an id that no longer
        // exists on disk gives null.
        String id = EQUIPPED.getOrDefault(kind, "");
        return ENTRIES.stream()
                .filter(entry -> entry.kind() == kind && entry.id().equals(id))
                .findFirst()
                .orElse(null);
    }

    public static boolean isEquipped(Entry entry) {
        // Entry is a record, so equals compares all five components.
        return entry != null && entry.equals(equipped(entry.kind()));
    }

    public static List<Entry> equippedEntries() {
        initialize();
        List<Entry> result = new ArrayList<>();
        for (Kind kind : Kind.values()) {
            Entry entry = equipped(kind);
            if (entry != null) result.add(entry);
        }
        return List.copyOf(result);
    }

    public static boolean equip(Entry entry) {
        // Only local models need CosmeticBridge.available(); pulse entries skip that check.
        if (entry == null || (!entry.isPulse() && !CosmeticBridge.available())) return false;
        try {
            if (entry.isPulse()) {
                PulseCosmeticBridge.select(pulseCategory(entry.kind()), entry.pulseId());
                // Copies the new selection into REMOTE_PULSE under the local player's UUID and
                // pushes it to the bridge.
                syncPulseRenderer();
                return true;
            }
            // The slot is recorded first, then every equipped model directory is passed to
            // CosmeticBridge, then the file is written; an exception in any step returns false.
            EQUIPPED.put(entry.kind(), entry.id());
            applyLocalSelection();
            writeState();
            return true;
        } catch (Exception ignored) {
            return false;
        }
    }

    public static boolean toggle(Entry entry) {
        if (entry == null) return false;
        return isEquipped(entry) ? unequip(entry.kind()) : equip(entry);
    }

    /**
     * Pulse kinds are cleared in the bridge; MODEL is removed from EQUIPPED, and writeState()
     * deletes the file once nothing is left.
     */
    public static boolean unequip(Kind kind) {
        try {
            if (kind != Kind.MODEL) {
                PulseCosmeticBridge.clear(pulseCategory(kind));
                syncPulseRenderer();
                return true;
            }
            EQUIPPED.remove(kind);
            applyLocalSelection();
            writeState();
            return true;
        } catch (Exception ignored) {
            return false;
        }
    }

    /**
     * Clears only local models and deletes both selection files; pulse selections in the bridge
     * are not touched.
     */
    public static boolean unequip() {
        try {
            CosmeticBridge.unequip();
            Files.deleteIfExists(STATE);
            Files.deleteIfExists(LEGACY_STATE);
            EQUIPPED.clear();
            return true;
        } catch (Exception ignored) {
            return false;
        }
    }

    public static void restoreWhenReady() {
        // Returns without setting restored while class_310.method_1551().field_1724 is null, so a
        // later call tries again.
        if (restored || class_310.method_1551().field_1724 == null) return;
        restored = true;
        // equippedEntries() includes pulse entries; applyLocalSelection() filters them out before
        // calling CosmeticBridge.
        if (!equippedEntries().isEmpty()) applyLocalSelection();
        syncPulseRenderer();
    }

    /**
     * Adds a "cosmetics" object such as {"wings":82,"hat":201}; MODEL is never sent, and an empty
     * object is sent when nothing is selected.
     */
    public static void appendSync(JsonObject request) {
        initialize();
        JsonObject cosmetics = new JsonObject();
        for (Kind kind : Kind.values()) {
            if (kind == Kind.MODEL) {
                continue;
            }
            int selected = PulseCosmeticBridge.selected(pulseCategory(kind));
            if (selected >= 0) {
                cosmetics.addProperty(kind.name().toLowerCase(Locale.ROOT), selected);
            }
        }
        request.add("cosmetics", cosmetics);
    }

    /**
     * Reads "active_cosmetics" as an array of objects with "uuid" and optional numeric "wings",
     * "bodywear", "pet" and "hat" fields; a missing or non-array field counts as empty and clears
     * all remote state.
     */
    public static void applySync(JsonObject response) {
        initialize();
        JsonArray values = response.has("active_cosmetics") && response.get("active_cosmetics").isJsonArray()
                ? response.getAsJsonArray("active_cosmetics")
                : new JsonArray();
        // Iterates over a copy of the key set while clearing each remote player.
        for (UUID uuid : new ArrayList<>(REMOTE_SIGNATURES.keySet())) {
            CosmeticBridge.clearRemote(uuid);
        }
        REMOTE_SIGNATURES.clear();
        // Players with no valid pulse slot are left out, and REMOTE_PULSE is replaced as a whole
        // after parsing.
        Map<UUID, EnumMap<Kind, Integer>> pulse = new HashMap<>();
        for (JsonElement value : values) {
            try {
                JsonObject object = value.getAsJsonObject();
                // A bad element (not an object, missing or malformed uuid) throws here and only
                // that element is skipped.
                UUID uuid = UUID.fromString(object.get("uuid").getAsString());
                EnumMap<Kind, Integer> pulseSlots = new EnumMap<>(Kind.class);
                addRemotePulse(pulseSlots, object, "wings", Kind.WINGS);
                addRemotePulse(pulseSlots, object, "bodywear", Kind.BODYWEAR);
                addRemotePulse(pulseSlots, object, "pet", Kind.PET);
                addRemotePulse(pulseSlots, object, "hat", Kind.HAT);
                if (!pulseSlots.isEmpty()) {
                    pulse.put(uuid, pulseSlots);
                }
            } catch (Exception ignored) {
            }
        }
        REMOTE_PULSE.clear();
        REMOTE_PULSE.putAll(pulse);
        // The response replaced REMOTE_PULSE, so this puts the local player's own selection back
        // in before pushing to the bridge.
        syncPulseRenderer();
    }

    /**
     * Example: {uuid: {WINGS=82}} becomes {uuid: {"WINGS"=82}} for the bridge, since the bridge
     * takes category strings.
     */
    private static void syncPulseRenderer() {
        class_310 client = class_310.method_1551();
        // When field_1724 is null only the stored remote players are forwarded; otherwise the
        // local entry is replaced, or removed when no pulse slot is selected.
        if (client.field_1724 != null) {
            EnumMap<Kind, Integer> local = new EnumMap<>(Kind.class);
            for (Kind kind : Kind.values()) {
                if (kind == Kind.MODEL) {
                    continue;
                }
                int selected = PulseCosmeticBridge.selected(pulseCategory(kind));
                if (selected >= 0) {
                    local.put(kind, selected);
                }
            }
            if (local.isEmpty()) {
                REMOTE_PULSE.remove(client.field_1724.method_5667());
            } else {
                REMOTE_PULSE.put(client.field_1724.method_5667(), local);
            }
        }
        Map<UUID, Map<String, Integer>> bridgeState = new HashMap<>();
        for (Map.Entry<UUID, EnumMap<Kind, Integer>> player : REMOTE_PULSE.entrySet()) {
            Map<String, Integer> slots = new HashMap<>();
            player.getValue().forEach((pulseKind, id) -> slots.put(pulseCategory(pulseKind), id));
            bridgeState.put(player.getKey(), slots);
        }
        PulseCosmeticBridge.syncRemote(bridgeState);
    }

    /**
     * For the local player the live bridge selection is used instead of REMOTE_PULSE; other
     * players give null when unknown or when their id matches no entry.
     */
    public static Entry pulseEquipped(UUID uuid, Kind kind) {
        initialize();
        if (uuid == null || kind == Kind.MODEL) return null;
        class_310 client = class_310.method_1551();
        if (client.field_1724 != null && uuid.equals(client.field_1724.method_5667())) {
            return equipped(kind);
        }
        // The empty default map saves a null check for a UUID with no stored slots.
        Integer id = REMOTE_PULSE.getOrDefault(uuid, new EnumMap<>(Kind.class)).get(kind);
        if (id == null) return null;
        return ENTRIES.stream()
                .filter(entry -> entry.kind() == kind && entry.pulseId() == id)
                .findFirst()
                .orElse(null);
    }

    /**
     * Keeps only ids that match a listed pulse entry of that kind, so hidden ids from the server
     * are dropped; a non-numeric value throws in getAsInt() and is ignored.
     */
    private static void addRemotePulse(EnumMap<Kind, Integer> target, JsonObject source,
                                       String field, Kind kind) {
        if (!source.has(field) || source.get(field).isJsonNull()) return;
        try {
            int id = source.get(field).getAsInt();
            boolean valid = ENTRIES.stream()
                    .anyMatch(entry -> entry.kind() == kind && entry.pulseId() == id);
            if (valid) target.put(kind, id);
        } catch (RuntimeException ignored) {
        }
    }

    public static class_2960 preview(Entry entry) {
        if (entry == null) {
            return null;
        }
        // Pulse entries have no folder and never get a preview.
        if (entry.isPulse()) {
            return null;
        }
        if (PREVIEWS.containsKey(entry.id())) {
            return PREVIEWS.get(entry.id());
        }
        try {
            class_1011 source = loadPreviewSource(entry);
            if (source == null) {
                PREVIEWS.put(entry.id(), null);
                return null;
            }
            // The crop may return the same object; the original is closed only when a new image
            // was made, because the returned one goes into the texture.
            class_1011 image = cropTransparentPadding(source);
            if (image != source) {
                source.close();
            }

            // Path is the sanitized id plus the unsigned base-36 hashCode of the raw id, so ids
            // that sanitize to the same text, such as "a b" and "a/b", still get different paths
            // in most cases.
            class_2960 id = class_2960.method_60655(
                    "enough",
                    "cosmetics/preview_" + sanitize(entry.id()) + "_"
                            + Integer.toUnsignedString(entry.id().hashCode(), 36));
            class_1043 texture = new class_1043(image);
            texture.method_4527(true, true);
            class_310.method_1551().method_1531().method_4616(id, texture);
            PREVIEWS.put(entry.id(), id);
            return id;
        } catch (Exception ignored) {
            PREVIEWS.put(entry.id(), null);
            return null;
        }
    }

    /**
     * Only avatar.png in the entry folder is used; it gives null when that file is missing or its
     * SHA-256 equals GENERIC_PREVIEW_SHA256.
     */
    private static class_1011 loadPreviewSource(Entry entry)
            throws Exception {
        Path avatar = entry.directory().resolve("avatar.png");
        byte[] avatarBytes = Files.isRegularFile(avatar) ? Files.readAllBytes(avatar) : null;
        if (avatarBytes != null
                && !GENERIC_PREVIEW_SHA256.equals(sha256(avatarBytes))) {
            return class_1011.method_4309(new ByteArrayInputStream(avatarBytes));
        }
        return null;
    }

    /**
     * Walks every .bbmodel file under the folder, decodes each "textures" source written as
     * "data:image/png;base64,<payload>", and keeps the candidate with the highest previewScore,
     * closing the others.
     */
    private static class_1011 loadLargestEmbeddedTexture(Path directory) {
        class_1011 best = null;
        long bestScore = -1;
        try (Stream<Path> paths = Files.walk(directory)) {
            for (Path model : paths.filter(path -> path.getFileName().toString()
                    .toLowerCase(Locale.ROOT).endsWith(".bbmodel")).toList()) {
                try (BufferedReader reader = Files.newBufferedReader(model)) {
                    JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
                    if (!root.has("textures") || !root.get("textures").isJsonArray()) {
                        continue;
                    }
                    for (JsonElement value : root.getAsJsonArray("textures")) {
                        if (!value.isJsonObject()) {
                            continue;
                        }
                        JsonObject texture = value.getAsJsonObject();
                        if (!texture.has("source")) {
                            continue;
                        }
                        String source = texture.get("source").getAsString();
                        int comma = source.indexOf(',');
                        // The base64 payload starts after the first comma; sources without the
                        // data-URI prefix or a comma are skipped.
                        if (!source.startsWith("data:image/") || comma < 0) {
                            continue;
                        }
                        class_1011 candidate = class_1011.method_4309(
                                new ByteArrayInputStream(Base64.getDecoder().decode(source.substring(comma + 1))));
                        long score = previewScore(candidate);
                        if (score > bestScore) {
                            if (best != null) {
                                best.close();
                            }
                            best = candidate;
                            bestScore = score;
                        } else {
                            candidate.close();
                        }
                    }
                } catch (Exception ignored) {
                }
            }
        } catch (Exception ignored) {
        }
        if (best != null && bestScore < 0) {
            best.close();
            return null;
        }
        return best;
    }

    /**
     * Samples about a 32x32 grid: a 64x64 image uses step 2 and reads 1024 pixels. Pixels whose
     * top byte is below 20 are skipped.
     */
    private static long previewScore(class_1011 image) {
        Set<Integer> colors = new HashSet<>();
        int opaque = 0;
        int stepX = Math.max(1, image.method_4307() / 32);
        int stepY = Math.max(1, image.method_4323() / 32);
        for (int y = 0; y < image.method_4323(); y += stepY) {
            for (int x = 0; x < image.method_4307(); x += stepX) {
                int color = image.method_61940(x, y);
                if ((color >>> 24) < 20) {
                    continue;
                }
                opaque++;
                // Reduce each colour channel to its upper four bits
                int quantized = ((color >> 20) & 0xF) << 8
                        | ((color >> 12) & 0xF) << 4
                        | ((color >> 4) & 0xF);
                // Example: 0xFF12AB34 gives 0x1A3, so near-identical shades count as one colour.
                colors.add(quantized);
            }
        }
        // Fewer than 4 counted pixels or 4 distinct colours scores -1.
        if (opaque < 4 || colors.size() < 4) {
            return -1L;
        }
        long area = (long) image.method_4307() * image.method_4323();
        // Colour count dominates and area only breaks ties up to 256x256: 10 colours in a 64x64
        // image scores 1,000,000 + 4,096 = 1,004,096.
        return (long) colors.size() * 100_000L + Math.min(area, 65_536L);
    }

    /**
     * Lower-case hex, 64 characters, the same form as GENERIC_PREVIEW_SHA256.
     */
    private static String sha256(byte[] bytes) throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(bytes);
        StringBuilder value = new StringBuilder(digest.length * 2);
        for (byte item : digest) {
            value.append(String.format("%02x", item & 0xFF));
        }
        return value.toString();
    }


    /**
     * Each folder below ROOT that holds avatar.json becomes a MODEL entry whose id is its path
     * relative to ROOT with forward slashes, e.g. "capes/red".
     */
    private static void scan() {
        ENTRIES.clear();
        // With no ROOT folder the list stays empty until scanPulse adds pulse items.
        if (!Files.isDirectory(ROOT)) return;
        try (Stream<Path> paths = Files.walk(ROOT)) {
            paths.filter(path -> path.getFileName().toString().equals("avatar.json"))
                    .map(Path::getParent)
                    .filter(path -> !path.equals(ROOT))
                    .forEach(directory -> {
                        Path relative = ROOT.relativize(directory);
                        // Backslashes are replaced so ids are the same whatever separator the file
                        // system uses.
                        String source = relative.toString().replace('\\', '/');
                        // Relative paths starting with "." are skipped.
                        if (source.startsWith(".")) {
                            return;
                        }
                        String lower = source.toLowerCase(Locale.ROOT);
                        String rootFolder = lower.contains("/")
                                ? lower.substring(0, lower.indexOf('/'))
                                : lower;
                        // "wings-pack/blue" is kept; "head-cat" and "weapon-x/y" are dropped
                        // unless the top folder is listed in MODEL_OVERRIDES.
                        boolean customModel = MODEL_OVERRIDES.contains(rootFolder)
                                || (!lower.startsWith("head-") && !lower.startsWith("weapon-"));
                        if (!customModel) {
                            return;
                        }
                        Kind kind = Kind.MODEL;
                        String folder = directory.getFileName().toString();
                        String name = cleanName(folder, kind);
                        if (kind == Kind.MODEL) {
                            ENTRIES.add(new Entry(source, name, kind, directory, -1));
                        }
                    });
        } catch (Exception ignored) {
        }
        // Sorted by Kind order, then by lower-case name.
        ENTRIES.sort(Comparator.comparing(Entry::kind)
                .thenComparing(entry -> entry.name().toLowerCase(Locale.ROOT)));
    }

    /**
     * Underscores become spaces and text from the first " - " after position 0 is cut: "Red_Cape -
     * note" becomes "Red Cape".
     */
    private static String cleanName(String raw, Kind kind) {
        String value = raw.replace('_', ' ').trim();
        int note = value.indexOf(" - ");
        return note > 0 ? value.substring(0, note) : value;
    }

    /**
     * Appends to the models from scan() and sorts the whole list again.
     */
    private static void scanPulse() {
        addPulse(Kind.WINGS, "WINGS");
        addPulse(Kind.BODYWEAR, "BODYWEAR");
        addPulse(Kind.PET, "PET");
        addPulse(Kind.HAT, "HAT");
        ENTRIES.sort(Comparator.comparing(Entry::kind)
                .thenComparing(entry -> entry.name().toLowerCase(Locale.ROOT)));
    }

    /**
     * Ids take the form "pulse:wings:82". A hidden item that is currently selected is cleared in
     * the bridge so the slot does not point at an item with no entry.
     */
    private static void addPulse(Kind kind, String category) {
        for (PulseCosmeticBridge.Item item : PulseCosmeticBridge.items(category)) {
            String key = category + ":" + item.id();
            if (PULSE_HIDDEN.contains(key)) {
                if (PulseCosmeticBridge.selected(category) == item.id()) {
                    PulseCosmeticBridge.clear(category);
                }
                continue;
            }
            ENTRIES.add(new Entry("pulse:" + category.toLowerCase(Locale.ROOT) + ":" + item.id(),
                    PULSE_NAMES.getOrDefault(key, cleanPulseName(item.name())), kind, null, item.id()));
        }
    }

    /**
     * Keeps the text after the first " - ", e.g. "12 - Red Wings" becomes "Red Wings"; a null or
     * blank name gets a fixed fallback label.
     */
    private static String cleanPulseName(String raw) {
        if (raw == null || raw.isBlank()) {
            return "Косметика";
        }
        int separator = raw.indexOf(" - ");
        return (separator >= 0 ? raw.substring(separator + 3) : raw).trim();
    }

    /**
     * Throws for MODEL, so callers check kind != MODEL before calling it.
     */
    private static String pulseCategory(Kind kind) {
        return switch (kind) {
            case MODEL -> throw new IllegalArgumentException("Figura models are not Pulse cosmetics");
            case WINGS -> "WINGS";
            case BODYWEAR -> "BODYWEAR";
            case PET -> "PET";
            case HAT -> "HAT";
        };
    }

    /**
     * Joins the parts in index order into one stream, so the zip split into byte chunks reads as
     * one archive; if any part is missing, the ones already opened are closed and IOException is
     * thrown.
     */
    private static InputStream openBundledCatalog() throws IOException {
        List<InputStream> parts = new ArrayList<>(CATALOG_PART_COUNT);
        for (int index = 0; index < CATALOG_PART_COUNT; index++) {
            String resource = CATALOG_RESOURCE_PREFIX
                    + String.format(Locale.ROOT, "%02d", index);
            InputStream part = CosmeticCatalog.class.getResourceAsStream(resource);
            if (part == null) {
                for (InputStream opened : parts) {
                    try {
                        opened.close();
                    } catch (IOException ignored) {
                    }
                }
                throw new IOException("Missing bundled cosmetic catalog part: " + resource);
            }
            parts.add(part);
        }
        return new SequenceInputStream(Collections.enumeration(parts));
    }

    /**
     * Skips all work when the marker already holds CATALOG_VERSION; the marker is written only
     * after every entry is unpacked, so an interrupted run unpacks again on the next start.
     */
    private static void extractBundledCatalog() {
        Path marker = ROOT.resolve(".catalog-version");
        try {
            if (Files.isRegularFile(marker)
                    && Files.readString(marker).trim().equals(CATALOG_VERSION)) {
                return;
            }
            Files.createDirectories(ROOT);
            try (InputStream raw = openBundledCatalog();
                 ZipInputStream zip = new ZipInputStream(raw)) {
                ZipEntry entry;
                while ((entry = zip.getNextEntry()) != null) {
                    // An entry whose normalized path falls outside ROOT, such as "../x", stops the
                    // extraction.
                    Path output = ROOT.resolve(entry.getName()).normalize();
                    if (!output.startsWith(ROOT)) {
                        throw new IllegalStateException("Unsafe cosmetic path");
                    }
                    if (entry.isDirectory()) {
                        Files.createDirectories(output);
                    } else {
                        Files.createDirectories(output.getParent());
                        // Copying from the ZipInputStream reads only the current entry's bytes and
                        // overwrites existing files.
                        Files.copy(zip, output, StandardCopyOption.REPLACE_EXISTING);
                    }
                }
            }
            Files.writeString(marker, CATALOG_VERSION);
        } catch (Exception exception) {
            // The wrapped exception propagates out of initialize(), whose flag is already set.
            throw new IllegalStateException("Unable to extract cosmetic catalog", exception);
        }
    }

    /**
     * Passes the folders of all equipped non-pulse entries to CosmeticBridge at once, or unequips
     * when there are none.
     */
    private static void applyLocalSelection() {
        List<Path> paths = equippedEntries().stream()
                .filter(entry -> !entry.isPulse())
                .map(Entry::directory)
                .toList();
        if (paths.isEmpty()) {
            CosmeticBridge.unequip();
        } else {
            CosmeticBridge.equip(paths);
        }
    }

    private static void addRemoteEntry(List<Entry> result, JsonObject object,
                                       String key, Kind kind) {
        if (!object.has(key) || object.get(key).isJsonNull()) {
            return;
        }
        String id = object.get(key).getAsString();
        ENTRIES.stream()
                .filter(entry -> entry.kind() == kind && entry.id().equals(id))
                .findFirst()
                .ifPresent(result::add);
    }

    /**
     * The JSON file wins over the legacy file; any error, such as a non-string value, leaves
     * EQUIPPED empty.
     */
    private static void readEquippedIds() {
        EQUIPPED.clear();
        try {
            if (Files.isRegularFile(STATE)) {
                JsonObject object = JsonParser.parseString(Files.readString(STATE)).getAsJsonObject();
                for (Kind kind : Kind.values()) {
                    String key = kind.name().toLowerCase(Locale.ROOT);
                    if (object.has(key)) EQUIPPED.put(kind, object.get(key).getAsString());
                }
                // Re-keys the saved ids by the kind of the entry they match and drops ids that no
                // longer exist.
                migrateEquippedKinds();
                return;
            }
            if (Files.isRegularFile(LEGACY_STATE)) {
                String id = Files.readString(LEGACY_STATE).trim();
                // The legacy id is matched against all entries, saved in the new format, and then
                // the old file is deleted.
                ENTRIES.stream()
                        .filter(entry -> entry.id().equals(id))
                        .findFirst()
                        .ifPresent(entry -> EQUIPPED.put(entry.kind(), entry.id()));
                writeState();
                Files.deleteIfExists(LEGACY_STATE);
            }
        } catch (Exception ignored) {
            EQUIPPED.clear();
        }
    }

    /**
     * Writes e.g. {"model":"capes/red"}; an empty EQUIPPED deletes the file instead of writing
     * "{}".
     */
    private static void writeState() throws Exception {
        Files.createDirectories(ROOT);
        JsonObject object = new JsonObject();
        for (Map.Entry<Kind, String> entry : EQUIPPED.entrySet()) {
            object.addProperty(entry.getKey().name().toLowerCase(Locale.ROOT), entry.getValue());
        }
        if (object.size() == 0) {
            Files.deleteIfExists(STATE);
        } else {
            Files.writeString(STATE, object.toString());
        }
    }

    /**
     * Example: {"wings":"capes/red"} where capes/red is a MODEL entry becomes MODEL=capes/red.
     * When two ids map to one kind, the later one in Kind order wins.
     */
    private static void migrateEquippedKinds() {
        EnumMap<Kind, String> migrated = new EnumMap<>(Kind.class);
        for (String id : EQUIPPED.values()) {
            ENTRIES.stream()
                    .filter(entry -> entry.id().equals(id))
                    .findFirst()
                    .ifPresent(entry -> migrated.put(entry.kind(), entry.id()));
        }
        EQUIPPED.clear();
        EQUIPPED.putAll(migrated);
    }

    /**
     * Lower-cases and turns anything outside a-z, 0-9, '_' and '-' into '_': "Capes/Red Cape"
     * becomes "capes_red_cape".
     */
    private static String sanitize(String raw) {
        StringBuilder out = new StringBuilder();
        for (char c : raw.toLowerCase(Locale.ROOT).toCharArray()) {
            boolean asciiLetter = c >= 'a' && c <= 'z';
            boolean digit = c >= '0' && c <= '9';
            out.append(asciiLetter || digit || c == '_' || c == '-' ? c : '_');
        }
        return out.toString();
    }

    /**
     * Finds the box around pixels whose top byte is at least 8 and centres it on a square with
     * padding of 10% of the longer side, at least 2. Example: 40x20 content in a 200x200 image
     * gives padding 4, side 48, offsets 4 and 14.
     */
    private static class_1011 cropTransparentPadding(class_1011 source) {
        int minX = source.method_4307();
        int minY = source.method_4323();
        int maxX = -1;
        int maxY = -1;
        for (int y = 0; y < source.method_4323(); y++) {
            for (int x = 0; x < source.method_4307(); x++) {
                if ((source.method_61940(x, y) >>> 24) >= 8) {
                    minX = Math.min(minX, x);
                    minY = Math.min(minY, y);
                    maxX = Math.max(maxX, x);
                    maxY = Math.max(maxY, y);
                }
            }
        }
        // A fully transparent image keeps maxX at -1 and is returned unchanged.
        if (maxX < minX || maxY < minY) {
            return source;
        }
        int contentWidth = maxX - minX + 1;
        int contentHeight = maxY - minY + 1;
        int padding = Math.max(2, Math.round(Math.max(contentWidth, contentHeight) * 0.10F));
        int side = Math.max(contentWidth, contentHeight) + padding * 2;
        // When the square would not be smaller than both source sides, the source is returned as
        // is.
        if (side >= source.method_4307() && side >= source.method_4323()) {
            return source;
        }
        class_1011 result = new class_1011(side, side, true);
        int offsetX = (side - contentWidth) / 2;
        int offsetY = (side - contentHeight) / 2;
        for (int y = 0; y < contentHeight; y++) {
            for (int x = 0; x < contentWidth; x++) {
                result.method_61941(offsetX + x, offsetY + y,
                        source.method_61940(minX + x, minY + y));
            }
        }
        return result;
    }
}
