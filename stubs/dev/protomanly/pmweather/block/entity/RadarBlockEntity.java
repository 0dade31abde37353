// Stand-in for PMWeather's dev.protomanly.pmweather.block.entity.RadarBlockEntity (plain, for this mod's build and launcher).
package dev.protomanly.pmweather.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The radar's block entity.
 */
public class RadarBlockEntity extends BlockEntity {

    public RadarBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.RADAR.get(), pos, state);
    }
}
