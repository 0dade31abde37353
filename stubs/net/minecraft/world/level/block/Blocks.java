// Stand-in for Minecraft 1.21.1's net.minecraft.world.level.block.Blocks (plain, for this mod's build and launcher).
package net.minecraft.world.level.block;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * Air and a few ordinary vanilla blocks with their vanilla hardness and blast resistance (what
 * {@code /wxmc windspeed} reads); the wood ones are in {@link BlockTags#MINEABLE_WITH_AXE}.
 */
public final class Blocks {
    public static final Block AIR = register("air", BlockBehaviour.Properties.of().replaceable().noCollission().air(), false);
    public static final Block STONE = register("stone", BlockBehaviour.Properties.of().strength(1.5F, 6.0F), false);
    public static final Block GRASS_BLOCK = register("grass_block", BlockBehaviour.Properties.of().strength(0.6F), false);
    public static final Block DIRT = register("dirt", BlockBehaviour.Properties.of().strength(0.5F), false);
    public static final Block COBBLESTONE = register("cobblestone", BlockBehaviour.Properties.of().strength(2.0F, 6.0F), false);
    /**
     * Sand and the oak log are plain Blocks in this stub, so sand does not fall and the log has no
     * axis property, unlike the game's falling sand and pillar-shaped log.
     */
    public static final Block SAND = register("sand", BlockBehaviour.Properties.of().strength(0.5F), false);
    public static final Block OAK_LOG = register("oak_log", BlockBehaviour.Properties.of().strength(2.0F), true);
    public static final Block OAK_PLANKS = register("oak_planks", BlockBehaviour.Properties.of().strength(2.0F, 3.0F), true);
    public static final Block OAK_LEAVES = register("oak_leaves", BlockBehaviour.Properties.of().strength(0.2F), false);
    /**
     * Glass and leaves get no noOcclusion() here, unlike the game, where both let light and
     * neighbouring faces show through.
     */
    public static final Block GLASS = register("glass", BlockBehaviour.Properties.of().strength(0.3F), false);
    public static final Block WHITE_WOOL = register("white_wool", BlockBehaviour.Properties.of().strength(0.8F), false);
    public static final Block BRICKS = register("bricks", BlockBehaviour.Properties.of().strength(2.0F, 6.0F), false);
    public static final Block IRON_BLOCK = register("iron_block", BlockBehaviour.Properties.of().strength(5.0F, 6.0F), false);
    public static final Block OBSIDIAN = register("obsidian", BlockBehaviour.Properties.of().strength(50.0F, 1200.0F), false);
    public static final Block BEDROCK = register("bedrock", BlockBehaviour.Properties.of().strength(-1.0F, 3600000.0F), false);

    private Blocks() {
    }

    private static Block register(String path, BlockBehaviour.Properties properties, boolean mineableWithAxe) {
        ResourceLocation id = ResourceLocation.withDefaultNamespace(path);
        Block block = Registry.register(BuiltInRegistries.BLOCK, id, new Block(properties));
        if (mineableWithAxe) {
            // The axe tag is bound in code at registration in this stub, while the game fills
            // block tags from data-pack tag files.
            BuiltInRegistries.BLOCK.getHolderOrThrow(ResourceKey.create(Registries.BLOCK, id)).bindTag(BlockTags.MINEABLE_WITH_AXE);
        }
        return block;
    }
}
