// Stand-in for Minecraft 1.21.1's net.minecraft.world.item.DiggerItem (plain, for this mod's build and launcher).
package net.minecraft.world.item;

import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/** A tool that breaks the blocks of one tag at its speed (the game takes the speed from the tool's tier). */
public class DiggerItem extends Item {
    private final float speed;
    private final TagKey<Block> blocks;

    public DiggerItem(float speed, TagKey<Block> blocks, Properties properties) {
        super(properties);
        this.speed = speed;
        this.blocks = blocks;
    }

    @Override
    public float getDestroySpeed(ItemStack stack, BlockState state) {
        return state.is(blocks) ? speed : 1.0F;
    }
}
