/*
 * Changes how held items move during a swing by pushing translations and rotations onto a matrix
 * stack chosen by the selected mode. shouldApplyAnimation decides whether a given item stack gets
 * the custom animation. applyTransform builds the transform from the swing progress, the arm side
 * and the animation size slider. getSpeedMultiplier, itemScale and applyHandOffset expose further
 * values; itemScale always returns 1.0 and applyHandOffset leaves the matrices as they are.
 */
package fun.quasaza.systems.modules.modules.visual;

import fun.quasaza.systems.modules.Module;
import fun.quasaza.systems.modules.api.Category;
import fun.quasaza.systems.modules.api.Register;
import fun.quasaza.systems.modules.settings.ModeSetting;
import fun.quasaza.systems.modules.settings.SliderSetting;

import net.minecraft.class_1306;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1839;
import net.minecraft.class_3532;
import net.minecraft.class_4587;
import net.minecraft.class_7833;

@Register(name = "SwingAnimation", id = "swing_animation", description = "Плавные анимации руки", category = Category.VISUAL)
public final class SwingAnimation extends Module {
  public static SwingAnimation INSTANCE;

  public final ModeSetting mode =
      add(new ModeSetting("Анимация", "mode", "", "Smooth", "Smooth", "Swipe", "Swipe back", "SwipeD", "Down", "Spin", "Off"));
  public final SliderSetting speed =
      add(new SliderSetting("Скорость анимации", "speed", "", 1.0, 0.1, 3.0, 0.1));
  public final SliderSetting animationSize =
      add(new SliderSetting("Размер анимации", "animation_size", "", 3.7, 1.0, 10.0, 0.1));

  public SwingAnimation() {
    INSTANCE = this;
    // The size slider is hidden only for "Off"; every other mode reads it in applyTransform.
    animationSize.visibleWhen(
        () ->
            !mode.is("Off"));
  }

  /**
   * Returns false when the mode is "Off", when the stack is null or method_7960 reports it, when
   * it matches any of the four listed items, or when its item's method_7853 action is one of the
   * two excluded actions. Every other stack returns true.
   */
  public boolean shouldApplyAnimation(class_1799 stack) {
    if (mode.is("Off") || stack == null || stack.method_7960()) return false;
    if (stack.method_31574(class_1802.field_8204)
        || stack.method_31574(class_1802.field_8102)
        || stack.method_31574(class_1802.field_8399)
        || stack.method_31574(class_1802.field_8547)) return false;
    class_1839 action = stack.method_7909().method_7853(stack);
    return action != class_1839.field_8950 && action != class_1839.field_8946;
  }

  /**
   * Hands the speed slider out as a float, within its 0.1 to 3.0 range.
   */
  public float getSpeedMultiplier() {
    return speed.get().floatValue();
  }

  public float itemScale(class_1306 arm) {
    return 1.0f;
  }

  public void applyHandOffset(class_4587 matrices, class_1306 arm) {}

  public void applyTransform(class_4587 matrices, float swing, class_1306 arm) {
    // side is 1 for field_6183 and -1 for any other arm value. It mirrors the x offsets and the
    // side-dependent rotations so both hands move symmetrically.
    int side = arm == class_1306.field_6183 ? 1 : -1;
    float s = class_3532.method_15363(swing, 0f, 1f);
    // sin rises from 0 to 1 and falls back over one swing, so rotations built from it return to
    // their start when the swing ends. For example, s = 0.5 gives sin = 1, and with the default
    // size f = 3.7 the swing rotation sin * -f * 10 reaches -37 degrees.
    float sin = (float) Math.sin(s * Math.PI);
    float root = class_3532.method_15374(class_3532.method_15355(s) * (float) Math.PI);
    // f scales every swing-dependent angle, and in SwipeD also the offset root * -f / 35.
    float f = animationSize.get().floatValue();

    switch (mode.get()) {
      // "Swipe" and "Swipe back" differ only in the sign of the swing rotation, so they sweep in
      // opposite directions.
      case "Swipe" -> {
        matrices.method_46416(side * 0.67F, -0.32F, -1.0F);
        matrices.method_22907(class_7833.field_40716.rotationDegrees(90 * side));
        matrices.method_22907(class_7833.field_40718.rotationDegrees(-60 * side));
        matrices.method_22907(class_7833.field_40714.rotationDegrees(sin * -f * 10.0F));
        matrices.method_22907(class_7833.field_40714.rotationDegrees(-90.0F));
      }
      case "Swipe back" -> {
        matrices.method_46416(side * 0.67F, -0.32F, -1.0F);
        matrices.method_22907(class_7833.field_40716.rotationDegrees(90 * side));
        matrices.method_22907(class_7833.field_40718.rotationDegrees(-60 * side));
        matrices.method_22907(class_7833.field_40714.rotationDegrees(sin * f * 10.0F));
        matrices.method_22907(class_7833.field_40714.rotationDegrees(-90.0F));
      }
      // Unlike the other modes, SwipeD uses fixed angles that do not depend on side, so the left
      // hand is mirrored only by its x offset.
      case "SwipeD" -> {
        matrices.method_46416(side * 0.67F, -0.32F, -1.0F);
        matrices.method_46416(root * -f / 35.0F, 0.0F, root * -f / 35.0F);
        matrices.method_22907(class_7833.field_40716.rotationDegrees(25.0F));
        matrices.method_22907(class_7833.field_40714.rotationDegrees(root * -f * 5.0F));
        matrices.method_22907(class_7833.field_40716.rotationDegrees(30.0F));
        matrices.method_22907(class_7833.field_40714.rotationDegrees(-90.0F));
        matrices.method_22907(class_7833.field_40716.rotationDegrees(50.0F));
      }
      case "Down" -> {
        matrices.method_46416(side * 0.67F, -0.32F, -1.0F);
        matrices.method_22907(class_7833.field_40716.rotationDegrees(80 * side));
        matrices.method_22907(class_7833.field_40718.rotationDegrees(-30 * side));
        matrices.method_22907(class_7833.field_40714.rotationDegrees(sin * -f * 10.0F));
        matrices.method_22907(class_7833.field_40714.rotationDegrees(-100.00F));
      }
      // Spin turns through a full 360 degrees as s goes from 0 to 1, and it does not use the size
      // slider.
      case "Spin" -> {
        matrices.method_46416(side * 0.56F, -0.42F, -0.72F);
        matrices.method_22907(class_7833.field_40714.rotationDegrees(s * 360.0F));
        matrices.method_22904(0.0, -0.1, 0.0);
      }
      // Handles "Smooth" and any other mode not listed, "Off" included. It tilts around a base
      // 45-degree rotation by sin * -f * 3, then applies a fixed -45 degree rotation scaled by
      // side.
      default -> {
        matrices.method_46416(side * 0.56F, -0.42F, -0.72F);
        matrices.method_22907(
            class_7833.field_40716.rotationDegrees(
                side * (45.0F + sin * -f * 3.0F)));
        matrices.method_22907(class_7833.field_40718.rotationDegrees(side * sin * -f * 2.0F));
        matrices.method_22907(class_7833.field_40714.rotationDegrees(sin * -f * 10.0F));
        matrices.method_22907(class_7833.field_40716.rotationDegrees(side * -45));
        matrices.method_22904(0.0, -0.1, 0.0);
      }
    }
  }
}
