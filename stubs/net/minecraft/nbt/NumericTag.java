// Stand-in for Minecraft 1.21.1's net.minecraft.nbt.NumericTag (plain, for this mod's build and launcher).
package net.minecraft.nbt;

/** A number tag, readable as any numeric type. */
public abstract class NumericTag implements Tag {
    public abstract Number getAsNumber();

    public long getAsLong() {
        return getAsNumber().longValue();
    }

    /**
     * A float or double -1.5 reads as -1 here because it is truncated, while Minecraft floors it
     * to -2.
     */
    public int getAsInt() {
        return getAsNumber().intValue();
    }

    public byte getAsByte() {
        return getAsNumber().byteValue();
    }

    public double getAsDouble() {
        return getAsNumber().doubleValue();
    }

    public float getAsFloat() {
        return getAsNumber().floatValue();
    }
}
