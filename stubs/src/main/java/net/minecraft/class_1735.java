// Stand-in for Minecraft 1.21.4 class_1735 (Slot): one inventory index shown at x/y in a screen handler; field_7874 is its index in the handler.
package net.minecraft;

public class class_1735 {
    public final class_1263 field_7871;
    private final int index;
    public int field_7874;
    public final int field_7873;
    public final int field_7872;

    public class_1735(class_1263 inventory, int index, int x, int y) {
        this.field_7871 = inventory;
        this.index = index;
        this.field_7873 = x;
        this.field_7872 = y;
    }

    public class_1799 method_7677() { return field_7871.method_5438(index); }
    public boolean method_7681() { return !method_7677().method_7960(); }
    /**
     * Takes any stack, with no canInsert check and no per-slot max count, unlike Minecraft's Slot.
     */
    public void method_7673(class_1799 stack) { field_7871.method_5447(index, stack); }
    public int method_34266() { return index; }
}
