/*
 * Registers a client-start hook that, once per process, restores the last selected account session
 * and then runs the core client setup; setIcon simply forwards to the core.
 */
package fun.quasaza;

import fun.quasaza.systems.accounts.AccountSessionManager;

import java.util.concurrent.atomic.AtomicBoolean;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;

public class Enough implements ClientModInitializer {
    /**
     * Atomic so that the compareAndSet guard lets only one start callback run the setup.
     */
    private static final AtomicBoolean ENOUGH_INITIALIZED = new AtomicBoolean();

    @Override
    public void onInitializeClient() {
        ClientLifecycleEvents.CLIENT_STARTED.register(client -> {
            // Run the one-time setup only on the first client start
            if (ENOUGH_INITIALIZED.compareAndSet(false, true)) {
                AccountSessionManager.restoreLastSelected();
                EnoughCore.initializeClient();
            }
        });
    }

    public static void setIcon(){
        EnoughCore.setIcon();
    }
}
