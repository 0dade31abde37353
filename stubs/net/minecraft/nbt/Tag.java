// Stand-in for Minecraft 1.21.1's net.minecraft.nbt.Tag (plain, for this mod's build and launcher).
package net.minecraft.nbt;

/** One NBT value; its type id says which kind. */
public interface Tag {
    int TAG_BYTE = 1;
    int TAG_INT = 3;
    int TAG_LONG = 4;
    int TAG_FLOAT = 5;
    int TAG_DOUBLE = 6;
    int TAG_STRING = 8;
    int TAG_LIST = 9;
    int TAG_COMPOUND = 10;
    int TAG_INT_ARRAY = 11;
    int TAG_LONG_ARRAY = 12;
    /** Matches any numeric type in {@link CompoundTag#contains(String, int)}. */
    int TAG_ANY_NUMERIC = 99;

    byte getId();

    /** A deep copy. */
    Tag copy();
}
