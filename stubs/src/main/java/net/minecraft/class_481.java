// Stand-in for Minecraft 1.21.4 class_481 (creative inventory screen, intermediary name): only its creative slot, which CreativeSlotAccessor targets.
package net.minecraft;

public class class_481 {
    /** A creative-tab slot wrapping a real inventory slot (field_2898). */
    static class class_484 extends class_1735 {
        final class_1735 field_2898;

        class_484(class_1735 slot) {
            super(slot.field_7871, slot.method_34266(), slot.field_7873, slot.field_7872);
            this.field_2898 = slot;
        }
    }
}
