#version 150

// A procedural sky: a gradient from uColor2 at the horizon to uColor1 overhead, with what uMode adds
// (0 Aurora, 1 Night, 2 Snow, 3 Sky, 4 Star, 5 Glow) and stars as many as uStars asks.
uniform float uTime;
uniform vec2 uResolution;
uniform float uAlpha;
uniform float uSpeed;
uniform float uScale;
uniform float uIntensity;
// Yaw and pitch of the camera, radians; uFov is the vertical field of view in degrees.
uniform vec2 uCameraDir;
uniform float uFov;
uniform float uMode;
uniform float uStars;
uniform float uVanillaBlend;
uniform vec4 uColor1;
uniform vec4 uColor2;
uniform vec4 uAccent;

out vec4 fragColor;

// The direction this pixel looks in, y up.
vec3 viewRay() {
    vec2 ndc = gl_FragCoord.xy / uResolution * 2.0 - 1.0;
    float t = tan(radians(uFov) * 0.5);
    vec3 ray = normalize(vec3(ndc.x * t * uResolution.x / uResolution.y, ndc.y * t, 1.0));
    float cp = cos(uCameraDir.y), sp = sin(uCameraDir.y);
    ray = vec3(ray.x, ray.y * cp - ray.z * sp, ray.y * sp + ray.z * cp);
    float cy = cos(uCameraDir.x), sy = sin(uCameraDir.x);
    return vec3(ray.x * cy + ray.z * sy, ray.y, ray.z * cy - ray.x * sy);
}

float hash(vec3 p) {
    return fract(sin(dot(p, vec3(12.9898, 78.233, 37.719))) * 43758.5453);
}

// Twinkling points on a grid of directions; density 0..1.
float stars(vec3 ray, float density) {
    vec3 cell = floor(ray * 120.0 * uScale);
    float h = hash(cell);
    float twinkle = 0.6 + 0.4 * sin(uTime * uSpeed * 3.0 + h * 40.0);
    return step(1.0 - 0.03 * density, h) * twinkle;
}

void main() {
    vec3 ray = viewRay();
    float t = uTime * uSpeed;
    int mode = int(uMode + 0.5);
    float up = smoothstep(-0.2, 0.8, ray.y);
    vec3 color = mix(uColor2.rgb, uColor1.rgb, up);
    float starAmount = uStars;
    if (mode == 0) {
        // Aurora: curtains of the accent colour waving above the horizon.
        float wave = sin(ray.x * 4.0 * uScale + t + sin(ray.z * 3.0 * uScale - t * 0.7) * 2.0);
        float band = smoothstep(0.4, 1.0, wave) * smoothstep(0.0, 0.3, ray.y) * (1.0 - smoothstep(0.5, 0.9, ray.y));
        color = mix(color * 0.35, uAccent.rgb, band * uIntensity);
    } else if (mode == 1) {
        color *= 0.25;
        starAmount = max(starAmount, 0.5);
    } else if (mode == 2) {
        // Snow: flakes drifting down the sky.
        vec3 p = ray * 40.0 * uScale + vec3(0.0, t * 2.0, 0.0);
        color = mix(color, vec3(1.0), step(0.985, hash(floor(p))) * uIntensity);
        starAmount = 0.0;
    } else if (mode == 3) {
        // Sky: a plain day gradient with a soft sun ahead.
        color += uAccent.rgb * pow(max(dot(ray, normalize(vec3(0.3, 0.5, 1.0))), 0.0), 64.0) * uIntensity;
        starAmount = 0.0;
    } else if (mode == 4) {
        color *= 0.15;
        starAmount = max(starAmount, 1.0);
    } else {
        // Glow: the accent colour rising from the horizon, pulsing slowly.
        color += uAccent.rgb * exp(-abs(ray.y) * 6.0) * (0.7 + 0.3 * sin(t)) * uIntensity;
    }
    color += stars(ray, starAmount) * step(0.0, ray.y) * uIntensity;
    // Blended with the vanilla sky, half of it shows through.
    fragColor = vec4(color, uAlpha * (1.0 - 0.5 * uVanillaBlend));
}
