// Stand-in for the WXMCBetonQuestBridge plugin's dev.miretix.betonquest.events.TornadoEntryAcceptedEvent (as BukkitEventBridge constructs it), for this mod's launcher.
package dev.miretix.betonquest.events;

import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;

/**
 * An admin accepted a tornado database entry (player is null when the submitter is offline).
 */
public class TornadoEntryAcceptedEvent extends Event {
    private final UUID submitterUUID;
    private final String submitterName;
    private final int acceptedCount;
    private final int ratingOrdinal;
    private final UUID entryId;
    private final Player player;

    public TornadoEntryAcceptedEvent(UUID submitterUUID, String submitterName, int acceptedCount, int ratingOrdinal, UUID entryId, Player player) {
        this.submitterUUID = submitterUUID;
        this.submitterName = submitterName;
        this.acceptedCount = acceptedCount;
        this.ratingOrdinal = ratingOrdinal;
        this.entryId = entryId;
        this.player = player;
    }
}
