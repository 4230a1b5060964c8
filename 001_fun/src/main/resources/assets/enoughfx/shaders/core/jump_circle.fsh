#version 150

// A ring at the square's rim in the vertex colour, with a faint lens inside it brightening toward the ring.
in vec2 texCoord;
in vec4 vertexColor;

out vec4 fragColor;

void main() {
    float d = length(texCoord * 2.0 - 1.0);
    float ring = smoothstep(0.72, 0.86, d) * (1.0 - smoothstep(0.92, 1.0, d));
    float lens = 0.15 * d * (1.0 - step(0.86, d));
    fragColor = vec4(vertexColor.rgb, vertexColor.a * max(ring, lens));
}
