// Stand-in for Minecraft 1.21.4 class_290 (VertexFormats, intermediary name): only the members this project calls.
package net.minecraft;

public class class_290 {
    /**
     * Each format here is empty, with no vertex elements.
     */
    public static final class_293 field_1575 = new class_293();
    public static final class_293 field_1576 = new class_293();
    public static final class_293 field_1577 = new class_293();
    public static final class_293 field_1585 = new class_293();
    public static final class_293 field_1592 = new class_293();
}
