// Stand-in for Minecraft 1.21.4 class_2398 (ParticleTypes): the particle types this project names.
package net.minecraft;

public class class_2398 {
    public static final class_2400 field_11205 = new class_2400(class_2960.method_60655("minecraft", "crit"));
}
