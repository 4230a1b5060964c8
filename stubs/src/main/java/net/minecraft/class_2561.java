// Stand-in for Minecraft 1.21.4 class_2561 (Text): a content, a style and sibling texts.
package net.minecraft;

import java.util.List;

public interface class_2561 extends class_5348 {
    class_7417 method_10851();

    class_2583 method_10866();

    List<class_2561> method_10855();

    class_5250 method_27661();

    class_5481 method_30937();

    @Override
    String getString();

    static class_5250 method_43470(String string) { return new class_5250(new class_5250.Literal(string)); }

    static class_5250 method_43471(String key) { return new class_5250(new class_2588(key, new Object[0])); }

    static class_5250 method_43473() { return method_43470(""); }
}
