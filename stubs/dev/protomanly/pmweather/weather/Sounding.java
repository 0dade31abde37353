// Stand-in for PMWeather's dev.protomanly.pmweather.weather.Sounding (plain, for this mod's build and launcher).
package dev.protomanly.pmweather.weather;

import java.util.Map;
import java.util.TreeMap;

import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * A vertical profile of the air over a position, sampled from the ThermodynamicEngine every
 * 250 m from the ground up to 12 km, and the storm risk it implies.
 */
public class Sounding {
    private static final int TOP = 12000;
    private static final int STEP = 250;

    public WeatherHandler weatherHandler;
    /** Height above ground (m) to the air there. */
    public Map<Integer, ThermodynamicEngine.AtmosphericDataPoint> data = new TreeMap<>();
    private final Level level;
    private final Vec3 position;
    private final int groundHeight;

    /** Samples the profile over {@code position}, taking its height as the ground. */
    public Sounding(WeatherHandler weatherHandler, Level level, Vec3 position) {
        this.weatherHandler = weatherHandler;
        this.level = level;
        this.position = position;
        this.groundHeight = (int) Math.floor(position.y);
        for (int height = 0; height <= TOP; height += STEP) {
            data.put(height, sample(height, 0));
        }
    }

    private ThermodynamicEngine.AtmosphericDataPoint sample(int height, int advance) {
        Vec3 point = new Vec3(position.x, groundHeight + height, position.z);
        return ThermodynamicEngine.samplePoint(weatherHandler, point, level, null, advance, groundHeight);
    }

    /**
     * Storm risk {@code advance} ticks ahead (about 0 to 2): steep low-level lapse rates and a
     * moist surface raise it.
     */
    public float getRisk(int advance) {
        ThermodynamicEngine.AtmosphericDataPoint surface = sample(0, advance);
        ThermodynamicEngine.AtmosphericDataPoint aloft = sample(3000, advance);
        float lapseRate = (surface.temperature() - aloft.temperature()) / 3.0f;
        float instability = Math.max(0f, lapseRate - 5.5f) * 0.5f;
        float moisture = Math.max(0f, surface.dewpoint() - 10f) * 0.08f;
        return instability + moisture;
    }
}
