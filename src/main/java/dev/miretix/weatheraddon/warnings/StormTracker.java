/*
 * Mirrors storms from an external weather mod into TrackedStorm snapshots, reading that mod's
 * classes only through reflection handles that are looked up once when the singleton is built.
 * Each update cycle starts with beginUpdateCycle, which clears the set of IDs seen. Then
 * updateFromLevel runs for each dimension: it parses every raw storm and replaces the map entry,
 * carrying over warning and spotter state. endUpdateCycle then drops every tracked ID that was not
 * seen and clears its warned flag. If the lookups fail, pmWeatherAvailable stays false, updates do
 * nothing, and the query methods see an empty map.
 */
package dev.miretix.weatheraddon.warnings;

import dev.miretix.weatheraddon.WXMCWeatherAddon;
import dev.miretix.weatheraddon.util.WXMCDebugLogger;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;

/**
 * Tracks PMWeather storms across all dimensions.
 * Uses reflection to access PMWeather's internal data structures.
 */
public class StormTracker {

    /**
     * The JVM runs this holder's initializer only on the first getInstance call, so the reflection
     * setup in the constructor runs once, at that moment.
     */
    private static class Holder {
        private static final StormTracker INSTANCE = new StormTracker();
    }

    // ========================================================================
    // Reflection Cache - initialized once on first access
    // ========================================================================

    // Class references
    private Class<?> gameBusEventsClass;
    private Class<?> weatherHandlerClass;
    private Class<?> stormClass;

    // Field/Method references
    private Field managersField;           // GameBusEvents.MANAGERS (Map)
    private Method getStormsMethod;        // WeatherHandler.getStorms()
    /**
     * Each Storm field handle below is filled by getFieldSafe and is null when the field is
     * absent; the get*Field helpers then return their default instead of failing.
     */
    private Field stormIdField;            // Storm.ID
    private Field stormTypeField;          // Storm.stormType
    private Field stageField;              // Storm.stage
    private Field maxStageField;           // Storm.maxStage
    private Field energyField;             // Storm.energy
    private Field windspeedField;          // Storm.windspeed
    private Field maxWindspeedField;       // Storm.maxWindspeed
    private Field widthField;              // Storm.width
    private Field maxWidthField;           // Storm.maxWidth
    private Field positionField;           // Storm.position (Vec3)
    private Field velocityField;           // Storm.velocity (Vec3)
    private Field tornadoOnGroundTicksField; // Storm.tornadoOnGroundTicks
    private Field deadField;               // Storm.dead
    private Field dyingField;              // Storm.dying
    private Field occlusionField;          // Storm.occlusion

    /**
     * pmWeatherAvailable becomes true only after every required lookup in initializeReflection
     * succeeds; every update and query path checks it or relies on the map it fills.
     */
    private boolean reflectionInitialized = false;
    private boolean pmWeatherAvailable = false;

    // ========================================================================
    // Tracked Storm Data
    // ========================================================================

    // Storms are removed in endUpdateCycle() once they were not seen during a cycle.
    private final Map<Long, TrackedStorm> trackedStorms = new ConcurrentHashMap<>();

    // Tracks every storm ID seen during the current beginUpdateCycle()/endUpdateCycle() window.
    private final Set<Long> currentCycleStormIds = new HashSet<>();

    // Track which storms have been warned about
    private final Set<Long> warnedStorms = ConcurrentHashMap.newKeySet();

    /**
     * The lookups run in the constructor, so any later caller of getInstance already sees the
     * final availability state.
     */
    private StormTracker() {
        initializeReflection();
    }

    public static StormTracker getInstance() {
        return Holder.INSTANCE;
    }

    // ========================================================================
    // Reflection Initialization
    // ========================================================================

    /**
     * Initialize reflection cache for PMWeather classes.
     * Called once on first access.
     */
    private void initializeReflection() {
        if (reflectionInitialized) return;
        // The guard is set before the lookups, so a lookup that throws is never retried on a later
        // call.
        reflectionInitialized = true;

        try {
            // Try standard class lookup first, then fallback to searching all classloaders
            gameBusEventsClass = findClass("dev.protomanly.pmweather.event.GameBusEvents");
            weatherHandlerClass = findClass("dev.protomanly.pmweather.weather.WeatherHandler");
            stormClass = findClass("dev.protomanly.pmweather.weather.Storm");

            // findClass returns null rather than throwing, so a miss is turned into
            // ClassNotFoundException here to reach the "mod not found" branch instead of the
            // generic error branch.
            if (gameBusEventsClass == null || weatherHandlerClass == null || stormClass == null) {
                throw new ClassNotFoundException("PMWeather classes not found in any classloader");
            }

            // Cache field/methods
            managersField = gameBusEventsClass.getField("MANAGERS");
            // Unlike the Storm fields, these two are required: a missing public MANAGERS field or
            // getStorms method throws and lands in the generic catch, which disables tracking.
            getStormsMethod = weatherHandlerClass.getMethod("getStorms");

            // Cache Storm fields
            stormIdField = getFieldSafe(stormClass, "ID");
            // Storm fields are optional; a missing one only leaves its TrackedStorm value at the
            // default chosen in parseStorm.
            stormTypeField = getFieldSafe(stormClass, "stormType");
            stageField = getFieldSafe(stormClass, "stage");
            maxStageField = getFieldSafe(stormClass, "maxStage");
            energyField = getFieldSafe(stormClass, "energy");
            windspeedField = getFieldSafe(stormClass, "windspeed");
            maxWindspeedField = getFieldSafe(stormClass, "maxWindspeed");
            widthField = getFieldSafe(stormClass, "width");
            maxWidthField = getFieldSafe(stormClass, "maxWidth");
            positionField = getFieldSafe(stormClass, "position");
            velocityField = getFieldSafe(stormClass, "velocity");
            tornadoOnGroundTicksField = getFieldSafe(stormClass, "tornadoOnGroundTicks");
            deadField = getFieldSafe(stormClass, "dead");
            dyingField = getFieldSafe(stormClass, "dying");
            occlusionField = getFieldSafe(stormClass, "occlusion");

            // Availability is set here even if some Storm field handles are null, because
            // parseStorm tolerates them.
            pmWeatherAvailable = true;
            WXMCWeatherAddon.LOGGER.info("StormTracker: PMWeather reflection initialized successfully");

        } catch (ClassNotFoundException e) {
            WXMCWeatherAddon.LOGGER.warn("StormTracker: PMWeather mod not found - warning system disabled");
            pmWeatherAvailable = false;
        } catch (Exception e) {
            WXMCWeatherAddon.LOGGER.error("StormTracker: Failed to initialize reflection: {}", e.getMessage());
            pmWeatherAvailable = false;
        }
    }

    /**
     * Try to find a class using multiple classloaders.
     * This handles cases where PMWeather is in a different classloader context.
     */
    private Class<?> findClass(String className) {
        // Try standard lookup first
        try {
            // Each attempt below tries a different class loader, and the first one that resolves
            // the name wins. Passing true initializes the class on load.
            return Class.forName(className);
        } catch (ClassNotFoundException ignored) {}

        // Try thread context classloader
        try {
            ClassLoader contextCL = Thread.currentThread().getContextClassLoader();
            if (contextCL != null) {
                return Class.forName(className, true, contextCL);
            }
        } catch (ClassNotFoundException ignored) {}

        // Try this class's classloader
        try {
            return Class.forName(className, true, StormTracker.class.getClassLoader());
        } catch (ClassNotFoundException ignored) {}

        // Try system classloader
        try {
            ClassLoader systemCL = ClassLoader.getSystemClassLoader();
            if (systemCL != null) {
                return Class.forName(className, true, systemCL);
            }
        } catch (ClassNotFoundException ignored) {}

        // Try the classloader of ModLauncher's Launcher
        try {
            Class<?> launchClass = Class.forName("cpw.mods.modlauncher.Launcher");
            Object launcher = launchClass.getMethod("INSTANCE").invoke(null);
            if (launcher != null) {
                ClassLoader launchCL = launcher.getClass().getClassLoader();
                return Class.forName(className, true, launchCL);
            }
        } catch (Exception ignored) {}

        // Try walking up the classloader hierarchy
        try {
            // The walk up the parent chain starts at the same loader as the attempt above. It ends
            // when getParent returns null, which stands for the bootstrap loader.
            ClassLoader cl = StormTracker.class.getClassLoader();
            while (cl != null) {
                try {
                    return Class.forName(className, true, cl);
                } catch (ClassNotFoundException ignored) {}
                cl = cl.getParent();
            }
        } catch (Exception ignored) {}

        // A null result is the only failure signal; initializeReflection turns it into
        // ClassNotFoundException.
        WXMCWeatherAddon.LOGGER.debug("StormTracker: Could not find class {} in any classloader", className);
        return null;
    }

    /**
     * Get a field, trying both public and declared access.
     */
    private Field getFieldSafe(Class<?> clazz, String name) {
        try {
            // getField finds public fields, including inherited ones, while the getDeclaredField
            // fallback finds any access level but only on this class itself. setAccessible is
            // needed so private fields can be read.
            Field field = clazz.getField(name);
            field.setAccessible(true);
            return field;
        } catch (NoSuchFieldException e) {
            // Try declared fields (private/protected)
            try {
                Field field = clazz.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException ex) {
                // A missing field is logged only in debug mode, because the caller treats a null
                // handle as normal.
                if (WarningConfig.isDebugMode()) {
                    WXMCWeatherAddon.LOGGER.warn("StormTracker: Field not found: {}", name);
                }
                return null;
            }
        }
    }

    public boolean isPMWeatherAvailable() {
        return pmWeatherAvailable;
    }

    // Getters for reflection references
    public Class<?> getGameBusEventsClass() { return gameBusEventsClass; }
    public Class<?> getWeatherHandlerClass() { return weatherHandlerClass; }
    public Class<?> getStormClass() { return stormClass; }
    public Field getManagersField() { return managersField; }
    public Method getGetStormsMethod() { return getStormsMethod; }
    public Field getStormIdField() { return stormIdField; }
    public Field getStormTypeField() { return stormTypeField; }
    public Field getStageField() { return stageField; }

    // Additional field getters
    public Field getWindspeedField() { return windspeedField; }
    public Field getPositionField() { return positionField; }
    public Field getVelocityField() { return velocityField; }
    public Field getTornadoOnGroundTicksField() { return tornadoOnGroundTicksField; }
    public Field getDeadField() { return deadField; }

    // ========================================================================
    // PMWeather Data Access
    // ========================================================================

    /**
     * Get the WeatherHandler instance for a dimension.
     */
    private Object getWeatherHandler(ServerLevel level) {
        if (!pmWeatherAvailable || managersField == null) return null;

        try {
            // MANAGERS is read as a static field, so the target is null. It is keyed by the
            // level's dimension key, and a dimension with no entry yields null, which makes
            // updateFromLevel skip that level.
            @SuppressWarnings("unchecked")
            Map<Object, Object> managers = (Map<Object, Object>) managersField.get(null);
            return managers.get(level.dimension());
        } catch (Exception e) {
            if (WarningConfig.isDebugMode()) {
                WXMCWeatherAddon.LOGGER.debug("StormTracker: Failed to get weather handler: {}", e.getMessage());
            }
            return null;
        }
    }

    /**
     * Get raw (unfiltered) list of storms from WeatherHandler.
     */
    @SuppressWarnings("unchecked")
    private List<?> getRawStorms(Object weatherHandler) {
        // An empty list instead of null lets updateFromLevel loop without a null check.
        if (weatherHandler == null || getStormsMethod == null) return Collections.emptyList();

        try {
            return (List<?>) getStormsMethod.invoke(weatherHandler);
        } catch (Exception e) {
            if (WarningConfig.isDebugMode()) {
                WXMCWeatherAddon.LOGGER.debug("StormTracker: Failed to get storms: {}", e.getMessage());
            }
            return Collections.emptyList();
        }
    }

    /**
     * Call at the start of each server update cycle to begin tracking which storms still exist.
     */
    public void beginUpdateCycle() {
        // This must run before the cycle's updateFromLevel calls. Otherwise IDs seen in the
        // previous cycle would keep storms alive that have since vanished.
        currentCycleStormIds.clear();
    }

    /**
     * Call at the end of each server update cycle. Removes storms not seen during the cycle
     * and returns their IDs.
     */
    public Set<Long> endUpdateCycle() {
        // Example: tracked {5, 7} and this cycle saw only {7}; 5 is removed from both
        // trackedStorms and warnedStorms, and {5} is returned. A storm that reappears later under
        // ID 5 would therefore count as never warned.
        Set<Long> removedStormIds = new HashSet<>();
        Iterator<Long> iter = trackedStorms.keySet().iterator();
        while (iter.hasNext()) {
            Long stormId = iter.next();
            // Storms that parseStorm rejected, because they were dead or had ID 0, never enter
            // currentCycleStormIds, so they are removed here.
            if (!currentCycleStormIds.contains(stormId)) {
                iter.remove();
                warnedStorms.remove(stormId);
                removedStormIds.add(stormId);
            }
        }
        if (!removedStormIds.isEmpty() && WarningConfig.isDebugMode()) {
            WXMCDebugLogger.debug("[STORM-CLEAR] {} storm(s) no longer exist in PMWeather: {}",
                removedStormIds.size(), removedStormIds);
        }
        return removedStormIds;
    }

    /**
     * Update the storm tracking data from a server level.
     */
    public void updateFromLevel(ServerLevel level) {
        // With the mod unavailable nothing is tracked, so this early return leaves the map empty.
        if (!pmWeatherAvailable) return;

        Object weatherHandler = getWeatherHandler(level);
        if (weatherHandler == null) return;

        List<?> rawStorms = getRawStorms(weatherHandler);

        if (WarningConfig.isDebugMode() && !rawStorms.isEmpty()) {
            WXMCDebugLogger.debug("[DEBUG] StormTracker: Found {} raw storms in {}",
                rawStorms.size(), level.dimension().location());
        }

        for (Object storm : rawStorms) {
            if (storm == null) continue;

            // The try sits inside the loop, so one storm that fails to parse is skipped without
            // stopping the rest of the list.
            try {
                TrackedStorm tracked = parseStorm(storm);
                if (tracked != null) {
                    // Tag with source dimension key
                    tracked.setDimensionKey(level.dimension().location().toString());
                    // Record this storm's ID so endUpdateCycle() knows it still exists
                    currentCycleStormIds.add(tracked.getId());
                    // A new TrackedStorm is built every tick so the values read by reflection are
                    // current. Only state owned by the warning side is copied forward from the
                    // previous snapshot.
                    TrackedStorm existing = trackedStorms.get(tracked.getId());
                    boolean isNew = (existing == null);
                    if (existing != null) {
                        // Preserve current warning level and spotter state from previous tick
                        tracked.setCurrentWarningLevel(existing.getCurrentWarningLevel());
                        tracked.setSpotterConfirmed(existing.isSpotterConfirmed());
                        tracked.setSpotterReportedHail(existing.isSpotterReportedHail());
                        tracked.setSpotterReportedWind(existing.isSpotterReportedWind());
                        // Preserve the client warning ID from the previous tick
                        if (existing.getClientWarningId() != null) {
                            tracked.setClientWarningId(existing.getClientWarningId());
                        }
                    }
                    // put replaces the previous snapshot under the same ID, so holders of the old
                    // object will not see later updates.
                    trackedStorms.put(tracked.getId(), tracked);
                    // Only the first sighting of an ID is logged, which keeps per-tick updates of
                    // known storms out of the log.
                    if (WarningConfig.isDebugMode() && isNew) {
                        WXMCDebugLogger.debug("[DEBUG] Storm #{}: type={} ({}) stage={}/{} energy={} wind={} width={} pos=({}, {})",
                            tracked.getId(), tracked.getStormType(), tracked.getStormTypeName(),
                            tracked.getStage(), tracked.getMaxStage(), tracked.getEnergy(),
                            tracked.getWindspeed(), tracked.getWidth(),
                            (int)tracked.getPosition().x, (int)tracked.getPosition().z);
                    }
                }
            } catch (Exception e) {
                if (WarningConfig.isDebugMode()) {
                    WXMCWeatherAddon.LOGGER.debug("StormTracker: Error parsing storm: {}", e.getMessage());
                }
            }
        }
    }

    /**
     * Parse a raw storm object into a TrackedStorm using reflection.
     */
    private TrackedStorm parseStorm(Object storm) {
        try {
            // Get storm ID
            long id = getLongField(storm, stormIdField, 0);
            // ID 0 doubles as the result when the ID field is missing or unreadable, so in that
            // case every storm is skipped.
            if (id == 0) return null;

            // Check if storm is dead
            boolean dead = getBooleanField(storm, deadField, false);
            // Returning null for dead storms keeps them out of the seen set, which lets
            // endUpdateCycle remove them.
            if (dead) return null;  // Don't track dead storms

            TrackedStorm tracked = new TrackedStorm(id);

            // Populate fields
            tracked.setStormType(getIntField(storm, stormTypeField, 0));
            // Stage and maxStage fall back to 1, while the other numeric values fall back to 0.
            tracked.setStage(getIntField(storm, stageField, 1));
            tracked.setMaxStage(getIntField(storm, maxStageField, 1));
            tracked.setEnergy(getIntField(storm, energyField, 0));
            tracked.setWindspeed(getIntField(storm, windspeedField, 0));
            tracked.setMaxWindspeed(getIntField(storm, maxWindspeedField, 0));
            tracked.setWidth(getFloatField(storm, widthField, 0f));
            tracked.setMaxWidth(getFloatField(storm, maxWidthField, 0f));
            // Vec3.ZERO is the fallback position, so a storm whose position cannot be read is
            // placed at the world origin for distance queries.
            tracked.setPosition(getVec3Field(storm, positionField, Vec3.ZERO));
            tracked.setVelocity(getVec3Field(storm, velocityField, Vec3.ZERO));
            tracked.setTornadoOnGroundTicks(getIntField(storm, tornadoOnGroundTicksField, 0));
            tracked.setDying(getBooleanField(storm, dyingField, false));
            tracked.setOcclusion(getFloatField(storm, occlusionField, 0f));

            return tracked;
        } catch (Exception e) {
            if (WarningConfig.isDebugMode()) {
                WXMCWeatherAddon.LOGGER.debug("StormTracker: Error in parseStorm: {}", e.getMessage());
            }
            return null;
        }
    }

    // Reflection helpers that handle null fields gracefully

    private int getIntField(Object obj, Field field, int defaultValue) {
        // An exception yields the default. Examples are a field whose type does not widen to the
        // requested one, such as a float read with getInt, or a null target for an instance field.
        if (field == null) return defaultValue;
        try { return field.getInt(obj); }
        catch (Exception e) { return defaultValue; }
    }

    private long getLongField(Object obj, Field field, long defaultValue) {
        if (field == null) return defaultValue;
        try { return field.getLong(obj); }
        catch (Exception e) { return defaultValue; }
    }

    private float getFloatField(Object obj, Field field, float defaultValue) {
        if (field == null) return defaultValue;
        try { return field.getFloat(obj); }
        catch (Exception e) { return defaultValue; }
    }

    private boolean getBooleanField(Object obj, Field field, boolean defaultValue) {
        if (field == null) return defaultValue;
        try { return field.getBoolean(obj); }
        catch (Exception e) { return defaultValue; }
    }

    private Vec3 getVec3Field(Object obj, Field field, Vec3 defaultValue) {
        if (field == null) return defaultValue;
        try {
            Object value = field.get(obj);
            // A null value or a value of another type both yield the default.
            if (value instanceof Vec3) return (Vec3) value;
            return defaultValue;
        } catch (Exception e) { return defaultValue; }
    }

    // ========================================================================
    // Storm Query Methods
    // ========================================================================

    public Collection<TrackedStorm> getTrackedStorms() {
        // The result is a read-only view over the live map values, so it reflects later updates
        // and removals.
        return Collections.unmodifiableCollection(trackedStorms.values());
    }

    public TrackedStorm getStorm(long id) {
        return trackedStorms.get(id);
    }

    public List<TrackedStorm> getSupercells() {
        // toList returns an unmodifiable snapshot taken when the call is made.
        return trackedStorms.values().stream()
            .filter(TrackedStorm::isSupercell)
            .toList();
    }

    public List<TrackedStorm> getTornadoStorms() {
        // Unlike getSupercells, this returns a new, modifiable ArrayList.
        List<TrackedStorm> result = new ArrayList<>();
        for (TrackedStorm storm : trackedStorms.values()) {
            if (storm.hasTornadoOnGround()) {
                result.add(storm);
            }
        }
        return result;
    }

    public List<TrackedStorm> getStormsWithinRadius(Vec3 position, double radius) {
        // Squared distances are compared to avoid a square root. Example: with radius 100 the
        // bound is 10000; a storm at offset (60, 0, 80) gives 3600 + 0 + 6400 = 10000 and is
        // included, since the test is <=. The vertical offset also counts in distanceToSqr.
        double radiusSq = radius * radius;
        return trackedStorms.values().stream()
            .filter(storm -> storm.getPosition().distanceToSqr(position) <= radiusSq)
            .toList();
    }

    public int getStormCount() {
        return trackedStorms.size();
    }

    public void clearStorms() {
        // All three collections are cleared together, so warned flags and the seen set are lost
        // along with the storms.
        trackedStorms.clear();
        warnedStorms.clear();
        currentCycleStormIds.clear();
    }

    /**
     * Update the current warning level for a storm by ID.
     */
    public void updateStormWarningLevel(long stormId, WarningLevel level) {
        // An unknown ID is ignored. For a known one, updateFromLevel copies the level into each
        // later snapshot.
        TrackedStorm storm = trackedStorms.get(stormId);
        if (storm != null) {
            storm.setCurrentWarningLevel(level);
        }
    }

    /**
     * Mark a storm as having been warned
     */
    public void markStormWarned(long stormId) {
        // warnedStorms is independent of trackedStorms, so any ID can be marked. endUpdateCycle
        // clears the mark only for IDs that were tracked.
        warnedStorms.add(stormId);
    }

    /**
     * Check if a storm was ever warned
     */
    public boolean hasBeenWarned(long stormId) {
        return warnedStorms.contains(stormId);
    }
}
