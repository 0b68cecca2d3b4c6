package main.relay.network;

import io.netty.buffer.Unpooled;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

import main.relay.Relay;
import main.relay.config.RelayConfig;

import net.minecraft.class_2540;
import net.minecraft.class_2596;
import net.minecraft.class_2960;

/**
 * PacketInterceptor - "best-effort" intercept.
 * Returns the same Packet instance if it cannot safely compress it.
 */
public class PacketInterceptor {

    /**
     * Attempt to compress `originalPacket`. If we cannot access write(...) or if compression
     * fails or doesn't improve size, returns the original packet unchanged.
     *
     * This method is defensive, uses reflection to call write(class_2540) when available,
     * serializes to bytes and wraps them in CompressedPacketWrapper. The actual instantiation
     * of delivery packet (class_2596) is done by reflection.
     */
    public static class_2596<?> tryCompress(class_2596<?> originalPacket) {
        // Returns without recording stats; the mixin records the packet itself when compression is
        // off.
        var config = RelayConfig.getInstance();
        if (!config.enableCompression) {
            return originalPacket;
        }

        String packetName = originalPacket.getClass().getSimpleName();
        if (!shouldCompressPacket(packetName, config)) {
            // Skipped packets are counted with this file's estimate, since no real size is known
            // yet.
            NetworkStats.recordPacket(estimatePacketSize(packetName), false);
            return originalPacket;
        }

        // Serialize the packet to bytes
        class_2540 tempBuf = new class_2540(Unpooled.buffer());
        byte[] originalData;
        try {
            // Try to find a write method with PacketByteBuf parameter (defensive)
            try {
                // getMethod finds only public methods, inherited ones included. A non-public
                // method lands in the NoSuchMethodException branch.
                Method writeMethod = originalPacket.getClass().getMethod("method_11052", class_2540.class);
                writeMethod.invoke(originalPacket, tempBuf);
            } catch (NoSuchMethodException nsme) {
                // If there's no write(class_2540), skip compression
                NetworkStats.recordPacket(estimatePacketSize(packetName), false);
                Relay.LOGGER.debug("Packet {} has no write(PacketByteBuf) method - skipping serialization", packetName);
                return originalPacket;
            } catch (Exception e) {
                // Exceptions thrown by the write method itself arrive wrapped in
                // InvocationTargetException and end up here.
                Relay.LOGGER.debug("Reflection serialization failed for {}: {}", packetName, e.getMessage());
                NetworkStats.recordPacket(estimatePacketSize(packetName), false);
                return originalPacket;
            }

            // Extract bytes safely
            int readable = tempBuf.readableBytes();
            originalData = new byte[readable];
            // This is an absolute read from index 0, so the reader index does not move.
            tempBuf.getBytes(0, originalData);
        } finally {
            // The finally also releases the temporary buffer on the early returns above.
            try { tempBuf.release(); } catch (Exception ignored) {}
        }

        // The size is checked here as well as in analyzeCompression so that small packets stay out
        // of CompressionHandler's counters. From here on the real serialized length is recorded
        // instead of an estimate.
        if (originalData.length < config.minCompressionSize) {
            NetworkStats.recordPacket(originalData.length, false);
            return originalPacket;
        }

        // Analyze compression
        CompressionHandler.CompressionResult result;
        try {
            result = CompressionHandler.analyzeCompression(originalData);
        } catch (Exception e) {
            Relay.LOGGER.warn("Compression analysis failed for {}: {}", packetName, e.getMessage());
            NetworkStats.recordPacket(originalData.length, false);
            return originalPacket;
        }

        if (!result.wasCompressed) {
            NetworkStats.recordPacket(originalData.length, false);
            return originalPacket;
        }

        // Build wrapper and try to create a CustomPayload-like packet using reflection
        NetworkStats.recordPacket(originalData.length, true);

        // The packet has already been counted as compressible, even if no wrapper packet can be
        // built below.
        try {
            // For example, "class_2672" becomes Relay.id("packet_class_2672").
            class_2960 packetId = getPacketId(packetName);
            CompressedPacketWrapper wrapper = new CompressedPacketWrapper(packetId, result.originalLength, result.data);
            class_2540 wrapperBuf = wrapper.toPacketByteBuf();

            // Try a few known class names via reflection (defensive)
            String[] candidateClassNames = {
                    "net.minecraft.class_2658", // CustomPayloadS2CPacket
                    "net.minecraft.network.packet.s2c.play.CustomPayloadPacket",
                    "net.minecraft.network.packet.s2c.play.CustomPayload"
            };

            for (String clsName : candidateClassNames) {
                try {
                    Class<?> payloadClass = Class.forName(clsName);
                    // Try constructor (Identifier, PacketByteBuf)
                    Constructor<?> ctor = payloadClass.getConstructor(class_2960.class, class_2540.class);
                    // The outer channel is always Relay.COMPRESSED_PACKET_ID, and the original
                    // packet's id travels inside the wrapper. A class that is found but is not a
                    // class_2596 fails the cast and falls to the outer catch.
                    return (class_2596<?>) ctor.newInstance(Relay.COMPRESSED_PACKET_ID, wrapperBuf);
                } catch (ClassNotFoundException cnf) {
                    // Try next
                } catch (ReflectiveOperationException roe) {
                    // A class that exists but lacks this constructor is logged, and the next name
                    // is tried.
                    Relay.LOGGER.debug("Found class {} but failed to instantiate: {}", clsName, roe.getMessage());
                }
            }

            // If none of the candidate classes exist or instantiable, fall back to original packet
            Relay.LOGGER.debug("No compatible CustomPayload class found by reflection; skipping compression for packet {}", packetName);
            // This is reached only when no candidate could be instantiated, so the original packet
            // goes out uncompressed.
            return originalPacket;
        } catch (Exception e) {
            Relay.LOGGER.warn("Failed to build compressed payload for {}: {}", packetName, e.getMessage());
            return originalPacket;
        }
    }

    // Helper: produce a plausible Identifier for packet name
    private static class_2960 getPacketId(String packetName) {
        return Relay.id("packet_" + packetName.toLowerCase());
    }

    /**
     * Unlisted packets default to true, so anything not named here is attempted. The two listed as
     * false are never compressed, whatever the config says.
     */
    private static boolean shouldCompressPacket(String packetName, RelayConfig config) {
        return switch (packetName) {
            case "class_2672", "class_2637", "class_2676" -> config.compressChunkData; // ChunkData, ChunkDeltaUpdate, LightUpdate
            case "class_2649", "class_2653", "class_2788" -> config.compressInventoryData; // Inventory, ScreenHandlerSlotUpdate, SynchronizeRecipes
            case "class_2777", "class_2743", "class_2726" -> config.compressEntityData; // EntityPosition, EntityVelocityUpdate, EntitySetHeadYaw
            case "class_2626", "class_7438", "class_2703" -> true; // BlockUpdate, ChatMessage, PlayerList
            case "class_2670", "class_2708" -> false; // KeepAlive, PlayerPositionLook
            default -> true;
        };
    }

    /**
     * Used only for stats when no serialized size is known; unlisted packets count as 64.
     */
    private static int estimatePacketSize(String packetName) {
        return switch (packetName) {
            case "class_2672" -> 2048; // ChunkDataS2CPacket
            case "class_2676" -> 1024; // LightUpdateS2CPacket
            case "class_2649" -> 512; // InventoryS2CPacket
            case "class_7438" -> 256; // ChatMessageS2CPacket
            case "class_2626" -> 128; // BlockUpdateS2CPacket
            default -> 64;
        };
    }
}
