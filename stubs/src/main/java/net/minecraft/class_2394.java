// Stand-in for Minecraft 1.21.4 class_2394 (ParticleEffect): a particle to spawn.
package net.minecraft;

public interface class_2394 {
}
