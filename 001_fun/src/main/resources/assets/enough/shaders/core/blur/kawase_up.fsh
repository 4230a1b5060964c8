#version 150

// Dual Kawase upsample: four taps on the axes two Offsets away and four diagonal ones at twice their weight;
// Resolution is one texel of the source.
uniform sampler2D Sampler0;
uniform vec2 Resolution;
uniform float Offset;

in vec2 texCoord;

out vec4 fragColor;

void main() {
    vec2 d = Resolution * Offset;
    vec4 sum = texture(Sampler0, texCoord + vec2(-2.0 * d.x, 0.0));
    sum += texture(Sampler0, texCoord + vec2(2.0 * d.x, 0.0));
    sum += texture(Sampler0, texCoord + vec2(0.0, -2.0 * d.y));
    sum += texture(Sampler0, texCoord + vec2(0.0, 2.0 * d.y));
    sum += texture(Sampler0, texCoord + vec2(-d.x, d.y)) * 2.0;
    sum += texture(Sampler0, texCoord + vec2(d.x, d.y)) * 2.0;
    sum += texture(Sampler0, texCoord + vec2(d.x, -d.y)) * 2.0;
    sum += texture(Sampler0, texCoord + vec2(-d.x, -d.y)) * 2.0;
    fragColor = vec4((sum / 12.0).rgb, 1.0);
}
