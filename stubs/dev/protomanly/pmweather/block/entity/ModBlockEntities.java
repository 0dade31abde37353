// Stand-in for PMWeather's dev.protomanly.pmweather.block.entity.ModBlockEntities (plain, for this mod's build and launcher).
package dev.protomanly.pmweather.block.entity;

import dev.protomanly.pmweather.PMWeather;
import dev.protomanly.pmweather.block.ModBlocks;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * PMWeather's block entity types.
 */
public class ModBlockEntities {
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, PMWeather.MODID);

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<RadarBlockEntity>> RADAR =
            BLOCK_ENTITIES.register("radar", () ->
                    BlockEntityType.Builder.of(RadarBlockEntity::new, ModBlocks.RADAR.get()).build(null));
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<WeatherPlatformBlockEntity>> WEATHER_PLATFORM =
            BLOCK_ENTITIES.register("weather_platform", () ->
                    BlockEntityType.Builder.of(WeatherPlatformBlockEntity::new, ModBlocks.WEATHER_PLATFORM.get()).build(null));
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<SoundingViewerBlockEntity>> SOUNDING_VIEWER =
            BLOCK_ENTITIES.register("sounding_viewer", () ->
                    BlockEntityType.Builder.of(SoundingViewerBlockEntity::new, ModBlocks.SOUNDING_VIEWER.get()).build(null));
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<TornadoSirenBlockEntity>> TORNADO_SIREN =
            BLOCK_ENTITIES.register("tornado_siren", () ->
                    BlockEntityType.Builder.of(TornadoSirenBlockEntity::new, ModBlocks.TORNADO_SIREN.get()).build(null));
}
