/*
 * Writes JSON text to config/relay.json, clears the cached instance so that getInstance loads that
 * file, and checks how a malformed file and out-of-range values are handled.
 */
package main.relay.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

class RelayConfigTest {
	private static final Path CONFIG = Path.of("config", "relay.json");

	private static RelayConfig loadFrom(String json) throws IOException {
		Files.createDirectories(CONFIG.getParent());
		Files.writeString(CONFIG, json);
		// Without this, getInstance would return the instance loaded earlier and ignore the new
		// file.
		RelayConfig.instance = null;
		return RelayConfig.getInstance();
	}

	@Test
	void malformedFileFallsBackToDefaultsAndIsRewritten() throws IOException {
		// The object is cut off after its first member; the loader falls back to all defaults and
		// writes them back over the broken file.
		RelayConfig config = loadFrom("{\"compressionLevel\": 7,");
		assertEquals(4, config.compressionLevel);
		assertTrue(Files.readString(CONFIG).contains("\"compressionLevel\": 4"));
	}

	@Test
	void outOfRangeValuesAreClamped() throws IOException {
		// Each value lies outside its range: level 12 drops to 9, size 10 rises to 64, threshold
		// 0.2 rises to 0.5, and 1000 rises to 64 KiB.
		RelayConfig config = loadFrom("{\"compressionLevel\": 12, \"minCompressionSize\": 10,"
				+ " \"compressionBenefitThreshold\": 0.2, \"maxDecompressSize\": 1000}");
		assertEquals(9, config.compressionLevel);
		assertEquals(64, config.minCompressionSize);
		assertEquals(0.5, config.compressionBenefitThreshold);
		assertEquals(64 * 1024, config.maxDecompressSize);
		// The lower and upper edges: level 0 becomes 1, and threshold 1.5 becomes 1.0.
		assertEquals(1, loadFrom("{\"compressionLevel\": 0, \"compressionBenefitThreshold\": 1.5}").compressionLevel);
		// No reload happens here; this reads the instance cached by the loadFrom call on the line
		// above.
		assertEquals(1.0, RelayConfig.getInstance().compressionBenefitThreshold);
	}
}
