/*
 * Carries sounding profiles from server to clients. createPacket flattens a SoundingData and a
 * risk category into a SoundingSyncPacket, which is sent to one player or to all players. A null
 * SoundingData sends the empty SoundingClearPacket instead. On the client, registered handlers
 * queue work into ClientNetworkHandlers, and toSoundingData rebuilds a SoundingData from a
 * received packet. The sync format is four length-capped strings, a counted list of levels, nine
 * int indices, and a counted parcel trace; encode and decode must keep exactly this order.
 */
package dev.miretix.weatheraddon.network;

import dev.miretix.weatheraddon.Config;
import dev.miretix.weatheraddon.client.ClientNetworkHandlers;
import dev.miretix.weatheraddon.sounding.ServerSoundingManager;
import dev.miretix.weatheraddon.sounding.SoundingData;
import dev.miretix.weatheraddon.sounding.SoundingLevel;
import dev.miretix.weatheraddon.util.WXMCDebugLogger;

import java.util.ArrayList;
import java.util.List;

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
 * Handles networking for the sounding UI.
 * Syncs sounding data from server to clients for display.
 */
public class SoundingNetworkHandler {

    /**
     * Register sounding network packets.
     */
    @SubscribeEvent
    public static void onRegisterPayloads(RegisterPayloadHandlersEvent event) {
        // Uses the same namespace and version as the photo metadata handler, so a version change
        // here must be matched there for the connection check.
        PayloadRegistrar registrar = event.registrar("wxmcweatheraddon").versioned("1.0.0");

        // The @OnlyIn(CLIENT) handlers are stripped on a dedicated server, so they may only be
        // referenced in the client branch.
        if (FMLEnvironment.dist == Dist.CLIENT) {
            registrar.playToClient(
                    SoundingSyncPacket.TYPE,
                    SoundingSyncPacket.STREAM_CODEC,
                    SoundingNetworkHandler::handleSoundingSyncClient
            );
            registrar.playToClient(
                    SoundingClearPacket.TYPE,
                    SoundingClearPacket.STREAM_CODEC,
                    SoundingNetworkHandler::handleSoundingClearClient
            );
        } else {
            // Registering no-op handlers on the server still records the type and codec that the
            // server needs to send these packets.
            registrar.playToClient(
                    SoundingSyncPacket.TYPE,
                    SoundingSyncPacket.STREAM_CODEC,
                    (packet, context) -> {}
            );
            registrar.playToClient(
                    SoundingClearPacket.TYPE,
                    SoundingClearPacket.STREAM_CODEC,
                    (packet, context) -> {}
            );
        }

        WXMCDebugLogger.info("[SOUNDING NET] Sounding network packets registered");
    }

    @OnlyIn(Dist.CLIENT)
    private static void handleSoundingSyncClient(SoundingSyncPacket packet, IPayloadContext context) {
        // enqueueWork moves the update from the network thread onto the main client thread.
        context.enqueueWork(() -> {
            ClientNetworkHandlers.handleSoundingSync(packet);
        });
    }

    @OnlyIn(Dist.CLIENT)
    private static void handleSoundingClearClient(SoundingClearPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            // The clear packet has no fields, so nothing is passed on.
            ClientNetworkHandlers.handleSoundingClear();
        });
    }

    /**
     * Create a SoundingSyncPacket from sounding data and risk level.
     */
    private static SoundingSyncPacket createPacket(SoundingData data, ServerSoundingManager.RiskCategory riskCategory) {
        // The level fields are primitive floats, so null wind values become 0f. Whether wind is
        // sent at all is decided separately by hasWindData, which is what the client checks.
        List<SoundingSyncPacket.LevelData> packetLevels = new ArrayList<>();

        for (var level : data.getLevels()) {
            packetLevels.add(new SoundingSyncPacket.LevelData(
                    level.getHeightM(),
                    level.getTemperatureC(),
                    level.getDewpointC(),
                    level.getPressureMb(),
                    level.getWindDirectionDeg() != null ? level.getWindDirectionDeg() : 0f,
                    level.getWindSpeedKts() != null ? level.getWindSpeedKts() : 0f,
                    level.hasWindData()
            ));
        }

        // These stay 0 when the data has no indices, so the client cannot tell missing indices
        // from indices that really are zero.
        int rmDir = 0, rmSpd = 0, lmDir = 0, lmSpd = 0, mwDir = 0, mwSpd = 0;
        int lclMb = 0, lfcMb = 0, elMb = 0;
        var indices = data.getIndices();
        if (indices != null) {
            rmDir = indices.getRMDirection();
            rmSpd = indices.getRMSpeed();
            lmDir = indices.getLMDirection();
            lmSpd = indices.getLMSpeed();
            mwDir = indices.getMWDirection();
            mwSpd = indices.getMWSpeed();
            lclMb = indices.getLCLPressure();
            lfcMb = indices.getLFCPressure();
            elMb = indices.getELPressure();
        }

        List<SoundingSyncPacket.ParcelPoint> parcelPoints = new ArrayList<>();
        // A null trace is sent as an empty list.
        if (data.getParcelTrace() != null) {
            for (var p : data.getParcelTrace()) {
                parcelPoints.add(new SoundingSyncPacket.ParcelPoint(p.getPressure(), p.getTemperature()));
            }
        }

        // Fallbacks keep the strings non-null for writeUtf and within their caps: "UNKNOWN" (7 ≤
        // 32), "Unknown Station" (15 ≤ 128), "TSTM" (4 ≤ 16). A folder name longer than 16 chars
        // would make encoding fail.
        return new SoundingSyncPacket(
                data.getStationId() != null ? data.getStationId() : "UNKNOWN",
                data.getStationName() != null ? data.getStationName() : "Unknown Station",
                data.getTimestamp() != null ? data.getTimestamp() : "",
                riskCategory != null ? riskCategory.getFolderName() : "TSTM",
                packetLevels,
                rmDir, rmSpd, lmDir, lmSpd, mwDir, mwSpd,
                lclMb, lfcMb, elMb,
                parcelPoints
        );
    }

    /**
     * Send a sounding sync packet to a specific player, or a clear packet if there is no data.
     */
    public static void sendSounding(ServerPlayer player, SoundingData data, ServerSoundingManager.RiskCategory riskCategory) {
        // A null SoundingData means there is nothing to show, so the player's display is cleared
        // instead of being left stale.
        if (data == null) {
            PacketDistributor.sendToPlayer(player, new SoundingClearPacket());
            return;
        }

        SoundingSyncPacket packet = createPacket(data, riskCategory);
        PacketDistributor.sendToPlayer(player, packet);

        // Per-player sends log only in debug mode, while broadcastSounding logs at info every
        // time.
        if (Config.isDebugMode()) {
            WXMCDebugLogger.debug("[SOUNDING NET] Sent sounding to {}: {} ({}) - {} levels",
                    player.getName().getString(),
                    data.getStationId(),
                    packet.riskCategory(),
                    data.getLevelCount());
        }
    }

    /**
     * Broadcast sounding data to all players on the server.
     */
    public static void broadcastSounding(SoundingData data, ServerSoundingManager.RiskCategory riskCategory) {
        if (data == null) {
            PacketDistributor.sendToAllPlayers(new SoundingClearPacket());
            return;
        }

        SoundingSyncPacket packet = createPacket(data, riskCategory);
        PacketDistributor.sendToAllPlayers(packet);

        WXMCDebugLogger.info("[SOUNDING NET] Broadcast sounding to all players: {} ({}) - {} levels",
                data.getStationId(),
                packet.riskCategory(),
                data.getLevelCount());
    }

    /**
     * Broadcast a clear packet to all players.
     */
    public static void broadcastClear() {
        // Has the same effect as broadcastSounding with null data, without needing a risk
        // category.
        PacketDistributor.sendToAllPlayers(new SoundingClearPacket());
    }

    /**
     * Packet to clear sounding display.
     */
    public record SoundingClearPacket() implements CustomPacketPayload {

        /**
         * Its own id lets the client tell a clear from a sync even though the body is empty.
         */
        public static final Type<SoundingClearPacket> TYPE =
                new Type<>(ResourceLocation.fromNamespaceAndPath("wxmcweatheraddon", "sounding_clear"));

        public static final StreamCodec<FriendlyByteBuf, SoundingClearPacket> STREAM_CODEC = StreamCodec.of(
                SoundingClearPacket::encode,
                SoundingClearPacket::decode
        );

        /**
         * The body is zero bytes, and decode reads nothing back.
         */
        public static void encode(FriendlyByteBuf buf, SoundingClearPacket packet) {
            // Empty packet - no data needed
        }

        public static SoundingClearPacket decode(FriendlyByteBuf buf) {
            return new SoundingClearPacket();
        }

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /**
     * Packet containing full sounding data to sync to client.
     */
    public record SoundingSyncPacket(
            String stationId,
            String stationName,
            String timestamp,
            String riskCategory,
            List<LevelData> levels,
            // Indices
            int rmDir, int rmSpd,
            int lmDir, int lmSpd,
            int mwDir, int mwSpd,
            int lclMb, int lfcMb, int elMb,
            // Parcel trace
            List<ParcelPoint> parcelTrace
    ) implements CustomPacketPayload {

        public static final Type<SoundingSyncPacket> TYPE =
                new Type<>(ResourceLocation.fromNamespaceAndPath("wxmcweatheraddon", "sounding_sync"));

        public static final StreamCodec<FriendlyByteBuf, SoundingSyncPacket> STREAM_CODEC = StreamCodec.of(
                SoundingSyncPacket::encode,
                SoundingSyncPacket::decode
        );

        public static void encode(FriendlyByteBuf buf, SoundingSyncPacket packet) {
            // writeUtf throws if a string exceeds its cap, and decode must read with the same caps
            // of 32, 128, 64 and 16 in the same order.
            buf.writeUtf(packet.stationId, 32);
            buf.writeUtf(packet.stationName, 128);
            buf.writeUtf(packet.timestamp, 64);
            buf.writeUtf(packet.riskCategory, 16);

            // Levels
            buf.writeInt(packet.levels.size());
            // The level count, a 4-byte int written just above, tells decode how many LevelData
            // bodies to read.
            for (LevelData lvl : packet.levels) {
                LevelData.encode(buf, lvl);
            }

            // Indices
            buf.writeInt(packet.rmDir);
            // The nine index ints follow the levels in fixed order (rm, lm and mw direction and
            // speed, then lcl, lfc and el pressure), taking 36 bytes; decode reads them in this
            // same order.
            buf.writeInt(packet.rmSpd);
            buf.writeInt(packet.lmDir);
            buf.writeInt(packet.lmSpd);
            buf.writeInt(packet.mwDir);
            buf.writeInt(packet.mwSpd);
            buf.writeInt(packet.lclMb);
            buf.writeInt(packet.lfcMb);
            buf.writeInt(packet.elMb);

            // Parcel trace
            buf.writeInt(packet.parcelTrace != null ? packet.parcelTrace.size() : 0);
            // A null trace is written as count 0 with no points, so decode returns an empty list
            // rather than null.
            if (packet.parcelTrace != null) {
                for (ParcelPoint pp : packet.parcelTrace) {
                    ParcelPoint.encode(buf, pp);
                }
            }
        }

        /**
         * Each read here mirrors a write in encode; any mismatch in order or caps would misread
         * every field after it.
         */
        public static SoundingSyncPacket decode(FriendlyByteBuf buf) {
            String stationId = buf.readUtf(32);
            String stationName = buf.readUtf(128);
            String timestamp = buf.readUtf(64);
            String riskCategory = buf.readUtf(16);

            // Levels
            int levelCount = buf.readInt();
            // The capacity comes from the count read off the wire.
            List<LevelData> levels = new ArrayList<>(levelCount);
            for (int i = 0; i < levelCount; i++) {
                levels.add(LevelData.decode(buf));
            }

            // Indices
            int rmDir = buf.readInt();
            int rmSpd = buf.readInt();
            int lmDir = buf.readInt();
            int lmSpd = buf.readInt();
            int mwDir = buf.readInt();
            int mwSpd = buf.readInt();
            int lclMb = buf.readInt();
            int lfcMb = buf.readInt();
            int elMb = buf.readInt();

            // Parcel trace
            int parcelCount = buf.readInt();
            // parcelTrace is always non-null after decode, even when the count is 0.
            List<ParcelPoint> parcelTrace = new ArrayList<>(parcelCount);
            for (int i = 0; i < parcelCount; i++) {
                parcelTrace.add(ParcelPoint.decode(buf));
            }

            return new SoundingSyncPacket(stationId, stationName, timestamp, riskCategory,
                    levels, rmDir, rmSpd, lmDir, lmSpd, mwDir, mwSpd,
                    lclMb, lfcMb, elMb, parcelTrace);
        }

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }

        /**
         * Convert this packet to a SoundingData object for client-side rendering.
         */
        public SoundingData toSoundingData() {
            // hasWind selects the constructor, so the 0f wind values decoded for windless levels
            // are never passed on to SoundingLevel.
            List<SoundingLevel> soundingLevels = new ArrayList<>(levels.size());
            for (LevelData ld : levels) {
                if (ld.hasWind) {
                    soundingLevels.add(new SoundingLevel(
                            ld.heightM,
                            ld.temperatureC,
                            ld.dewpointC,
                            ld.pressureMb,
                            Float.valueOf(ld.windDirectionDeg),
                            Float.valueOf(ld.windSpeedKts)
                    ));
                } else {
                    soundingLevels.add(new SoundingLevel(
                            ld.heightM,
                            ld.temperatureC,
                            ld.dewpointC,
                            ld.pressureMb
                    ));
                }
            }

            // Build indices
            SoundingData.Indices indices = new SoundingData.Indices();
            // Indices are always built, so a packet sent without server indices yields zero values
            // here rather than null indices.
            indices.setRMDirection(rmDir);
            indices.setRMSpeed(rmSpd);
            indices.setLMDirection(lmDir);
            indices.setLMSpeed(lmSpd);
            indices.setMWDirection(mwDir);
            indices.setMWSpeed(mwSpd);
            indices.setLCLPressure(lclMb);
            indices.setLFCPressure(lfcMb);
            indices.setELPressure(elMb);

            // Build parcel trace
            List<SoundingData.ParcelTracePoint> trace = new ArrayList<>();
            // A decoded packet always has a list here; the check matters only for packets built
            // directly with a null trace.
            if (parcelTrace != null) {
                for (ParcelPoint pp : parcelTrace) {
                    // ParcelTracePoint(pressure, temperature, label)
                    trace.add(new SoundingData.ParcelTracePoint(pp.pressureMb, pp.temperatureC, "network"));
                }
            }

            // The timestamp and riskCategory stay on the packet and are not passed into the
            // SoundingData.
            return new SoundingData(stationId, stationName, soundingLevels, indices, trace);
        }

        /**
         * Individual level data for serialization.
         */
        public record LevelData(
                float heightM,
                float temperatureC,
                float dewpointC,
                float pressureMb,
                float windDirectionDeg,
                float windSpeedKts,
                boolean hasWind
        ) {
            /**
             * With no wind a level takes 17 bytes (four floats plus one boolean); with wind it
             * takes 25, because the two wind floats are written only when hasWind is true.
             */
            public static void encode(FriendlyByteBuf buf, LevelData ld) {
                buf.writeFloat(ld.heightM);
                buf.writeFloat(ld.temperatureC);
                buf.writeFloat(ld.dewpointC);
                buf.writeFloat(ld.pressureMb);
                buf.writeBoolean(ld.hasWind);
                if (ld.hasWind) {
                    buf.writeFloat(ld.windDirectionDeg);
                    buf.writeFloat(ld.windSpeedKts);
                }
            }

            /**
             * The boolean decides whether two more floats follow; a windless level gets 0f for
             * both wind fields.
             */
            public static LevelData decode(FriendlyByteBuf buf) {
                float heightM = buf.readFloat();
                float temp = buf.readFloat();
                float dew = buf.readFloat();
                float pres = buf.readFloat();
                boolean hasWind = buf.readBoolean();
                float windDir = 0f;
                float windSpd = 0f;
                if (hasWind) {
                    windDir = buf.readFloat();
                    windSpd = buf.readFloat();
                }
                return new LevelData(heightM, temp, dew, pres, windDir, windSpd, hasWind);
            }
        }

        /**
         * Parcel trace point for serialization.
         */
        public record ParcelPoint(float pressureMb, float temperatureC) {
            /**
             * Each point is 8 bytes: pressure, then temperature.
             */
            public static void encode(FriendlyByteBuf buf, ParcelPoint pp) {
                buf.writeFloat(pp.pressureMb);
                buf.writeFloat(pp.temperatureC);
            }

            public static ParcelPoint decode(FriendlyByteBuf buf) {
                return new ParcelPoint(buf.readFloat(), buf.readFloat());
            }
        }
    }
}
