#version 150

// Framebuffer pixels, y down: uLocation is the top-left corner, uSize the size.
uniform vec2 uScreenSize;
uniform vec2 uLocation;
uniform vec2 uSize;
uniform vec4 uRadius;
uniform float uExponent;
uniform vec4 uColor;

out vec4 fragColor;

// Signed distance to the rect (negative inside); radii top-left, top-right, bottom-right, bottom-left; corners are
// superellipses of exponent uExponent (2 = circular).
float roundedBox(vec2 pixel, vec4 radii) {
    vec2 halfSize = uSize * 0.5;
    vec2 p = pixel - uLocation - halfSize;
    float r = p.x < 0.0 ? (p.y < 0.0 ? radii.x : radii.w) : (p.y < 0.0 ? radii.y : radii.z);
    r = min(r, min(halfSize.x, halfSize.y));
    vec2 q = abs(p) - halfSize + r;
    vec2 o = max(q, 0.0);
    float e = max(uExponent, 1.0);
    return min(max(q.x, q.y), 0.0) + pow(pow(o.x, e) + pow(o.y, e), 1.0 / e) - r;
}

void main() {
    vec2 pixel = vec2(gl_FragCoord.x, uScreenSize.y - gl_FragCoord.y);
    float coverage = clamp(0.5 - roundedBox(pixel, uRadius), 0.0, 1.0);
    fragColor = vec4(uColor.rgb, uColor.a * coverage);
}
