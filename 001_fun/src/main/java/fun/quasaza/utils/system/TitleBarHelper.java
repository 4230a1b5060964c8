/*
 * Turns on the dark window title bar for the client's window on Windows by calling
 * DwmSetWindowAttribute through JNA. APPLIED is set only after a call succeeds, so an unsupported
 * attribute or an error leaves it false and a later call tries again. Non-Windows systems and a
 * missing window return at once.
 */
package fun.quasaza.utils.system;

import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.IntByReference;

import java.util.concurrent.atomic.AtomicBoolean;

import net.minecraft.class_310;

import org.lwjgl.glfw.GLFWNativeWin32;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class TitleBarHelper {

	private static final Logger LOGGER = LoggerFactory.getLogger("cryem/TitleBar");
	private static final AtomicBoolean APPLIED = new AtomicBoolean();

	private static final int DWMWA_USE_IMMERSIVE_DARK_MODE = 20;
	private static final int DWMWA_USE_IMMERSIVE_DARK_MODE_OLD = 19;

	private TitleBarHelper() {
	}

	public static void applyOnce(class_310 client) {
		if (APPLIED.get() || client == null || client.method_22683() == null) {
			return;
		}
		if (!System.getProperty("os.name", "").toLowerCase().contains("win")) {
			return;
		}
		try {
			long glfwWindow = client.method_22683().method_4490();
			long hwndValue = GLFWNativeWin32.glfwGetWin32Window(glfwWindow);
			if (hwndValue == 0L) {
				return;
			}
			Pointer hwnd = Pointer.createConstant(hwndValue);
			IntByReference enabled = new IntByReference(1);

			// Tries the newer attribute id first and falls back to the older one only when the
			// first returns a nonzero HRESULT.
			int result = DwmApi.INSTANCE.DwmSetWindowAttribute(
					hwnd, DWMWA_USE_IMMERSIVE_DARK_MODE, enabled.getPointer(), Integer.BYTES);
			if (result != 0) {
				result = DwmApi.INSTANCE.DwmSetWindowAttribute(
						hwnd, DWMWA_USE_IMMERSIVE_DARK_MODE_OLD, enabled.getPointer(), Integer.BYTES);
			}
			if (result == 0) {
				APPLIED.set(true);
			} else {
				LOGGER.debug("DwmSetWindowAttribute returned {}", result);
			}
		} catch (Throwable error) {
			LOGGER.debug("Dark title bar is unavailable: {}", error.toString());
		}
	}

	private interface DwmApi extends Library {
		DwmApi INSTANCE = Native.load("dwmapi", DwmApi.class);

		int DwmSetWindowAttribute(Pointer hwnd, int attribute, Pointer pvAttribute, int cbAttribute);
	}
}
