// Stand-in for NeoForge's net.neoforged.bus.api.Event (plain, for this mod's build and launcher).
package net.neoforged.bus.api;

/**
 * Base of every event posted on an {@link IEventBus}.
 */
public abstract class Event {
    /** Set through {@link ICancellableEvent#setCanceled}. */
    boolean canceled;
}
