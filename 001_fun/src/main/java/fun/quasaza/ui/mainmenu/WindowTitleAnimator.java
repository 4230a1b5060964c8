/*
 * Pushes a window title refresh only when currentTitle changes. currentTitle returns a constant,
 * and lastApplied starts empty, so client.method_24288 runs on the first tick that has a non-null
 * window and is skipped after that.
 */
package fun.quasaza.ui.mainmenu;

import net.minecraft.class_310;

public final class WindowTitleAnimator {
    private static final String BASE = "cryem 2.6 | ";
    private static final String[] PHRASES = {"channel.example", "Made by developer"};

    private static final long TYPE_MS = 72L;
    private static final long HOLD_MS = 1900L;
    private static final long ERASE_MS = 38L;
    private static final long PAUSE_MS = 360L;

    private static final long STARTED_AT = System.currentTimeMillis();
    private static String lastApplied = "";

    private WindowTitleAnimator() {
    }

    public static String currentTitle() {
        return "cryem";
    }

    public static void tick(class_310 client) {
        if (client == null || client.method_22683() == null) return;
        String title = currentTitle();
        if (title.equals(lastApplied)) return;
        lastApplied = title;
        client.method_24288();
    }
}
