package main.relay.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.context.CommandContext;

import java.util.Random;

import main.relay.config.RelayConfig;
import main.relay.network.CompressionHandler;
import main.relay.network.NetworkStats;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2561;

/**
 * Command system for Relay mod that allows in-game interaction, statistics viewing,
 * configuration management, and testing of the compression system.
 * Provides administrators and debugging capabilities for the compression optimizer.
 */
public class CompressionCommands {

	/**
	 * Registers the /relay command with the Minecraft command system.
	 * This method is called during mod initialization to set up all compression-related commands.
	 */
	public static void register() {
		// Register command callback with Fabric's command system
		CommandRegistrationCallback.EVENT.register(
				(dispatcher, registryAccess, environment) ->
						registerCommands(dispatcher)
		);
	}

	/**
	 * Builds the command tree for the /relay command.
	 * Creates all subcommands and their associated functionality.
	 *
	 * @param dispatcher The Minecraft command dispatcher to register commands with
	 */
	private static void registerCommands(CommandDispatcher<class_2168> dispatcher) {
		// The permission check sits on the root node, so every subcommand below inherits it.
		// "config" on its own shows settings, and "config reload" reloads them.
		dispatcher.register(
				// Base command: /relay (requires operator level 2+ for security)
				class_2170.method_9247("relay")
						.requires(source -> source.method_9259(2)) // Operator only
						// Subcommand: /relay stats - Show compression statistics
						.then(class_2170.method_9247("stats")
								.executes(CompressionCommands::showStats))
						// Subcommand: /relay test - Test compression on sample data
						.then(class_2170.method_9247("test")
								.executes(CompressionCommands::testCompression))
						// Subcommand: /relay reset - Reset all statistics
						.then(class_2170.method_9247("reset")
								.executes(CompressionCommands::resetStats))
						// Subcommand: /relay config - Configuration management
						.then(class_2170.method_9247("config")
								.executes(CompressionCommands::showConfig)
								.then(class_2170.method_9247("reload")
										.executes(CompressionCommands::reloadConfig)))
		);
	}

	/**
	 * Shows compression and network statistics.
	 *
	 * @param context Command execution context containing source information
	 * @return 1 on success (standard command return value)
	 */
	private static int showStats(CommandContext<class_2168> context) {
		class_2168 source = context.getSource();

		// Get compression statistics from CompressionHandler
		final String compressionStats = CompressionHandler.getCompressionStats();
		// The leading § code sets the Minecraft text colour for the whole line.
		source.method_9226(() -> class_2561.method_43470("§a" + compressionStats), false);

		// Display detailed breakdown of compression metrics
		source.method_9226(() -> class_2561.method_43470("§fAnalyzed packets: " + CompressionHandler.getAnalyzedPackets()), false);
		source.method_9226(() -> class_2561.method_43470("§fTotal original bytes: " + CompressionHandler.getTotalOriginalBytes()), false);
		source.method_9226(() -> class_2561.method_43470("§fTotal compressed bytes: " + CompressionHandler.getTotalCompressedBytes()), false);
		source.method_9226(() -> class_2561.method_43470("§fTotal bytes saved: " + CompressionHandler.getTotalBytesSaved()), false);
		source.method_9226(() -> class_2561.method_43470("§fTotal compressed packets: " + CompressionHandler.getTotalCompressedCount()), false);

		// Display network statistics
		final String networkStats = NetworkStats.getNetworkStats();
		source.method_9226(() -> class_2561.method_43470("§b" + networkStats), false);

		// Brigadier treats a positive return value as success.
		return 1;
	}

	/**
	 * Tests compression system with various types of sample data.
	 * Helps verify compression is working and shows effectiveness for different data patterns.
	 *
	 * @param context Command execution context containing source information
	 * @return 1 on success (standard command return value)
	 */
	private static int testCompression(CommandContext<class_2168> context) {
		class_2168 source = context.getSource();

		// Test compression on different types of data to show effectiveness
		testCompressionOnData(source, "Random Data", generateRandomData(1024));
		testCompressionOnData(source, "Repetitive Data", generateRepetitiveData(1024));
		testCompressionOnData(source, "Mixed Data", generateMixedData(1024));
		// At the default minimum of 256 bytes, this 100-byte sample exercises the path where data
		// is too small to compress.
		testCompressionOnData(source, "Small Data", generateRandomData(100));

		return 1;
	}

	/**
	 * Resets all compression and network statistics.
	 * Useful for testing specific scenarios or starting fresh measurements.
	 *
	 * @param context Command execution context containing source information
	 * @return 1 on success (standard command return value)
	 */
	private static int resetStats(CommandContext<class_2168> context) {
		// Clear both compression and network statistics
		CompressionHandler.resetStats();
		// Both counters are cleared together so the compression and network views start from the
		// same point.
		NetworkStats.reset();

		context.getSource().method_9226(() -> class_2561.method_43470("§eCompression and network statistics reset"), false);

		return 1;
	}

	/**
	 * Displays current configuration settings for debugging and verification.
	 * Shows compression parameters and feature flags.
	 *
	 * @param context Command execution context containing source information
	 * @return 1 on success (standard command return value)
	 */
	private static int showConfig(CommandContext<class_2168> context) {
		RelayConfig config = RelayConfig.getInstance();
		class_2168 source = context.getSource();

		source.method_9226(() -> class_2561.method_43470("§6=== Relay Configuration ==="), false);
		source.method_9226(() -> class_2561.method_43470("§fCompression enabled: " + (config.enableCompression ? "§aYES" : "§cNO")), false);
		source.method_9226(() -> class_2561.method_43470("§fCompression level: §e" + config.compressionLevel), false);
		source.method_9226(() -> class_2561.method_43470("§fMin compression size: §e" + config.minCompressionSize + " bytes"), false);
		source.method_9226(() -> class_2561.method_43470("§fCompression benefit threshold: §e" + config.compressionBenefitThreshold), false);
		source.method_9226(() -> class_2561.method_43470("§fChunk data compression: " + (config.compressChunkData ? "§aON" : "§cOFF")), false);
		source.method_9226(() -> class_2561.method_43470("§fInventory compression: " + (config.compressInventoryData ? "§aON" : "§cOFF")), false);
		source.method_9226(() -> class_2561.method_43470("§fEntity compression: " + (config.compressEntityData ? "§aON" : "§cOFF")), false);

		return 1;
	}

	/**
	 * Reloads configuration from file.
	 * Useful for applying changes without restarting the server.
	 *
	 * @param context Command execution context containing source information
	 * @return 1 on success (standard command return value)
	 */
	private static int reloadConfig(CommandContext<class_2168> context) {
		// Force configuration reload by clearing and recreating instance
		RelayConfig.instance = null; // Clear current instance
		// Clearing the instance makes getInstance() read the file again. If the file is missing or
		// cannot be parsed, defaults are written back over it. The loaded values are clamped by
		// validate().
		RelayConfig.getInstance(); // Reload from file
		context.getSource().method_9226(() -> class_2561.method_43470("§aConfiguration reloaded"), false);

		return 1;
	}

	/**
	 * Helper method to test compression on specific data and display results.
	 * Analyzes the effectiveness of compression for the given data type.
	 *
	 * @param source Command source to send feedback to
	 * @param dataType Descriptive name for the data type being tested
	 * @param data Byte array to test compression on
	 */
	private static void testCompressionOnData(class_2168 source, String dataType, byte[] data) {
		// Each sample catches its own exception, so one failure does not stop the remaining
		// samples from being reported.
		try {
			// Use CompressionHandler to analyze compression effectiveness
			CompressionHandler.CompressionResult result = CompressionHandler.analyzeCompression(data);

			// Format results for display
			final String message = String.format(
					"§f%s (%d bytes): %s, %.1f%% compression ratio, %d bytes saved",
					dataType,
					data.length,
					result.wasCompressed ? "§aCompressed" : "§cNot compressed",
					result.wasCompressed ? result.getCompressionRatio() * 100 : 100.0,
					result.bytesSaved
			);

			// The message is built before the lambda because the lambda can only capture an
			// effectively final value.
			source.method_9226(() -> class_2561.method_43470(message), false);
		} catch (Exception e) {
			source.method_9226(() -> class_2561.method_43470("§cError testing compression on " + dataType + ": " + e.getMessage()), false);
		}
	}
	// Test data generation methods for compression effectiveness testing

	/**
	 * Generates random byte data for testing purposes.
	 * Represents data with high entropy that may not compress well.
	 *
	 * @param size Number of bytes to generate
	 * @return Array of random bytes
	 */
	private static byte[] generateRandomData(int size) {
		// An unseeded Random is created on each call, so results for random samples vary slightly
		// between runs.
		byte[] data = new byte[size];
		new Random().nextBytes(data);
		return data;
	}

	/**
	 * Generates highly repetitive data for testing purposes.
	 * Represents data with low entropy that should compress very well.
	 *
	 * @param size Number of bytes to generate
	 * @return Array of repeated byte pattern
	 */
	private static byte[] generateRepetitiveData(int size) {
		final byte[] data = new byte[size];
		// Every byte holds the same value, so this is close to the best case for DEFLATE.
		final byte pattern = (byte) 0xAA; // Alternating bit pattern for testing

		// Fill entire array with the same pattern
		for (int i = 0; i < size; i++) {
			data[i] = pattern;
		}
		return data;
	}

	/**
	 * Generates mixed data for testing purposes.
	 * Contains both compressible and random portions.
	 *
	 * @param size Number of bytes to generate
	 * @return Array with mixed compression characteristics
	 */
	private static byte[] generateMixedData(int size) {
		byte[] data = new byte[size];
		Random random = new Random();

		// First half: repetitive pattern data (compressible)
		for (int i = 0; i < size / 2; i++) {
			// Bytes cycle through 0..9. For 1024 bytes, this fills the first 512.
			data[i] = (byte)(i % 10);
		}

		// Second half: random data (less compressible)
		for (int i = size / 2; i < size; i++) {
			// nextInt(256) cast to byte covers the full signed range -128..127.
			data[i] = (byte) random.nextInt(256);
		}

		return data;
	}
}
