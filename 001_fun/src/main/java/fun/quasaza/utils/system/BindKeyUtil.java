/*
 * Turns stored bind codes into display names: -1 means unbound, codes from 1000 upward are mouse
 * buttons, and everything else is read as a GLFW key code.
 */
package fun.quasaza.utils.system;

import org.lwjgl.glfw.GLFW;

public final class BindKeyUtil {
    public static final int NONE = -1;

    private BindKeyUtil() {
    }

    public static String getBindName(int key) {
        if (key == NONE) return "None";
        // Mouse buttons are encoded as 1000 + button index
        if (key >= 1000) {
            // For example, 1002 gives button 2, which is "СКМ", and 1007 falls to the default case
            // and gives "M8".
            int button = key - 1000;
            return switch (button) {
                case 0 -> "ЛКМ";
                case 1 -> "ПКМ";
                case 2 -> "СКМ";
                case 3 -> "M4";
                case 4 -> "M5";
                default -> "M" + (button + 1);
            };
        }
        // When GLFW has no name for the key, the result is null, so code 290 would display as
        // "KEY_290".
        String name = GLFW.glfwGetKeyName(key, 0);
        return name != null ? name.toUpperCase() : "KEY_" + key;
    }

    /**
     * Inverse of the decoding in getBindName, so button 3 becomes 1003, which displays as "M4".
     */
    public static int mouseButtonToCode(int button) {
        return 1000 + button;
    }
}
