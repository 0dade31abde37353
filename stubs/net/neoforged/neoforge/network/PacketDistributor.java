// Stand-in for NeoForge's net.neoforged.neoforge.network.PacketDistributor (plain, for this mod's build and launcher).
package net.neoforged.neoforge.network;

import java.util.concurrent.CompletableFuture;

import io.netty.buffer.Unpooled;

import net.minecraft.client.Minecraft;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Sends payloads between the integrated server and the one local client in this process: each
 * payload is encoded with its registered codec, decoded again and handed to the registered handler.
 */
public class PacketDistributor {
    private static final Logger LOGGER = LoggerFactory.getLogger(PacketDistributor.class);

    /** Handler context; work runs at once, as client and server share the one game thread. */
    private record Context(Player player) implements IPayloadContext {
        @Override
        public CompletableFuture<Void> enqueueWork(Runnable task) {
            try {
                task.run();
                return CompletableFuture.completedFuture(null);
            } catch (RuntimeException e) {
                LOGGER.error("Payload work failed", e);
                return CompletableFuture.failedFuture(e);
            }
        }
    }

    /** Sends to one player's client (delivered when that player is the local client's player). */
    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        Player local = Minecraft.getInstance().player;
        // Players other than the local client's player get nothing here, unlike NeoForge, which
        // sends the payload over that player's own connection.
        if (local != null && local.getUUID().equals(player.getUUID())) {
            deliver(PayloadRegistrar.toClient(payload.type()), payload, local);
        }
    }

    /** Sends to every player on the running server. */
    public static void sendToAllPlayers(CustomPacketPayload payload) {
        for (ServerPlayer player : ServerLifecycleHooks.getCurrentServer().getPlayerList().getPlayers()) {
            sendToPlayer(player, payload);
        }
    }

    /** Sends from the local client to the server, as its ServerPlayer. */
    public static void sendToServer(CustomPacketPayload payload) {
        Player local = Minecraft.getInstance().player;
        ServerPlayer sender = ServerLifecycleHooks.getCurrentServer().getPlayerList().getPlayer(local.getUUID());
        deliver(PayloadRegistrar.toServer(payload.type()), payload, sender);
    }

    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> void deliver(PayloadRegistrar.Registration<T> registration,
            CustomPacketPayload payload, Player receiver) {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), server.registryAccess());
        registration.codec().encode(buf, (T) payload);
        T copy = registration.codec().decode(buf);
        registration.handler().handle(copy, new Context(receiver));
    }
}
