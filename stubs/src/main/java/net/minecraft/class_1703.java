// Stand-in for Minecraft 1.21.4 class_1703 (ScreenHandler): its slots, sync id and the cursor stack; slot clicks (pickup, swap, quick move, throw; clone does nothing in survival) are applied locally.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_1703 {
    public final List<class_1735> field_7761 = new ArrayList<>();
    public final int field_7763;
    private class_1799 cursorStack = class_1799.field_8037;

    protected class_1703(int syncId) { this.field_7763 = syncId; }

    protected class_1735 addSlot(class_1735 slot) {
        slot.field_7874 = field_7761.size();
        field_7761.add(slot);
        return slot;
    }

    public class_1735 method_7611(int index) { return field_7761.get(index); }

    public class_1799 method_34255() { return cursorStack; }

    public void method_7593(int slotIndex, int button, class_1713 actionType, class_1657 player) {
        // A negative index does nothing here; in Minecraft a pickup click at -999, outside the
        // screen, drops the cursor stack.
        if (slotIndex < 0 || slotIndex >= field_7761.size()) return;
        class_1735 slot = field_7761.get(slotIndex);
        class_1799 inSlot = slot.method_7677();
        switch (actionType) {
            case field_7790 -> {
                if (cursorStack.method_7960()) {
                    if (inSlot.method_7960()) return;
                    int take = button == 0 ? inSlot.method_7947() : (inSlot.method_7947() + 1) / 2;
                    cursorStack = inSlot.method_46651(take);
                    // Pickup here checks neither canTakeItems nor canInsert, so the craft result
                    // and armor slots take any stack, unlike Minecraft's slots, which refuse some.
                    slot.method_7673(inSlot.method_46651(inSlot.method_7947() - take));
                } else if (inSlot.method_7960() || class_1799.method_31577(inSlot, cursorStack)) {
                    int room = cursorStack.method_7914() - inSlot.method_7947();
                    int put = Math.min(room, button == 0 ? cursorStack.method_7947() : 1);
                    slot.method_7673(cursorStack.method_46651(inSlot.method_7947() + put));
                    cursorStack = cursorStack.method_46651(cursorStack.method_7947() - put);
                } else {
                    slot.method_7673(cursorStack);
                    cursorStack = inSlot;
                }
            }
            case field_7791 -> {
                class_1661 inventory = player.method_31548();
                slot.method_7673(inventory.method_5438(button));
                inventory.method_5447(button, inSlot);
            }
            case field_7794 -> {
                if (!inSlot.method_7960()) slot.method_7673(moveInto(inSlot, quickMoveTargets(slot)));
            }
            // Clone (the middle click) fills the cursor only for a creative player; the player here is in survival.
            case field_7796 -> {
            }
            // Throws one (button 0) or the whole stack in front of the player, where the server drops it.
            case field_7795 -> {
                if (!cursorStack.method_7960() || inSlot.method_7960()) return;
                int count = button == 0 ? 1 : inSlot.method_7947();
                slot.method_7673(inSlot.method_46651(inSlot.method_7947() - count));
                ((class_638) player.method_37908()).method_53875(new class_1542(player.method_37908(), player.method_23317(), player.method_23320() - 0.3, player.method_23321(), inSlot.method_46651(count)));
            }
        }
    }

    // Slots of the other inventory; class_1723 splits the player inventory itself.
    protected List<class_1735> quickMoveTargets(class_1735 from) {
        List<class_1735> targets = new ArrayList<>();
        for (class_1735 slot : field_7761) if (slot.field_7871 != from.field_7871) targets.add(slot);
        return targets;
    }

    // Fills matching stacks first, then empty slots; returns what is left.
    private static class_1799 moveInto(class_1799 stack, List<class_1735> targets) {
        int left = stack.method_7947();
        for (int pass = 0; pass < 2 && left > 0; pass++) {
            for (class_1735 target : targets) {
                class_1799 there = target.method_7677();
                if (left <= 0 || (pass == 0) == there.method_7960() || pass == 0 && !class_1799.method_31577(there, stack)) continue;
                int put = Math.min(left, stack.method_7914() - there.method_7947());
                if (put <= 0) continue;
                target.method_7673(stack.method_46651(there.method_7947() + put));
                left -= put;
            }
        }
        return stack.method_46651(left);
    }
}
