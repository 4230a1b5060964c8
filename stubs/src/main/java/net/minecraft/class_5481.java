// Stand-in for Minecraft 1.21.4 class_5481 (OrderedText): styled code points handed one by one to a visitor.
package net.minecraft;

@FunctionalInterface
public interface class_5481 {
    boolean accept(class_5224 visitor);

    @FunctionalInterface
    interface class_5224 {
        boolean accept(int index, class_2583 style, int codePoint);
    }
}
