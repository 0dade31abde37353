// Stand-in for Minecraft 1.21.1's net.minecraft.nbt.ListTag (plain, for this mod's build and launcher).
package net.minecraft.nbt;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

/** A list of tags that all have the same type (set by the first element added). */
public class ListTag extends AbstractList<Tag> implements Tag {
    /**
     * Only get, size and add are overridden, so set and remove throw UnsupportedOperationException
     * here, while Minecraft's ListTag supports them.
     */
    private final List<Tag> list = new ArrayList<>();
    private byte type;

    @Override
    public Tag get(int index) {
        return list.get(index);
    }

    @Override
    public int size() {
        return list.size();
    }

    @Override
    public void add(int index, Tag tag) {
        checkType(tag);
        list.add(index, tag);
    }

    private void checkType(Tag tag) {
        if (type != 0 && tag.getId() != type) {
            throw new UnsupportedOperationException("Trying to add tag of type " + tag.getId() + " to list of " + type);
        }
        type = tag.getId();
    }

    /** The type id of the elements, 0 when empty. */
    public int getElementType() {
        return type;
    }

    /** The string at {@code index}, or "" if out of range or not a string. */
    public String getString(int index) {
        if (index >= 0 && index < list.size() && list.get(index) instanceof StringTag string) {
            return string.getAsString();
        }
        return "";
    }

    /** The compound at {@code index}, or a new empty one if out of range or not a compound. */
    public CompoundTag getCompound(int index) {
        if (index >= 0 && index < list.size() && list.get(index) instanceof CompoundTag compound) {
            return compound;
        }
        return new CompoundTag();
    }

    @Override
    public byte getId() {
        return TAG_LIST;
    }

    @Override
    public ListTag copy() {
        ListTag copy = new ListTag();
        for (Tag tag : list) {
            copy.add(tag.copy());
        }
        return copy;
    }
}
