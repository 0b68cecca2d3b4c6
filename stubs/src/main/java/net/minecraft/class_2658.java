// Stand-in for Minecraft's CustomPayloadS2CPacket (class_2658): data on a named channel.
package net.minecraft;

public class class_2658 implements class_2596<Object> {
    private final class_2960 channel;
    private final class_2540 data;

    public class_2658(class_2960 channel, class_2540 data) {
        this.channel = channel;
        this.data = data;
    }

    /** getChannel */
    public class_2960 method_11456() {
        return channel;
    }

    /** Writes the channel, then the data. */
    @Override
    public void method_11052(class_2540 buf) {
        byte[] bytes = new byte[data.readableBytes()];
        data.getBytes(0, bytes);
        buf.method_10812(channel);
        buf.writeBytes(bytes);
    }

    @Override
    public String toString() {
        return "CustomPayloadS2CPacket";
    }
}
