// Stand-in for PMWeather's dev.protomanly.pmweather.block.RadarBlock (plain, for this mod's build and launcher).
package dev.protomanly.pmweather.block;

import com.mojang.serialization.MapCodec;

import dev.protomanly.pmweather.block.entity.RadarBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * PMWeather's Doppler radar block.
 */
public class RadarBlock extends BaseEntityBlock {
    public static final MapCodec<RadarBlock> CODEC = simpleCodec(RadarBlock::new);

    public RadarBlock(Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new RadarBlockEntity(pos, state);
    }
}
