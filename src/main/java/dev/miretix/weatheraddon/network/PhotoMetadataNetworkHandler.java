/*
 * Defines two server-to-client payloads that carry photo metadata (photo id, photographer, x and
 * z) and sends them. One entry goes to every player through broadcastPhotoMetadata, or the whole
 * stored map goes to a single player through syncAllMetadataToPlayer. onRegisterPayloads registers
 * both payload types with the same codecs on either side. Only the client dist attaches handlers,
 * which queue work into ClientNetworkHandlers. The single and bulk formats share one entry layout:
 * id (at most 128 chars), photographer (at most 64), then x and z as 4-byte ints.
 */
package dev.miretix.weatheraddon.network;

import dev.miretix.weatheraddon.client.ClientNetworkHandlers;
import dev.miretix.weatheraddon.compat.PhotoMetadataStorage;
import dev.miretix.weatheraddon.util.WXMCDebugLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * Handles networking for photo metadata broadcast.
 * Syncs photo locations and photographers to all clients.
 */
public class PhotoMetadataNetworkHandler {

    /**
     * Register photo metadata network packets.
     */
    @SubscribeEvent
    public static void onRegisterPayloads(RegisterPayloadHandlersEvent event) {
        // The namespace and version string are also used by the sounding handler; NeoForge checks
        // the version when a client connects, so both sides must register the same one.
        PayloadRegistrar registrar = event.registrar("wxmcweatheraddon").versioned("1.0.0");

        // The client handler methods are @OnlyIn(CLIENT) and are stripped on a dedicated server,
        // so they may only be referenced inside this branch.
        if (FMLEnvironment.dist == Dist.CLIENT) {
            registrar.playToClient(
                    PhotoMetadataSyncPacket.TYPE,
                    PhotoMetadataSyncPacket.STREAM_CODEC,
                    PhotoMetadataNetworkHandler::handlePhotoMetadataSyncClient
            );
            registrar.playToClient(
                    PhotoMetadataBulkSyncPacket.TYPE,
                    PhotoMetadataBulkSyncPacket.STREAM_CODEC,
                    PhotoMetadataNetworkHandler::handlePhotoMetadataBulkSyncClient
            );
        } else {
            // The server still registers the type and codec so it can encode and send these
            // packets; since they are playToClient, the no-op handler never receives anything.
            registrar.playToClient(
                    PhotoMetadataSyncPacket.TYPE,
                    PhotoMetadataSyncPacket.STREAM_CODEC,
                    (packet, context) -> {}
            );
            registrar.playToClient(
                    PhotoMetadataBulkSyncPacket.TYPE,
                    PhotoMetadataBulkSyncPacket.STREAM_CODEC,
                    (packet, context) -> {}
            );
        }

        WXMCDebugLogger.info("[PHOTO META NET] Photo metadata network packets registered");
    }

    @OnlyIn(Dist.CLIENT)
    private static void handlePhotoMetadataSyncClient(PhotoMetadataSyncPacket packet, IPayloadContext context) {
        // enqueueWork runs the update on the main client thread instead of the network thread that
        // decoded the packet.
        context.enqueueWork(() -> {
            ClientNetworkHandlers.handlePhotoMetadataSync(packet);
        });
    }

    @OnlyIn(Dist.CLIENT)
    private static void handlePhotoMetadataBulkSyncClient(PhotoMetadataBulkSyncPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            ClientNetworkHandlers.handlePhotoMetadataBulkSync(packet);
        });
    }

    /**
     * Broadcast a single photo metadata to all players.
     */
    public static void broadcastPhotoMetadata(String photoId, String photographer, int x, int z) {
        // writeUtf throws if photoId exceeds 128 chars or photographer exceeds 64, so callers must
        // stay within those limits.
        var packet = new PhotoMetadataSyncPacket(photoId, photographer, x, z);
        PacketDistributor.sendToAllPlayers(packet);
        WXMCDebugLogger.debug("[PHOTO META NET] Broadcast photo metadata: {} by {} at ({}, {})",
                photoId, photographer, x, z);
    }

    /**
     * Sync all current photo metadata to a specific player.
     */
    public static void syncAllMetadataToPlayer(ServerPlayer player) {
        // Map keys are the photo ids; each key becomes the entry's photoId.
        Map<String, PhotoMetadataStorage.PhotoMetadata> allMetadata = PhotoMetadataStorage.getAllMetadata();

        // With nothing stored, no packet is sent at all, so the player's client keeps whatever
        // metadata it already has.
        if (allMetadata.isEmpty()) {
            WXMCDebugLogger.debug("[PHOTO META NET] No photo metadata to sync to {}", player.getName().getString());
            return;
        }

        // Everything goes into one packet regardless of size; for example, three stored photos
        // produce one bulk packet with count 3 followed by three entries.
        List<PhotoMetadataBulkSyncPacket.PhotoMetadataEntry> entries = new ArrayList<>();
        for (var entry : allMetadata.entrySet()) {
            var meta = entry.getValue();
            entries.add(new PhotoMetadataBulkSyncPacket.PhotoMetadataEntry(
                    entry.getKey(),
                    meta.getPhotographer(),
                    meta.getX(),
                    meta.getZ()
            ));
        }

        var packet = new PhotoMetadataBulkSyncPacket(entries);
        PacketDistributor.sendToPlayer(player, packet);
        WXMCDebugLogger.info("[PHOTO META NET] Synced {} photo metadata entries to {}",
                entries.size(), player.getName().getString());
    }

    /**
     * Single photo metadata sync packet (server-to-all-clients broadcast).
     */
    public record PhotoMetadataSyncPacket(
            String photoId,
            String photographer,
            int x,
            int z
    ) implements CustomPacketPayload {

        /**
         * This id is how the receiving side matches the payload to its registered codec and
         * handler, so it must not change on one side alone.
         */
        public static final Type<PhotoMetadataSyncPacket> TYPE =
                new Type<>(ResourceLocation.fromNamespaceAndPath("wxmcweatheraddon", "photo_metadata_sync"));

        public static final StreamCodec<FriendlyByteBuf, PhotoMetadataSyncPacket> STREAM_CODEC = StreamCodec.of(
                PhotoMetadataSyncPacket::encode,
                PhotoMetadataSyncPacket::decode
        );

        /**
         * Field order here defines the wire layout and must match decode exactly.
         */
        public static void encode(FriendlyByteBuf buf, PhotoMetadataSyncPacket packet) {
            buf.writeUtf(packet.photoId, 128);
            buf.writeUtf(packet.photographer, 64);
            buf.writeInt(packet.x);
            buf.writeInt(packet.z);
        }

        /**
         * Reads with the same length caps as encode; a longer incoming string makes readUtf throw.
         */
        public static PhotoMetadataSyncPacket decode(FriendlyByteBuf buf) {
            String photoId = buf.readUtf(128);
            String photographer = buf.readUtf(64);
            int x = buf.readInt();
            int z = buf.readInt();
            return new PhotoMetadataSyncPacket(photoId, photographer, x, z);
        }

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /**
     * Bulk photo metadata sync packet (server-to-one-client).
     */
    public record PhotoMetadataBulkSyncPacket(
            List<PhotoMetadataEntry> entries
    ) implements CustomPacketPayload {

        public static final Type<PhotoMetadataBulkSyncPacket> TYPE =
                new Type<>(ResourceLocation.fromNamespaceAndPath("wxmcweatheraddon", "photo_metadata_bulk_sync"));

        public static final StreamCodec<FriendlyByteBuf, PhotoMetadataBulkSyncPacket> STREAM_CODEC = StreamCodec.of(
                PhotoMetadataBulkSyncPacket::encode,
                PhotoMetadataBulkSyncPacket::decode
        );

        public static void encode(FriendlyByteBuf buf, PhotoMetadataBulkSyncPacket packet) {
            // A 4-byte count comes first so decode knows how many entries follow; two entries
            // occupy 4 bytes plus two entry bodies.
            buf.writeInt(packet.entries.size());
            for (PhotoMetadataEntry entry : packet.entries) {
                PhotoMetadataEntry.encode(buf, entry);
            }
        }

        public static PhotoMetadataBulkSyncPacket decode(FriendlyByteBuf buf) {
            // The count is taken from the buffer as is and also used as the list's initial
            // capacity.
            int count = buf.readInt();
            List<PhotoMetadataEntry> entries = new ArrayList<>(count);
            for (int i = 0; i < count; i++) {
                entries.add(PhotoMetadataEntry.decode(buf));
            }
            return new PhotoMetadataBulkSyncPacket(entries);
        }

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }

        /**
         * Uses the same layout and caps as PhotoMetadataSyncPacket, so a single entry and a bulk
         * entry encode identically.
         */
        public record PhotoMetadataEntry(String photoId, String photographer, int x, int z) {
            public static void encode(FriendlyByteBuf buf, PhotoMetadataEntry entry) {
                buf.writeUtf(entry.photoId, 128);
                buf.writeUtf(entry.photographer, 64);
                buf.writeInt(entry.x);
                buf.writeInt(entry.z);
            }

            public static PhotoMetadataEntry decode(FriendlyByteBuf buf) {
                return new PhotoMetadataEntry(buf.readUtf(128), buf.readUtf(64), buf.readInt(), buf.readInt());
            }
        }
    }
}
