#version 150

// The quad is given in clip space on the far plane (SkyBoxRenderer.drawOverlay), so it lies behind everything drawn.
in vec3 Position;

void main() {
    gl_Position = vec4(Position, 1.0);
}
