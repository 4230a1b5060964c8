/*
 * Immutable account record; offline builds one whose uuid follows from the name and whose creation
 * time is the current time.
 */
package fun.quasaza.systems.accounts;

import java.util.UUID;

public record AccountProfile(String name, UUID uuid, long createdAt) {
    public static AccountProfile offline(String name) {
        return new AccountProfile(name, AccountSessionManager.offlineUuid(name), System.currentTimeMillis());
    }
}
