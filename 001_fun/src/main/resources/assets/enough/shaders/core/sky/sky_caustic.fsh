#version 150

// Caustics: the bright moving net that light makes through water, in uColor over its darker shade.
uniform float uTime;
uniform vec2 uResolution;
uniform float uAlpha;
uniform float uSpeed;
uniform float uScale;
uniform float uIntensity;
// Yaw and pitch of the camera, radians; uFov is the vertical field of view in degrees.
uniform vec2 uCameraDir;
uniform float uFov;
uniform vec3 uColor;

out vec4 fragColor;

vec3 viewRay() {
    vec2 ndc = gl_FragCoord.xy / uResolution * 2.0 - 1.0;
    float t = tan(radians(uFov) * 0.5);
    vec3 ray = normalize(vec3(ndc.x * t * uResolution.x / uResolution.y, ndc.y * t, 1.0));
    float cp = cos(uCameraDir.y), sp = sin(uCameraDir.y);
    ray = vec3(ray.x, ray.y * cp - ray.z * sp, ray.y * sp + ray.z * cp);
    float cy = cos(uCameraDir.x), sy = sin(uCameraDir.x);
    return vec3(ray.x * cy + ray.z * sy, ray.y, ray.z * cy - ray.x * sy);
}

// The classic iterated-sine caustic: near 1 on the bright lines, near 0 between them.
float caustic(vec2 uv, float time) {
    vec2 p = mod(uv * 6.28318, 6.28318) - 250.0;
    vec2 i = p;
    float c = 1.0;
    for (int n = 0; n < 4; n++) {
        float t = time * (1.0 - 3.5 / float(n + 1));
        i = p + vec2(cos(t - i.x) + sin(t + i.y), sin(t - i.y) + cos(t + i.x));
        c += 1.0 / length(vec2(p.x / (sin(i.x + t) / 0.005), p.y / (cos(i.y + t) / 0.005)));
    }
    c /= 4.0;
    c = 1.17 - pow(c, 1.4);
    return clamp(pow(abs(c), 8.0), 0.0, 1.0);
}

void main() {
    vec3 ray = viewRay();
    // Directions mapped onto a sphere-like chart, so the pattern follows the camera's turn.
    vec2 p = vec2(atan(ray.x, ray.z), ray.y * 2.0) * 3.0 * uScale;
    float light = caustic(p, uTime * uSpeed * 0.5) * uIntensity;
    fragColor = vec4(uColor * (0.35 + light), uAlpha);
}
