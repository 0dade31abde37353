// Stand-in for Minecraft 1.21.1's net.minecraft.world.level.ItemLike (plain, for this mod's build and launcher).
package net.minecraft.world.level;

import net.minecraft.world.item.Item;

/** Something that stands for an item (an item, or a block by its item). */
public interface ItemLike {
    Item asItem();
}
