/*
 * While a class_465 screen is open and Shift and the left mouse button are held, sends a click of
 * mode class_1713.field_7794 for the focused slot, throttled by the delay setting. lastClickTime
 * and lastSlotId persist across ticks. Moving to another slot clicks at once, while staying on one
 * slot repeats only after the delay has passed.
 */
package fun.quasaza.systems.modules.modules.utils;

import fun.quasaza.mixins.accessors.HandledScreenAccessor;
import fun.quasaza.systems.modules.Module;
import fun.quasaza.systems.modules.api.Category;
import fun.quasaza.systems.modules.api.Register;
import fun.quasaza.systems.modules.settings.SliderSetting;

import net.minecraft.class_1713;
import net.minecraft.class_1735;
import net.minecraft.class_437;
import net.minecraft.class_465;

import org.lwjgl.glfw.GLFW;

@Register(name = "Item Scroller", id = "item_scroller", description = "Быстро переносит предметы при зажатом Shift + ЛКМ", category = Category.UTILS)
public class ItemScroller extends Module {

    /**
     * The delay is in milliseconds, 0 to 500 in steps of 10; at 0 a click can go out on every
     * tick.
     */
    public final SliderSetting delay = add(new SliderSetting("Задержка (мс)", "delay", "Задержка между кликами", 50, 0, 500, 10));

    private long lastClickTime = 0;
    private int lastSlotId = -1;

    @Override
    public void onTick() {
        if (!isInGame() || mc.field_1755 == null) return;

        if (mc.field_1755 instanceof class_465<?> handledScreen) {
            // Определяем состояние мыши
            boolean isLmbDown = GLFW.glfwGetMouseButton(mc.method_22683().method_4490(), GLFW.GLFW_MOUSE_BUTTON_LEFT) == GLFW.GLFW_PRESS;
            boolean isShiftDown = class_437.method_25442();

            if (isShiftDown && isLmbDown) {
                class_1735 hoveredSlot = ((HandledScreenAccessor) handledScreen).getFocusedSlot();
                
                // Skips the tick when no slot is focused or method_7681 returns false.
                if (hoveredSlot != null && hoveredSlot.method_7681()) {
                    // With a delay of 50, a slot clicked at t=1000 repeats at t>=1050, but
                    // hovering a different slot at t=1010 clicks immediately.
                    long now = System.currentTimeMillis();
                    
                    // Проверка задержки
                    if (now - lastClickTime >= delay.get() || hoveredSlot.field_7874 != lastSlotId) {
                        // Действие SHIFT_CLICK (QUICK_MOVE)
                        mc.field_1761.method_2906(
                            handledScreen.method_17577().field_7763, 
                            hoveredSlot.field_7874, 
                            0, 
                            class_1713.field_7794, 
                            mc.field_1724
                        );
                        
                        // Both values are updated only when a click is actually sent.
                        lastClickTime = now;
                        lastSlotId = hoveredSlot.field_7874;
                    }
                }
            } else {
                // Clearing the slot lets the first click after the keys are pressed again bypass
                // the delay, unless the slot's id is itself -1.
                lastSlotId = -1;
            }
        }
    }
}
