// Stand-in for Minecraft 1.21.4 class_1304 (EquipmentSlot): the hands and the four armor slots.
package net.minecraft;

public enum class_1304 {
    field_6173(-1), field_6171(-1), field_6166(0), field_6172(1), field_6174(2), field_6169(3);

    private final int armorIndex;

    class_1304(int armorIndex) { this.armorIndex = armorIndex; }

    int armorIndex() { return armorIndex; }
}
