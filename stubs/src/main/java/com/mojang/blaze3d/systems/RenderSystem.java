// Stand-in for Mojang's RenderSystem: only the members this project calls.
package com.mojang.blaze3d.systems;

public class RenderSystem {
}
