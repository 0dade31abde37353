package dev.miretix.weatheraddon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;

import javax.imageio.ImageIO;

import launcher.Launcher;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The mod's three config files, and the Config screen that saves the client one. */
class ConfigTest {
    @TempDir
    static Path dir;
    static Launcher game;

    @BeforeAll
    static void start() throws IOException {
        // The files are written before Launcher.start, so the mod reads these values during
        // startup.
        write(dir.resolve("world/serverconfig/wxmcweatheraddon-server.toml"), "[warnings.range]\nradar_detection_radius = 40\n");
        write(dir.resolve("config/WXMC/wxmcweatheraddon-client.toml"), "[polygon_display]\nline_opacity = 0.3\n");
        write(dir.resolve("config/WXMC/radar-colors.properties"), "reflectivity_preset=COD\n");
        game = Launcher.start("--gamedir", dir.toString());
    }

    @AfterAll
    static void stop() {
        game.stop();
    }

    /**
     * J10: values edited in the server, client and radar colour files are the ones the mod uses;
     * the Config screen shows them with the decimal point that Save reads, whatever the locale,
     * over the same backdrop as the radar configurator's screens.
     */
    @Test
    void editedFilesAreReadAtStart() throws IOException {
        assertTrue(game.run("/wxmc").contains("- Detection Radius: 40 blocks"));
        Locale locale = Locale.getDefault();
        // The German locale formats decimals with a comma, so "0.30" shows that the screen formats
        // with a point regardless of locale.
        Locale.setDefault(Locale.GERMANY);
        try {
            game.run("/modconfig");
            assertEquals("  [0] EditBox \"0.30\"", game.run("/screen").get(1));
        } finally {
            // The default locale is restored in finally, so later code in the same JVM keeps the
            // original one.
            Locale.setDefault(locale);
        }
        int backdrop = backdrop();
        game.run("/key escape");
        game.run("/give wxmcweatheraddon:radar_configurator");
        game.run("/use sneak");
        game.run("/click Reflectivity");
        assertTrue(game.run("/screen").contains("  [1] Button \"> CoD <\""));
        assertEquals(backdrop, backdrop());
        game.run("/key escape");
    }

    /**
     * J18: Save on the Config screen writes the client toml: a width past its range is clamped,
     * a colour is stored as upper-case hex, and an invalid colour keeps its old value.
     */
    @Test
    void configScreenSavesClientToml() throws IOException {
        game.run("/modconfig");
        // The saved value is 0.1, so 0.5 lies above the width's range and is clamped.
        game.run("/type 1 0.5");
        game.run("/type 2 00ff00");
        // "zz" is not hex, so Save keeps this colour's previous value, FFA500.
        game.run("/type 3 zz");
        game.run("/click Save");
        // A successful Save closes the Config screen.
        assertFalse(game.run("/screen").get(0).contains("PolygonConfigScreen"));
        String toml = Files.readString(dir.resolve("config/WXMC/wxmcweatheraddon-client.toml"));
        assertTrue(toml.contains("line_width = 0.1\n"), toml);
        assertTrue(toml.contains("statement = \"00FF00\""), toml);
        assertTrue(toml.contains("svr_warning = \"FFA500\""), toml);
    }

    /** The colour of the frame's top left corner, where only the screen's backdrop is drawn. */
    private static int backdrop() throws IOException {
        Path file = dir.resolve("frame.png");
        game.run("/picture " + file);
        // Pixel (2, 2) is read because only the backdrop is drawn near that corner.
        return ImageIO.read(file.toFile()).getRGB(2, 2);
    }

    private static void write(Path file, String text) throws IOException {
        Files.createDirectories(file.getParent());
        Files.writeString(file, text);
    }
}
