// Stand-in for Minecraft 1.21.1's net.minecraft.nbt.FloatTag (plain, for this mod's build and launcher).
package net.minecraft.nbt;

/** A float value. */
public class FloatTag extends NumericTag {
    private final float data;

    private FloatTag(float data) {
        this.data = data;
    }

    public static FloatTag valueOf(float data) {
        return new FloatTag(data);
    }

    @Override
    public Number getAsNumber() {
        return data;
    }

    @Override
    public byte getId() {
        return TAG_FLOAT;
    }

    @Override
    public Tag copy() {
        return this;
    }
}
