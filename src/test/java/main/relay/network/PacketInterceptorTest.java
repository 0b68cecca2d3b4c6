/*
 * Covers both directions of the compressed payload format. A chunk packet goes through
 * tryCompress, and the resulting custom payload is written out and parsed back to the original
 * bytes. A hand-built payload whose declared length overruns the data must be refused. The
 * remaining test shows analyzeCompression keeping data uncompressed when it shrinks too little or
 * compression is off.
 */
package main.relay.network;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.netty.buffer.Unpooled;

import java.io.IOException;
import java.util.Arrays;
import java.util.Random;

import main.relay.Relay;
import main.relay.config.RelayConfig;

import net.minecraft.class_2540;
import net.minecraft.class_2658;
import net.minecraft.class_2672;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class PacketInterceptorTest {
    @BeforeEach
    void defaults() {
        // Both the last test and Relay's helpers read this shared static config, so each test
        // starts again from the defaults.
        RelayConfig.instance = new RelayConfig();
    }

    @Test
    void sentPayloadReadsBackToTheOriginalBytes() throws IOException {
        byte[] chunk = new byte[4096];
        for (int i = 0; i < chunk.length; i++) {
            // Bytes repeating 0 to 6 compress well, so the packet is certain to be replaced; the
            // cast to the custom payload type would fail otherwise.
            chunk[i] = (byte) (i % 7);
        }
        class_2658 sent = (class_2658) PacketInterceptor.tryCompress(new class_2672(chunk));

        class_2540 wire = new class_2540(Unpooled.buffer());
        // Serialising writes the channel identifier ahead of the wrapper; reading that identifier
        // first leaves the buffer at the wrapper's start.
        sent.method_11052(wire);
        assertEquals("relay:compressed_packet", wire.method_10810().toString());
        CompressedPacketWrapper wrapper = CompressedPacketWrapper.fromPacketByteBuf(wire);
        // The original packet's identifier is formed from its class name, here class_2672.
        assertEquals("relay:packet_class_2672", wrapper.originalPacketId.toString());
        // The size recorded in the wrapper must match exactly, or decompressData throws.
        assertArrayEquals(chunk, Relay.decompressData(wrapper.compressedBytes, wrapper.originalSize));
    }

    @Test
    void wrapperRefusesACompressedLengthPastTheData() {
        class_2540 buf = new class_2540(Unpooled.buffer());
        // An identifier, then the VarInts 100 and 50, where 50 is read as the compressed length
        // but only 3 bytes follow.
        buf.method_10812(Relay.id("test"));
        buf.method_10804(100);
        buf.method_10804(50);
        buf.writeBytes(new byte[3]);
        Exception refused = assertThrows(IndexOutOfBoundsException.class, () -> CompressedPacketWrapper.fromPacketByteBuf(buf));
        assertTrue(refused.getMessage().startsWith("Invalid compressed length 50"), refused.getMessage());
    }

    @Test
    void analysisKeepsDataThatDoesNotBeatTheThreshold() {
        byte[] random = new byte[1024];
        // Seed 1 gives the same bytes on every run; random data does not shrink enough to be kept
        // compressed.
        new Random(1).nextBytes(random);
        assertFalse(CompressionHandler.analyzeCompression(random).wasCompressed);

        byte[] halfRandom = new byte[1024];
        new Random(1).nextBytes(halfRandom);
        // Zeroing half of the bytes lets them shrink, but not enough to pass a threshold of 0.5.
        Arrays.fill(halfRandom, 0, 512, (byte) 0);
        RelayConfig.instance.compressionBenefitThreshold = 0.5;
        assertFalse(CompressionHandler.analyzeCompression(halfRandom).wasCompressed);
        RelayConfig.instance.enableCompression = false;
        // With compression disabled, even 1024 zero bytes stay as they are.
        assertFalse(CompressionHandler.analyzeCompression(new byte[1024]).wasCompressed);
    }
}
