// Stand-in for NeoForge's net.neoforged.bus.api.ICancellableEvent (plain, for this mod's build and launcher).
package net.neoforged.bus.api;

/**
 * Marks an {@link Event} that listeners may cancel; once cancelled, later listeners are skipped.
 */
public interface ICancellableEvent {
    /** Cancels (or un-cancels) this event. */
    default void setCanceled(boolean canceled) {
        ((Event) this).canceled = canceled;
    }

    /** Whether a listener has cancelled this event. */
    default boolean isCanceled() {
        return ((Event) this).canceled;
    }
}
