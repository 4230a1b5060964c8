// Stand-in for Minecraft 1.21.4 class_5250 (MutableText): a text whose style and siblings can be changed.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public class class_5250 implements class_2561 {
    private final class_7417 content;
    private final List<class_2561> siblings = new ArrayList<>();
    private class_2583 style = class_2583.field_24360;

    class_5250(class_7417 content) {
        this.content = content;
    }

    @Override
    public class_7417 method_10851() { return content; }

    @Override
    public class_2583 method_10866() { return style; }

    @Override
    public List<class_2561> method_10855() { return siblings; }

    public class_5250 method_10852(class_2561 sibling) {
        siblings.add(sibling);
        return this;
    }

    public class_5250 method_10862(class_2583 style) {
        this.style = style;
        return this;
    }

    public class_5250 method_27692(class_124 formatting) {
        this.style = style.method_36139(formatting.colorValue());
        return this;
    }

    @Override
    public class_5250 method_27661() {
        class_5250 copy = new class_5250(content).method_10862(style);
        copy.siblings.addAll(siblings);
        return copy;
    }

    @Override
    public <T> Optional<T> method_27658(class_5348.class_5245<T> visitor, class_2583 parentStyle) {
        class_2583 own = style.withParent(parentStyle);
        Optional<T> result = visitor.accept(own, content.asString());
        for (int i = 0; result.isEmpty() && i < siblings.size(); i++) result = siblings.get(i).method_27658(visitor, own);
        return result;
    }

    @Override
    public String getString() {
        StringBuilder out = new StringBuilder(content.asString());
        for (class_2561 sibling : siblings) out.append(sibling.getString());
        return out.toString();
    }

    @Override
    public class_5481 method_30937() {
        return visitor -> method_27658((partStyle, part) -> {
            for (int i = 0; i < part.length(); ) {
                int codePoint = part.codePointAt(i);
                if (!visitor.accept(i, partStyle, codePoint)) return Optional.of(Boolean.FALSE);
                i += Character.charCount(codePoint);
            }
            return Optional.empty();
        }, class_2583.field_24360).isEmpty();
    }

    @Override
    public String toString() { return getString(); }

    record Literal(String string) implements class_7417 {
        @Override
        public String asString() { return string; }
    }
}
