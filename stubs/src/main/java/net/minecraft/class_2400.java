// Stand-in for Minecraft 1.21.4 class_2400 (SimpleParticleType): a particle type with no options, known by its id.
package net.minecraft;

public class class_2400 implements class_2394 {
    private final class_2960 id;

    public class_2400(class_2960 id) { this.id = id; }

    @Override
    public String toString() { return id.toString(); }
}
