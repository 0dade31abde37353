// Stand-in for the WXMCBetonQuestBridge plugin's dev.miretix.betonquest.events.WarningIssuedEvent (as BukkitEventBridge constructs it), for this mod's launcher.
package dev.miretix.betonquest.events;

import org.bukkit.World;
import org.bukkit.event.Event;

/**
 * A warning was issued for a storm.
 */
public class WarningIssuedEvent extends Event {
    private final World world;
    private final String warningType;
    private final long stormId;
    private final double centerX;
    private final double centerZ;
    private final double radius;

    /**
     * Bukkit requires a static getHandlerList on any event a listener registers for; this stub
     * declares none.
     */
    public WarningIssuedEvent(World world, String warningType, long stormId, double centerX, double centerZ, double radius) {
        this.world = world;
        this.warningType = warningType;
        this.stormId = stormId;
        this.centerX = centerX;
        this.centerZ = centerZ;
        this.radius = radius;
    }
}
