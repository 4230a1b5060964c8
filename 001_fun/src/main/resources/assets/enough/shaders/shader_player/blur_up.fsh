#version 150

// Dual-filter upsample: eight taps around the texel, spread by Offset half source texels.
uniform sampler2D CurrentInput;
uniform vec2 HalfPixel;
uniform float Offset;

in vec2 texCoord;

out vec4 fragColor;

void main() {
    vec2 h = HalfPixel * Offset;
    vec4 sum = texture(CurrentInput, texCoord + vec2(-h.x * 2.0, 0.0));
    sum += texture(CurrentInput, texCoord + vec2(h.x * 2.0, 0.0));
    sum += texture(CurrentInput, texCoord + vec2(0.0, -h.y * 2.0));
    sum += texture(CurrentInput, texCoord + vec2(0.0, h.y * 2.0));
    sum += texture(CurrentInput, texCoord + vec2(-h.x, h.y)) * 2.0;
    sum += texture(CurrentInput, texCoord + vec2(h.x, h.y)) * 2.0;
    sum += texture(CurrentInput, texCoord + vec2(h.x, -h.y)) * 2.0;
    sum += texture(CurrentInput, texCoord + vec2(-h.x, -h.y)) * 2.0;
    fragColor = sum / 12.0;
}
