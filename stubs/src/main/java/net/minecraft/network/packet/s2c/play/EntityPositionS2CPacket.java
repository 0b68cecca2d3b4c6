// Stand-in for Minecraft's EntityPositionS2CPacket: a entity position packet of the content the host gives it.
package net.minecraft.network.packet.s2c.play;

public class EntityPositionS2CPacket extends ContentPacket {
    public EntityPositionS2CPacket(byte[] content) {
        super(content);
    }
}
