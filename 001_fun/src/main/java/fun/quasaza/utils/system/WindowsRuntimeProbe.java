/*
 * Checks whether the WinRT media session manager class is registered under HKEY_LOCAL_MACHINE. The
 * Boolean has three states: true or false from the registry, or null when the registry could not
 * be read.
 */
package fun.quasaza.utils.system;

import com.sun.jna.platform.win32.Advapi32Util;
import com.sun.jna.platform.win32.WinReg;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

final class WindowsRuntimeProbe {

	private static final Logger LOGGER = LoggerFactory.getLogger("NowPlaying");
	private static final String ACTIVATABLE_CLASS_KEY =
			"SOFTWARE\\Microsoft\\WindowsRuntime\\ActivatableClassId\\Windows.Media.Control.GlobalSystemMediaTransportControlsSessionManager";

	private WindowsRuntimeProbe() {
	}

	static Boolean isMediaSessionRegistered() {
		try {
			return queryRegistry();
		} catch (Throwable t) {
			LOGGER.warn("cannot read WinRT activation registry: {}", t.toString());
			return null;
		}
	}

	private static Boolean queryRegistry() {
		return Advapi32Util.registryKeyExists(WinReg.HKEY_LOCAL_MACHINE, ACTIVATABLE_CLASS_KEY);
	}
}
