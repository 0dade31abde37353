/*
 * Starts a game, opens the radar configurator with a sneaking use and picks tables by clicking
 * screen buttons. After each pick it calls ColorTables.getReflectivity and getVelocity by
 * reflection and compares the returned Color. Before a table is chosen PMWeather's own colours
 * come back, and after it the table's. When the table has no colour, here for NaN, PMWeather's
 * result is kept.
 */
package dev.miretix.weatheraddon.radar;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Color;
import java.nio.file.Path;

import launcher.Launcher;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * J19 and issue 8: the colour tables picked in the radar configurator's screens reach PMWeather's
 * ColorTables through ColorTablesMixin and WXMCColorTables.
 */
class ColorTablesTest {
    private static final Color GROUND = new Color(10, 20, 30);
    /** The stand-in PMWeather's own colours: 50 dBZ and 30 mph outbound. */
    private static final Color PMWEATHER_50_DBZ = new Color(230, 0, 0);
    private static final Color PMWEATHER_30_MPH = new Color(140, 0, 0);

    @Test
    void pickedTablesColourPmweathersRadar(@TempDir Path dir) throws Exception {
        // try-with-resources stops the game even when an assertion fails.
        try (Launcher game = Launcher.start("--gamedir", dir.toString())) {
            Class<?> tables = game.gameClass("dev.protomanly.pmweather.util.ColorTables");
            game.run("/give wxmcweatheraddon:radar_configurator");
            game.run("/use sneak");

            game.run("/click Reflectivity");
            // The ground colour is the fallback argument. At 0 dBZ it must come back unchanged.
            assertEquals(PMWEATHER_50_DBZ, tables.getMethod("getReflectivity", float.class, Color.class).invoke(null, 50f, GROUND));
            game.run("/click RadarScope");
            assertEquals(new Color(0xFF0000), tables.getMethod("getReflectivity", float.class, Color.class).invoke(null, 50f, GROUND));
            assertEquals(GROUND, tables.getMethod("getReflectivity", float.class, Color.class).invoke(null, 0f, GROUND));

            game.run("/click Back");
            game.run("/click Velocity");
            // The NaN colour is captured before Alpha is picked so it can be compared with the
            // result afterwards.
            Object pmweatherNaN = tables.getMethod("getVelocity", float.class).invoke(null, Float.NaN);
            assertEquals(PMWEATHER_30_MPH, tables.getMethod("getVelocity", float.class).invoke(null, 30f));
            game.run("/click Alpha");
            assertEquals(new Color(0x780000), tables.getMethod("getVelocity", float.class).invoke(null, 30f));
            // No colour from the table (NaN): PMWeather's own.
            assertEquals(pmweatherNaN, tables.getMethod("getVelocity", float.class).invoke(null, Float.NaN));
        }
    }
}
