// Stand-in for Fabric Loader's class loader: defines the game's, Fabric's and the mod's classes itself, each passed
// through Mixin's transformer; all else (the JDK, libraries, Mixin, this host's launcher) comes from the parent.
package host;

import java.io.IOException;
import java.io.InputStream;

final class GameClassLoader extends ClassLoader {
    private static final String[] GAME = {
            "net.minecraft.", "net.fabricmc.api.", "net.fabricmc.fabric.", "com.mojang.", "main.relay.", "host.DedicatedServer"
    };

    GameClassLoader(ClassLoader parent) {
        super(parent);
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        synchronized (getClassLoadingLock(name)) {
            Class<?> loaded = findLoadedClass(name);
            if (loaded == null && isGame(name)) {
                // a class with no bytes goes through too: Mixin may generate it
                byte[] bytes = HostMixinService.transformer().transformClassBytes(name, name, classBytes(getParent(), name));
                if (bytes != null) {
                    loaded = defineClass(name, bytes, 0, bytes.length);
                }
            }
            if (loaded == null) {
                return super.loadClass(name, resolve);
            }
            if (resolve) {
                resolveClass(loaded);
            }
            return loaded;
        }
    }

    private static boolean isGame(String name) {
        for (String prefix : GAME) {
            if (name.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    /** The bytes of a class as the loader holds them, or null for none. */
    static byte[] classBytes(ClassLoader loader, String name) throws ClassNotFoundException {
        try (InputStream in = loader.getResourceAsStream(name.replace('.', '/') + ".class")) {
            return in == null ? null : in.readAllBytes();
        } catch (IOException e) {
            throw new ClassNotFoundException(name, e);
        }
    }
}
