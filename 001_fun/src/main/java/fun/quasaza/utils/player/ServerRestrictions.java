/*
 * Decides whether a module or tool is blocked. Blocking happens only when its id is in a fixed set
 * and the current host is a HolyWorld or ReallyWorld server, and a null module is never blocked.
 */
package fun.quasaza.utils.player;

import fun.quasaza.systems.modules.Module;

import java.util.Set;

public final class ServerRestrictions {

    public static final String MACROS_TOOL = "tool:macros";
    private static final Set<String> RESTRICTED_MODULES = Set.of("fast_swap", "item_swap", "item_scroller", "macros");

    private ServerRestrictions() {
    }

    public static boolean isRestrictedServer() {
        return ServerUtil.isHolyWorldServer() || ServerUtil.isReallyWorldServer();
    }

    public static boolean isModuleBlocked(Module module) {
        return module != null && RESTRICTED_MODULES.contains(module.getId()) && isRestrictedServer();
    }

    public static boolean isToolBlocked(String toolId) {
        return MACROS_TOOL.equals(toolId) && isRestrictedServer();
    }
}
