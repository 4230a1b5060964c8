/*
 * Merges the auto servers sent by RemoteConfig into the multiplayer server list. apply copies the
 * input on the calling thread and queues applyOnClient on the client thread. applyOnClient
 * rebuilds the list with the current auto servers first, in the order given, followed by user
 * entries that were not auto servers in the previous reply. Addresses are compared without regard
 * to case, and appliedAddresses carries the set of applied addresses from one call to the next.
 */
package fun.quasaza.systems.network;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.minecraft.class_310;
import net.minecraft.class_500;
import net.minecraft.class_641;
import net.minecraft.class_642;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Puts the backend's auto servers at the top of the multiplayer list, in order. Entries that were
 * auto servers in an earlier reply of this session but are no longer sent are removed.
 */
public final class AutoServerSync {
    private static final Logger LOGGER = LoggerFactory.getLogger("cryem/AutoServers");
    /**
     * Set only around this class's own list edits, so AutoServerListMixin lets them through.
     */
    public static volatile boolean isSyncing;
    /**
     * Addresses applied last time, lowercased. Touched only on the client thread.
     */
    private static Set<String> appliedAddresses = new HashSet<>();

    private AutoServerSync() {
    }

    /**
     * Called from RemoteConfig's background thread; the edit itself runs on the client thread.
     */
    public static void apply(List<RemoteConfig.AutoServer> servers) {
        class_310 client = class_310.method_1551();
        if (client == null || servers == null) return;
        // The copy keeps later changes by the caller out of the queued edit. List.copyOf throws
        // NullPointerException on a null element, and it does so here on the calling thread.
        List<RemoteConfig.AutoServer> copy = List.copyOf(servers);
        client.execute(() -> applyOnClient(client, copy));
    }

    private static void applyOnClient(class_310 client, List<RemoteConfig.AutoServer> servers) {
        // An open multiplayer screen keeps its own list and saves it later, so that list is edited
        // instead of a second copy that the screen would overwrite.
        class_641 list;
        // When the open screen is a class_500 that already holds a list, that list is edited in
        // place.
        if (client.field_1755 instanceof class_500 screen && screen.method_2529() != null) {
            list = screen.method_2529();
        } else {
            // With no such screen, a fresh list is created and filled by method_2981 before it is
            // edited.
            list = new class_641(client);
            list.method_2981();
        }
        Set<String> current = new HashSet<>();
        // Locale.ROOT keeps the lowercasing independent of the default locale, so the same address
        // always produces the same key.
        for (RemoteConfig.AutoServer server : servers) current.add(server.address().toLowerCase(Locale.ROOT));

        // The flag is raised before the first edit, and the finally block clears it even when the
        // rebuild throws.
        isSyncing = true;
        try {
            List<class_642> kept = new ArrayList<>();
            List<class_642> existingAuto = new ArrayList<>();
            for (int i = 0; i < list.method_2984(); i++) {
                class_642 info = list.method_2982(i);
                // A missing address becomes the empty string, so such an entry is kept unless the
                // empty string was itself applied as an auto server.
                String address = info.field_3761 == null ? "" : info.field_3761.toLowerCase(Locale.ROOT);
                // Every entry falls into one of three groups. Addresses in this reply are reused
                // below, addresses applied last time but no longer sent are dropped, and all other
                // entries are kept. Several entries with the same current address all land in
                // existingAuto.
                if (current.contains(address)) existingAuto.add(info);
                else if (!appliedAddresses.contains(address)) kept.add(info);
            }
            while (list.method_2984() > 0) list.method_2983(list.method_2982(list.method_2984() - 1));
            for (RemoteConfig.AutoServer server : servers) {
                // An entry the user already has keeps its object (and its cached icon) but takes
                // the backend's name.
                class_642 info = existingAuto.stream()
                        .filter(e -> server.address().equalsIgnoreCase(e.field_3761))
                        .findFirst()
                        .orElse(null);
                if (info == null) info = new class_642(server.name(), server.address(), class_642.class_8678.field_45613);
                else existingAuto.remove(info);
                info.field_3752 = server.name();
                list.method_2988(info, false);
            }
            for (class_642 info : kept) list.method_2988(info, false);
            list.method_2987();
            // The set is replaced only after a successful rebuild. If the rebuild throws, the
            // previous set stays, and the next call still recognises the auto servers from before.
            appliedAddresses = current;
        } catch (Exception e) {
            LOGGER.warn("Failed to apply auto servers", e);
        } finally {
            isSyncing = false;
        }
    }
}
