/*
 * Drives /outlook through one shared game and checks its printed lines, the saved world file, a
 * day rollover after a one-day sprint, and the maxStage of supercells spawned at HIGH. The restart
 * test stops the game and starts a fresh one on the same directory, replacing game for every later
 * test. Outlook days persist between tests, so each test sets the days it reads.
 */
package dev.miretix.weatheraddon.outlook;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import launcher.Launcher;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** J8 and J15: /outlook, its saving in the world, the day rollover and the storm stages it drives. */
class OutlookTest {
    @TempDir
    static Path dir;
    static Launcher game;

    @BeforeAll
    static void start() {
        game = Launcher.start("--gamedir", dir.toString());
    }

    @AfterAll
    static void stop() {
        game.stop();
    }

    @Test
    void setDayIsShownAndSavedInTheWorldAcrossRestart() throws Exception {
        game.run("/outlook set 1 SLGT");
        assertTrue(game.run("/outlook").contains("Day 1: SLGT"));
        game.stop();
        // The new game opens the same world directory, so Day 1 must come back from the saved
        // wxmc_outlook.json.
        game = Launcher.start("--gamedir", dir.toString());
        assertTrue(game.run("/outlook").contains("Day 1: SLGT"));
        assertTrue(Files.readString(dir.resolve("world/wxmc_outlook.json")).contains("\"day1\": \"SLGT\""));
    }

    @Test
    void setCapsDay3AndRefusesUnknownCategoryAndNonOperator() {
        // HIGH asked for Day 3 is stored as MDT. Day 5 accepts a percentage.
        assertTrue(game.run("/outlook set 3 HIGH").contains("Day 3 set to: MDT"));
        assertTrue(game.run("/outlook set 5 15").contains("Day 5 set to: 15%"));
        List<String> out = game.run("/outlook set 2 EXTREME");
        assertTrue(out.containsAll(List.of("Unknown category for day 2: EXTREME",
                "Valid options: NONE, TSTM, MRGL, SLGT, ENH, MDT, HIGH")), out.toString());

        game.run("/outlook set 1 ENH");
        // At op level 0 the set is rejected as a command error and the days stay ENH and MDT. The
        // finally block restores level 4 so that later tests can set days.
        game.run("/op 0");
        try {
            assertTrue(game.run("/outlook set 1 MDT").contains("Incorrect argument for command"));
            assertTrue(game.run("/outlook").containsAll(List.of("Day 1: ENH", "Day 3: MDT")));
        } finally {
            game.run("/op 4");
        }
    }

    /** With upgrade chances of 100 every day shifts down one and upgrades; Day 4 reaches Day 3 as a category. */
    @Test
    void sprintPastMidnightRollsTheDaysOver() {
        // Expected after the rollover: MRGL becomes Day 1 SLGT, ENH becomes Day 2 MDT, 15% becomes
        // Day 3 ENH, NONE becomes Day 4 15%, 15% becomes Day 5 30%, and 30% stays 30% as Day 6.
        for (String line : List.of("upgrade all 100", "set 2 MRGL", "set 3 ENH", "set 4 15", "set 5 NONE", "set 6 15", "set 7 30")) {
            game.run("/outlook " + line);
        }
        game.run("/tick sprint 1d");
        List<String> out = game.run("/outlook");
        assertTrue(out.containsAll(List.of("Day 1: SLGT", "Day 2: MDT", "Day 3: ENH", "Day 4: 15%", "Day 5: 30%",
                "Day 6: 30%")), out.toString());
    }

    /** StormStageMixin: on HIGH each stage roll is 1 in 1, so every new supercell gets maxStage 3. */
    @Test
    void highDay1GivesNewSupercellsMaxStage3() throws Exception {
        game.run("/outlook set 1 HIGH");
        List<Long> ids = new ArrayList<>();
        // Spawns 16 supercells at z 300 and x 0, 50, through 750.
        for (int i = 0; i < 16; i++) {
            String line = game.run("/storm supercell " + i * 50 + " 300").stream()
                    .filter(l -> l.startsWith("Spawned storm ")).findFirst().orElseThrow();
            ids.add(Long.parseLong(line.split(" ")[2]));
        }
        Map<?, ?> managers = (Map<?, ?>) game.gameClass("dev.protomanly.pmweather.event.GameBusEvents").getField("MANAGERS").get(null);
        // The first manager in MANAGERS is taken as the handler that holds the spawned storms.
        Object handler = managers.values().iterator().next();
        List<Integer> stages = new ArrayList<>();
        for (Object storm : (Collection<?>) handler.getClass().getMethod("getStorms").invoke(handler)) {
            if (ids.contains(storm.getClass().getField("ID").getLong(storm))) {
                stages.add(storm.getClass().getField("maxStage").getInt(storm));
            }
        }
        // The list must be exactly sixteen 3s: every spawned storm is found and each has maxStage
        // 3.
        assertEquals(Collections.nCopies(16, 3), stages);
    }
}
