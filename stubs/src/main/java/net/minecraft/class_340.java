// Stand-in for Minecraft 1.21.4 class_340 (DebugHud): the F3 screen; its left and right columns are drawn as text (the fps line
// with T:, the frame rate limit, inf for none).
package net.minecraft;

public class class_340 {
    private final class_310 client;
    private boolean field_45988;

    public class_340(class_310 client) {
        this.client = client;
    }

    public void method_53539() { field_45988 = !field_45988; }

    public boolean method_53536() { return field_45988; }

    public void method_1846(class_332 context) {
        method_1847(context);
        method_1848(context);
    }

    /**
     * Minecraft's left column has many more lines than the version, fps and position shown here.
     */
    protected void method_1847(class_332 context) {
        context.method_25303(client.field_1772, "Minecraft 1.21.4", 2, 2, 0xE0E0E0);
        context.method_25303(client.field_1772, client.method_47599() + " fps T: " + (client.frameRateLimit >= 260 ? "inf" : client.frameRateLimit), 2, 11, 0xE0E0E0);
        class_746 player = client.field_1724;
        if (player != null) {
            context.method_25303(client.field_1772, String.format("XYZ: %.3f / %.5f / %.3f", player.method_23317(), player.method_23318(), player.method_23321()), 2, 20, 0xE0E0E0);
        }
    }

    protected void method_1848(class_332 context) {
        String java = "Java: " + System.getProperty("java.version");
        context.method_25303(client.field_1772, java, context.method_51421() - 2 - client.field_1772.method_1727(java), 2, 0xE0E0E0);
    }
}
