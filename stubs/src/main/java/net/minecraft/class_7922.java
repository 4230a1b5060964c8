// Stand-in for Minecraft 1.21.4 class_7922 (DefaultedRegistry): unknown ids give the default value.
package net.minecraft;

public class class_7922<T> extends class_2378<T> {
    private final class_2960 defaultId;

    public class_7922(class_2960 id, class_2960 defaultId) {
        super(id);
        this.defaultId = defaultId;
    }

    @Override
    public T method_63535(class_2960 valueId) {
        T value = super.method_63535(valueId);
        return value != null ? value : super.method_63535(defaultId);
    }

    @Override
    public class_2960 method_10221(T value) {
        class_2960 valueId = super.method_10221(value);
        return valueId != null ? valueId : defaultId;
    }
}
