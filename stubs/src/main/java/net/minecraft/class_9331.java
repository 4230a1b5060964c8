// Stand-in for Minecraft 1.21.4 class_9331 (ComponentType, intermediary name): a data component type known by its id.
package net.minecraft;

public class class_9331<T> {
    private final String id;

    public class_9331(String id) { this.id = id; }

    @Override
    public String toString() { return id; }
}
