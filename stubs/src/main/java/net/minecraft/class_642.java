// Stand-in for Minecraft 1.21.4 class_642 (ServerInfo): a saved server's name, address and kind.
package net.minecraft;

public class class_642 {
    public String field_3752;
    public String field_3761;
    private final class_8678 serverType;

    public class_642(String name, String address, class_8678 type) {
        this.field_3752 = name;
        this.field_3761 = address;
        this.serverType = type;
    }

    public enum class_8678 { field_45613 }
}
