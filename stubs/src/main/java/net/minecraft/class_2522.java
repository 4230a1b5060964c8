// Stand-in for Minecraft 1.21.4 class_2522 (StringNbtReader): parses the SNBT that class_2487 writes (compounds, lists, quoted strings, ints).
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_2522 {
    private final String text;
    private int pos;

    private class_2522(String text) { this.text = text; }

    public static class_2487 method_10718(String snbt) {
        class_2522 reader = new class_2522(snbt);
        if (!(reader.value() instanceof class_2487 compound)) throw new IllegalArgumentException("Expected a compound: " + snbt);
        reader.skip();
        if (reader.pos != snbt.length()) throw new IllegalArgumentException("Trailing data in " + snbt);
        return compound;
    }

    private Object value() {
        skip();
        char c = peek();
        if (c == '{') {
            class_2487 compound = new class_2487();
            pos++;
            while (skipPeek() != '}') {
                String key = skipPeek() == '"' ? string() : bare();
                expect(':');
                compound.put(key, value());
                if (skipPeek() == ',') pos++;
            }
            pos++;
            return compound;
        }
        if (c == '[') {
            List<Object> list = new ArrayList<>();
            pos++;
            while (skipPeek() != ']') {
                list.add(value());
                if (skipPeek() == ',') pos++;
            }
            pos++;
            return list;
        }
        if (c == '"') return string();
        // A bare value must be an int here, so the things Minecraft's reader also takes throw:
        // suffixed numbers such as 1b or 2.5d, true or false, and unquoted words, which it reads
        // as strings, throw NumberFormatException, and single-quoted strings throw
        // IllegalArgumentException.
        return Integer.parseInt(bare());
    }

    private String string() {
        StringBuilder out = new StringBuilder();
        pos++;
        for (char c; (c = peek()) != '"'; pos++) {
            if (c == '\\') c = text.charAt(++pos);
            out.append(c);
        }
        pos++;
        return out.toString();
    }

    private String bare() {
        int start = pos;
        while (pos < text.length() && (Character.isLetterOrDigit(text.charAt(pos)) || "._+-".indexOf(text.charAt(pos)) >= 0)) pos++;
        if (start == pos) throw new IllegalArgumentException("Unexpected character at " + pos + " in " + text);
        return text.substring(start, pos);
    }

    private void expect(char c) {
        if (skipPeek() != c) throw new IllegalArgumentException("Expected '" + c + "' at " + pos + " in " + text);
        pos++;
    }

    private char skipPeek() {
        skip();
        return peek();
    }

    private char peek() {
        if (pos >= text.length()) throw new IllegalArgumentException("Unexpected end of " + text);
        return text.charAt(pos);
    }

    private void skip() { while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) pos++; }
}
