// Stand-in for Minecraft 1.21.4 class_8143 (EntityDamageS2CPacket): the damaged entity's id and the id of the entity that caused it.
package net.minecraft;

/**
 * Minecraft's packet also carries the damage type, the direct source's id and the source position.
 */
public record class_8143(int comp_1267, int comp_1269) implements class_2596 {
}
