/*
 * Keeps the servers listed by RemoteConfig fixed in the class_641 list. Removing one whose address
 * matches, ignoring case, is cancelled, and so is any swap that touches an index below the
 * auto-server count. Both guards stand down while AutoServerSync.isSyncing is set, so the sync
 * itself can change those entries.
 */
package fun.quasaza.mixins.minecraft.client.option;

import fun.quasaza.systems.network.AutoServerSync;
import fun.quasaza.systems.network.RemoteConfig;

import net.minecraft.class_641;
import net.minecraft.class_642;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_641.class)
public class AutoServerListMixin {
    @Inject(method = "method_2983", at = @At("HEAD"), cancellable = true)
    private void quasaza$keepAutoServer(class_642 server, CallbackInfo callback) {
        if (AutoServerSync.isSyncing) return;

        for (RemoteConfig.AutoServer auto : RemoteConfig.getInstance().getAutoServers()) {
            if (auto.address().equalsIgnoreCase(server.field_3761)) {
                callback.cancel();
                return;
            }
        }
    }

    // Auto servers occupy the first entries of the list
    @Inject(method = "method_2985", at = @At("HEAD"), cancellable = true)
    private void quasaza$lockAutoServerSwap(int first, int second, CallbackInfo callback) {
        if (AutoServerSync.isSyncing) return;

        int autoCount = RemoteConfig.getInstance().getAutoServers().size();
        // With two auto servers, swapping 1 and 4 is blocked because 1 < 2, while swapping 2 and 4
        // goes through.
        if (first < autoCount || second < autoCount) {
            callback.cancel();
        }
    }
}
