// Stand-in for the WXMCBetonQuestBridge plugin's dev.miretix.betonquest.events.TornadoPhotographedEvent (as BukkitEventBridge constructs it), for this mod's launcher.
package dev.miretix.betonquest.events;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;

/**
 * A player photographed a tornado.
 */
public class TornadoPhotographedEvent extends Event {
    private final Player player;
    private final long tornadoId;
    private final int windspeed;
    private final double x;
    private final double z;

    public TornadoPhotographedEvent(Player player, long tornadoId, int windspeed, double x, double z) {
        this.player = player;
        this.tornadoId = tornadoId;
        this.windspeed = windspeed;
        this.x = x;
        this.z = z;
    }
}
