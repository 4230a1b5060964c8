/*
 * Watches the entities the player has attacked and, on each client tick, fires the kill effect and
 * a kill sound when one of them can no longer be found, reports method_31481 or method_29504, or
 * has method_6032 at or below zero. recordAttackTarget is public, and onClientTick also calls it
 * when a fresh attack press lands on a class_1309 in field_1765. Each call adds the entity id to
 * deathCandidates with a two-second expiry. onClientTick then checks the candidates, and
 * killPlayedAt keeps one id from replaying the sound within 1000 ms. All state is static, and
 * clear() wipes it whenever the world or player is missing or both modules are off.
 */
package fun.quasaza.utils.sound;

import fun.quasaza.systems.modules.api.ModuleManager;
import fun.quasaza.systems.modules.modules.utils.KillSound;
import fun.quasaza.systems.modules.modules.visual.KillEffect;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_239;
import net.minecraft.class_310;
import net.minecraft.class_3966;

import org.lwjgl.glfw.GLFW;

public final class CombatSoundService {
    private CombatSoundService() {
    }

    /**
     * Length of the expiry window: a target recorded at t=10000 expires at 12000, and if it is
     * still alive then it is dropped with no kill.
     */
    private static final long CANDIDATE_TIMEOUT_MS = 2000L;

    /**
     * Attack-key state from the previous tick, so a held key counts as one press rather than one
     * press per tick.
     */
    private static boolean lastAttackPressed = false;
    /**
     * Maps an entity id to the absolute time in milliseconds after which it stops being watched.
     */
    private static final Map<Integer, Long> deathCandidates = new HashMap<>();
    /**
     * Maps an entity id to the time its kill sound last played, and onClientTick prunes entries
     * older than 5000 ms.
     */
    private static final Map<Integer, Long> killPlayedAt = new HashMap<>();

    public static void recordAttackTarget(class_1297 target) {
        class_310 client = class_310.method_1551();
        if (client == null || client.field_1724 == null || client.field_1687 == null) {
            return;
        }
        // Only class_1309 targets are tracked, because the death check below reads method_29504
        // and method_6032 from that type.
        if (!(target instanceof class_1309)) {
            return;
        }

        KillSound killModule = ModuleManager.getInstance().get(KillSound.class);
        boolean killEnabled = killModule != null && killModule.isEnabled();
        boolean effectEnabled = KillEffect.active();
        // Nothing is recorded while both modules are off, so candidates don't pile up unseen.
        if (!killEnabled && !effectEnabled) {
            return;
        }

        // Recording the same id again overwrites its entry, which pushes the expiry to two seconds
        // after the newest hit.
        deathCandidates.put(target.method_5628(), System.currentTimeMillis() + CANDIDATE_TIMEOUT_MS);
        KillEffect.rememberCandidate(target);
    }

    public static void onClientTick(class_310 client) {
        if (client == null || client.field_1724 == null || client.field_1687 == null) {
            clear();
            return;
        }

        KillSound killModule = ModuleManager.getInstance().get(KillSound.class);
        boolean killEnabled = killModule != null && killModule.isEnabled();
        boolean effectEnabled = KillEffect.active();
        if (!killEnabled && !effectEnabled) {
            clear();
            return;
        }

        long now = System.currentTimeMillis();

        boolean attackPressed = client.field_1690.field_1886.method_1434();
        // Rising edge only: true this tick and false on the last one.
        if (attackPressed && !lastAttackPressed) {
            // Only count clicks made in-game with the cursor captured
            if (client.field_1755 == null && client.field_1729 != null
                    && GLFW.glfwGetInputMode(client.method_22683().method_4490(), GLFW.GLFW_CURSOR) == GLFW.GLFW_CURSOR_DISABLED) {
                class_239 hr = client.field_1765;
                // Only an entity hit result yields a target, and a miss or any other kind of
                // result records nothing.
                if (hr instanceof class_3966 ehr) {
                    class_1297 hit = ehr.method_17782();
                    if (hit instanceof class_1309) {
                        recordAttackTarget(hit);
                    }
                }
            }
        }
        lastAttackPressed = attackPressed;

        Iterator<Map.Entry<Integer, Long>> it = deathCandidates.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Integer, Long> e = it.next();
            int entityId = e.getKey();
            long expiresAt = e.getValue();
            // The comparison is strict, so at exactly expiresAt the candidate is still checked
            // once more.
            if (now > expiresAt) {
                it.remove();
                continue;
            }

            class_1297 entity = client.field_1687.method_8469(entityId);
            boolean isDeadOrGone = false;
            // An id the world no longer resolves counts as a kill, just as a removed entity does.
            if (entity == null || entity.method_31481()) {
                isDeadOrGone = true;
            } else if (entity instanceof class_1309 le) {
                if (le.method_29504() || le.method_6032() <= 0.0f) isDeadOrGone = true;
            }
            if (isDeadOrGone) {
                if (effectEnabled) {
                    // entity may be null at this point, which is why the id is passed along
                    // separately.
                    KillEffect.onKill(entity, entityId);
                }
                // The 1000 ms gate means that if id 5 plays at t=5000 and is recorded and detected
                // again at t=5600, it stays silent, while at t=6100 it plays again.
                if (killEnabled && !wasRecentlyPlayed(killPlayedAt, entityId, now, 1000L)) {
                    EnoughSoundPlayer.playKill(killModule.getVolume());
                    killPlayedAt.put(entityId, now);
                }
                // Removing the candidate once handled makes each recorded hit trigger at most one
                // kill.
                it.remove();
            }
        }

        cleanupOld(killPlayedAt, now, 5000L);
    }

    /**
     * An id with no entry returns false, so its first kill always plays.
     */
    private static boolean wasRecentlyPlayed(Map<Integer, Long> played, int entityId, long now, long timeoutMs) {
        Long last = played.get(entityId);
        return last != null && (now - last) < timeoutMs;
    }

    private static void cleanupOld(Map<Integer, Long> map, long now, long timeoutMs) {
        // Removes entries strictly older than timeoutMs, which keeps killPlayedAt limited to
        // recent kills.
        map.entrySet().removeIf(e -> (now - e.getValue()) > timeoutMs);
    }

    private static void clear() {
        lastAttackPressed = false;
        deathCandidates.clear();
        killPlayedAt.clear();
    }
}
