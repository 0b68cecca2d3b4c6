// Stand-in for Minecraft's PacketByteBuf (class_2540): a netty ByteBuf with Minecraft's VarInt and identifier encodings.
package net.minecraft;

import io.netty.buffer.ByteBuf;

import java.nio.charset.StandardCharsets;

public class class_2540 {
    private final ByteBuf buf;

    public class_2540(ByteBuf buf) {
        this.buf = buf;
    }

    /** writeIdentifier: the identifier's text, length-prefixed. */
    public void method_10812(class_2960 id) {
        byte[] text = id.toString().getBytes(StandardCharsets.UTF_8);
        method_10804(text.length);
        buf.writeBytes(text);
    }

    /** readIdentifier: the reverse of method_10812. */
    public class_2960 method_10810() {
        byte[] text = new byte[method_10816()];
        buf.readBytes(text);
        // Text with no colon throws here; the game reads it in the minecraft namespace and caps
        // its length.
        String[] parts = new String(text, StandardCharsets.UTF_8).split(":", 2);
        return class_2960.method_43902(parts[0], parts[1]);
    }

    /** writeVarInt: seven bits a byte, low bits first, the high bit set while more follow. */
    public void method_10804(int value) {
        while ((value & ~0x7F) != 0) {
            buf.writeByte((value & 0x7F) | 0x80);
            value >>>= 7;
        }
        buf.writeByte(value);
    }

    /** readVarInt: the reverse of method_10804. */
    public int method_10816() {
        int value = 0;
        for (int shift = 0; shift < 35; shift += 7) {
            byte b = buf.readByte();
            value |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) {
                return value;
            }
        }
        throw new IllegalStateException("VarInt too big");
    }

    public void writeBytes(byte[] bytes) {
        buf.writeBytes(bytes);
    }

    public void readBytes(byte[] bytes) {
        buf.readBytes(bytes);
    }

    public int readableBytes() {
        return buf.readableBytes();
    }

    public void getBytes(int index, byte[] bytes) {
        buf.getBytes(index, bytes);
    }

    public boolean release() {
        return buf.release();
    }
}
