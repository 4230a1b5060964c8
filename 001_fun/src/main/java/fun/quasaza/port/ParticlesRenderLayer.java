/*
 * Creates one render layer per resource id on first request and reuses it afterwards. Layers are
 * kept in a concurrent map keyed by id, so each id yields the same layer object on every later
 * call.
 */
package fun.quasaza.port;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_1921;
import net.minecraft.class_290;
import net.minecraft.class_293;
import net.minecraft.class_2960;
import net.minecraft.class_4668;
import net.minecraft.class_9851;

public final class ParticlesRenderLayer {
    /**
     * ConcurrentHashMap.computeIfAbsent runs the builder atomically, so concurrent callers asking
     * for the same id still get a single layer.
     */
    private static final Map<class_2960, class_1921> CACHE = new ConcurrentHashMap<>();

    private ParticlesRenderLayer() {
    }

    public static class_1921 resolve(class_2960 id) {
        // The id serves twice: its string form names the layer, and it is passed into the
        // class_4668.class_4683 set on the builder; the buffer size is 1024.
        return CACHE.computeIfAbsent(id, key -> class_1921.method_24049(
                key.toString(),
                class_290.field_1575,
                class_293.class_5596.field_27382,
                1024,
                false,
                true,
                class_1921.class_4688.method_23598()
                        .method_34577(new class_4668.class_4683(key, class_9851.field_52395, false))
                        .method_34578(class_4668.field_53128)
                        .method_23615(class_4668.field_21370)
                        .method_23603(class_4668.field_21345)
                        .method_23604(class_4668.field_21348)
                        .method_23616(class_4668.field_21350)
                        .method_23617(false)
        ));
    }
}
