#version 150

uniform sampler2D uTexture;
// GUI units, like localPos.
uniform vec2 uSize;
uniform float uRadius;
uniform float uExponent;
uniform float uAlpha;
// Scales the image brightness.
uniform float uTone;

in vec2 texCoord;
in vec2 localPos;

out vec4 fragColor;

// Signed distance to the rect in GUI units (negative inside), corners superellipses of exponent uExponent.
float roundedBox() {
    vec2 halfSize = uSize * 0.5;
    float r = min(uRadius, min(halfSize.x, halfSize.y));
    vec2 q = abs(localPos - halfSize) - halfSize + r;
    vec2 o = max(q, 0.0);
    float e = max(uExponent, 1.0);
    return min(max(q.x, q.y), 0.0) + pow(pow(o.x, e) + pow(o.y, e), 1.0 / e) - r;
}

void main() {
    vec4 color = texture(uTexture, texCoord);
    float coverage = clamp(0.5 - roundedBox(), 0.0, 1.0);
    fragColor = vec4(color.rgb * uTone, color.a * uAlpha * coverage);
}
