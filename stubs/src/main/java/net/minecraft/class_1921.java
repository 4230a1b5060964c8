// Stand-in for Minecraft 1.21.4 class_1921 (RenderLayer, intermediary name): only the members this project calls; a layer holds its settings and draws nothing; drawing it sets up its phases.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_1921 {
    private final String name;
    private final class_293 format;
    private final class_293.class_5596 drawMode;
    private final int bufferSize;
    private final boolean hasCrumbling;
    private final boolean translucent;
    private final class_4688 parameters;

    protected class_1921(String name, class_293 format, class_293.class_5596 drawMode, int bufferSize, boolean hasCrumbling, boolean translucent, class_4688 parameters) {
        this.name = name;
        this.format = format;
        this.drawMode = drawMode;
        this.bufferSize = bufferSize;
        this.hasCrumbling = hasCrumbling;
        this.translucent = translucent;
        this.parameters = parameters;
    }

    public static class_1921 method_24049(String name, class_293 format, class_293.class_5596 drawMode, int bufferSize, boolean hasCrumbling, boolean translucent, class_4688 parameters) {
        return new class_1921(name, format, drawMode, bufferSize, hasCrumbling, translucent, parameters);
    }

    public static class_1921 method_23578(class_2960 texture) { return textured("entity_cutout", texture, false); }

    public static class_1921 method_23580(class_2960 texture) { return textured("entity_translucent", texture, true); }

    public static class_1921 method_62277(class_2960 texture) { return textured("gui_textured", texture, true); }

    private static class_1921 textured(String name, class_2960 texture, boolean translucent) {
        class_4688 parameters = class_4688.method_23598().method_34577(new class_4668.class_4683(texture, class_9851.field_52395, false)).method_23617(false);
        return new class_1921(name, null, class_293.class_5596.field_27382, 0, false, translucent, parameters);
    }

    public void method_23516() { parameters.phases.forEach(class_4668::method_23516); }

    class_293.class_5596 drawMode() { return drawMode; }

    class_293 format() { return format; }

    @Override
    public String toString() { return name; }

    public static class class_4688 {
        private final List<class_4668> phases;
        private final boolean outline;

        private class_4688(List<class_4668> phases, boolean outline) {
            this.phases = phases;
            this.outline = outline;
        }

        public static class_4689 method_23598() { return new class_4689(); }

        public static class class_4689 {
            private final List<class_4668> phases = new ArrayList<>();

            private class_4689 add(class_4668 phase) { phases.add(phase); return this; }

            public class_4689 method_34577(class_4668.class_4683 texture) { return add(texture); }
            public class_4689 method_34578(class_4668.class_5942 program) { return add(program); }
            public class_4689 method_23615(class_4668 transparency) { return add(transparency); }
            public class_4689 method_23603(class_4668 phase) { return add(phase); }
            public class_4689 method_23604(class_4668 phase) { return add(phase); }
            public class_4689 method_23616(class_4668 phase) { return add(phase); }

            public class_4688 method_23617(boolean outline) { return new class_4688(List.copyOf(phases), outline); }
        }
    }
}
