// Stand-in for Minecraft 1.21.4 class_156 (Util): the clock and the operating system's "open" action.
package net.minecraft;

import java.io.File;
import java.net.URI;

public class class_156 {
    private static final class_158 OPERATING_SYSTEM = new class_158();

    public static long method_658() { return System.nanoTime() / 1_000_000L; }

    public static class_158 method_668() { return OPERATING_SYSTEM; }

    // There is no desktop to hand a link or folder to here, so opening one only reports it.
    public static class class_158 {
        public void method_673(URI uri) { System.out.println("[Util] open " + uri); }

        public void method_672(File file) { System.out.println("[Util] open " + file.getAbsolutePath()); }
    }
}
