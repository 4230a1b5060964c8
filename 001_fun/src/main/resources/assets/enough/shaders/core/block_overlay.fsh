#version 150

// The block overlay's procedural fill in TintColor, faded by the vertex alpha. Mode: 2 Web, 3 Plasma, 4 Aurora,
// 5 Stars, 6 Snow, 7 Glow, 8 Caustic, 9 Clouds.
uniform float Time;
uniform int Mode;
uniform vec4 TintColor;

in vec2 texCoord;
in vec4 vertexColor;

out vec4 fragColor;

float hash(vec2 p) {
    return fract(sin(dot(p, vec2(12.9898, 78.233))) * 43758.5453);
}

float pattern(vec2 p) {
    if (Mode == 2) {
        vec2 cell = abs(fract(p * 6.0) - 0.5);
        return 1.0 - smoothstep(0.0, 0.05, min(cell.x, cell.y));
    }
    if (Mode == 3) return 0.5 + 0.5 * sin(sin(p.x * 10.0 + Time) + sin(p.y * 10.0 + Time) + sin((p.x + p.y) * 10.0 + Time));
    if (Mode == 4) return 0.5 + 0.5 * sin(p.x * 12.0 + sin(p.y * 8.0 + Time) * 2.0);
    if (Mode == 5) return step(0.96, hash(floor(p * 40.0))) * (0.6 + 0.4 * sin(Time * 4.0 + p.x * 30.0));
    if (Mode == 6) return step(0.97, hash(floor((p + vec2(0.0, Time * 0.5)) * 30.0)));
    if (Mode == 8) return pow(0.5 + 0.25 * (sin(p.x * 20.0 + Time) + sin(p.y * 20.0 - Time * 1.3)), 3.0);
    if (Mode == 9) return smoothstep(0.3, 0.8, mix(hash(floor(p * 6.0)), hash(floor(p * 6.0) + 1.0), fract(p.x * 6.0)));
    return 0.7 + 0.3 * sin(Time * 3.0);
}

void main() {
    float p = pattern(texCoord);
    fragColor = vec4(TintColor.rgb * (0.4 + 0.8 * p), vertexColor.a * (0.35 + 0.65 * p));
}
