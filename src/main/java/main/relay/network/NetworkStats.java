/*
 * Keeps process-wide atomic totals of packet count, byte count and how many packets were flagged
 * compressible. recordPacket feeds the totals, getNetworkStats reports them, and reset zeroes
 * them.
 */
package main.relay.network;

import java.util.concurrent.atomic.AtomicLong;

public class NetworkStats {
    private static final AtomicLong totalPackets = new AtomicLong(0);
    private static final AtomicLong totalBytes = new AtomicLong(0);
    private static final AtomicLong compressiblePackets = new AtomicLong(0);

    public static void recordPacket(int estimatedSize, boolean isCompressible) {
        totalPackets.incrementAndGet();
        // Negative sizes are clamped to zero so they cannot reduce the running byte total.
        totalBytes.addAndGet(Math.max(0, estimatedSize));
        if (isCompressible) {
            compressiblePackets.incrementAndGet();
        }
    }

    public static String getNetworkStats() {
        long packets = totalPackets.get();
        if (packets == 0) return "No packets analyzed yet";

        long comp = compressiblePackets.get();
        // For example, 200 packets with 50 compressible and 51200 bytes report 25.0% and 50.00 KB.
        double compressionOpportunity = (double) comp / packets * 100.0;
        double totalKb = totalBytes.get() / 1024.0;

        return String.format("Network Stats: %d packets analyzed, %d (%.1f%%) compressible, %.2f KB total",
                packets, comp, compressionOpportunity, totalKb);
    }

    public static void reset() {
        totalPackets.set(0);
        totalBytes.set(0);
        compressiblePackets.set(0);
    }

    public static long getTotalPackets() { return totalPackets.get(); }
    public static long getTotalBytes() { return totalBytes.get(); }
    public static long getCompressiblePackets() { return compressiblePackets.get(); }
}
