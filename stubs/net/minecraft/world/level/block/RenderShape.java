// Stand-in for Minecraft 1.21.1's net.minecraft.world.level.block.RenderShape (plain, for this mod's build and launcher).
package net.minecraft.world.level.block;

/** How a block is drawn. */
public enum RenderShape {
    INVISIBLE,
    ENTITYBLOCK_ANIMATED,
    MODEL
}
