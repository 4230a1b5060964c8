// Stand-in for Minecraft 1.21.4 class_1044 (AbstractTexture, intermediary name): only the members this project calls; the GL id comes from GlStateManager's counter.
package net.minecraft;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;

public class class_1044 implements AutoCloseable {
    protected int glId = -1;
    protected boolean bilinear;
    protected boolean mipmap;

    public int method_4624() {
        if (glId == -1) glId = GlStateManager._genTexture();
        return glId;
    }

    public void method_23207() { RenderSystem.bindTexture(method_4624()); }

    public void method_4527(boolean bilinear, boolean mipmap) {
        this.bilinear = bilinear;
        this.mipmap = mipmap;
    }

    /**
     * Only forgets the id, while AbstractTexture's close also deletes the GL texture.
     */
    @Override
    public void close() { glId = -1; }
}
