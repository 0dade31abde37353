package dev.miretix.weatheraddon.warnings;

import static dev.miretix.weatheraddon.Reflection.call;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import launcher.Launcher;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * J12 warnings and their EAS alerts, J22 the EAS receiver, and the assessment toolkit (issues 9
 * and 11), through the launcher. At a HIGH risk a supercell gets its TOR warning within 400 ticks.
 */
class WarningSystemTest {
    private static final String TOR_ALERT = "A Tornado Warning -RADAR INDICATED- has been issued";

    @TempDir
    static Path dir;
    /**
     * Every test here shares this game, so a storm test moves far from earlier storms and returns
     * to 0 64 0.
     */
    static Launcher game;

    @BeforeAll
    static void start() {
        game = Launcher.start("--gamedir", dir.toString());
        game.run("/outlook manual");
        game.run("/outlook set 1 HIGH");
    }

    @AfterAll
    static void stop() {
        game.stop();
    }

    /**
     * A storm's alert skips a player whose receiver is off and reaches one whose receiver is on
     * (chat line and tone); a click on the line opens the warning text, and Escape closes it.
     */
    @Test
    void alertReachesEnabledReceiverAndItsLineOpensTheText() throws Exception {
        game.run("/give wxmcweatheraddon:eas_receiver");
        game.run("/storm supercell 100 100");
        // The receiver was given but not used, so it stays off and no alert line may appear.
        List<String> off = game.run("/tick sprint 400");
        assertTrue(off.stream().noneMatch(line -> line.contains("has been issued")), off.toString());

        // Away from the first storm, with the receiver switched on, a second storm is warned of.
        game.run("/tp 3000 64 3000");
        assertTrue(game.run("/use").contains("EAS Receiver enabled"));
        game.run("/storm supercell 3100 3100");
        List<String> on = game.run("/tick sprint 400");
        // This uses startsWith because the alert line goes on past the constant's text.
        assertTrue(on.stream().anyMatch(line -> line.startsWith(TOR_ALERT)), on.toString());
        assertTrue(on.contains("Sound wxmcweatheraddon:warning_tone"), on.toString());

        game.run("/chat");
        int alertLine = chatLine("Tornado Warning -RADAR INDICATED-");
        // The mouse is put at the alert line's centre height, so the picture shows its hover
        // tooltip.
        assertTrue(redStripWidth(call(chat(), "getLineCenterY", alertLine)) > 200, "hover tooltip's red strip");
        game.run("/clickchat " + alertLine);
        assertEquals("Screen TooltipWarningScreen \"Weather Warning\"", game.run("/screen").get(0));
        assertTrue(redStripWidth(5) > 200, "the text box's red bar, with no backdrop drawn over it");
        assertTrue(screenText().contains("* Tornado Warning for..."), screenText().toString());
        game.run("/key escape");
        assertEquals(List.of("No screen open"), game.run("/screen"));

        // A spotter's report of the tornado (looking at it) refreshes the warning's text.
        game.run("/tp 3000 64 3000 -45 0");
        game.run("/report tornado");
        game.run("/chat");
        game.run("/clickchat " + chatLine("Tornado Warning -RADAR INDICATED-"));
        assertTrue(screenText().contains("  SOURCE...Weather spotters confirmed tornado."), screenText().toString());
        game.run("/key escape");
        game.run("/tp 0 64 0");
    }

    /** Under a severe thunderstorm warning (stage 2), a hail report marks the hail threat alone as observed. */
    @Test
    void hailReportMarksOnlyTheHailThreatObserved() throws Exception {
        game.run("/give wxmcweatheraddon:eas_receiver");
        game.run("/tp 6000 64 6000");
        game.run("/use");
        game.run("/storm supercell 6100 6100");
        // This waits fewer ticks than the 400 the other tests wait, to catch the storm at stage 2.
        game.run("/tick sprint 250");
        assertTrue(game.run("/report hail").stream().anyMatch(line -> line.endsWith("successfully reported!")));
        game.run("/chat");
        game.run("/clickchat " + chatLine("Special Weather Statement"));
        List<String> text = screenText();
        assertTrue(text.containsAll(List.of("Severe Thunderstorm Warning", "HAIL THREAT...OBSERVED",
                "WIND THREAT...RADAR INDICATED")), text.toString());
        game.run("/key escape");
        game.run("/tp 0 64 0");
    }

    /** Using the damage assessment toolkit opens its form on the client. */
    @Test
    void toolkitOpensAssessmentForm() {
        game.run("/give wxmcweatheraddon:damage_assessment_toolkit");
        game.run("/use");
        assertEquals("Screen DamageAssessmentScreen \"Damage Assessment Toolkit\"", game.run("/screen").get(0));
        game.run("/key escape");
    }

    /** The newest chat line (0 is the newest) holding the text. */
    private static int chatLine(String text) throws Exception {
        Object chat = chat();
        for (int i = 0; i < (Integer) call(chat, "getLineCount"); i++) {
            if (call(chat, "getLineText", i).toString().contains(text)) {
                return i;
            }
        }
        throw new AssertionError("no chat line with " + text);
    }

    /** With the mouse at (5, mouseY), the widest run of tornado red (a warning's top strip) in a picture of the frame. */
    private static int redStripWidth(Object mouseY) throws Exception {
        // Every picture overwrites this one file.
        Path file = dir.resolve("hover.png");
        game.run("/picture " + file + " 5 " + mouseY);
        BufferedImage image = ImageIO.read(file.toFile());
        int widest = 0;
        for (int y = 0; y < image.getHeight(); y++) {
            // The run starts at 0 on each row, so a strip never joins across rows.
            for (int x = 0, run = 0; x < image.getWidth(); x++) {
                // Only opaque pure red (ARGB 0xFFFF0000) extends a run; any other pixel, blended
                // or translucent red included, restarts it.
                run = image.getRGB(x, y) == 0xFFFF0000 ? run + 1 : 0;
                widest = Math.max(widest, run);
            }
        }
        return widest;
    }

    /** The client's chat. */
    private static Object chat() throws Exception {
        Object minecraft = call(game.gameClass("net.minecraft.client.Minecraft"), "getInstance");
        return call(minecraft.getClass().getField("gui").get(minecraft), "getChat");
    }

    /** The lines of text the open TooltipWarningScreen shows. */
    private static List<String> screenText() throws Exception {
        Object minecraft = call(game.gameClass("net.minecraft.client.Minecraft"), "getInstance");
        Object screen = minecraft.getClass().getField("screen").get(minecraft);
        // These are private fields of the screen and its lines, read reflectively, so renaming
        // either breaks this helper.
        Field lines = screen.getClass().getDeclaredField("formattedLines");
        lines.setAccessible(true);
        List<String> text = new ArrayList<>();
        for (Object line : (List<?>) lines.get(screen)) {
            Field component = line.getClass().getDeclaredField("component");
            component.setAccessible(true);
            text.add(call(component.get(line), "getString").toString());
        }
        return text;
    }
}
