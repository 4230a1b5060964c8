#version 150

// One direction of a Gaussian blur of Sampler0: nine taps spread over Radius pixels along Direction.
uniform sampler2D Sampler0;
uniform vec2 TexelSize;
uniform vec2 Direction;
uniform float Radius;

in vec4 vertexColor;

out vec4 fragColor;

void main() {
    vec2 uv = gl_FragCoord.xy * TexelSize;
    vec2 stride = Direction * TexelSize * max(Radius, 0.0) / 4.0;
    vec4 sum = vec4(0.0);
    float total = 0.0;
    for (int i = -4; i <= 4; i++) {
        float weight = exp(-float(i * i) / 8.0);
        sum += texture(Sampler0, uv + stride * float(i)) * weight;
        total += weight;
    }
    fragColor = vec4((sum / total).rgb, 1.0) * vertexColor;
}
