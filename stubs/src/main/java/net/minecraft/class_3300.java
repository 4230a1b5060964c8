// Stand-in for Minecraft 1.21.4 class_3300 (ResourceManager): resources are assets/<namespace>/<path> on the class path.
package net.minecraft;

import java.net.URL;
import java.util.Optional;

public class class_3300 {
    public Optional<class_3298> method_14486(class_2960 id) {
        // Searches only the class path, unlike Minecraft, which looks through the enabled resource
        // packs.
        URL url = class_3300.class.getClassLoader().getResource("assets/" + id.method_12836() + "/" + id.method_12832());
        return Optional.ofNullable(url).map(class_3298::new);
    }
}
