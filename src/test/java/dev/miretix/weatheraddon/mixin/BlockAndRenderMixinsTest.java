/*
 * Starts one game with a sounding folder for each risk, then uses two PMWeather blocks through
 * launcher commands and checks the console lines that come back. The METAR block must print the
 * seven-day categorical outlook, not a METAR line. The sounding viewer must refuse until it is
 * linked to a balloon platform, then switch display modes after a launch without a render error.
 * Both tests share the game started in start, so each places its blocks at its own coordinates.
 */
package dev.miretix.weatheraddon.mixin;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import launcher.Launcher;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * J17: the mixins into PMWeather's blocks and into rendering, driven through the launcher's block
 * commands and its client frames. A sounding file is installed for every risk.
 */
class BlockAndRenderMixinsTest {
    @TempDir
    static Path dir;
    static Launcher game;

    @BeforeAll
    static void start() throws Exception {
        // The same two-level profile goes into every risk folder, so a sounding with station TEST
        // and two levels is there whichever risk gets picked.
        for (String risk : new String[] {"TSTM", "MRGL", "SLGT", "ENH", "MDT", "HIGH"}) {
            Files.writeString(Files.createDirectories(dir.resolve("config/wxmc/soundings/" + risk)).resolve("test.json"), """
                    {"metadata": {"station_id": "TEST"},
                     "levels": [{"height_m": 0, "temperature_c": 30, "dewpoint_c": 20, "pressure_mb": 1000, "wind_direction_deg": 180, "wind_speed_kts": 10},
                                {"height_m": 12000, "temperature_c": -60, "dewpoint_c": -70, "pressure_mb": 200, "wind_direction_deg": 270, "wind_speed_kts": 60}]}""");
        }
        game = Launcher.start("--gamedir", dir.toString());
    }

    @AfterAll
    static void stop() {
        game.stop();
    }

    @Test
    void metarShowsTheSevenDayOutlook() {
        // Day 1 is fixed at HIGH so the expected text can be matched exactly up to "Day-2: ".
        game.run("/outlook set 1 HIGH");
        game.run("/setblock 3 64 3 pmweather:metar");
        List<String> out = game.run("/useblock 3 64 3");
        // One chat message; the console shows its line breaks as \n.
        assertTrue(out.stream().anyMatch(line -> line.startsWith("Categorical risks through the next 7 days:\\nDay-1: HIGH\\nDay-2: ")),
                out.toString());
        assertFalse(out.stream().anyMatch(line -> line.startsWith("METAR")), out.toString());
    }

    @Test
    void soundingViewerTogglesAndDrawsTheLaunchedSounding() {
        game.run("/setblock 6 64 0 pmweather:weather_platform");
        game.run("/setblock 3 64 0 pmweather:sounding_viewer");
        assertTrue(game.run("/useblock 3 64 0").contains("Not connected to a Balloon Platform"));
        // Using the platform launches the balloon. The result is copied into a mutable list
        // because the later outputs are appended to it, which lets indexOf compare the order of
        // messages.
        List<String> out = new ArrayList<>(game.run("/useblock 6 64 0"));
        // Ticks run between uses so that each interaction is processed before the next one starts.
        game.ticks(5);
        out.addAll(game.run("/useblock 3 64 0"));
        game.ticks(5);
        out.addAll(game.run("/useblock 3 64 0"));
        assertTrue(out.contains("[WXMC] Balloon launched - captured sounding: TEST with 2 levels"), out.toString());
        // After the launch, the first viewer use must switch to Hodograph and the second to
        // Skew-T.
        assertTrue(out.indexOf("Display mode: Hodograph") > out.indexOf("Weather balloon launched"), out.toString());
        assertTrue(out.indexOf("Display mode: Skew-T") > out.indexOf("Display mode: Hodograph"), out.toString());
        assertFalse(out.stream().anyMatch(line -> line.contains("render error")), out.toString());
    }
}
