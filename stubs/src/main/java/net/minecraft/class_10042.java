// Stand-in for Minecraft 1.21.4 class_10042 (LivingEntityRenderState): a living entity's render state.
package net.minecraft;

public class class_10042 extends class_10017 {
    public float field_53449;
    public boolean field_53459, field_53461;
    public class_2350 field_53463;
    // The worn skull's type ("player" for a worn player head, null without one) and the head's profile.
    public Object field_55315;
    public class_9296 field_55316;
    public float field_53447, field_53448;
    public boolean hurt;
}
