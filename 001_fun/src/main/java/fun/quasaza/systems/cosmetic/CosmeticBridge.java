/*
 * Forwards cosmetic avatar operations to static methods of a runtime class found by name, so this
 * code compiles and loads without that class. Each public method names a bridge method and its
 * exact parameter types, and the private helpers look the method up again on every call and invoke
 * it statically. Required operations turn any reflective failure into IllegalStateException.
 * Optional ones report a missing method by returning false or an empty Optional, so callers can
 * fall back or use a default. available() lets callers check for the runtime before calling any of
 * them.
 */
package fun.quasaza.systems.cosmetic;

import java.lang.reflect.Method;
import java.nio.file.Path;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

/** Reflective adapter over the embedded cosmetic runtime. */
public final class CosmeticBridge {
    /**
     * Every helper resolves this fully qualified name; if it does not match a loadable class, each
     * required operation throws IllegalStateException.
     */
    private static final String BRIDGE = "fun.wounsee.cosmetic.bridge.EnoughCosmeticBridge";

    private CosmeticBridge() {
    }

    public static boolean available() {
        try {
            // Passing false loads the class without running its static initialiser, so the
            // presence check has no side effects on the runtime.
            Class.forName(BRIDGE, false, CosmeticBridge.class.getClassLoader());
            return true;
        } catch (ClassNotFoundException ignored) {
            return false;
        }
    }

    public static Path avatarsDirectory() {
        return invoke("avatarsDirectory", Path.class);
    }

    public static Path equippedAvatar() {
        return invoke("equippedAvatar", Path.class);
    }

    public static void equip(Path avatar) {
        invokeVoid("equip", new Class<?>[]{Path.class}, avatar);
    }

    /** Equips several avatars as one composite. */
    public static void equip(List<Path> avatars) {
        // The runtime method must declare its parameter as List itself, since getMethod matches
        // parameter types exactly and does not accept subtypes.
        invokeVoid("equipComposite", new Class<?>[]{List.class}, avatars);
    }

    /** Applies a stacked avatar state to another player for rendering. */
    public static void equipRemote(UUID player, List<Path> avatars) {
        invokeVoid("equipRemote", new Class<?>[]{UUID.class, List.class}, player, avatars);
    }

    /** Equips a preview avatar, falling back to equipRemote when the runtime has no preview method. */
    public static void equipPreview(UUID player, List<Path> avatars) {
        // Only a missing method triggers the fallback; a preview method that exists but throws
        // still surfaces as IllegalStateException.
        if (!invokeOptionalVoid("equipPreview", new Class<?>[]{UUID.class, List.class},
                player, avatars)) {
            equipRemote(player, avatars);
        }
    }

    /** Binds an entity to the player's preview state; ignored if the runtime does not support it. */
    public static void bindPreviewEntity(UUID player, Object entity) {
        invokeOptionalVoid("bindPreviewEntity", new Class<?>[]{UUID.class, Object.class},
                player, entity);
    }

    public static void unbindPreviewEntity(UUID player, Object entity) {
        invokeOptionalVoid("unbindPreviewEntity", new Class<?>[]{UUID.class, Object.class},
                player, entity);
    }

    public static void setPreviewAlpha(float alpha) {
        invokeOptionalVoid("setPreviewAlpha", new Class<?>[]{float.class}, alpha);
    }

    public static void setPreviewHideVanillaModel(boolean hide) {
        invokeOptionalVoid("setPreviewHideVanillaModel", new Class<?>[]{boolean.class}, hide);
    }

    public static void drawPreviewEntity(Object graphics, Object entity, float x, float y,
                                         float scale, float pitch, float yaw) {
        drawPreviewEntity(graphics, entity, x, y, scale, pitch, yaw, false);
    }

    /** Draws a preview entity, falling back to the overload without lockHeadToBody. */
    public static void drawPreviewEntity(Object graphics, Object entity, float x, float y,
                                         float scale, float pitch, float yaw,
                                         boolean lockHeadToBody) {
        // Primitive arguments are boxed into the varargs array, and Method.invoke unboxes them to
        // match the float and boolean parameters.
        boolean drawn = invokeOptionalVoid("drawPreviewEntity",
                new Class<?>[]{Object.class, Object.class, float.class, float.class,
                        float.class, float.class, float.class, boolean.class},
                graphics, entity, x, y, scale, pitch, yaw, lockHeadToBody);
        if (drawn)
            return;
        // Runtimes that have only the seven-argument overload draw without lockHeadToBody; if
        // neither overload exists, nothing is drawn and no error is raised.
        invokeOptionalVoid("drawPreviewEntity",
                new Class<?>[]{Object.class, Object.class, float.class, float.class,
                        float.class, float.class, float.class},
                graphics, entity, x, y, scale, pitch, yaw);
    }

    public static boolean previewReady(UUID player) {
        // Both a missing method and a null return give false.
        return invokeOptional("previewReady", Boolean.class,
                new Class<?>[]{UUID.class}, player).orElse(false);
    }

    public static boolean hasRenderReadyAvatar(Object renderState) {
        return invokeOptional("hasRenderReadyAvatar", Boolean.class,
                new Class<?>[]{Object.class}, renderState).orElse(false);
    }

    public static void clearRemote(UUID player) {
        invokeVoid("clearRemote", new Class<?>[]{UUID.class}, player);
    }

    public static void reload() {
        invokeVoid("reload", new Class<?>[0]);
    }

    public static void unequip() {
        invokeVoid("unequip", new Class<?>[0]);
    }

    /**
     * Serves only no-argument methods; result.cast lets a wrong return type escape as
     * ClassCastException, and a null return passes through as null.
     */
    private static <T> T invoke(String name, Class<T> result) {
        try {
            Object value = Class.forName(BRIDGE).getMethod(name).invoke(null);
            return result.cast(value);
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException("Embedded cosmetic runtime is unavailable", exception);
        }
    }

    private static void invokeVoid(String name, Class<?>[] parameterTypes, Object... args) {
        try {
            Method method = Class.forName(BRIDGE).getMethod(name, parameterTypes);
            method.invoke(null, args);
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException("Embedded cosmetic runtime is unavailable", exception);
        }
    }

    /**
     * NoSuchMethodException is caught before its supertype, so it alone means "unsupported"; a
     * missing class, an access error or an exception thrown by the target still becomes
     * IllegalStateException.
     */
    private static boolean invokeOptionalVoid(String name, Class<?>[] parameterTypes,
                                              Object... args) {
        try {
            Method method = Class.forName(BRIDGE).getMethod(name, parameterTypes);
            method.invoke(null, args);
            return true;
        } catch (NoSuchMethodException ignored) {
            return false;
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException("Embedded cosmetic runtime is unavailable", exception);
        }
    }

    private static <T> Optional<T> invokeOptional(
            String name, Class<T> result, Class<?>[] parameterTypes, Object... args) {
        try {
            Object value = Class.forName(BRIDGE).getMethod(name, parameterTypes)
                    .invoke(null, args);
            // Example: for previewReady, a returned Boolean.TRUE gives Optional.of(true), while
            // null gives an empty Optional and so false at the caller.
            return Optional.ofNullable(result.cast(value));
        } catch (NoSuchMethodException ignored) {
            return Optional.empty();
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException("Embedded cosmetic runtime is unavailable", exception);
        }
    }
}
