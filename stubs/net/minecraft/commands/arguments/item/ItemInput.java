// Stand-in for Minecraft 1.21.1's net.minecraft.commands.arguments.item.ItemInput (plain, for this mod's build and launcher).
package net.minecraft.commands.arguments.item;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** An item named in a command. */
public class ItemInput {
    private final Item item;

    public ItemInput(Item item) {
        this.item = item;
    }

    public ItemStack createItemStack(int count, boolean allowOversizedStacks) throws CommandSyntaxException {
        // Flag ignored; the game checks stack size.
        return new ItemStack(item, count);
    }
}
