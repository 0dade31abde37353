// Stand-in for PMWeather's dev.protomanly.pmweather.event.GameBusEvents (plain, for this mod's build and launcher).
package dev.protomanly.pmweather.event;

import dev.protomanly.pmweather.config.ServerConfig;
import dev.protomanly.pmweather.weather.Storm;
import dev.protomanly.pmweather.weather.WeatherHandler;
import dev.protomanly.pmweather.weather.WindEngine;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;

/**
 * Server-side weather: one WeatherHandler per dimension, ticked by {@link #onLevelTick}, which the
 * game calls for every server level each tick. Registered on the game bus by PMWeather for the
 * server start and stop events.
 */
public class GameBusEvents {
    /** A level's dimension to its weather. */
    public static final Map<ResourceKey<Level>, WeatherHandler> MANAGERS = new ConcurrentHashMap<>();

    /** Fraction of the way a moving storm turns toward the wind each tick. */
    private static final double STEERING = 0.002;

    /** The weather of {@code level}'s dimension, created on first use. */
    public static WeatherHandler getWeatherHandler(Level level) {
        WeatherHandler weatherHandler = MANAGERS.get(level.dimension());
        if (weatherHandler == null) {
            weatherHandler = new WeatherHandler(level);
            MANAGERS.put(level.dimension(), weatherHandler);
        }
        return weatherHandler;
    }

    /**
     * One tick of a server level's weather: ticks its storms, drops the dead ones, and turns each
     * moving storm not aimed at a player a little toward the wind where it is (keeping its speed).
     * Client levels are skipped.
     */
    public static void onLevelTick(Level level) {
        if (level.isClientSide()) {
            return;
        }
        Collection<Storm> storms = getWeatherHandler(level).getStorms();
        // The lambdas below are lambda$onLevelTick$0..3 in this order; $3 holds the normalize().
        storms.forEach(storm -> storm.tick());
        storms.removeIf(storm -> storm.dead);
        storms.stream().filter(storm -> !storm.aimedAtPlayer).forEach(storm -> {
            Vec3 wind = WindEngine.getWind(storm.position, level, true, true, false, false);
            Vec3 heading = wind.normalize();
            double speed = storm.velocity.horizontalDistance();
            Vec3 target = new Vec3(heading.x * speed, storm.velocity.y, heading.z * speed);
            storm.velocity = storm.velocity.lerp(target, STEERING);
        });
    }

    /** Loads config/pmweather-server.toml as the server starts. */
    @SubscribeEvent
    public static void onServerStarted(ServerStartedEvent event) {
        ServerConfig.load();
    }

    /** The storms of a world end with its server. */
    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        MANAGERS.clear();
    }
}
