/*
 * Millisecond timer that stores a start time and reports how long ago it was or whether a span has
 * passed.
 */
package fun.quasaza.port;

public class Stopwatch {
    private long timestamp;

    public Stopwatch() {
        invoke();
    }

    /**
     * True once at least ms milliseconds have passed: started at 1000 and now 1600, check(500) is
     * true.
     */
    public boolean check(double ms) {
        return System.currentTimeMillis() - ms >= timestamp;
    }

    /**
     * Like check, but restarts the timer when it fires, so it returns true at most once per
     * interval.
     */
    public boolean check2(double ms) {
        boolean flag = check(ms);
        if (flag) {
            invoke();
        }
        return flag;
    }

    public void invoke() {
        timestamp = System.currentTimeMillis();
    }

    public long compute() {
        return System.currentTimeMillis() - timestamp;
    }

    /**
     * Backdates the start, so compute() returns elapsed right after this call.
     */
    public void setTimestamp(long elapsed) {
        this.timestamp = System.currentTimeMillis() - elapsed;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
