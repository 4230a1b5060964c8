// Stand-in for Minecraft 1.21.4 class_9013 (ReadableScoreboardScore): a score value, shown through a number format.
package net.minecraft;

public interface class_9013 {
    int method_55397();

    /**
     * The given format is always used; Minecraft uses the score's own format when it has one and
     * falls back to this.
     */
    static class_5250 method_55398(class_9013 score, class_9022 format) { return format.format(score.method_55397()); }
}
