// Stand-in for the embedded avatar runtime that CosmeticBridge loads by reflection: keeps what is equipped, renders nothing.
package fun.wounsee.cosmetic.bridge;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.loader.api.FabricLoader;

public final class EnoughCosmeticBridge {
    private static volatile List<Path> equipped = List.of();
    private static final Map<UUID, List<Path>> REMOTE = new ConcurrentHashMap<>();

    private EnoughCosmeticBridge() {}

    public static Path avatarsDirectory() { return FabricLoader.getInstance().getGameDir().resolve("avatars"); }
    public static Path equippedAvatar() { List<Path> current = equipped; return current.isEmpty() ? null : current.get(0); }
    public static void equip(Path avatar) { equipped = List.of(avatar); }
    public static void equipComposite(List<Path> avatars) { equipped = List.copyOf(avatars); }
    public static void equipRemote(UUID player, List<Path> avatars) { REMOTE.put(player, List.copyOf(avatars)); }
    public static void clearRemote(UUID player) { REMOTE.remove(player); }
    public static void reload() {}
    public static void unequip() { equipped = List.of(); }
}
