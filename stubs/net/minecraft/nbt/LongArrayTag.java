// Stand-in for Minecraft 1.21.1's net.minecraft.nbt.LongArrayTag (plain, for this mod's build and launcher).
package net.minecraft.nbt;

/** A long array. */
public class LongArrayTag implements Tag {
    private final long[] data;

    public LongArrayTag(long[] data) {
        this.data = data;
    }

    public long[] getAsLongArray() {
        return data;
    }

    @Override
    public byte getId() {
        return TAG_LONG_ARRAY;
    }

    @Override
    public Tag copy() {
        return new LongArrayTag(data.clone());
    }
}
