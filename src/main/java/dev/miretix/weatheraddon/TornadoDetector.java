package dev.miretix.weatheraddon;

import dev.miretix.weatheraddon.util.WXMCDebugLogger;
import dev.miretix.weatheraddon.warnings.StormTracker;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Handles tornado detection in player's line of sight
 * Integrates with PMWeather to find and track tornadoes
 * Includes periodic validation and world border despawn
 *
 * NOTE: This class heavily uses reflection; its PMWeather references are taken from StormTracker.
 */
public class TornadoDetector {

    // Periodic validation interval (5 minutes = 6000 ticks)
    private static final int VALIDATION_INTERVAL = 6000;
    private static int validationCounter = 0;

    // World border despawn interval (check every 15 seconds = 300 ticks)
    private static final int BORDER_CHECK_INTERVAL = 300;
    private static int borderCheckCounter = 0;
    private static final double BORDER_DESPAWN_DISTANCE = 500.0; // Despawn storms within 500 blocks of border

    // PMWeather reflection classes and methods
    @SuppressWarnings("unused") private static Class<?> gameBusEventsClass = null;
    @SuppressWarnings("unused") private static Class<?> weatherHandlerClass = null;
    @SuppressWarnings("unused") private static Class<?> stormClass = null;
    @SuppressWarnings("unused") private static Field managersField = null;
    @SuppressWarnings("unused") private static Method getStormsMethod = null;
    @SuppressWarnings("unused") private static Method removeStormMethod = null;

    @SuppressWarnings("unused") private static Field stormTypeField = null;
    @SuppressWarnings("unused") private static Field stageField = null;
    @SuppressWarnings("unused") private static Field tornadoOnGroundTicksField = null;
    @SuppressWarnings("unused") private static Field stormIdField = null;
    @SuppressWarnings("unused") private static Field positionField = null;
    @SuppressWarnings("unused") private static Field windspeedField = null;
    @SuppressWarnings("unused") private static Field velocityField = null;
    @SuppressWarnings("unused") private static Field deadField = null;
    private static Field levelField = null;

    @SuppressWarnings("unused") private static volatile boolean pmWeatherAvailable = false;
    private static volatile boolean checkedPMWeather = false;

    public static class TornadoInfo {
        public final long stormId;
        public final Vec3 position;
        public final int windspeed;
        public final double distance;
        public final double angleFromPlayer;
        @SuppressWarnings("unused")
        public final String direction;

        public TornadoInfo(long stormId, Vec3 position, int windspeed, double distance, double angleFromPlayer, String direction) {
            this.stormId = stormId;
            this.position = position;
            this.windspeed = windspeed;
            this.distance = distance;
            this.angleFromPlayer = angleFromPlayer;
            this.direction = direction;
        }


    }

    /**
     * Runs every server tick to perform periodic validation and world border despawn
     */
    @SuppressWarnings("unused") // Event handler - called by NeoForge
    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        // Both counters start at server start and are shared by all dimensions and players; they
        // are reset only when their own interval fires.
        validationCounter++;
        borderCheckCounter++;

        // Initialize PMWeather reflection if not already done
        if (!checkedPMWeather) {
            initializePMWeatherReflection();
        }

        // Perform validation every 5 minutes
        if (validationCounter >= VALIDATION_INTERVAL) {
            validationCounter = 0;
            // Validation does not depend on PMWeather, so it runs every 6000 ticks either way.
            PlayerData.performPeriodicValidation(event.getServer());
        }

        // Check for storms at world border every 15 seconds
        if (borderCheckCounter >= BORDER_CHECK_INTERVAL && pmWeatherAvailable) {
            borderCheckCounter = 0;

            // Check all dimensions
            for (ServerLevel level : event.getServer().getAllLevels()) {
                checkStormsAtWorldBorder(level);
            }
        }
    }

    /**
     * Initializes reflection using StormTracker helper class
     * No code duplication - uses StormTracker as single source of truth
     */
    private static void initializePMWeatherReflection() {
        WXMCDebugLogger.debug("[DEBUG] initializePMWeatherReflection() starting...");
        StormTracker tracker = StormTracker.getInstance();
        WXMCDebugLogger.debug("[DEBUG] Got StormTracker instance, isPMWeatherAvailable = {}", tracker.isPMWeatherAvailable());

        // Check if StormTracker is ready
        if (!tracker.isPMWeatherAvailable()) {
            // checkedPMWeather stays false on this path, so every tick and every availability
            // query calls this method again until StormTracker reports ready.
            pmWeatherAvailable = false;
            // DON'T set checkedPMWeather = true here - we want to retry on next call
            WXMCDebugLogger.debug("[DEBUG] StormTracker not ready yet, will retry...");
            return;
        }

        // StormTracker is ready - mark as checked
        checkedPMWeather = true;
        WXMCDebugLogger.debug("[DEBUG] StormTracker ready, getting class references...");

        try {
            // Get class references from StormTracker (no duplication!)
            gameBusEventsClass = tracker.getGameBusEventsClass();
            weatherHandlerClass = tracker.getWeatherHandlerClass();
            stormClass = tracker.getStormClass();
            WXMCDebugLogger.debug("[DEBUG] Classes: gameBus={}, weatherHandler={}, storm={}",
                               gameBusEventsClass, weatherHandlerClass, stormClass);

            // Only these classes are checked. Null fields or methods from StormTracker are instead
            // handled where they are used, either by skipping the storm or by the catch in the
            // helpers.
            if (gameBusEventsClass == null || weatherHandlerClass == null || stormClass == null) {
                throw new RuntimeException("StormTracker returned null class references");
            }

            // Get method and field references from StormTracker
            managersField = tracker.getManagersField();
            getStormsMethod = tracker.getGetStormsMethod();

            // Get storm fields from StormTracker
            stormTypeField = tracker.getStormTypeField();
            stageField = tracker.getStageField();
            tornadoOnGroundTicksField = tracker.getTornadoOnGroundTicksField();
            stormIdField = tracker.getStormIdField();
            positionField = tracker.getPositionField();
            windspeedField = tracker.getWindspeedField();
            velocityField = tracker.getVelocityField();
            deadField = tracker.getDeadField();
            WXMCDebugLogger.debug("[DEBUG] Fields: managers={}, getStorms={}, stormId={}",
                               managersField, getStormsMethod, stormIdField);

            // Level field is not fetched by StormTracker - load it here
            levelField = getFieldSafe(stormClass, "level");

            // Try to get Storm.remove() method for world border despawn
            // This will fail on dedicated servers
            try {
                // getMethod finds only public methods, including inherited ones. Any failure here
                // leaves border despawn off, but tornado reporting still works.
                removeStormMethod = stormClass.getMethod("remove");
            } catch (Exception e) {
                // Expected on dedicated servers - storm despawn features will be disabled
                WXMCDebugLogger.debug("Could not get Storm.remove() method (expected on dedicated servers): {}", e.getMessage());
                removeStormMethod = null;
            }

            pmWeatherAvailable = true;
            WXMCDebugLogger.debug("[DEBUG] SUCCESS - pmWeatherAvailable = true");
            WXMCWeatherAddon.LOGGER.info("PMWeather mod detected (via StormTracker) - tornado reporting enabled");
            WXMCWeatherAddon.LOGGER.info("Storm world border despawn enabled ({} blocks from border)", BORDER_DESPAWN_DISTANCE);
        } catch (Exception e) {
            pmWeatherAvailable = false;
            WXMCDebugLogger.debug("[DEBUG] FAILED - Exception: {}", e.getMessage());
            WXMCWeatherAddon.LOGGER.error("Failed to initialize TornadoDetector from StormTracker", e);
        }
    }

    /**
     * Public fields, including inherited ones, are tried first, then fields declared directly on
     * the class, with access forced. This returns null instead of throwing when neither exists.
     */
    private static Field getFieldSafe(Class<?> clazz, String name) {
        try {
            Field field = clazz.getField(name);
            field.setAccessible(true);
            return field;
        } catch (NoSuchFieldException e) {
            try {
                Field field = clazz.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException ex) {
                return null;
            }
        }
    }

    /**
     * Check if PMWeather detection is available
     */
    @SuppressWarnings("unused")
    public static boolean isPMWeatherAvailable() {
        // Keep retrying until StormTracker is ready
        WXMCDebugLogger.debug("[DEBUG] isPMWeatherAvailable called - checkedPMWeather={}, pmWeatherAvailable={}",
                checkedPMWeather, pmWeatherAvailable);
        if (!checkedPMWeather) {
            WXMCDebugLogger.debug("[DEBUG] Running initializePMWeatherReflection...");
            initializePMWeatherReflection();
            WXMCDebugLogger.debug("[DEBUG] After init - checkedPMWeather={}, pmWeatherAvailable={}",
                    checkedPMWeather, pmWeatherAvailable);
        }
        // Also log StormTracker's own availability
        StormTracker tracker = StormTracker.getInstance();
        WXMCDebugLogger.debug("[DEBUG] StormTracker.isPMWeatherAvailable = {}", tracker.isPMWeatherAvailable());
        return pmWeatherAvailable;
    }

    /**
     * Check for storms near the world border and despawn them
     */
    private static void checkStormsAtWorldBorder(ServerLevel level) {
        try {
            // Get the weather handler for this dimension
            Object weatherHandler = getWeatherHandler(level);
            if (weatherHandler == null) return;

            // Get all storms
            List<?> storms = getStorms(weatherHandler);
            if (storms == null || storms.isEmpty()) return;

            // Get world border info
            net.minecraft.world.level.border.WorldBorder border = level.getWorldBorder();
            // The border size is the full side length, so halving it gives the reach from the
            // centre to each edge; a size of 10000 gives 5000.
            double borderHalfWidth = border.getSize() / 2; // Border is a square, this gives half-width
            double centerX = border.getCenterX();
            double centerZ = border.getCenterZ();
            // A storm is despawned once it is more than safeDistance from the centre on either
            // axis. With half-width 5000, safeDistance is 4500, which leaves a 500-block band by
            // each edge.
            double safeDistance = borderHalfWidth - BORDER_DESPAWN_DISTANCE;

            // If border is too small, don't check (avoid negative distances)
            if (safeDistance <= 0) return;

            // Storms are gathered first and removed in a second pass, so the storm list is never
            // changed while it is being iterated.
            List<Object> stormsToRemove = new ArrayList<>();

            for (Object storm : storms) {
                try {
                    if (positionField == null || deadField == null) {
                        continue;
                    }

                    boolean dead = deadField.getBoolean(storm);
                    if (dead) continue;

                    Vec3 pos = (Vec3) positionField.get(storm);
                    if (pos == null) continue;

                    // Check if storm is too close to world border
                    double distX = Math.abs(pos.x - centerX);
                    double distZ = Math.abs(pos.z - centerZ);

                    // The test is per axis because the border is a square; a radial distance would
                    // miss the corners.
                    if (distX > safeDistance || distZ > safeDistance) {
                        stormsToRemove.add(storm);
                    }
                } catch (Exception e) {
                    // Skip this storm
                    WXMCDebugLogger.debug("[DETECTOR] Failed to process storm for border check: {}", e.getMessage());
                }
            }

            // Remove storms near border
            if (removeStormMethod == null) {
                return; // Storm.remove() not available (dedicated server)
            }

            for (Object storm : stormsToRemove) {
                try {
                    // positionField is non-null here because storms enter stormsToRemove only
                    // after the null check in the first loop.
                    Vec3 pos = (Vec3) positionField.get(storm);
                    long stormId = stormIdField != null ? stormIdField.getLong(storm) : -1;
                    removeStormMethod.invoke(storm);
                    WXMCWeatherAddon.LOGGER.info("Despawned storm {} at ({}, {}) - too close to world border",
                            stormId, (int)pos.x, (int)pos.z);
                } catch (Exception e) {
                    WXMCWeatherAddon.LOGGER.warn("Failed to remove storm near world border: {}", e.getMessage());
                }
            }

        } catch (Exception e) {
            WXMCWeatherAddon.LOGGER.debug("Error checking storms at world border: {}", e.getMessage());
        }
    }

    /**
     * Finds the tornado closest to a player's line of sight
     */
    public static TornadoInfo findTornadoInPlayerView(ServerPlayer player) {
        // This call also retries the reflection setup, so the first report after StormTracker is
        // ready can turn detection on.
        if (!isPMWeatherAvailable()) {
            return null;
        }

        try {
            ServerLevel level = player.serverLevel();
            Object weatherHandler = getWeatherHandler(level);
            if (weatherHandler == null) return null;

            List<?> storms = getStorms(weatherHandler);
            if (storms == null || storms.isEmpty()) return null;

            Vec3 playerEyePos = player.getEyePosition();
            Vec3 playerLookDir = player.getViewVector(1.0f).normalize();
            // Distance is measured from the eye position, so it is consistent with the view vector
            // used for the angle test.
            double maxDistance = Config.REPORT_MAX_DISTANCE.get();
            double angleTolerance = Config.REPORT_ANGLE_TOLERANCE.get();
            // The dot product is compared with cos(tolerance) instead of taking acos for every
            // storm; cos falls as the angle grows, so dot >= cos(tol) means angle <= tol. With a
            // 10-degree tolerance the threshold is about 0.985.
            double cosAngleTolerance = Math.cos(Math.toRadians(angleTolerance));

            TornadoInfo closestTornado = null;
            double closestAngle = Double.MAX_VALUE;

            for (Object storm : storms) {
                // Check if this is an active tornado
                if (!isActiveTornado(storm)) continue;

                // Get tornado position
                if (positionField == null || stormIdField == null || windspeedField == null) continue;

                Vec3 tornadoPos = (Vec3) positionField.get(storm);
                if (tornadoPos == null) continue;

                long stormId = stormIdField.getLong(storm);
                int windspeed = windspeedField.getInt(storm);

                // Calculate distance
                double distance = playerEyePos.distanceTo(tornadoPos);
                if (distance > maxDistance) continue;

                // Calculate angle between player's view and tornado
                Vec3 toTornado = tornadoPos.subtract(playerEyePos).normalize();
                double dotProduct = playerLookDir.dot(toTornado);

                // If within angle tolerance, consider it
                if (dotProduct >= cosAngleTolerance) {
                    // acos is undefined above 1.0, and a dot product of two unit vectors can
                    // exceed 1.0 by rounding error, so it is clamped to avoid NaN.
                    double angle = Math.toDegrees(Math.acos(Math.min(1.0, dotProduct)));

                    // Keep the closest one to player's view
                    if (angle < closestAngle) {
                        closestAngle = angle;
                        String direction = getCardinalDirection(playerEyePos, tornadoPos);
                        closestTornado = new TornadoInfo(stormId, tornadoPos, windspeed, distance, angle, direction);
                    }
                }
            }

            return closestTornado;

        } catch (Exception e) {
            WXMCWeatherAddon.LOGGER.error("Error finding tornado in player view for {} at ({}, {}, {})",
                player.getName().getString(),
                (int)player.getX(), (int)player.getY(), (int)player.getZ(), e);
            return null;
        }
    }

    /**
     * Gets all active tornadoes in the player's current dimension (not just line-of-sight)
     * Useful for finding nearest tornado regardless of direction
     */
    public static List<TornadoInfo> getAllTornadoes(ServerPlayer player) {
        // This never returns null. If PMWeather is unavailable or an error occurs, it returns an
        // empty list, or whatever storms were gathered before the error.
        List<TornadoInfo> tornadoes = new ArrayList<>();

        if (!isPMWeatherAvailable()) {
            return tornadoes;
        }

        try {
            ServerLevel level = player.serverLevel();
            Object weatherHandler = getWeatherHandler(level);
            if (weatherHandler == null) return tornadoes;

            List<?> storms = getStorms(weatherHandler);
            if (storms == null || storms.isEmpty()) return tornadoes;

            // Feet position is used here, unlike eye position in the line-of-sight search, so
            // distances can differ slightly between the two methods.
            Vec3 playerPos = player.position();

            for (Object storm : storms) {
                // Check if this is an active tornado
                if (!isActiveTornado(storm)) continue;

                // Get tornado position
                if (positionField == null || stormIdField == null || windspeedField == null) continue;

                Vec3 tornadoPos = (Vec3) positionField.get(storm);
                if (tornadoPos == null) continue;

                long stormId = stormIdField.getLong(storm);
                int windspeed = windspeedField.getInt(storm);

                // Calculate distance
                double distance = playerPos.distanceTo(tornadoPos);

                // Get direction
                String direction = getCardinalDirection(playerPos, tornadoPos);

                // Add to list (angleFromPlayer is 0 since we're not using line-of-sight here)
                tornadoes.add(new TornadoInfo(stormId, tornadoPos, windspeed, distance, 0.0, direction));
            }

        } catch (Exception e) {
            WXMCWeatherAddon.LOGGER.error("Error getting all tornadoes for {} in dimension {}",
                player.getName().getString(),
                player.serverLevel().dimension().location(), e);
        }

        return tornadoes;
    }

    // Helper methods
    private static Object getWeatherHandler(ServerLevel level) {
        try {
            @SuppressWarnings("unchecked")
            Map<Object, Object> managers = (Map<Object, Object>) managersField.get(null);
            return managers.get(level.dimension());
        } catch (Exception e) {
            return null;
        }
    }

    private static List<?> getStorms(Object weatherHandler) {
        try {
            // Any failure, including getStormsMethod being null, is turned into null so that
            // callers can simply return.
            return (List<?>) getStormsMethod.invoke(weatherHandler);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Any reflection failure, including a null field, counts as not a tornado, so that storm is
     * skipped and the scan goes on.
     */
    private static boolean isActiveTornado(Object storm) {
        try {
            int stormType = stormTypeField.getInt(storm);
            int stage = stageField.getInt(storm);
            int tornadoOnGroundTicks = tornadoOnGroundTicksField.getInt(storm);
            boolean dead = deadField.getBoolean(storm);

            // Active tornado: not dead, and either type 0 at stage >= 3 touching ground, or any type 3 storm
            return !dead && ((stormType == 0 && stage >= 3 && tornadoOnGroundTicks > 0)
                             || stormType == 3);
        } catch (Exception e) {
            return false;
        }
    }

    private static String getCardinalDirection(Vec3 from, Vec3 to) {
        double dx = to.x - from.x;
        double dz = to.z - from.z;
        // atan2(dx, -dz) measures clockwise from north, where north is negative Z: a target at dz
        // = -10, dx = 0 gives 0 degrees ("N"), dx = +10, dz = 0 gives 90 ("E"), and dz = +10 gives
        // 180 ("S").
        double angle = Math.toDegrees(Math.atan2(dx, -dz));

        // atan2 returns -180..180, so negative results are shifted into 0..360 before the
        // 45-degree sectors are tested; for example, -45 becomes 315, which is "NW".
        if (angle < 0) angle += 360;

        if (angle >= 337.5 || angle < 22.5) return "N";
        if (angle >= 22.5 && angle < 67.5) return "NE";
        if (angle >= 67.5 && angle < 112.5) return "E";
        if (angle >= 112.5 && angle < 157.5) return "SE";
        if (angle >= 157.5 && angle < 202.5) return "S";
        if (angle >= 202.5 && angle < 247.5) return "SW";
        if (angle >= 247.5 && angle < 292.5) return "W";
        if (angle >= 292.5 && angle < 337.5) return "NW";

        // Reached only if angle is NaN, since every value in 0..360 falls in one of the sectors
        // above.
        return "N";
    }

    /**
     * Clears tracking data for a specific player (only logs now, data is in PlayerData)
     */
    @SuppressWarnings("unused")
    public static void clearPlayerTracking(UUID playerUuid) {
        // This only logs; no state in this class is keyed by player.
        WXMCWeatherAddon.LOGGER.debug("clearPlayerTracking called for {}, but using persistent storage now", playerUuid);
    }
}
