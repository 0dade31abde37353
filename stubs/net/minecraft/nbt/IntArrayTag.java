// Stand-in for Minecraft 1.21.1's net.minecraft.nbt.IntArrayTag (plain, for this mod's build and launcher).
package net.minecraft.nbt;

/** An int array (UUIDs and block positions are stored as these). */
public class IntArrayTag implements Tag {
    private final int[] data;

    public IntArrayTag(int[] data) {
        this.data = data;
    }

    public int[] getAsIntArray() {
        return data;
    }

    @Override
    public byte getId() {
        return TAG_INT_ARRAY;
    }

    @Override
    public Tag copy() {
        return new IntArrayTag(data.clone());
    }
}
