/*
 * Hooks the start of the connection's send(Packet) so each outgoing packet is first offered to
 * PacketInterceptor.tryCompress. When that returns a different packet, the original send is
 * cancelled and the wrapper goes out through method_10743 instead. A per-thread guard flag, set
 * only around that re-send, makes the hook return at once so the wrapper is not intercepted again.
 * Name-based size estimates feed NetworkStats only when compression is disabled, because
 * tryCompress records packets itself otherwise.
 */
package main.relay.mixin;

import main.relay.Relay;
import main.relay.config.RelayConfig;
import main.relay.network.NetworkStats;
import main.relay.network.PacketInterceptor;

import net.minecraft.class_2535;
import net.minecraft.class_2596;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_2535.class)
public class NetworkOptimizationMixin {
    @Unique
    private static final ThreadLocal<Boolean> SENDING_GUARD = ThreadLocal.withInitial(() -> Boolean.FALSE);
    
    @Inject(method = "send(Lnet/minecraft/network/packet/Packet;)V", at = @At("HEAD"), cancellable = true)
    private void interceptSendPacket(class_2596<?> packet, CallbackInfo ci) {
        if (SENDING_GUARD.get()) return; // Ya estamos enviando, salir
        
        try {
            // The double cast through Object is needed because the mixin class is not declared as
            // a subtype of class_2535; at runtime this is the connection instance.
            class_2535 connection = (class_2535)(Object)this;
            String packetName = packet.getClass().getSimpleName();
            // Unknown names fall back to 128 bytes. For example, class_2649 gives 512, which
            // counts as compressible only if minCompressionSize is at most 512.
            int estimatedSize = estimatePacketSize(packetName);
            var config = RelayConfig.getInstance();
            boolean isCompressible = estimatedSize >= config.minCompressionSize;

            if (!config.enableCompression) {
                NetworkStats.recordPacket(estimatedSize, isCompressible); // si no, tryCompress ya registra el packet
            }

            class_2596<?> processedPacket = PacketInterceptor.tryCompress(packet);

            // This is an identity comparison, because tryCompress returns the very same instance
            // whenever it declines.
            if (processedPacket == packet) {
                // No hay modificación -> dejar que vanilla maneje el packet
                return;
            }

            // Si llegamos aquí, processedPacket es distinto (el paquete envoltorio comprimido)
            ci.cancel();
            try {
                SENDING_GUARD.set(true); // permitir la re-entrada SOLO para el envío del wrapper
                connection.method_10743(processedPacket);
            } finally {
                // Cleared in finally so an exception from the re-send cannot leave this thread's
                // hook disabled.
                SENDING_GUARD.set(false);
            }
        } catch (Exception e) {
            // Any failure is logged at debug level and swallowed, so no exception reaches the
            // caller of send.
            Relay.LOGGER.debug("Error in packet interception: {}", e.getMessage());
        }
    }
    
    @Unique
    private static int estimatePacketSize(String packetName) {
        return switch (packetName) {
            case "class_2672" -> 2048; // ChunkDataS2CPacket
            case "class_2637" -> 1024; // ChunkDeltaUpdateS2CPacket
            case "class_2676" -> 1024; // LightUpdateS2CPacket
            case "class_2788" -> 1536; // SynchronizeRecipesS2CPacket
            case "class_2683" -> 1024; // MapDataS2CPacket
            case "class_2649" -> 512; // InventoryS2CPacket
            case "class_2653" -> 128; // ScreenHandlerSlotUpdateS2CPacket
            case "class_7438" -> 256; // ChatMessageS2CPacket
            case "class_2703" -> 384; // PlayerListS2CPacket
            case "class_2777", "class_2743", "class_2726" -> 64; // EntityPosition, EntityVelocityUpdate, EntitySetHeadYaw
            case "class_2626" -> 96; // BlockUpdateS2CPacket
            case "class_2767" -> 128; // SoundPlayS2CPacket
            case "class_2675" -> 96; // ParticleS2CPacket
            case "class_2708" -> 80; // PlayerPositionLookS2CPacket
            case "class_2670" -> 32; // KeepAliveS2CPacket
            case "class_2720" -> 2048; // ResourcePackSendS2CPacket
            case "class_2658" -> 512; // CustomPayloadS2CPacket
            case "class_2617" -> 256; // StatisticsS2CPacket
            default -> 128;
        };
    }
}
