package main.relay.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import main.relay.Relay;

/**
 * Gson maps fields to JSON keys by name, so renaming a field orphans that key in existing files.
 * Keys absent from the file keep the initializer defaults because Gson uses the no-arg
 * constructor.
 */
public class RelayConfig {
	// Core compression settings - these control the main behavior of the compression system
	/** Enable or disable the entire compression system */
	public boolean enableCompression = true;

	/** Compression level for Deflater (1-9, where 9 is highest compression but slowest) */
	public int compressionLevel = 4;

	/** Minimum packet size in bytes to consider for compression */
	public int minCompressionSize = 256;

	/** Compression benefit threshold ratio (0.5 - 1.0) */
	public double compressionBenefitThreshold = 0.95;

	// Logging and monitoring settings
	/** Enable logging of compression statistics */
	public boolean logCompressionStats = true;

	// Per-packet-type compression control settings
	/** Enable/disable compression for chunk data packets */
	public boolean compressChunkData = true;

	/** Enable/disable compression for inventory-related packets */
	public boolean compressInventoryData = true;

	/** Enable/disable compression for entity data packets */
	public boolean compressEntityData = false;

	/** Maximum allowed decompressed size */
	public int maxDecompressSize = 8 * 1024 * 1024;

	// Singleton instance for global access to configuration
	public static RelayConfig instance;

	// Google Gson instance with pretty printing for readable JSON config files
	private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

	// File location for the configuration JSON file
	private static final Path CONFIG_PATH = Paths.get("config", "relay.json");

	/**
	 * Lazily loads the shared config instance on first access.
	 *
	 * @return The shared instance of RelayConfig
	 */
	public static RelayConfig getInstance() {
		if (instance == null) {
			// The first access reads the disk. Later calls return the cached object until instance
			// is cleared.
			instance = load();
		}
		return instance;
	}

	/**
	 * Loads configuration from JSON file or creates default config if file doesn't exist.
	 * Handles JSON parsing errors by falling back to defaults.
	 *
	 * @return Loaded configuration instance
	 */
	private static RelayConfig load() {
		// Any failure here, including a parse error, is logged and falls through to defaults.
		try {
			// Check if config file already exists
			if (Files.exists(CONFIG_PATH)) {
				// Read JSON content from file
				final String json = Files.readString(CONFIG_PATH);

				// Parse JSON into RelayConfig object
				final RelayConfig conf = GSON.fromJson(json, RelayConfig.class);

				Relay.LOGGER.info("Loaded Relay config from {}", CONFIG_PATH);
				// Clamps out-of-range values, e.g. compressionLevel 12 becomes 9,
				// minCompressionSize 10 becomes 64, and threshold 0.3 becomes 0.5. The clamped
				// values stay in memory and are not written back to the file.
				conf.validate(); // Ensure all values are within valid ranges
				return conf;
			}
		} catch (final Exception e) {
			Relay.LOGGER.error("Failed to load config {}: {}", CONFIG_PATH, e.getMessage());
		}

		// If loading fails or file doesn't exist, create default config
		final RelayConfig cfg = new RelayConfig();
		cfg.validate(); // Ensure defaults are valid
		// This overwrites an unparseable file with defaults, so the user's invalid content is
		// replaced.
		cfg.save();     // Save defaults to file
		return cfg;
	}

	/**
	 * Saves current configuration to JSON file.
	 * Creates directories if they don't exist.
	 */
	public void save() {
		try {
			// Ensure the config directory exists
			Files.createDirectories(CONFIG_PATH.getParent());

			// Convert config to pretty-printed JSON
			final String json = GSON.toJson(this);

			// Write to file
			Files.writeString(CONFIG_PATH, json);

			Relay.LOGGER.info("Saved config to {}", CONFIG_PATH);
		} catch (final IOException e) {
			// A save failure is only logged. The in-memory config stays in use.
			Relay.LOGGER.error("Failed to save config {}: {}", CONFIG_PATH, e.getMessage());
		}
	}

	/**
	 * Validates configuration values and clamps them to allowed ranges.
	 */
	public void validate() {
		// Ensure compression level is within valid Deflater range (1-9)
		this.compressionLevel = Math.max(1, Math.min(9, this.compressionLevel));

		// Ensure minimum compression size is at least 64 bytes
		this.minCompressionSize = Math.max(64, this.minCompressionSize);

		// Ensure compression benefit threshold is between 50% and 100%
		this.compressionBenefitThreshold = Math.max(0.5, Math.min(1.0, this.compressionBenefitThreshold));

		// Ensure maximum decompression size is at least 64KB
		this.maxDecompressSize = Math.max(64 * 1024, this.maxDecompressSize);
	}

	/**
	 * Returns a formatted string representation of key configuration values.
	 * Useful for logging and debugging purposes.
	 *
	 * @return String containing main configuration values
	 */
	@Override
	public String toString() {
		// The per-type flags and maxDecompressSize are not included in this output.
		return "RelayConfig{" +
				"enableCompression=" + enableCompression +
				", compressionLevel=" + compressionLevel +
				", minCompressionSize=" + minCompressionSize +
				", compressionBenefitThreshold=" + compressionBenefitThreshold +
				'}';
	}
}
