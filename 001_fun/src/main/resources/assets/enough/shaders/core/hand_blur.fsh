#version 150

// The hands composite: the hands are where the frame after them (Sampler0) differs from the frame before (Sampler2).
// Glass (Mode 1) fills them with the background (Sampler1, blurred) behind a glass tint and rims them with a glow;
// the other modes fill them with a pattern in TintColor (2 Web, 3 Aurora, 4 Stars, 5 Glow, 6 Caustic, 7 Clouds) and
// soften their edge over BlurRadius pixels.
uniform sampler2D Sampler0;
uniform sampler2D Sampler1;
uniform sampler2D Sampler2;
uniform float BlurRadius;
uniform float Threshold;
uniform vec4 TintColor;
uniform vec4 GlassColor;
uniform int Mode;
uniform float GlassBlur;
uniform float GlassZoom;
uniform float GlowStrength;
uniform int UseItemColor;
uniform float Time;
uniform float WebOpacity;
uniform float WebGlow;

in vec4 vertexColor;

out vec4 fragColor;

float hand(vec2 uv) {
    return step(Threshold, distance(texture(Sampler0, uv).rgb, texture(Sampler2, uv).rgb));
}

float hash(vec2 p) {
    return fract(sin(dot(p, vec2(12.9898, 78.233))) * 43758.5453);
}

float pattern(vec2 p) {
    if (Mode == 2) {
        vec2 cell = abs(fract(p * 12.0) - 0.5);
        return 1.0 - smoothstep(0.0, 0.06, min(cell.x, cell.y));
    }
    if (Mode == 3) return 0.5 + 0.5 * sin(p.x * 8.0 + Time + sin(p.y * 5.0 + Time * 0.7) * 2.0);
    if (Mode == 4) return step(0.97, hash(floor(p * 60.0))) * (0.6 + 0.4 * sin(Time * 3.0 + p.x * 40.0));
    if (Mode == 6) return pow(0.5 + 0.25 * (sin(p.x * 14.0 + Time) + sin(p.y * 14.0 - Time * 1.3)), 3.0);
    if (Mode == 7) return smoothstep(0.3, 0.8, hash(floor(p * 8.0 + vec2(Time * 0.3, 0.0))));
    return 0.6 + 0.4 * sin(Time * 2.0);
}

void main() {
    vec2 texel = 1.0 / vec2(textureSize(Sampler0, 0));
    vec2 uv = gl_FragCoord.xy * texel;
    float inside = hand(uv);
    // The share of eight neighbours BlurRadius pixels away that are hand (a soft edge and, outside, a rim) and their
    // colour.
    float near = 0.0;
    vec3 handColor = vec3(0.0);
    for (int i = 0; i < 8; i++) {
        float a = float(i) * 0.785398;
        vec2 at = uv + vec2(cos(a), sin(a)) * BlurRadius * texel;
        float h = hand(at);
        near += h;
        handColor += texture(Sampler0, at).rgb * h;
    }
    handColor /= max(near, 1.0);
    near /= 8.0;
    float rim = max(near - inside, 0.0);
    vec3 own = texture(Sampler0, uv).rgb;
    // Screen coordinates with square cells: x runs over the width-to-height ratio.
    vec2 square = uv * vec2(texel.y / texel.x, 1.0);
    vec4 color;
    if (Mode == 1) {
        // The view through the glass, drawn in toward the middle by GlassZoom, frosted more as GlassBlur grows.
        vec2 zoomed = mix(uv, vec2(0.5), GlassZoom * 0.04);
        vec3 glass = mix(texture(Sampler1, zoomed).rgb, GlassColor.rgb, clamp(GlassColor.a + GlassBlur * 0.005, 0.0, 1.0));
        vec3 edge = UseItemColor == 1 ? handColor : TintColor.rgb;
        color = inside > 0.5 ? vec4(glass, 1.0) : vec4(edge, rim * GlowStrength);
    } else if (Mode == 2) {
        float web = pattern(square);
        vec3 fill = mix(own, TintColor.rgb, web * WebOpacity);
        color = inside > 0.5 ? vec4(fill + TintColor.rgb * web * WebGlow * 0.3, 1.0) : vec4(TintColor.rgb, rim * WebGlow * 0.5);
    } else {
        float p = pattern(square);
        color = vec4(mix(own, TintColor.rgb * (0.5 + p), 0.7), max(inside * (0.5 + 0.5 * near), rim) * TintColor.a);
    }
    fragColor = color * vertexColor;
}
