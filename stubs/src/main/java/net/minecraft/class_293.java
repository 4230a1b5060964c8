// Stand-in for Minecraft 1.21.4 class_293 (VertexFormat, intermediary name): only the members this project calls.
package net.minecraft;

public class class_293 {
    public enum class_5596 {
        field_27377, field_27379, field_27380, field_27381, field_27382, field_29344, field_29345
    }
}
