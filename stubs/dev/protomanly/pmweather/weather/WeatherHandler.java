// Stand-in for PMWeather's dev.protomanly.pmweather.weather.WeatherHandler (plain, for this mod's build and launcher).
package dev.protomanly.pmweather.weather;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.world.level.Level;

/**
 * The storms of one level. GameBusEvents keeps one per dimension and ticks its storms.
 */
public class WeatherHandler {
    private final Level level;
    /** Copy-on-write, so the client side (radars) can read it while the server ticks it. */
    private final List<Storm> storms = new CopyOnWriteArrayList<>();
    private long nextStormId = 1;

    public WeatherHandler(Level level) {
        this.level = level;
    }

    /** The level whose storms these are. */
    public Level getWorld() {
        return level;
    }

    /** The live list of storms (a List). */
    public Collection<Storm> getStorms() {
        return storms;
    }

    /**
     * Adds a new storm: gives it the next ID, rolls its maxima with {@link Storm#initFirstTime()}
     * and returns it.
     */
    public Storm addStorm(Storm storm) {
        storm.ID = nextStormId++;
        storm.initFirstTime();
        storms.add(storm);
        return storm;
    }
}
