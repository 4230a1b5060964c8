// Stand-in for Minecraft 1.21.4 class_320 (Session): the signed-in user's name, id, token and account type.
package net.minecraft;

import java.util.Optional;
import java.util.UUID;

public class class_320 {
    private final String username;
    private final UUID uuid;
    private final String accessToken;
    private final Optional<String> xuid;
    private final Optional<String> clientId;
    private final class_321 accountType;

    public class_320(String username, UUID uuid, String accessToken, Optional<String> xuid, Optional<String> clientId, class_321 accountType) {
        this.username = username;
        this.uuid = uuid;
        this.accessToken = accessToken;
        this.xuid = xuid;
        this.clientId = clientId;
        this.accountType = accountType;
    }

    public String method_1676() { return username; }

    public UUID method_44717() { return uuid; }

    /**
     * There is one account type only, whereas Minecraft's Session.AccountType has several.
     */
    public enum class_321 { field_1990 }
}
