// Stand-in for Minecraft 1.21.4 class_1959 (Biome): its precipitation kinds (none, rain, snow), named by their lower-case names.
package net.minecraft;

public class class_1959 {
    public enum class_1963 {
        field_9384("none"), field_9382("rain"), field_9383("snow");

        private final String name;

        class_1963(String name) { this.name = name; }

        @Override
        public String toString() { return name; }
    }
}
