/*
 * Stores saved accounts, the selected name and liked names in one pretty-printed JSON file under
 * the config directory. Every public read parses the whole file again through readData. Every save
 * first reads the file, replaces only its own part and writes the whole object back, so the other
 * parts survive. The save methods are synchronized on the class, so two saves cannot interleave
 * their read-modify-write; the load methods are not synchronized. Names pass through isValidName
 * on both load and save.
 */
package fun.quasaza.systems.accounts;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.loader.api.FabricLoader;

public final class AccountRepository {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Resolved when the class loads; the quasaza directory is created on the first write, not
     * here.
     */
    private static final Path FILE = FabricLoader.getInstance().getConfigDir().resolve("quasaza").resolve("accounts.json");

    private AccountRepository() {
    }

    /**
     * Null entries and invalid names are dropped. A missing uuid becomes the offline uuid of the
     * name, and a createdAt of zero or less becomes the current time. These filled-in values are
     * not written back, so they are recomputed on every load. With stored times 500, 0 and 200,
     * the result is ordered 200, 500, then the entry that was 0 and now holds the current time.
     */
    public static List<AccountProfile> load() {
        AccountData data = readData();
        List<AccountProfile> out = new ArrayList<>();
        for (StoredAccount account : data.accounts) {
            if (account == null || !isValidName(account.name)) continue;
            UUID uuid = account.uuid == null ? AccountSessionManager.offlineUuid(account.name) : account.uuid;
            long createdAt = account.createdAt <= 0L ? System.currentTimeMillis() : account.createdAt;
            out.add(new AccountProfile(account.name, uuid, createdAt));
        }
        out.sort(Comparator.comparingLong(AccountProfile::createdAt));
        return out;
    }

    /**
     * Replaces the whole accounts list but keeps selectedName and likedNames from the file; null
     * or invalid entries are skipped, so the stored list can be shorter than the argument.
     */
    public static synchronized void save(List<AccountProfile> accounts) {
        AccountData data = readData();
        data.accounts = new ArrayList<>();
        for (AccountProfile account : accounts) {
            if (account == null || !isValidName(account.name())) continue;
            StoredAccount stored = new StoredAccount();
            stored.name = account.name();
            stored.uuid = account.uuid();
            stored.createdAt = account.createdAt();
            data.accounts.add(stored);
        }
        writeData(data);
    }

    /**
     * Returns an empty string, never null, when nothing valid is stored, so callers can test it
     * with isBlank.
     */
    public static String selectedName() {
        String selected = readData().selectedName;
        return isValidName(selected) ? selected : "";
    }

    public static synchronized void saveSelected(String name) {
        AccountData data = readData();
        // A null or invalid name clears the selection by storing null.
        data.selectedName = isValidName(name) ? name : null;
        writeData(data);
    }

    /**
     * Each valid name is lowercased into an insertion-ordered set, so stored entries Abc and ABC
     * collapse into one abc.
     */
    public static Set<String> loadLikedNames() {
        AccountData data = readData();
        Set<String> liked = new LinkedHashSet<>();
        for (String name : data.likedNames) {
            if (isValidName(name)) {
                liked.add(normalize(name));
            }
        }
        return liked;
    }

    /**
     * Names are lowercased but not deduplicated here, so Abc and abc are both written as abc and
     * collapse only on the next loadLikedNames.
     */
    public static synchronized void saveLikedNames(Collection<String> names) {
        AccountData data = readData();
        data.likedNames = new ArrayList<>();
        if (names != null) {
            for (String name : names) {
                if (isValidName(name)) {
                    data.likedNames.add(normalize(name));
                }
            }
        }
        writeData(data);
    }

    public static boolean isValidName(String name) {
        // Three to sixteen ASCII letters, digits or underscores; ab fails on length and a-b fails
        // on the hyphen.
        return name != null && name.matches("[A-Za-z0-9_]{3,16}");
    }

    /**
     * Compares case-insensitively through normalize, where a null name on either side is compared
     * as the empty string.
     */
    public static boolean containsName(List<AccountProfile> accounts, String name) {
        String normalized = normalize(name);
        for (AccountProfile account : accounts) {
            if (normalize(account.name()).equals(normalized)) {
                return true;
            }
        }
        return false;
    }

    private static String normalize(String value) {
        return value == null ? "" : value.toLowerCase(Locale.ROOT);
    }

    /**
     * A missing file, an I/O error or malformed JSON all give empty data. An unreadable file is
     * first copied aside, so the next write does not replace its only copy.
     */
    private static AccountData readData() {
        // Without a file, the defaults are returned and no backup is made.
        if (!Files.exists(FILE)) {
            return new AccountData();
        }

        try (Reader reader = Files.newBufferedReader(FILE)) {
            AccountData data = GSON.fromJson(reader, AccountData.class);
            // A file holding only JSON null parses to null, and lists can come back null; both
            // cases are replaced so callers can iterate without checks.
            if (data == null) return new AccountData();
            if (data.accounts == null) data.accounts = new ArrayList<>();
            if (data.likedNames == null) data.likedNames = new ArrayList<>();
            return data;
        } catch (IOException | JsonSyntaxException ignored) {
            try {
                // The copy overwrites any earlier .bak, so only the most recent unreadable file is
                // kept.
                Files.copy(FILE, FILE.resolveSibling(FILE.getFileName() + ".bak"), StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException copyIgnored) {
                // Nothing more can be kept.
            }
            return new AccountData();
        }
    }

    /**
     * I/O failures are swallowed here, so callers of the save methods cannot tell whether the data
     * reached disk.
     */
    private static void writeData(AccountData data) {
        try {
            Files.createDirectories(FILE.getParent());
            try (Writer writer = Files.newBufferedWriter(FILE)) {
                GSON.toJson(data, writer);
            }
        } catch (IOException ignored) {
        }
    }

    /**
     * Shape of the whole file; the SerializedName values fix the JSON keys, so renaming these
     * fields does not change the file format.
     */
    private static final class AccountData {
        @SerializedName("accounts")
        private List<StoredAccount> accounts = new ArrayList<>();

        @SerializedName("selectedName")
        private String selectedName;

        @SerializedName("likedNames")
        private List<String> likedNames = new ArrayList<>();
    }

    /**
     * One stored account; createdAt is 0 when the key is absent, and load treats that as missing.
     */
    private static final class StoredAccount {
        @SerializedName("name")
        private String name;

        @SerializedName("uuid")
        private UUID uuid;

        @SerializedName("createdAt")
        private long createdAt;
    }
}
