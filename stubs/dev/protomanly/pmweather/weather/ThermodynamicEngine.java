// Stand-in for PMWeather's dev.protomanly.pmweather.weather.ThermodynamicEngine (plain, for this mod's build and launcher).
package dev.protomanly.pmweather.weather;

import dev.protomanly.pmweather.block.entity.RadarBlockEntity;

import javax.annotation.Nullable;

import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * The air at a point: a standard atmosphere (1 block = 1 m) with a warm, moist boundary layer
 * whose surface temperature follows the time of day.
 */
public class ThermodynamicEngine {

    /** Temperature and dewpoint (deg C), pressure (hPa) and virtual temperature (deg C). */
    public record AtmosphericDataPoint(float temperature, float dewpoint, float pressure, float virtualTemperature) {
    }

    /**
     * Samples the air at {@code pos}, {@code advance} ticks ahead. Height is measured above
     * {@code groundHeight}, or above the sea level when it is null.
     */
    public static AtmosphericDataPoint samplePoint(WeatherHandler weatherHandler, Vec3 pos, Level level,
            @Nullable RadarBlockEntity radarBlockEntity, int advance, @Nullable Integer groundHeight) {
        int ground = groundHeight != null ? groundHeight : level.getSeaLevel();
        double height = Math.max(0.0, pos.y - ground);

        // Afternoon (day time 9000) is warmest; the heating fades out above the boundary layer.
        double dayPhase = 2.0 * Math.PI * ((level.getDayTime() + advance) % 24000L - 9000) / 24000.0;
        double boundaryLayer = Math.exp(-height / 1000.0);
        double temperature = 22.0 - 6.5 * Math.min(height, 11000.0) / 1000.0
                + 5.0 * Math.cos(dayPhase) * boundaryLayer;
        double dewpoint = 16.0 - 2.0 * height / 1000.0 - Math.max(0.0, height - 1500.0) * 0.004;
        dewpoint = Math.min(dewpoint, temperature);
        double pressure = 1013.25 * Math.pow(1.0 - 2.25577e-5 * Math.min(height, 40000.0), 5.25588);

        // Mixing ratio from the dewpoint's vapour pressure (Magnus formula).
        double vapour = 6.112 * Math.exp(17.67 * dewpoint / (dewpoint + 243.5));
        double mixingRatio = 0.622 * vapour / Math.max(1.0, pressure - vapour);
        double virtualTemperature = (temperature + 273.15) * (1.0 + 0.61 * mixingRatio) - 273.15;

        return new AtmosphericDataPoint((float) temperature, (float) dewpoint, (float) pressure, (float) virtualTemperature);
    }
}
