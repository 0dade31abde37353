// Stand-in for Minecraft 1.21.1's net.minecraft.world.item.Items (plain, for this mod's build and launcher).
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

/** Air, the iron axe, the items the mod's default milestone rewards give, and the block items of {@link Blocks}. */
public final class Items {
    public static final Item AIR = register("air", new Item(new Item.Properties()));
    public static final Item IRON_AXE = register("iron_axe", new DiggerItem(6.0F, BlockTags.MINEABLE_WITH_AXE, new Item.Properties().stacksTo(1)));
    /**
     * A plain item stacking to 64 here, unlike the game's elytra, which has durability and so
     * stacks to one.
     */
    public static final Item ELYTRA = register("elytra", new Item(new Item.Properties()));
    /**
     * A plain item here, unlike the game's firework rocket, whose own class launches rockets and
     * boosts a gliding player.
     */
    public static final Item FIREWORK_ROCKET = register("firework_rocket", new Item(new Item.Properties()));
    public static final Item DIAMOND = register("diamond", new Item(new Item.Properties()));
    public static final Item EMERALD = register("emerald", new Item(new Item.Properties()));
    public static final Item NETHERITE_INGOT = register("netherite_ingot", new Item(new Item.Properties()));
    public static final Item NETHER_STAR = register("nether_star", new Item(new Item.Properties()));
    public static final Item STONE = block(Blocks.STONE);
    public static final Item GRASS_BLOCK = block(Blocks.GRASS_BLOCK);
    public static final Item DIRT = block(Blocks.DIRT);
    public static final Item COBBLESTONE = block(Blocks.COBBLESTONE);
    public static final Item SAND = block(Blocks.SAND);
    public static final Item OAK_LOG = block(Blocks.OAK_LOG);
    public static final Item OAK_PLANKS = block(Blocks.OAK_PLANKS);
    public static final Item OAK_LEAVES = block(Blocks.OAK_LEAVES);
    public static final Item GLASS = block(Blocks.GLASS);
    public static final Item WHITE_WOOL = block(Blocks.WHITE_WOOL);
    public static final Item BRICKS = block(Blocks.BRICKS);
    public static final Item IRON_BLOCK = block(Blocks.IRON_BLOCK);
    public static final Item OBSIDIAN = block(Blocks.OBSIDIAN);
    public static final Item BEDROCK = block(Blocks.BEDROCK);

    private Items() {
    }

    private static Item block(Block block) {
        return register(BuiltInRegistries.BLOCK.getKey(block).getPath(), new BlockItem(block, new Item.Properties()));
    }

    private static Item register(String path, Item item) {
        return Registry.register(BuiltInRegistries.ITEM, ResourceLocation.withDefaultNamespace(path), item);
    }
}
