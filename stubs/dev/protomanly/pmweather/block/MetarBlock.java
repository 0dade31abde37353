// Stand-in for PMWeather's dev.protomanly.pmweather.block.MetarBlock (plain, for this mod's build and launcher).
package dev.protomanly.pmweather.block;

import dev.protomanly.pmweather.event.GameBusEvents;
import dev.protomanly.pmweather.weather.ThermodynamicEngine;
import dev.protomanly.pmweather.weather.WindEngine;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Weather station: using it reports the wind, temperature, dewpoint and pressure at the station.
 */
public class MetarBlock extends Block {

    public MetarBlock(Properties properties) {
        super(properties);
    }

    /** On the server, sends the player the station's current observation. */
    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        if (!level.isClientSide()) {
            Vec3 at = pos.getCenter();
            Vec3 wind = WindEngine.getWind(at, level, false, false, false, false);
            // Direction the wind blows from, clockwise from north (north is -z).
            int from = (int) Math.round((Math.toDegrees(Math.atan2(wind.x, -wind.z)) + 180.0) % 360.0);
            ThermodynamicEngine.AtmosphericDataPoint air = ThermodynamicEngine.samplePoint(
                    GameBusEvents.MANAGERS.get(level.dimension()), at, level, null, 0, pos.getY());
            player.sendSystemMessage(Component.literal(String.format(
                    "METAR %d %d: wind %03d° at %d mph, temperature %.1f°C, dewpoint %.1f°C, pressure %.1f hPa",
                    pos.getX(), pos.getZ(), from, Math.round(wind.horizontalDistance()),
                    air.temperature(), air.dewpoint(), air.pressure())));
        }
        return InteractionResult.SUCCESS;
    }
}
