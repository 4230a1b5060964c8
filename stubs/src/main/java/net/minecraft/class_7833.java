// Stand-in for Minecraft 1.21.4 class_7833 (RotationAxis, intermediary name): only the members this project calls.
package net.minecraft;

import org.joml.Quaternionf;

@FunctionalInterface
public interface class_7833 {
    class_7833 field_40714 = angle -> new Quaternionf().rotationX(angle);
    class_7833 field_40716 = angle -> new Quaternionf().rotationY(angle);
    class_7833 field_40718 = angle -> new Quaternionf().rotationZ(angle);

    Quaternionf rotation(float radians);

    default Quaternionf rotationDegrees(float degrees) { return rotation((float) Math.toRadians(degrees)); }
}
