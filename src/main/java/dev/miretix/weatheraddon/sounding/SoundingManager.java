package dev.miretix.weatheraddon.sounding;

import dev.miretix.weatheraddon.outlook.OutlookManager;

import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Handles server-side tick events for sounding synchronization.
 */
public class SoundingManager {
    
    /**
     * This assumes the standard rate of 20 server ticks per second; a slowed server runs the
     * sounding update less often in real time.
     */
    private static final int TICKS_PER_SECOND = 20;
    
    /**
     * Hook into server tick events to drive the outlook and sounding managers.
     * The sounding manager runs every second (20 ticks).
     */
    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        // The outlook manager runs every tick with the overworld game time
        OutlookManager.onServerTick(event.getServer().overworld().getGameTime());
        
        // Only process soundings once per second
        if (event.getServer().getTickCount() % TICKS_PER_SECOND != 0) {
            // The outlook call above runs on every tick; only the sounding work is throttled to
            // tick counts that are multiples of 20.
            return;
        }
        
        // Process the tick through the server sounding manager
        ServerSoundingManager.onServerTick();
    }
    
    /**
     * Trigger an immediate update through ServerSoundingManager.forceUpdate().
     */
    public static void resetFetchTimer() {
        ServerSoundingManager.forceUpdate();
    }
}
