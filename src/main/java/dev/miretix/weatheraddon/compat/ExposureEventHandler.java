package dev.miretix.weatheraddon.compat;

import dev.miretix.weatheraddon.network.PhotoMetadataNetworkHandler;
import dev.miretix.weatheraddon.util.WXMCDebugLogger;
import dev.miretix.weatheraddon.warnings.StormTracker;
import dev.miretix.weatheraddon.warnings.TrackedStorm;

import io.github.mortuusars.exposure.neoforge.api.event.FrameAddedEvent;
import io.github.mortuusars.exposure.world.camera.frame.Frame;
import io.github.mortuusars.exposure.world.level.storage.ExposureIdentifier;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;

/**
 * Event handler for Exposure photography events. Listens for FrameAddedEvent to detect when players photograph
 * positions within their frames, then checks if a tornado is at those locations.
 *
 * Also fires TornadoPhotographedEvent to Bukkit plugins when a player takes a photograph that includes an active
 * tornado.
 *
 * Also captures photo metadata (photographer name and coordinates) for reconstructing mitigation objects
 * after server restarts and for displaying when items are moved between inventories.
 */
public class ExposureEventHandler {

    /**
     * Range in blocks to check for tornadoes when a photo is taken.
     */
    private static final double TORNADO_PHOTO_RANGE = 500.0;

    /**
     * Handles FrameAddedEvent - fired when a frame is added for a photo.
     *
     * The event contains a list of positions (BlockPos) in the frame.
     *
     * Also captures photo metadata (photographer + coordinates) for all photos, which allows:
     * - Reconstructing mitigation objects from stored photos after server restarts
     * - Displaying photographer info when photos are moved between inventories
     *
     * We check if any active tornado is at the photographed location.
     */
    @SubscribeEvent
    public static void onFrameAdded(FrameAddedEvent event) {
        // Only process server-side
        if (!(event.getCameraHolderEntity() instanceof ServerPlayer player)) {
            // Only a ServerPlayer continues, so client-side events and non-player camera holders
            // are ignored.
            return;
        }

        // ---- Capture photo metadata for ALL photos ----
        // This allows mitigation objects to show creator info and be reconstructed after restarts
        capturePhotoMetadata(event, player);

        // ---- Tornado detection logic ----
        StormTracker tracker = StormTracker.getInstance();
        if (!tracker.isPMWeatherAvailable()) {
            return;
        }

        // Get the positions that were photographed
        List<BlockPos> positionsInFrame = event.getPositionsInFrame();

        // An empty frame-position list falls back to sampling along the player's view direction.
        if (positionsInFrame.isEmpty()) {
            // No positions in frame - check for tornado in player's general view
            checkTornadoInPlayerView(player, tracker);
            return;
        }

        for (BlockPos pos : positionsInFrame) {
            // Check if any tornado is near the photographed area
            TrackedStorm nearestTornado = findNearestTornado(tracker, pos.getX(), pos.getZ());
            if (nearestTornado != null) {
                // Found a tornado - fire the event
                fireTornadoPhotographedEvent(player, nearestTornado);
                // Only the first tornado found is reported, so each photo fires at most one event.
                return; // Only notify once per photo
            }
        }

        // If no positions found tornadoes, check the player's general view
        checkTornadoInPlayerView(player, tracker);
    }

    /**
     * Captures metadata about the photographer and location for a photo. This consolidated metadata is:
     * - Stored server-side for reconstructing mitigation objects after restarts
     * - Broadcast to all clients for tooltip display and mitigation object creation
     */
    private static void capturePhotoMetadata(FrameAddedEvent event, ServerPlayer player) {
        try {
            Frame frame = event.getFrame();
            if (frame == null || frame == Frame.EMPTY) {
                WXMCDebugLogger.debug("[PhotoMetadata] Frame is null or empty, skipping metadata capture");
                return;
            }

            ExposureIdentifier identifier = frame.identifier();
            if (identifier == null) {
                WXMCDebugLogger.debug("[PhotoMetadata] Frame has no identifier, skipping metadata capture");
                return;
            }

            String photoId = identifier.id();
            if (photoId == null || photoId.isEmpty()) {
                WXMCDebugLogger.debug("[PhotoMetadata] Frame identifier has no ID, skipping metadata capture");
                return;
            }

            // Capture metadata
            String photographerName = player.getName().getString();
            // The cast truncates towards zero, so -0.5 becomes 0 rather than -1 and differs from
            // block coordinates on the negative side.
            int x = (int) player.getX();
            int z = (int) player.getZ();

            // Store server-side for persistence
            PhotoMetadataStorage.storeMetadata(photoId, photographerName, x, z);

            // Broadcast to all clients for tooltip display and mitigation object creation
            PhotoMetadataNetworkHandler.broadcastPhotoMetadata(photoId, photographerName, x, z);

            WXMCDebugLogger.debug("[PhotoMetadata] Captured and broadcast metadata for photo {}: {} at ({}, {})",
                photoId, photographerName, x, z);

        } catch (Exception e) {
            // Don't crash if metadata capture fails
            WXMCDebugLogger.warn("[PhotoMetadata] Failed to capture photo metadata: {}", e.getMessage());
        }
    }

    /**
     * Checks if any tornado is visible from the player's position.
     */
    private static void checkTornadoInPlayerView(ServerPlayer player, StormTracker tracker) {
        Vec3 lookVec = player.getLookAngle();
        double playerX = player.getX();
        double playerZ = player.getZ();

        // Check points along the player's look direction
        for (int dist = 50; dist <= 500; dist += 50) {
            double checkX = playerX + lookVec.x * dist;
            double checkZ = playerZ + lookVec.z * dist;

            TrackedStorm tornado = findNearestTornado(tracker, checkX, checkZ);
            if (tornado != null) {
                fireTornadoPhotographedEvent(player, tornado);
                return;
            }
        }
    }

    /**
     * Finds the first tornado within range of the given position.
     */
    private static TrackedStorm findNearestTornado(StormTracker tracker, double x, double z) {
        for (TrackedStorm storm : tracker.getTrackedStorms()) {
            // Storms below stage 3 are skipped, so only stage 3 and higher count as tornadoes
            // here.
            if (storm.getStage() < 3) { // Only tornadoes (stage 3+)
                continue;
            }

            Vec3 stormPos = storm.getPosition();
            // The distance is horizontal only; the height of the storm is ignored.
            double dist = Math.sqrt(Math.pow(stormPos.x - x, 2) + Math.pow(stormPos.z - z, 2));

            // Check if tornado is within range
            if (dist <= 200) { // Reasonable range for "photographing" a tornado
                return storm;
            }
        }
        return null;
    }

    /**
     * Fires a TornadoPhotographedEvent through the Bukkit compat layer.
     */
    private static void fireTornadoPhotographedEvent(ServerPlayer player, TrackedStorm tornado) {
        Vec3 pos = tornado.getPosition();
        int windspeed = tornado.getWindspeed();
        long stormId = tornado.getId();

        // Log the event
        WXMCDebugLogger.debug("[Exposure] {} photographed tornado {} (windspeed: {} mph)", player.getName().getString(),
            stormId, windspeed);

        // Fire through the Bukkit compat bridge
        BukkitEventBridge.fireTornadoPhotographed(player, stormId, windspeed, pos.x, pos.z);
    }
}
