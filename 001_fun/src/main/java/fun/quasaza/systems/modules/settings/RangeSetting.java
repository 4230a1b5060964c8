/*
 * Stores a low/high pair as an immutable Range, and validate keeps it inside [min, max], snapped
 * to step and ordered, on every set. setLow and setHigh build a new Range from one new bound and
 * the current other bound. The progress getters turn each bound into a 0–1 fraction for a slider,
 * and persistence uses the text "low:high".
 */
package fun.quasaza.systems.modules.settings;

/**
 * Range slider setting with two values (low and high).
 */
public class RangeSetting extends Setting<RangeSetting.Range> {

    private final double min;
    private final double max;
    private final double step;
    private final String suffix;

    public RangeSetting(String name, String id, String description, double defaultMin, double defaultMax, double min, double max, double step, String suffix) {
        // The default range is stored as given; clamping and snapping only apply from the first
        // set onward.
        super(name, id, description, new Range(defaultMin, defaultMax));
        this.min = min;
        this.max = max;
        this.step = step;
        this.suffix = suffix;
    }

    public RangeSetting(String name, String id, double defaultMin, double defaultMax, double min, double max, double step) {
        this(name, id, "", defaultMin, defaultMax, min, max, step, "");
    }

    @Override
    protected Range validate(Range value) {
        double lo = Math.max(min, Math.min(max, value.low));
        double hi = Math.max(min, Math.min(max, value.high));
        // A step of zero or less turns snapping off; otherwise values round to the nearest
        // multiple of step counted from zero.
        if (step > 0) {
            lo = Math.round(lo / step) * step;
            hi = Math.round(hi / step) * step;
        }
        // Example with min 0, max 10, step 0.5: Range(7.3, 2.2) snaps to 7.5 and 2.0, then swaps
        // to (2.0, 7.5). Because of this swap, setLow above the current high moves that value into
        // the high slot.
        if (lo > hi) {
            double tmp = lo;
            lo = hi;
            hi = tmp;
        }
        return new Range(lo, hi);
    }

    /** Get low value */
    public double getLow() {
        return get().low;
    }

    /** Get high value */
    public double getHigh() {
        return get().high;
    }

    /** Set low value */
    public void setLow(double low) {
        set(new Range(low, get().high));
    }

    /** Set high value */
    public void setHigh(double high) {
        set(new Range(get().low, high));
    }

    /** Get low as percentage */
    public float getLowProgress() {
        // A zero-width range would divide by zero, so it reports 0.
        if (max == min) return 0;
        // With min 0 and max 10, a low of 2.5 gives 0.25.
        return (float) ((getLow() - min) / (max - min));
    }

    /** Get high as percentage */
    public float getHighProgress() {
        if (max == min) return 0;
        return (float) ((getHigh() - min) / (max - min));
    }

    public double getMin() { return min; }
    public double getMax() { return max; }
    public double getStep() { return step; }
    public String getSuffix() { return suffix; }

    @Override
    public Object serialize() {
        // Output looks like "2.0:7.5".
        return getLow() + ":" + getHigh();
    }

    @Override
    public void deserialize(Object data) {
        if (data instanceof String s) {
            String[] parts = s.split(":");
            // Input that does not split into exactly two numbers is ignored, and the value stays
            // as it was.
            if (parts.length == 2) {
                try {
                    set(new Range(Double.parseDouble(parts[0]), Double.parseDouble(parts[1])));
                } catch (NumberFormatException ignored) {}
            }
        }
    }

    /** Immutable range data holder */
    public static class Range {
        public final double low;
        public final double high;

        public Range(double low, double high) {
            this.low = low;
            this.high = high;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof Range r)) return false;
            // Double.compare gives exact matching, which set relies on to decide whether listeners
            // fire.
            return Double.compare(r.low, low) == 0 && Double.compare(r.high, high) == 0;
        }

        @Override
        public String toString() {
            return low + " - " + high;
        }
    }
}
