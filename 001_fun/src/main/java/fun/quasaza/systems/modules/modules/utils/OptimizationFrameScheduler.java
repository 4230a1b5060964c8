/*
 * Decides on each tick whether the current frame should render and holds the answer for
 * shouldRender. Smooth mode adds up elapsed time and lets a frame through per full interval; the
 * other mode renders once an interval has passed since the last rendered frame. allowAll resets
 * all timing.
 */
package fun.quasaza.systems.modules.modules.utils;

final class OptimizationFrameScheduler {
    private long previousTimestamp;
    private long lastRenderedAt;
    private long accumulator;
    private boolean render = true;

    void tick(long now, int maxFps, boolean smooth) {
        // A maxFps of zero or less is treated as 1; at 240 the interval is 4,166,666 ns.
        long interval = 1_000_000_000L / Math.max(1, maxFps);
        if (!smooth) {
            accumulator = 0L;
            previousTimestamp = now;
            if (lastRenderedAt != 0L && now - lastRenderedAt < interval) {
                render = false;
            } else {
                lastRenderedAt = now;
                render = true;
            }
            return;
        }
        // A zero timestamp marks fresh state, so this frame renders and starts the clock.
        if (previousTimestamp == 0L) {
            previousTimestamp = now;
            lastRenderedAt = now;
            accumulator = 0L;
            render = true;
            return;
        }
        long delta = Math.max(0L, now - previousTimestamp);
        previousTimestamp = now;
        // clamp long stalls and cap the backlog so frames are not rendered in bursts
        delta = Math.min(delta, interval * 4L);
        // At 240 the backlog caps at 6.25 ms, so one tick releases at most one frame.
        accumulator = Math.min(accumulator + delta, interval + interval / 2L);
        if (accumulator >= interval) {
            accumulator -= interval;
            lastRenderedAt = now;
            render = true;
        } else {
            render = false;
        }
    }

    boolean shouldRender() {
        return render;
    }

    void allowAll() {
        previousTimestamp = 0L;
        lastRenderedAt = 0L;
        accumulator = 0L;
        render = true;
    }
}
