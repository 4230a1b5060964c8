#version 150

// Draws the blurred silhouette around the entity (outside its own pixels) and, with thinOutline, a one-pixel line
// along its edge, in primaryColor or a gradient running to secondaryColor over time.
uniform sampler2D glowSampler;
uniform sampler2D entitySampler;
// Bound for blending against terrain; this plain form draws over it.
uniform sampler2D sceneDepthSampler;
uniform sampler2D entityDepthSampler;
uniform vec4 primaryColor;
uniform vec4 secondaryColor;
uniform int gradient;
uniform float time;
uniform float glowAlphaMult;
uniform float intensity;
uniform int glowEnabled;
uniform int thinOutline;
uniform vec2 uTexelSize;

in vec2 texCoord;

out vec4 fragColor;

void main() {
    vec4 color = primaryColor;
    if (gradient == 1) color = mix(primaryColor, secondaryColor, 0.5 + 0.5 * sin(time + texCoord.x * 6.2831853));
    float inside = texture(entitySampler, texCoord).a;
    float alpha = 0.0;
    if (glowEnabled == 1) alpha = texture(glowSampler, texCoord).a * intensity * glowAlphaMult;
    if (thinOutline == 1) {
        float near = max(max(texture(entitySampler, texCoord + vec2(uTexelSize.x, 0.0)).a,
                             texture(entitySampler, texCoord - vec2(uTexelSize.x, 0.0)).a),
                         max(texture(entitySampler, texCoord + vec2(0.0, uTexelSize.y)).a,
                             texture(entitySampler, texCoord - vec2(0.0, uTexelSize.y)).a));
        alpha = max(alpha, near * color.a);
    }
    fragColor = vec4(color.rgb, clamp(alpha, 0.0, 1.0) * (1.0 - inside));
}
