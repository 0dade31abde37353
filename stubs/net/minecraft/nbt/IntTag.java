// Stand-in for Minecraft 1.21.1's net.minecraft.nbt.IntTag (plain, for this mod's build and launcher).
package net.minecraft.nbt;

/** A int value. */
public class IntTag extends NumericTag {
    private final int data;

    private IntTag(int data) {
        this.data = data;
    }

    /**
     * Always makes a new tag, while Minecraft reuses cached tags for -128 to 1024.
     */
    public static IntTag valueOf(int data) {
        return new IntTag(data);
    }

    @Override
    public Number getAsNumber() {
        return data;
    }

    @Override
    public byte getId() {
        return TAG_INT;
    }

    @Override
    public Tag copy() {
        return this;
    }
}
