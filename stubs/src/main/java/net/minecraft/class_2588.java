// Stand-in for Minecraft 1.21.4 class_2588 (TranslatableTextContent): a translation key and its arguments; with no language loaded it reads as its key.
package net.minecraft;

public class class_2588 implements class_7417 {
    private final String key;
    private final Object[] args;

    public class_2588(String key, Object[] args) {
        this.key = key;
        this.args = args;
    }

    public String method_11022() { return key; }

    @Override
    public String asString() { return key; }
}
