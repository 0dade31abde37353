package dev.miretix.weatheraddon.warnings;

import dev.miretix.weatheraddon.Config;
import dev.miretix.weatheraddon.util.WXMCDebugLogger;

import net.minecraft.world.phys.Vec3;

/**
 * Represents an issued weather warning with a SAILS-style dynamic storm polygon.
 *
 * The polygon length adjusts based on storm motion using SAILS time-based projection,
 * and the polygon is rotated to match the storm's movement direction.
 *
 * Duration is based on Minecraft game ticks.
 *
 * SIZE TIMING:
 * The polygon is only recalculated every SIZE_UPDATE_INTERVAL_TICKS (250 ticks).
 *
 * BEHAVIOR WHEN AT/BELOW CRITERIA:
 * If the storm is at or below the minimum criteria for BELOW_CRITERIA_EXPIRATION_TICKS (250 ticks),
 * the warning will expire.
 */
public class IssuedWarning {

    private static long nextWarningId = 1;

    // Configurable constants for SAILS-style warning size
    // Warning polygon should be slightly larger to encompass the storm
    public static final float PMWEATHER_STORM_SIZE = 300.0f;  // PMWeather storm size in blocks
    public static final float DEFAULT_REAR_BUFFER = 200.0f;     // Buffer behind storm
    public static final float DEFAULT_FRONT_BUFFER = 200.0f;    // Look-ahead field for potential updates
    public static final float DEFAULT_MIN_PROJECTION = 250.0f;  // Min movement projection
    public static final float DEFAULT_MAX_PROJECTION = 1200.0f; // Max movement projection
    public static final float DEFAULT_WOBBLE_BUFFER = 80.0f;     // Buffer for supercell core wobble
    public static final float DOWNSTREAM_MINUTES = 30.0f;       // Minutes to project forward

    /**
     * Get configured rear buffer, with fallback if config not yet loaded.
     */
    public static float getRearBuffer() {
        try {
            // Any exception here, including one thrown before the config has loaded, falls back to
            // the default.
            return Config.POLYGON_REAR_BUFFER.get().floatValue();
        } catch (Exception e) {
            return DEFAULT_REAR_BUFFER;
        }
    }

    /**
     * Get configured front buffer, with fallback if config not yet loaded.
     */
    public static float getFrontBuffer() {
        try {
            return Config.POLYGON_FRONT_BUFFER.get().floatValue();
        } catch (Exception e) {
            return DEFAULT_FRONT_BUFFER;
        }
    }

    /**
     * Get configured wobble buffer, with fallback if config not yet loaded.
     */
    public static float getWobbleBuffer() {
        try {
            return Config.POLYGON_WOBBLE_BUFFER.get().floatValue();
        } catch (Exception e) {
            return DEFAULT_WOBBLE_BUFFER;
        }
    }

    /**
     * Get configured min projection, with fallback if config not yet loaded.
     */
    public static float getMinProjection() {
        try {
            return Config.POLYGON_MIN_PROJECTION.get().floatValue();
        } catch (Exception e) {
            return DEFAULT_MIN_PROJECTION;
        }
    }

    /**
     * Get configured max projection, with fallback if config not yet loaded.
     */
    public static float getMaxProjection() {
        try {
            return Config.POLYGON_MAX_PROJECTION.get().floatValue();
        } catch (Exception e) {
            return DEFAULT_MAX_PROJECTION;
        }
    }

    // Default event duration in game ticks
    public static final long DEFAULT_DURATION_TICKS = 2000;

    // Warning identification
    private final long warningId;
    private final long stormId;

    // Warning state
    private WarningLevel level;

    // Dynamic polygon geometry (center, half-dimensions, rotation)
    private Vec3 polygonCenter;
    private float polygonHalfWidth;  // Perpendicular to storm motion
    private float polygonHalfHeight; // Parallel to storm motion (length)
    private float polygonRotation;   // Rotation in degrees

    // Storm type for polygon styling
    private final int stormType;

    // Timing - both real-time and game-time
    private final long creationTime;         // Real-time for display/logging
    private final long creationGameTime;     // Game-time for tracking (ticks)
    private long expirationGameTime;         // When this warning expires (game ticks)

    // Storm state tracking
    private boolean stormHasLeft;  // True if storm is no longer near the polygon

    // Storm width at the last polygon update
    private float lastStormWidth;

    // Track last size update timing - polygon size only updates every SIZE_UPDATE_INTERVAL_TICKS
    private long lastSizeUpdateGameTime;
    public static final long SIZE_UPDATE_INTERVAL_TICKS = 250;

    // Track how long the storm has been at/below criteria
    // Warning expires after this many ticks below criteria
    private long belowCriteriaStartTime = -1;
    public static final long BELOW_CRITERIA_EXPIRATION_TICKS = 250;

    // Maximum rotation angle for occlusion-based curvature (degrees)
    // When a storm is fully cycling (occlusion=1.0), the polygon rotates this many degrees
    public static final float MAX_OCCLUSION_ROTATION_DEG = 20.0f;

    /**
     * Calculate polygon half-width based on storm type.
     * Core half-width depends on the storm type; the configured wobble buffer is added on top.
     *
     * @param stormTypeId Storm type ID (0=supercell, 1=squall line, 2=tropical cyclone)
     * @return Half-width in blocks
     */
    private static float calculatePolygonHalfWidth(int stormTypeId) {
        StormType type = StormType.fromId(stormTypeId);
        float coreHalfWidth;

        if (type.isSupercell()) {
            // Supercell: 900 blocks wide * 0.4 = 360 block half-width for core
            // Plus wobble buffer from config
            float supercellFootprint = 900.0f;
            coreHalfWidth = supercellFootprint * 0.40f;
        } else if (type.isSquallLine()) {
            // Squall line: 600 blocks wide * 0.6 = 360 block half-width for core
            // Plus wobble buffer from config
            float squallFootprint = 600.0f;
            coreHalfWidth = squallFootprint * 0.60f;
        } else {
            // Other storm types: 180 block half-width for core
            coreHalfWidth = 180.0f;
        }

        // With the default wobble of 80, supercells and squall lines both reach 440 and other
        // types reach 260.
        return coreHalfWidth + getWobbleBuffer();
    }

    /**
     * Calculate projection distance, polygon length and half-length.
     *
     * The polygon length is rear buffer + projection + front buffer, where the
     * projection is the distance the storm travels in DOWNSTREAM_MINUTES, clamped
     * to the configured bounds.
     *
     * @param velocity Storm velocity in blocks/tick
     * @return Array of [projectionDistance, fullLength, halfLength]
     */
    private static float[] calculatePolygonLength(Vec3 velocity) {
        // Convert blocks/tick to blocks/minute
        float stormSpeedBlocksPerTick = (float) velocity.horizontalDistance();
        // 16.67 is roughly 1000 ticks per 60 MC minutes, the same rate used for the remaining-time
        // display. For example, 0.5 blocks/tick gives about 8.3 blocks/min, and 30 minutes of that
        // is about 250 blocks.
        float stormSpeedBlocksPerMinute = stormSpeedBlocksPerTick * 16.67f;

        // Calculate SAILS-style length: speed * projection time
        float projectionDistance = stormSpeedBlocksPerMinute * DOWNSTREAM_MINUTES;

        // Apply configured bounds to the projection distance
        projectionDistance = Math.max(projectionDistance, getMinProjection());
        projectionDistance = Math.min(projectionDistance, getMaxProjection());

        // Full polygon length = rear buffer + projection + front buffer
        float totalLength = getRearBuffer() + projectionDistance + getFrontBuffer();
        float halfH = totalLength / 2;

        return new float[]{projectionDistance, totalLength, halfH};
    }

    /**
     * Place the polygon center ahead of the storm along its motion, so the rear edge
     * sits rearBuffer behind the storm. Stationary storms keep the center on the storm.
     */
    private static Vec3 calculatePolygonCenter(Vec3 stormPos, Vec3 velocity, float projectionDistance) {
        // The 0.01 threshold keeps normalize() away from a near-zero vector, whose direction would
        // be meaningless. Below it, the polygon is centered on the storm.
        if (velocity.horizontalDistance() > 0.01) {
            // This normalizes the full 3D velocity, so any vertical component shortens the
            // horizontal offset a little.
            Vec3 motionDir = velocity.normalize();
            // The polygon runs from rearBuffer behind the storm to projection + frontBuffer ahead
            // of it, and its midpoint lies half the difference of those two distances ahead. With
            // the defaults and a 250 projection, that is (250 + 200 - 200) / 2 = 125 blocks
            // forward.
            float offsetFromStorm = (projectionDistance + getFrontBuffer() - getRearBuffer()) / 2;
            return stormPos.add(
                    motionDir.x * offsetFromStorm,
                    0,
                    motionDir.z * offsetFromStorm
            );
        }
        return stormPos;
    }

    /**
     * Create a new IssuedWarning with initial polygon from storm data.
     * Duration is measured in game ticks, not real-world milliseconds.
     *
     * @param stormId Storm ID this warning is for
     * @param level Warning level
     * @param polygonCenter Center of the warning polygon
     * @param polygonHalfWidth Half-width of polygon
     * @param polygonHalfHeight Half-height (length) of polygon
     * @param polygonRotation Rotation of polygon in degrees
     * @param stormType Storm type for polygon styling
     * @param stormStage Storm stage at time of warning
     * @param durationTicks Duration in game ticks
     * @param stormWidth Storm width at time of warning
     * @param currentGameTime Current game time in ticks
     */
    public IssuedWarning(long stormId, WarningLevel level,
                         Vec3 polygonCenter, float polygonHalfWidth, float polygonHalfHeight,
                         float polygonRotation, int stormType, int stormStage,
                         long durationTicks, float stormWidth, long currentGameTime) {
        // This static counter is not synchronized and is not persisted, so ids restart at 1 on
        // each load and rely on single-threaded creation.
        this.warningId = nextWarningId++;
        this.stormId = stormId;
        this.level = level;

        // Set initial polygon geometry
        this.polygonCenter = polygonCenter;
        this.polygonHalfWidth = polygonHalfWidth;
        this.polygonHalfHeight = polygonHalfHeight;
        this.polygonRotation = polygonRotation;
        this.stormType = stormType;
        this.stormStage = stormStage;

        this.creationTime = System.currentTimeMillis();
        this.creationGameTime = currentGameTime;
        // The warning lives for durationTicks from creation. Each polygon refresh later resets
        // this to a fresh DEFAULT_DURATION_TICKS window.
        this.expirationGameTime = currentGameTime + durationTicks;
        this.stormHasLeft = false;

        this.lastStormWidth = stormWidth;

        // Initialize size update timing
        this.lastSizeUpdateGameTime = currentGameTime;
    }

    /**
     * Create a new IssuedWarning from a storm and warning level.
     * Uses SAILS-style calculations for size based on speed and velocity for orientation.
     *
     * For tornado warnings, the polygon is anchored at the MESOCYCLONE position.
     * For other warnings, it is anchored at the CORE position.
     *
     * Supports SUPERCELL, SQUALL_LINE, and tropical cyclones.
     */
    public static IssuedWarning fromStorm(TrackedStorm storm, WarningLevel level, long currentGameTime) {
        int type = storm.getStormType();
        int stage = storm.getStage();
        Vec3 mesoPos = storm.getPosition();
        Vec3 corePos = storm.getCorePosition();
        Vec3 velocity = storm.getVelocity();
        float stormWidth = storm.getWidth();

        // Use the appropriate position based on warning type:
        // - TORNADO WARNING: Use mesocyclone position
        // - Otherwise: Use core position
        Vec3 stormPos = level.isTornadoWarning() ? mesoPos : corePos;
        String anchorType = level.isTornadoWarning() ? "MESO" : "CORE";

        // Debug: Log polygon anchor position
        if (WarningConfig.isDebugMode()) {
            WXMCDebugLogger.debug("[POLYGON] Storm #{} {} warning: using {} position",
                    storm.getId(), level.getShortCode(), anchorType);
            WXMCDebugLogger.debug("[POLYGON] Storm #{}: mesoPos=({}, {}), corePos=({}, {}), using=({}, {})",
                    storm.getId(),
                    (int) mesoPos.x, (int) mesoPos.z,
                    (int) corePos.x, (int) corePos.z,
                    (int) stormPos.x, (int) stormPos.z);
        }

        // Calculate polygon dimensions
        float halfW = calculatePolygonHalfWidth(type);
        float[] lengthParams = calculatePolygonLength(velocity);
        float projectionDistance = lengthParams[0];  // Clamped projection distance
        float halfH = lengthParams[2];
        Vec3 polygonCenter = calculatePolygonCenter(stormPos, velocity, projectionDistance);

        // Calculate offset for debug logging (matches calculatePolygonCenter logic)
        float offsetFromStorm = velocity.horizontalDistance() > 0.01
                ? (projectionDistance + getFrontBuffer() - getRearBuffer()) / 2
                : 0;

        // Calculate polygon rotation: base movement direction + occlusion-based curvature
        float baseRotation = storm.getMovementDirection();
        float occlusionRotation = 0f;

        // Apply occlusion-based rotation ONLY for cycling supercells
        // Higher occlusion = more curvature (up to MAX_OCCLUSION_ROTATION_DEG if fully occluded)
        if (type == 0 && storm.isCycling()) {
            float occlusion = storm.getOcclusion();
            occlusionRotation = occlusion * MAX_OCCLUSION_ROTATION_DEG;
            // This line logs even when debug mode is off.
            WXMCDebugLogger.debug("[OCCLUSION-ROTATE] Storm #{}: occlusion={}, rotating polygon {}° clockwise",
                    storm.getId(), String.format("%.2f", occlusion), String.format("%.1f", occlusionRotation));
        }

        float finalRotation = baseRotation + occlusionRotation;

        // Debug logging for polygon first draw
        if (WarningConfig.isDebugMode()) {
            float totalLength = lengthParams[1];
            float stormSpeedBlocksPerMinute = (float) velocity.horizontalDistance() * 16.67f;
            // This holds only because calculatePolygonHalfWidth adds exactly one wobble buffer,
            // and the config value has not changed in between.
            float coreHalfWidth = halfW - getWobbleBuffer(); // Extract base without buffer
            float stormToBackEdge = getRearBuffer(); // Distance from storm to rear edge (polygon placement)

            // How far the polygon front is from the storm at placement
            // = projectionDistance + frontBuffer (polygon extends this far ahead)
            float stormToFrontEdge = projectionDistance + getFrontBuffer();

            WXMCDebugLogger.debug("[POLYGON DEBUG] === New Polygon for Storm {} (NWS-style) ===", storm.getId());
            WXMCDebugLogger.debug("[POLYGON DEBUG] Storm Type: {} (0=supercell, 1=squall, 2=cyclone)", type);
            WXMCDebugLogger.debug("[POLYGON DEBUG] Meso Position: ({}, {}) | Core Position: ({}, {})",
                    (int) mesoPos.x, (int) mesoPos.z, (int) stormPos.x, (int) stormPos.z);
            WXMCDebugLogger.debug("[POLYGON DEBUG] Core Offset: X={}, Z={} (intensity factor: {})",
                    (int) (stormPos.x - mesoPos.x), (int) (stormPos.z - mesoPos.z),
                    String.format("%.2f", storm.getCoreIntensityFactor()));
            WXMCDebugLogger.debug("[POLYGON DEBUG] Storm Velocity: ({}, {}) = {} blocks/tick, {} blocks/min",
                    String.format("%.3f", velocity.x), String.format("%.3f", velocity.z),
                    String.format("%.3f", velocity.horizontalDistance()), String.format("%.1f", stormSpeedBlocksPerMinute));
            WXMCDebugLogger.debug("[POLYGON DEBUG] Polygon Width (half): {} blocks (core {} + wobble {})",
                    (int) halfW, (int) coreHalfWidth, (int) getWobbleBuffer());
            WXMCDebugLogger.debug("[POLYGON DEBUG] Polygon Length: rear({}) + proj({}) + front({}) = {} (half={})",
                    (int) getRearBuffer(), (int) projectionDistance, (int) getFrontBuffer(), (int) totalLength, (int) halfH);
            WXMCDebugLogger.debug("[POLYGON DEBUG] Core to back edge: {} blocks behind", (int) stormToBackEdge);
            WXMCDebugLogger.debug("[POLYGON DEBUG] Core to front edge: {} blocks ahead", (int) stormToFrontEdge);
            WXMCDebugLogger.debug("[POLYGON DEBUG] Core to center: {} blocks forward", (int) offsetFromStorm);
            WXMCDebugLogger.debug("[POLYGON DEBUG] Polygon Center: ({}, {})", (int) polygonCenter.x, (int) polygonCenter.z);
            WXMCDebugLogger.debug("[POLYGON DEBUG] Rotation: base={}° + occlusion={}° = {}°",
                    String.format("%.1f", baseRotation), String.format("%.1f", occlusionRotation), String.format("%.1f", finalRotation));
        }

        return new IssuedWarning(
                storm.getId(), level,
                polygonCenter, halfW, halfH, finalRotation, type, stage, DEFAULT_DURATION_TICKS,
                stormWidth, currentGameTime
        );
    }

    /**
     * Update polygon geometry from the current storm state.
     * Uses SAILS-style calculations for size based on speed and velocity for orientation.
     *
     * The polygon is anchored at:
     * - TORNADO WARNING: MESOCYCLONE position
     * - Otherwise: CORE position
     *
     * The storm stage is always refreshed. The polygon (size, anchor and rotation) and the
     * expiration time only update once SIZE_UPDATE_INTERVAL_TICKS have passed since the last update.
     *
     * SUPPORTS: SUPERCELL (0), SQUALL_LINE (1), TROPICAL_CYCLONE (2)
     *
     * @return true if the polygon was updated, false if the update interval has not elapsed
     */
    public boolean updatePolygonFromStorm(TrackedStorm storm, long currentGameTime) {
        // Use appropriate position based on warning type
        Vec3 stormPos = level.isTornadoWarning()
                ? storm.getPosition()        // Mesocyclone for tornado warnings
                : storm.getCorePosition();   // Core for other warnings
        Vec3 velocity = storm.getVelocity();
        int type = storm.getStormType();
        // The stage is refreshed on every call, even when the polygon is not due to be recomputed.
        this.stormStage = storm.getStage();

        // Check if it's time to update the polygon
        boolean shouldUpdateSize = (currentGameTime - lastSizeUpdateGameTime) >= SIZE_UPDATE_INTERVAL_TICKS;

        if (!shouldUpdateSize) {
            // Not time for an update yet - skip this cycle entirely
            return false;
        }

        // Calculate polygon dimensions
        float halfW = calculatePolygonHalfWidth(type);
        float[] lengthParams = calculatePolygonLength(velocity);
        float projectionDistance = lengthParams[0];  // Clamped projection distance
        float halfH = lengthParams[2];

        // Size update time - apply full polygon update
        this.polygonHalfWidth = halfW;
        this.polygonHalfHeight = halfH;
        this.polygonCenter = calculatePolygonCenter(stormPos, velocity, projectionDistance);

        // Update polygon rotation: base movement direction + occlusion-based curvature
        float baseRotation = storm.getMovementDirection();
        float occlusionRotation = 0f;
        if (type == 0 && storm.isCycling()) {
            occlusionRotation = storm.getOcclusion() * MAX_OCCLUSION_ROTATION_DEG;
        }
        this.polygonRotation = baseRotation + occlusionRotation;

        this.lastStormWidth = storm.getWidth();

        // Reset size update timer
        lastSizeUpdateGameTime = currentGameTime;

        // Extend the expiration - warning stays active
        expirationGameTime = currentGameTime + DEFAULT_DURATION_TICKS;

        return true;
    }

    /**
     * Upgrade the warning level.
     * Forces an immediate polygon update.
     *
     * @param newLevel The new warning level
     * @param storm The storm providing updated polygon data
     * @param currentGameTime Current game time in ticks
     */
    public void upgradeLevel(WarningLevel newLevel, TrackedStorm storm, long currentGameTime) {
        this.level = newLevel;
        // Force polygon recalculation
        this.lastSizeUpdateGameTime = 0;
        updatePolygonFromStorm(storm, currentGameTime);
    }

    /**
     * Get the storm's width at the time of this warning's last update.
     *
     * @return Storm width in blocks
     */
    public float getLastStormWidth() {
        return lastStormWidth;
    }

    // Getters
    public long getWarningId() {
        return warningId;
    }

    public long getStormId() {
        return stormId;
    }

    public WarningLevel getLevel() {
        return level;
    }

    public Vec3 getPolygonCenter() {
        return polygonCenter;
    }

    public float getPolygonHalfWidth() {
        return polygonHalfWidth;
    }

    public float getPolygonHalfHeight() {
        return polygonHalfHeight;
    }

    public float getPolygonRotation() {
        return polygonRotation;
    }

    public int getStormType() {
        return stormType;
    }

    // Store stage for updates
    private int stormStage;

    public int getStormStage() {
        return stormStage;
    }

    public long getCreationTime() {
        return creationTime;
    }

    public long getCreationGameTime() {
        return creationGameTime;
    }

    public long getExpirationGameTime() {
        return expirationGameTime;
    }

    public boolean hasStormLeft() {
        return stormHasLeft;
    }

    public void setStormHasLeft(boolean left) {
        this.stormHasLeft = left;
    }

    /**
     * Mark that the storm is currently below warning criteria.
     * If not already marked, starts tracking the time below criteria.
     *
     * @param currentGameTime Current game time in ticks
     */
    public void markBelowCriteria(long currentGameTime) {
        // Only the first below-criteria call starts the timer. Repeated calls do not restart it,
        // so the 250-tick countdown keeps running.
        if (belowCriteriaStartTime < 0) {
            belowCriteriaStartTime = currentGameTime;
        }
    }

    /**
     * Mark that the storm is currently meeting warning criteria.
     * Resets the below-criteria timer.
     */
    public void markMeetsCriteria() {
        belowCriteriaStartTime = -1;
    }

    /**
     * Check if the storm is currently below warning criteria.
     *
     * @return true if the storm is below criteria and timer is running
     */
    public boolean isBelowCriteria() {
        return belowCriteriaStartTime >= 0;
    }

    /**
     * Check if the warning should expire due to being below criteria for too long.
     *
     * @param currentGameTime Current game time in ticks
     * @return true if the warning should expire
     */
    public boolean shouldExpireDueToCriteria(long currentGameTime) {
        if (belowCriteriaStartTime < 0) {
            return false; // Not below criteria
        }
        long ticksBelowCriteria = currentGameTime - belowCriteriaStartTime;
        return ticksBelowCriteria >= BELOW_CRITERIA_EXPIRATION_TICKS;
    }

    /**
     * Get remaining minutes before warning expires due to criteria.
     * Returns -1 if not currently below criteria.
     *
     * @param currentGameTime Current game time in ticks
     * @return Minutes until expiration, or -1 if not below criteria
     */
    public long getRemainingCriteriaMinutes(long currentGameTime) {
        if (belowCriteriaStartTime < 0) {
            return -1;
        }
        long elapsedTicks = currentGameTime - belowCriteriaStartTime;
        long remainingTicks = Math.max(0, BELOW_CRITERIA_EXPIRATION_TICKS - elapsedTicks);
        // 60 MC minutes per 1000 ticks, so the full 250 ticks shows as 15 minutes. Integer
        // division rounds down, so the last 16 ticks show as 0.
        return remainingTicks * 60 / 1000; // Convert ticks to MC minutes
    }

    /**
     * Check if this warning has expired based on game time.
     *
     * @param currentGameTime Current game time in ticks
     * @return true if the warning has expired
     */
    public boolean isExpired(long currentGameTime) {
        // This is a strict comparison, so the warning is still active on the exact expiration
        // tick.
        return currentGameTime > expirationGameTime;
    }

    /**
     * Check if a position is inside this warning polygon.
     * Accounts for polygon rotation (SAILS-style angled polygons).
     * SUPERCELL polygons are trapezoidal.
     *
     * @param pos Position to check (uses x, z)
     * @return true if inside the polygon
     */
    public boolean containsPosition(Vec3 pos) {
        // Calculate position relative to polygon center
        double dx = pos.x - polygonCenter.x;
        double dz = pos.z - polygonCenter.z;

        // Rotate the position to align with polygon orientation (negative rotation to un-rotate)
        double radians = Math.toRadians(-polygonRotation);
        double cos = Math.cos(radians);
        double sin = Math.sin(radians);

        // Rotating by the negative angle maps world offsets into polygon space, where X is across
        // the motion and Z is along it. This undoes the rotation applied in getPolygonCorners.
        double localX = dx * cos - dz * sin;
        double localZ = dx * sin + dz * cos;

        boolean isInside;

        if (stormType == 0) {
            // SUPERCELL: Trapezoidal polygon
            // At +HalfHeight, width is halfWidth * (1 - taper)
            // At -HalfHeight, width is halfWidth * (1 + taper)
            float trapezoidFactor = 0.2f;
            // normalizedZ runs from -1 at the rear to +1 at the front. The half-width therefore
            // shrinks to 0.8x at the front and grows to 1.2x at the rear, matching the corners.
            double normalizedZ = localZ / polygonHalfHeight;

            // Width decreases toward positive Z and increases toward negative Z
            double widthMultiplier = 1.0 - (trapezoidFactor * normalizedZ);
            // The result stays positive only while |normalizedZ| is at most 1. Outside that range,
            // the Z bound check on the next line rejects the point anyway.
            double adjustedHalfWidth = polygonHalfWidth * widthMultiplier;

            // Check bounds
            isInside = Math.abs(localX) <= adjustedHalfWidth && Math.abs(localZ) <= polygonHalfHeight;

            if (WarningConfig.isDebugMode()) {
                WXMCDebugLogger.debug("[POLYGON-CHECK] pos=({}, {}), center=({}, {}), dx={}, dz={}, localX={}, localZ={}, halfW={}, halfH={}, adjustedHalfW={}, isInside={}",
                        (int) pos.x, (int) pos.z,
                        (int) polygonCenter.x, (int) polygonCenter.z,
                        (int) dx, (int) dz,
                        (int) localX, (int) localZ,
                        (int) polygonHalfWidth, (int) polygonHalfHeight,
                        (int) adjustedHalfWidth,
                        isInside);
            }
        } else {
            // Standard rectangle
            isInside = Math.abs(localX) <= polygonHalfWidth && Math.abs(localZ) <= polygonHalfHeight;
        }

        return isInside;
    }

    /**
     * Check if a position is within a certain distance of the polygon.
     * Accounts for polygon rotation (SAILS-style angled polygons).
     *
     * @param pos Position to check (uses x, z)
     * @param maxDistance Maximum distance from polygon edge
     * @return true if within maxDistance of the polygon
     */
    public boolean isNearPolygon(Vec3 pos, double maxDistance) {
        // Check if inside polygon first (distance 0) - uses rotated containment check
        if (containsPosition(pos)) {
            return true;
        }

        // Get the rotated polygon corners and check distance to each edge
        Vec3[] corners = getPolygonCorners();

        // Check distance to each of the 4 edges
        for (int i = 0; i < 4; i++) {
            Vec3 a = corners[i];
            Vec3 b = corners[(i + 1) % 4];
            double dist = distanceToLineSegment(pos.x, pos.z, a.x, a.z, b.x, b.z);
            if (dist <= maxDistance) {
                return true;
            }
        }

        // Also check distance to corners
        for (Vec3 corner : corners) {
            double dist = pos.distanceTo(new Vec3(corner.x, pos.y, corner.z));
            if (dist <= maxDistance) {
                return true;
            }
        }

        return false;
    }

    /**
     * Get the four corners of the polygon in world coordinates.
     * Accounts for polygon rotation.
     * SUPERCELL polygons are trapezoidal.
     */
    public Vec3[] getPolygonCorners() {
        // This is the positive angle, which is the inverse of the rotation used in
        // containsPosition. Local +Z is the front, the side the polygon projects toward.
        double radians = Math.toRadians(polygonRotation);
        double cos = Math.cos(radians);
        double sin = Math.sin(radians);

        float halfW = polygonHalfWidth;
        float halfH = polygonHalfHeight;

        // Trapezoidal adjustment for Supercell
        float narrowHW = halfW;
        float wideHW = halfW;
        if (stormType == 0) {
            float trapezoidFactor = 0.2f;
            narrowHW = halfW * (1.0f - trapezoidFactor); // Top is narrower
            wideHW = halfW * (1.0f + trapezoidFactor);   // Bottom is wider
        }

        // Corners in local polygon space (unrotated)
        // Top is positive Z, Bottom is negative Z
        // Top-Left (-X, +Z)
        // Top-Right (+X, +Z)
        // Bottom-Right (+X, -Z)
        // Bottom-Left (-X, -Z)

        Vec3[] corners = new Vec3[4];
        // TL
        corners[0] = new Vec3(
                polygonCenter.x + (-narrowHW * cos - (halfH) * sin),
                polygonCenter.y,
                polygonCenter.z + (-narrowHW * sin + (halfH) * cos)
        );
        // TR
        corners[1] = new Vec3(
                polygonCenter.x + (narrowHW * cos - (halfH) * sin),
                polygonCenter.y,
                polygonCenter.z + (narrowHW * sin + (halfH) * cos)
        );
        // BR
        corners[2] = new Vec3(
                polygonCenter.x + (wideHW * cos - (-halfH) * sin),
                polygonCenter.y,
                polygonCenter.z + (wideHW * sin + (-halfH) * cos)
        );
        // BL
        corners[3] = new Vec3(
                polygonCenter.x + (-wideHW * cos - (-halfH) * sin),
                polygonCenter.y,
                polygonCenter.z + (-wideHW * sin + (-halfH) * cos)
        );

        return corners;
    }

    /**
     * Calculate distance from a point to a line segment.
     */
    private static double distanceToLineSegment(double px, double pz,
                                                 double ax, double az,
                                                 double bx, double bz) {
        double dx = bx - ax;
        double dz = bz - az;
        double lengthSq = dx * dx + dz * dz;

        // A zero-length segment would divide by zero in the projection, so the distance to point A
        // is returned instead.
        if (lengthSq == 0) {
            // Point A is the line segment
            return Math.sqrt((px - ax) * (px - ax) + (pz - az) * (pz - az));
        }

        // Project point onto line, clamped to segment
        double t = Math.max(0, Math.min(1, ((px - ax) * dx + (pz - az) * dz) / lengthSq));
        double projX = ax + t * dx;
        double projZ = az + t * dz;

        return Math.sqrt((px - projX) * (px - projX) + (pz - projZ) * (pz - projZ));
    }

    /**
     * Get remaining time in game ticks until expiration.
     *
     * @param currentGameTime Current game time in ticks
     * @return Remaining ticks, or 0 if expired
     */
    public long getRemainingTicks(long currentGameTime) {
        return Math.max(0, expirationGameTime - currentGameTime);
    }

    /**
     * Get remaining time formatted as "Xh Ym" or "Ym", where minutes are MC minutes.
     *
     * Ticks are converted at 60 MC minutes per 1000 ticks.
     *
     * @param currentGameTime Current game time in ticks
     * @return Formatted string like "10m" or "1h 5m"
     */
    public String getRemainingTimeFormatted(long currentGameTime) {
        long remainingTicks = getRemainingTicks(currentGameTime);
        // Convert ticks to MC minutes: 60 MC minutes per 1000 ticks
        long mcMinutes = (remainingTicks * 60) / 1000;
        long hours = mcMinutes / 60;
        long minutes = mcMinutes % 60;

        if (hours > 0) {
            return String.format("%dh %dm", hours, minutes);
        } else {
            return String.format("%dm", minutes);
        }
    }

    /**
     * Convert this warning to an AlertPolygon for the radar display.
     * The polygon maintains its position, rotation, and orientation.
     *
     * @param radarX Radar X position in world coordinates
     * @param radarZ Radar Z position in world coordinates
     * @param radarRange Radar range in blocks
     * @return AlertPolygon for rendering
     */
    public AlertPolygon toAlertPolygon(double radarX, double radarZ, double radarRange) {
        // Convert world coordinates to normalized radar coordinates
        double worldDx = polygonCenter.x - radarX;
        double worldDz = polygonCenter.z - radarZ;

        // Normalize to 0-1 range (assuming radarRange is half the radar size)
        double cx = 0.5 + (worldDx / (radarRange * 2));
        double cz = 0.5 + (worldDz / (radarRange * 2));
        // Not clamped: a polygon centred just outside the range is drawn where it is, its edge
        // reaching into the radar.

        // Scale half-dimensions to radar coordinates
        float halfW = (float) (polygonHalfWidth / (radarRange * 2));
        float halfH = (float) (polygonHalfHeight / (radarRange * 2));

        return new AlertPolygon(
                warningId,  // Use warningId as alertId for polygon
                cx, cz,
                halfW, halfH,
                polygonRotation,
                level.ordinal(),
                stormType,
                stormStage
        );
    }

    @Override
    public String toString() {
        return String.format("IssuedWarning[id=%d, storm=%d, level=%s, expires at game tick %d]",
                warningId, stormId, level.getShortCode(), expirationGameTime);
    }
}
