// Stand-in for Minecraft 1.21.4 class_3726 (ShapeContext): the entity a shape is queried for.
package net.minecraft;

public class class_3726 {
    final class_1297 entity;

    private class_3726(class_1297 entity) { this.entity = entity; }

    public static class_3726 method_16195(class_1297 entity) { return new class_3726(entity); }
}
