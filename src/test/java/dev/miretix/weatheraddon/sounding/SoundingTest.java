/*
 * Writes valid SLGT and HIGH sounding files and one truncated file before startup. Tests then
 * check the counts from /sounding reload and status, /wxmc changerisk overrides and refusals, each
 * Day 1 category picking its folder, and the pick made on the timer. The client's current sounding
 * is read from SoundingFetcher's static getters, looked up by name through the running game.
 * Override and outlook persist in the shared game, so each test sets or clears what it relies on.
 */
package dev.miretix.weatheraddon.sounding;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import launcher.Launcher;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** J7 and J14: sounding files under config/wxmc/soundings/RISK/, picked by risk and sent to the player. */
class SoundingTest {
    @TempDir
    static Path dir;
    static Launcher game;

    @BeforeAll
    static void start() throws Exception {
        write("SLGT/a.json", "OUN");
        write("HIGH/h.json", "TOP");
        // The JSON is cut off, so a reload must skip this file and still count the others.
        Files.writeString(dir.resolve("config/wxmc/soundings/SLGT/broken.json"), "{\"levels\": [ 1, ");
        game = Launcher.start("--gamedir", dir.toString());
    }

    @AfterAll
    static void stop() {
        game.stop();
    }

    /** A sounding file with SoundingData's JSON keys: two levels with wind. */
    static void write(String file, String station) throws Exception {
        Path path = dir.resolve("config/wxmc/soundings/" + file);
        Files.createDirectories(path.getParent());
        // Every file has heights 0 and 3000 with wind at both levels; only the station differs.
        Files.writeString(path, "{\"metadata\": {\"station_id\": \"" + station + "\", \"valid_time\": \"2024-05-06 00Z\"},"
                + " \"levels\": [{\"height_m\": 0, \"temperature_c\": 25, \"dewpoint_c\": 20, \"pressure_mb\": 970,"
                + " \"wind_direction_deg\": 180, \"wind_speed_kts\": 15}, {\"height_m\": 3000, \"temperature_c\": 5,"
                + " \"dewpoint_c\": -2, \"pressure_mb\": 700, \"wind_direction_deg\": 240, \"wind_speed_kts\": 40}]}");
    }

    /** The station of the sounding the client's SoundingFetcher holds, or null. */
    String clientStation() throws Exception {
        // The class is looked up by name through the game, so the static state read is the running
        // game's.
        Object data = game.gameClass(SoundingFetcher.class.getName()).getMethod("getCurrentSounding").invoke(null);
        return data == null ? null : (String) data.getClass().getMethod("getStationId").invoke(data);
    }

    @Test
    void reloadCountsFilesSkipsMalformedOneAndStatusNamesCurrent() throws Exception {
        write("SLGT/b.json", "FWD");
        game.run("/wxmc changerisk SLGT");
        // Three files count: a and b under SLGT and h under HIGH. broken is not counted.
        assertTrue(game.run("/sounding reload").contains("Loaded 3 sounding files"));
        List<String> status = game.run("/sounding status");
        assertTrue(status.containsAll(List.of("Total Soundings: 3", "  SLGT: 2", "  HIGH: 1", "  Risk: SLGT")), status.toString());
        // Either SLGT file may be the one picked.
        assertTrue(status.contains("  Station: OUN (2024-05-06 00Z)") || status.contains("  Station: FWD (2024-05-06 00Z)"),
                status.toString());
    }

    @Test
    void changeRiskSendsHighSoundingAndRefusesUnknownRisk() throws Exception {
        game.run("/wxmc changerisk HIGH");
        assertEquals("TOP", clientStation());
        assertEquals("HIGH", game.gameClass(SoundingFetcher.class.getName()).getMethod("getCurrentRiskCategory").invoke(null));

        List<String> out = game.run("/wxmc changerisk EXTREME");
        assertTrue(out.containsAll(List.of("Unknown risk category: EXTREME", "Valid options: TSTM, MRGL, SLGT, ENH, MDT, HIGH")),
                out.toString());
        // Without an argument, the command reports the active override.
        assertTrue(game.run("/wxmc changerisk").contains("Override Active: HIGH"));
    }

    /** Each Day 1 category's own risk value picks that category's folder. */
    @Test
    void day1CategoryPicksItsOwnRisk() {
        // Clearing the override lets the Day 1 category decide.
        game.run("/wxmc changerisk clear");
        for (String risk : List.of("MRGL", "SLGT", "ENH", "MDT")) {
            game.run("/outlook set 1 " + risk);
            // A reload makes a fresh pick after each outlook change.
            game.run("/sounding reload");
            assertTrue(game.run("/wxmc changerisk").contains("Current Risk: " + risk), risk);
        }
    }

    /** After a restart the first pick already follows the world's saved outlook. */
    @Test
    void restartPicksFromTheSavedOutlookAtOnce() {
        game.run("/outlook set 1 HIGH");
        game.stop();
        game = Launcher.start("--gamedir", dir.toString());
        assertTrue(game.run("/sounding status").contains("  Station: TOP (2024-05-06 00Z)"));
    }

    /** Without override the outlook's Day 1 picks the folder, and only when the interval (5 minutes) is up. */
    @Test
    void computedRiskPicksOnTheInterval() throws Exception {
        game.run("/wxmc changerisk SLGT");
        game.run("/outlook set 1 NONE");
        game.run("/wxmc changerisk clear");
        // Clearing the override with Day 1 at NONE must leave the client with no sounding.
        assertNull(clientStation(), "no TSTM file: the client is cleared");
        game.run("/outlook set 1 HIGH");
        // 250 s is under the 5-minute interval, so no new pick happens. Another 51 s brings the
        // total to 301 s, and HIGH's TOP sounding arrives.
        game.run("/tick sprint 250s");
        assertNull(clientStation());
        game.run("/tick sprint 51s");
        assertEquals("TOP", clientStation());
    }
}
