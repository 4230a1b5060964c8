// Stand-in for Minecraft 1.21.4 class_10055 (PlayerEntityRenderState): a player's render state: id, name, skin, pose flags, visible skin layers and the stacks in each hand.
package net.minecraft;

public class class_10055 extends class_10042 {
    public boolean field_53410, field_53411, field_53412, field_53413;
    public class_8685 field_53520;
    public class_2561 field_53525;
    public int field_53528;
    public String field_53529;
    public boolean field_53530 = true, field_53531 = true, field_53543 = true, field_53544 = true, field_53545 = true, field_53546 = true;
    public boolean field_53542;
    public class_1799 rightHandStack = class_1799.field_8037, leftHandStack = class_1799.field_8037;
}
