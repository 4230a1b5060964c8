#version 150

// Dual-filter downsample: the centre and four diagonal taps half a source texel away.
uniform sampler2D CurrentInput;
// The mask's depth, bound on every pass; the silhouette is taken from the mask's alpha.
uniform sampler2D DepthTexture;
uniform vec2 HalfPixel;
// 1 on the pass that reads the mask itself: its colours become a white silhouette.
uniform int FirstPass;

in vec2 texCoord;

out vec4 fragColor;

vec4 tap(vec2 uv) {
    vec4 color = texture(CurrentInput, uv);
    return FirstPass == 1 ? vec4(1.0, 1.0, 1.0, color.a) : color;
}

void main() {
    vec4 sum = tap(texCoord) * 4.0;
    sum += tap(texCoord - HalfPixel);
    sum += tap(texCoord + HalfPixel);
    sum += tap(texCoord + vec2(HalfPixel.x, -HalfPixel.y));
    sum += tap(texCoord - vec2(HalfPixel.x, -HalfPixel.y));
    fragColor = sum / 8.0;
}
