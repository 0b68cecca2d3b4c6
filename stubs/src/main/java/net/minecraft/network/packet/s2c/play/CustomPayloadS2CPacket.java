// Stand-in for Minecraft's CustomPayloadS2CPacket: data on a named channel.
package net.minecraft.network.packet.s2c.play;

import net.minecraft.class_2540;
import net.minecraft.class_2596;
import net.minecraft.class_2960;

public class CustomPayloadS2CPacket implements class_2596<Object> {
    private final class_2960 channel;
    private final class_2540 data;

    public CustomPayloadS2CPacket(class_2960 channel, class_2540 data) {
        this.channel = channel;
        this.data = data;
    }

    public class_2960 getChannel() {
        return channel;
    }

    /** Writes the channel, then the data. */
    @Override
    public void write(class_2540 buf) {
        byte[] bytes = new byte[data.readableBytes()];
        data.getBytes(0, bytes);
        buf.method_10812(channel);
        buf.writeBytes(bytes);
    }
}
