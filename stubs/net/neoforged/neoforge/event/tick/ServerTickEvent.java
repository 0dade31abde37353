// Stand-in for NeoForge's net.neoforged.neoforge.event.tick.ServerTickEvent (plain, for this mod's build and launcher).
package net.neoforged.neoforge.event.tick;

import net.minecraft.server.MinecraftServer;
import net.neoforged.bus.api.Event;

/**
 * Game-bus events fired before ({@link Pre}) and after ({@link Post}) each server tick.
 */
public abstract class ServerTickEvent extends Event {
    private final MinecraftServer server;

    protected ServerTickEvent(MinecraftServer server) {
        this.server = server;
    }

    /** The ticking server. */
    public MinecraftServer getServer() {
        return server;
    }

    /** Fired before the server ticks its levels. */
    public static class Pre extends ServerTickEvent {
        /** Fired by the launcher. */
        public Pre(MinecraftServer server) {
            super(server);
        }
    }

    /** Fired after the server has ticked its levels. */
    public static class Post extends ServerTickEvent {
        /** Fired by the launcher. */
        public Post(MinecraftServer server) {
            super(server);
        }
    }
}
