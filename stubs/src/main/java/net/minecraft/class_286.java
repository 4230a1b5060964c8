// Stand-in for Minecraft 1.21.4 class_286 (BufferRenderer, intermediary name): only the members this project calls; drawing draws nothing, but each draw is named in the client's drawn list (what, how many vertices), and a textured draw its texture.
package net.minecraft;

import com.mojang.blaze3d.systems.RenderSystem;
import java.util.List;

public class class_286 {
    public static void method_43433(class_9801 buffer) {
        List<String> drawn = class_310.method_1551().drawn;
        drawn.add(buffer.toString());
        String pass = "texture " + RenderSystem.getShaderTextureId(0);
        if (buffer.textured && RenderSystem.getShaderTextureId(0) != null && !drawn.contains(pass)) drawn.add(pass);
    }
}
