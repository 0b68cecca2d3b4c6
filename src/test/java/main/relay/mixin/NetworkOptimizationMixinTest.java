/*
 * Runs the launcher over a scripted console and reads the printed lines back in order. The console
 * sends three packets and then asks for stats. The 4096-byte chunk must leave as a compressed
 * custom payload under a tenth of its size. The keep-alive and entity-position packets must go out
 * with their sizes unchanged, and the stats must count exactly one compressed packet.
 */
package main.relay.mixin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Launcher;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

/**
 * Packets sent through the stand-in host's ClientConnection, with the mixin applied as Fabric applies it.
 */
class NetworkOptimizationMixinTest {
    @Test
    void largeChunkLeavesCompressedAndTheRestUnchanged() throws Exception {
        // With no config file left by other tests, the mod starts from its defaults.
        Files.deleteIfExists(Path.of("config", "relay.json"));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // 64 bytes is under the 256-byte minimum; the 512-byte entity packet is over it, but it
        // must still pass unchanged.
        String console = "send ChunkDataS2CPacket 4096\nsend KeepAliveS2CPacket 64\nsend EntityPositionS2CPacket 512\nrelay stats\n";
        Launcher.run(new BufferedReader(new StringReader(console)), new PrintStream(out, true, StandardCharsets.UTF_8));
        List<String> lines = out.toString(StandardCharsets.UTF_8).lines().toList();

        Matcher chunk = Pattern.compile("wire: CustomPayloadS2CPacket relay:compressed_packet (\\d+) bytes").matcher(lines.get(0));
        assertTrue(chunk.matches(), lines::toString);
        // A zero-filled chunk must shrink below 409 bytes, headers included.
        assertTrue(Integer.parseInt(chunk.group(1)) < 4096 / 10, lines.get(0));
        assertEquals("wire: KeepAliveS2CPacket 64 bytes", lines.get(1));
        assertEquals("wire: EntityPositionS2CPacket 512 bytes", lines.get(2));
        assertTrue(lines.contains("§fTotal compressed packets: 1"), lines::toString);
    }
}
