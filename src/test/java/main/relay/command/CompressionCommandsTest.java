/*
 * Each test starts the mod from a deleted config file and zeroed counters, then runs /relay
 * subcommands at a chosen permission level. The mod writes the default config file as it
 * initialises, and firing the registration event puts its commands into this test's own
 * dispatcher. Feedback lines are collected in order, and assertions pick lines by index or by
 * exact colour-coded text. Delete, clear and reset must come before onInitialize; otherwise a file
 * or counts left by an earlier test would be seen.
 */
package main.relay.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.brigadier.CommandDispatcher;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import main.relay.Relay;
import main.relay.config.RelayConfig;
import main.relay.network.CompressionHandler;
import main.relay.network.NetworkStats;
import main.relay.network.PacketInterceptor;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.class_2168;
import net.minecraft.class_2672;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The mod loaded as the host loads it, and /relay run through the dispatcher that the registration event is fired with.
 */
class CompressionCommandsTest {
	private static final Path CONFIG = Path.of("config", "relay.json");

	private final CommandDispatcher<class_2168> dispatcher = new CommandDispatcher<>();

	@BeforeEach
	void loadMod() throws IOException {
		Files.deleteIfExists(CONFIG);
		// Clearing the cached instance makes the next getInstance read the file again, so it sees
		// the file deletion above.
		RelayConfig.instance = null;
		CompressionHandler.resetStats();
		NetworkStats.reset();
		new Relay().onInitialize();
		CommandRegistrationCallback.EVENT.fire(callback -> callback.register(dispatcher, null, null));
	}

	private List<String> run(String command, int permissionLevel) {
		List<String> feedback = new ArrayList<>();
		// Each feedback message is added to the list as it is sent; a missing word or a failed
		// permission requirement throws IllegalArgumentException instead.
		dispatcher.execute(command, new class_2168(permissionLevel, feedback::add));
		return feedback;
	}

	private static void sendChunk() {
		// 4096 zero bytes are large and repetitive enough to be compressed, and one call raises
		// both the compression and network counts to 1; the returned packet is not needed.
		PacketInterceptor.tryCompress(new class_2672(new byte[4096]));
	}

	@Test
	void loadingRegistersRelayAndWritesDefaultConfig() throws IOException {
		assertTrue(Files.readString(CONFIG).contains("\"compressionLevel\": 4"));
		assertEquals("§6=== Relay Configuration ===", run("relay config", 4).get(0));
	}

	@Test
	void statsShowCompressionAndNetworkCounts() {
		sendChunk();
		List<String> stats = run("relay stats", 4);
		assertTrue(stats.contains("§fAnalyzed packets: 1"), stats::toString);
		assertTrue(stats.contains("§fTotal compressed packets: 1"), stats::toString);
		// The network summary is the last stats line: 1 compressible out of 1 analysed gives
		// 100.0%.
		assertTrue(stats.get(stats.size() - 1).startsWith("§bNetwork Stats: 1 packets analyzed, 1 (100.0%) compressible"));
	}

	@Test
	void testCompressesRepetitiveButNotSmallData() {
		List<String> results = run("relay test", 4);
		// The results sit at indices 1 and 3; the 100-byte sample is below the 256-byte minimum,
		// so it stays uncompressed.
		assertEquals(4, results.size());
		assertTrue(results.get(1).startsWith("§fRepetitive Data (1024 bytes): §aCompressed"), results::toString);
		assertTrue(results.get(3).startsWith("§fSmall Data (100 bytes): §cNot compressed"), results::toString);
	}

	@Test
	void resetClearsBothStatistics() {
		sendChunk();
		run("relay reset", 4);
		List<String> stats = run("relay stats", 4);
		// After a reset, the compression section opens the output and the network section closes
		// it, and each reports no activity.
		assertEquals("§aNo compression activity yet", stats.get(0));
		assertEquals("§bNo packets analyzed yet", stats.get(stats.size() - 1));
	}

	@Test
	void configShowsTheSettings() {
		List<String> config = run("relay config", 4);
		assertTrue(config.contains("§fMin compression size: §e256 bytes"), config::toString);
		assertTrue(config.contains("§fEntity compression: §cOFF"), config::toString);
	}

	@Test
	void reloadPicksUpAnEditedFile() throws IOException {
		// Edits the file written during setup; the reload must read it again rather than keep the
		// cached level 4.
		Files.writeString(CONFIG, Files.readString(CONFIG).replace("\"compressionLevel\": 4", "\"compressionLevel\": 7"));
		assertEquals(List.of("§aConfiguration reloaded"), run("relay config reload", 4));
		assertTrue(run("relay config", 4).contains("§fCompression level: §e7"));
	}

	@Test
	void nonOperatorsAreRefused() {
		// Levels 1 and 0 fail the requirement that level 4 meets, and the dispatcher throws before
		// any command runs.
		assertThrows(IllegalArgumentException.class, () -> run("relay stats", 1));
		assertThrows(IllegalArgumentException.class, () -> run("relay config reload", 0));
	}
}
