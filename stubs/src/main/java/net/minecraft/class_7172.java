// Stand-in for Minecraft 1.21.4 class_7172 (SimpleOption): one named option value of GameOptions.
package net.minecraft;

public class class_7172<T> {
    private final String key;
    private T value;

    public class_7172(String key, T defaultValue) {
        this.key = key;
        this.value = defaultValue;
    }

    public T method_41753() { return value; }

    /**
     * Any value is kept here; Minecraft's option checks it against its range or choices and runs
     * its change callback.
     */
    public void method_41748(T value) { this.value = value; }

    String key() { return key; }

    @SuppressWarnings({"unchecked", "rawtypes"})
    void parse(String text) {
        if (value instanceof Boolean) value = (T) Boolean.valueOf(text);
        else if (value instanceof Integer) value = (T) Integer.valueOf(text);
        else if (value instanceof Double) value = (T) Double.valueOf(text);
        else if (value instanceof Enum<?> e) value = (T) Enum.valueOf((Class) e.getDeclaringClass(), text);
    }
}
