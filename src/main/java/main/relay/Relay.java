package main.relay;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

import main.relay.command.CompressionCommands;
import main.relay.config.RelayConfig;

import net.fabricmc.api.ModInitializer;
import net.minecraft.class_2960;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Fabric entry point. The static helpers below read RelayConfig on every call, so a config reload
 * takes effect on the next call without re-initialising.
 */
public class Relay implements ModInitializer {
	// Logger instance for debugging and monitoring
	public static final Logger LOGGER = LoggerFactory.getLogger("relay");

	// Mod identifier and version information
	public static final String MOD_ID = "relay";

	public static final String VERSION = "0.0.2.5-FIX-ALPHA";

	// Custom packet identifiers for network communication
	public static final class_2960 COMPRESSED_PACKET_ID = id(MOD_ID, "compressed_packet");
	public static final class_2960 COMPRESSION_HANDSHAKE_ID = id(MOD_ID, "compression_handshake");

	@Override
	public void onInitialize() {
		// Log initialization with version for debugging
		LOGGER.info("Initializing Relay Network Optimizer v{}", VERSION);

		// Register command system for user interaction and statistics viewing
		CompressionCommands.register();

		// Get configuration instance to display current settings
		RelayConfig config = RelayConfig.getInstance();
		// Clamping never moves a value that is already in range, so running it again on a loaded
		// config is harmless, and the values logged below are the ones compression will use.
		config.validate();

		// Log current configuration for debugging purposes
		LOGGER.info("Compression enabled: {}", config.enableCompression);
		LOGGER.info("Compression level: {}", config.compressionLevel);
		LOGGER.info("Min compression size: {} bytes", config.minCompressionSize);

		LOGGER.info("Compression system initialized successfully");
	}

	/**
	 * Compresses byte array data using DEFLATE algorithm with current configuration settings.
	 *
	 * @param data The byte array to compress
	 * @return Compressed byte array (the input itself if compression is disabled or the data is too small)
	 * @throws IOException If compression fails due to I/O issues
	 */
	public static byte[] compressData(byte[] data) throws IOException {
		// Get current configuration to determine compression parameters
		final RelayConfig cfg = RelayConfig.getInstance();

		// Input validation
		if (data == null) {
			throw new IllegalArgumentException("data is null");
		}

		// Early exit conditions: skip compression if disabled or data too small
		if (!cfg.enableCompression) {
			return data;
		}
		// Short input comes back as the same array, uncompressed. With the default minimum of 256,
		// a 100-byte array is returned as-is, and the result alone does not show whether
		// compression happened.
		if (data.length < cfg.minCompressionSize) {
			return data;
		}

		// Set up compression pipeline
		final ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// validate() keeps the level within 1-9. Deflater throws IllegalArgumentException for
		// levels outside -1..9.
		final Deflater def = new Deflater(cfg.compressionLevel);

		// Use try-with-resources for automatic resource cleanup
		try (DeflaterOutputStream dos = new DeflaterOutputStream(baos, def)) {
			// Write all data to compression stream
			dos.write(data);
			// The output uses the default zlib wrapper, which is the format InflaterInputStream in
			// decompressData expects by default.
			dos.finish(); // Ensure all compressed data is written out
		} finally {
			// Clean up Deflater resources (the stream does not end a supplied Deflater)
			try {
				// This runs even when write throws, so the Deflater's native memory is released on
				// every path.
				def.end();
			} catch (final Exception e) {
				// Ignore cleanup errors as they're not critical to functionality
			}
		}

		// Return compressed data as byte array
		return baos.toByteArray();
	}

	/**
	 * Decompresses byte array data that was previously compressed using DEFLATE.
	 *
	 * @param compressedData The compressed byte array
	 * @param originalSize The expected size of the decompressed data
	 * @return Decompressed byte array matching original size
	 * @throws IOException If decompression fails or size mismatch occurs
	 */
	public static byte[] decompressData(byte[] compressedData, int originalSize) throws IOException {
		if (compressedData == null) {
			throw new IllegalArgumentException("compressedData is null");
		}

		// Validate the expected original size
		if (originalSize < 0) {
			// The size is checked before it is used as an array length, so a negative size fails
			// here and not in the allocation.
			throw new IOException("Invalid original size: " + originalSize);
		}

		// Set up decompression pipeline
		final ByteArrayInputStream bais = new ByteArrayInputStream(compressedData);

		// Use try-with-resources for automatic resource cleanup
		try (InflaterInputStream iis = new InflaterInputStream(bais)) {
			// Pre-allocate result array of the expected size
			final byte[] result = new byte[originalSize];
			// read() may return fewer bytes than requested, so the loop keeps accumulating until
			// originalSize bytes have arrived or the stream ends.
			int totalRead = 0;
			int bytesRead;

			// Read decompressed data in a loop until all expected data is received
			while (totalRead < originalSize &&
					(bytesRead = iis.read(result, totalRead, originalSize - totalRead)) != -1) {
				totalRead += bytesRead;
			}

			// Verify we got exactly the expected amount of data
			if (totalRead != originalSize) {
				// A stream that ends early is rejected. Reading stops at originalSize, so any
				// bytes after that are left unread.
				throw new IOException("Decompressed size mismatch: expected " + originalSize + ", got " + totalRead);
			}

			return result;
		}
	}

	/**
	 * Gets the current compression level from configuration.
	 * @return Compression level (1-9)
	 */
	public static int getCompressionLevel() {
		return RelayConfig.getInstance().compressionLevel;
	}

	/**
	 * Gets the minimum packet size threshold for compression from configuration.
	 * @return Minimum size in bytes
	 */
	public static int getMinCompressionSize() {
		return RelayConfig.getInstance().minCompressionSize;
	}

	/**
	 * Creates a Minecraft Identifier with the specified namespace and path.
	 *
	 * @param namespace The namespace (usually mod ID)
	 * @param path The path within the namespace
	 * @return New Identifier instance
	 */
	public static class_2960 id(String namespace, String path) {
		return class_2960.method_43902(namespace, path);
	}

	/**
	 * Creates a Minecraft Identifier with the default mod namespace.
	 * @param path The path within the mod's namespace
	 * @return New Identifier instance with mod ID as namespace
	 */
	public static class_2960 id(String path) {
		return id(MOD_ID, path);
	}
	// Utility method for testing and debugging

	/**
	 * Tests compression ratio for given data without actually storing the result.
	 * Useful for analyzing compression effectiveness in different scenarios.
	 *
	 * @param data Byte array to test compression on
	 * @return Compressed size divided by original size (lower is better, 1.0 = no compression)
	 */
	public static double getCompressionRatio(byte[] data) {
		// Returns compressed length divided by original length, e.g. 1024 bytes deflated to 256
		// gives 0.25. It returns 1.0 when compression is disabled, the input is null or below the
		// minimum, or compression fails. Unlike compressData, null input does not throw here.
		try {
			final RelayConfig cfg = RelayConfig.getInstance();

			// Early exit conditions
			if (!cfg.enableCompression) {
				return 1.0;
			}
			if (data == null) {
				return 1.0;
			}
			if (data.length < cfg.minCompressionSize) {
				return 1.0;
			}

			// Perform compression and calculate ratio
			final byte[] compressed = compressData(data);
			if (compressed.length <= 0) {
				return 1.0;
			}

			// Return ratio (lower is better)
			return (double) compressed.length / data.length;
		} catch (final IOException e) {
			// Log warning and return no compression ratio on error
			LOGGER.warn("Failed to test compression ratio: {}", e.getMessage());
			return 1.0;
		}
	}
}
