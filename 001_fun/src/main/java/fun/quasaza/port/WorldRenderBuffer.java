/*
 * Keeps one process-wide class_4597.class_4598 built on a single class_9799 of size 0x40000, both
 * created when the class loads and shared by every caller. getIMMEDIATE returns that same
 * instance. invoke calls method_22993 on it and then method_60809 on the allocator. check reports
 * whether a client and its window exist, with method_65966 false and both size values positive.
 */
package fun.quasaza.port;

import net.minecraft.class_1041;
import net.minecraft.class_310;
import net.minecraft.class_4597;
import net.minecraft.class_9799;

public final class WorldRenderBuffer {
    private static final int INT_VALUE = 0x40000;
    private static final class_9799 BUFFER_ALLOCATOR = new class_9799(INT_VALUE);
    private static final class_4597.class_4598 IMMEDIATE = class_4597.method_22991(BUFFER_ALLOCATOR);

    private WorldRenderBuffer() {
    }

    public static class_4597.class_4598 getIMMEDIATE() {
        return IMMEDIATE;
    }

    public static boolean check(class_310 minecraftClient) {
        // A null client or a null window returns false before the window is used, so the later
        // calls never run on null.
        if (minecraftClient == null || minecraftClient.method_22683() == null) {
            return false;
        }

        class_1041 window = minecraftClient.method_22683();
        return !window.method_65966() && window.method_4489() > 0 && window.method_4506() > 0;
    }

    public static void invoke() {
        IMMEDIATE.method_22993();
        BUFFER_ALLOCATOR.method_60809();
    }
}
