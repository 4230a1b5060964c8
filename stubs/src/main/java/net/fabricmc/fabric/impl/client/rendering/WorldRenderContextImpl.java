// Stand-in for Fabric API's WorldRenderContextImpl: the world render context the world renderer hands its events.
package net.fabricmc.fabric.impl.client.rendering;

import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;
import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_4604;
import net.minecraft.class_9779;

public record WorldRenderContextImpl(class_4587 matrixStack, class_9779 tickCounter, class_4184 camera, class_4597 consumers, class_4604 frustum)
        implements WorldRenderContext {
}
