// Stand-in for Minecraft 1.21.4 class_4597 (VertexConsumerProvider, intermediary name): only the members this project calls; each layer drawn is named in the client's drawn list.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

public interface class_4597 {
    class_4588 getBuffer(class_1921 layer);

    static class_4598 method_22991(class_9799 allocator) { return new class_4598(allocator); }

    class class_4598 implements class_4597 {
        private final class_9799 allocator;
        private final Map<class_1921, class_287> pending = new LinkedHashMap<>();

        protected class_4598(class_9799 allocator) { this.allocator = allocator; }

        @Override
        public class_4588 getBuffer(class_1921 layer) {
            return pending.computeIfAbsent(layer, key -> {
                class_287 buffer = new class_287(allocator, key.drawMode(), key.format());
                buffer.name = key.toString();
                return buffer;
            });
        }

        public void method_22993() {
            pending.forEach((layer, buffer) -> {
                class_9801 built = buffer.method_60794();
                if (built == null) return;
                layer.method_23516();
                class_286.method_43433(built);
            });
            pending.clear();
        }
    }
}
