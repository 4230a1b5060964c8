// Stand-in for Minecraft 1.21.4 class_638 (ClientWorld): the entities the client knows (by id) and their tick, its dimension, time properties and scoreboard; sounds go to the client's sound manager.
package net.minecraft;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;
import java.util.function.Predicate;

public class class_638 extends class_1937 {
    private final class_5321<class_1937> dimension;
    private final class_5271 properties = new class_5271();
    private final Map<Integer, class_1297> entities = new LinkedHashMap<>();
    private final class_269 scoreboard = new class_269();
    private final class_5455 registryManager = new class_5455();
    private final class_8109 damageSources = new class_8109();

    public class_638(class_2960 dimension) { this.dimension = new class_5321<>(class_2960.method_60655("minecraft", "dimension"), dimension); }

    public class_5321<class_1937> method_27983() { return dimension; }
    public class_269 method_8428() { return scoreboard; }
    public class_8109 method_48963() { return damageSources; }

    @Override
    public class_5455 method_30349() { return registryManager; }

    public void method_53875(class_1297 entity) { entities.put(entity.method_5628(), entity); }

    public void method_2945(int entityId, class_1297.class_5529 reason) {
        class_1297 entity = entities.remove(entityId);
        if (entity != null) entity.method_5650(reason);
    }

    public class_1297 method_8469(int id) { return entities.get(id); }

    // The world's entity tick: each living entity's base tick (the local player's among them).
    public void method_18116() {
        // Only living entities are ticked here, and only with their base tick; Minecraft's world
        // gives every entity that is not removed its full tick.
        for (class_1297 entity : entities.values()) if (entity instanceof class_1309 living) living.method_5670();
    }

    public Iterable<class_1297> method_18112() { return entities.values(); }

    public List<class_742> method_18456() {
        List<class_742> players = new ArrayList<>();
        for (class_1297 e : entities.values()) if (e instanceof class_742 p) players.add(p);
        return players;
    }

    public List<class_1297> method_8333(class_1297 except, class_238 box, Predicate<? super class_1297> predicate) {
        List<class_1297> found = new ArrayList<>();
        for (class_1297 e : entities.values()) if (e != except && e.method_5829().method_994(box) && predicate.test(e)) found.add(e);
        return found;
    }

    // No light engine runs here: open sky everywhere and no block light.
    public int method_8314(class_1944 type, class_2338 pos) { return type == class_1944.field_9284 ? 15 : 0; }

    // Plains sky blue, dimmed by the sun angle of the time of day.
    public int method_23777(class_243 cameraPos, float tickDelta) {
        double day = (properties.method_217() / 24000.0 - 0.25) % 1.0;
        if (day < 0) day += 1.0;
        double angle = (day * 2.0 + (0.5 - Math.cos(day * Math.PI) / 2.0)) / 3.0;
        double light = Math.max(0.0, Math.min(1.0, Math.cos(angle * Math.PI * 2.0) * 2.0 + 0.5));
        int r = (int) (0x78 * light), g = (int) (0xA7 * light), b = (int) (0xFF * light);
        return r << 16 | g << 8 | b;
    }

    public void method_43128(class_1657 source, double x, double y, double z, class_3414 sound, class_3419 category, float volume, float pitch) {
        if (source == class_310.method_1551().field_1724) method_43207(x, y, z, sound, category, volume, pitch, false, ThreadLocalRandom.current().nextLong());
    }

    public void method_8486(double x, double y, double z, class_3414 sound, class_3419 category, float volume, float pitch, boolean useDistance) {
        // useDistance has no effect here; in Minecraft a sound with it set that is more than ten
        // blocks from the camera is delayed by its distance.
        method_43207(x, y, z, sound, category, volume, pitch, useDistance, ThreadLocalRandom.current().nextLong());
    }

    private void method_43207(double x, double y, double z, class_3414 sound, class_3419 category, float volume, float pitch, boolean useDistance, long seed) {
        class_310.method_1551().method_1483().method_4873(new class_1109(sound, category, volume, pitch, seed, x, y, z));
    }

    public static class class_5271 {
        private long field_24438;
        private long field_24439;

        public long method_217() { return field_24439; }
    }
}
