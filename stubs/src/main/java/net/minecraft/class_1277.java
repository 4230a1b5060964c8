// Stand-in for Minecraft 1.21.4 class_1277 (SimpleInventory): a fixed number of stacks in a list.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class class_1277 implements class_1263 {
    private final List<class_1799> stacks;

    public class_1277(int size) { this.stacks = new ArrayList<>(Collections.nCopies(size, class_1799.field_8037)); }

    @Override
    public int method_5439() { return stacks.size(); }

    @Override
    public class_1799 method_5438(int slot) { return stacks.get(slot); }

    @Override
    public void method_5447(int slot, class_1799 stack) { stacks.set(slot, stack); }
}
