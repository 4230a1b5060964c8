// Stand-in for Minecraft 1.21.4 class_4599 (BufferBuilderStorage, intermediary name): only the members this project calls.
package net.minecraft;

public class class_4599 {
    private final class_4597.class_4598 entityVertexConsumers = class_4597.method_22991(new class_9799(0x40000));

    public class_4597.class_4598 method_23000() { return entityVertexConsumers; }
}
