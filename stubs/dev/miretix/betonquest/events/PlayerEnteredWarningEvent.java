// Stand-in for the WXMCBetonQuestBridge plugin's dev.miretix.betonquest.events.PlayerEnteredWarningEvent (as BukkitEventBridge constructs it), for this mod's launcher.
package dev.miretix.betonquest.events;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;

/**
 * A player entered a warning polygon.
 */
public class PlayerEnteredWarningEvent extends Event {
    private final Player player;
    private final String warningType;
    private final long stormId;

    public PlayerEnteredWarningEvent(Player player, String warningType, long stormId) {
        this.player = player;
        this.warningType = warningType;
        this.stormId = stormId;
    }
}
