// Stand-in for Minecraft 1.21.1's net.minecraft.world.item.component.CustomData (plain, for this mod's build and launcher).
package net.minecraft.world.item.component;

import net.minecraft.nbt.CompoundTag;

/** An immutable wrapper of an item's custom NBT: it keeps a copy and hands out copies. */
public final class CustomData {
    private final CompoundTag tag;

    private CustomData(CompoundTag tag) {
        this.tag = tag;
    }

    public static CustomData of(CompoundTag tag) {
        return new CustomData(tag.copy());
    }

    public CompoundTag copyTag() {
        return tag.copy();
    }
}
