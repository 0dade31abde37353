// Stand-in for PMWeather's dev.protomanly.pmweather.block.ModBlocks (plain, for this mod's build and launcher).
package dev.protomanly.pmweather.block;

import dev.protomanly.pmweather.PMWeather;

import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * PMWeather's blocks (registered as {@code pmweather:<name>}), each with its block item.
 */
public class ModBlocks {
    public static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(Registries.BLOCK, PMWeather.MODID);
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(Registries.ITEM, PMWeather.MODID);

    /** Doppler radar. */
    public static final DeferredHolder<Block, RadarBlock> RADAR =
            register("radar", () -> new RadarBlock(BlockBehaviour.Properties.of().strength(2.0F)));
    /** Placed next to a radar, extends its range. */
    public static final DeferredHolder<Block, Block> RANGE_UPGRADE_MODULE =
            register("range_upgrade_module", () -> new Block(BlockBehaviour.Properties.of().strength(2.0F)));
    /** Weather station that reports the current conditions. */
    public static final DeferredHolder<Block, MetarBlock> METAR =
            register("metar", () -> new MetarBlock(BlockBehaviour.Properties.of().strength(2.0F)));
    /** Launches weather balloons; holds the sounding of its balloon. */
    public static final DeferredHolder<Block, WeatherPlatformBlock> WEATHER_PLATFORM =
            register("weather_platform", () -> new WeatherPlatformBlock(BlockBehaviour.Properties.of().strength(2.0F)));
    /** Shows the sounding of a connected weather platform. */
    public static final DeferredHolder<Block, SoundingViewerBlock> SOUNDING_VIEWER =
            register("sounding_viewer", () -> new SoundingViewerBlock(BlockBehaviour.Properties.of().strength(2.0F)));
    public static final DeferredHolder<Block, TornadoSirenBlock> TORNADO_SIREN =
            register("tornado_siren", () -> new TornadoSirenBlock(BlockBehaviour.Properties.of().strength(2.0F)));

    private static <B extends Block> DeferredHolder<Block, B> register(String name, Supplier<B> block) {
        DeferredHolder<Block, B> holder = BLOCKS.register(name, block);
        ITEMS.register(name, () -> new BlockItem(holder.get(), new Item.Properties()));
        return holder;
    }
}
