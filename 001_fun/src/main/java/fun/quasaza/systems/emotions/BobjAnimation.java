/*
 * Holds a parsed BOBJ animation as per-axis keyframe tracks and samples them into bone transforms
 * at any frame. The parser builds it from a map of track keys to keyframe lists, and each list is
 * checked and frozen into a Track. sample and sampleBone call sampleVector, which calls sampleAxis
 * three times, which calls Track.sample. A missing track yields a default value. Track.sample
 * finds the segment around the frame by binary search, then applies the left keyframe's
 * interpolation, solving a cubic Bezier numerically for BEZIER segments. After construction
 * nothing changes, so sampling has no order requirements.
 */
package fun.quasaza.systems.emotions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

public final class BobjAnimation {
    /**
     * The convergence and flat-slope threshold of the Bezier solver.
     */
    private static final double EPSILON = 1.0E-9D;

    private final String name;
    /**
     * Kept in the iteration order of the map passed in and wrapped unmodifiable after
     * construction.
     */
    private final Map<TrackKey, Track> tracks;
    /**
     * Bones in order of their first track key, which fixes the entry order of the map returned by
     * sample.
     */
    private final Set<String> bones;

    /**
     * Package-private, so only code in this package builds instances. A single empty or unordered
     * keyframe list makes the Track constructor throw, which fails the whole animation.
     */
    BobjAnimation(String name, Map<TrackKey, List<Keyframe>> sourceTracks) {
        if (name == null || name.isBlank()) {
            throw new IllegalArgumentException("name must not be blank");
        }

        this.name = name;
        Map<TrackKey, Track> parsedTracks = new LinkedHashMap<>();
        Set<String> parsedBones = new LinkedHashSet<>();

        for (Map.Entry<TrackKey, List<Keyframe>> entry : sourceTracks.entrySet()) {
            Track track = new Track(entry.getValue());
            parsedTracks.put(entry.getKey(), track);
            parsedBones.add(entry.getKey().bone());
        }

        this.tracks = Collections.unmodifiableMap(parsedTracks);
        this.bones = Collections.unmodifiableSet(parsedBones);
    }

    public String name() {
        return name;
    }

    public Map<TrackKey, Track> tracks() {
        return tracks;
    }

    public Set<String> bones() {
        return bones;
    }

    /**
     * Returns empty when the bone has no keys on that channel and axis. An axis outside 0 to 2
     * throws from TrackKey instead of returning empty.
     */
    public Optional<Track> track(String bone, Channel channel, int axis) {
        return Optional.ofNullable(tracks.get(new TrackKey(bone, channel, axis)));
    }

    /**
     * Each bone gets an entry, even when it has keys on only some channels; the missing ones take
     * sampleBone's defaults.
     */
    public Map<String, BoneTransform> sample(double frame) {
        Map<String, BoneTransform> result = new LinkedHashMap<>();
        for (String bone : bones) {
            result.put(bone, sampleBone(bone, frame));
        }
        return Collections.unmodifiableMap(result);
    }

    /**
     * An unknown bone does not fail: it gets location and rotation (0, 0, 0) and scale (1, 1, 1).
     */
    public BoneTransform sampleBone(String bone, double frame) {
        Vec3 location = sampleVector(bone, Channel.LOCATION, frame, 0.0D);
        Vec3 rotation = sampleVector(bone, Channel.ROTATION, frame, 0.0D);
        Vec3 scale = sampleVector(bone, Channel.SCALE, frame, 1.0D);
        return new BoneTransform(location, rotation, scale);
    }

    /**
     * Axis indices 0, 1 and 2 become x, y and z.
     */
    private Vec3 sampleVector(String bone, Channel channel, double frame, double defaultValue) {
        return new Vec3(
                sampleAxis(bone, channel, 0, frame, defaultValue),
                sampleAxis(bone, channel, 1, frame, defaultValue),
                sampleAxis(bone, channel, 2, frame, defaultValue)
        );
    }

    private double sampleAxis(String bone, Channel channel, int axis, double frame, double defaultValue) {
        Track track = tracks.get(new TrackKey(bone, channel, axis));
        // A NaN frame is rejected only when a track exists; a missing track returns the default
        // for any frame.
        return track == null ? defaultValue : track.sample(frame);
    }

    public enum Channel {
        LOCATION,
        ROTATION,
        SCALE;

        /**
         * Matching is exact and lower case, so "Location" throws.
         */
        static Channel parse(String token) {
            return switch (token) {
                case "location" -> LOCATION;
                case "rotation" -> ROTATION;
                case "scale" -> SCALE;
                default -> throw new IllegalArgumentException("Unknown BOBJ channel: " + token);
            };
        }
    }

    public enum Interpolation {
        LINEAR, CONSTANT, BEZIER
    }

    /**
     * Equality comes from all three components, so the parser's key and a later lookup key for the
     * same bone, channel and axis hit the same map entry.
     */
    public record TrackKey(String bone, Channel channel, int axis) {
        public TrackKey {
            if (bone == null || bone.isBlank()) {
                throw new IllegalArgumentException("bone must not be blank");
            }
            if (channel == null) {
                throw new IllegalArgumentException("channel must not be null");
            }
            if (axis < 0 || axis > 2) {
                throw new IllegalArgumentException("axis must be 0, 1 or 2");
            }
        }
    }

    /**
     * Handles may be null; bezier then uses the keyframe's own point in place of the missing
     * handle.
     */
    public record Keyframe(
            double frame,
            double value,
            Interpolation interpolation,
            ControlPoint leftHandle,
            ControlPoint rightHandle
    ) {
        public Keyframe {
            if (!Double.isFinite(frame) || !Double.isFinite(value)) {
                throw new IllegalArgumentException("Keyframe frame and value must be finite");
            }
            if (interpolation == null) {
                throw new IllegalArgumentException("interpolation must not be null");
            }
        }
    }

    /**
     * frame is the handle's horizontal coordinate and value its vertical one; bezier clamps only
     * the frame.
     */
    public record ControlPoint(double frame, double value) {}

    public final static class Track {
        private final List<Keyframe> keyframes;

        /**
         * Frames must be non-decreasing, so equal frames are allowed. The result is an immutable
         * list.
         */
        private Track(List<Keyframe> source) {
            if (source.isEmpty()) {
                throw new IllegalArgumentException("A BOBJ track must contain keyframes");
            }

            List<Keyframe> copy = new ArrayList<>(source);
            double previous = Double.NEGATIVE_INFINITY;
            for (Keyframe keyframe : copy) {
                if (keyframe.frame() < previous) {
                    throw new IllegalArgumentException("BOBJ keyframes must be ordered by frame");
                }
                previous = keyframe.frame();
            }
            this.keyframes = List.copyOf(copy);
        }

        public List<Keyframe> keyframes() {
            return keyframes;
        }

        /**
         * Before the first keyframe the first value holds; at or after the last keyframe the last
         * value holds.
         */
        public double sample(double frame) {
            if (Double.isNaN(frame)) {
                throw new IllegalArgumentException("frame must not be NaN");
            }

            if (frame < keyframes.get(0).frame()) {
                return keyframes.get(0).value();
            }

            // Upper-bound search: low ends at the first keyframe whose frame exceeds the target.
            // For frames [0, 10, 20] and frame 15, low ends at 2.
            int low = 0;
            int high = keyframes.size();
            while (low < high) {
                int middle = (low + high) >>> 1;
                if (keyframes.get(middle).frame() <= frame) {
                    low = middle + 1;
                } else {
                    high = middle;
                }
            }

            // The early return above guarantees frame >= the first frame, so low >= 1 and
            // leftIndex >= 0.
            int leftIndex = low - 1;
            Keyframe left = keyframes.get(leftIndex);
            if (leftIndex == keyframes.size() - 1) {
                return left.value();
            }

            // The right keyframe is strictly later than left, so the divisor in linear is never
            // zero. It is the first of a repeated frame's group, so the curve runs to that value
            // and the search above jumps to the group's last value at the frame itself.
            Keyframe right = keyframes.get(leftIndex + 1);

            // The left keyframe sets the curve of its segment.
            Interpolation interpolation = left.interpolation();

            return switch (interpolation) {
                case LINEAR -> linear(left, right, frame);
                // CONSTANT holds the left value across the segment and jumps only when the right
                // keyframe's frame is reached.
                case CONSTANT -> left.value();
                case BEZIER -> bezier(left, right, frame);
            };
        }

        /**
         * For left (10, 2), right (20, 6) and frame 15: progress 0.5, giving 2 + 4 * 0.5 = 4.
         */
        private static double linear(Keyframe left, Keyframe right, double frame) {
            double progress = (frame - left.frame()) / (right.frame() - left.frame());
            return left.value() + (right.value() - left.value()) * progress;
        }

        /**
         * The frames of the four points form the horizontal curve and their values form the
         * vertical one. The method finds t where the horizontal curve equals frame, then evaluates
         * the values at that t.
         */
        private static double bezier(Keyframe left, Keyframe right, double frame) {
            ControlPoint p1 = left.rightHandle() == null
                    ? new ControlPoint(left.frame(), left.value())
                    : left.rightHandle();
            ControlPoint p2 = right.leftHandle() == null
                    ? new ControlPoint(right.frame(), right.value())
                    : right.leftHandle();

            // Handle frames are clamped into the segment, so the horizontal curve stays between
            // the keyframes. With keyframes at 10 and 20, a handle frame of 25 becomes 20.
            double p1Frame = Math.max(left.frame(), Math.min(right.frame(), p1.frame()));
            double p2Frame = Math.max(left.frame(), Math.min(right.frame(), p2.frame()));
            double parameter = solveBezierParameter(frame, left.frame(), p1Frame, p2Frame, right.frame());
            // Handle values are not clamped, so the result can overshoot both keyframe values.
            return cubic(left.value(), p1.value(), p2.value(), right.value(), parameter);
        }

        /**
         * Runs up to 8 Newton steps from a linear guess and returns on convergence. On a flat
         * slope, a step leaving [0, 1] or no convergence, it falls back to bisection.
         */
        private static double solveBezierParameter(double target, double x0, double x1, double x2, double x3) {
            double guess = (target - x0) / (x3 - x0);
            guess = Math.max(0.0D, Math.min(1.0D, guess));
            for (int i = 0; i < 8; i++) {
                double error = cubic(x0, x1, x2, x3, guess) - target;
                if (Math.abs(error) <= EPSILON) {
                    return guess;
                }
                double derivative = cubicDerivative(x0, x1, x2, x3, guess);
                if (Math.abs(derivative) <= EPSILON) {
                    break;
                }
                double next = guess - error / derivative;
                if (next < 0.0D || next > 1.0D) {
                    break;
                }
                guess = next;
            }

            // Bisection assumes the curve rises over [0, 1]. After 48 halvings the interval is
            // 2^-48, about 3.6e-15, wide.
            double lower = 0.0D;
            double upper = 1.0D;
            for (int i = 0; i < 48; i++) {
                double middle = (lower + upper) * 0.5D;
                if (cubic(x0, x1, x2, x3, middle) < target) {
                    lower = middle;
                } else {
                    upper = middle;
                }
            }
            return (lower + upper) * 0.5D;
        }

        /**
         * Bernstein form of a cubic Bezier evaluated at t.
         */
        private static double cubic(double p0, double p1, double p2, double p3, double t) {
            double inverse = 1.0D - t;
            return inverse * inverse * inverse * p0
                    + 3.0D * inverse * inverse * t * p1
                    + 3.0D * inverse * t * t * p2
                    + t * t * t * p3;
        }

        /**
         * Derivative of cubic with respect to t; the Newton step divides by it.
         */
        private static double cubicDerivative(double p0, double p1, double p2, double p3, double t) {
            double inverse = 1.0D - t;
            return 3.0D * inverse * inverse * (p1 - p0)
                    + 6.0D * inverse * t * (p2 - p1)
                    + 3.0D * t * t * (p3 - p2);
        }
    }

    public record Vec3(double x, double y, double z) {}

    public record BoneTransform(Vec3 location, Vec3 rotation, Vec3 scale) {}
}
