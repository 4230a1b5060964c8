// Stand-in for Minecraft 1.21.4 class_266 (ScoreboardObjective): a named objective with a display name and an optional number format.
package net.minecraft;

public class class_266 {
    private final String name;
    private final class_2561 displayName;
    private final class_9022 numberFormat;

    public class_266(String name, class_2561 displayName, class_9022 numberFormat) {
        this.name = name;
        this.displayName = displayName;
        this.numberFormat = numberFormat;
    }

    public String method_1113() { return name; }

    public class_2561 method_1114() { return displayName; }

    public class_9022 method_55380(class_9022 fallback) { return numberFormat != null ? numberFormat : fallback; }
}
