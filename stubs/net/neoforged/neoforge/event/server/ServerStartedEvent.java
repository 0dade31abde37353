// Stand-in for NeoForge's net.neoforged.neoforge.event.server.ServerStartedEvent (plain, for this mod's build and launcher).
package net.neoforged.neoforge.event.server;

import net.minecraft.server.MinecraftServer;
import net.neoforged.bus.api.Event;

/**
 * Game-bus event: the server has started (world loaded).
 */
public class ServerStartedEvent extends Event {
    private final MinecraftServer server;

    /** Fired by the launcher. */
    public ServerStartedEvent(MinecraftServer server) {
        this.server = server;
    }

    /** The server. */
    public MinecraftServer getServer() {
        return server;
    }
}
