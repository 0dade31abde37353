/*
 * Defines four server-to-client payloads for storm warning alerts, warning template updates, radar
 * polygon sync and radar removal, registers them with NeoForge, and gives server code static
 * helpers to send them. A send or broadcast helper builds a record, and that record's STREAM_CODEC
 * writes its fields in a fixed order. The receiving client reads them back in the same order and
 * runs the registered handler, which queues a call into ClientNetworkHandlers. Both sides register
 * the same four types and codecs, so encode and decode order must stay in step within each record.
 */
package dev.miretix.weatheraddon.network;

import dev.miretix.weatheraddon.WXMCWeatherAddon;
import dev.miretix.weatheraddon.client.ClientNetworkHandlers;
import dev.miretix.weatheraddon.warnings.AlertPolygon;
import dev.miretix.weatheraddon.warnings.WarningLevel;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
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
 * Central network handler for all warning/alert packets.
 * Uses the NeoForge PayloadRegistrar.
 */
public class WarningNetworkHandler {

    /**
     * Registers under the "wxmcweatheraddon" namespace. Both branches register identical types and
     * codecs; only the handlers differ. On a dedicated server the handlers are empty lambdas, so
     * no server branch references ClientNetworkHandlers.
     */
    @SubscribeEvent
    public static void onRegisterPayloads(RegisterPayloadHandlersEvent event) {
        // The version string is attached to every payload registered through this registrar, so
        // changing any wire layout below should go together with changing it.
        final PayloadRegistrar registrar = event.registrar("wxmcweatheraddon").versioned("1.0.0");

        // FMLEnvironment.dist describes the physical side, so a client running an integrated world
        // also takes this branch and gets the real handlers.
        if (FMLEnvironment.dist == Dist.CLIENT) {
            // Client-side: register with real handlers
            registrar.playToClient(WarningAlertPacket.TYPE, WarningAlertPacket.STREAM_CODEC,
                    WarningNetworkHandler::handleWarningAlertClient);
            registrar.playToClient(RadarPolygonSyncPacket.TYPE, RadarPolygonSyncPacket.STREAM_CODEC,
                    WarningNetworkHandler::handleRadarPolygonSyncClient);
            registrar.playToClient(WarningTemplateUpdatePacket.TYPE, WarningTemplateUpdatePacket.STREAM_CODEC,
                    WarningNetworkHandler::handleWarningTemplateUpdateClient);
            registrar.playToClient(RadarRemovedPacket.TYPE, RadarRemovedPacket.STREAM_CODEC,
                    WarningNetworkHandler::handleRadarRemovedClient);
        } else {
            // Server-side: register the same packet types with no-op handlers
            registrar.playToClient(WarningAlertPacket.TYPE, WarningAlertPacket.STREAM_CODEC,
                    (msg, ctx) -> {});
            registrar.playToClient(RadarPolygonSyncPacket.TYPE, RadarPolygonSyncPacket.STREAM_CODEC,
                    (msg, ctx) -> {});
            registrar.playToClient(WarningTemplateUpdatePacket.TYPE, WarningTemplateUpdatePacket.STREAM_CODEC,
                    (msg, ctx) -> {});
            registrar.playToClient(RadarRemovedPacket.TYPE, RadarRemovedPacket.STREAM_CODEC,
                    (msg, ctx) -> {});
        }

        // Logged once per registration event, after all four payloads are registered on either
        // side.
        WXMCWeatherAddon.LOGGER.info("Warning network packets registered");
    }

    // ---- Client-side handler methods (only loaded on client) ----

    @OnlyIn(Dist.CLIENT)
    private static void handleWarningAlertClient(WarningAlertPacket msg, IPayloadContext ctx) {
        // The nine record fields are unpacked in declaration order and passed through enqueueWork
        // on the payload context, instead of being handled inline.
        ctx.enqueueWork(() -> ClientNetworkHandlers.handleWarningAlert(msg.stormId(), msg.level(), msg.shortMessage(),
                msg.stormX(), msg.stormZ(), msg.direction(), msg.rawTemplate(), msg.warningColor(), msg.warningId()));
    }

    @OnlyIn(Dist.CLIENT)
    private static void handleRadarPolygonSyncClient(RadarPolygonSyncPacket msg, IPayloadContext ctx) {
        // The polygon list is the ArrayList built by RadarPolygonSyncPacket.decode, which is empty
        // when the server sent a null list.
        ctx.enqueueWork(() -> ClientNetworkHandlers.handleRadarPolygonSync(msg.radarPos(), msg.polygons()));
    }

    @OnlyIn(Dist.CLIENT)
    private static void handleWarningTemplateUpdateClient(WarningTemplateUpdatePacket msg, IPayloadContext ctx) {
        // Receives only the id and the new template text; no storm position or level travels with
        // it.
        ctx.enqueueWork(() -> ClientNetworkHandlers.handleWarningTemplateUpdate(msg.warningId(), msg.rawTemplate()));
    }

    @OnlyIn(Dist.CLIENT)
    private static void handleRadarRemovedClient(RadarRemovedPacket msg, IPayloadContext ctx) {
        // The client learns about a removed radar only by its block position.
        ctx.enqueueWork(() -> ClientNetworkHandlers.handleRadarRemoved(msg.radarPos()));
    }

    // ---- Server-side send methods ----

    public static void sendWarningAlert(ServerPlayer player, long stormId, WarningLevel level,
                                         String shortMessage, double stormX, double stormZ, String direction,
                                         String rawTemplate, int warningColor, String warningId) {
        // Full form that carries the template text, colour and warning id given by the caller.
        PacketDistributor.sendToPlayer(player,
                new WarningAlertPacket(stormId, level, shortMessage, stormX, stormZ, direction,
                        rawTemplate, warningColor, warningId));
    }

    /**
     * Short form that fills the last three fields with fixed values: an empty template, colour
     * 0xFFFFFF and an empty warning id.
     */
    public static void sendWarningAlert(ServerPlayer player, long stormId, WarningLevel level,
                                         String shortMessage, double stormX, double stormZ, String direction) {
        // Overload with empty template data
        PacketDistributor.sendToPlayer(player,
                new WarningAlertPacket(stormId, level, shortMessage, stormX, stormZ, direction,
                        "", 0xFFFFFF, ""));
    }

    /**
     * Sends to every connected player with the same fixed template, colour and id as the short
     * overload, so broadcasts cannot carry template data.
     */
    public static void broadcastWarningAlert(long stormId, WarningLevel level, String shortMessage,
                                              double stormX, double stormZ, String direction) {
        PacketDistributor.sendToAllPlayers(
                new WarningAlertPacket(stormId, level, shortMessage, stormX, stormZ, direction,
                        "", 0xFFFFFF, ""));
    }

    /**
     * Every player receives the whole polygon list for this radar position; a null list is written
     * as a count of 0.
     */
    public static void broadcastRadarPolygons(BlockPos radarPos, List<AlertPolygon> polygons) {
        PacketDistributor.sendToAllPlayers(
                new RadarPolygonSyncPacket(radarPos, polygons));
    }

    /** Send polygons to a specific player only. */
    public static void sendRadarPolygons(ServerPlayer player, BlockPos radarPos, List<AlertPolygon> polygons) {
        // Same packet as the broadcast, but delivered to a single player.
        PacketDistributor.sendToPlayer(player, new RadarPolygonSyncPacket(radarPos, polygons));
    }

    /** Notify a specific player that a warning template definition has changed. */
    public static void sendWarningTemplateUpdate(ServerPlayer player, String warningId, String rawTemplate) {
        // Goes to one player only; there is no broadcast variant for template changes.
        PacketDistributor.sendToPlayer(player, new WarningTemplateUpdatePacket(warningId, rawTemplate));
    }

    /** Broadcast to all players that a radar has been removed. */
    public static void broadcastRadarRemoved(BlockPos radarPos) {
        PacketDistributor.sendToAllPlayers(new RadarRemovedPacket(radarPos));
    }

    // ---- Packet types (CustomPacketPayload records) ----

    public record WarningAlertPacket(long stormId, WarningLevel level, String shortMessage,
                                      double stormX, double stormZ, String direction,
                                      String rawTemplate, int warningColor,
                                      String warningId) implements CustomPacketPayload {
        /**
         * The namespace and path form the identifier that matches this payload on both sides;
         * renaming either changes the wire id.
         */
        public static final CustomPacketPayload.Type<WarningAlertPacket> TYPE =
                new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("wxmcweatheraddon", "warning_alert"));
        /**
         * StreamCodec.of takes an encoder of (buffer, message) and a decoder of (buffer), and
         * delegates to the static methods below.
         */
        public static final StreamCodec<FriendlyByteBuf, WarningAlertPacket> STREAM_CODEC =
                StreamCodec.of((buf, msg) -> encode(buf, msg), buf -> decode(buf));

        @Override
        public CustomPacketPayload.Type<? extends CustomPacketPayload> type() { return TYPE; }

        /**
         * The write order is long, enum, string, double, double, string, string, int, string, and
         * decode must follow it exactly. writeEnum stores the constant's ordinal, so reordering
         * WarningLevel constants changes how existing values decode. A string longer than its
         * limit, for example a 300-character shortMessage against 256, makes the write throw.
         */
        public static void encode(FriendlyByteBuf buf, WarningAlertPacket msg) {
            buf.writeLong(msg.stormId);
            buf.writeEnum(msg.level);
            buf.writeUtf(msg.shortMessage, 256);
            buf.writeDouble(msg.stormX);
            buf.writeDouble(msg.stormZ);
            buf.writeUtf(msg.direction, 32);
            buf.writeUtf(msg.rawTemplate, 8192);
            buf.writeInt(msg.warningColor);
            buf.writeUtf(msg.warningId, 64);
        }

        /**
         * Java evaluates constructor arguments left to right, so these reads run in the order the
         * fields were written. Each readUtf limit matches the corresponding writeUtf limit.
         */
        public static WarningAlertPacket decode(FriendlyByteBuf buf) {
            return new WarningAlertPacket(
                    buf.readLong(), buf.readEnum(WarningLevel.class), buf.readUtf(256),
                    buf.readDouble(), buf.readDouble(), buf.readUtf(32),
                    buf.readUtf(8192), buf.readInt(), buf.readUtf(64));
        }
    }

    /** Sent to a specific player when a warning template definition changes. */
    public record WarningTemplateUpdatePacket(String warningId, String rawTemplate) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<WarningTemplateUpdatePacket> TYPE =
                new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("wxmcweatheraddon", "warning_template_update"));
        public static final StreamCodec<FriendlyByteBuf, WarningTemplateUpdatePacket> STREAM_CODEC =
                StreamCodec.of((buf, msg) -> encode(buf, msg), buf -> decode(buf));

        @Override
        public CustomPacketPayload.Type<? extends CustomPacketPayload> type() { return TYPE; }

        /**
         * The id is limited to 64 and the template to 8192, the same limits the alert packet uses
         * for these fields.
         */
        public static void encode(FriendlyByteBuf buf, WarningTemplateUpdatePacket msg) {
            buf.writeUtf(msg.warningId, 64);
            buf.writeUtf(msg.rawTemplate, 8192);
        }

        public static WarningTemplateUpdatePacket decode(FriendlyByteBuf buf) {
            // The two reads run left to right, id first, matching encode.
            return new WarningTemplateUpdatePacket(buf.readUtf(64), buf.readUtf(8192));
        }
    }

    public record RadarPolygonSyncPacket(BlockPos radarPos, List<AlertPolygon> polygons) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<RadarPolygonSyncPacket> TYPE =
                new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("wxmcweatheraddon", "radar_polygon_sync"));
        public static final StreamCodec<FriendlyByteBuf, RadarPolygonSyncPacket> STREAM_CODEC =
                StreamCodec.of((buf, msg) -> encode(buf, msg), buf -> decode(buf));

        @Override
        public CustomPacketPayload.Type<? extends CustomPacketPayload> type() { return TYPE; }

        /**
         * The layout is the block position, an int count, then 48 bytes per polygon (three 8-byte
         * values and six 4-byte values). For example, three polygons take 4 + 144 bytes after the
         * position.
         */
        public static void encode(FriendlyByteBuf buf, RadarPolygonSyncPacket msg) {
            buf.writeBlockPos(msg.radarPos);
            // A null list is sent as count 0 with no entries, so decode yields an empty list
            // rather than null.
            if (msg.polygons == null) {
                buf.writeInt(0);
                return;
            }
            buf.writeInt(msg.polygons.size());
            for (AlertPolygon p : msg.polygons) {
                // Reads AlertPolygon's fields directly in the order stormId, centerX, centerZ,
                // halfWidth, halfHeight, rotationDeg, level, stormType, stormStage.
                buf.writeLong(p.stormId);
                buf.writeDouble(p.centerX);
                buf.writeDouble(p.centerZ);
                buf.writeFloat(p.halfWidth);
                buf.writeFloat(p.halfHeight);
                buf.writeFloat(p.rotationDeg);
                buf.writeInt(p.level);
                buf.writeInt(p.stormType);
                buf.writeInt(p.stormStage);
            }
        }

        public static RadarPolygonSyncPacket decode(FriendlyByteBuf buf) {
            BlockPos pos = buf.readBlockPos();
            // The count is a plain 4-byte int read back exactly as encode wrote it, and it
            // pre-sizes the list.
            int count = buf.readInt();
            List<AlertPolygon> polygons = new ArrayList<>(count);
            for (int i = 0; i < count; i++) {
                // The nine reads run left to right in the written order, so the AlertPolygon
                // constructor must take its parameters in that same order.
                polygons.add(new AlertPolygon(
                        buf.readLong(), buf.readDouble(), buf.readDouble(),
                        buf.readFloat(), buf.readFloat(), buf.readFloat(),
                        buf.readInt(), buf.readInt(), buf.readInt()));
            }
            // The decoded list is a fresh ArrayList owned by this record and passed on to the
            // client handler.
            return new RadarPolygonSyncPacket(pos, polygons);
        }
    }

    /** Sent to all players when a radar has been removed. */
    public record RadarRemovedPacket(BlockPos radarPos) implements CustomPacketPayload {
        /**
         * The payload carries no data beyond the position, so clients identify the radar by its
         * coordinates alone.
         */
        public static final CustomPacketPayload.Type<RadarRemovedPacket> TYPE =
                new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("wxmcweatheraddon", "radar_removed"));
        public static final StreamCodec<FriendlyByteBuf, RadarRemovedPacket> STREAM_CODEC =
                StreamCodec.of((buf, msg) -> encode(buf, msg), buf -> decode(buf));

        @Override
        public CustomPacketPayload.Type<? extends CustomPacketPayload> type() { return TYPE; }

        public static void encode(FriendlyByteBuf buf, RadarRemovedPacket msg) {
            // writeBlockPos packs the position into a single long, and readBlockPos unpacks it in
            // decode.
            buf.writeBlockPos(msg.radarPos);
        }

        public static RadarRemovedPacket decode(FriendlyByteBuf buf) {
            return new RadarRemovedPacket(buf.readBlockPos());
        }
    }
}
