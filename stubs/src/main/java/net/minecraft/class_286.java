// Stand-in for Minecraft 1.21.4 class_286 (BufferRenderer, intermediary name): only the members this project calls; drawing does nothing, but a textured draw names its texture in the client's drawn list.
package net.minecraft;

import com.mojang.blaze3d.systems.RenderSystem;
import java.util.List;

public class class_286 {
    public static void method_43433(class_9801 buffer) {
        String pass = "texture " + RenderSystem.getShaderTextureId(0);
        List<String> drawn = class_310.method_1551().drawn;
        if (buffer.textured && RenderSystem.getShaderTextureId(0) != null && !drawn.contains(pass)) drawn.add(pass);
    }
}
