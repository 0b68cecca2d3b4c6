/*
 * Checks Relay's static compress and decompress helpers against a default RelayConfig that each
 * test installs afresh.
 */
package main.relay;

import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.IOException;

import main.relay.config.RelayConfig;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class RelayTest {
	@BeforeEach
	void defaults() {
		// Tests change fields of this shared static config, so a new default instance keeps one
		// test's changes out of the next.
		RelayConfig.instance = new RelayConfig();
	}

	@Test
	void decompressRefusesNegativeAndWrongSizes() throws IOException {
		byte[] compressed = Relay.compressData(new byte[1024]);
		assertThrows(IOException.class, () -> Relay.decompressData(compressed, -1));
		assertThrows(IOException.class, () -> Relay.decompressData(compressed, 2048));
	}

	@Test
	void compressLeavesDataAloneWhenOffOrSmall() throws IOException {
		// One byte under the 256-byte default minimum, so the very same array comes back.
		byte[] small = new byte[255];
		assertSame(small, Relay.compressData(small));
		byte[] large = new byte[4096];
		RelayConfig.instance.enableCompression = false;
		assertSame(large, Relay.compressData(large));
	}
}
