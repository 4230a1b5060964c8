// Stand-in for Minecraft 1.21.4 class_2960 (Identifier): a namespace and a path, written "namespace:path".
package net.minecraft;

public class class_2960 {
    private final String namespace;
    private final String path;

    private class_2960(String namespace, String path) {
        this.namespace = namespace;
        this.path = path;
    }

    public static class_2960 method_60655(String namespace, String path) {
        // Invalid text throws IllegalArgumentException here, whereas Minecraft's Identifier throws
        // its own InvalidIdentifierException.
        if (!valid(namespace, "_-.") || !valid(path, "_-./")) throw new IllegalArgumentException("Non [a-z0-9_.-] character in identifier: " + namespace + ":" + path);
        return new class_2960(namespace, path);
    }

    // "path" alone means the minecraft namespace; invalid text gives null.
    public static class_2960 method_12829(String id) {
        int colon = id.indexOf(':');
        String namespace = colon >= 0 ? id.substring(0, colon) : "minecraft";
        String path = colon >= 0 ? id.substring(colon + 1) : id;
        if (namespace.isEmpty()) namespace = "minecraft";
        return valid(namespace, "_-.") && valid(path, "_-./") ? new class_2960(namespace, path) : null;
    }

    private static boolean valid(String part, String extra) {
        for (int i = 0; i < part.length(); i++) {
            char c = part.charAt(i);
            if (!(c >= 'a' && c <= 'z' || c >= '0' && c <= '9' || extra.indexOf(c) >= 0)) return false;
        }
        return true;
    }

    public String method_12836() { return namespace; }

    public String method_12832() { return path; }

    @Override
    public String toString() { return namespace + ":" + path; }

    @Override
    public boolean equals(Object o) { return o instanceof class_2960 id && namespace.equals(id.namespace) && path.equals(id.path); }

    @Override
    public int hashCode() { return 31 * namespace.hashCode() + path.hashCode(); }
}
