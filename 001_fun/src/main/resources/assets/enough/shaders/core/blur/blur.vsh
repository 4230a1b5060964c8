#version 150

// The quads of GlassUtil: the screen-covering pass of the blur chain, and a panel whose vertex colour carries the
// panel's own 0..1 coordinates in red and green.
in vec3 Position;
in vec2 UV0;
in vec4 Color;

uniform mat4 ModelViewMat;
uniform mat4 ProjMat;

out vec2 texCoord;
out vec4 vertexColor;

void main() {
    gl_Position = ProjMat * ModelViewMat * vec4(Position, 1.0);
    texCoord = UV0;
    vertexColor = Color;
}
