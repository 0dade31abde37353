// Stand-in for PMWeather's dev.protomanly.pmweather.block.entity.TornadoSirenBlockEntity (plain, for this mod's build and launcher).
package dev.protomanly.pmweather.block.entity;

import dev.protomanly.pmweather.config.ClientConfig;
import dev.protomanly.pmweather.event.GameBusClientEvents;
import dev.protomanly.pmweather.sound.ModSounds;
import dev.protomanly.pmweather.weather.Storm;
import dev.protomanly.pmweather.weather.WeatherHandler;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The tornado siren: on the client, it sounds while a tornado is on the ground within 2048 blocks.
 */
public class TornadoSirenBlockEntity extends BlockEntity {
    private static final double SIREN_RANGE = 2048.0;
    /** Wall-clock time (ms) until which the siren is still sounding. */
    private long lastSirenSound;

    public TornadoSirenBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.TORNADO_SIREN.get(), pos, state);
    }

    /** Once a second on the client: starts the 56 s siren sound when a tornado is in range. */
    public void tick(Level level, BlockPos blockPos, BlockState blockState) {
        if (level.getGameTime() % 20L != 0L || !level.isClientSide()) return;
        if (System.currentTimeMillis() <= lastSirenSound) return;
        WeatherHandler weatherHandler = GameBusClientEvents.weatherHandler;
        if (weatherHandler == null) return;
        for (Storm storm : weatherHandler.getStorms()) {
            double dx = storm.position.x - (blockPos.getX() + 0.5);
            double dz = storm.position.z - (blockPos.getZ() + 0.5);
            if (!storm.dead && storm.stage >= 3 && storm.tornadoOnGroundTicks > 0 && dx * dx + dz * dz <= SIREN_RANGE * SIREN_RANGE) {
                lastSirenSound = System.currentTimeMillis() + 56_000L;
                ModSounds.playBlockSound(level, blockState, blockPos, ModSounds.SIREN.value(),
                        (float) ClientConfig.sirenVolume, 1.0f, 120.0f);
                return;
            }
        }
    }
}
