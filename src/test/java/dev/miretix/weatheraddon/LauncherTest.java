package dev.miretix.weatheraddon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import launcher.Launcher;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The launcher starts the mod in a single-player world and the player's console drives it. */
class LauncherTest {

    /** Issue 3: a command of the mod answers through the console, and the game stops cleanly. */
    @Test
    void tornadoCountAnswersInTheConsole(@TempDir Path dir) {
        // The game is stopped by hand here instead of by try-with-resources, so the test can check
        // afterwards that isRunning reports it stopped.
        Launcher game = Launcher.start("--gamedir", dir.toString());
        List<String> out = game.run("/tc");
        assertTrue(out.contains("You have reported 0 tornadoes."), out.toString());
        game.stop();
        assertFalse(game.isRunning());
    }

    /** Issue 4: sneak-using the radar configurator opens its screen with the colour table buttons. */
    @Test
    void radarConfiguratorOpensItsScreen(@TempDir Path dir) {
        // Closing the launcher at the end of the block stops the game even when an assertion fails
        // first.
        try (Launcher game = Launcher.start("--gamedir", dir.toString())) {
            game.run("/give wxmcweatheraddon:radar_configurator");
            game.run("/use sneak");
            List<String> screen = game.run("/screen");
            // The first line is the screen header; its widgets follow, indented, with their index.
            assertEquals("Screen RadarConfiguratorScreen \"Radar Configurator\"", screen.get(0));
            assertTrue(screen.containsAll(List.of("  [0] Button \"Reflectivity\"", "  [1] Button \"Velocity\"",
                    "  [2] Button \"Done\"")), screen.toString());
        }
    }
}
