// Stand-in for NeoForge's net.neoforged.neoforge.network.handling.IPayloadContext (plain, for this mod's build and launcher).
package net.neoforged.neoforge.network.handling;

import java.util.concurrent.CompletableFuture;

import net.minecraft.world.entity.player.Player;

/**
 * What a payload handler knows about the payload's arrival.
 */
public interface IPayloadContext {
    /** The receiving client's player (to-client) or the sending ServerPlayer (to-server). */
    Player player();

    /** Runs {@code task} on the game thread. */
    CompletableFuture<Void> enqueueWork(Runnable task);
}
