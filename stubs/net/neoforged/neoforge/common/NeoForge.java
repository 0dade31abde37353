// Stand-in for NeoForge's net.neoforged.neoforge.common.NeoForge (plain, for this mod's build and launcher).
package net.neoforged.neoforge.common;

import net.neoforged.bus.EventBus;
import net.neoforged.bus.api.IEventBus;

/**
 * Holder of the game event bus.
 */
public class NeoForge {
    /** The game bus: server, tick, block, player and client game events. */
    public static final IEventBus EVENT_BUS = new EventBus();
}
