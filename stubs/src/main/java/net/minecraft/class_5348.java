// Stand-in for Minecraft 1.21.4 class_5348 (StringVisitable): styled string parts that can be visited in order.
package net.minecraft;

import java.util.Optional;

public interface class_5348 {
    <T> Optional<T> method_27658(class_5245<T> visitor, class_2583 style);

    default String getString() {
        StringBuilder out = new StringBuilder();
        method_27658((style, part) -> { out.append(part); return Optional.empty(); }, class_2583.field_24360);
        return out.toString();
    }

    static class_5348 method_29430(String string) {
        return new class_5348() {
            @Override
            public <T> Optional<T> method_27658(class_5245<T> visitor, class_2583 style) { return visitor.accept(style, string); }
        };
    }

    @FunctionalInterface
    interface class_5245<T> {
        Optional<T> accept(class_2583 style, String asString);
    }
}
