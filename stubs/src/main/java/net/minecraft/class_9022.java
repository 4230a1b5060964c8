// Stand-in for Minecraft 1.21.4 class_9022 (NumberFormat): turns a score into text.
package net.minecraft;

public interface class_9022 {
    class_5250 format(int number);
}
