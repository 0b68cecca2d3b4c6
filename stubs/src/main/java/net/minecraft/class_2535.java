// Stand-in for Minecraft's ClientConnection (class_2535): sending prints what goes on the wire instead of writing to a socket.
package net.minecraft;

import io.netty.buffer.Unpooled;

import java.io.PrintStream;

public class class_2535 {
    private final PrintStream wire;

    public class_2535(PrintStream wire) {
        this.wire = wire;
    }

    /** send: serialises the packet and prints its name, the channel of a custom payload, and its byte count. */
    public void method_10743(class_2596<?> packet) {
        class_2540 buf = new class_2540(Unpooled.buffer());
        packet.method_11052(buf);
        String channel = packet instanceof class_2658 payload ? " " + payload.method_11456() : "";
        wire.println("wire: " + packet + channel + " " + buf.readableBytes() + " bytes");
        buf.release();
    }
}
