// Stand-in for Minecraft 1.21.4 class_1060 (TextureManager, intermediary name): only the members this project calls; unregistered ids load from the class path (once; a missing one is said and stays blank).
package net.minecraft;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class class_1060 {
    private final Map<class_2960, class_1044> textures = new HashMap<>();

    public void method_4616(class_2960 id, class_1044 texture) {
        class_1044 previous = textures.put(id, texture);
        if (previous != null && previous != texture) previous.close();
    }

    public class_1044 method_4619(class_2960 id) { return textures.computeIfAbsent(id, class_1060::load); }

    private static class_1044 load(class_2960 id) {
        String name = id.toString();
        int colon = name.indexOf(':');
        // Read straight from the class path, while Minecraft goes through the resource manager and
        // shows its missing texture when a load fails.
        try (InputStream in = class_1060.class.getResourceAsStream("/assets/" + name.substring(0, colon) + "/" + name.substring(colon + 1))) {
            if (in != null) return new class_1043(class_1011.method_4309(in));
            System.out.println("Failed to load texture: " + id);
        } catch (IOException e) {
            System.err.println("Failed to load texture " + id + ": " + e.getMessage());
        }
        return new class_1044();
    }

    public void method_4615(class_2960 id) {
        class_1044 texture = textures.remove(id);
        if (texture != null) texture.close();
    }
}
