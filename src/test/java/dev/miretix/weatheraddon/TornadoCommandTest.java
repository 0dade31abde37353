package dev.miretix.weatheraddon;

import static dev.miretix.weatheraddon.Reflection.call;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import launcher.Launcher;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/**
 * Spotter reports ({@code /report}), the tornado count ({@code /tc} and its aliases) and the
 * milestone rewards, on a Bukkit hybrid server so the report's Bukkit event shows. The tests share
 * one world and run in order: no storm, then a tornado 200 blocks east of the player.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class TornadoCommandTest {
    /**
     * The directory is static so that every ordered test works in the same world; test 4 writes
     * its rewards file into it.
     */
    @TempDir
    static Path dir;
    static Launcher game;

    @BeforeAll
    static void start() {
        // Bukkit is installed so that the report's TornadoReportedEvent is printed to the console.
        game = Launcher.start("--gamedir", dir.toString(), "--mods", "bukkit");
    }

    @AfterAll
    static void stop() {
        game.stop();
    }

    /** Issue 8: with no storm, a hail report is refused in red; the colour code is a style, not text. */
    @Test
    @Order(1)
    void hailWithNoStormIsRefusedInRed() throws Exception {
        List<String> out = game.run("/report hail");
        assertEquals(List.of("There is no hail to report"), out);
        // The chat must be open for chatStyle to read it. The style is fetched before escape
        // closes the chat; its colour is read afterwards from the object already held.
        game.run("/chat");
        Object style = chatStyle(0);
        game.run("/key escape");
        Object color = style.getClass().getMethod("getColor").invoke(style);
        // The colour is compared as its RGB value, so this checks the style, not a colour code
        // left in the text.
        assertEquals(0xFF5555, color.getClass().getMethod("getValue").invoke(color));
    }

    /**
     * J1, J9: a tornado in view is counted once; the report marks the storm spotter confirmed (the
     * TOR warning's text is refreshed), runs the first milestone's commands as the server and fires
     * the Bukkit event. Looking away finds nothing.
     */
    @Test
    @Order(2)
    void tornadoReportCountsOnceAndRunsMilestone() throws Exception {
        // The receiver is used so warnings reach the chat. The HIGH outlook and the 400-tick
        // sprint let the supercell 200 blocks east grow a tornado.
        for (String line : List.of("/give wxmcweatheraddon:eas_receiver", "/use", "/outlook set 1 HIGH",
                "/storm supercell 200 0", "/tick sprint 400")) {
            game.run(line);
        }
        // Yaw 90 faces west, away from the tornado at x 200; yaw -90 below faces east, toward it.
        game.run("/tp 0.5 64 0.5 90 0");
        assertTrue(game.run("/report tornado").contains("There is no tornado to report"));

        game.run("/tp 0.5 64 0.5 -90 0");
        // Before the report, the warning lacks the spotter line, so the later check proves the
        // report added it.
        assertFalse(warningTemplate().contains("Weather spotters confirmed tornado."));
        List<String> out = game.run("/report tornado");
        assertTrue(out.containsAll(List.of("\u26c8 Dev spotted their first tornado!",
                "Sound minecraft:entity.lightning_bolt.thunder")), out.toString());
        assertFalse(out.stream().anyMatch(l -> l.startsWith("Unknown or incomplete command")), out.toString());
        game.run("/chat");
        int line = 0;
        // The milestone line is searched for because other messages may have arrived after it.
        while (!call(chat(), "getLineText", line).equals("\u26c8 Dev spotted their first tornado!")) {
            line++;
        }
        Object gold = call(chatStyle(line), "getColor");
        game.run("/key escape");
        assertEquals(0xFFAA00, call(gold, "getValue"));
        // The speed varies, so only the parts around it are checked.
        assertTrue(out.stream().anyMatch(l -> l.startsWith("You have reported a Tornado! (") && l.endsWith(" mph, 200 blocks E)")), out.toString());
        assertTrue(out.contains("You have reported 1 tornadoes."), out.toString());
        // The id, count and x 200, z 0 must match the one storm made above.
        assertTrue(out.stream().anyMatch(l -> l.startsWith("[Bukkit] TornadoReportedEvent player=Dev tornadoId=1 totalCount=1 x=200.0 z=0.0")), out.toString());
        assertTrue(warningTemplate().contains("SOURCE...&fWeather spotters confirmed tornado."));

        // A second report of the same tornado neither counts nor reruns the milestone, whose
        // commands would show a tellraw.
        List<String> again = game.run("/report tornado");
        assertTrue(again.contains("You have already reported this tornado."), again.toString());
        assertFalse(again.stream().anyMatch(l -> l.contains("tellraw")), again.toString());
        assertEquals(List.of("You have reported 1 tornadoes."), game.run("/tc"));
    }

    /** J2: the list marks the reported tornado; view and reset need their permissions; reset clears what was seen. */
    @Test
    @Order(3)
    void countViewListAndReset() {
        List<String> list = game.run("/tc list");
        assertEquals("=== Active Tornadoes ===", list.get(0));
        assertTrue(list.get(1).startsWith("[REPORTED] 1 - 200 blocks E ("), list.toString());
        assertEquals(List.of("Dev has reported 1 tornadoes."), game.run("/torcount view Dev"));

        // At level 0, /tcount itself still runs; only its reset branch is gone, hence "Incorrect
        // argument" and not an unknown command.
        game.run("/op 0");
        assertTrue(game.run("/tcount reset Dev").contains("Incorrect argument for command"));
        game.run("/op 4");
        List<String> reset = game.run("/tornadocount reset Dev");
        assertTrue(reset.containsAll(List.of("Reset tornado count for Dev", "Your tornado report count has been reset")), reset.toString());
        assertEquals(List.of("You have reported 0 tornadoes."), game.run("/tc"));
        // The reset also forgets the tornado as reported, so the same tornado counts again, back
        // to 1.
        assertTrue(game.run("/report tornado").contains("You have reported 1 tornadoes."));
    }

    /** J9: a rewards file of one's own: the first milestone's give and effect give land on the player. */
    @Test
    @Order(4)
    void ownMilestoneRewardsGiveItemsAndEffect() throws Exception {
        // Replaces the rewards for milestone 1; reloadRewards makes the running game read the file
        // without a restart.
        Files.writeString(dir.resolve("config/WXMC/milestone-rewards.json"), "{\"rewards\": {\"1\": ["
                + "\"give %player% minecraft:diamond 3\", \"effect give %player% minecraft:luck 60 0\"]}}");
        call(game.gameClass("dev.miretix.weatheraddon.MilestoneRewards"), "reloadRewards");
        // The reset lets the next report reach milestone 1 again.
        game.run("/tornadocount reset Dev");
        List<String> out = game.run("/report tornado");
        assertTrue(out.containsAll(List.of("Gave 3 [Diamond] to Dev", "Applied effect Luck to Dev")), out.toString());

        Object server = call(game.gameClass("net.neoforged.neoforge.server.ServerLifecycleHooks"), "getCurrentServer");
        Object player = call(call(server, "getPlayerList"), "getPlayerByName", "Dev");
        Object inventory = call(player, "getInventory");
        // The inventory's items field is read directly to see the given stack.
        List<?> items = (List<?>) inventory.getClass().getField("items").get(inventory);
        assertTrue(items.stream().anyMatch(stack -> stack.toString().equals("3 minecraft:diamond")), items.toString());
        Object luck = game.gameClass("net.minecraft.world.effect.MobEffects").getField("LUCK").get(null);
        assertEquals(true, call(player, "hasEffect", luck));
    }

    /** The style of the chat text at the start of a chat line (0 is the newest); the chat must be open. */
    private static Object chatStyle(int line) throws Exception {
        Object chat = chat();
        int y = (Integer) chat.getClass().getMethod("getLineCenterY", int.class).invoke(chat, line);
        // x 5.0 lies at the start of the line; y is the line's vertical centre.
        return chat.getClass().getMethod("getClickedComponentStyleAt", double.class, double.class).invoke(chat, 5.0, (double) y);
    }

    private static Object chat() throws Exception {
        Object minecraft = game.gameClass("net.minecraft.client.Minecraft").getMethod("getInstance").invoke(null);
        Object gui = minecraft.getClass().getField("gui").get(minecraft);
        return gui.getClass().getMethod("getChat").invoke(gui);
    }

    /** The text the client holds for the Tornado Warning line in chat (what a click on it opens). */
    private static String warningTemplate() throws Exception {
        // Opens the chat itself and closes it in finally, so a failed search leaves no chat open.
        game.run("/chat");
        try {
            Object chat = chat();
            int lines = (Integer) chat.getClass().getMethod("getLineCount").invoke(chat);
            for (int i = 0; i < lines; i++) {
                if (((String) chat.getClass().getMethod("getLineText", int.class).invoke(chat, i)).startsWith("A Tornado Warning")) {
                    Object style = chatStyle(i);
                    Object click = style.getClass().getMethod("getClickEvent").invoke(style);
                    // The click value is "wxmc:warning:" followed by the id that the client cache
                    // is keyed by.
                    String id = ((String) click.getClass().getMethod("getValue").invoke(click)).substring("wxmc:warning:".length());
                    Object detail = game.gameClass("dev.miretix.weatheraddon.client.ClientWarningHandler")
                            .getMethod("getCachedWarning", String.class).invoke(null, id);
                    return (String) detail.getClass().getField("rawTemplate").get(detail);
                }
            }
            throw new AssertionError("No Tornado Warning line in chat");
        } finally {
            game.run("/key escape");
        }
    }
}
