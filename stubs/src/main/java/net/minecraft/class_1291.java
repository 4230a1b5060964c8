// Stand-in for Minecraft 1.21.4 class_1291 (StatusEffect): its category; name and translation key come from the id class_1294 registered it under.
package net.minecraft;

public class class_1291 {
    private final class_4081 category;

    public class_1291(class_4081 category) { this.category = category; }

    public class_4081 method_18792() { return category; }

    public String method_5567() { return "effect." + class_7923.field_41174.method_10221(this).toString().replace(':', '.'); }

    public class_2561 method_5560() { return class_2561.method_43471(method_5567()); }
}
