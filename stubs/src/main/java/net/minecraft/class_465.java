// Stand-in for Minecraft 1.21.4 class_465 (HandledScreen): a container screen over a screen handler; slots are drawn as items (a tint filled over one is named in the client's drawn list) and clicked (or keyed: 1-9 swap, Q throws) through the interaction manager.
package net.minecraft;

import org.lwjgl.glfw.GLFW;

public abstract class class_465<T extends class_1703> extends class_437 {
    protected final T field_2797;
    protected class_1735 field_2787;
    protected int field_2792 = 176;
    protected int field_2779 = 166;
    protected int field_2776;
    protected int field_2800;

    protected class_465(T handler, class_1661 inventory, class_2561 title) {
        super(title);
        this.field_2797 = handler;
    }

    public T method_17577() { return field_2797; }

    @Override
    protected void method_25426() {
        field_2776 = (field_22789 - field_2792) / 2;
        field_2800 = (field_22790 - field_2779) / 2;
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        super.method_25394(context, mouseX, mouseY, delta);
        field_2787 = null;
        for (class_1735 slot : field_2797.field_7761) {
            context.fills.clear();
            method_2385(context, slot);
            // A fill over a slot is named in the client's drawn list as the slot's tint.
            if (!context.fills.isEmpty()) field_22787.drawn.add(String.format("slot %d tint #%08x", slot.field_7874, context.fills.getLast()[2]));
            if (isOver(slot, mouseX, mouseY)) field_2787 = slot;
        }
        method_2380(context, mouseX, mouseY);
    }

    private boolean isOver(class_1735 slot, double mouseX, double mouseY) {
        double x = mouseX - field_2776, y = mouseY - field_2800;
        return x >= slot.field_7873 - 1 && x < slot.field_7873 + 17 && y >= slot.field_7872 - 1 && y < slot.field_7872 + 17;
    }

    protected void method_2385(class_332 context, class_1735 slot) {
        context.method_51427(slot.method_7677(), field_2776 + slot.field_7873, field_2800 + slot.field_7872);
        context.method_51431(field_22793, slot.method_7677(), field_2776 + slot.field_7873, field_2800 + slot.field_7872);
    }

    protected void method_2380(class_332 context, int mouseX, int mouseY) {
        // Shows only the item's name as plain text, even while a stack is on the cursor; Minecraft
        // draws the full tooltip, and only when the cursor is empty.
        if (field_2787 != null && field_2787.method_7681()) context.method_27535(field_22793, field_2787.method_7677().method_7964(), mouseX + 12, mouseY - 12, 0xFFFFFF);
    }

    // A click over a slot picks up or puts down; the middle button (pick block) clones instead.
    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        for (class_1735 slot : field_2797.field_7761) {
            if (!isOver(slot, mouseX, mouseY)) continue;
            // Middle click clones here whatever the game mode, and every other button picks up;
            // Minecraft clones only in creative and makes a shift-click a quick move.
            method_2383(slot, slot.field_7874, button, button == GLFW.GLFW_MOUSE_BUTTON_MIDDLE ? class_1713.field_7796 : class_1713.field_7790);
            return true;
        }
        return super.method_25402(mouseX, mouseY, button);
    }

    // Over a slot, with nothing on the cursor, 1-9 swap its stack with that hotbar slot; the drop key throws one of it
    // (Ctrl: the whole stack).
    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (super.method_25404(keyCode, scanCode, modifiers)) return true;
        if (field_2787 == null) return false;
        class_315 options = field_22787.field_1690;
        for (int i = 0; i < 9; i++) {
            if (field_2797.method_34255().method_7960() && options.hotbarKeys[i].method_1417(keyCode, scanCode)) {
                method_2383(field_2787, field_2787.field_7874, i, class_1713.field_7791);
                return true;
            }
        }
        if (!field_2787.method_7681() || !options.dropKey.method_1417(keyCode, scanCode)) return false;
        method_2383(field_2787, field_2787.field_7874, method_25441() ? 1 : 0, class_1713.field_7795);
        return true;
    }

    /**
     * Always sends the slot's own id and ignores slotId; Minecraft does the same when a slot is
     * given but sends slotId when the slot is null.
     */
    protected void method_2383(class_1735 slot, int slotId, int button, class_1713 actionType) {
        if (field_22787.field_1761 != null && field_22787.field_1724 != null) {
            field_22787.field_1761.method_2906(field_2797.field_7763, slot.field_7874, button, actionType, field_22787.field_1724);
        }
    }

    @Override
    public boolean method_25421() { return false; }
}
