package dev.miretix.weatheraddon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import launcher.Launcher;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** J11: the TornadoDetector's tornado lookup and its removal of storms near the world border. */
class TornadoDetectorTest {

    /**
     * A storm within 500 blocks of the world border (half-width 29999984) is removed while one in
     * the middle stays; a tornado in view but beyond the report distance (512) is listed, not reported.
     */
    @Test
    void borderStormRemovedAndFarTornadoNotReported(@TempDir Path dir) throws Exception {
        try (Launcher game = Launcher.start("--gamedir", dir.toString())) {
            game.run("/outlook set 1 HIGH");
            // One storm sits 700 blocks south in the middle of the world. The other is at x
            // 29999600, 384 blocks inside the border (29999984 - 29999600), so within the 500 that
            // removes it.
            game.run("/storm supercell 0 700");
            game.run("/storm supercell 29999600 0");
            game.run("/tick sprint 400");
            Map<?, ?> managers = (Map<?, ?>) game.gameClass("dev.protomanly.pmweather.event.GameBusEvents").getField("MANAGERS").get(null);
            Object handler = managers.values().iterator().next();
            List<Long> ids = new ArrayList<>();
            for (Object storm : (Collection<?>) handler.getClass().getMethod("getStorms").invoke(handler)) {
                ids.add(storm.getClass().getField("ID").getLong(storm));
            }
            // Only the first storm's ID survives the sprint.
            assertEquals(List.of(1L), ids);

            // Yaw 0 faces south, toward the storm at z 700. At 700 it is past the 512 report
            // distance, so it is listed but not reported.
            game.run("/tp 0.5 64 0.5 0 0");
            assertTrue(game.run("/report tornado").contains("There is no tornado to report"));
            assertTrue(game.run("/tc list").get(1).startsWith("[NOT REPORTED] 1 - 700 blocks S ("));
        }
    }
}
