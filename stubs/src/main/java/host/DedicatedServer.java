// Stand-in for Minecraft's dedicated server: fires command registration, then runs each line of its console as a
// command of permission level 4, or, for "send <PacketName> <bytes>", sends that packet through a ClientConnection.
package host;

import com.mojang.brigadier.CommandDispatcher;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Map;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.class_2168;
import net.minecraft.class_2535;
import net.minecraft.class_2596;

public final class DedicatedServer {
    /** The packets that "send" takes by their readable names, with the intermediary classes they run as. */
    private static final Map<String, String> PACKETS = Map.of(
            "ChunkDataS2CPacket", "class_2672",
            "KeepAliveS2CPacket", "class_2670",
            "EntityPositionS2CPacket", "class_2777");

    /** Reads console lines until the input ends. */
    public static void run(BufferedReader in, PrintStream out) throws IOException {
        CommandDispatcher<class_2168> dispatcher = new CommandDispatcher<>();
        CommandRegistrationCallback.EVENT.fire(callback -> callback.register(dispatcher, null, null));
        class_2168 console = new class_2168(4, out::println);
        class_2535 connection = new class_2535(out);

        for (String line; (line = in.readLine()) != null; ) {
            String command = line.strip().replaceFirst("^/", "");
            String[] words = command.split(" +");
            try {
                if (words[0].equals("send") && words.length == 3) {
                    byte[] content = new byte[Integer.parseInt(words[2])];
                    connection.method_10743((class_2596<?>) Class.forName("net.minecraft." + PACKETS.getOrDefault(words[1], words[1]))
                            .getConstructor(byte[].class).newInstance((Object) content));
                } else if (!command.isEmpty()) {
                    dispatcher.execute(command, console);
                }
            } catch (Exception e) {
                out.println("error: " + e);
            }
        }
    }
}
