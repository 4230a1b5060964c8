#version 150

// Pass 0 (composeMode 0) writes the trail: the previous trail drifting up and fading, plus the mask's silhouette.
// Pass 1 tints the trail with baseColor outside the silhouette, for blending onto the target.
uniform sampler2D MaskTexture;
uniform sampler2D TrailTexture;
uniform float time;
uniform vec4 baseColor;
uniform float effectAlpha;
// The mask size in pixels.
uniform vec2 resolution;
// 1 takes the colour from the mask instead of baseColor.
uniform int useTextureColor;
// 1 seeds the trail from the silhouette's edge only.
uniform int outlineOnly;
uniform int composeMode;

in vec2 texCoord;

out vec4 fragColor;

void main() {
    vec4 mask = texture(MaskTexture, texCoord);
    if (composeMode == 0) {
        float seed = mask.a;
        if (outlineOnly == 1) seed = abs(seed - texture(MaskTexture, texCoord + 2.0 / resolution).a);
        vec2 drift = vec2(sin(time * 2.0 + texCoord.y * 20.0) * 1.5, -3.0) / resolution;
        float trail = texture(TrailTexture, texCoord + drift).a * 0.95;
        fragColor = vec4(1.0, 1.0, 1.0, max(seed, trail));
    } else {
        vec3 color = useTextureColor == 1 ? mask.rgb : baseColor.rgb;
        fragColor = vec4(color, texture(TrailTexture, texCoord).a * (1.0 - mask.a) * baseColor.a * effectAlpha);
    }
}
