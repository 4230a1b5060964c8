// Stand-in for Minecraft 1.21.4 class_1071 (PlayerSkinProvider): no skin server is reachable here, so a profile's skin lookup finds none.
package net.minecraft;

import com.mojang.authlib.GameProfile;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;

public class class_1071 {
    public CompletableFuture<Optional<class_8685>> method_52863(GameProfile profile) {
        return CompletableFuture.completedFuture(Optional.empty());
    }
}
