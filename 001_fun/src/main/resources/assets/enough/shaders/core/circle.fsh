#version 150

// Framebuffer pixels, y down: uLocation is the top-left corner, uSize the size.
uniform vec2 uScreenSize;
uniform vec2 uLocation;
uniform vec2 uSize;
// Thickness 0 fills the disc; otherwise a ring running inward from the edge.
uniform float uThickness;
uniform float uProgress;
uniform vec4 uColor;

out vec4 fragColor;

void main() {
    vec2 pixel = vec2(gl_FragCoord.x, uScreenSize.y - gl_FragCoord.y);
    float radius = uSize.x * 0.5;
    vec2 p = pixel - uLocation - uSize * 0.5;
    float dist = length(p);
    float coverage = clamp(radius - dist + 0.5, 0.0, 1.0);
    if (uThickness > 0.0) coverage *= clamp(dist - (radius - uThickness) + 0.5, 0.0, 1.0);
    // The arc runs clockwise from the top over uProgress of the full turn.
    float turn = fract(atan(p.x, -p.y) / 6.2831853 + 1.0);
    if (uProgress < 1.0 && turn > uProgress) coverage = 0.0;
    fragColor = vec4(uColor.rgb, uColor.a * coverage);
}
