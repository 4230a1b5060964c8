/*
 * Draws a player's emotion in four steps: it picks a wide or slim BOBJ rig from the player state,
 * samples the rig's pose at the emotion's elapsed time, renders the skinned rig into a layer built
 * from the skin texture, and then draws each prop mesh with the same pose. Rigs and props are
 * loaded lazily and kept in static caches that all threads share. The two rig fields are guarded
 * by LOAD_LOCK, and props sit in an identity map together with their registered texture ids.
 * clearCache empties all of this, so the next render reloads from resources. Rig failures are
 * logged once and reported as a false return rather than thrown.
 */
package fun.quasaza.systems.emotions.render;

import fun.quasaza.systems.emotions.PulseEmotionModel;
import fun.quasaza.systems.emotions.PulseEmotionProp;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_10055;
import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_1921;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3298;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_8685;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Renders Pulse emotions through a shared BOBJ player rig.
 */
@Environment(EnvType.CLIENT)
public final class PulseEmotionRenderer {
    private static final Logger LOGGER = LoggerFactory.getLogger("cryem/PulseEmotions");
    /**
     * Both rigs come from the client's method_1478() resources under the "enough" namespace, and
     * rigFor decides which one is used.
     */
    private static final class_2960 WIDE_RIG = class_2960.method_60655("enough", "emotions/rig/default.bobj");
    private static final class_2960 SLIM_RIG = class_2960.method_60655("enough", "emotions/rig/slim.bobj");

    /**
     * Guards loading and clearing of wide and slim, so each rig is read from resources at most
     * once between clearCache calls.
     */
    private static final Object LOAD_LOCK = new Object();
    /**
     * Keyed by identity, so two distinct but equal prop definitions get separate entries. The
     * synchronized wrapper still needs an explicit lock for the check-then-load in cachedProp and
     * for iteration in clearCache.
     */
    private static final Map<PulseEmotionProp, CachedProp> PROP_CACHE =
            Collections.synchronizedMap(new IdentityHashMap<>());
    /**
     * Only suppresses repeated log lines: a failed prop is retried on every call because
     * renderProps calls cachedProp again.
     */
    private static final Set<PulseEmotionProp> FAILED_PROPS =
            Collections.newSetFromMap(new IdentityHashMap<>());
    private static volatile BobjRig wide;
    private static volatile BobjRig slim;
    /**
     * Set by the first rig failure and reset by clearCache, so at most one rig error is logged per
     * cache generation.
     */
    private static volatile boolean loadFailureLogged;

    private PulseEmotionRenderer() {
    }

    /**
     * Full-opacity form of the overload below.
     */
    public static boolean render(
            class_10055 playerState,
            class_4587 matrices,
            class_4597 vertexConsumers,
            int light,
            int overlay,
            class_2960 skinTexture,
            PulseEmotionModel emotion,
            double elapsedSeconds,
            float emotionVisibility
    ) {
        return render(playerState, matrices, vertexConsumers, light, overlay, skinTexture, emotion,
                elapsedSeconds, emotionVisibility, 1f);
    }

    public static boolean render(
            class_10055 playerState,
            class_4587 matrices,
            class_4597 vertexConsumers,
            int light,
            int overlay,
            class_2960 skinTexture,
            PulseEmotionModel emotion,
            double elapsedSeconds,
            float emotionVisibility,
            float alpha
    ) {
        // Missing inputs return false without touching any cache.
        if (playerState == null || matrices == null || vertexConsumers == null
                || skinTexture == null || emotion == null) {
            return false;
        }

        try {
            BobjRig rig = rigFor(playerState);
            BobjRig.Pose pose = rig.evaluate(emotion.sampleSeconds(elapsedSeconds), emotionVisibility);
            float clampedAlpha = Math.max(0f, Math.min(1f, alpha));
            // The rig is loaded and the pose evaluated before this check, so a fully faded emotion
            // still surfaces load errors. It then returns true without drawing anything.
            if (clampedAlpha <= 0f) return true;
            class_1921 layer = class_1921.method_23580(skinTexture);
            class_4588 buffer = vertexConsumers.getBuffer(layer);
            // The six player-state flags go to SkinLayerVisibility in this order. Props are drawn
            // afterwards with the same pose and alpha.
            rig.render(pose, matrices, buffer, light, overlay, clampedAlpha,
                    new BobjRig.SkinLayerVisibility(
                            playerState.field_53543,
                            playerState.field_53544,
                            playerState.field_53531,
                            playerState.field_53530,
                            playerState.field_53546,
                            playerState.field_53545
                    )
            );
            renderProps(emotion, pose, matrices, vertexConsumers, light, overlay, clampedAlpha);
            return true;
        } catch (IOException | RuntimeException exception) {
            // Covers rig loading, pose evaluation and rig drawing. Prop failures are handled per
            // prop inside renderProps and never reach this handler.
            if (!loadFailureLogged) {
                loadFailureLogged = true;
                LOGGER.error("Unable to render Pulse BOBJ emotion", exception);
            }
            return false;
        }
    }

    /** Samples the rig pose without rendering it. */
    public static BobjRig.Pose pose(
            class_10055 playerState,
            PulseEmotionModel emotion,
            double elapsedSeconds,
            float emotionVisibility
    ) throws IOException {
        // Unlike render, nothing here is null-checked or caught, so load failures propagate as
        // IOException and null arguments fail with runtime exceptions.
        return rigFor(playerState).evaluate(emotion.sampleSeconds(elapsedSeconds), emotionVisibility);
    }

    /**
     * Rigs are dropped under LOAD_LOCK. Prop texture ids are then collected and the cache emptied
     * under the map's lock, and only after both locks are released are the ids passed to
     * method_4615 on the client's method_1531().
     */
    public static void clearCache() {
        synchronized (LOAD_LOCK) {
            wide = null;
            slim = null;
            loadFailureLogged = false;
        }
        Set<class_2960> textures = new HashSet<>();
        synchronized (PROP_CACHE) {
            for (CachedProp prop : PROP_CACHE.values()) textures.add(prop.texture);
            PROP_CACHE.clear();
        }
        synchronized (FAILED_PROPS) {
            FAILED_PROPS.clear();
        }
        class_310 client = class_310.method_1551();
        for (class_2960 texture : textures) client.method_1531().method_4615(texture);
    }

    private static void renderProps(PulseEmotionModel emotion, BobjRig.Pose pose,
                                    class_4587 matrices, class_4597 vertexConsumers,
                                    int light, int overlay, float alpha) {
        // Each prop is tried on its own, so one broken prop does not stop the others from drawing.
        for (PulseEmotionProp def : emotion.propModels()) {
            try {
                CachedProp prop = cachedProp(def);
                // Translucent layer while the prop fades, cutout layer when fully opaque.
                class_1921 layer = alpha < 0.999f
                        ? class_1921.method_23580(prop.texture)
                        : class_1921.method_23578(prop.texture);
                prop.mesh.render(pose, matrices, vertexConsumers.getBuffer(layer), light, overlay, alpha);
            } catch (IOException | RuntimeException exception) {
                // add returns true only the first time this definition fails, which limits logging
                // to one line per prop until clearCache runs.
                boolean first;
                synchronized (FAILED_PROPS) {
                    first = FAILED_PROPS.add(def);
                }
                if (first) {
                    LOGGER.error("Unable to render Pulse emotion prop {}", def.name(), exception);
                }
            }
        }
    }

    /**
     * Returns the parsed mesh and a texture id registered with the client, and creates both the
     * first time this definition is seen.
     */
    private static CachedProp cachedProp(PulseEmotionProp def) throws IOException {
        // Fast path outside the lock. The lookup is repeated after locking because another thread
        // may have loaded the prop in between.
        CachedProp cached = PROP_CACHE.get(def);
        if (cached != null) return cached;
        synchronized (PROP_CACHE) {
            cached = PROP_CACHE.get(def);
            if (cached != null) return cached;
            // The mesh is parsed before any texture work, so a bad obj source throws without
            // registering anything and leaves no cache entry.
            BobjPropMesh mesh = BobjPropMesh.parse(def.objSource());
            byte[] png = def.texturePng();
            // The GPU texture is keyed by the prop's content.
            class_2960 textureId = class_2960.method_60655("enough",
                    "emotions/generated/prop_" + contentHash(def.objSource(), png));
            // The same png bytes feed both the content hash and the image.
            class_1011 image = class_1011.method_49277(png);
            class_1043 texture = new class_1043(image);
            // If registration throws, the texture is closed here and the exception rethrown.
            // Nothing is cached, so the next call tries again.
            try {
                class_310.method_1551().method_1531().method_4616(textureId, texture);
            } catch (RuntimeException exception) {
                texture.close();
                throw exception;
            }
            cached = new CachedProp(mesh, textureId);
            // An entry is stored only after both the mesh and the texture have succeeded.
            PROP_CACHE.put(def, cached);
            return cached;
        }
    }

    /**
     * Hashes the UTF-8 obj text, then a zero byte as a separator, then the png bytes with SHA-256.
     * It keeps the first 12 of the 32 digest bytes as 24 lowercase hex characters, so identical
     * obj and png content always maps to the same id.
     */
    private static String contentHash(String obj, byte[] png) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            md.update(obj.getBytes(StandardCharsets.UTF_8));
            md.update((byte) 0);
            md.update(png);
            return HexFormat.of().formatHex(md.digest(), 0, 12);
        } catch (NoSuchAlgorithmException impossible) {
            throw new IllegalStateException("SHA-256 is unavailable", impossible);
        }
    }

    private record CachedProp(BobjPropMesh mesh, class_2960 texture) { }

    /**
     * Double-checked load on the volatile fields. The unlocked read serves every call after the
     * first, and the recheck under LOAD_LOCK keeps two threads from both loading the same variant.
     */
    private static BobjRig rigFor(class_10055 playerState) throws IOException {
        // A null field_53520, or any value other than field_41122, selects the wide rig.
        boolean useSlim = playerState.field_53520 != null
                && playerState.field_53520.comp_1629() == class_8685.class_7920.field_41122;
        BobjRig rig = useSlim ? slim : wide;
        if (rig != null) return rig;

        synchronized (LOAD_LOCK) {
            rig = useSlim ? slim : wide;
            if (rig != null) return rig;
            rig = loadRig(useSlim ? SLIM_RIG : WIDE_RIG);
            if (useSlim) slim = rig;
            else wide = rig;
            return rig;
        }
    }

    /**
     * An absent resource becomes an IOException naming the id. The stream is closed by
     * try-with-resources whether or not BobjRigLoader.load succeeds.
     */
    private static BobjRig loadRig(class_2960 identifier) throws IOException {
        class_3298 resource = class_310.method_1551().method_1478()
                .method_14486(identifier)
                .orElseThrow(() -> new IOException("Missing BOBJ player rig: " + identifier));
        try (InputStream input = resource.method_14482()) {
            return BobjRigLoader.load(input);
        }
    }
}
