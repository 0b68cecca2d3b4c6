// Stand-in for Minecraft's KeepAliveS2CPacket: a keep-alive packet of the content the host gives it.
package net.minecraft.network.packet.s2c.play;

public class KeepAliveS2CPacket extends ContentPacket {
    public KeepAliveS2CPacket(byte[] content) {
        super(content);
    }
}
