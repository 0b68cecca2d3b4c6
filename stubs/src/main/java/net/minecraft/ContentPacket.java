// Stand-in for the body of the game's packets that the host sends: a packet whose write puts out its content bytes,
// named by the readable name of the packet it stands in for.
package net.minecraft;

public abstract class ContentPacket implements class_2596<Object> {
    private final String name;
    private final byte[] content;

    protected ContentPacket(String name, byte[] content) {
        this.name = name;
        this.content = content;
    }

    @Override
    public void method_11052(class_2540 buf) {
        buf.writeBytes(content);
    }

    @Override
    public String toString() {
        return name;
    }
}
