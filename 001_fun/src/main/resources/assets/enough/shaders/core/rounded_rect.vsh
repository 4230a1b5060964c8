#version 150

// Position is already in clip space (ShaderManager.drawQuad).
in vec2 Position;

void main() {
    gl_Position = vec4(Position, 0.0, 1.0);
}
