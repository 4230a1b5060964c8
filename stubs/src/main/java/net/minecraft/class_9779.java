// Stand-in for Minecraft 1.21.4 class_9779 (RenderTickCounter): the partial tick between 20-per-second game ticks.
package net.minecraft;

public class class_9779 {
    private long lastTimeMillis = -1L;
    private float tickDelta;

    /**
     * The flag is ignored and a tick is always 50 ms; Minecraft honours a frozen game and the
     * world's tick rate.
     */
    public float method_60637(boolean ignoreFreeze) { return tickDelta; }

    // Advances to timeMillis and returns how many whole ticks have passed.
    public int beginRenderTick(long timeMillis) {
        if (lastTimeMillis < 0L) lastTimeMillis = timeMillis;
        tickDelta += (timeMillis - lastTimeMillis) / 50.0F;
        lastTimeMillis = timeMillis;
        int ticks = (int) tickDelta;
        tickDelta -= ticks;
        return ticks;
    }
}
