// Stand-in for the body of the game's packets that the host sends: a packet whose write puts out its content bytes.
package net.minecraft.network.packet.s2c.play;

import net.minecraft.class_2540;
import net.minecraft.class_2596;

public abstract class ContentPacket implements class_2596<Object> {
    private final byte[] content;

    protected ContentPacket(byte[] content) {
        this.content = content;
    }

    @Override
    public void write(class_2540 buf) {
        buf.writeBytes(content);
    }
}
