// Stand-in for Minecraft's ChunkDataS2CPacket (class_2672): a chunk data packet of the content the host gives it.
package net.minecraft;

public class class_2672 extends ContentPacket {
    /**
     * Takes raw bytes, unlike Minecraft's version, which builds from a chunk.
     */
    public class_2672(byte[] content) {
        super("ChunkDataS2CPacket", content);
    }
}
