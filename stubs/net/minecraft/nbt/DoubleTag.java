// Stand-in for Minecraft 1.21.1's net.minecraft.nbt.DoubleTag (plain, for this mod's build and launcher).
package net.minecraft.nbt;

/** A double value. */
public class DoubleTag extends NumericTag {
    private final double data;

    private DoubleTag(double data) {
        this.data = data;
    }

    public static DoubleTag valueOf(double data) {
        return new DoubleTag(data);
    }

    @Override
    public Number getAsNumber() {
        return data;
    }

    @Override
    public byte getId() {
        return TAG_DOUBLE;
    }

    @Override
    public Tag copy() {
        return this;
    }
}
