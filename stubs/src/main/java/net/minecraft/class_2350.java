// Stand-in for Minecraft 1.21.4 class_2350 (Direction): the six faces with their axis, id, name and unit vector.
package net.minecraft;

public enum class_2350 {
    field_11033("down", class_2351.field_11052, 0, -1, 0),
    field_11036("up", class_2351.field_11052, 0, 1, 0),
    field_11043("north", class_2351.field_11051, 0, 0, -1),
    field_11035("south", class_2351.field_11051, 0, 0, 1),
    field_11039("west", class_2351.field_11048, -1, 0, 0),
    field_11034("east", class_2351.field_11048, 1, 0, 0);

    private final String name;
    private final class_2351 axis;
    private final class_2382 vector;

    class_2350(String name, class_2351 axis, int x, int y, int z) {
        this.name = name;
        this.axis = axis;
        this.vector = new class_2382(x, y, z);
    }

    public static class_2350 method_10143(int id) { return values()[Math.abs(id % values().length)]; }
    public int method_10146() { return ordinal(); }
    public String method_10151() { return name; }
    public class_2351 method_10166() { return axis; }
    public class_2382 method_62675() { return vector; }

    public enum class_2351 {
        field_11048, field_11052, field_11051
    }
}
