// Stand-in for Minecraft 1.21.4 class_10142 (ShaderProgramKeys, intermediary name): only the members this project calls.
package net.minecraft;

public class class_10142 {
    public static final class_10156 field_53876 = core("position_color", class_290.field_1576);
    public static final class_10156 field_53879 = core("position_tex", class_290.field_1585);
    public static final class_10156 field_53880 = core("position_tex_color", class_290.field_1575);

    private static class_10156 core(String name, class_293 format) {
        return new class_10156(class_2960.method_60655("minecraft", "core/" + name), format, class_10149.field_53930);
    }
}
