/*
 * get joins the machine id with the OS name, the architecture, the processor count and the user
 * name, separated by "|". It hashes that string once and keeps the hex result in a volatile field.
 * machineId picks its source by OS and falls back to the host name, then to the empty string.
 */
package fun.quasaza.systems.network;

import com.sun.jna.platform.win32.Advapi32Util;
import com.sun.jna.platform.win32.WinReg;

import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;

/**
 * A stable device id: SHA-256 over the machine id, OS, architecture, CPU count and user name. It is
 * computed once and never throws; any part that cannot be read counts as empty.
 */
public final class HwidUtil {
    /**
     * When two threads miss the cache at the same time, both compute the value and the later write
     * wins; for identical inputs both results are the same.
     */
    private static volatile String cached;

    private HwidUtil() {
    }

    public static String get() {
        String value = cached;
        if (value != null) return value;
        String source = String.join("|", machineId(), System.getProperty("os.name", ""),
                System.getProperty("os.arch", ""), String.valueOf(Runtime.getRuntime().availableProcessors()),
                System.getProperty("user.name", ""));
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(source.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder(digest.length * 2);
            // The digest has 32 bytes, so the result is 64 lowercase hex digits. item & 0xFF
            // yields 0..255, which formats as exactly two digits.
            for (byte item : digest) hex.append(String.format("%02x", item & 0xFF));
            value = hex.toString();
        } catch (Throwable ignored) {
            // SHA-256 is always present in the JDK; the plain hash only covers a broken runtime.
            value = Integer.toHexString(source.hashCode());
        }
        cached = value;
        return value;
    }

    private static String machineId() {
        try {
            if (System.getProperty("os.name", "").toLowerCase().startsWith("windows")) {
                return Advapi32Util.registryGetStringValue(WinReg.HKEY_LOCAL_MACHINE,
                        "SOFTWARE\\Microsoft\\Cryptography", "MachineGuid");
            }
            // The first of the two files that is readable wins. trim drops the trailing newline,
            // so the id does not depend on how the file ends.
            for (String file : new String[]{"/etc/machine-id", "/var/lib/dbus/machine-id"}) {
                Path path = Path.of(file);
                if (Files.isReadable(path)) return Files.readString(path).trim();
            }
            // Reached only when neither file can be read; the host name then serves as the machine
            // part.
            return InetAddress.getLocalHost().getHostName();
        } catch (Throwable ignored) {
            return "";
        }
    }
}
