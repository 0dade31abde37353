package dev.miretix.weatheraddon.warnings;

import dev.miretix.weatheraddon.Config;
import dev.miretix.weatheraddon.WXMCWeatherAddon;
import dev.miretix.weatheraddon.block.ModBlocks;
import dev.miretix.weatheraddon.block.RadarOverlayBlockEntity;
import dev.miretix.weatheraddon.block.WallRadarBlockEntity;
import dev.miretix.weatheraddon.compat.BukkitEventBridge;
import dev.miretix.weatheraddon.item.EASReceiverItem;
import dev.miretix.weatheraddon.network.WarningNetworkHandler;
import dev.miretix.weatheraddon.util.WXMCDebugLogger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Core warning system that manages storm tracking, radar detection, and warning issuance.
 *
 * The Warning System runs server-side warning logic and syncs polygon data to clients
 * for rendering on radar overlay blocks.
 *
 * Radar scanning is player-proximity-based.
 * Radars are only detected when:
 * 1. A player is within RADAR_DETECTION_RADIUS blocks of the radar
 * 2. The radar block exists in the loaded world
 *
 * This avoids scanning the entire world for radars, only checking where it matters.
 * Scans are throttled by RADAR_SCAN_INTERVAL (60 ticks = 3 seconds).
 */
public class WarningSystem {

    /** Interval between warning check ticks (in game ticks) */
    private static final int CHECK_INTERVAL = 20; // 1 second

    /**
     * Interval between radar scan cycles (in game ticks).
     */
    private static final int RADAR_SCAN_INTERVAL = 60;

    /** Interval between cache cleanup operations (in radar scan cycles) - runs less frequently */
    private static final int CACHE_CLEANUP_INTERVAL = 20; // 20 radar scans = 1 minute

    /** Tick counter for warning checks */
    private static final AtomicInteger tickCounter = new AtomicInteger(0);

    /** Tick counter for radar scanning */
    private static final AtomicInteger radarScanCounter = new AtomicInteger(0);

    /** Tick counter for cache cleanup */
    private static final AtomicInteger cacheCleanupCounter = new AtomicInteger(0);

    // ==================== ACTIVE RADAR TRACKING ====================

    /**
     * Map of radar block positions that are currently "active" (near a player).
     * A radar becomes active when a player enters detection radius and remains
     * tracked until no players are nearby or the radar is broken.
     * Key = radar block position (the radar block, not the overlay)
     * Value = dimension key for quick lookup
     */
    private static final Map<BlockPos, String> activeRadars = new ConcurrentHashMap<>();

    /**
     * Set of overlay block positions that have been placed by the warning system.
     * Used for tracking and cleanup.
     */
    private static final Set<BlockPos> knownRadarOverlays = ConcurrentHashMap.newKeySet();

    // ==================== WARNING STATE TRACKING ====================

    /** Last tornado warning time for each storm (for cooldowns) */
    private static final Map<Long, Long> lastTorWarningTimes = new ConcurrentHashMap<>();

    /** Last severe warning time for each storm (for cooldowns) */
    private static final Map<Long, Long> lastSvrWarningTimes = new ConcurrentHashMap<>();

    /** Previous storm stages for detecting tornado spawn (stage 3 transition) */
    private static final Map<Long, Integer> previousStormStages = new ConcurrentHashMap<>();

    /** Stored storm data at dissipation for fireTornadoDissipated event */
    private static final Map<Long, StormDissipateData> stormDissipateData = new ConcurrentHashMap<>();

    /** Combined storm data for dissipation event */
    private record StormDissipateData(int peakWindspeed, int durationTicks, String dimensionKey) {}

    /** Track which players are inside each warning polygon: UUID -> Set of warning IDs they're in */
    private static final Map<UUID, Set<Long>> playerWarningStates = new ConcurrentHashMap<>();

    // ==================== ISSUED WARNINGS ====================

    /** Map of warning ID to IssuedWarning object */
    private static final Map<Long, IssuedWarning> activeWarnings = new ConcurrentHashMap<>();

    /** Map of storm ID to active tornado warning ID (for cancellation) */
    private static final Map<Long, Long> stormToTorWarningMap = new ConcurrentHashMap<>();

    /** Map of storm ID to active severe warning ID (for cancellation) */
    private static final Map<Long, Long> stormToSvrWarningMap = new ConcurrentHashMap<>();

    /** Legacy map of storm ID to most recent warning ID */
    @Deprecated
    private static final Map<Long, Long> stormToWarningMap = new ConcurrentHashMap<>();

    /** Lock object for thread-safe warning map operations */
    private static final Object WARNING_MAP_LOCK = new Object();

    // ==================== PENDING SYNCS ====================

    /** Pending sync operations to retry when block entity becomes available */
    private static final Map<BlockPos, PendingSync> pendingSyncs = new ConcurrentHashMap<>();

    /** Maximum number of sync retries before giving up (200 ticks = 10 seconds at 20 TPS) */
    private static final int MAX_SYNC_RETRIES = 200;

    private record PendingSync(ServerLevel level, int retryCount) {}


    /**
     * Called every server tick to manage warnings and radar scanning.
     *
     * Radar scanning runs every 3 seconds and only scans chunks near players
     * rather than the entire world.
     */
    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        if (!WarningConfig.WARNING_SYSTEM_ENABLED.get()) {
            return;
        }

        // Both counters advance on every enabled tick; when the system is disabled they freeze, so
        // scans and checks resume where they left off instead of firing at once.
        tickCounter.incrementAndGet();
        radarScanCounter.incrementAndGet();

        // Scan for radars less frequently (every 3 seconds, only near players)
        if (radarScanCounter.get() >= RADAR_SCAN_INTERVAL) {
            // Reset before scanning so the next scan is exactly RADAR_SCAN_INTERVAL ticks away, 60
            // ticks or about 3 seconds at 20 TPS.
            radarScanCounter.set(0);

            // Player-proximity-based radar scanning
            if (WarningConfig.shouldLogRadarScans()) {
                WXMCDebugLogger.debug("[RADAR-SCAN] ========== Starting player-proximity radar scan ==========");
            }
            for (ServerLevel level : event.getServer().getAllLevels()) {
                scanForRadarsNearPlayers(level);
            }

            // Cleanup radars that are no longer near players
            cleanupInactiveRadars(event.getServer().getAllLevels());

            // Cache cleanup every 20 radar scans (1 minute)
            cacheCleanupCounter.incrementAndGet();
            // This counter advances once per radar scan, so with 20 scans of 60 ticks each the
            // cleanup runs every 1200 ticks, about one minute at 20 TPS.
            if (cacheCleanupCounter.get() >= CACHE_CLEANUP_INTERVAL) {
                cacheCleanupCounter.set(0);

                // Remove stale polygon entries
                int staleRemoved = AlertPolygonManager.cleanupStaleEntries();
                if (staleRemoved > 0 && WarningConfig.isDebugMode()) {
                    WXMCDebugLogger.debug("[CACHE-CLEANUP] Removed {} stale polygon entries", staleRemoved);
                }

                // Clean up stale overlay registrations
                int overlaysRemoved = cleanupStaleRadarOverlays(event.getServer().getAllLevels());
                if (overlaysRemoved > 0 && WarningConfig.isDebugMode()) {
                    WXMCDebugLogger.debug("[CACHE-CLEANUP] Removed {} stale radar overlay entries", overlaysRemoved);
                }
            }

            if (WarningConfig.shouldLogRadarScans()) {
                WXMCDebugLogger.debug("[RADAR-SCAN] ========== Scan complete. Active radars: {} ==========", activeRadars.size());
            }
        }

        // Process any pending syncs (for overlays that were waiting for block entities)
        if (!pendingSyncs.isEmpty()) {
            processPendingSyncs();
        }

        // The warning pipeline below runs once per CHECK_INTERVAL ticks (20 ticks, about one
        // second at 20 TPS), while pending syncs above run every tick.
        if (tickCounter.get() < CHECK_INTERVAL) {
            return;
        }
        tickCounter.set(0);

        // Order matters in this block: storms must be seen by updateFromLevel between
        // beginUpdateCycle and endUpdateCycle, or endUpdateCycle reports them as cleared and their
        // warnings get cancelled.
        StormTracker tracker = StormTracker.getInstance();

        // Begin update cycle - marks all storms as unseen
        tracker.beginUpdateCycle();

        // Update tracker from all levels (this marks storms as seen)
        for (ServerLevel level : event.getServer().getAllLevels()) {
            tracker.updateFromLevel(level);
        }

        // Check for tornado spawn events (storm reaching stage 3)
        checkForTornadoSpawnEvents(tracker, event.getServer().getAllLevels());

        // End update cycle - clears storms that weren't seen (dissipated)
        Set<Long> clearedStormIds = tracker.endUpdateCycle();

        // Fire tornado dissipated events for storms that were removed from tracker
        if (!clearedStormIds.isEmpty()) {
            // Dissipate events must fire before the cleared IDs are forgotten, because they read
            // data captured by checkForTornadoSpawnEvents while the storm was still active.
            fireTornadoDissipateEvents(clearedStormIds, event.getServer().getAllLevels());
        }

        // Cancel any warnings for storms that were cleared (dissipated/destroyed)
        boolean warningsCleared = false;
        if (!clearedStormIds.isEmpty()) {
            warningsCleared = cancelWarningsForClearedStorms(clearedStormIds);
        }

        // Get game time for expiration tracking (use first level as reference)
        Iterator<ServerLevel> levelIterator = event.getServer().getAllLevels().iterator();
        // With no levels there is no clock to measure expiry against, so the rest of the cycle is
        // skipped.
        if (!levelIterator.hasNext()) {
            return;
        }
        // Game time of the first level is the single reference clock for every warning, whatever
        // dimension the storm is in; unlike day time it never stops or goes back.
        long currentGameTime = levelIterator.next().getGameTime();

        // Remove expired warnings
        boolean warningsExpired = removeExpiredWarnings(currentGameTime);

        // Check if storms still meet criteria for their warnings (start/restart expiration timer)
        checkWarningCriteria(tracker, currentGameTime);

        // Update polygon positions for surviving warnings to follow storm movement
        updateActiveWarningPolygons(tracker, currentGameTime);

        // Process warnings and update polygons for each level
        for (ServerLevel level : event.getServer().getAllLevels()) {
            // Warnings are issued or updated before polygons are rebuilt, so radars in the same
            // tick already show new warnings.
            processWarningsForLevel(level, tracker);
            updatePolygonsForLevel(level, tracker);
        }

        // Check for player entry events
        checkPlayersInWarnings(event.getServer().getAllLevels());

        // If warnings were cleared or expired, force radar sync using consistent polygon generation
        if (warningsCleared || warningsExpired) {
            // Removed warnings would otherwise linger on radars that receive no other update, so
            // every active radar is rebuilt and rebroadcast.
            forcePolygonSyncAllRadars(event.getServer().getAllLevels());
        }
    }

    /**
     * Called when a block is broken - used for:
     * 1. Cleaning up when a PMWeather radar is broken
     * 2. Cleaning up when a radar overlay is broken
     * 3. Notifying clients to delete polygons
     */
    @SubscribeEvent
    public static void onBlockBreak(BlockEvent.BreakEvent event) {
        // Only server levels hold radar and overlay state; client-side break events are ignored.
        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }

        BlockPos pos = event.getPos();
        BlockState state = event.getState();
        ResourceLocation blockId = BuiltInRegistries.BLOCK.getKey(state.getBlock());
        String namespace = blockId.getNamespace();
        String path = blockId.getPath().toLowerCase();

        // Check if PMWeather radar is being broken - remove immediately
        if (namespace.equals("pmweather") && (path.contains("radar") || path.contains("wsr88d"))) {
            WXMCDebugLogger.debug("[RADAR-BREAK] PMWeather radar destroyed at {} - immediate cleanup", pos);

            // Remove the radar and its overlay
            removeRadarImmediate(level, pos);
        }

        // Check if radar overlay is being broken - clean up
        if (state.is(ModBlocks.RADAR_OVERLAY.get())) {
            WXMCDebugLogger.debug("[RADAR-BREAK] Radar overlay destroyed at {} - cleaning up", pos);

            // Find the radar block that was below this overlay
            BlockPos radarPos = pos.below();
            // The overlay always sits one block above its radar, so breaking the overlay also
            // deactivates the radar below it.
            removeRadarImmediate(level, radarPos);
        }
    }

    // ==================== PLAYER-PROXIMITY-BASED RADAR SCANNING ====================

    /**
     * Scans for radar blocks near active players.
     * Only checks loaded chunks within detection radius of players,
     * looking at their block entities instead of per-block checks.
     */
    private static void scanForRadarsNearPlayers(ServerLevel level) {
        String dimensionKey = level.dimension().location().toString();

        // Copied so the scan works on a fixed list even if players join or leave during it.
        List<ServerPlayer> players = new ArrayList<>(level.players());
        if (players.isEmpty()) {
            if (WarningConfig.shouldLogRadarScans()) {
                WXMCDebugLogger.debug("[RADAR-SCAN] No players in {} - skipping", dimensionKey);
            }
            return;
        }

        if (WarningConfig.shouldLogRadarScans()) {
            WXMCDebugLogger.debug("[RADAR-SCAN] Scanning around {} player(s) in {} (radius: {} blocks)",
                players.size(), dimensionKey, Config.RADAR_DETECTION_RADIUS.get());
        }

        int totalChunksScanned = 0;
        int totalBlockEntitiesChecked = 0;
        int radarsFound = 0;

        // Calculate all chunks that need scanning (chunks overlapping detection radius around players)
        Set<ChunkPos> chunksToScan = new HashSet<>();

        for (ServerPlayer player : players) {
            BlockPos playerPos = player.blockPosition();
            if (WarningConfig.shouldLogRadarScans()) {
                WXMCDebugLogger.debug("[RADAR-SCAN] Player {} at ({}, {}, {})",
                    player.getName().getString(), playerPos.getX(), playerPos.getY(), playerPos.getZ());
            }

            // Calculate chunks within detection radius
            int chunkRadius = Config.RADAR_DETECTION_RADIUS.get() / 16 + 1; // +1 for edge chunks
            ChunkPos playerChunk = new ChunkPos(playerPos);

            for (int cx = -chunkRadius; cx <= chunkRadius; cx++) {
                for (int cz = -chunkRadius; cz <= chunkRadius; cz++) {
                    ChunkPos checkPos = new ChunkPos(playerChunk.x + cx, playerChunk.z + cz);

                    // Only add if chunk is loaded
                    if (level.getChunkSource().getChunkNow(checkPos.x, checkPos.z) != null) {
                        // The set removes duplicates where several players' squares overlap, so
                        // each chunk is scanned once.
                        chunksToScan.add(checkPos);
                    }
                }
            }
        }

        if (WarningConfig.shouldLogRadarScans()) {
            WXMCDebugLogger.debug("[RADAR-SCAN] Will scan {} chunks around players", chunksToScan.size());
        }

        // Scan each chunk for radar blocks (only loaded block entities)
        for (ChunkPos chunkPos : chunksToScan) {
            LevelChunk chunk = level.getChunkSource().getChunkNow(chunkPos.x, chunkPos.z);
            // The chunk can unload between collecting positions and scanning them.
            if (chunk == null) {
                continue;
            }

            totalChunksScanned++;

            // Use loaded block entities (already loaded, no stale references)
            Map<BlockPos, BlockEntity> blockEntities = chunk.getBlockEntities();

            // Iterate over a snapshot to avoid ConcurrentModificationException
            List<Map.Entry<BlockPos, BlockEntity>> blockEntitySnapshot = new ArrayList<>(blockEntities.entrySet());
            totalBlockEntitiesChecked += blockEntitySnapshot.size();

            for (Map.Entry<BlockPos, BlockEntity> entry : blockEntitySnapshot) {
                BlockPos pos = entry.getKey();
                if (pos == null) {
                    continue;
                }

                // Check if this is a radar block
                if (!isRadarBlock(level, pos)) {
                    continue;
                }

                // Check if any player is close enough
                boolean playerNearby = isAnyPlayerNearby(players, pos);

                // Radars already active are not activated again, so overlay placement and the
                // first sync happen once per activation.
                if (playerNearby && !activeRadars.containsKey(pos)) {
                    radarsFound++;
                    // Newly detected radar near a player!
                    activateRadar(level, pos, dimensionKey);
                }
            }
        }

        if (WarningConfig.shouldLogRadarScans()) {
            WXMCDebugLogger.debug("[RADAR-SCAN] {} results: {} chunks, {} block entities checked, {} new radars activated",
                dimensionKey, totalChunksScanned, totalBlockEntitiesChecked, radarsFound);
        }
    }

    /**
     * Check if any player is within detection radius of a position.
     */
    private static boolean isAnyPlayerNearby(List<ServerPlayer> players, BlockPos pos) {
        for (ServerPlayer player : players) {
            double distance = player.blockPosition().distSqr(pos);
            // Squared distances are compared to avoid a square root; a 64-block radius gives 4096.
            double radiusSquared = Config.RADAR_DETECTION_RADIUS.get() * Config.RADAR_DETECTION_RADIUS.get();
            if (distance <= radiusSquared) {
                return true;
            }
        }
        return false;
    }

    /**
     * Activate a radar - place overlay if needed and start syncing polygons.
     * For wall radar blocks, only polygons are synced (no overlay placement).
     */
    private static void activateRadar(ServerLevel level, BlockPos radarPos, String dimensionKey) {
        if (WarningConfig.shouldLogRadarScans()) {
            WXMCDebugLogger.debug("[RADAR-ACTIVATE] Activating radar at {} in {}", radarPos, dimensionKey);
        }

        // Recorded before syncing so the radar is active even if the overlay block entity is not
        // ready yet.
        activeRadars.put(radarPos, dimensionKey);

        // Check if this is a wall radar (special radar block entity)
        boolean isWallRadar = isWallRadarBlock(level, radarPos);

        if (isWallRadar) {
            // Wall radars don't need overlay placement
            // Just sync the polygon data to the client
            syncWallRadarPolygons(level, radarPos);
            if (WarningConfig.shouldLogRadarScans()) {
                WXMCDebugLogger.debug("[RADAR-ACTIVATE] Wall radar at {} is now active (polygons synced)", radarPos);
            }
        } else {
            // Regular PMWeather radar - ensure overlay exists
            placeOverlayIfNeeded(level, radarPos);

            // Sync polygon data to the overlay block entity
            syncRadarPolygons(level, radarPos);

            if (WarningConfig.shouldLogRadarScans()) {
                WXMCDebugLogger.debug("[RADAR-ACTIVATE] Radar at {} is now active (overlay placed, polygons synced)", radarPos);
            }
        }
    }

    /**
     * Remove radars that no longer have any players nearby.
     */
    private static void cleanupInactiveRadars(Iterable<ServerLevel> levels) {
        if (activeRadars.isEmpty()) {
            return;
        }

        if (WarningConfig.shouldLogRadarScans()) {
            WXMCDebugLogger.debug("[RADAR-CLEANUP] Checking {} active radar(s) for cleanup", activeRadars.size());
        }

        // Build player lists by dimension
        Map<String, List<ServerPlayer>> playersByDimension = new HashMap<>();
        for (ServerLevel level : levels) {
            String dimKey = level.dimension().location().toString();
            // The player list is built once per cleanup, so each radar check does not query the
            // levels again.
            playersByDimension.put(dimKey, new ArrayList<>(level.players()));
        }

        Iterator<Map.Entry<BlockPos, String>> iter = activeRadars.entrySet().iterator();
        int removed = 0;

        while (iter.hasNext()) {
            Map.Entry<BlockPos, String> entry = iter.next();
            BlockPos radarPos = entry.getKey();
            String dimensionKey = entry.getValue();

            // A radar whose dimension has no level here gets an empty player list and is dropped
            // as if no one were nearby.
            List<ServerPlayer> players = playersByDimension.getOrDefault(dimensionKey, Collections.emptyList());
            boolean playerNearby = isAnyPlayerNearby(players, radarPos);

            // If no player nearby, deactivate and remove the overlay
            if (!playerNearby) {
                if (WarningConfig.shouldLogRadarScans()) {
                    WXMCDebugLogger.debug("[RADAR-CLEANUP] No players near radar at {} - deactivating", radarPos);
                }

                // Find the level for this dimension
                for (ServerLevel level : levels) {
                    if (level.dimension().location().toString().equals(dimensionKey)) {
                        deactivateRadar(level, radarPos);
                        break;
                    }
                }

                // Removal goes through the iterator; ConcurrentHashMap iterators tolerate this
                // without ConcurrentModificationException.
                iter.remove();
                removed++;
                continue;
            }

            // Also check if the radar block still exists
            for (ServerLevel level : levels) {
                if (level.dimension().location().toString().equals(dimensionKey)) {
                    // A radar in an unloaded chunk cannot be checked, so it stays active until it
                    // is loaded or no player is near.
                    if (level.isLoaded(radarPos)) {
                        if (!isRadarBlock(level, radarPos)) {
                            if (WarningConfig.shouldLogRadarScans()) {
                                WXMCDebugLogger.debug("[RADAR-CLEANUP] Radar at {} no longer exists - removing", radarPos);
                            }
                            deactivateRadar(level, radarPos);
                            iter.remove();
                            removed++;
                        }
                    }
                    break;
                }
            }
        }

        if (removed > 0 && WarningConfig.shouldLogRadarScans()) {
            WXMCDebugLogger.debug("[RADAR-CLEANUP] Removed {} inactive radar(s). {} remaining.", removed, activeRadars.size());
        }
    }

    /**
     * Remove stale entries from knownRadarOverlays for overlay blocks that no longer exist.
     * This prevents the knownRadarOverlays set from growing indefinitely as overlays are
     * placed and broken over time.
     *
     * @param levels All server levels to check for overlay existence
     * @return Number of stale entries removed
     */
    private static int cleanupStaleRadarOverlays(Iterable<ServerLevel> levels) {
        if (knownRadarOverlays.isEmpty()) {
            return 0;
        }

        // Build a map of dimension keys to levels for quick lookup
        Map<String, ServerLevel> levelByDimension = new HashMap<>();
        for (ServerLevel level : levels) {
            levelByDimension.put(level.dimension().location().toString(), level);
        }

        int removed = 0;
        Iterator<BlockPos> iter = knownRadarOverlays.iterator();

        while (iter.hasNext()) {
            BlockPos overlayPos = iter.next();
            boolean found = false;
            boolean shouldRemove = false;

            // Check all levels to find this overlay position
            for (ServerLevel level : levels) {
                // Overlay positions are stored without a dimension, so the first level where the
                // position is loaded is taken as its owner.
                if (!level.isLoaded(overlayPos)) {
                    continue;
                }

                found = true;

                // Check if it's still a radar overlay block
                BlockState state = level.getBlockState(overlayPos);
                if (!state.is(ModBlocks.RADAR_OVERLAY.get())) {
                    shouldRemove = true;
                }
                break;
            }

            // Only remove if the overlay exists in a loaded chunk but is NOT a radar overlay
            // If the overlay is in an unloaded chunk, we can't verify its state, so leave it
            if (found && shouldRemove) {
                iter.remove();
                AlertPolygonManager.clearPolygons(overlayPos);
                removed++;
            }
        }

        return removed;
    }

    /**
     * Deactivate a radar - remove overlay and stop syncing polygons.
     */
    private static void deactivateRadar(ServerLevel level, BlockPos radarPos) {
        BlockPos overlayPos = radarPos.above();

        if (WarningConfig.shouldLogRadarScans()) {
            WXMCDebugLogger.debug("[RADAR-DEACTIVATE] Deactivating radar at {}", radarPos);
        }

        // Remove the overlay block
        if (level.isLoaded(overlayPos)) {
            BlockState overlayState = level.getBlockState(overlayPos);
            if (overlayState.is(ModBlocks.RADAR_OVERLAY.get())) {
                // The overlay is only removed if the block there is still an overlay, so a block a
                // player put in its place is left alone.
                level.removeBlock(overlayPos, false);
                if (WarningConfig.shouldLogRadarScans()) {
                    WXMCDebugLogger.debug("[RADAR-DEACTIVATE] Removed overlay block at {}", overlayPos);
                }
            }
        }

        // Remove from tracking
        knownRadarOverlays.remove(overlayPos);

        // Clear polygons
        AlertPolygonManager.clearPolygons(overlayPos);

        // Notify clients to delete polygons
        WarningNetworkHandler.broadcastRadarRemoved(radarPos);

        if (WarningConfig.shouldLogRadarScans()) {
            WXMCDebugLogger.debug("[RADAR-DEACTIVATE] Radar at {} fully deactivated", radarPos);
        }
    }

    /**
     * Immediately remove a radar when it's broken or becomes invalid.
     */
    private static void removeRadarImmediate(ServerLevel level, BlockPos radarPos) {
        String dimensionKey = level.dimension().location().toString();
        WXMCDebugLogger.debug("[RADAR-REMOVE] Immediate removal of radar at {} in {}", radarPos, dimensionKey);

        // Removed from activeRadars first so a scan running in the same pass does not treat the
        // radar as still active.
        activeRadars.remove(radarPos);
        deactivateRadar(level, radarPos);
    }

    // ==================== RADAR DETECTION ====================

    /**
     * Check if a block is a PMWeather radar block OR a WXMC Weather Addon wall radar.
     */
    private static boolean isRadarBlock(ServerLevel level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);

        // Air has no registry key worth checking, so it returns early.
        if (state.isAir()) {
            return false;
        }

        ResourceLocation blockId = BuiltInRegistries.BLOCK.getKey(state.getBlock());
        String namespace = blockId.getNamespace();
        String path = blockId.getPath().toLowerCase();

        // Match PMWeather radar blocks (path containing "radar" or "wsr88d")
        boolean isRadar = namespace.equals("pmweather") && (path.contains("radar") || path.contains("wsr88d"));

        // Match WXMC Weather Addon wall radar blocks (wxmcweatheraddon:wall_radar)
        boolean isWallRadar = namespace.equals("wxmcweatheraddon") && path.equals("wall_radar");

        if ((isRadar || isWallRadar) && WarningConfig.isDebugMode()) {
            WXMCDebugLogger.debug("[DEBUG] Found radar block: {} at {}", blockId, pos);
        }

        return isRadar || isWallRadar;
    }

    /**
     * Check if a block is specifically a WXMC Weather Addon wall radar.
     */
    private static boolean isWallRadarBlock(ServerLevel level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        if (state.isAir()) {
            return false;
        }
        ResourceLocation blockId = BuiltInRegistries.BLOCK.getKey(state.getBlock());
        return blockId.getNamespace().equals("wxmcweatheraddon") && blockId.getPath().equals("wall_radar");
    }

    /**
     * Place the overlay block above a radar if the space is air or replaceable.
     * Used for non-wall radars (regular PMWeather radars).
     */
    private static void placeOverlayIfNeeded(ServerLevel level, BlockPos radarPos) {
        BlockPos overlayPos = radarPos.above();
        BlockState currentState = level.getBlockState(overlayPos);

        // Any other solid block above the radar is left in place, so the radar then has no
        // overlay, but its polygons are still synced.
        if (currentState.isAir() || currentState.canBeReplaced()) {
            level.setBlockAndUpdate(overlayPos, ModBlocks.RADAR_OVERLAY.get().defaultBlockState());
            knownRadarOverlays.add(overlayPos);

            if (WarningConfig.isDebugMode()) {
                WXMCWeatherAddon.LOGGER.info("Placed radar overlay at {} above radar at {}", overlayPos, radarPos);
            }
        }
    }

    // ==================== WARNING TRACKING ====================

    /**
     * Remove expired warnings.
     * Returns true if any warnings were removed.
     */
    private static boolean removeExpiredWarnings(long currentGameTime) {
        Iterator<Map.Entry<Long, IssuedWarning>> iter = activeWarnings.entrySet().iterator();
        boolean anyRemoved = false;

        while (iter.hasNext()) {
            Map.Entry<Long, IssuedWarning> entry = iter.next();
            IssuedWarning warning = entry.getValue();

            boolean timeExpired = warning.isExpired(currentGameTime);
            boolean criteriaExpired = warning.shouldExpireDueToCriteria(currentGameTime);

            if (timeExpired || criteriaExpired) {
                long stormId = warning.getStormId();
                boolean isTorWarning = warning.getLevel().isTornadoWarning();

                // The per-storm maps are updated under the lock so issueWarning never sees a
                // warning half removed.
                synchronized (WARNING_MAP_LOCK) {
                    // Remove from legacy map
                    stormToWarningMap.remove(stormId);
                    // Remove from appropriate type-specific map
                    if (isTorWarning) {
                        stormToTorWarningMap.remove(stormId);
                        lastTorWarningTimes.remove(stormId);
                    } else {
                        stormToSvrWarningMap.remove(stormId);
                        lastSvrWarningTimes.remove(stormId);
                    }
                    iter.remove();
                }
                anyRemoved = true;

                if (WarningConfig.isDebugMode()) {
                    long durationTicks = currentGameTime - warning.getCreationGameTime();
                    // One Minecraft day is 24000 ticks and 1440 minutes, so 1000 ticks make 60
                    // Minecraft minutes; 500 ticks give 30.
                    long durationMCMinutes = (durationTicks * 60) / 1000; // Convert to Minecraft minutes
                    String expirationReason = criteriaExpired ? "storm below criteria for 15 MC minutes" : "time expired";
                    WXMCDebugLogger.debug("[WARNING-EXPIRED] {} warning {} for storm {} expired ({}) after {} MC minutes ({} ticks). Polygon removed from radar.",
                        isTorWarning ? "TOR" : "SVR",
                        warning.getWarningId(), stormId, expirationReason, durationMCMinutes, durationTicks);
                }
            }
        }

        return anyRemoved;
    }

    /**
     * Cancel warnings for storms that were cleared (dissipated or destroyed).
     * This immediately removes warnings when their associated storm no longer exists,
     * rather than waiting for the normal expiration.
     *
     * @param clearedStormIds Set of storm IDs that were cleared from the tracker
     * @return true if any warnings were cancelled
     */
    private static boolean cancelWarningsForClearedStorms(Set<Long> clearedStormIds) {
        boolean anyRemoved = false;
        Iterator<Map.Entry<Long, IssuedWarning>> iter = activeWarnings.entrySet().iterator();

        while (iter.hasNext()) {
            Map.Entry<Long, IssuedWarning> entry = iter.next();
            IssuedWarning warning = entry.getValue();

            // Both warning types of a cleared storm are removed, since the storm no longer exists
            // for either.
            if (clearedStormIds.contains(warning.getStormId())) {
                synchronized (WARNING_MAP_LOCK) {
                    // Remove from all tracking maps
                    stormToWarningMap.remove(warning.getStormId());
                    stormToTorWarningMap.remove(warning.getStormId());
                    stormToSvrWarningMap.remove(warning.getStormId());
                    lastTorWarningTimes.remove(warning.getStormId());
                    lastSvrWarningTimes.remove(warning.getStormId());
                    iter.remove();
                }
                anyRemoved = true;
                WXMCDebugLogger.debug("[WARNING-CANCEL] Cancelled {} ({}) for storm {} - storm no longer exists",
                    warning.getLevel().getDisplayName(), warning.getWarningId(), warning.getStormId());
            }
        }

        return anyRemoved;
    }

    /**
     * Check if storms have left their warning polygons.
     * Currently not called.
     */
    private static void checkStormMovement(StormTracker tracker) {
        for (IssuedWarning warning : activeWarnings.values()) {
            if (warning.hasStormLeft()) {
                continue; // Already marked as left
            }

            TrackedStorm storm = tracker.getStorm(warning.getStormId());
            if (storm == null) {
                // Storm no longer exists, warning should be removed on next expiration check
                warning.setStormHasLeft(true);
                continue;
            }

            // Check if storm is still inside the warning polygon
            if (!warning.containsPosition(storm.getPosition())) {
                warning.setStormHasLeft(true);
                WXMCWeatherAddon.LOGGER.info("Storm {} has moved out of warning {} polygon",
                    storm.getId(), warning.getWarningId());

                // ALWAYS remove warning when storm leaves - no exemptions
                synchronized (WARNING_MAP_LOCK) {
                    activeWarnings.remove(warning.getWarningId());
                    stormToWarningMap.remove(storm.getId());
                }
            }
        }
    }

    /**
     * Update polygon positions for active warnings to follow their storms.
     */
    private static void updateActiveWarningPolygons(StormTracker tracker, long currentGameTime) {
        for (IssuedWarning warning : activeWarnings.values()) {
            TrackedStorm storm = tracker.getStorm(warning.getStormId());
            if (storm != null) {
                boolean updated = warning.updatePolygonFromStorm(storm, currentGameTime);
                if (updated && WarningConfig.isDebugMode()) {
                    WXMCDebugLogger.debug("[POLYGON-UPDATE] Updated polygon for warning {} (storm {})",
                        warning.getWarningId(), storm.getId());
                }
            }
            // If storm is null, don't update - let warning expire naturally
        }
    }

    /**
     * Check if storms still meet criteria for active warnings.
     * If a storm falls below the criteria for its warning level, start/restart expiration countdown.
     * If a storm goes back above the criteria, cancel the expiration countdown.
     */
    private static void checkWarningCriteria(StormTracker tracker, long currentGameTime) {
        for (IssuedWarning warning : activeWarnings.values()) {
            TrackedStorm storm = tracker.getStorm(warning.getStormId());

            // A storm missing from the tracker counts as below criteria, so its warning times out
            // through the normal countdown.
            if (storm == null) {
                // Storm doesn't exist anymore - start expiration countdown
                warning.markBelowCriteria(currentGameTime);
                continue;
            }

            // Check if storm still meets criteria for its warning level
            boolean isTorWarning = warning.getLevel().isTornadoWarning();
            WarningLevel currentLevel;

            if (isTorWarning) {
                currentLevel = WarningGenerator.calculateTornadoLevel(storm);
            } else {
                currentLevel = WarningGenerator.calculateSevereLevel(storm);
            }

            // Storm still meets criteria if current level is not NONE
            boolean meetsCriteria = currentLevel != WarningLevel.NONE;

            if (meetsCriteria) {
                // Storm meets criteria - cancel any expiration countdown
                if (warning.isBelowCriteria()) {
                    WXMCDebugLogger.debug("[WARNING-CRITERIA] Storm #{} {} warning: criteria met again, resetting expiration countdown",
                        warning.getStormId(), isTorWarning ? "TOR" : "SVR");
                }
                warning.markMeetsCriteria();
            } else {
                // Storm falls below criteria - start expiration countdown if not already started
                if (!warning.isBelowCriteria()) {
                    WXMCDebugLogger.debug("[WARNING-CRITERIA] Storm #{} {} warning: fell below criteria, starting 15 MC minute countdown",
                        warning.getStormId(), isTorWarning ? "TOR" : "SVR");
                }
                // Called every cycle while below criteria; the countdown start is handled inside
                // IssuedWarning.
                warning.markBelowCriteria(currentGameTime);
            }
        }
    }

    /**
     * Issue a warning for a storm.
     * Warnings track the storm and will follow it as it moves.
     */
    public static IssuedWarning issueWarning(TrackedStorm storm, WarningLevel level, long currentGameTime) {
        boolean isTorWarning = level.isTornadoWarning();
        // Tornado and severe warnings are kept in separate maps, so a storm can hold one of each
        // at once.
        Map<Long, Long> targetMap = isTorWarning ? stormToTorWarningMap : stormToSvrWarningMap;

        // Check if there's an existing warning of the same type for this storm
        Long oldWarningId = targetMap.get(storm.getId());
        // Only one warning per storm and type stays active; a new issue replaces the old one.
        if (oldWarningId != null) {
            // Remove old warning for this storm so it can get a new one
            IssuedWarning oldWarning = activeWarnings.remove(oldWarningId);
            if (oldWarning != null && WarningConfig.isDebugMode()) {
                WXMCDebugLogger.debug("[DEBUG] Removing old {} warning {} at polygon center ({}, {})",
                    isTorWarning ? "TOR" : "SVR", oldWarningId, (int)oldWarning.getPolygonCenter().x, (int)oldWarning.getPolygonCenter().z);
            }
        }

        IssuedWarning warning = IssuedWarning.fromStorm(storm, level, currentGameTime);

        String anchorType;
        // All three maps are updated together under the lock, matching the removal paths.
        synchronized (WARNING_MAP_LOCK) {
            activeWarnings.put(warning.getWarningId(), warning);
            targetMap.put(storm.getId(), warning.getWarningId());
            // Keep legacy map updated
            stormToWarningMap.put(storm.getId(), warning.getWarningId());
            anchorType = isTorWarning ? "MESO" : "CORE";
        }

        WXMCDebugLogger.debug("Issued {} warning {} ({}) for storm {} - anchor={}, polygon center at ({}, {}), size {}x{}",
            isTorWarning ? "TOR" : "SVR",
            warning.getWarningId(), level.getDisplayName(), storm.getId(), anchorType,
            (int)warning.getPolygonCenter().x, (int)warning.getPolygonCenter().z,
            (int)(warning.getPolygonHalfWidth() * 2), (int)(warning.getPolygonHalfHeight() * 2));

        return warning;
    }

    /**
     * Get all active warnings.
     */
    public static Collection<IssuedWarning> getActiveWarnings() {
        // Read-only view of the live map values, so callers see later changes but cannot edit
        // them.
        return Collections.unmodifiableCollection(activeWarnings.values());
    }

    /**
     * Update and sync polygons for all active radars in a level.
     */
    private static void updatePolygonsForLevel(ServerLevel level, StormTracker tracker) {
        String dimensionKey = level.dimension().location().toString();

        // Get all active radars for this dimension
        Set<BlockPos> radarsInDimension = new HashSet<>();
        for (Map.Entry<BlockPos, String> entry : activeRadars.entrySet()) {
            if (dimensionKey.equals(entry.getValue())) {
                radarsInDimension.add(entry.getKey());
            }
        }

        if (radarsInDimension.isEmpty()) {
            return;
        }

        int polygonsSent = 0;

        for (BlockPos radarPos : radarsInDimension) {
            if (!level.isLoaded(radarPos)) {
                continue;
            }

            List<AlertPolygon> polygons = getPolygonsForRadar(radarPos);
            boolean isWallRadar = isWallRadarBlock(level, radarPos);

            if (isWallRadar) {
                // Wall radars: only sync to the radar block, no overlay blocks
                AlertPolygonManager.clearPolygons(radarPos);
                for (AlertPolygon poly : polygons) {
                    AlertPolygonManager.addPolygon(radarPos, poly);
                }

                if (!polygons.isEmpty()) {
                    polygonsSent += polygons.size();
                }

                // Request client update on wall radar block entity
                BlockEntity be = level.getBlockEntity(radarPos);
                if (be instanceof WallRadarBlockEntity wallRadarBE) {
                    wallRadarBE.requestClientUpdate();
                }

                // Also broadcast via network
                WarningNetworkHandler.broadcastRadarPolygons(radarPos, polygons);
            } else {
                // Regular PMWeather radars: sync to radar block, overlay, and send network broadcast
                BlockPos overlayPos = radarPos.above();

                AlertPolygonManager.clearPolygons(radarPos);
                for (AlertPolygon poly : polygons) {
                    AlertPolygonManager.addPolygon(radarPos, poly);
                }

                AlertPolygonManager.clearPolygons(overlayPos);
                for (AlertPolygon poly : polygons) {
                    AlertPolygonManager.addPolygon(overlayPos, poly);
                }

                if (!polygons.isEmpty()) {
                    polygonsSent += polygons.size();
                }

                // Request client update on overlay block entity if present
                if (knownRadarOverlays.contains(overlayPos)) {
                    BlockEntity be = level.getBlockEntity(overlayPos);
                    if (be instanceof RadarOverlayBlockEntity overlayBE) {
                        overlayBE.requestClientUpdate();
                    }
                }

                // Always send network broadcast as backup
                WarningNetworkHandler.broadcastRadarPolygons(radarPos, polygons);
            }
        }

        if (polygonsSent > 0) {
            WXMCDebugLogger.debug("[POLYGON-SYNC] Synced {} polygon(s) for {} active radar(s) in {}",
                polygonsSent, radarsInDimension.size(), dimensionKey);
        }
    }

    /**
     * Convert issued warnings to alert polygons for a specific radar.
     * Uses a fixed radar range for filtering.
     */
    private static List<AlertPolygon> getPolygonsForRadar(BlockPos radarPos) {
        List<AlertPolygon> polygons = new ArrayList<>();

        // Assume a fixed radar range of 2048 blocks as the filter distance
        double radarRange = 2048.0;
        // Centered on the block so distances are measured from the middle of the radar, not its
        // corner.
        double radarX = radarPos.getX() + 0.5;
        double radarZ = radarPos.getZ() + 0.5;
        String radarDimension = activeRadars.get(radarPos);

        for (IssuedWarning warning : activeWarnings.values()) {
            // Only warnings for storms in the radar's own dimension
            if (!isWarningInDimension(warning, radarDimension)) {
                continue;
            }
            Vec3 polygonCenter = warning.getPolygonCenter();

            // Simple 2D distance check using polygon center, not polygon edges
            // Include polygons if radar is within (radarRange + polygon half-width) of center
            double distance = Math.sqrt(
                Math.pow(polygonCenter.x - radarX, 2) +
                Math.pow(polygonCenter.z - radarZ, 2)
            );

            // Adding the half width keeps warnings whose center is out of range but whose edge may
            // reach it; with 2048 range and 300 half width, centers up to 2348 blocks away are
            // included.
            if (distance > radarRange + warning.getPolygonHalfWidth()) {
                continue; // Polygon is out of range
            }

            polygons.add(warning.toAlertPolygon(radarX, radarZ, radarRange));
        }

        return polygons;
    }

    /**
     * Process warnings for a level.
     * Supports both tornado warnings and severe thunderstorm warnings.
     * Each warning is tied to a specific storm and will follow it as it moves.
     */
    private static void processWarningsForLevel(ServerLevel level, StormTracker tracker) {
        String dimensionKey = level.dimension().location().toString();
        Collection<TrackedStorm> storms = tracker.getTrackedStorms().stream()
            .filter(storm -> dimensionKey.equals(storm.getDimensionKey()))
            .toList();

        if (storms.isEmpty()) {
            return;
        }

        double warningRadius = WarningConfig.WARNING_RADIUS.get();
        // Cooldowns use wall-clock milliseconds, while warning expiry uses game time.
        long currentTime = System.currentTimeMillis();
        long currentGameTime = level.getGameTime();
        long upgradeCooldownMs = WarningConfig.getUpgradeCooldownMs();

        for (TrackedStorm storm : storms) {
            // Skip rain clouds (type 2) - they don't trigger warnings
            if (storm.getStormType() == 2) {
                continue;
            }

            // Calculate both tornado and severe warning levels independently
            WarningLevel torLevel = WarningGenerator.calculateTornadoLevel(storm);
            WarningLevel svrLevel = WarningGenerator.calculateSevereLevel(storm);

            if (WarningConfig.isDebugMode()) {
                String occlusionStatus = storm.isCycling() ? "OCCLUDING" : "normal";
                float peakDBZ = WarningGenerator.calculatePeakDBZ(storm);
                WXMCDebugLogger.debug("[DEBUG] Storm #{} ({}): type={} stage={} energy={} wind={} peakDBZ={} occlusion={} ({}) -> TOR={}, SVR={}",
                    storm.getId(), storm.getStormTypeName(), storm.getStormType(),
                    storm.getStage(), storm.getEnergy(), storm.getWindspeed(), String.format("%.1f", peakDBZ), String.format("%.2f", storm.getOcclusion()), occlusionStatus,
                    torLevel.getDisplayName(), svrLevel.getDisplayName());
            }

            // Update storm's current warning level (use highest for display purposes)
            WarningLevel highestLevel = torLevel.isHigherThan(svrLevel) ? torLevel : svrLevel;
            storm.setCurrentWarningLevel(highestLevel);
            tracker.updateStormWarningLevel(storm.getId(), highestLevel);

            // Process tornado warning independently
            if (torLevel != WarningLevel.NONE && WarningConfig.shouldSendWarning(torLevel)) {
                processWarningType(storm, torLevel, true, level, tracker,
                    currentTime, currentGameTime, warningRadius, upgradeCooldownMs);
            }

            // Process severe warning independently
            if (svrLevel != WarningLevel.NONE && WarningConfig.shouldSendWarning(svrLevel)) {
                processWarningType(storm, svrLevel, false, level, tracker,
                    currentTime, currentGameTime, warningRadius, upgradeCooldownMs);
            }
        }

        // Clean up old cooldown entries
        Set<Long> activeStormIds = new HashSet<>();
        for (TrackedStorm storm : tracker.getTrackedStorms()) {
            activeStormIds.add(storm.getId());
        }

        // Cooldowns are kept for storms tracked in any dimension, so each level's pass keeps the
        // other dimensions' entries.
        lastTorWarningTimes.keySet().removeIf(id -> !activeStormIds.contains(id));
        lastSvrWarningTimes.keySet().removeIf(id -> !activeStormIds.contains(id));
    }

    /**
     * Process warning for a specific type (tornado or severe).
     * Handles first-time warnings and upgrades with culling for distant players.
     */
    private static void processWarningType(TrackedStorm storm, WarningLevel newLevel, boolean isTorWarning,
                                          ServerLevel level, StormTracker tracker,
                                          long currentTime, long currentGameTime,
                                          double warningRadius, long upgradeCooldownMs) {
        Map<Long, Long> warningMap = isTorWarning ? stormToTorWarningMap : stormToSvrWarningMap;
        Map<Long, Long> lastWarnTimes = isTorWarning ? lastTorWarningTimes : lastSvrWarningTimes;
        String warningType = isTorWarning ? "TOR" : "SVR";

        // Check if this storm already has a warning of this type
        Long existingWarningId = warningMap.get(storm.getId());
        IssuedWarning existingWarning = existingWarningId != null ? activeWarnings.get(existingWarningId) : null;

        WarningLevel previousLevel = existingWarning != null ? existingWarning.getLevel() : WarningLevel.NONE;
        boolean isUpgrade = newLevel.isHigherThan(previousLevel);
        // An existing warning that was removed counts as NONE here, so the storm gets a fresh
        // first warning.
        boolean isFirstWarning = (previousLevel == WarningLevel.NONE);

        // Determine if we should send an alert
        boolean shouldWarn = false;

        if (isFirstWarning) {
            // First warning of this type for this storm - always send
            shouldWarn = true;
            WXMCDebugLogger.debug("[WARN-ISSUE] Storm #{}: First {} warning ({})",
                storm.getId(), warningType, newLevel.getDisplayName());
        } else if (isUpgrade) {
            // Upgrade - check upgrade cooldown
            Long lastWarnTime = lastWarnTimes.get(storm.getId());
            // Only upgrades are limited by the cooldown; a first warning is always issued.
            if (lastWarnTime == null || currentTime - lastWarnTime >= upgradeCooldownMs) {
                shouldWarn = true;
                WXMCDebugLogger.debug("[WARN-ISSUE] Storm #{}: {} upgrade from {} to {}",
                    storm.getId(), warningType, previousLevel.getDisplayName(), newLevel.getDisplayName());
            }
        } else if (existingWarning != null) {
            // Same level - don't send new alert, but update polygon position
            // This ensures warnings update as storm moves even without level changes
            existingWarning.updatePolygonFromStorm(storm, currentGameTime);
            return;
        }

        if (!shouldWarn) {
            return;
        }

        // Issue the warning - warnings track storm center for position
        IssuedWarning issuedWarning = issueWarning(storm, newLevel, currentGameTime);
        BukkitEventBridge.fireWarningIssued(level, warningType, storm.getId(), issuedWarning.getPolygonCenter().x, issuedWarning.getPolygonCenter().z, warningRadius);

        // Send to players inside or near the polygon
        // Track if we actually sent any warnings
        boolean warningSent = false;

        // Radius for "near polygon" warnings (don't send to players more than 512 blocks away)
        final double NEAR_POLYGON_DISTANCE = 512.0;

        // Copied so the loop works on a fixed list even if players join or leave while alerts are
        // sent.
        for (ServerPlayer player : new ArrayList<>(level.players())) {
            Vec3 playerPos = player.position();

            // Check if player is inside polygon OR within the near distance of the polygon
            boolean isInsidePolygon = issuedWarning.containsPosition(playerPos);
            boolean isNearPolygon = issuedWarning.isNearPolygon(playerPos, NEAR_POLYGON_DISTANCE);

            if (isInsidePolygon || isNearPolygon) {
                sendWarningToPlayer(player, storm, newLevel, isUpgrade, issuedWarning, isInsidePolygon);
                warningSent = true;
            }
        }

        // ONLY update cooldown and count if at least one player received the warning
        if (warningSent) {
            lastWarnTimes.put(storm.getId(), currentTime);
            tracker.markStormWarned(storm.getId());
            if (WarningConfig.isDebugMode()) {
                WXMCDebugLogger.debug("{} warning issued: {} for storm {} (upgrade: {}, polygon at {}, {})",
                    warningType, newLevel.getDisplayName(), storm.getId(), isUpgrade,
                    (int)issuedWarning.getPolygonCenter().x, (int)issuedWarning.getPolygonCenter().z);
            }
        }
    }

    /**
     * Send warning to a specific player.
     * Only sends to players with an enabled EAS receiver.
     *
     * @param warning The IssuedWarning this alert is for (contains polygon data)
     * @param isInsidePolygon Whether the player is inside the polygon (true) or just near it (false)
     */
    private static void sendWarningToPlayer(ServerPlayer player, TrackedStorm storm, WarningLevel level,
            boolean isUpgrade, IssuedWarning warning, boolean isInsidePolygon) {
        // Check if player has an enabled EAS receiver
        if (!EASReceiverItem.playerHasEnabledReceiver(player)) {
            // Player doesn't have receiver enabled - don't send alerts
            return;
        }

        // Send chat alert if enabled
        if (WarningConfig.SHOW_CHAT_WARNINGS.get()) {
            // Get world time for event code template filling
            long worldTime = player.level().getDayTime() % 24000L;
            long worldDay = player.level().getDayTime() / 24000L;

            // Generate alert data with warningId (for template refresh capability)
            WarningGenerator.WarningAlertData alertData = WarningGenerator.generateChatAlertWithData(storm, level, worldTime, worldDay, isInsidePolygon);

            // Store the warningId on the storm for template refresh
            storm.setClientWarningId(alertData.warningId);

            // Use EAS bar system with location-specific messaging
            // Pass raw template and color for the bar UI
            WarningNetworkHandler.sendWarningAlert(
                player,
                storm.getId(),
                level,
                WarningGenerator.getCompactWarningText(level, isInsidePolygon),
                storm.getPosition().x,
                storm.getPosition().z,
                storm.getMovementDirectionString(),
                alertData.rawTemplate,
                alertData.color,
                alertData.warningId
            );

            String locationDesc = isInsidePolygon ? "INSIDE polygon" : "OUTSIDE polygon (near)";
            WXMCDebugLogger.debug("[WARNING-SEND] {} to {} - player at ({}, {}) is {} | polygon center=({}, {}), halfW={}, halfH={}, rot={}",
                level.getDisplayName(),
                player.getName().getString(),
                (int)player.position().x, (int)player.position().z,
                locationDesc,
                (int)warning.getPolygonCenter().x, (int)warning.getPolygonCenter().z,
                (int)warning.getPolygonHalfWidth(), (int)warning.getPolygonHalfHeight(),
                (int)warning.getPolygonRotation());
        }

        // Radar polygons are synced by the main polygon update cycle
    }

    // ==================== PUBLIC API ====================

    /**
     * Issue a test warning for debugging.
     */
    public static void issueTestWarning(ServerPlayer player, WarningLevel level) {
        // The test storm uses ID -1 and is never added to the tracker, so it has no polygon and
        // does not show on radars.
        TrackedStorm testStorm = new TrackedStorm(-1);
        testStorm.setStormType(0);
        testStorm.setStage(3);
        // Wind speed and width are picked per tested level, so the generated text matches that
        // level.
        testStorm.setWindspeed(level == WarningLevel.TOR_EMERGENCY ? 200 :
                              level == WarningLevel.TOR_PDS ? 160 :
                              level == WarningLevel.TOR_CONFIRMED ? 65 : 30);
        testStorm.setWidth(level == WarningLevel.TOR_EMERGENCY ? 180 : 80);
        testStorm.setPosition(player.position().add(100, 0, 100));
        testStorm.setVelocity(new Vec3(0.6, 0, 0.45));
        testStorm.setCurrentWarningLevel(level);
        testStorm.setEnergy(50);

        // Get world time for event code template filling and clientWarningId
        long worldTime = player.level().getDayTime() % 24000L;
        long worldDay = player.level().getDayTime() / 24000L;

        // Generate alert data with warningId
        WarningGenerator.WarningAlertData alertData = WarningGenerator.generateChatAlertWithData(testStorm, level, worldTime, worldDay);

        // Display the generated message in chat
        player.sendSystemMessage(Component.literal("=== TEST WARNING ===")
            .withStyle(s -> s.withBold(true)));
        player.sendSystemMessage(alertData.chatMessage);
        player.sendSystemMessage(Component.literal("=== END TEST ===")
            .withStyle(s -> s.withBold(true)));

        // Use EAS bar system
        // Pass raw template, color for bar UI, and clientWarningId
        WarningNetworkHandler.sendWarningAlert(
            player,
            testStorm.getId(),
            level,
            WarningGenerator.getCompactWarningText(level),
            testStorm.getPosition().x,
            testStorm.getPosition().z,
            testStorm.getMovementDirectionString(),
            alertData.rawTemplate,
            alertData.color,
            alertData.warningId
        );

    }

    /**
     * Register a radar overlay block.
     */
    public static void registerRadarOverlay(BlockPos pos) {
        knownRadarOverlays.add(pos);
    }

    /**
     * Unregister a radar overlay block.
     */
    public static void unregisterRadarOverlay(BlockPos pos) {
        knownRadarOverlays.remove(pos);
        AlertPolygonManager.clearPolygons(pos);
    }

    /**
     * Get status summary for commands.
     */
    public static String getStatusSummary() {
        StormTracker tracker = StormTracker.getInstance();
        StringBuilder sb = new StringBuilder();
        sb.append("Warning System Status:\n");
        sb.append("- PMWeather Available: ").append(tracker.isPMWeatherAvailable()).append("\n");
        sb.append("- System Enabled: ").append(WarningConfig.WARNING_SYSTEM_ENABLED.get()).append("\n");
        sb.append("- Active Storms: ").append(tracker.getStormCount()).append("\n");
        sb.append("- Tornado Storms: ").append(tracker.getTornadoStorms().size()).append("\n");
        sb.append("- Active Polygons: ").append(AlertPolygonManager.getTotalPolygonCount()).append("\n");
        sb.append("- Active Radars (player nearby): ").append(activeRadars.size()).append("\n");
        sb.append("- Known Radar Overlays: ").append(knownRadarOverlays.size()).append("\n");
        sb.append("- Detection Radius: ").append(Config.RADAR_DETECTION_RADIUS.get()).append(" blocks\n");
        sb.append("- Scan Interval: ").append(3.0).append(" seconds\n");

        Collection<TrackedStorm> storms = tracker.getTrackedStorms();
        if (!storms.isEmpty()) {
            sb.append("\nActive Warnings:\n");
            for (TrackedStorm storm : storms) {
                if (storm.getCurrentWarningLevel() != WarningLevel.NONE) {
                    sb.append(String.format("- Storm %d: %s (%s, stage %d)\n",
                        storm.getId(),
                        storm.getCurrentWarningLevel().getDisplayName(),
                        storm.getStormTypeName(),
                        storm.getStage()));
                }
            }
        }

        return sb.toString();
    }

    /**
     * Get detailed radar detection status for commands.
     */
    public static String getRadarStatusSummary() {
        StringBuilder sb = new StringBuilder();
        sb.append("§6=== Radar Detection Status (Player-Proximity) ===\n");
        sb.append("§7Detection Radius: §f").append(Config.RADAR_DETECTION_RADIUS.get()).append(" blocks\n");
        sb.append("§7Scan Interval: §f").append(3.0).append(" seconds\n");
        sb.append("§7Active Radars: §f").append(activeRadars.size()).append("\n");
        sb.append("§7Active Overlays: §f").append(knownRadarOverlays.size()).append("\n");

        // Group by dimension
        Map<String, List<BlockPos>> radarsByDimension = new HashMap<>();
        for (Map.Entry<BlockPos, String> entry : activeRadars.entrySet()) {
            radarsByDimension.computeIfAbsent(entry.getValue(), k -> new ArrayList<>()).add(entry.getKey());
        }

        for (Map.Entry<String, List<BlockPos>> entry : radarsByDimension.entrySet()) {
            sb.append("§e").append(entry.getKey()).append(": §f").append(entry.getValue().size()).append(" radar(s)\n");
            for (BlockPos pos : entry.getValue()) {
                boolean hasOverlay = knownRadarOverlays.contains(pos.above());
                sb.append("  §7- ").append(pos.toShortString());
                sb.append(hasOverlay ? " §a[overlay active]" : " §c[no overlay]").append("\n");
            }
        }

        if (activeRadars.isEmpty()) {
            sb.append("§7No active radars. Radars are only active when:\n");
            sb.append("  §7- A player is within ").append(Config.RADAR_DETECTION_RADIUS.get()).append(" blocks\n");
            sb.append("  §7- PMWeather radar block exists\n");
        }

        // Polygon status
        sb.append("\n§6Polygon Status:\n");
        sb.append("§7Total Polygons: §f").append(AlertPolygonManager.getTotalPolygonCount()).append("\n");
        for (BlockPos overlayPos : knownRadarOverlays) {
            int count = AlertPolygonManager.getPolygonCount(overlayPos);
            if (count > 0) {
                sb.append("  §7- ").append(overlayPos.below().toShortString());
                sb.append(": §f").append(count).append(" polygon(s)\n");
            }
        }

        return sb.toString();
    }

    /**
     * Get the number of active radars.
     */
    public static int getActiveRadarCount() {
        return activeRadars.size();
    }

    /**
     * Get all active radar positions and their dimensions.
     */
    public static Map<BlockPos, String> getActiveRadars() {
        return Collections.unmodifiableMap(activeRadars);
    }

    /**
     * Get all known overlay positions.
     */
    public static Set<BlockPos> getKnownOverlays() {
        return Collections.unmodifiableSet(knownRadarOverlays);
    }

    /**
     * Clear all warning system data.
     */
    public static void clearWarningData() {
        WXMCDebugLogger.debug("[CLEAR] Clearing all warning system data...");

        // Clear all state tracking maps
        lastTorWarningTimes.clear();
        lastSvrWarningTimes.clear();
        activeWarnings.clear();
        stormToWarningMap.clear();
        stormToTorWarningMap.clear();
        stormToSvrWarningMap.clear();
        pendingSyncs.clear();

        // Clear storm tracker
        StormTracker.getInstance().clearStorms();

        // Clear all polygons
        AlertPolygonManager.clearAll();

        // Clear tracked radars/overlays
        knownRadarOverlays.clear();
        activeRadars.clear();

        WXMCDebugLogger.debug("[CLEAR] Warning system data cleared");
    }

    /**
     * Called when a radar overlay is removed (e.g., when radar is broken).
     * Unregisters the overlay and cleans up any associated data.
     */
    public static void onRadarRemoved(BlockPos overlayPos) {
        // Remove from known overlays
        knownRadarOverlays.remove(overlayPos);

        // Find the radar block below (overlay is 1 block above radar)
        BlockPos radarPos = overlayPos.below();
        activeRadars.remove(radarPos);

        // Clear polygons for this position
        AlertPolygonManager.clearPolygons(overlayPos);

        // Notify clients to delete polygons (using radar position for storage key)
        WarningNetworkHandler.broadcastRadarRemoved(radarPos);
    }

    /**
     * Force rescan for radars on the next scan cycle.
     */
    public static void forceRescan() {
        WXMCDebugLogger.debug("[FORCE-RESCAN] Clearing active radars - will re-detect on next scan cycle");
        activeRadars.clear();
        // Overlay blocks stay in the world; only their tracking is dropped until the next scan
        // re-registers them.
        knownRadarOverlays.clear();
    }

    /**
     * Process pending syncs - attempts to sync polygon data to overlay block entities
     * that weren't ready when the radar was first detected.
     */
    private static void processPendingSyncs() {
        Iterator<Map.Entry<BlockPos, PendingSync>> iter = pendingSyncs.entrySet().iterator();

        while (iter.hasNext()) {
            Map.Entry<BlockPos, PendingSync> entry = iter.next();
            BlockPos radarPos = entry.getKey();
            PendingSync pending = entry.getValue();
            ServerLevel level = pending.level();

            BlockPos overlayPos = radarPos.above();
            // Overlay block entities can appear a few ticks after the overlay block is placed, so
            // the sync retries each tick.
            BlockEntity be = level.getBlockEntity(overlayPos);

            if (be instanceof RadarOverlayBlockEntity overlayBE) {
                // Block entity is ready! Sync the polygon data
                List<AlertPolygon> polygons = getPolygonsForRadar(radarPos);

                // Re-register polygons at overlay position
                AlertPolygonManager.clearPolygons(overlayPos);
                for (AlertPolygon poly : polygons) {
                    AlertPolygonManager.addPolygon(overlayPos, poly);
                }

                // Request client update
                overlayBE.requestClientUpdate();

                // Remove from pending
                iter.remove();

                if (WarningConfig.isDebugMode()) {
                    WXMCDebugLogger.debug("[PENDING-SYNC] Overlay BE ready at {} (retry #{})",
                        radarPos, pending.retryCount());
                }
            } else {
                // Block entity still not ready
                if (pending.retryCount() >= MAX_SYNC_RETRIES) {
                    // Give up - block entity isn't going to appear
                    iter.remove();
                    if (WarningConfig.isDebugMode()) {
                        WXMCDebugLogger.debug("[PENDING-SYNC] No overlay BE at {} after {} retries (using network sync)",
                            radarPos, MAX_SYNC_RETRIES);
                    }
                } else {
                    // Increment retry count
                    pendingSyncs.put(radarPos, new PendingSync(level, pending.retryCount() + 1));
                }
            }
        }
    }

    /**
     * Sync polygon data to the radar overlay block entity.
     */
    private static void syncRadarPolygons(ServerLevel level, BlockPos radarPos) {
        BlockPos overlayPos = radarPos.above();

        // Register overlay in known set
        knownRadarOverlays.add(overlayPos);

        // Get polygons for this radar
        List<AlertPolygon> polygons = getPolygonsForRadar(radarPos);

        // Clear and re-register polygons at storage position
        AlertPolygonManager.clearPolygons(radarPos);
        for (AlertPolygon poly : polygons) {
            AlertPolygonManager.addPolygon(radarPos, poly);
        }

        // Also register polygons at overlay position
        AlertPolygonManager.clearPolygons(overlayPos);
        for (AlertPolygon poly : polygons) {
            AlertPolygonManager.addPolygon(overlayPos, poly);
        }

        // ALWAYS broadcast polygons via network packet
        WarningNetworkHandler.broadcastRadarPolygons(radarPos, polygons);

        // Also try to sync via block entity
        BlockEntity be = level.getBlockEntity(overlayPos);
        if (be instanceof RadarOverlayBlockEntity overlayBE) {
            overlayBE.requestClientUpdate();
            // A successful direct sync cancels any retry left from an earlier activation.
            pendingSyncs.remove(radarPos); // Remove from pending if it was there
        } else {
            // Block entity not available yet - queue for retry
            pendingSyncs.put(radarPos, new PendingSync(level, 1));
        }
    }

    /**
     * Sync polygon data to a wall radar block entity.
     * Unlike regular radar syncing, this doesn't handle overlays.
     */
    private static void syncWallRadarPolygons(ServerLevel level, BlockPos wallRadarPos) {
        // Get polygons for this wall radar
        List<AlertPolygon> polygons = getPolygonsForRadar(wallRadarPos);

        // Register polygons at wall radar position
        AlertPolygonManager.clearPolygons(wallRadarPos);
        for (AlertPolygon poly : polygons) {
            AlertPolygonManager.addPolygon(wallRadarPos, poly);
        }

        // Get the wall radar block entity and request client update
        BlockEntity be = level.getBlockEntity(wallRadarPos);
        if (be instanceof WallRadarBlockEntity wallRadarBE) {
            wallRadarBE.requestClientUpdate();
        }

        // ALSO broadcast polygons via network packet
        WarningNetworkHandler.broadcastRadarPolygons(wallRadarPos, polygons);
    }

    /**
     * Register a radar immediately without waiting for the scan cycle.
     */
    public static void registerRadarImmediate(BlockPos radarPos, ServerLevel level) {
        String dimensionKey = level.dimension().location().toString();

        // Add to active radars tracking
        activeRadars.put(radarPos, dimensionKey);

        // Check if it's a wall radar and do the appropriate sync
        boolean isWallRadar = isWallRadarBlock(level, radarPos);
        if (isWallRadar) {
            syncWallRadarPolygons(level, radarPos);
        } else {
            syncRadarPolygons(level, radarPos);
        }
    }

    /**
     * Force re-sync polygon data to all currently active radars.
     * This ensures all clients have consistent polygon data after warnings expire or are cancelled.
     */
    private static void forcePolygonSyncAllRadars(Iterable<ServerLevel> levels) {
        // Force sync polygon data to all currently active radars
        for (Map.Entry<BlockPos, String> entry : activeRadars.entrySet()) {
            BlockPos radarPos = entry.getKey();

            // Regenerate polygons for this radar using consistent logic
            List<AlertPolygon> polygons = getPolygonsForRadar(radarPos);

            // Update both the radar block and overlay block positions
            BlockPos overlayPos = radarPos.above();

            AlertPolygonManager.clearPolygons(radarPos);
            AlertPolygonManager.clearPolygons(overlayPos);

            for (AlertPolygon poly : polygons) {
                AlertPolygonManager.addPolygon(radarPos, poly);
                AlertPolygonManager.addPolygon(overlayPos, poly);
            }

            // Broadcast to clients
            WarningNetworkHandler.broadcastRadarPolygons(radarPos, polygons);

            if (WarningConfig.isDebugMode()) {
                WXMCDebugLogger.debug("[WARNING-SYSTEM] Force synced {} polygon(s) for radar at {}",
                    polygons.size(), radarPos);
            }
        }
    }

    /**
     * Refresh the warning alert for a storm.
     *
     * Template refresh uses warningId-based packets:
     * - Server fills template with current storm data
     * - Sends filled template to players in range via warningId matching
     *
     * @param storm The storm to refresh
     * @param level The server level
     */
    public static void refreshWarningForStorm(TrackedStorm storm, ServerLevel level) {
        // Without a warning level there is no template to fill.
        if (storm == null || storm.getCurrentWarningLevel() == WarningLevel.NONE) {
            WXMCDebugLogger.debug("[REFRESH] Cannot refresh - storm null or no warning level");
            return;
        }

        // Get the warningId that matches what client already has (stored when warning was issued)
        String warningId = storm.getClientWarningId();

        WXMCDebugLogger.debug("[REFRESH] Refreshing warning for storm {} with warningId: '{}'",
            storm.getId(), warningId);

        // If no warningId stored, we can't match client - skip refresh
        if (warningId == null || warningId.isEmpty()) {
            WXMCDebugLogger.debug("[REFRESH] Cannot refresh warning for storm {} - no warningId stored", storm.getId());
            return;
        }

        // Get world time for template filling
        long worldTime = level.getDayTime() % 24000L;
        long worldDay = level.getDayTime() / 24000L;

        // Fill template with current storm data
        String updatedTemplate = WarningGenerator.getFilledTemplate(
            storm,
            storm.getCurrentWarningLevel(),
            worldTime,
            worldDay
        );

        // Send to all players within the warning radius of the storm
        // Use warningId directly - same ID the client already has
        double warningRadius = WarningConfig.WARNING_RADIUS.get();
        int playersSent = 0;
        for (ServerPlayer player : new ArrayList<>(level.players())) {
            // Distance is measured to the storm center, not to the polygon, unlike when the
            // warning was first sent.
            double distance = player.position().distanceTo(storm.getPosition());
            if (distance <= warningRadius) {
                WarningNetworkHandler.sendWarningTemplateUpdate(player, warningId, updatedTemplate);
                playersSent++;
                WXMCDebugLogger.debug("[REFRESH] Sent template update to player {} for warning {}",
                    player.getName().getString(), warningId);
            }
        }

        if (playersSent == 0) {
            WXMCDebugLogger.debug("[REFRESH] No players in range ({} blocks) for storm {} template update",
                warningRadius, storm.getId());
        }
    }

    /**
     * Check if any storms have JUST reached stage 3 (tornado spawn event).
     * Compares current storm stages with previous stages to detect transitions.
     * Also captures storm data for use when the storm dissipates.
     */
    private static void checkForTornadoSpawnEvents(StormTracker tracker, Iterable<ServerLevel> levels) {
        for (TrackedStorm storm : tracker.getTrackedStorms()) {
            long stormId = storm.getId();
            int currentStage = storm.getStage();
            // Unknown storms count as stage 0, so a storm first seen at stage 3 or above fires a
            // spawn event.
            int previousStage = previousStormStages.getOrDefault(stormId, 0);

            // Capture storm data while it's active (for dissipate event later)
            if (currentStage >= 3) {
                stormDissipateData.put(stormId, new StormDissipateData(
                    storm.getMaxWindspeed(),
                    storm.getTornadoOnGroundTicks(),
                    storm.getDimensionKey()
                ));
            }

            // Storm just reached stage 3 (tornado)
            if (currentStage >= 3 && previousStage < 3) {
                // Find the level for this storm
                ServerLevel stormLevel = findLevelForDimension(levels, storm.getDimensionKey());
                // With no level for the storm's dimension, no spawn event fires, but the stage is
                // still recorded.
                if (stormLevel != null) {
                    BukkitEventBridge.fireTornadoSpawned(
                        stormLevel, stormId,
                        storm.getPosition().x, storm.getPosition().z,
                        storm.getMaxWindspeed()
                    );
                    WXMCDebugLogger.debug("[BQ] Tornado spawned event fired for storm {}", stormId);
                }
            }

            // Update previous stage
            previousStormStages.put(stormId, currentStage);
        }
    }

    /**
     * Fire tornado dissipated events for storms that were removed from tracker.
     */
    private static void fireTornadoDissipateEvents(Set<Long> clearedStormIds, Iterable<ServerLevel> levels) {
        for (Long stormId : clearedStormIds) {
            StormDissipateData data = stormDissipateData.remove(stormId);
            // Stage history is dropped too, so a reused storm ID starts again from stage 0.
            previousStormStages.remove(stormId);

            // Data exists only for storms that reached stage 3, so only those fire a dissipate
            // event.
            if (data != null) {
                ServerLevel stormLevel = findLevelForDimension(levels, data.dimensionKey());
                if (stormLevel != null) {
                    BukkitEventBridge.fireTornadoDissipated(
                        stormLevel, stormId,
                        data.peakWindspeed(),
                        data.durationTicks()
                    );
                    WXMCDebugLogger.debug("[BQ] Tornado dissipated event fired for storm {}", stormId);
                }
            }
        }
    }

    /**
     * Find the ServerLevel for a given dimension key.
     */
    private static ServerLevel findLevelForDimension(Iterable<ServerLevel> levels, String dimensionKey) {
        // A storm with no dimension key has no level.
        if (dimensionKey == null) return null;
        for (ServerLevel level : levels) {
            if (level.dimension().location().toString().equals(dimensionKey)) {
                return level;
            }
        }
        return null;
    }

    /**
     * Whether a warning's storm is in the dimension; an unknown storm or dimension counts as in it.
     */
    private static boolean isWarningInDimension(IssuedWarning warning, String dimensionKey) {
        TrackedStorm storm = StormTracker.getInstance().getStorm(warning.getStormId());
        return storm == null || dimensionKey == null || dimensionKey.equals(storm.getDimensionKey());
    }

    /**
     * Check which players are inside warning polygons and fire enter events.
     */
    private static void checkPlayersInWarnings(Iterable<ServerLevel> levels) {
        if (activeWarnings.isEmpty()) {
            // No active warnings - clear all player states
            playerWarningStates.clear();
            return;
        }

        for (ServerLevel level : levels) {
            String dimensionKey = level.dimension().location().toString();
            for (ServerPlayer player : new ArrayList<>(level.players())) {
                UUID playerUUID = player.getUUID();
                Vec3 playerPos = player.position();

                // Determine which warnings of this player's dimension contain this player
                Set<Long> currentlyInside = new HashSet<>();
                for (IssuedWarning warning : activeWarnings.values()) {
                    if (isWarningInDimension(warning, dimensionKey) && warning.containsPosition(playerPos)) {
                        currentlyInside.add(warning.getWarningId());
                    }
                }

                // Get previous state
                Set<Long> previouslyInside = playerWarningStates.getOrDefault(playerUUID, Collections.emptySet());

                // Check for entry events (in new set but not in previous)
                for (Long warningId : currentlyInside) {
                    // Only entry is reported; leaving a polygon just drops the ID from the
                    // player's state.
                    if (!previouslyInside.contains(warningId)) {
                        IssuedWarning warning = activeWarnings.get(warningId);
                        if (warning != null) {
                            String warningType = warning.getLevel().isTornadoWarning() ? "TOR" : "SVR";
                            long stormId = warning.getStormId();
                            WXMCDebugLogger.debug("[BQ] Player {} entered {} warning (storm {})",
                                player.getName().getString(), warningType, stormId);
                            BukkitEventBridge.firePlayerEnteredWarning(player, warningType, stormId);
                        }
                    }
                }

                // Update state
                if (currentlyInside.isEmpty()) {
                    playerWarningStates.remove(playerUUID);
                } else {
                    playerWarningStates.put(playerUUID, currentlyInside);
                }
            }
        }

        // Clean up state for players no longer online
        Set<UUID> onlinePlayerUUIDs = new HashSet<>();
        for (ServerLevel level : levels) {
            for (ServerPlayer player : new ArrayList<>(level.players())) {
                onlinePlayerUUIDs.add(player.getUUID());
            }
        }
        // States of players who left are dropped, so rejoining inside a warning fires an entry
        // event again.
        playerWarningStates.keySet().removeIf(uuid -> !onlinePlayerUUIDs.contains(uuid));
    }
}
