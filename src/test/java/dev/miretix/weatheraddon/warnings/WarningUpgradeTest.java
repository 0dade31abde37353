/*
 * Starts a game with the shortest upgrade cooldown, spawns a supercell at HIGH risk with the EAS
 * receiver on, and waits for its radar-indicated tornado warning. It then ticks in 20-tick steps
 * until a chat line shows the warning upgraded. The config file is written before the launcher
 * starts, so the world loads with it.
 */
package dev.miretix.weatheraddon.warnings;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import launcher.Launcher;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** J12: a tornado warning is upgraded as its tornado strengthens, once the upgrade cooldown has passed. */
class WarningUpgradeTest {

    @Test
    void tornadoWarningIsUpgradedAfterTheCooldown(@TempDir Path dir) throws Exception {
        // The shortest cooldown the server config allows (1 s of real time).
        Files.writeString(Files.createDirectories(dir.resolve("world/serverconfig")).resolve("wxmcweatheraddon-server.toml"),
                "[warnings.timing]\nupgrade_cooldown = 1\n");
        try (Launcher game = Launcher.start("--gamedir", dir.toString())) {
            game.run("/outlook set 1 HIGH");
            game.run("/give wxmcweatheraddon:eas_receiver");
            // Switches the receiver on, so the alerts come back as output lines.
            game.run("/use");
            game.run("/storm supercell 100 100");
            assertTrue(game.run("/tick sprint 400").stream()
                    .anyMatch(line -> line.startsWith("A Tornado Warning -RADAR INDICATED- has been issued")));

            List<String> later = new ArrayList<>();
            // At most 40 steps of 20 ticks (800 ticks); the loop stops at the first step whose
            // lines hold an upgrade.
            for (int i = 0; i < 40 && later.stream().noneMatch(WarningUpgradeTest::upgraded); i++) {
                later.addAll(game.run("/tick sprint 20"));
            }
            assertTrue(later.stream().anyMatch(WarningUpgradeTest::upgraded), later.toString());
        }
    }

    private static boolean upgraded(String line) {
        // Matches "A Tornado Emergency..." or a Warning whose tag does not begin with RADAR. For
        // example, "-OBSERVED-" matches and "-RADAR INDICATED-" does not.
        return line.matches("A Tornado (Emergency|Warning -(?!RADAR).*) has been issued.*");
    }
}
