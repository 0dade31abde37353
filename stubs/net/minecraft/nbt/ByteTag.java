// Stand-in for Minecraft 1.21.1's net.minecraft.nbt.ByteTag (plain, for this mod's build and launcher).
package net.minecraft.nbt;

/** A byte value. */
public class ByteTag extends NumericTag {
    private final byte data;

    private ByteTag(byte data) {
        this.data = data;
    }

    /**
     * Always makes a new tag, while Minecraft returns one of 256 cached tags.
     */
    public static ByteTag valueOf(byte data) {
        return new ByteTag(data);
    }

    @Override
    public Number getAsNumber() {
        return data;
    }

    @Override
    public byte getId() {
        return TAG_BYTE;
    }

    @Override
    public Tag copy() {
        return this;
    }
}
