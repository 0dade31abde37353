// Stand-in for Minecraft 1.21.1's net.minecraft.tags.BlockTags (plain, for this mod's build and launcher).
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

/** The block tags the stand-ins use. */
public final class BlockTags {
    /** Blocks an axe mines at its full speed. */
    public static final TagKey<Block> MINEABLE_WITH_AXE = TagKey.create(Registries.BLOCK, ResourceLocation.withDefaultNamespace("mineable/axe"));

    private BlockTags() {
    }
}
