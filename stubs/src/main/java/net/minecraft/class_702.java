// Stand-in for Minecraft 1.21.4 class_702 (ParticleManager): the live particles and emitters, ticked with the client.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

public class class_702 {
    private final List<class_703> particles = new ArrayList<>();
    private final List<Emitter> emitters = new ArrayList<>();

    public class_703 method_3056(class_2394 parameters, double x, double y, double z, double velocityX, double velocityY, double velocityZ) {
        // The parameters are ignored here and every particle is a plain one; Minecraft's method
        // builds it with the factory registered for the particle type and gives null when there is
        // none.
        class_703 particle = new class_703(x, y, z, velocityX, velocityY, velocityZ);
        particles.add(particle);
        return particle;
    }

    // A 4x4x4 burst of dust over the broken block.
    public void method_3046(class_2338 pos, class_2680 state) {
        if (state.method_26215()) return;
        for (int i = 0; i < 4; i++) for (int j = 0; j < 4; j++) for (int k = 0; k < 4; k++) {
            double dx = (i + 0.5) / 4.0, dy = (j + 0.5) / 4.0, dz = (k + 0.5) / 4.0;
            particles.add(new class_703(pos.method_10263() + dx, pos.method_10264() + dy, pos.method_10260() + dz, dx - 0.5, dy - 0.5, dz - 0.5));
        }
    }

    public void method_3061(class_1297 entity, class_2394 parameters) { method_3051(entity, parameters, 3); }

    public void method_3051(class_1297 entity, class_2394 parameters, int maxAge) { emitters.add(new Emitter(entity, parameters, maxAge)); }

    // One tick: each emitter sprays up to 16 particles around its entity, then every particle moves and the expired ones go.
    public void method_3057() {
        ThreadLocalRandom random = ThreadLocalRandom.current();
        emitters.removeIf(e -> {
            for (int i = 0; i < 16; i++) {
                double dx = random.nextDouble(-1.0, 1.0), dy = random.nextDouble(-1.0, 1.0), dz = random.nextDouble(-1.0, 1.0);
                if (dx * dx + dy * dy + dz * dz > 1.0) continue;
                class_1297 entity = e.entity;
                method_3056(e.parameters, entity.method_23317() + dx * entity.method_17681() / 4.0, entity.method_23318() + entity.method_17682() / 2.0 + dy * entity.method_17682() / 4.0,
                        entity.method_23321() + dz * entity.method_17681() / 4.0, dx, dy + 0.2, dz);
            }
            return ++e.age >= e.maxAge;
        });
        particles.forEach(class_703::method_3070);
        particles.removeIf(p -> !p.method_3086());
    }

    // The world frame's particle pass: nothing is drawn, the live particles are counted in the client's drawn list.
    public void render() { if (!particles.isEmpty()) class_310.method_1551().drawn.add("particles " + particles.size()); }

    private static final class Emitter {
        final class_1297 entity;
        final class_2394 parameters;
        final int maxAge;
        int age;

        Emitter(class_1297 entity, class_2394 parameters, int maxAge) {
            this.entity = entity;
            this.parameters = parameters;
            this.maxAge = maxAge;
        }
    }
}
