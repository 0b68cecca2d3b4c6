// Stand-in for Minecraft's Packet (class_2596): a packet writes its content to a PacketByteBuf.
package net.minecraft;

public interface class_2596<T> {
    /** write: puts the packet's content into the buffer. */
    void method_11052(class_2540 buf);
}
