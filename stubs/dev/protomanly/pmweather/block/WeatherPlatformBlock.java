// Stand-in for PMWeather's dev.protomanly.pmweather.block.WeatherPlatformBlock (plain, for this mod's build and launcher).
package dev.protomanly.pmweather.block;

import com.mojang.serialization.MapCodec;

import dev.protomanly.pmweather.block.entity.WeatherPlatformBlockEntity;
import dev.protomanly.pmweather.event.GameBusEvents;
import dev.protomanly.pmweather.weather.Sounding;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/**
 * Weather balloon platform. Using it launches a balloon, which takes a sounding of the air above
 * the platform; using it again reels the balloon in (the sounding is gone).
 */
public class WeatherPlatformBlock extends BaseEntityBlock {
    public static final MapCodec<WeatherPlatformBlock> CODEC = simpleCodec(WeatherPlatformBlock::new);

    public WeatherPlatformBlock(Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new WeatherPlatformBlockEntity(pos, state);
    }

    /** Launches or reels in the balloon on the server; the client sees it through the block entity's sync. */
    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        if (!(level.getBlockEntity(pos) instanceof WeatherPlatformBlockEntity platform)) {
            return InteractionResult.PASS;
        }
        if (level.isClientSide()) {
            return InteractionResult.SUCCESS;
        }
        platform.sounding = platform.sounding == null
                ? new Sounding(GameBusEvents.getWeatherHandler(level), level, pos.above().getCenter()) : null;
        platform.setChanged();
        player.sendSystemMessage(Component.literal(platform.sounding != null ? "Weather balloon launched" : "Weather balloon reeled in"));
        return InteractionResult.SUCCESS;
    }
}
