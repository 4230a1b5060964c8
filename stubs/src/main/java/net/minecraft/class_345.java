// Stand-in for Minecraft 1.21.4 class_345 (ClientBossBar): a boss bar the server shows, here only its name.
package net.minecraft;

public class class_345 {
    /**
     * Only the name is kept here; Minecraft's bar also keeps its progress, colour and style.
     */
    private final class_2561 name;

    public class_345(class_2561 name) {
        this.name = name;
    }

    public class_2561 method_5414() { return name; }
}
