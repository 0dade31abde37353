// Stand-in for Minecraft 1.21.1's net.minecraft.nbt.LongTag (plain, for this mod's build and launcher).
package net.minecraft.nbt;

/** A long value. */
public class LongTag extends NumericTag {
    private final long data;

    private LongTag(long data) {
        this.data = data;
    }

    /**
     * Always makes a new tag, while Minecraft reuses cached tags for -128 to 1024.
     */
    public static LongTag valueOf(long data) {
        return new LongTag(data);
    }

    @Override
    public Number getAsNumber() {
        return data;
    }

    @Override
    public byte getId() {
        return TAG_LONG;
    }

    @Override
    public Tag copy() {
        return this;
    }
}
