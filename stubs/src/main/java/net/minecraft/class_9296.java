// Stand-in for Minecraft 1.21.4 class_9296 (ProfileComponent): a head's owner as name, id and properties. No profile service is reachable here, so resolving gives it back as it is.
package net.minecraft;

import com.mojang.authlib.properties.PropertyMap;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

public class class_9296 {
    final Optional<String> name;
    private final Optional<UUID> id;
    private final PropertyMap properties;

    public class_9296(Optional<String> name, Optional<UUID> id, PropertyMap properties) {
        this.name = name;
        this.id = id;
        this.properties = properties;
    }

    public CompletableFuture<class_9296> method_57507() { return CompletableFuture.completedFuture(this); }
}
