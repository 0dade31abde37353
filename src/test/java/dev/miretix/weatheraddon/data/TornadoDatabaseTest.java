package dev.miretix.weatheraddon.data;

import static dev.miretix.weatheraddon.Reflection.call;
import static dev.miretix.weatheraddon.Reflection.perform;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import launcher.Launcher;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/**
 * The tornado database (J3, J4, J20, J21): assessments submitted through the toolkit's screen, the
 * /tordb and /tordbadmin screens and commands, all driven from the launcher's console.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class TornadoDatabaseTest {
    /** The y of the database screen's first row ([Del] is at x 455, [OK] at x 495). */
    private static final String ROW = " 62";
    /**
     * The dispatcher's answer when a command is missing or not permitted.
     */
    private static final String UNKNOWN = "Unknown or incomplete command, see below for error";

    @TempDir
    static Path dir;
    /**
     * Not final: the last test replaces it with a game for another player.
     */
    private static Launcher game;

    @BeforeAll
    static void start() {
        game = Launcher.start("--gamedir", dir.toString(), "--mods", "exposure");
        game.run("/give wxmcweatheraddon:damage_assessment_toolkit");
        // The three photos are taken once; every submit attaches these same three.
        for (int i = 0; i < 3; i++) {
            game.run("/photo");
        }
    }

    @AfterAll
    static void stop() {
        // The last test stops this game and starts another; if that start failed, game still
        // refers to the stopped one.
        if (game.isRunning()) {
            game.stop();
        }
    }

    @BeforeEach
    void emptyDatabase() {
        // Escape closes any screen a test left open. Clearing gives each test an empty database in
        // the shared world.
        game.run("/key escape");
        game.run("/tordbadmin clear confirm");
    }

    /** Uses the toolkit, fills the form with three photos and submits it. */
    private static List<String> submit(String eventId) {
        game.run("/use");
        game.run("/type 0 " + eventId);
        game.run("/click + Add Photos");
        for (int i = 0; i < 3; i++) {
            game.run("/clickat " + (229 + 26 * i) + " 296");
        }
        // A successful Submit closes the form, as toolkitSubmitsAnAssessment checks.
        return game.run("/click Submit");
    }

    /** Rates the first entry from the admin screen; returns the answer. */
    private static List<String> rateFirstEntryAsAdmin() {
        game.run("/tordbadmin");
        // x 30 on the first row opens that entry's details.
        game.run("/clickat 30" + ROW);
        game.run("/click Rate Submission");
        game.run("/click 0");
        game.run("/type 2 looks right");
        return game.run("/click Submit Review");
    }

    /** Runs a command as the server console; returns what it printed. */
    private static String console(String command) throws Exception {
        Object server = call(game.gameClass("net.neoforged.neoforge.server.ServerLifecycleHooks"), "getCurrentServer");
        // The server's own command source, which is no player.
        return perform(server, call(server, "createCommandSourceStack"), command);
    }

    private static String screen() {
        return game.run("/screen").toString();
    }

    /** J20: the toolkit's form stores an entry with its photos and answers with a message. */
    @Test
    void toolkitSubmitsAnAssessment() throws Exception {
        List<String> out = submit("EVT-1");
        assertTrue(out.contains("Assessment submitted successfully with 3 photos!"), out.toString());
        assertEquals("[No screen open]", screen());
        Class<?> db = game.gameClass(TornadoDatabase.class.getName());
        Object server = game.gameClass("net.neoforged.neoforge.server.ServerLifecycleHooks").getMethod("getCurrentServer").invoke(null);
        // Looked up by the server's runtime class, since getMethod needs the exact parameter type.
        Object database = db.getMethod("getOrCreate", server.getClass()).invoke(null, server);
        assertEquals(1, db.getMethod("getEntryCount").invoke(database));
    }

    /** J3: /tordb and /tornadodb open the database screen; its row opens the entry's details. */
    @Test
    void tordbOpensTheDatabaseScreen() {
        submit("EVT-3");
        // Both names must open the same screen.
        for (String command : List.of("/tordb", "/tornadodb")) {
            game.run(command);
            assertTrue(screen().startsWith("[Screen TornadoDatabaseScreen \"Tornado Database\""));
            game.run("/clickat 30" + ROW);
            // The player's own entry: details, but no rating.
            String detail = screen();
            assertTrue(detail.startsWith("[Screen EntryDetailScreen \"Entry Details\""), detail);
            assertFalse(detail.contains("Rate Submission"), detail);
        }
    }

    /** J21: from the admin screen an entry is rated, its reviews viewed, accepted and deleted. */
    @Test
    void adminScreensRateViewAcceptAndDelete() {
        submit("EVT-21");
        List<String> out = rateFirstEntryAsAdmin();
        assertTrue(out.contains("Review submitted successfully! (Admin)"), out.toString());
        game.run("/tordbadmin");
        game.run("/clickat 30" + ROW);
        game.run("/click View Reviews (1)");
        assertTrue(screen().startsWith("[Screen ViewReviewsScreen \"Reviews\""));
        game.run("/tordbadmin");
        // The row's [OK] accepts the entry.
        assertTrue(game.run("/clickat 495" + ROW).contains("Entry accepted."));
        // Accepted entries are no longer rated.
        game.run("/clickat 30" + ROW);
        assertFalse(screen().contains("Rate Submission"));
        game.run("/tordbadmin");
        // The row's [Del] deletes it; the command after it then finds nothing.
        assertTrue(game.run("/clickat 455" + ROW).contains("Entry deleted."));
        assertTrue(game.run("/tordbadmin delete EVT-21").contains("Entry not found: EVT-21"));
    }

    /** Issue 16: deleting the only entry of the last page moves the admin screen back a page. */
    @Test
    void adminDeleteOfTheLastPageShowsThePreviousPage() {
        // Nine entries leave a single entry on the last page, reached with Next.
        for (int i = 0; i < 9; i++) {
            submit("EVT-P" + i);
        }
        game.run("/tordbadmin");
        game.run("/click Next >");
        assertTrue(game.run("/clickat 455" + ROW).contains("Entry deleted."));
        // An inactive Previous means the screen is back on the first page.
        assertTrue(screen().contains("\"< Previous\" (inactive)"), screen());
        game.run("/clickat 30" + ROW);
        assertTrue(screen().startsWith("[Screen EntryDetailScreen"), screen());
    }

    /** J4: /tordbadmin opens the admin screen; edit, deletereview, delete and clear answer. */
    @Test
    void tordbadminCommands() {
        game.run("/tordbadmin");
        assertTrue(screen().startsWith("[Screen TornadoDatabaseScreen \"Tornado Database (Admin)\""));
        submit("EVT-4");
        rateFirstEntryAsAdmin();
        // The admin review gave EF-0, which the edit changes to EF-4.
        assertTrue(game.run("/tordbadmin edit EVT-4 ef4").contains("Updated entry 'EVT-4' rating from EF-0 to EF-4"));
        assertTrue(game.run("/tordbadmin deletereview EVT-4 Dev").contains("Deleted review by 'Dev' from entry 'EVT-4'"));
        assertTrue(game.run("/tordbadmin delete EVT-4").contains("Deleted entry 'EVT-4' (EF-4) submitted by Dev"));
        submit("EVT-5");
        // Only EVT-5 is left, since EVT-4 was deleted above.
        assertTrue(game.run("/tordbadmin clear confirm").contains("Cleared all 1 entries from the tornado database."));
    }

    /** Issue 16: /tordbadmin list, which the console's refusal names, lists the entries. */
    @Test
    void tordbadminListFromConsoleAndOperator() throws Exception {
        assertTrue(console("/tordbadmin").contains("Use /tordbadmin list for console."));
        assertTrue(console("/tordbadmin list").contains("No entries in database"));
        submit("EVT-L1");
        submit("EVT-L2");
        String console = console("/tordbadmin list");
        List<String> player = game.run("/tordbadmin list");
        for (String id : List.of("EVT-L1", "EVT-L2")) {
            // Console and player must get the same line for each entry.
            String line = id + " | EF-0 |  | 0, 0 | Dev | Pending | 0 reviews";
            assertTrue(console.contains(line), console);
            assertTrue(player.contains(line), player.toString());
        }
    }

    /** Admin rules: ratings outside EF0-EF5, unknown ids and reviewers, stale rows, non-operators. */
    @Test
    void adminRefusesBadRatingsUnknownIdsAndNonOperators() {
        submit("EVT-6");
        assertTrue(game.run("/tordbadmin edit EVT-6 EF6").contains("Invalid rating. Valid options: EF0, EF1, EF2, EF3, EF4, EF5"));
        assertTrue(game.run("/tordbadmin edit NOPE EF2").contains("Entry not found: NOPE"));
        assertTrue(game.run("/tordbadmin deletereview EVT-6 Dev").contains("Entry has no reviews."));
        rateFirstEntryAsAdmin();
        assertTrue(game.run("/tordbadmin deletereview EVT-6 Nobody").contains("Review by 'Nobody' not found."));
        // A row still shown after the entry was deleted elsewhere.
        game.run("/tordbadmin");
        // The screen opened above still shows the row after this deletion.
        game.run("/tordbadmin delete EVT-6");
        assertTrue(game.run("/clickat 455" + ROW).contains("Entry not found."));
        // Level 4 is restored at the end, since later tests share this game.
        game.run("/op 0");
        assertTrue(game.run("/tordbadmin").contains(UNKNOWN));
        game.run("/op 4");
    }

    /**
     * Another, non-operator player without Exposure: submits with no photos (the form waives them),
     * rates someone else's entry once, and never their own.
     */
    @Test
    @Order(Integer.MAX_VALUE)
    void anotherPlayerRatesOnceAndNotTheirOwn() {
        submit("EVT-7");
        game.stop();
        // The same directory, so Dev's EVT-7 is still in the database.
        game = Launcher.start("--gamedir", dir.toString(), "--name", "Other", "--op", "0");
        game.run("/give wxmcweatheraddon:damage_assessment_toolkit");
        game.run("/use");
        game.run("/type 0 EVT-8");
        assertTrue(game.run("/click Submit").contains("Assessment submitted successfully with 0 photos!"));
        game.run("/tordb");
        game.run("/clickat 30" + ROW);
        game.run("/click Rate Submission");
        game.run("/click 1");
        assertTrue(game.run("/click Submit Review").contains("Review submitted successfully!"));
        // Neither row can be rated now: one is this player's own entry, the other they rated just
        // above.
        for (String row : List.of(ROW, " 80")) {
            game.run("/tordb");
            game.run("/clickat 30" + row);
            String detail = screen();
            assertTrue(detail.startsWith("[Screen EntryDetailScreen"), detail);
            assertFalse(detail.contains("Rate Submission"), detail);
        }
    }
}
