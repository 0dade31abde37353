/*
 * Defines the custom network payloads for submitting, reviewing, listing and moderating tornado
 * damage assessments, and registers how each one is encoded and handled. Clients send four kinds
 * of server-bound packets. The server checks them on its main thread, reads or changes the
 * TornadoDatabase for that server, and answers with a SubmissionResultPacket or a
 * DatabaseEntriesPacket. Client-bound handlers pass decoded data to ClientNetworkHandlers, also on
 * the main thread. Each record pairs a Type id with a StreamCodec whose decode reads fields in
 * exactly the order encode writes them, so any layout change must touch both sides together.
 */
package dev.miretix.weatheraddon.network;

import dev.miretix.weatheraddon.WXMCWeatherAddon;
import dev.miretix.weatheraddon.client.ClientNetworkHandlers;
import dev.miretix.weatheraddon.data.SubmissionReview;
import dev.miretix.weatheraddon.data.TornadoDatabase;
import dev.miretix.weatheraddon.data.TornadoEntry;
import dev.miretix.weatheraddon.data.TornadoRating;

import java.util.List;
import java.util.UUID;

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
 * Holds no instance state: every member is static or a nested record. The registration method must
 * have run before any of these payloads can be sent or received.
 */
public class DamageAssessmentNetworkHandler {

    /**
     * Registers four server-bound and three client-bound payloads under one versioned registrar.
     * Client-bound types are registered on both physical sides because the server still needs
     * their codecs to encode outgoing packets, while only the client needs real handlers.
     */
    @SubscribeEvent
    public static void onRegisterPayloads(RegisterPayloadHandlersEvent event) {
        // The version string applies to every payload registered through this registrar, and
        // NeoForge compares it with the peer's registration for the same namespace when the two
        // ends connect.
        final PayloadRegistrar registrar = event.registrar("wxmcweatheraddon")
            .versioned("1.3.0");

        // Server-bound packets (client -> server)
        registrar.playToServer(
            SubmitAssessmentPacket.TYPE,
            SubmitAssessmentPacket.STREAM_CODEC,
            DamageAssessmentNetworkHandler::handleSubmitAssessment
        );

        // Carries no data; the handler replies with the whole database.
        registrar.playToServer(
            RequestDatabasePacket.TYPE,
            RequestDatabasePacket.STREAM_CODEC,
            DamageAssessmentNetworkHandler::handleRequestDatabase
        );

        // The isAdmin field of this packet is only a request; handleSubmitReview checks
        // permissions itself.
        registrar.playToServer(
            SubmitReviewPacket.TYPE,
            SubmitReviewPacket.STREAM_CODEC,
            DamageAssessmentNetworkHandler::handleSubmitReview
        );
        
        // Registration grants no rights; the permission check happens inside handleAdminAction for
        // every packet.
        registrar.playToServer(
            AdminActionPacket.TYPE,
            AdminActionPacket.STREAM_CODEC,
            DamageAssessmentNetworkHandler::handleAdminAction
        );

        // Client-bound packets (server -> client)
        // For client: deserialize and handle
        // For server: register no-op handlers (won't actually be used)
        if (FMLEnvironment.dist == Dist.CLIENT) {
            // The method references to the @OnlyIn(Dist.CLIENT) handlers stay inside this branch
            // because those methods are absent on a dedicated server.
            registrar.playToClient(
                DatabaseEntriesPacket.TYPE,
                DatabaseEntriesPacket.STREAM_CODEC,
                DamageAssessmentNetworkHandler::handleDatabaseEntriesClient
            );

            registrar.playToClient(
                SubmissionResultPacket.TYPE,
                SubmissionResultPacket.STREAM_CODEC,
                DamageAssessmentNetworkHandler::handleSubmissionResultClient
            );

            registrar.playToClient(
                OpenAssessmentGuiPacket.TYPE,
                OpenAssessmentGuiPacket.STREAM_CODEC,
                DamageAssessmentNetworkHandler::handleOpenGuiClient
            );
        } else {
            // Server: register codec only, no-op handler
            registrar.playToClient(
                DatabaseEntriesPacket.TYPE,
                DatabaseEntriesPacket.STREAM_CODEC,
                (payload, context) -> {}
            );

            // The empty lambdas only satisfy the registration API; a dedicated server sends these
            // packet types but never handles them.
            registrar.playToClient(
                SubmissionResultPacket.TYPE,
                SubmissionResultPacket.STREAM_CODEC,
                (payload, context) -> {}
            );

            registrar.playToClient(
                OpenAssessmentGuiPacket.TYPE,
                OpenAssessmentGuiPacket.STREAM_CODEC,
                (payload, context) -> {}
            );
        }

        WXMCWeatherAddon.LOGGER.info("Damage assessment network packets registered (v1.3.0 with admin actions)");
    }

    // Client-side handlers - only called on physical client
    @OnlyIn(Dist.CLIENT)
    private static void handleDatabaseEntriesClient(DatabaseEntriesPacket packet, IPayloadContext context) {
        // enqueueWork moves the call off the network thread onto the client main thread, where GUI
        // state can be touched.
        context.enqueueWork(() -> {
            // isAdmin comes straight from the packet; it is true only when the server built the
            // packet through sendDatabaseEntriesAdmin.
            ClientNetworkHandlers.handleDatabaseEntries(packet.entries(), packet.isAdmin());
        });
    }

    @OnlyIn(Dist.CLIENT)
    private static void handleSubmissionResultClient(SubmissionResultPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            ClientNetworkHandlers.handleSubmissionResult(packet.success(), packet.message());
        });
    }

    @OnlyIn(Dist.CLIENT)
    private static void handleOpenGuiClient(OpenAssessmentGuiPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            ClientNetworkHandlers.handleOpenAssessmentGui();
        });
    }

    // Server-side handlers
    private static void handleSubmitAssessment(SubmitAssessmentPacket packet, IPayloadContext context) {
        // Runs on the server main thread, so database and player state change in step with the
        // game tick; context.player() is a ServerPlayer because the payload is play-to-server. A
        // fresh random UUID becomes the entry id. Text fields are trimmed, and a null windspeed or
        // null notes are stored as empty strings. The server clock sets the timestamp, the photo
        // list is copied into an unmodifiable list, and the review list starts empty.
        context.enqueueWork(() -> {
            ServerPlayer player = (ServerPlayer) context.player();
            
            // Validate
            if (packet.eventId() == null || packet.eventId().isBlank()) {
                // A rejected submission gets success=false and returns before anything is stored,
                // so the database only receives entries that passed both checks.
                PacketDistributor.sendToPlayer(player,
                    new SubmissionResultPacket(false, "Event ID is required."));
                return;
            }

            // Validate photo count (at least 3 required; waived without Exposure, as the form does)
            if (dev.miretix.weatheraddon.compat.ExposureCompat.isExposureLoaded() && packet.photoIds().size() < 3) {
                // The photo minimum applies only when the Exposure compat reports loaded; without
                // it, a submission with zero photos passes. Example: with Exposure loaded, 2 photo
                // ids get the failure reply, while 3 ids go on to be stored.
                PacketDistributor.sendToPlayer(player,
                    new SubmissionResultPacket(false, "At least 3 photos are required."));
                return;
            }

            // Create entry
            TornadoEntry entry = new TornadoEntry(
                UUID.randomUUID(),
                packet.eventId().trim(),
                packet.rating(),
                packet.windspeedEst() != null ? packet.windspeedEst().trim() : "",
                packet.coordX(),
                packet.coordZ(),
                packet.notes() != null ? packet.notes().trim() : "",
                player.getUUID(),
                player.getName().getString(),
                System.currentTimeMillis(),
                java.util.Collections.unmodifiableList(new java.util.ArrayList<>(packet.photoIds())),
                java.util.Collections.emptyList() // No reviews initially
            );

            // Add to database
            TornadoDatabase.getOrCreate(player.getServer()).addEntry(entry);

            // Send success
            PacketDistributor.sendToPlayer(player,
                new SubmissionResultPacket(true, "Assessment submitted successfully with " + packet.photoIds().size() + " photos!"));

            // Logging and the Bukkit bridge call after it happen only once the entry is stored and
            // the player has been told. The log uses the raw eventId from the packet. The bridge
            // gets the stored entry's id, its rating as both constant name and ordinal, and its
            // coordinates.
            WXMCWeatherAddon.LOGGER.info("Player {} submitted tornado assessment: {} ({}) with {} photos",
                    player.getName().getString(), packet.eventId(), packet.rating().getDisplayName(), packet.photoIds().size());
            
            // Fire Bukkit API event
            dev.miretix.weatheraddon.compat.BukkitEventBridge.fireTornadoAssessed(
                player,
                entry.entryId(),
                entry.rating().name(),
                entry.rating().ordinal(),
                packet.photoIds().size(),
                entry.coordX(),
                entry.coordZ()
            );
        });
    }

    /**
     * Replies only to the requesting player, with the current entry list. The one-argument
     * DatabaseEntriesPacket constructor sets isAdmin to false, so this path never gives the client
     * the admin view.
     */
    private static void handleRequestDatabase(RequestDatabasePacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            ServerPlayer player = (ServerPlayer) context.player();
            List<TornadoEntry> entries = TornadoDatabase.getOrCreate(player.getServer()).getEntries();
            // The entries are copied into a new ArrayList, so the outgoing packet holds its own
            // list rather than the one getEntries returned.
            PacketDistributor.sendToPlayer(player, new DatabaseEntriesPacket(new java.util.ArrayList<>(entries)));
        });
    }

    /**
     * Checks run in a fixed order: the entry must exist, then admin status is verified, then the
     * self-review and duplicate-review rules are applied, which verified admins skip. Only when
     * all pass is a review built, stored through addReviewToEntry and confirmed to the player.
     */
    private static void handleSubmitReview(SubmitReviewPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            ServerPlayer player = (ServerPlayer) context.player();
            TornadoDatabase db = TornadoDatabase.getOrCreate(player.getServer());

            // Get the entry
            var entryOpt = db.getEntry(packet.entryId());
            // A missing entry is reported before permissions are looked at, so even an admin gets
            // "Entry not found." for an unknown id.
            if (entryOpt.isEmpty()) {
                PacketDistributor.sendToPlayer(player,
                    new SubmissionResultPacket(false, "Entry not found."));
                return;
            }

            TornadoEntry entry = entryOpt.get();

            // Check if admin is verified
            boolean isVerifiedAdmin = false;
            // The client's isAdmin flag alone grants nothing: it counts only when the player also
            // has permission level 2 or the wxmc.admin node. A player who has the permission but
            // sends isAdmin=false is treated as a normal reviewer.
            if (packet.isAdmin()) {
                if (player.hasPermissions(2) || dev.miretix.weatheraddon.util.PermissionHelper.hasPermission(player, "wxmc.admin")) {
                    isVerifiedAdmin = true;
                }
            }

            // Validate reviewer (allow verified admins to bypass restrictions)
            if (!isVerifiedAdmin && entry.submitterUUID().equals(player.getUUID())) {
                // Example: a submitter reviewing their own entry without a verified admin flag
                // stops here. With a verified flag, the same request goes on, and because the
                // duplicate check is skipped too, it may add a further review from the same UUID.
                PacketDistributor.sendToPlayer(player,
                    new SubmissionResultPacket(false, "You cannot review your own submission."));
                return;
            }

            // The duplicate check is keyed on the player's UUID, not on the display name stored in
            // each review.
            if (!isVerifiedAdmin && entry.hasUserReviewed(player.getUUID())) {
                PacketDistributor.sendToPlayer(player,
                    new SubmissionResultPacket(false, "You have already reviewed this submission."));
                return;
            }

            // Create review
            SubmissionReview review = new SubmissionReview(
                UUID.randomUUID(),
                player.getUUID(),
                player.getName().getString(),
                packet.agreement(),
                packet.suggestedRating(),
                packet.notes() != null ? packet.notes().trim() : "",
                System.currentTimeMillis()
            );

            // Add review
            db.addReviewToEntry(packet.entryId(), review);

            // The "(Admin)" suffix appears in the reply and in the log only when the flag was
            // verified, not merely requested.
            String successMessage = isVerifiedAdmin 
                ? "Review submitted successfully! (Admin)"
                : "Review submitted successfully!";

            PacketDistributor.sendToPlayer(player,
                new SubmissionResultPacket(true, successMessage));

            WXMCWeatherAddon.LOGGER.info("Player {} submitted review for entry {}: {}{}",
                    player.getName().getString(), packet.entryId(), packet.agreement().getDisplayName(),
                    isVerifiedAdmin ? " (admin)" : "");
        });
    }
    
    /**
     * Unlike review submission, permission here is checked for every packet, whatever the client
     * sends. A failed check replies and returns before the database is touched.
     */
    private static void handleAdminAction(AdminActionPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            ServerPlayer player = (ServerPlayer) context.player();
            
            // Verify admin permission
            if (!player.hasPermissions(2) && !dev.miretix.weatheraddon.util.PermissionHelper.hasPermission(player, "wxmc.admin")) {
                PacketDistributor.sendToPlayer(player,
                    new SubmissionResultPacket(false, "You do not have admin permission."));
                return;
            }
            
            TornadoDatabase db = TornadoDatabase.getOrCreate(player.getServer());
            
            // The switch covers both Action constants. Each branch turns the boolean from the
            // database call into a success reply or "Entry not found.", and logs only on success.
            switch (packet.action()) {
                case DELETE -> {
                    // A false result from removeEntry is reported to the player as an unknown id.
                    boolean success = db.removeEntry(packet.entryId());
                    if (success) {
                        PacketDistributor.sendToPlayer(player,
                            new SubmissionResultPacket(true, "Entry deleted."));
                        WXMCWeatherAddon.LOGGER.info("Admin {} deleted entry {}", player.getName().getString(), packet.entryId());
                    } else {
                        PacketDistributor.sendToPlayer(player,
                            new SubmissionResultPacket(false, "Entry not found."));
                    }
                }
                case ACCEPT -> {
                    // A false result from acceptEntry is reported the same way as for a deletion.
                    boolean success = db.acceptEntry(packet.entryId());
                    if (success) {
                        PacketDistributor.sendToPlayer(player,
                            new SubmissionResultPacket(true, "Entry accepted."));
                        WXMCWeatherAddon.LOGGER.info("Admin {} accepted entry {}", player.getName().getString(), packet.entryId());
                    } else {
                        PacketDistributor.sendToPlayer(player,
                            new SubmissionResultPacket(false, "Entry not found."));
                    }
                }
            }
        });
    }

    // === Packet Records ===

    public record SubmitAssessmentPacket(
        String eventId,
        TornadoRating rating,
        String windspeedEst,
        int coordX,
        int coordZ,
        String notes,
        List<String> photoIds
    ) implements CustomPacketPayload {
        /**
         * The namespace and path together form the payload id that both sides must agree on; peers
         * registered under a different id cannot exchange this packet.
         */
        public static final Type<SubmitAssessmentPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("wxmcweatheraddon", "submit_assessment")
        );

        /**
         * StreamCodec.of takes the encoder first and the decoder second; both delegate to the
         * static methods below.
         */
        public static final StreamCodec<FriendlyByteBuf, SubmitAssessmentPacket> STREAM_CODEC = StreamCodec.of(
            (buf, packet) -> encode(buf, packet),
            buf -> decode(buf)
        );

        /**
         * Wire layout: eventId (up to 64 chars), rating ordinal, windspeed (up to 32), two int
         * coordinates, notes (up to 512), a 4-byte photo count, then each photo id (up to 128).
         * writeUtf rejects any string longer than its limit, so oversized form input fails while
         * encoding on the client.
         */
        public static void encode(FriendlyByteBuf buf, SubmitAssessmentPacket packet) {
            buf.writeUtf(packet.eventId, 64);
            // writeEnum sends the ordinal, so reordering the TornadoRating constants changes what
            // peers read.
            buf.writeEnum(packet.rating);
            buf.writeUtf(packet.windspeedEst, 32);
            buf.writeInt(packet.coordX);
            buf.writeInt(packet.coordZ);
            buf.writeUtf(packet.notes, 512);
            buf.writeInt(packet.photoIds.size());
            for (String id : packet.photoIds) {
                buf.writeUtf(id, 128);
            }
        }

        public static SubmitAssessmentPacket decode(FriendlyByteBuf buf) {
            String eventId = buf.readUtf(64);
            TornadoRating rating = buf.readEnum(TornadoRating.class);
            String windspeedEst = buf.readUtf(32);
            int coordX = buf.readInt();
            int coordZ = buf.readInt();
            String notes = buf.readUtf(512);
            int photoCount = buf.readInt();
            // A negative or inflated photoCount cannot force a large allocation, because
            // initialCapacity clamps it to the readable bytes left. A negative count also skips
            // the loop, giving an empty list.
            List<String> photoIds = new java.util.ArrayList<>(initialCapacity(buf, photoCount));
            for (int i = 0; i < photoCount; i++) {
                // readUtf enforces the same 128-char limit the encoder used.
                photoIds.add(buf.readUtf(128));
            }
            return new SubmitAssessmentPacket(eventId, rating, windspeedEst, coordX, coordZ, notes, photoIds);
        }

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /**
     * An empty payload: the codec writes nothing, and decoding just creates a new instance.
     */
    public record RequestDatabasePacket() implements CustomPacketPayload {
        public static final Type<RequestDatabasePacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("wxmcweatheraddon", "request_database")
        );

        public static final StreamCodec<FriendlyByteBuf, RequestDatabasePacket> STREAM_CODEC = StreamCodec.of(
            (buf, packet) -> {}, buf -> new RequestDatabasePacket()
        );

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /**
     * The isAdmin flag travels with the entries and is passed unchanged to the client handler.
     */
    public record DatabaseEntriesPacket(List<TornadoEntry> entries, boolean isAdmin) implements CustomPacketPayload {
        // Non-admin view
        public DatabaseEntriesPacket(List<TornadoEntry> entries) {
            this(entries, false);
        }
        
        public static final Type<DatabaseEntriesPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("wxmcweatheraddon", "database_entries")
        );

        public static final StreamCodec<FriendlyByteBuf, DatabaseEntriesPacket> STREAM_CODEC = StreamCodec.of(
            (buf, packet) -> encode(buf, packet),
            buf -> decode(buf)
        );

        /**
         * For each entry, fields are written in the order decode reads them, ending with the
         * accepted flag; the photo and review lists are each prefixed with a 4-byte count.
         */
        public static void encode(FriendlyByteBuf buf, DatabaseEntriesPacket packet) {
            buf.writeBoolean(packet.isAdmin);
            buf.writeInt(packet.entries.size());
            for (TornadoEntry entry : packet.entries) {
                buf.writeUUID(entry.entryId());
                buf.writeUtf(entry.eventId(), 64);
                buf.writeEnum(entry.rating());
                buf.writeUtf(entry.windspeedEst(), 32);
                buf.writeInt(entry.coordX());
                buf.writeInt(entry.coordZ());
                buf.writeUtf(entry.notes(), 512);
                buf.writeUUID(entry.submitterUUID());
                buf.writeUtf(entry.submitterName(), 64);
                buf.writeLong(entry.timestamp());
                // Encode photo IDs
                List<String> photoIds = entry.photoIds();
                // A null photo list is sent as count 0, so the client receives an empty list
                // rather than null.
                buf.writeInt(photoIds != null ? photoIds.size() : 0);
                if (photoIds != null) {
                    for (String id : photoIds) {
                        buf.writeUtf(id, 128);
                    }
                }
                // Encode reviews
                List<SubmissionReview> reviews = entry.reviews();
                buf.writeInt(reviews != null ? reviews.size() : 0);
                if (reviews != null) {
                    for (SubmissionReview review : reviews) {
                        buf.writeUUID(review.reviewId());
                        buf.writeUUID(review.reviewerUUID());
                        buf.writeUtf(review.reviewerName(), 64);
                        buf.writeEnum(review.agreement());
                        // A presence flag comes before the optional suggested rating; when it is
                        // false, nothing else is written for the rating.
                        buf.writeBoolean(review.suggestedRating() != null);
                        if (review.suggestedRating() != null) {
                            buf.writeEnum(review.suggestedRating());
                        }
                        // Null review notes are sent as an empty string, so the decoder never
                        // yields null notes.
                        buf.writeUtf(review.notes() != null ? review.notes() : "", 512);
                        buf.writeLong(review.timestamp());
                    }
                }
                // Encode accepted status
                buf.writeBoolean(entry.accepted());
            }
        }

        public static DatabaseEntriesPacket decode(FriendlyByteBuf buf) {
            boolean isAdmin = buf.readBoolean();
            int count = buf.readInt();
            // Capacity is clamped by initialCapacity. Example: a count of 1000 with only 200
            // readable bytes preallocates 200 slots, and the loop then reads entries until the
            // buffer runs out.
            List<TornadoEntry> entries = new java.util.ArrayList<>(initialCapacity(buf, count));
            for (int i = 0; i < count; i++) {
                UUID entryId = buf.readUUID();
                String eventId = buf.readUtf(64);
                TornadoRating rating = buf.readEnum(TornadoRating.class);
                String windspeedEst = buf.readUtf(32);
                int coordX = buf.readInt();
                int coordZ = buf.readInt();
                String notes = buf.readUtf(512);
                UUID submitterUUID = buf.readUUID();
                String submitterName = buf.readUtf(64);
                long timestamp = buf.readLong();
                // Decode photo IDs
                int photoCount = buf.readInt();
                List<String> photoIds = new java.util.ArrayList<>(initialCapacity(buf, photoCount));
                for (int j = 0; j < photoCount; j++) {
                    photoIds.add(buf.readUtf(128));
                }
                // Decode reviews
                int reviewCount = buf.readInt();
                List<SubmissionReview> reviews = new java.util.ArrayList<>(initialCapacity(buf, reviewCount));
                for (int j = 0; j < reviewCount; j++) {
                    UUID reviewId = buf.readUUID();
                    UUID reviewerUUID = buf.readUUID();
                    String reviewerName = buf.readUtf(64);
                    SubmissionReview.ReviewAgreement agreement = buf.readEnum(SubmissionReview.ReviewAgreement.class);
                    TornadoRating suggestedRating = null;
                    // Mirrors the presence flag written by encode; when it is false,
                    // suggestedRating stays null.
                    if (buf.readBoolean()) {
                        suggestedRating = buf.readEnum(TornadoRating.class);
                    }
                    String reviewNotes = buf.readUtf(512);
                    long reviewTimestamp = buf.readLong();
                    reviews.add(new SubmissionReview(reviewId, reviewerUUID, reviewerName, agreement, suggestedRating, reviewNotes, reviewTimestamp));
                }
                // Decode accepted status
                boolean accepted = buf.readBoolean();
                // Decoded photo and review lists are wrapped as unmodifiable, so client code
                // cannot change the received lists in place.
                entries.add(new TornadoEntry(entryId, eventId, rating, windspeedEst, coordX, coordZ, notes, submitterUUID, submitterName, timestamp,
                                            java.util.Collections.unmodifiableList(photoIds),
                                            java.util.Collections.unmodifiableList(reviews),
                                            accepted));
            }
            return new DatabaseEntriesPacket(entries, isAdmin);
        }

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }
    
    /**
     * Has no fields: receiving it is the whole signal, and the client handler calls
     * ClientNetworkHandlers.handleOpenAssessmentGui.
     */
    public record OpenAssessmentGuiPacket() implements CustomPacketPayload {
        public static final Type<OpenAssessmentGuiPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("wxmcweatheraddon", "open_assessment_gui")
        );

        public static final StreamCodec<FriendlyByteBuf, OpenAssessmentGuiPacket> STREAM_CODEC = StreamCodec.of(
            (buf, packet) -> {}, buf -> new OpenAssessmentGuiPacket()
        );

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /**
     * Used for every reply from the server handlers, whether they succeed or fail.
     */
    public record SubmissionResultPacket(boolean success, String message) implements CustomPacketPayload {
        public static final Type<SubmissionResultPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("wxmcweatheraddon", "submission_result")
        );

        public static final StreamCodec<FriendlyByteBuf, SubmissionResultPacket> STREAM_CODEC = StreamCodec.of(
            (buf, packet) -> encode(buf, packet),
            buf -> decode(buf)
        );

        public static void encode(FriendlyByteBuf buf, SubmissionResultPacket packet) {
            buf.writeBoolean(packet.success);
            // The 256-char limit bounds every reply text. The fixed messages here are far shorter,
            // and the photo-count message grows only by the digits of the count.
            buf.writeUtf(packet.message, 256);
        }

        public static SubmissionResultPacket decode(FriendlyByteBuf buf) {
            return new SubmissionResultPacket(buf.readBoolean(), buf.readUtf(256));
        }

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /**
     * isAdmin is the last field on the wire, and the four-argument constructor defaults it to
     * false for ordinary reviews.
     */
    public record SubmitReviewPacket(
        java.util.UUID entryId,
        SubmissionReview.ReviewAgreement agreement,
        TornadoRating suggestedRating,
        String notes,
        boolean isAdmin
    ) implements CustomPacketPayload {
        // Non-admin review
        public SubmitReviewPacket(java.util.UUID entryId, SubmissionReview.ReviewAgreement agreement, TornadoRating suggestedRating, String notes) {
            this(entryId, agreement, suggestedRating, notes, false);
        }
        
        public static final Type<SubmitReviewPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("wxmcweatheraddon", "submit_review")
        );

        public static final StreamCodec<FriendlyByteBuf, SubmitReviewPacket> STREAM_CODEC = StreamCodec.of(
            (buf, packet) -> encode(buf, packet),
            buf -> decode(buf)
        );

        public static void encode(FriendlyByteBuf buf, SubmitReviewPacket packet) {
            buf.writeUUID(packet.entryId);
            buf.writeEnum(packet.agreement);
            // Uses the same presence-flag scheme as the review encoding in DatabaseEntriesPacket,
            // and sends null notes as an empty string.
            buf.writeBoolean(packet.suggestedRating != null);
            if (packet.suggestedRating != null) {
                buf.writeEnum(packet.suggestedRating);
            }
            buf.writeUtf(packet.notes != null ? packet.notes : "", 512);
            buf.writeBoolean(packet.isAdmin);
        }

        public static SubmitReviewPacket decode(FriendlyByteBuf buf) {
            java.util.UUID entryId = buf.readUUID();
            SubmissionReview.ReviewAgreement agreement = buf.readEnum(SubmissionReview.ReviewAgreement.class);
            TornadoRating suggestedRating = null;
            if (buf.readBoolean()) {
                suggestedRating = buf.readEnum(TornadoRating.class);
            }
            String notes = buf.readUtf(512);
            boolean isAdmin = buf.readBoolean();
            return new SubmitReviewPacket(entryId, agreement, suggestedRating, notes, isAdmin);
        }

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }
    
    /**
     * Has only two fields: the target entry's UUID and the action's ordinal.
     */
    public record AdminActionPacket(
        java.util.UUID entryId,
        Action action
    ) implements CustomPacketPayload {
        /**
         * The constant order is part of the wire format because writeEnum sends ordinals. A new
         * constant with no matching case would be decoded and then ignored by handleAdminAction's
         * switch.
         */
        public enum Action { DELETE, ACCEPT }
        
        public static final Type<AdminActionPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("wxmcweatheraddon", "admin_action")
        );

        public static final StreamCodec<FriendlyByteBuf, AdminActionPacket> STREAM_CODEC = StreamCodec.of(
            (buf, packet) -> encode(buf, packet),
            buf -> decode(buf)
        );

        public static void encode(FriendlyByteBuf buf, AdminActionPacket packet) {
            buf.writeUUID(packet.entryId);
            buf.writeEnum(packet.action);
        }

        public static AdminActionPacket decode(FriendlyByteBuf buf) {
            java.util.UUID entryId = buf.readUUID();
            Action action = buf.readEnum(Action.class);
            return new AdminActionPacket(entryId, action);
        }

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    // === Helper Methods ===

    private static int initialCapacity(FriendlyByteBuf buf, int count) {
        // Every element occupies at least one byte, so the remaining bytes bound the list size
        return Math.max(0, Math.min(count, buf.readableBytes()));
    }

    /**
     * Called on the client; the server answers through handleRequestDatabase with a non-admin
     * DatabaseEntriesPacket.
     */
    public static void sendDatabaseRequest() {
        PacketDistributor.sendToServer(new RequestDatabasePacket());
    }

    /**
     * Unlike handleRequestDatabase, the caller supplies the list, and it goes into the packet as
     * given, without a copy.
     */
    public static void sendDatabaseEntries(ServerPlayer player, List<TornadoEntry> entries) {
        PacketDistributor.sendToPlayer(player, new DatabaseEntriesPacket(entries, false));
    }
    
    /**
     * Sets isAdmin=true so the client handler receives the admin flag; which players get this view
     * is decided by whoever calls this method.
     */
    public static void sendDatabaseEntriesAdmin(ServerPlayer player, List<TornadoEntry> entries) {
        PacketDistributor.sendToPlayer(player, new DatabaseEntriesPacket(entries, true));
    }

    /**
     * Tells the client to open the assessment screen; the packet carries no data.
     */
    public static void sendOpenGui(ServerPlayer player) {
        PacketDistributor.sendToPlayer(player, new OpenAssessmentGuiPacket());
    }
}
