package dev.miretix.weatheraddon.warnings;

import static dev.miretix.weatheraddon.Reflection.call;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import launcher.Launcher;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * J13 radars and their alert polygons (issues 5 and 9), through the launcher: storms spawned at a
 * HIGH risk reach stage 3 and get TOR and SVR warnings within 400 ticks.
 */
class RadarTest {
    @TempDir
    static Path dir;
    /**
     * One game serves every test here, so storms and polygons outlive their test; tests wanting a
     * quiet area go far off and return to 0 64 0.
     */
    static Launcher game;

    @BeforeAll
    static void start() {
        game = Launcher.start("--gamedir", dir.toString());
        // The 400-tick waits below rest on this HIGH risk.
        game.run("/outlook manual");
        game.run("/outlook set 1 HIGH");
    }

    @AfterAll
    static void stop() {
        game.stop();
    }

    /** Overlay above a PMWeather radar near the player, polygons on the client and in /wxmc, gone when the radar goes. */
    @Test
    void warningReachesTheClientAsPolygonsAtTheRadar() throws Exception {
        game.run("/setblock 10 64 10 pmweather:radar");
        game.run("/storm supercell 200 200");
        game.run("/tick sprint 400");
        assertEquals("wxmcweatheraddon:radar_overlay", block(10, 65, 10));
        Map<?, ?> drawnByRadar = drawnByRadar();
        // With no entry for the radar, size() throws NullPointerException instead of failing the
        // assertion.
        int atRadar = ((List<?>) drawnByRadar.get(pos(10, 64, 10))).size();
        assertTrue(atRadar >= 1, "polygons drawn at the radar: " + atRadar);
        assertEquals(atRadar, polygonCount(10, 65, 10), "overlay holds them too");
        // This total covers every radar, other tests' storms included, so it is matched with the
        // manager's total, not atRadar.
        assertTrue(game.run("/wxmc").contains("- Active Polygons: " + call(manager(), "getTotalPolygonCount")));

        // 500 blocks off, no player is near, so within 100 ticks the overlay goes, and it comes
        // back once the player returns.
        game.run("/tp 500 64 500");
        game.run("/tick sprint 100");
        assertEquals("minecraft:air", block(10, 65, 10), "no player near");
        game.run("/tp 0 64 0");
        game.run("/tick sprint 100");
        assertEquals("wxmcweatheraddon:radar_overlay", block(10, 65, 10));

        game.run("/break 10 64 10");
        assertEquals("minecraft:air", block(10, 65, 10));
        // This is the map read before the teleports, so the check holds only while the renderer
        // removes entries from that same map.
        assertFalse(drawnByRadar.containsKey(pos(10, 64, 10)));
        assertEquals(0, polygonCount(10, 65, 10));
    }

    /** J12: a storm's warnings end when it dies, and its polygons leave the radar and the client. */
    @Test
    void polygonsGoWhenTheirStormDies() throws Exception {
        // Far from the other tests' storms, whose polygons would reach this radar.
        game.run("/tp 40000 64 40000");
        game.run("/setblock 40010 64 40010 pmweather:radar");
        String spawned = game.run("/storm supercell 40200 40200").stream()
                .filter(line -> line.startsWith("Spawned storm ")).findFirst().orElseThrow();
        game.run("/tick sprint 400");
        assertTrue(polygonCount(40010, 64, 40010) >= 1);
        Object storm = null;
        Object weather = call(game.gameClass("dev.protomanly.pmweather.event.GameBusEvents"), "getWeatherHandler", level());
        for (Object s : (Collection<?>) call(weather, "getStorms")) {
            // The ID is the third word of the spawn line; with no match, storm stays null and the
            // next line throws.
            if (spawned.split(" ")[2].equals(s.getClass().getField("ID").get(s).toString())) {
                storm = s;
            }
        }
        storm.getClass().getField("maxAge").setInt(storm, 0);
        game.run("/tick sprint 300");
        assertEquals(0, polygonCount(40010, 64, 40010));
        assertFalse(drawnByRadar().containsKey(pos(40010, 64, 40010)));
        game.run("/tp 0 64 0");
    }

    /** A wall radar gets polygons and fetches storms on the client; a range upgrade next to it is refused. */
    @Test
    void wallRadarGetsPolygonsAndRefusesRangeUpgrade() throws Exception {
        game.run("/give wxmcweatheraddon:wall_radar");
        game.run("/place 5 64 -5");
        game.run("/storm supercell 300 -300");
        game.run("/tick sprint 400");
        assertTrue(polygonCount(5, 64, -5) >= 1);
        Object wallRadar = call(level(), "getBlockEntity", pos(5, 64, -5));
        assertFalse(((List<?>) wallRadar.getClass().getField("storms").get(wallRadar)).isEmpty(), "client tick fetched storms");

        game.run("/give pmweather:range_upgrade_module");
        // 6 64 -5 touches the wall radar and is refused; 8 64 -5, two blocks clear, is accepted.
        assertTrue(game.run("/place 6 64 -5").contains("Range upgrade modules cannot be used on Wall Radars."));
        assertEquals("minecraft:air", block(6, 64, -5));
        game.run("/place 8 64 -5");
        assertEquals("pmweather:range_upgrade_module", block(8, 64, -5));

        // Read back as a chunk load reads it, before it has a level: its biome samples come back.
        Object registries = call(level(), "registryAccess");
        Object loaded = wallRadar.getClass().getConstructors()[0].newInstance(pos(5, 64, -5), call(wallRadar, "getBlockState"));
        call(loaded, "loadWithComponents", call(wallRadar, "getUpdateTag", registries), registries);
        assertEquals("minecraft:plains", call(call(loaded, "getNearestBiome", pos(5, 64, -5)), "getRegisteredName"));
    }

    /**
     * TornadoSirenMixin sounds a siren inside a TOR polygon turned 45 degrees (as IssuedWarning
     * turns them), and not one inside the polygon turned the other way.
     */
    @Test
    void sirenSoundsInsideRotatedTornadoPolygon() throws Exception {
        // Far from the other tests' storms: an 80 x 8 block polygon centred on the radar, its long side along x = z.
        game.run("/tp 20000 64 20000");
        Object level = game.gameClass("dev.miretix.weatheraddon.warnings.WarningLevel").getField("TOR_INDICATED").get(null);
        Object polygon = game.gameClass("dev.miretix.weatheraddon.warnings.AlertPolygon").getConstructors()[0]
                .newInstance(1L, 0.5, 0.5, 40 / 4096f, 4 / 4096f, 45f, ((Enum<?>) level).ordinal(), 0, 3);
        call(manager(), "addPolygon", pos(20000, 64, 20000), polygon);
        // Offset (20, -20) lies across the long side, about 28 blocks out against a half height of
        // 4, so it is outside.
        assertFalse(sirenSounds(20020, 19980));
        // Offset (20, 20) lies along the long side, about 28 blocks against a half width of 40, so
        // it is inside.
        assertTrue(sirenSounds(20020, 20020));
        game.run("/tp 0 64 0");
    }

    /** Whether a siren set at (x, 64, z) sounds within its first 40 ticks. */
    private static boolean sirenSounds(int x, int z) {
        // The setblock's own output counts too, so a sound played on placement is heard.
        List<String> heard = new ArrayList<>(game.run("/setblock " + x + " 64 " + z + " pmweather:tornado_siren"));
        heard.addAll(game.run("/tick sprint 40"));
        return heard.contains("Sound pmweather:siren");
    }

    /** writePolygons / readPolygons keep every field, and reading replaces what was stored there. */
    @Test
    void polygonsSurviveTheirTag() {
        BlockPos from = new BlockPos(1, 2, 3);
        BlockPos to = new BlockPos(4, 5, 6);
        // Every field is set away from zero, so a field the tag loses reads back as 0 and fails.
        AlertPolygonManager.addPolygon(from, new AlertPolygon(7L, 0.25, 0.75, 0.01f, 0.02f, 33.5f, 5, 1, 3));
        AlertPolygonManager.addPolygon(to, new AlertPolygon(8L, 0, 0, 0, 0, 0, 0, 0, 0));
        CompoundTag tag = new CompoundTag();
        AlertPolygonManager.writePolygons(from, tag);
        AlertPolygonManager.readPolygons(to, tag);
        List<AlertPolygon> read = AlertPolygonManager.getPolygonsAt(to);
        assertEquals(1, read.size());
        AlertPolygon p = read.get(0);
        // Boxed values keep their types, so a float field read back as a double would not equal
        // its Float.
        assertEquals(List.of(7L, 0.25, 0.75, 0.01f, 0.02f, 33.5f, 5, 1, 3), List.of(p.stormId, p.centerX, p.centerZ,
                p.halfWidth, p.halfHeight, p.rotationDeg, p.level, p.stormType, p.stormStage));
    }

    /** The client's polygons per radar, as RadarPolygonWorldRenderer draws them. */
    private static Map<?, ?> drawnByRadar() throws Exception {
        Field drawn = game.gameClass("dev.miretix.weatheraddon.client.RadarPolygonWorldRenderer").getDeclaredField("radarPolygons");
        drawn.setAccessible(true);
        return (Map<?, ?>) drawn.get(null);
    }

    /** The game's AlertPolygonManager (shared by server and client in single-player). */
    private static Class<?> manager() throws Exception {
        return game.gameClass("dev.miretix.weatheraddon.warnings.AlertPolygonManager");
    }

    private static int polygonCount(int x, int y, int z) throws Exception {
        return (Integer) call(manager(), "getPolygonCount", pos(x, y, z));
    }

    /** The registry name of the block at a position of the server's overworld. */
    private static String block(int x, int y, int z) throws Exception {
        Object block = call(call(level(), "getBlockState", pos(x, y, z)), "getBlock");
        Object blocks = game.gameClass("net.minecraft.core.registries.BuiltInRegistries").getField("BLOCK").get(null);
        return call(blocks, "getKey", block).toString();
    }

    private static Object level() throws Exception {
        return call(call(game.gameClass("net.neoforged.neoforge.server.ServerLifecycleHooks"), "getCurrentServer"),
                "overworld");
    }

    static Object pos(int x, int y, int z) throws Exception {
        return game.gameClass("net.minecraft.core.BlockPos").getConstructor(int.class, int.class, int.class)
                .newInstance(x, y, z);
    }
}
