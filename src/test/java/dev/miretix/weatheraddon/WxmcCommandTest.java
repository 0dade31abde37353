package dev.miretix.weatheraddon;

import static dev.miretix.weatheraddon.Reflection.call;
import static dev.miretix.weatheraddon.Reflection.perform;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.management.ManagementFactory;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.TimeUnit;

import launcher.Launcher;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The {@code /wxmc} command (status, storms, changerisk, windspeed) and the server's start. */
class WxmcCommandTest {
    /**
     * One game serves every test in this class. No test order is set, so each test restores what
     * it changes, such as operator level 4 or the risk override.
     */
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

    /**
     * J5: status and the storm list show a PMWeather storm once the tracker has seen it, with its
     * tornado lines and warning once it reaches stage 3 (a HIGH day-1 outlook lets it).
     */
    @Test
    void statusAndStormsShowTrackedTornado() {
        game.run("/outlook set 1 HIGH");
        game.run("/storm supercell 200 200");
        // The sprint gives the tracker time to see the storm reach stage 3.
        game.run("/tick sprint 120s");
        List<String> storms = game.run("/wxmc storms");
        assertEquals("=== Tracked Storms (1) ===", storms.get(0), storms.toString());
        assertTrue(storms.get(1).startsWith("Storm 1: Supercell stage 3,"), storms.toString());
        assertTrue(storms.get(4).startsWith("  Max Potential: ") && storms.get(5).startsWith("  Active Tornado: "),
                storms.toString());
        List<String> status = game.run("/wxmc");
        assertTrue(status.containsAll(List.of("Warning System Status:", "- PMWeather Available: true",
                "- Active Storms: 1", "- Tornado Storms: 1", "Active Warnings:")), status.toString());
        // The storm's own line comes last, under "Active Warnings:".
        assertTrue(status.get(status.size() - 1).startsWith("- Storm 1: Tornado "), status.toString());
    }

    /** J5: changerisk and its alias cr set, show, refuse an unknown risk, and clear the override. */
    @Test
    void changeRiskSetsShowsAndClears() {
        assertTrue(game.run("/wxmc cr slgt").contains("Risk override set to: SLGT"));
        List<String> shown = game.run("/wxmc changerisk");
        assertTrue(shown.containsAll(List.of("Override Active: SLGT", "Current Risk: SLGT")), shown.toString());
        assertTrue(game.run("/wxmc changerisk bogus").contains("Unknown risk category: bogus"));
        assertTrue(game.run("/wxmc changerisk clear").contains("Risk override cleared."));
        // After a clear, the status shows no override, and a second clear reports that none is
        // active.
        assertTrue(game.run("/wxmc cr").contains("Override: None (using PMWeather calculation)"));
        assertTrue(game.run("/wxmc cr clear").contains("No risk override is currently active."));
    }

    /**
     * J5, J6: the /wxmc tree needs wxmc.admin (operator level 2 without a permission mod), its
     * windspeed branch wxmc.op (level 4), from a player or from a source that is no player.
     */
    @Test
    void wxmcNeedsAdminAndWindspeedNeedsOp() throws Exception {
        // finally puts back level 4 so the later tests sharing this game still have their
        // permissions.
        try {
            game.run("/op 0");
            assertTrue(game.run("/wxmc cr").contains("Unknown or incomplete command, see below for error"));
            game.run("/op 2");
            assertTrue(game.run("/wxmc cr").contains("=== Risk Status ==="));
            // At level 2, /wxmc runs but its windspeed branch is hidden, hence "Incorrect
            // argument" rather than an unknown command.
            assertTrue(game.run("/wxmc windspeed").contains("Incorrect argument for command"));
        } finally {
            game.run("/op 4");
        }
        // A command block runs at level 2.
        Object server = call(game.gameClass("net.neoforged.neoforge.server.ServerLifecycleHooks"), "getCurrentServer");
        // A source at permission level 2 that is no player, as a command block has.
        Object commandBlock = game.gameClass("net.minecraft.commands.CommandSourceStack").getConstructors()[0]
                .newInstance(server, 2, "@", server, null);
        assertTrue(perform(server, commandBlock, "/wxmc cr").contains("=== Risk Status ==="));
        String windspeed = perform(server, commandBlock, "/wxmc windspeed get minecraft:stone");
        assertTrue(windspeed.contains("Incorrect argument for command"), windspeed);
    }

    /**
     * J6: run as a server admin runs it (the game folder is the working directory, where the mod
     * finds config/pmweather-server.toml): a set changes PMWeather's strengths and the file, a
     * remove restores the computed default, and the next start reads the file back.
     */
    @Test
    void windspeedChangesPmWeatherStrengthsAndItsFile(@TempDir Path gameDir) throws Exception {
        // Runs in a child JVM because the mod finds its config through the working directory,
        // which this JVM cannot change. Each batch ends with /stop so the process exits.
        List<String> out = runInFolder(gameDir, "/wxmc windspeed get minecraft:stone",
                "/wxmc windspeed set minecraft:stone 250", "/wxmc windspeed get minecraft:stone",
                "/give minecraft:bricks", "/wxmc windspeed set hand 99",
                "/wxmc windspeed remove minecraft:stone", "/wxmc windspeed get minecraft:stone",
                "/wxmc windspeed remove minecraft:stone", "/stop");
        // The two stone removals differ: the first reverts to the default, the second finds no
        // custom speed left.
        assertTrue(out.containsAll(List.of(
                "Block minecraft:stone has wind speed threshold: 220.0 MPH (custom)",
                "Block minecraft:stone has wind speed threshold: 250.0 MPH (custom)",
                "Set wind speed threshold for minecraft:bricks to 99 MPH",
                "Removed custom wind speed for minecraft:stone (reverted to default: 133.5 MPH)",
                "Block minecraft:stone has wind speed threshold: 133.5 MPH (default)",
                "Block minecraft:stone has no custom wind speed set")), out.toString());
        String toml = Files.readString(gameDir.resolve("config/pmweather-server.toml"));
        assertTrue(toml.contains("\"minecraft:bricks=99\""), toml);
        // A removed block leaves no entry at all in the file.
        assertFalse(toml.contains("minecraft:stone="), toml);

        // A fresh process on the same folder reads back what the first one wrote.
        List<String> again = runInFolder(gameDir, "/wxmc windspeed get minecraft:bricks", "/stop");
        assertTrue(again.contains("Block minecraft:bricks has wind speed threshold: 99.0 MPH (custom)"), again.toString());
    }

    /** J6: the first entry of an empty strength list, and entries written as decimals, replaced and removed. */
    @Test
    void windspeedEditsEmptyAndDecimalEntriesOfItsFile(@TempDir Path gameDir) throws Exception {
        Path toml = Files.createDirectories(gameDir.resolve("config")).resolve("pmweather-server.toml");
        // An empty list gets its first entry with no separator.
        Files.writeString(toml, "blockstrengths = []\n");
        runInFolder(gameDir, "/wxmc windspeed set minecraft:stone 250", "/stop");
        assertEquals("blockstrengths = [\"minecraft:stone=250\"]\n", Files.readString(toml));

        // Entries written as decimals are still found, so stone is replaced and glass removed with
        // its separator.
        Files.writeString(toml, "blockstrengths = [\"minecraft:stone=250.5\", \"minecraft:glass=65.5\"]\n");
        runInFolder(gameDir, "/wxmc windspeed set minecraft:stone 90", "/wxmc windspeed remove minecraft:glass", "/stop");
        assertEquals("blockstrengths = [\"minecraft:stone=90\"]\n", Files.readString(toml));
    }

    /** J6: items that place no block and speeds past 400 are refused; unbreakable blocks get 999. */
    @Test
    void windspeedRefusesNonBlocksAndOutOfRangeSpeeds() {
        assertTrue(game.run("/wxmc windspeed get minecraft:iron_axe").contains("Invalid block specified"));
        game.run("/give minecraft:iron_axe");
        assertTrue(game.run("/wxmc windspeed set hand 50").contains("You must be holding a block item"));
        // The limit comes from the integer argument's bound of 400.
        assertTrue(game.run("/wxmc windspeed set minecraft:stone 401").contains("Integer must not be more than 400, found 401"));
        assertTrue(game.run("/wxmc windspeed get minecraft:bedrock")
                .contains("Block minecraft:bedrock has wind speed threshold: 999.0 MPH (default)"));
    }

    /** J27: a dedicated server without the authenticator refuses to start with the mod's banner. */
    @Test
    void dedicatedStartRefusesWithoutAuthenticator(@TempDir Path other) {
        // close() stops the game should the start succeed; the test expects start to throw first.
        RuntimeException e = assertThrows(RuntimeException.class,
                () -> Launcher.start("--gamedir", other.toString(), "--dedicated").close());
        assertTrue(e.getMessage().contains("WXMC WEATHER ADDON - SERVER NOT AUTHORIZED"), e.getMessage());
        // A refused start of a second game leaves the shared one running.
        assertTrue(game.isRunning());
    }

    /** Runs the launcher's program in its own JVM with the folder as working and game directory. */
    private static List<String> runInFolder(Path folder, String... lines) throws IOException, InterruptedException {
        // Relative to the test JVM's working directory; classpath.txt must hold the dependency
        // classpath.
        Path target = Path.of("target").toAbsolutePath();
        // The child gets the same -javaagent as this JVM; orElseThrow fails when this JVM has
        // none.
        String agent = ManagementFactory.getRuntimeMXBean().getInputArguments().stream()
                .filter(a -> a.startsWith("-javaagent:")).findFirst().orElseThrow();
        String classPath = target.resolve("classes") + File.pathSeparator
                + Files.readString(target.resolve("classpath.txt")).trim();
        // "--gamedir ." together with directory(folder) makes the game folder the working
        // directory too.
        Process process = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                agent, "-cp", classPath, "launcher.Launcher", "--gamedir", ".")
                .directory(folder.toFile())
                .redirectError(folder.resolve("stderr.txt").toFile())
                .start();
        // Closing stdin after the last line ends the console input.
        try (OutputStream in = process.getOutputStream()) {
            in.write((String.join("\n", lines) + "\n").getBytes());
        }
        // Stdout is read to its end before waitFor, so a full pipe cannot block the child. \R
        // splits any line ending.
        List<String> out = List.of(new String(process.getInputStream().readAllBytes()).split("\\R"));
        assertTrue(process.waitFor(120, TimeUnit.SECONDS));
        // A non-zero exit fails with the output in the message.
        assertEquals(0, process.exitValue(), out.toString());
        return out;
    }
}
