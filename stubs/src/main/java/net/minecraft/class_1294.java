// Stand-in for Minecraft 1.21.4 class_1294 (StatusEffects): the effects this project names, each registered under its id.
package net.minecraft;

public class class_1294 {
    public static final class_6880<class_1291> field_5904 = register("speed", class_4081.field_18271);
    public static final class_6880<class_1291> field_5910 = register("strength", class_4081.field_18271);
    public static final class_6880<class_1291> field_5924 = register("regeneration", class_4081.field_18271);
    public static final class_6880<class_1291> field_5918 = register("fire_resistance", class_4081.field_18271);
    public static final class_6880<class_1291> field_5919 = register("blindness", class_4081.field_18272);
    public static final class_6880<class_1291> field_5925 = register("night_vision", class_4081.field_18271);
    public static final class_6880<class_1291> field_5898 = register("absorption", class_4081.field_18271);
    public static final class_6880<class_1291> field_38092 = register("darkness", class_4081.field_18272);

    private static class_6880<class_1291> register(String path, class_4081 category) {
        return class_7923.field_41174.register(class_2960.method_60655("minecraft", path), new class_1291(category));
    }
}
