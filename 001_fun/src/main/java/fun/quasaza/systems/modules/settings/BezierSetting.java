/*
 * Wraps an immutable cubic Bezier easing curve as a setting value. Only the two inner control
 * points vary. evaluate maps a progress value to an eased output: it inverts the X polynomial by
 * bisection, then reads Y at the parameter it found. Persistence uses a comma-joined string of the
 * four floats. Each change replaces the whole curve object, so the base class can compare the old
 * and new curves with equals.
 */
package fun.quasaza.systems.modules.settings;

/**
 * Настройка кривой Безье (аналог CSS cubic-bezier).
 * Значение хранится как четыре точки контроля: x1, y1, x2, y2.
 * P0 = (0, 0), P3 = (1, 1).
 */
public class BezierSetting extends Setting<BezierSetting.BezierCurve> {

    public BezierSetting(String name, String id, String description,
                         float x1, float y1, float x2, float y2) {
        super(name, id, description, new BezierCurve(x1, y1, x2, y2));
    }

    public BezierSetting(String name, String id, float x1, float y1, float x2, float y2) {
        this(name, id, "", x1, y1, x2, y2);
    }

    // Пресеты как статические методы для удобства дефолтов.
    public static BezierSetting easeInOut(String name, String id) {
        // For t = 0.5, X at u = 0.5 is 0.1575 + 0.2175 + 0.125 = 0.5, so the search settles at u ≈
        // 0.5, and Y there is 0 + 0.375 + 0.125 = 0.5.
        return new BezierSetting(name, id, 0.42f, 0.0f, 0.58f, 1.0f);
    }

    public static BezierSetting easeOut(String name, String id) {
        return new BezierSetting(name, id, 0.0f, 0.0f, 0.58f, 1.0f);
    }

    public static BezierSetting easeIn(String name, String id) {
        return new BezierSetting(name, id, 0.42f, 0.0f, 1.0f, 1.0f);
    }

    public static BezierSetting linear(String name, String id) {
        // Here X and Y use the same polynomial 3u² − 2u³, so once X is inverted the output equals
        // t; t = 0.5 gives u ≈ 0.5 and returns 0.5.
        return new BezierSetting(name, id, 0.0f, 0.0f, 1.0f, 1.0f);
    }

    /**
     * Значение кривой для прогресса t ∈ [0, 1].
     */
    public float evaluate(float t) {
        return get().evaluate(t);
    }

    @Override
    public Object serialize() {
        BezierCurve c = get();
        // Produces text such as "0.42,0.0,0.58,1.0", which deserialize reads back.
        return c.x1 + "," + c.y1 + "," + c.x2 + "," + c.y2;
    }

    @Override
    public void deserialize(Object data) {
        if (data instanceof String s) {
            String[] parts = s.split(",");
            // A non-string, or anything other than exactly four comma-separated numbers, leaves
            // the current curve unchanged.
            if (parts.length == 4) {
                try {
                    set(new BezierCurve(
                            Float.parseFloat(parts[0]),
                            Float.parseFloat(parts[1]),
                            Float.parseFloat(parts[2]),
                            Float.parseFloat(parts[3])
                    ));
                } catch (NumberFormatException ignored) {}
            }
        }
    }

    public static class BezierCurve {
        public final float x1;
        public final float y1;
        public final float x2;
        public final float y2;

        public BezierCurve(float x1, float y1, float x2, float y2) {
            this.x1 = clamp01(x1); // X контрольных точек по CSS обязаны быть [0,1]
            // Y is not clamped, so a curve may overshoot below 0 or above 1 in its output.
            this.y1 = y1;
            this.x2 = clamp01(x2);
            this.y2 = y2;
        }

        public float evaluate(float t) {
            // Because t is clamped first, any input at or beyond the ends returns exactly 0 or 1.
            t = clamp01(t);
            if (t <= 0) return 0;
            if (t >= 1) return 1;

            // Находим параметр u ∈ [0,1] такой что bezierX(u) ≈ t, через бинарный поиск
            // (20 итераций). Затем возвращаем bezierY(u).
            float lo = 0, hi = 1;
            // With both X control points in [0,1], the X component does not decrease in u, which
            // lets bisection converge; twenty halvings shrink the interval to about 1e-6.
            for (int i = 0; i < 20; i++) {
                float mid = (lo + hi) / 2;
                float bx = bezierComponent(mid, x1, x2);
                if (bx < t) lo = mid; else hi = mid;
            }
            float u = (lo + hi) / 2;
            return bezierComponent(u, y1, y2);
        }

        // Компонента Безье по одной оси: B(u) = 3(1-u)^2 u p1 + 3(1-u) u^2 p2 + u^3
        // (P0=0, P3=1).
        private float bezierComponent(float u, float p1, float p2) {
            float inv = 1 - u;
            return 3 * inv * inv * u * p1
                    + 3 * inv * u * u * p2
                    + u * u * u;
        }

        private static float clamp01(float v) {
            return Math.max(0, Math.min(1, v));
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            // Exact float comparison lets set in the base class detect a changed curve and notify
            // listeners.
            if (!(o instanceof BezierCurve c)) return false;
            return Float.compare(c.x1, x1) == 0 && Float.compare(c.y1, y1) == 0
                    && Float.compare(c.x2, x2) == 0 && Float.compare(c.y2, y2) == 0;
        }

        @Override
        public String toString() {
            return String.format("cubic-bezier(%.2f, %.2f, %.2f, %.2f)", x1, y1, x2, y2);
        }
    }
}
