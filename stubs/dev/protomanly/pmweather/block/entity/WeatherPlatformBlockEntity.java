// Stand-in for PMWeather's dev.protomanly.pmweather.block.entity.WeatherPlatformBlockEntity (plain, for this mod's build and launcher).
package dev.protomanly.pmweather.block.entity;

import dev.protomanly.pmweather.weather.Sounding;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The weather platform's block entity.
 */
public class WeatherPlatformBlockEntity extends BlockEntity {
    /** The sounding of the launched balloon; null while no balloon is up. */
    public Sounding sounding;

    public WeatherPlatformBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.WEATHER_PLATFORM.get(), pos, state);
    }
}
