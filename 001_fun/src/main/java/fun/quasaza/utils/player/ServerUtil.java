/*
 * Identifies the connected server by reducing the current address to a lowercase host and its
 * dot-separated labels, then testing either single labels or the whole host against patterns.
 * currentHost tries the saved server entry first, then the network handler's server info, then the
 * socket's peer host. It gives an empty host in singleplayer or when none of these is found.
 * Parsed results go into a one-entry cache, so repeated checks reuse the last parse while the
 * address stays the same.
 */
package fun.quasaza.utils.player;

import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.Arrays;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Pattern;

import net.minecraft.class_310;
import net.minecraft.class_634;
import net.minecraft.class_642;

public class ServerUtil {
    /**
     * Matches funtime.su or funtime.sh with any number of leading DNS labels. For example,
     * "play.funtime.su" matches but "funtime.net" does not.
     */
    private static final Pattern FUNTIME_EVENTS_HOST = Pattern.compile(
            "^(?:(?:[a-z0-9](?:[a-z0-9-]{0,61}[a-z0-9])?\\.)*)funtime\\.(?:su|sh)$"
            , Pattern.CASE_INSENSITIVE
    );

    private static final Pattern HOLYWORLD_HOST = Pattern.compile(
            "^(?:(?:[a-z0-9](?:[a-z0-9-]{0,61}[a-z0-9])?\\.)*)holyworld\\.[a-z]{2,63}$"
            , Pattern.CASE_INSENSITIVE
    );

    private record HostInfo(String source, boolean portStripped, String host, Set<String> segments) {
        static final HostInfo NONE = new HostInfo(null, false, "", Set.of());
    }

    /**
     * This is a single volatile entry. Callers running at the same time may each reparse and
     * overwrite it, which only costs a repeated parse.
     */
    private static volatile HostInfo cachedHost = HostInfo.NONE;

    public static String getCurrentServerHost() {
        return currentHost().host();
    }

    private static HostInfo currentHost() {
        class_310 mc = class_310.method_1551();
        if (mc == null || mc.method_1542()) return HostInfo.NONE;

        class_642 entry = mc.method_1558();
        if (entry != null && entry.field_3761 != null) {
            return hostInfo(entry.field_3761, true);
        }

        class_634 handler = mc.method_1562();
        if (handler == null) return HostInfo.NONE;

        class_642 handlerInfo = handler.method_45734();
        if (handlerInfo != null && handlerInfo.field_3761 != null) {
            return hostInfo(handlerInfo.field_3761, true);
        }

        SocketAddress peer = handler.method_48296().method_10755();
        if (peer instanceof InetSocketAddress isa && isa.getHostString() != null) {
            return hostInfo(isa.getHostString(), false);
        }
        return HostInfo.NONE;
    }

    private static HostInfo hostInfo(String source, boolean stripPort) {
        HostInfo cached = cachedHost;
        // A cache hit needs both the same source string and the same port-strip flag, because the
        // same text parsed with and without stripping gives different hosts.
        if (cached.portStripped() == stripPort && source.equals(cached.source())) return cached;

        String host = source.toLowerCase(Locale.ROOT).trim();
        // Entry addresses may carry a port. For example, "mc.holyworld.ru:25565" gives host
        // "mc.holyworld.ru" and segments {mc, holyworld, ru}.
        if (stripPort) {
            int sep = host.indexOf(':');
            if (sep >= 0) host = host.substring(0, sep);
        }
        Set<String> segments = host.isEmpty() ? Set.of() : Set.copyOf(Arrays.asList(host.split("\\.")));
        HostInfo info = new HostInfo(source, stripPort, host, segments);
        cachedHost = info;
        return info;
    }

    private static boolean hasServerSegment(String expectedSegment) {
        return currentHost().segments().contains(expectedSegment);
    }

    public static boolean isFunTimeServer() {
        return hasServerSegment("funtime") || hasServerSegment("funsky");
    }

    public static boolean isFunTimeEventsServer() {
        return FUNTIME_EVENTS_HOST.matcher(getCurrentServerHost()).matches();
    }

    public static boolean isHolyWorldServer() {
        return hasServerSegment("holyworld");
    }

    public static boolean isReallyWorldServer() {
        return hasServerSegment("reallyworld");
    }

    public static boolean isHolyWorldEventsServer() {
        return HOLYWORLD_HOST.matcher(getCurrentServerHost()).matches();
    }

    public static String getServerAddress() {
        return getCurrentServerHost();
    }
}
