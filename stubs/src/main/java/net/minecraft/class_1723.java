// Stand-in for Minecraft 1.21.4 class_1723 (PlayerScreenHandler): 0 craft result, 1-4 craft grid, 5-8 armor (head first), 9-35 main, 36-44 hotbar, 45 offhand.
package net.minecraft;

import java.util.List;

public class class_1723 extends class_1703 {
    public class_1723(class_1661 inventory) {
        super(0);
        class_1277 crafting = new class_1277(5);
        addSlot(new class_1735(crafting, 0, 154, 28));
        for (int i = 0; i < 4; i++) addSlot(new class_1735(crafting, i + 1, 98 + i % 2 * 18, 18 + i / 2 * 18));
        for (int i = 0; i < 4; i++) addSlot(new class_1735(inventory, 39 - i, 8, 8 + i * 18));
        for (int i = 0; i < 27; i++) addSlot(new class_1735(inventory, i + 9, 8 + i % 9 * 18, 84 + i / 9 * 18));
        for (int i = 0; i < 9; i++) addSlot(new class_1735(inventory, i, 8 + i * 18, 142));
        addSlot(new class_1735(inventory, 40, 77, 62));
    }

    @Override
    protected List<class_1735> quickMoveTargets(class_1735 from) {
        int id = from.field_7874;
        // Armor is never routed to its armor slot here, unlike Minecraft, which first moves a
        // shift-clicked piece into its empty armor slot.
        if (id >= 9 && id < 36) return field_7761.subList(36, 45);
        if (id >= 36 && id < 45) return field_7761.subList(9, 36);
        return field_7761.subList(9, 45);
    }
}
