// Stand-in for NeoForge's net.neoforged.neoforge.network.handling.IPayloadHandler (plain, for this mod's build and launcher).
package net.neoforged.neoforge.network.handling;

/**
 * Handles one received payload.
 */
@FunctionalInterface
public interface IPayloadHandler<T> {
    /** Handles {@code payload} received in {@code context}. */
    void handle(T payload, IPayloadContext context);
}
