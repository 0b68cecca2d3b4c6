// Stand-in for Minecraft's KeepAliveS2CPacket (class_2670): a keep-alive packet of the content the host gives it.
package net.minecraft;

public class class_2670 extends ContentPacket {
    /**
     * Takes raw bytes, unlike Minecraft's version, which takes a long id.
     */
    public class_2670(byte[] content) {
        super("KeepAliveS2CPacket", content);
    }
}
