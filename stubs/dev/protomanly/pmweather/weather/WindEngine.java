// Stand-in for PMWeather's dev.protomanly.pmweather.weather.WindEngine (plain, for this mod's build and launcher).
package dev.protomanly.pmweather.weather;

import dev.protomanly.pmweather.event.GameBusEvents;

import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Wind (mph, horizontal) at a point: a prevailing south-westerly that turns and varies over the
 * day, plus the winds of the storms of the level: a supercell's inflow and its tornado's vortex,
 * a squall line's outflow gusts, a cyclone's rotation.
 */
public class WindEngine {

    /**
     * The wind at {@code position}. {@code ignoreStorms} leaves out every storm,
     * {@code ignoreTornadoes} only the tornado vortices. With {@code windCheck}, a sheltered
     * position (below the sea level) has no wind unless {@code windAnyway}.
     */
    public static Vec3 getWind(Vec3 position, Level level, boolean ignoreStorms, boolean ignoreTornadoes,
            boolean windCheck, boolean windAnyway) {
        if (windCheck && !windAnyway && level != null && position.y < level.getSeaLevel()) {
            return Vec3.ZERO;
        }
        double day = (level != null ? level.getDayTime() : 0L) / 24000.0;
        // Direction the wind comes from, clockwise from north.
        double from = Math.toRadians(225.0) + 0.5 * Math.sin(2.0 * Math.PI * day);
        double speed = 10.0 + 5.0 * Math.sin(6.0 * Math.PI * day);
        Vec3 wind = new Vec3(-Math.sin(from) * speed, 0.0, Math.cos(from) * speed);

        WeatherHandler weatherHandler = level != null ? GameBusEvents.MANAGERS.get(level.dimension()) : null;
        if (weatherHandler == null || ignoreStorms) {
            return wind;
        }
        for (Storm storm : weatherHandler.getStorms()) {
            if (!storm.dead && storm.position != null) {
                wind = wind.add(stormWind(storm, position, ignoreTornadoes));
            }
        }
        return wind;
    }

    private static Vec3 stormWind(Storm storm, Vec3 position, boolean ignoreTornadoes) {
        double dx = position.x - storm.position.x;
        double dz = position.z - storm.position.z;
        double distance = Math.max(1.0, Math.sqrt(dx * dx + dz * dz));
        Vec3 outward = new Vec3(dx / distance, 0.0, dz / distance);
        // Counter-clockwise seen from above (north up): east of the centre it blows north (-z).
        Vec3 around = new Vec3(dz / distance, 0.0, -dx / distance);

        switch (storm.stormType) {
            case 1 -> {
                double reach = 2.0 * Math.max(storm.width, 300.0);
                if (distance >= reach) {
                    return Vec3.ZERO;
                }
                return outward.scale(storm.windspeed * (1.0 - distance / reach));
            }
            case 2 -> {
                double maxWindRadius = Math.max(storm.width / 4.0, 50.0);
                if (distance >= storm.width * 2.0) {
                    return Vec3.ZERO;
                }
                double speed = storm.windspeed * (distance < maxWindRadius ? distance / maxWindRadius : maxWindRadius / distance);
                return around.scale(speed).add(outward.scale(-0.2 * speed));
            }
            default -> {
                Vec3 wind = Vec3.ZERO;
                double inflowRadius = 1500.0;
                if (distance < inflowRadius) {
                    wind = outward.scale(-(5.0 + 5.0 * storm.stage) * (1.0 - distance / inflowRadius));
                }
                if (!ignoreTornadoes && storm.stage >= 3 && storm.tornadoOnGroundTicks > 0) {
                    // Rankine vortex: solid rotation inside the core, falling off as 1/r outside.
                    double core = Math.max(storm.width / 2.0, 5.0);
                    if (distance < core * 10.0) {
                        double speed = storm.windspeed * (distance < core ? distance / core : core / distance);
                        wind = wind.add(around.scale(speed)).add(outward.scale(-0.3 * speed));
                    }
                }
                return wind;
            }
        }
    }
}
