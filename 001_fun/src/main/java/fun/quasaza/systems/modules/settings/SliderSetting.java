package fun.quasaza.systems.modules.settings;

/**
 * Числовой ползунок с диапазоном и шагом.
 */
public class SliderSetting extends Setting<Double> {

    private final double min;
    private final double max;
    private final double step;
    private final String suffix;

    public SliderSetting(String name, String id, String description, double defaultValue,
                        double min, double max, double step, String suffix) {
        super(name, id, description, defaultValue);
        this.min = min;
        this.max = max;
        this.step = step;
        this.suffix = suffix;
    }

    public SliderSetting(String name, String id, String description, double defaultValue,
                        double min, double max, double step) {
        this(name, id, description, defaultValue, min, max, step, "");
    }

    public SliderSetting(String name, String id, double defaultValue, double min, double max, double step) {
        this(name, id, "", defaultValue, min, max, step, "");
    }

    /**
     * Clamps first, then snaps to the step. With min 0, max 10, step 0.5: 12.3 becomes 10, and 3.3
     * becomes 3.5 (3.3 / 0.5 = 6.6, which rounds to 7). A step of zero or below turns snapping
     * off.
     */
    @Override
    protected Double validate(Double value) {
        // Ограничиваем диапазоном
        value = Math.max(min, Math.min(max, value));
        // Округляем до шага
        if (step > 0) {
            value = Math.round(value / step) * step;
        }
        return value;
    }

    public float getProgress() {
        // An empty range would divide by zero, so the progress is pinned at 0.
        if (max == min) {
            return 0;
        }
        // The fraction of the range reached. With min 0, max 200 and value 50, this gives 0.25.
        return (float) ((get() - min) / (max - min));
    }

    public void setFromProgress(float progress) {
        // Out-of-track input maps to the ends. The resulting value still passes through set().
        progress = Math.max(0, Math.min(1, progress));
        set(min + (max - min) * progress);
    }

    public String getDisplayValue() {
        // The precision follows the step. Steps of 1 or more truncate to an int, and a step of
        // 0.05 shows two decimals. String.format uses the default locale, so the separator may be
        // a comma.
        if (step >= 1) {
            return String.valueOf((int) get().doubleValue()) + suffix;
        } else if (step >= 0.1) {
            return String.format("%.1f%s", get(), suffix);
        } else {
            return String.format("%.2f%s", get(), suffix);
        }
    }

    public double getMin() {
        return min;
    }

    public double getMax() {
        return max;
    }

    public double getStep() {
        return step;
    }

    public String getSuffix() {
        return suffix;
    }

    @Override
    public Object serialize() {
        return get();
    }

    @Override
    public void deserialize(Object data) {
        // Accepts numbers and numeric strings. An unparsable string or any other type leaves the
        // value unchanged.
        if (data instanceof Number n) {
            set(n.doubleValue());
        } else if (data instanceof String s) {
            try {
                set(Double.parseDouble(s));
            } catch (NumberFormatException ignored) { }
        }
    }
}
