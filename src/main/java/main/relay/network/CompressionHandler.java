/*
 * Decides whether a byte array is worth compressing, using RelayConfig's enable flag, minimum size
 * and benefit threshold. It returns a CompressionResult that carries compressed bytes only when
 * compression paid off. Process-wide atomic counters track every non-null call and every accepted
 * compression. getCompressionStats turns these counters into a summary string, and resetStats
 * zeroes them.
 */
package main.relay.network;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicLong;

import main.relay.Relay;
import main.relay.config.RelayConfig;

public class CompressionHandler {
    
    /**
     * These counters are static and shared across threads. analyzedPackets and totalOriginalBytes
     * grow on every non-null call, even when compression is disabled or rejected, while the other
     * three grow only for accepted results.
     */
    private static final AtomicLong analyzedPackets = new AtomicLong(0);
    private static final AtomicLong totalOriginalBytes = new AtomicLong(0);
    private static final AtomicLong totalCompressedBytes = new AtomicLong(0);
    private static final AtomicLong totalBytesSaved = new AtomicLong(0);
    private static final AtomicLong totalCompressedCount = new AtomicLong(0);

    public static class CompressionResult {
        public final boolean wasCompressed;
        public final byte[] data;
        public final long bytesSaved;
        public final int originalLength;

        public CompressionResult(boolean wasCompressed, byte[] data, int originalLength, long bytesSaved) {
            this.wasCompressed = wasCompressed;
            this.data = data;
            this.bytesSaved = bytesSaved;
            this.originalLength = originalLength;
        }

        public double getCompressionRatio() {
            // A result that was not compressed, or had an empty input, reports 1.0, meaning no
            // change. Otherwise, for example, 600 bytes from 1000 gives 0.6.
            if (!wasCompressed || originalLength <= 0) return 1.0;
            return (double) data.length / originalLength;
        }
    }

    /**
     * Analiza los datos y devuelve información de compresión sin aplicar cambios.
     * No intenta serializar packets; solo trabaja con bytes arbitrarios.
     */
    public static CompressionResult analyzeCompression(byte[] original) {
        if (original == null) {
            // A null input returns a not-compressed result without touching any counter.
            return new CompressionResult(false, null, 0, 0L);
        }

        RelayConfig cfg = RelayConfig.getInstance();
        analyzedPackets.incrementAndGet();
        totalOriginalBytes.addAndGet(original.length);

        if (!cfg.enableCompression) {
            return new CompressionResult(false, null, original.length, 0L);
        }

        // Si es demasiado pequeño, no lo vamos a intentar comprimir
        if (original.length < cfg.minCompressionSize) {
            return new CompressionResult(false, null, original.length, 0L);
        }

        byte[] compressed;
        try {
            compressed = Relay.compressData(original);
        } catch (IOException e) {
            // En caso de fallo de compresión, no cambiamos el paquete
            Relay.LOGGER.warn("Compression failed in analyzeCompression: {}", e.getMessage());
            return new CompressionResult(false, null, original.length, 0L);
        }

        // An empty output from compressData is treated as not compressed rather than as a
        // zero-byte success.
        if (compressed.length == 0) {
            return new CompressionResult(false, null, original.length, 0L);
        }

        double ratio = (double) compressed.length / original.length;

        // Si no mejora, lo consideramos no-comprimible
        if (ratio >= cfg.compressionBenefitThreshold || compressed.length >= original.length) {
            return new CompressionResult(false, null, original.length, 0L);
        }

        long saved = (long) original.length - compressed.length;
        totalCompressedCount.incrementAndGet();
        totalCompressedBytes.addAndGet(compressed.length);
        totalBytesSaved.addAndGet(saved);

        return new CompressionResult(true, compressed, original.length, saved);
    }

    // -------------------- STATS --------------------
    public static void resetStats() {
        analyzedPackets.set(0);
        totalOriginalBytes.set(0);
        totalCompressedBytes.set(0);
        totalBytesSaved.set(0);
        totalCompressedCount.set(0);
    }

    public static String getCompressionStats() {
        long analyzed = analyzedPackets.get();
        long orig = totalOriginalBytes.get();
        long comp = totalCompressedBytes.get();
        long saved = totalBytesSaved.get();
        long count = totalCompressedCount.get();

        if (analyzed == 0) return "No compression activity yet";

        // The average original size is taken over all analyzed calls, but the average compressed
        // size only over accepted ones. For example, 10 analyzed, 4 compressed, 5000 original
        // bytes and 1200 saved give 40.0% compressed, a 500.0-byte average and 24.0% overall
        // savings.
        double avgOrig = analyzed > 0 ? (double) orig / analyzed : 0;
        double avgComp = count > 0 ? (double) comp / count : 0;
        double percentCompressed = (double) count / analyzed * 100.0;
        double percentSavedOverall = orig > 0 ? (double) saved / orig * 100.0 : 0;

        return String.format(
                "Compression: %d analyzed, %d compressed (%.1f%%), avg original %.1f bytes, avg compressed %.1f bytes, overall savings %.1f%% (%d bytes)",
                analyzed, count, percentCompressed, avgOrig, avgComp, percentSavedOverall, saved);
    }

    public static long getAnalyzedPackets() { return analyzedPackets.get(); }
    public static long getTotalOriginalBytes() { return totalOriginalBytes.get(); }
    public static long getTotalCompressedBytes() { return totalCompressedBytes.get(); }
    public static long getTotalBytesSaved() { return totalBytesSaved.get(); }
    public static long getTotalCompressedCount() { return totalCompressedCount.get(); }
}
