package fun.quasaza.systems.modules.modules.utils;

import fun.quasaza.mixins.accessors.CreativeSlotAccessor;
import fun.quasaza.systems.modules.Module;
import fun.quasaza.systems.modules.api.Category;
import fun.quasaza.systems.modules.api.Register;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.class_1661;
import net.minecraft.class_1735;

@Register(
        name = "Lock Slot",
        id = "lock_slot",
        description = "Блокирует слоты от перемещения и выброса (СКМ по слоту)",
        category = Category.UTILS
)
public class LockSlot extends Module {

    private static LockSlot INSTANCE;

    public LockSlot() {
        INSTANCE = this;
    }

    public static LockSlot getInstance() {
        return INSTANCE;
    }

    /**
     * This set holds player inventory indices, not screen indices. It survives disabling the
     * module; isLocked simply ignores it while the module is disabled.
     */
    private final Set<Integer> lockedSlots = new HashSet<>();

    /** Принимает именно индекс инвентаря игрока, а не индекс экрана. */
    public boolean isLocked(int inventoryIndex) {
        return isEnabled() && lockedSlots.contains(inventoryIndex);
    }

    /** Переключает блокировку слота независимо от состояния модуля. */
    public void toggleLock(int inventoryIndex) {
        if (lockedSlots.contains(inventoryIndex)) {
            lockedSlots.remove(inventoryIndex);
        } else {
            lockedSlots.add(inventoryIndex);
        }
    }

    /**
     * Корректно достает реальный индекс игрока из слота.
     * Поддерживает работу не только в обычных контейнерах, но и в Креативном Инвентаре (где слота другие id).
     */
    public int getTruePlayerSlotIndex(class_1735 slot) {
        // A return of -1 means the slot does not belong to the player's class_1661 inventory.
        if (slot == null) return -1;
        // если это Креативный слот, достаем оригинальный через @Accessor
        if (slot instanceof CreativeSlotAccessor accessor) {
            class_1735 realSlot = accessor.getRealSlot();
            // For a creative wrapper, only the wrapped slot is checked. If that slot is null or
            // foreign, the else-if is skipped and -1 is returned.
            if (realSlot != null && realSlot.field_7871 instanceof class_1661) {
                return realSlot.method_34266();
            }
        }
        // обычный игровой слот
        else if (slot.field_7871 instanceof class_1661) {
            return slot.method_34266();
        }

        return -1;
    }
}
