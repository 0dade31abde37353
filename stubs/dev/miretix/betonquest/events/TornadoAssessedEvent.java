// Stand-in for the WXMCBetonQuestBridge plugin's dev.miretix.betonquest.events.TornadoAssessedEvent (as BukkitEventBridge constructs it), for this mod's launcher.
package dev.miretix.betonquest.events;

import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;

/**
 * A player submitted a damage assessment.
 */
public class TornadoAssessedEvent extends Event {
    private final Player player;
    private final UUID assessmentId;
    private final String rating;
    private final int ratingOrdinal;
    private final int photoCount;
    private final int x;
    private final int z;

    public TornadoAssessedEvent(Player player, UUID assessmentId, String rating, int ratingOrdinal, int photoCount, int x, int z) {
        this.player = player;
        this.assessmentId = assessmentId;
        this.rating = rating;
        this.ratingOrdinal = ratingOrdinal;
        this.photoCount = photoCount;
        this.x = x;
        this.z = z;
    }
}
