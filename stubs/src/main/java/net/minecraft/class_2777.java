// Stand-in for Minecraft's EntityPositionS2CPacket (class_2777): an entity position packet of the content the host gives it.
package net.minecraft;

public class class_2777 extends ContentPacket {
    /**
     * Takes raw bytes, unlike Minecraft's version, which builds from an entity.
     */
    public class_2777(byte[] content) {
        super("EntityPositionS2CPacket", content);
    }
}
