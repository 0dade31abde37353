// Stand-in for the WXMCBetonQuestBridge plugin's dev.miretix.betonquest.events.TornadoDissipatedEvent (as BukkitEventBridge constructs it), for this mod's launcher.
package dev.miretix.betonquest.events;

import org.bukkit.World;
import org.bukkit.event.Event;

/**
 * A tornado dissipated.
 */
public class TornadoDissipatedEvent extends Event {
    private final long tornadoId;
    private final World world;
    private final int peakWindspeed;
    private final int durationTicks;

    public TornadoDissipatedEvent(long tornadoId, World world, int peakWindspeed, int durationTicks) {
        this.tornadoId = tornadoId;
        this.world = world;
        this.peakWindspeed = peakWindspeed;
        this.durationTicks = durationTicks;
    }
}
