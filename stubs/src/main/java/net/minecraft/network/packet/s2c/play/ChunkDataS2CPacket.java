// Stand-in for Minecraft's ChunkDataS2CPacket: a chunk data packet of the content the host gives it.
package net.minecraft.network.packet.s2c.play;

public class ChunkDataS2CPacket extends ContentPacket {
    public ChunkDataS2CPacket(byte[] content) {
        super(content);
    }
}
