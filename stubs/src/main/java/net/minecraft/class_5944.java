// Stand-in for Minecraft 1.21.4 class_5944 (ShaderProgram, intermediary name): only the members this project calls; holds its uniforms by name and draws nothing.
package net.minecraft;

import java.util.Map;

public class class_5944 {
    private Map<String, class_284> field_53841;

    public class_5944(Map<String, class_284> uniformsByName) { this.field_53841 = uniformsByName; }

    public class_284 method_34582(String name) { return field_53841.get(name); }
}
