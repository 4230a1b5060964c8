// Stand-in for Minecraft 1.21.4 class_1661 (PlayerInventory): 36 main stacks (0-8 hotbar), 4 armor (36-39, feet first) and the offhand (40).
package net.minecraft;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class class_1661 implements class_1263 {
    public final List<class_1799> field_7547 = new ArrayList<>(Collections.nCopies(36, class_1799.field_8037));
    public final List<class_1799> field_7548 = new ArrayList<>(Collections.nCopies(4, class_1799.field_8037));
    public final List<class_1799> field_7544 = new ArrayList<>(Collections.nCopies(1, class_1799.field_8037));
    public int field_7545;

    public class_1799 method_7391() { return field_7545 >= 0 && field_7545 < 9 ? field_7547.get(field_7545) : class_1799.field_8037; }

    @Override
    public int method_5439() { return 41; }

    /**
     * Slots past 40 throw here; Minecraft returns the empty stack, and its setStack ignores them.
     */
    @Override
    public class_1799 method_5438(int slot) { return listFor(slot).get(indexIn(slot)); }

    @Override
    public void method_5447(int slot, class_1799 stack) { listFor(slot).set(indexIn(slot), stack); }

    private List<class_1799> listFor(int slot) { return slot < 36 ? field_7547 : slot < 40 ? field_7548 : field_7544; }

    private static int indexIn(int slot) { return slot < 36 ? slot : slot < 40 ? slot - 36 : slot - 40; }
}
