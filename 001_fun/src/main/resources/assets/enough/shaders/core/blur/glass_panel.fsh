#version 150

// A glass panel: the blurred frame (Sampler0) inside a rounded rect of PanelSize GUI units whose corners are
// superellipses of SquircleExponent (2 = circular) and Radius, at BlurAlpha; its edge is lined with TintColor (the
// tint's fill is drawn after it, by RenderUtil).
uniform sampler2D Sampler0;
uniform vec2 PanelSize;
uniform float Radius;
uniform float BlurAlpha;
uniform float SquircleExponent;
uniform vec4 TintColor;

in vec2 texCoord;
in vec4 vertexColor;

out vec4 fragColor;

void main() {
    vec2 halfSize = PanelSize * 0.5;
    vec2 p = (vertexColor.rg - 0.5) * PanelSize;
    float r = min(Radius, min(halfSize.x, halfSize.y));
    vec2 q = abs(p) - halfSize + r;
    vec2 o = max(q, 0.0);
    float e = max(SquircleExponent, 1.0);
    float d = min(max(q.x, q.y), 0.0) + pow(pow(o.x, e) + pow(o.y, e), 1.0 / e) - r;
    float coverage = clamp(0.5 - d, 0.0, 1.0);
    float edge = clamp(1.0 + d, 0.0, 1.0);
    vec3 color = mix(texture(Sampler0, texCoord).rgb, TintColor.rgb, TintColor.a * edge);
    fragColor = vec4(color, BlurAlpha * coverage);
}
