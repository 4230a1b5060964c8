// Stand-in for Minecraft 1.21.4 class_418 (DeathScreen): the death message and a Respawn button that asks the server to respawn the player.
package net.minecraft;

public class class_418 extends class_437 {
    private final class_2561 message;

    public class_418(class_2561 message, boolean isHardcore) {
        super(class_2561.method_43471(isHardcore ? "deathScreen.title.hardcore" : "deathScreen.title"));
        this.message = message;
    }

    @Override
    protected void method_25426() {
        method_37063(class_4185.method_46430(class_2561.method_43471("deathScreen.respawn"), b -> {
            field_22787.field_1724.method_7331();
            field_22787.method_1507(null);
        }).method_46434(field_22789 / 2 - 100, field_22790 / 4 + 72, 200, 20).method_46431());
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        super.method_25394(context, mouseX, mouseY, delta);
        context.method_27534(field_22793, field_22785, field_22789 / 2, 30, 0xFFFFFF);
        if (message != null) context.method_27534(field_22793, message, field_22789 / 2, 85, 0xFFFFFF);
    }

    @Override
    public boolean method_25422() { return false; }
}
