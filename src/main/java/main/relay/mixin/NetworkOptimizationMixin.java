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
        if (SENDING_GUARD.get()) return; // ✅ Ya estamos enviando, salir
        
        try {
            class_2535 connection = (class_2535)(Object)this;
            String packetName = packet.getClass().getSimpleName();
            int estimatedSize = estimatePacketSize(packetName);
            var config = RelayConfig.getInstance();
            boolean isCompressible = estimatedSize >= config.minCompressionSize;

            NetworkStats.recordPacket(estimatedSize, isCompressible);

            class_2596<?> processedPacket = PacketInterceptor.tryCompress(packet);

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
                SENDING_GUARD.set(false);
            }

            // Registrar stats con estimatedSize
            NetworkStats.recordPacket(estimatedSize, true);
        } catch (Exception e) {
            Relay.LOGGER.debug("Error in packet interception: {}", e.getMessage());
        }
    }
    
    @Unique
    private static int estimatePacketSize(String packetName) {
        return switch (packetName) {
            case "ChunkDataS2CPacket" -> 2048;
            case "ChunkDeltaUpdateS2CPacket" -> 1024;
            case "LightUpdateS2CPacket" -> 1024;
            case "SynchronizeRecipesS2CPacket" -> 1536;
            case "MapDataS2CPacket" -> 1024;
            case "InventoryS2CPacket" -> 512;
            case "ScreenHandlerSlotUpdateS2CPacket" -> 128;
            case "ChatMessageS2CPacket" -> 256;
            case "PlayerListS2CPacket" -> 384;
            case "EntityPositionS2CPacket", "EntityVelocityUpdateS2CPacket", "EntitySetHeadYawS2CPacket" -> 64;
            case "BlockUpdateS2CPacket" -> 96;
            case "SoundPlayS2CPacket" -> 128;
            case "ParticleS2CPacket" -> 96;
            case "PlayerPositionLookS2CPacket" -> 80;
            case "KeepAliveS2CPacket" -> 32;
            case "ResourcePackSendS2CPacket" -> 2048;
            case "CustomPayloadS2CPacket" -> 512;
            case "StatisticsS2CPacket" -> 256;
            default -> 128;
        };
    }
}
