/*
 * Decides once whether media session polling may run, and guards native calls with a crash marker
 * file. isAvailable caches the result of detect. Callers call armProbe before the first native
 * call and confirmNativeCall after it returns. If the process dies in between, the marker remains
 * and the next launch reports no support. disable turns support off for the rest of the run.
 */
package fun.quasaza.utils.system;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import net.fabricmc.loader.api.FabricLoader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class MediaSessionSupport {
    private static final Logger LOGGER = LoggerFactory.getLogger("NowPlaying");
    private static final String DISABLE_PROPERTY = "enough.nowplaying.disabled";
    private static final String MEDIA_CONTROL_LIBRARY = "Windows.Media.MediaControl.dll";
    private static final String SENTINEL_FILE = "nowplaying-native.crash";

    private static final Object LOCK = new Object();

    /**
     * Null until the first isAvailable; after that only disable changes it, and only to false.
     */
    private static Boolean available;
    /**
     * Set once a native call has returned; from then on armProbe and confirmNativeCall return
     * without touching the file.
     */
    private static boolean nativeProven;
    private static Path sentinel;

    private MediaSessionSupport() {
    }

    public static boolean isAvailable() {
        final Boolean cached = available;
        if (cached != null) {
            return cached;
        }
        synchronized (LOCK) {
            // Checked again under the lock so that concurrent first callers run detect only once.
            if (available == null) {
                available = detect();
            }
            return available;
        }
    }

    public static void armProbe() {
        if (nativeProven) {
            return;
        }
        synchronized (LOCK) {
            if (nativeProven) {
                return;
            }
            final Path marker = sentinelPath();
            if (marker == null) {
                return;
            }

            try {
                Files.createDirectories(marker.getParent());
                Files.writeString(marker, "native media-session probe in progress");
            } catch (Throwable t) {
                // A failed write only logs, and the probe then proceeds without a marker.
                LOGGER.warn("cannot write native probe marker: {}", t.toString());
            }
        }
    }

    public static void confirmNativeCall() {
        if (nativeProven) {
            return;
        }
        synchronized (LOCK) {
            if (nativeProven) {
                return;
            }
            // Set before the delete, so a failed delete is not retried during this run.
            nativeProven = true;
            final Path marker = sentinelPath();
            if (marker == null) {
                return;
            }

            try {
                Files.deleteIfExists(marker);
            } catch (Throwable t) {
                LOGGER.warn("cannot clear native probe marker: {}", t.toString());
            }
        }
    }

    public static void disable(String reason) {
        synchronized (LOCK) {
            // Repeat calls neither change nor log; a still-null value becomes false, so detect
            // never runs afterward.
            if (Boolean.FALSE.equals(available)) {
                return;
            }
            available = false;
            LOGGER.warn("media session support disabled: {}", reason);
        }
    }

    private static boolean detect() {
        if (Boolean.getBoolean(DISABLE_PROPERTY)) {
            LOGGER.info("media session polling disabled by -D{}", DISABLE_PROPERTY);
            return false;
        }

        if (!System.getProperty("os.name", "").toLowerCase().startsWith("windows")) {
            return false;
        }

        // The remaining checks all run and log even after one fails, so a single launch reports
        // every reason.
        final Path marker = sentinelPath();
        final boolean crashedBefore = marker != null && Files.exists(marker);
        if (crashedBefore) {
            LOGGER.warn("previous session crashed inside the media-session native library; keeping it disabled (delete {} to retry)",
                    marker.toAbsolutePath());
        }

        final boolean libraryPresent = systemLibraryPresent();
        if (!libraryPresent) {
            LOGGER.warn("{} is missing; this Windows build has no media-session support", MEDIA_CONTROL_LIBRARY);
        }

        final Boolean registered = WindowsRuntimeProbe.isMediaSessionRegistered();
        if (Boolean.FALSE.equals(registered)) {
            LOGGER.warn("media session runtime class is not registered on this system");
        }

        return supportsMediaSessions(crashedBefore, libraryPresent, registered);
    }

    static boolean supportsMediaSessions(boolean crashedBefore, boolean libraryPresent, Boolean registered) {
        // A null registration result means unknown and is allowed; only an explicit false blocks,
        // so (false, true, null) gives true.
        return !crashedBefore && libraryPresent && !Boolean.FALSE.equals(registered);
    }

    private static boolean systemLibraryPresent() {
        try {
            final String root = System.getenv("SystemRoot");
            // Falls back to C:\Windows\System32 when SystemRoot is unset or blank.
            final Path system32 = root == null || root.isBlank()
                    ? Paths.get("C:", "Windows", "System32")
                    : Paths.get(root, "System32");
            return Files.isRegularFile(system32.resolve(MEDIA_CONTROL_LIBRARY));
        } catch (Throwable t) {
            LOGGER.warn("cannot inspect system libraries: {}", t.toString());
            return false;
        }
    }

    private static Path sentinelPath() {
        // A resolved path is cached, but a failed resolution leaves it null, so each later call
        // retries and logs again.
        if (sentinel != null) {
            return sentinel;
        }
        try {
            sentinel = FabricLoader.getInstance().getConfigDir().resolve("quasaza").resolve(SENTINEL_FILE);
        } catch (Throwable t) {
            LOGGER.warn("cannot resolve native probe marker location: {}", t.toString());
        }
        return sentinel;
    }
}
