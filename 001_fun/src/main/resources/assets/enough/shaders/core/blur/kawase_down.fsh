#version 150

// Dual Kawase downsample: the centre and four diagonal taps Offset source texels away; Resolution is one texel.
uniform sampler2D Sampler0;
uniform vec2 Resolution;
uniform float Offset;

in vec2 texCoord;

out vec4 fragColor;

void main() {
    vec2 d = Resolution * Offset;
    vec4 sum = texture(Sampler0, texCoord) * 4.0;
    sum += texture(Sampler0, texCoord - d);
    sum += texture(Sampler0, texCoord + d);
    sum += texture(Sampler0, texCoord + vec2(d.x, -d.y));
    sum += texture(Sampler0, texCoord - vec2(d.x, -d.y));
    fragColor = vec4((sum / 8.0).rgb, 1.0);
}
