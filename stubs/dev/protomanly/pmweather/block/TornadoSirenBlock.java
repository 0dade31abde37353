// Stand-in for PMWeather's dev.protomanly.pmweather.block.TornadoSirenBlock (plain, for this mod's build and launcher).
package dev.protomanly.pmweather.block;

import com.mojang.serialization.MapCodec;

import dev.protomanly.pmweather.block.entity.ModBlockEntities;
import dev.protomanly.pmweather.block.entity.TornadoSirenBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Tornado siren; its block entity ticks on both sides and sounds on the client.
 */
public class TornadoSirenBlock extends BaseEntityBlock {
    public static final MapCodec<TornadoSirenBlock> CODEC = simpleCodec(TornadoSirenBlock::new);

    public TornadoSirenBlock(Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new TornadoSirenBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        return createTickerHelper(type, ModBlockEntities.TORNADO_SIREN.get(),
                (tickLevel, pos, tickState, siren) -> siren.tick(tickLevel, pos, tickState));
    }
}
