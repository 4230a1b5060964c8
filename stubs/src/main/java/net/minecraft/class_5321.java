// Stand-in for Minecraft 1.21.4 class_5321 (RegistryKey): the id of a registry plus the id of a value in it.
package net.minecraft;

public class class_5321<T> {
    private final class_2960 registry;
    private final class_2960 value;

    /**
     * Each call makes a new key, so equal ids give unequal keys; Minecraft interns its keys.
     */
    public class_5321(class_2960 registry, class_2960 value) {
        this.registry = registry;
        this.value = value;
    }

    public class_2960 method_29177() { return value; }
}
