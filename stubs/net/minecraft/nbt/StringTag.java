// Stand-in for Minecraft 1.21.1's net.minecraft.nbt.StringTag (plain, for this mod's build and launcher).
package net.minecraft.nbt;

/** A string value. */
public class StringTag implements Tag {
    private final String data;

    private StringTag(String data) {
        // There is no null check here, while Minecraft rejects a null string.
        this.data = data;
    }

    public static StringTag valueOf(String data) {
        return new StringTag(data);
    }

    public String getAsString() {
        return data;
    }

    @Override
    public byte getId() {
        return TAG_STRING;
    }

    @Override
    public Tag copy() {
        return this;
    }
}
