/*
 * Switches the running client between the session it had at first and offline accounts, and
 * remembers the choice. The first time switchTo runs, it captures the client's current session and
 * key object. It then either puts those back, when the profile matches the captured name and uuid,
 * or builds a new class_320 from the profile's name and uuid with an empty string and empty
 * optionals. apply installs the session through MinecraftClientAccessor and then asks RemoteConfig
 * for an immediate sync. restoreLastSelected reads the stored name and switches to the saved
 * account that matches it.
 */
package fun.quasaza.systems.accounts;

import fun.quasaza.mixins.accessors.MinecraftClientAccessor;
import fun.quasaza.systems.network.RemoteConfig;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.class_310;
import net.minecraft.class_320;
import net.minecraft.class_7853;

public final class AccountSessionManager {
    /**
     * Set once by captureOriginal and never cleared, so any later switch can return to the session
     * the client had before the first switch made through this class.
     */
    private static class_320 originalSession;
    private static class_7853 originalProfileKeys;

    private AccountSessionManager() {
    }

    public static void switchTo(AccountProfile profile) {
        class_310 client = class_310.method_1551();
        if (client == null || profile == null) return;

        // Has to run before isOriginal, which compares against the captured session.
        captureOriginal(client);
        if (isOriginal(profile)) {
            apply(client, originalSession, originalProfileKeys);
            AccountRepository.saveSelected(profile.name());
            return;
        }
        class_320 session = new class_320(
                profile.name(),
                profile.uuid(),
                "",
                Optional.empty(),
                Optional.empty(),
                class_320.class_321.field_1990
        );
        apply(client, session, class_7853.field_40800);
        AccountRepository.saveSelected(profile.name());
    }

    public static void restoreLastSelected() {
        String selectedName = AccountRepository.selectedName();
        if (selectedName.isBlank()) return;

        List<AccountProfile> accounts = AccountRepository.load();
        for (AccountProfile account : accounts) {
            if (account.name().equalsIgnoreCase(selectedName)) {
                switchTo(account);
                return;
            }
        }

        // No saved account matches, so the stale selection is cleared instead of being tried again
        // next time.
        AccountRepository.saveSelected(null);
    }

    public static UUID offlineUuid(String name) {
        // The same name always gives the same name-based uuid, and the input is case-sensitive, so
        // Abc and abc get different uuids.
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    private static void captureOriginal(class_310 client) {
        if (originalSession != null) return;
        originalSession = client.method_1548();
        originalProfileKeys = client.method_43590();
    }

    private static boolean isOriginal(AccountProfile profile) {
        // The name match ignores case but the uuid must be equal; a captured session without a
        // uuid never counts as original.
        return originalSession != null
                && originalSession.method_1676().equalsIgnoreCase(profile.name())
                && originalSession.method_44717() != null
                && originalSession.method_44717().equals(profile.uuid());
    }

    private static void apply(class_310 client, class_320 session, class_7853 profileKeys) {
        MinecraftClientAccessor accessor = (MinecraftClientAccessor) client;
        accessor.enough$setSession(session);
        // A null key object is replaced with field_40800, so apply never sets null.
        accessor.enough$setProfileKeys(profileKeys == null ? class_7853.field_40800 : profileKeys);
        // Called after both setters, so it runs with the new session already in place.
        RemoteConfig.getInstance().requestImmediateSync();
    }
}
