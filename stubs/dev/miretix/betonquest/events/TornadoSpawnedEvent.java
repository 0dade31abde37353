// Stand-in for the WXMCBetonQuestBridge plugin's dev.miretix.betonquest.events.TornadoSpawnedEvent (as BukkitEventBridge constructs it), for this mod's launcher.
package dev.miretix.betonquest.events;

import org.bukkit.World;
import org.bukkit.event.Event;

/**
 * A tornado formed.
 */
public class TornadoSpawnedEvent extends Event {
    private final long tornadoId;
    private final World world;
    private final double x;
    private final double z;
    private final int maxWindspeed;

    /**
     * Bukkit requires a static getHandlerList on any event a listener registers for; this stub
     * declares none.
     */
    public TornadoSpawnedEvent(long tornadoId, World world, double x, double z, int maxWindspeed) {
        this.tornadoId = tornadoId;
        this.world = world;
        this.x = x;
        this.z = z;
        this.maxWindspeed = maxWindspeed;
    }
}
