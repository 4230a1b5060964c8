// Stand-in for the Fabric loader's start: applies the mixin configs named in the program's
// fabric.mod.json with Mixin, then loads the game and the mods through a transforming class loader
// and hands over to stubs.game.Game, which plays Minecraft's part.
package stubs.host;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.llamalad7.mixinextras.MixinExtrasBootstrap;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;

public final class Launch {
    private static final String[] GAME_PACKAGES = {"net.minecraft.", "com.mojang.", "net.fabricmc.", "fun.", "dev.", "stubs.game."};

    public static void main(String[] args) throws Exception {
        JsonObject mod;
        try (InputStream in = Launch.class.getClassLoader().getResourceAsStream("fabric.mod.json")) {
            mod = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        MixinBootstrap.init();
        // Each mixins entry is read as a plain string; Fabric Loader also accepts objects with
        // config and environment fields, which getAsString rejects here.
        if (mod.has("mixins")) for (JsonElement config : mod.getAsJsonArray("mixins")) Mixins.addConfiguration(config.getAsString());
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
        Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        gotoPhase.setAccessible(true);
        gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
        gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
        IMixinTransformer transformer = MixinHost.transformerFactory.createTransformer();
        MixinExtrasBootstrap.init();
        ClassLoader parent = Launch.class.getClassLoader();
        ClassLoader game = new ClassLoader("game", parent) {
            @Override
            protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
                synchronized (getClassLoadingLock(name)) {
                    Class<?> loaded = findLoadedClass(name);
                    if (loaded == null) {
                        if (!isGameClass(name)) return super.loadClass(name, resolve);
                        byte[] bytes;
                        try (InputStream in = parent.getResourceAsStream(name.replace('.', '/') + ".class")) {
                            bytes = in != null ? in.readAllBytes() : null;
                        } catch (IOException failure) {
                            throw new ClassNotFoundException(name, failure);
                        }
                        // No class file: a class Mixin synthesises (e.g. a mixin's nested type), or none at all.
                        bytes = bytes != null ? transformer.transformClassBytes(name, name, bytes)
                                : transformer.generateClass(MixinEnvironment.getCurrentEnvironment(), name);
                        if (bytes == null) throw new ClassNotFoundException(name);
                        loaded = defineClass(name, bytes, 0, bytes.length);
                    }
                    if (resolve) resolveClass(loaded);
                    return loaded;
                }
            }
        };
        MixinHost.gameLoader = game;
        Thread.currentThread().setContextClassLoader(game);
        game.loadClass("stubs.game.Game").getMethod("main", JsonObject.class, String[].class).invoke(null, mod, args);
    }

    private static boolean isGameClass(String name) {
        for (String prefix : GAME_PACKAGES) if (name.startsWith(prefix)) return true;
        return false;
    }
}
