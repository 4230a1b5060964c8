// Stand-in for Minecraft 1.21.4 class_1792 (Item): stack size, durability and use action; its id is the one class_1802 registered it under.
package net.minecraft;

public class class_1792 {
    private final int maxCount;
    private final int maxDamage;
    private final class_1839 useAction;

    public class_1792(int maxCount, int maxDamage, class_1839 useAction) {
        this.maxCount = maxCount;
        this.maxDamage = maxDamage;
        this.useAction = useAction;
    }

    int maxCount() { return maxCount; }
    int maxDamage() { return maxDamage; }

    public class_6880.class_6883<class_1792> method_40131() { return class_7923.field_41178.entryOf(this); }

    public class_2561 method_63680() {
        class_2960 id = class_7923.field_41178.method_10221(this);
        return class_2561.method_43471("item." + id.toString().replace(':', '.').replace('/', '.'));
    }

    public class_1799 method_7854() { return new class_1799(this); }

    public class_1839 method_7853(class_1799 stack) { return useAction; }

    @Override
    public String toString() { return String.valueOf(class_7923.field_41178.method_10221(this)); }
}
