/*
 * Starts one game with the same sounding in every risk folder, sets the outlook to manual and
 * reaches the overworld level and its weather handler by reflection. Tests call storm and engine
 * methods by name through Reflection.call, or spawn storms with /storm and advance time with /tick
 * sprint, then read public fields such as maxStage, maxWidth and velocity. The wind cache tests
 * read and write WindCache entries directly, using keys built from a position, a dimension and
 * four flags, together with a game time. The game, level and handler are shared, so tests that
 * depend on risk set Day 1 themselves.
 */
package dev.miretix.weatheraddon.mixin;

import static dev.miretix.weatheraddon.Reflection.call;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;

import launcher.Launcher;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * J16: the mixins into PMWeather's storms and engines, seen through storms spawned and ticked by
 * the launcher and PMWeather's engines called as PMWeather calls them. One sounding file (30 °C at
 * the ground, width multiplier 2, storm motion toward 180°) is installed for every risk.
 */
class StormMixinsTest {
    /**
     * The width multiplier of 2 and the mean-wind and right-mover directions of 180 are the values
     * the width and motion tests look for.
     */
    private static final String SOUNDING = """
            {"metadata": {"station_id": "TEST"},
             "indices": {"width_multiplier": 2.0, "MW_dir": 180, "RM_dir": 180},
             "levels": [{"height_m": 0, "temperature_c": 30, "dewpoint_c": 20, "pressure_mb": 1000},
                        {"height_m": 12000, "temperature_c": -60, "dewpoint_c": -70, "pressure_mb": 200}]}""";

    @TempDir
    static Path dir;
    static Launcher game;
    static Object level;
    static Object handler;

    @BeforeAll
    static void start() throws Exception {
        for (String risk : new String[] {"TSTM", "MRGL", "SLGT", "ENH", "MDT", "HIGH"}) {
            Path folder = Files.createDirectories(dir.resolve("config/wxmc/soundings/" + risk));
            Files.writeString(folder.resolve("test.json"), SOUNDING);
        }
        game = Launcher.start("--gamedir", dir.toString());
        game.run("/outlook manual");
        // The level is the running server's overworld. The handler is its weather handler, which
        // Sounding, Storm and the engines take as an argument.
        level = call(call(game.gameClass("net.neoforged.neoforge.server.ServerLifecycleHooks"), "getCurrentServer"), "overworld");
        handler = call(game.gameClass("dev.protomanly.pmweather.event.GameBusEvents"), "getWeatherHandler", level);
    }

    @AfterAll
    static void stop() {
        game.stop();
    }

    @Test
    void soundingRiskIsTheOutlooksDayOne() throws Exception {
        game.run("/outlook set 1 MDT");
        Object sounding = game.gameClass("dev.protomanly.pmweather.weather.Sounding").getConstructors()[0]
                .newInstance(handler, level, vec(0.5, 64, 0.5));
        // With Day 1 at MDT, getRisk(0) must return 2.0.
        assertEquals(2.0f, (Float) call(sounding, "getRisk", 0));
    }

    @Test
    void stormStageFollowsTheRisk() throws Exception {
        Object storm = storm(0);
        game.run("/outlook set 1 HIGH");
        // initFirstTime is rerun 100 times on one storm, so a single roll below stage 3 at HIGH
        // fails the test.
        for (int i = 0; i < 100; i++) {
            call(storm, "initFirstTime");
            assertEquals(3, storm.getClass().getField("maxStage").getInt(storm));
        }
        // At NONE, at most 5 of 100 rerolls may still reach a stage above 0.
        game.run("/outlook set 1 NONE");
        int staged = 0;
        for (int i = 0; i < 100; i++) {
            call(storm, "initFirstTime");
            staged += storm.getClass().getField("maxStage").getInt(storm) > 0 ? 1 : 0;
        }
        assertTrue(staged <= 5, staged + " of 100 storms climb at no risk");
    }

    @Test
    void violenceRollMakesRareViolentTornadoes() throws Exception {
        Object storm = storm(0);
        game.run("/outlook set 1 ENH");
        int max = 0;
        // Over 3000 rolls at ENH, at least one tornado must reach 200 mph.
        for (int i = 0; i < 3000; i++) {
            call(storm, "initFirstTime");
            max = Math.max(max, storm.getClass().getField("maxWindspeed").getInt(storm));
        }
        assertTrue(max >= 200, "strongest of 3000 ENH tornadoes: " + max + " mph");
    }

    @Test
    void stormWidthIsScaledByTheSoundingAndRounded() throws Exception {
        Object storm = storm(0);
        // Even passes call initFirstTime and odd passes call recalc with null. Both paths must
        // leave maxWidth a multiple of 10 from 10 to 300: for example 150 passes, while 155 or 310
        // fails.
        for (int i = 0; i < 20; i++) {
            if (i % 2 == 0) {
                call(storm, "initFirstTime");
            } else {
                call(storm, "recalc", (Object) null);
            }
            int width = storm.getClass().getField("maxWidth").getInt(storm);
            assertTrue(width % 10 == 0 && width >= 10 && width <= 300, "width " + width);
        }
    }

    @Test
    void stormMotionTurnsToTheSoundingsMeanWind() throws Exception {
        Object storm = spawn("supercell 0 300 0.5 0");
        game.run("/tick sprint 20");
        // With the sounding's directions at 180°, after 20 ticks the velocity's z component must
        // exceed 0.1.
        assertTrue(z(storm.getClass().getField("velocity").get(storm)) > 0.1, "turned toward 180°");
    }

    @Test
    void stormWithNaNPositionIsKilledOnItsTick() throws Exception {
        Object storm = spawn("squall 0 -300");
        // The x coordinate is set to NaN. After two ticks the handler's storm list must no longer
        // contain this storm.
        storm.getClass().getField("position").set(storm, vec(Double.NaN, 64, 0));
        game.run("/tick sprint 2");
        assertFalse(((Collection<?>) call(handler, "getStorms")).contains(storm));
    }

    @Test
    void calmWindStillGivesStormsAHeading() throws Exception {
        Object storm = spawn("squall 1000 1000");
        // Calm air along the storm's track, as PMWeather's steering asks for it (through the cache,
        // stored anew as each tick starts).
        Class<?> cache = game.gameClass("dev.miretix.weatheraddon.util.WindCache");
        String dimension = call(call(call(level, "dimension"), "location"), "toString").toString();
        // The listener is never removed from the bus, so this flag turns it into a no-op once the
        // test ends.
        AtomicBoolean calm = new AtomicBoolean(true);
        Consumer<Object> calmAir = event -> {
            // Writes a zero wind every 16 blocks along z from 1000 to 1088 at x 1000, stamped with
            // the current game time. This follows the squall spawned at 1000 1000.
            for (int z = 1000; z < 1100 && calm.get(); z += 16) {
                try {
                    Object key = call(cache, "createKey", vec(1000, 64, z), dimension, true, true, false, false);
                    call(cache, "put", key, vec(0, 0, 0), call(level, "getGameTime"));
                } catch (Exception e) {
                    // A Consumer cannot throw checked reflection exceptions, so they are rethrown
                    // unchecked.
                    throw new IllegalStateException(e);
                }
            }
        };
        Object bus = game.gameClass("net.neoforged.neoforge.common.NeoForge").getField("EVENT_BUS").get(null);
        // Registered on the pre-tick event, so the calm entries are written before each tick's
        // steering reads the cache.
        call(bus, "addListener", game.gameClass("net.neoforged.neoforge.event.tick.ServerTickEvent$Pre"), calmAir);
        try {
            // The storm starts out heading toward +z. After 20 calm ticks its x component must be
            // below -0.01.
            storm.getClass().getField("velocity").set(storm, vec(0, 0, 1));
            game.run("/tick sprint 20");
            assertTrue(x(storm.getClass().getField("velocity").get(storm)) < -0.01, "turned toward the default heading");
        } finally {
            calm.set(false);
        }
    }

    @Test
    void distantStormsAreLeftOutOfTheWind() throws Exception {
        Object squall = spawn("squall -20000 7000");
        // The width fields become 5000 and the wind fields 80. The substring "idth" matches both
        // width and maxWidth.
        for (String field : new String[] {"width", "maxWidth", "windspeed", "maxWindspeed"}) {
            squall.getClass().getField(field).set(squall, field.contains("idth") ? (Object) 5000 : (Object) 80);
        }
        // The sample point at x -20000, z 0 lies 7000 blocks from the squall. Winds with and
        // without storms must agree within 0.01 on x and on z.
        Object with = wind(vec(-20000, 64, 0), false);
        Object without = wind(vec(-20000, 64, 0), true);
        assertEquals(x(without), x(with), 0.01);
        assertEquals(z(without), z(with), 0.01);
    }

    @Test
    void windIsCachedPerGridCell() throws Exception {
        // The two points are about 11 blocks apart. assertSame checks identity, so both calls must
        // return the same cached object from one cell.
        assertSame(wind(vec(100.5, 64, 100.5), false), wind(vec(110.5, 64, 105.5), false));
    }

    /** A world joined later in the same session may run at a lower game time: winds cached at a later time are stale there. */
    @Test
    void windCachedAtALaterGameTimeIsNotServed() throws Exception {
        Class<?> cache = game.gameClass("dev.miretix.weatheraddon.util.WindCache");
        // The key sits at -9000, -9000, away from the positions other tests use.
        Object key = call(cache, "createKey", vec(-9000, 64, -9000), "minecraft:overworld", false, false, false, false);
        call(cache, "put", key, vec(1, 0, 0), 1_000_000L);
        // Cleanup at the later time keeps the entry, but a read at time 5 must still return null
        // because the entry is stamped ahead of that time.
        call(cache, "cleanupIfNeeded", 1_000_000L);
        assertNull(call(cache, "getCached", key, 5L));
        // Cleanup at time 5 must drop the entry, so a read back at 1000000 finds nothing.
        call(cache, "cleanupIfNeeded", 5L);
        assertNull(call(cache, "getCached", key, 1_000_000L), "cleanup removed it");
    }

    @Test
    void thermodynamicEngineSamplesTheSounding() throws Exception {
        Object air = call(game.gameClass("dev.protomanly.pmweather.weather.ThermodynamicEngine"), "samplePoint",
                handler, vec(0.5, 64, 0.5), level, null, 0, 64);
        // The sample at y 64 must return the sounding's ground temperature of 30 °C within 0.01.
        assertEquals(30f, (Float) call(air, "temperature"), 0.01f);
    }

    private static Object spawn(String args) throws Exception {
        // The storm ID is the third space-separated word of the line starting with "Spawned". For
        // example, "Spawned storm 42" gives 42.
        String line = game.run("/storm " + args).stream().filter(l -> l.startsWith("Spawned")).findFirst().orElseThrow();
        long id = Long.parseLong(line.split(" ")[2]);
        for (Object storm : (Collection<?>) call(handler, "getStorms")) {
            if (storm.getClass().getField("ID").getLong(storm) == id) {
                return storm;
            }
        }
        // If no storm in the handler has that ID, the test fails and the message shows the
        // command's line.
        throw new AssertionError(line);
    }

    private static Object storm(int type) throws Exception {
        // Builds a storm through Storm's first public constructor, with the given type at a
        // block-centred position and zero velocity.
        return game.gameClass("dev.protomanly.pmweather.weather.Storm").getConstructors()[0]
                .newInstance(handler, type, vec(0.5, 64, 0.5), vec(0, 0, 0));
    }

    private static Object wind(Object pos, boolean ignoreStorms) throws Exception {
        return call(game.gameClass("dev.protomanly.pmweather.weather.WindEngine"), "getWind", pos, level,
                ignoreStorms, false, false, false);
    }

    /**
     * Vec3 is taken from the game through gameClass and built by reflection.
     */
    private static Object vec(double x, double y, double z) throws Exception {
        return game.gameClass("net.minecraft.world.phys.Vec3").getConstructor(double.class, double.class, double.class)
                .newInstance(x, y, z);
    }

    private static double x(Object vec) throws Exception {
        return vec.getClass().getField("x").getDouble(vec);
    }

    private static double z(Object vec) throws Exception {
        return vec.getClass().getField("z").getDouble(vec);
    }
}
