// Stand-in for NeoForge's net.neoforged.neoforge.client.event.ClientTickEvent (plain, for this mod's build and launcher).
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

/**
 * Game-bus events fired before ({@link Pre}) and after ({@link Post}) each client tick.
 */
public abstract class ClientTickEvent extends Event {
    /** Fired before the client ticks. */
    public static class Pre extends ClientTickEvent {
    }

    /** Fired after the client has ticked. */
    public static class Post extends ClientTickEvent {
    }
}
