// Stand-in for NeoForge's net.neoforged.fml.event.lifecycle.FMLClientSetupEvent (plain, for this mod's build and launcher).
package net.neoforged.fml.event.lifecycle;

import java.util.concurrent.CompletableFuture;

import net.neoforged.bus.api.Event;

/**
 * Mod-bus event for client-side setup; fired on the game thread here, so queued work runs at once.
 */
public class FMLClientSetupEvent extends Event {
    /** Runs {@code work} on the game thread (the caller's thread here). */
    public CompletableFuture<Void> enqueueWork(Runnable work) {
        // NeoForge instead queues the work and runs it after the event.
        work.run();
        return CompletableFuture.completedFuture(null);
    }
}
