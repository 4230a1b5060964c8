// Stand-in for Minecraft 1.21.4 class_408 (ChatScreen): a text field at the bottom; Enter sends its text as a chat message or, after "/", a command.
package net.minecraft;

import org.lwjgl.glfw.GLFW;

public class class_408 extends class_437 {
    private final String originalChatText;
    protected class_342 field_2382;

    public class_408(String originalChatText) {
        super(class_2561.method_43471("chat_screen.title"));
        this.originalChatText = originalChatText;
    }

    @Override
    protected void method_25426() {
        field_2382 = new class_342(field_22793, 4, field_22790 - 12, field_22789 - 4, 12, class_2561.method_43471("chat.editBox"));
        field_2382.method_1880(256);
        field_2382.method_1852(originalChatText);
        method_25429(field_2382);
        method_25395(field_2382);
    }

    @Override
    public void method_25432() {
        field_22787.field_1705.method_1743().method_1820();
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
            field_22787.method_1507(null);
            return true;
        }
        if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER) {
            method_44056(field_2382.method_1882(), true);
            field_22787.method_1507(null);
            return true;
        }
        return super.method_25404(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        return super.method_25402(mouseX, mouseY, button);
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        field_22787.field_1705.method_1743().method_1802((int) Math.signum(verticalAmount));
        return true;
    }

    public void method_44056(String chatText, boolean addToHistory) {
        // Only trims; the game also collapses inner whitespace and cuts the text to 256
        // characters.
        String message = chatText.trim();
        if (message.isEmpty()) return;
        if (addToHistory) field_22787.field_1705.method_1743().method_1803(message);
        class_634 handler = field_22787.method_1562();
        if (handler == null) return;
        if (message.startsWith("/")) handler.method_45730(message.substring(1));
        else handler.method_45729(message);
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        context.method_25294(2, field_22790 - 14, field_22789 - 2, field_22790 - 2, 0x80000000);
        field_2382.method_25394(context, mouseX, mouseY, delta);
    }

    @Override
    public boolean method_25421() { return false; }
}
