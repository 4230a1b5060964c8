#version 150

// Clouds: layers of value noise on a plane above the camera, drifting with time, over a sky of uColor.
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

float hash(vec2 p) {
    return fract(sin(dot(p, vec2(12.9898, 78.233))) * 43758.5453);
}

float noise(vec2 p) {
    vec2 i = floor(p), f = fract(p);
    f = f * f * (3.0 - 2.0 * f);
    return mix(mix(hash(i), hash(i + vec2(1.0, 0.0)), f.x), mix(hash(i + vec2(0.0, 1.0)), hash(i + vec2(1.0, 1.0)), f.x), f.y);
}

void main() {
    vec3 ray = viewRay();
    vec3 sky = mix(uColor * 0.6, uColor, smoothstep(-0.1, 0.6, ray.y));
    // Where the ray meets the cloud plane, x and z over its height.
    vec2 p = ray.xz / max(ray.y, 0.05) * uScale + vec2(uTime * uSpeed * 0.05, 0.0);
    float cloud = 0.0, amplitude = 0.5;
    for (int i = 0; i < 4; i++) {
        cloud += noise(p) * amplitude;
        p *= 2.0;
        amplitude *= 0.5;
    }
    cloud = smoothstep(0.45, 0.8, cloud) * smoothstep(0.0, 0.15, ray.y) * uIntensity;
    fragColor = vec4(mix(sky, vec3(1.0), clamp(cloud, 0.0, 1.0)), uAlpha);
}
