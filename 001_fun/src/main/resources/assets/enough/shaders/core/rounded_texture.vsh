#version 150

// Clip-space position, texture UV and the position in GUI units inside the rect (ShaderManager.drawTexturedQuad).
in vec2 Position;
in vec2 UV;
in vec2 LocalPos;

out vec2 texCoord;
out vec2 localPos;

void main() {
    gl_Position = vec4(Position, 0.0, 1.0);
    texCoord = UV;
    localPos = LocalPos;
}
