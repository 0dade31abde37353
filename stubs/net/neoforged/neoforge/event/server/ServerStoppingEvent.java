// Stand-in for NeoForge's net.neoforged.neoforge.event.server.ServerStoppingEvent (plain, for this mod's build and launcher).
package net.neoforged.neoforge.event.server;

import net.minecraft.server.MinecraftServer;
import net.neoforged.bus.api.Event;

/**
 * Game-bus event: the server has begun stopping.
 */
public class ServerStoppingEvent extends Event {
    private final MinecraftServer server;

    /** Fired by the launcher. */
    public ServerStoppingEvent(MinecraftServer server) {
        this.server = server;
    }

    /** The server. */
    public MinecraftServer getServer() {
        return server;
    }
}
