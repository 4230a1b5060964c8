// Stand-in for Mojang's GlStateManager: only the members this project calls.
package com.mojang.blaze3d.platform;

public class GlStateManager {
}
