// Stand-in for Minecraft 1.21.4 class_239 (HitResult): where a raycast ended and what kind of thing it hit.
package net.minecraft;

public abstract class class_239 {
    protected final class_243 field_1329;

    protected class_239(class_243 pos) { this.field_1329 = pos; }

    public class_243 method_17784() { return field_1329; }

    public abstract class_240 method_17783();

    public enum class_240 {
        field_1333, field_1332, field_1331
    }
}
