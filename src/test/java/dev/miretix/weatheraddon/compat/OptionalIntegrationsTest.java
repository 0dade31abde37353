/*
 * Each test starts its own game through the launcher with a chosen --mods set (and sometimes a
 * starting --op level), drives it with console commands, and checks the printed lines, files
 * written under the game folder, or state read by reflection through the game's own classes. The
 * try-with-resources blocks close every game before the next test, so no two games share a run.
 * The winter test starts the game twice in one folder to check what survives a restart.
 */
package dev.miretix.weatheraddon.compat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import launcher.Launcher;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The optional integrations (Exposure, Serene Seasons, LuckPerms, a Bukkit hybrid server), each
 * installed through the launcher's --mods option and driven from its console.
 */
class OptionalIntegrationsTest {
    /**
     * The console's refusal text; its presence or absence shows whether the player passed a
     * command's permission check.
     */
    private static final String UNKNOWN = "Unknown or incomplete command, see below for error";

    /**
     * An instance field, so each test gets a fresh empty folder rather than one shared across the
     * class.
     */
    @TempDir
    Path dir;

    /**
     * The truncated JSON written before start-up must not stop the world from loading, and the
     * later metadata file must hold the new photo.
     */
    @Test
    void photoOfTornadoStoresMetadataAndFiresBukkitEvent() throws Exception {
        // Left half-written by a crash: the world still starts, and the storage begins anew.
        Files.writeString(Files.createDirectories(dir.resolve("world")).resolve("wxmc_photo_metadata.json"), "{\"old\": {\"x\": ");
        try (Launcher game = Launcher.start("--gamedir", dir.toString(), "--mods", "exposure,bukkit")) {
            game.run("/storm supercell 0 100");
            // Takes the first handler in PMWeather's map and its first storm, the only one spawned
            // here.
            Map<?, ?> managers = (Map<?, ?>) game.gameClass("dev.protomanly.pmweather.event.GameBusEvents").getField("MANAGERS").get(null);
            Object handler = managers.values().iterator().next();
            Object storm = ((Collection<?>) handler.getClass().getMethod("getStorms").invoke(handler)).iterator().next();
            // Forcing both fields to 3 puts the storm at stage 3 at once instead of waiting for it
            // to grow over many ticks.
            storm.getClass().getField("maxStage").setInt(storm, 3);
            storm.getClass().getField("stage").setInt(storm, 3);
            // A few ticks let the server act on the forced stage before the photo is taken.
            game.run("/tick sprint 40");
            // Yaw 0 faces south along positive z, toward the storm spawned 100 blocks away.
            game.run("/tp 0.5 64 0.5 0 0");

            List<String> out = game.run("/photo");
            // "Took photo " is 11 characters long, so substring(11) leaves just the photo id.
            String id = out.stream().filter(line -> line.startsWith("Took photo ")).findFirst().orElseThrow().substring(11);
            assertTrue(out.stream().anyMatch(line -> line.startsWith("[Bukkit] TornadoPhotographedEvent player=Dev")), out.toString());
            String metadata = Files.readString(dir.resolve("world/wxmc_photo_metadata.json"));
            assertTrue(metadata.contains(id) && metadata.contains("Dev"), metadata);

            // J17: the photograph's tooltip, as the player sees it on hovering it (slot 0, the first empty one),
            // shows the photographer and place (PhotographItemMixin, from the client's synced copy).
            List<String> tooltip = game.run("/tooltip 0");
            assertTrue(tooltip.containsAll(List.of("Photographer: Dev", "Coordinates: 0, 0")), tooltip.toString());
            game.run("/give exposure:photograph");
            tooltip = game.run("/tooltip 0");
            // A photograph given by command carries no stored metadata, so only its id is
            // expected.
            assertEquals(List.of("exposure:photograph"), tooltip);
        }
    }

    @Test
    void luckPermsNodeOpensTordbAdminAndAcceptGrantsTordbNode() throws Exception {
        // Exposure is installed because the assessment below needs photos to submit.
        try (Launcher game = Launcher.start("--gamedir", dir.toString(), "--mods", "luckperms,exposure")) {
            // A damage assessment with three photos, submitted through its screen.
            game.run("/give wxmcweatheraddon:damage_assessment_toolkit");
            for (int i = 0; i < 3; i++) {
                game.run("/photo");
            }
            game.run("/use");
            game.run("/type 0 EVT-1");
            game.run("/click + Add Photos");
            for (int i = 0; i < 3; i++) {
                game.run("/clickat " + (229 + 26 * i) + " 295");
            }
            // The submitted entry gives the admin screen a row for the later click to act on.
            assertTrue(game.run("/click Submit").stream().anyMatch(line -> line.contains("submitted successfully")));

            // The sequence drops to level 0, rises to 4 only to run the LuckPerms command, then
            // drops to 0 again, so passing afterwards can come only from the granted node.
            game.run("/op 0");
            assertTrue(game.run("/tordbadmin").contains(UNKNOWN));
            game.run("/op 4");
            game.run("/lp user Dev permission set wxmc.admin");
            game.run("/op 0");
            assertFalse(game.run("/tordbadmin").contains(UNKNOWN));
            assertTrue(game.run("/screen").get(0).contains("Tornado Database (Admin)"));

            game.run("/clickat 490 62");
            // LuckPerms saves the grant in the game folder's users.json, so reading that file
            // shows the click granted the entry's node.
            assertTrue(Files.readString(dir.resolve("config/luckperms/users.json")).contains("\"wxmc.tordb.1\": true"));
        }
    }

    @Test
    void withoutPermissionModsWxmcFollowsOpLevels() {
        // Starting at level 1 keeps the player below level 2, so /wxmc is refused until /op 2.
        try (Launcher game = Launcher.start("--gamedir", dir.toString(), "--op", "1")) {
            assertTrue(game.run("/wxmc").contains(UNKNOWN));
            game.run("/op 2");
            assertFalse(game.run("/wxmc").contains(UNKNOWN));
        }
    }

    @Test
    void onBukkitPermissionsComeFromTheBukkitPlayer() {
        // The same starting level as the test above, yet here the check passes.
        try (Launcher game = Launcher.start("--gamedir", dir.toString(), "--mods", "bukkit", "--op", "1")) {
            // A Bukkit operator passes the wxmc.admin check below the vanilla fallback's level 2.
            assertFalse(game.run("/wxmc").contains(UNKNOWN));
            // Removing operator status also removes the Bukkit operator's pass.
            game.run("/op 0");
            assertTrue(game.run("/wxmc").contains(UNKNOWN));
        }
    }

    @Test
    void winterCarriesTheWinterRiskModifierAndStaysAcrossRestart() throws Exception {
        try (Launcher game = Launcher.start("--gamedir", dir.toString(), "--mods", "sereneseasons")) {
            game.run("/tick sprint 2d");
            game.run("/outlook set 1 ENH");
            game.run("/season set mid_winter");
            Object server = game.gameClass("net.neoforged.neoforge.server.ServerLifecycleHooks").getMethod("getCurrentServer").invoke(null);
            Object overworld = server.getClass().getMethod("overworld").invoke(server);
            float risk = (Float) game.gameClass("dev.miretix.weatheraddon.outlook.OutlookManager")
                .getMethod("getCurrentRiskValue", game.gameClass("net.minecraft.world.level.Level")).invoke(null, overworld);
            // The risk is a float product, so it is compared within a small tolerance.
            assertEquals(1.55f * 0.25f, risk, 1e-6f);
            assertTrue(game.run("/outlook season").stream().anyMatch(line -> line.contains("Mid Winter")));
        }
        // The world keeps its time: after a restart the season is where it was and the days count on.
        try (Launcher game = Launcher.start("--gamedir", dir.toString(), "--mods", "sereneseasons")) {
            assertTrue(game.run("/outlook season").stream().anyMatch(line -> line.contains("Mid Winter")));
            // Eight more days move the season on from Mid Winter to Late Winter.
            game.run("/tick sprint 8d");
            assertTrue(game.run("/outlook season").stream().anyMatch(line -> line.contains("Late Winter")));
        }
    }
}
