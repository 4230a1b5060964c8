// Stand-in for Minecraft 1.21.4 class_303 (ChatHudLine): a received chat message, and (class_7590) one wrapped line of it as shown.
package net.minecraft;

public record class_303(int comp_892, class_2561 comp_893, class_7469 signature, class_7591 comp_894) {
    public record class_7590(int comp_895, class_5481 comp_896, class_7591 comp_897) {}
}
