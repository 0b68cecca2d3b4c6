// Stand-in for Fabric Loader launching a dedicated server: reads fabric.mod.json, applies its mixin configs with the
// real Mixin library, loads the game and the mod through a transforming class loader, calls the "main" entrypoints,
// then hands over to the server console. It names no game class itself, so that they all load transformed.
package host;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;

public final class Launcher {
    private static ClassLoader game;

    public static void main(String[] args) throws Exception {
        run(new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8)), System.out);
    }

    /** Loads the mod once, then runs the server console on these lines. */
    public static synchronized void run(BufferedReader in, PrintStream out) throws Exception {
        if (game == null) {
            game = load();
        }
        game.loadClass("host.DedicatedServer").getMethod("run", BufferedReader.class, PrintStream.class).invoke(null, in, out);
    }

    private static ClassLoader load() throws Exception {
        JsonObject mod;
        try (var reader = new InputStreamReader(Launcher.class.getResourceAsStream("/fabric.mod.json"), StandardCharsets.UTF_8)) {
            mod = JsonParser.parseReader(reader).getAsJsonObject();
        }

        MixinBootstrap.init();
        // Only string entries work here; Fabric Loader also accepts objects.
        for (JsonElement config : mod.getAsJsonArray("mixins")) {
            Mixins.addConfiguration(config.getAsString());
        }
        // Mixin applies nothing before the DEFAULT phase, and only the launcher may move it there
        Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        gotoPhase.setAccessible(true);
        gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
        gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);

        ClassLoader loader = new GameClassLoader(Launcher.class.getClassLoader());
        // Only string "main" entries run; Fabric also runs "server" ones.
        for (JsonElement entrypoint : mod.getAsJsonObject("entrypoints").getAsJsonArray("main")) {
            Object initializer = loader.loadClass(entrypoint.getAsString()).getConstructor().newInstance();
            initializer.getClass().getMethod("onInitialize").invoke(initializer);
        }
        return loader;
    }
}
