// Stand-in for the WXMCBetonQuestBridge plugin's dev.miretix.betonquest.events.TornadoReportedEvent (as BukkitEventBridge constructs it), for this mod's launcher.
package dev.miretix.betonquest.events;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;

/**
 * A player reported a tornado.
 */
public class TornadoReportedEvent extends Event {
    private final Player player;
    private final long tornadoId;
    private final int totalCount;
    private final double x;
    private final double z;
    private final int windspeed;

    /**
     * Bukkit requires a static getHandlerList on any event a listener registers for; this stub
     * declares none.
     */
    public TornadoReportedEvent(Player player, long tornadoId, int totalCount, double x, double z, int windspeed) {
        this.player = player;
        this.tornadoId = tornadoId;
        this.totalCount = totalCount;
        this.x = x;
        this.z = z;
        this.windspeed = windspeed;
    }
}
