package dev.miretix.weatheraddon.compat;

import dev.miretix.weatheraddon.WXMCWeatherAddon;
import dev.miretix.weatheraddon.util.WXMCDebugLogger;

import java.lang.reflect.Method;
import java.util.function.Consumer;

import net.minecraft.world.level.Level;
import net.neoforged.fml.ModList;

/**
 * Compatibility layer for Serene Seasons mod.
 * Provides seasonal tracking with two-level hierarchy:
 * - Main seasons: SPRING, SUMMER, AUTUMN, WINTER (for tornado risk)
 * - Sub-seasons: EARLY_SPRING, MID_SPRING, LATE_SPRING, etc. (for detailed tracking)
 *
 * Accesses Serene Seasons through cached reflection.
 */
public class SereneSeasonsCompat {

    /**
     * Null means the ModList lookup has not run yet; the first isLoaded call fills it, and that
     * result holds for the rest of the session.
     */
    private static Boolean sereneSeasonsLoaded = null;
    /**
     * Set before the reflection lookups run, so a failed lookup is never retried and the Method
     * fields stay null for good.
     */
    private static boolean reflectionInitialized = false;

    // Cached reflection objects
    private static Method method_getSeasonState = null;
    /**
     * A null Method here makes getCurrentSeason return null instead of calling into Serene
     * Seasons.
     */
    private static Method method_getSeason = null;
    private static Method method_getSubSeason = null;

    // Track last known season for change detection
    private static Season lastKnownSeason = null;
    /**
     * Together with lastKnownSeason, this is the baseline checkForSeasonChange compares against;
     * both are null until the first successful read or after resetTracking.
     */
    private static SubSeason lastKnownSubSeason = null;

    // Callback for season change events
    private static Consumer<SeasonChangeInfo> seasonChangeCallback = null;

    /**
     * Main season enum - used for tornado risk and mod features.
     */
    public enum Season {
        /**
         * The number is a multiplier on tornado risk, so 1.0 is neutral; SPRING at 1.4 raises a
         * base value of 10 to 14, and WINTER at 0.25 lowers it to 2.5.
         */
        SPRING(1.4f),      // Higher tornado chance
        SUMMER(0.75f),     // Lower tornado chance
        AUTUMN(0.9f),      // Moderately low tornado chance
        WINTER(0.25f);     // Very low tornado chance

        private final float riskModifier;

        Season(float riskModifier) {
            this.riskModifier = riskModifier;
        }

        public float getRiskModifier() {
            return riskModifier;
        }
    }

    /**
     * Sub-season enum - used for detailed season tracking.
     * Maps to 12 sub-seasons from Serene Seasons.
     */
    public enum SubSeason {
        // Spring sub-seasons
        EARLY_SPRING(Season.SPRING),
        MID_SPRING(Season.SPRING),
        LATE_SPRING(Season.SPRING),

        // Summer sub-seasons
        EARLY_SUMMER(Season.SUMMER),
        MID_SUMMER(Season.SUMMER),
        LATE_SUMMER(Season.SUMMER),

        // Autumn sub-seasons
        EARLY_AUTUMN(Season.AUTUMN),
        MID_AUTUMN(Season.AUTUMN),
        LATE_AUTUMN(Season.AUTUMN),

        // Winter sub-seasons
        EARLY_WINTER(Season.WINTER),
        MID_WINTER(Season.WINTER),
        LATE_WINTER(Season.WINTER);

        private final Season parentSeason;

        /**
         * Each sub-season keeps its parent, but nothing in this class reads it; the main season is
         * read from Serene Seasons on its own.
         */
        SubSeason(Season parentSeason) {
            this.parentSeason = parentSeason;
        }

        public Season getParentSeason() {
            return parentSeason;
        }
    }

    /**
     * Information about a season change event.
     */
    public record SeasonChangeInfo(
        Season previousSeason,
        Season newSeason,
        SubSeason previousSubSeason,
        SubSeason newSubSeason,
        boolean isMainSeasonChange
    ) {}

    /**
     * Check if Serene Seasons is loaded.
     *
     * @return true if Serene Seasons is present
     */
    public static boolean isLoaded() {
        // Calling ModList.get() this lazily means the check has to happen once the mod list is
        // ready, not during static class init.
        if (sereneSeasonsLoaded == null) {
            sereneSeasonsLoaded = ModList.get().isLoaded("sereneseasons");
            if (sereneSeasonsLoaded) {
                WXMCWeatherAddon.LOGGER.info("Serene Seasons detected - seasonal risk modifiers enabled");
                // Reflection is only set up when the mod is present; otherwise Class.forName would
                // throw for the missing Serene Seasons classes.
                initReflection();
            }
        }
        return sereneSeasonsLoaded;
    }

    /**
     * Initialize cached reflection methods.
     */
    private static void initReflection() {
        if (reflectionInitialized) return;
        reflectionInitialized = true;

        try {
            // The Serene Seasons API is reached only through reflection, so this class still loads
            // when that mod is absent. The class and method names here must match its API exactly.
            Class<?> seasonHelperClass = Class.forName("sereneseasons.api.season.SeasonHelper");
            method_getSeasonState = seasonHelperClass.getMethod("getSeasonState", Level.class);

            Class<?> seasonStateClass = Class.forName("sereneseasons.api.season.ISeasonState");
            method_getSeason = seasonStateClass.getMethod("getSeason");
            method_getSubSeason = seasonStateClass.getMethod("getSubSeason");

            WXMCWeatherAddon.LOGGER.info("Serene Seasons reflection initialized successfully");
        } catch (Exception e) {
            WXMCWeatherAddon.LOGGER.warn("Failed to initialize Serene Seasons reflection: {}", e.getMessage());
            // All three are cleared together, so a partial lookup cannot leave getCurrentSubSeason
            // working while getCurrentSeason fails.
            method_getSeasonState = null;
            method_getSeason = null;
            method_getSubSeason = null;
        }
    }

    /**
     * Set a callback to be invoked when the season changes.
     *
     * @param callback The callback to invoke on season change
     */
    public static void setSeasonChangeCallback(Consumer<SeasonChangeInfo> callback) {
        seasonChangeCallback = callback;
    }

    /**
     * Check for season changes and invoke callback if detected.
     *
     * @param level The level to check in
     */
    public static void checkForSeasonChange(Level level) {
        // Only the server side tracks changes. Client levels return early, so the callback never
        // fires there.
        if (!isLoaded() || level == null || level.isClientSide()) {
            return;
        }

        Season currentSeason = getCurrentSeason(level);
        SubSeason currentSubSeason = getCurrentSubSeason(level);

        // If either read fails, nothing is tracked. The baseline is never set to a half-known
        // state, so the next successful read is treated as the first one.
        if (currentSeason == null || currentSubSeason == null) {
            return;
        }

        // Initialize tracking on first call
        if (lastKnownSeason == null) {
            // The first successful read fires the callback with null previous values and
            // isMainSeasonChange set to true, so listeners can apply the starting season.
            lastKnownSeason = currentSeason;
            lastKnownSubSeason = currentSubSeason;
            WXMCDebugLogger.info("[SEASONS] Initial season detected: {} ({})", currentSeason, currentSubSeason);

            // Trigger initial callback for the detected season
            if (seasonChangeCallback != null) {
                SeasonChangeInfo info = new SeasonChangeInfo(
                    null,                   // previousSeason (none on first check)
                    currentSeason,          // newSeason
                    null,                   // previousSubSeason
                    currentSubSeason,       // newSubSeason
                    true                    // isMainSeasonChange
                );
                // The callback is wrapped in try/catch so an exception in it cannot stop the
                // caller's tick. The baseline is already updated, so a failed callback is not
                // retried.
                try {
                    seasonChangeCallback.accept(info);
                } catch (Exception e) {
                    WXMCWeatherAddon.LOGGER.error("[SEASONS] Error in initial season callback: {}", e.getMessage());
                }
            }
            return;
        }

        // Check for changes
        boolean mainSeasonChanged = (lastKnownSeason != currentSeason);
        boolean subSeasonChanged = (lastKnownSubSeason != currentSubSeason);

        // A main-season change always changes the sub-season too, so only the sub-season is
        // checked to decide whether to fire. mainSeasonChanged marks which kind of change it was.
        if (subSeasonChanged) {
            SeasonChangeInfo info = new SeasonChangeInfo(
                lastKnownSeason,
                currentSeason,
                lastKnownSubSeason,
                currentSubSeason,
                mainSeasonChanged
            );

            if (mainSeasonChanged) {
                WXMCDebugLogger.info("[SEASONS] Main season changed: {} -> {}", lastKnownSeason, currentSeason);
            } else {
                WXMCDebugLogger.info("[SEASONS] Sub-season changed: {} -> {}", lastKnownSubSeason, currentSubSeason);
            }

            // Update tracking
            lastKnownSeason = currentSeason;
            lastKnownSubSeason = currentSubSeason;

            // Invoke callback
            if (seasonChangeCallback != null) {
                try {
                    seasonChangeCallback.accept(info);
                } catch (Exception e) {
                    WXMCWeatherAddon.LOGGER.error("[SEASONS] Error in season change callback: {}", e.getMessage());
                }
            }
        }
    }

    /**
     * Get the current main season in the world.
     * Returns null if Serene Seasons is not loaded.
     *
     * @param level The level to check
     * @return The current season, or null if Serene Seasons is not loaded
     */
    public static Season getCurrentSeason(Level level) {
        if (!isLoaded() || level == null) {
            return null;
        }

        if (method_getSeasonState == null || method_getSeason == null) {
            return null;
        }

        try {
            Object seasonState = method_getSeasonState.invoke(null, level);
            if (seasonState == null) {
                return null;
            }

            Object seasonEnum = method_getSeason.invoke(seasonState);
            if (seasonEnum == null) {
                return null;
            }

            // Matching goes by the external enum's toString, upper-cased, against the names in
            // Season. For example "Spring" becomes SPRING, and "FALL" is renamed to AUTUMN below.
            String seasonName = seasonEnum.toString().toUpperCase();

            // Handle "FALL" -> "AUTUMN" mapping
            if (seasonName.equals("FALL")) {
                seasonName = "AUTUMN";
            }

            try {
                // A name that does not match is logged and read as null, which
                // getSeasonalRiskModifier turns into the neutral 1.0.
                return Season.valueOf(seasonName);
            } catch (IllegalArgumentException e) {
                WXMCWeatherAddon.LOGGER.warn("Unknown season from Serene Seasons: {}", seasonName);
                return null;
            }
        } catch (Exception e) {
            WXMCWeatherAddon.LOGGER.warn("Failed to get current season: {}", e.getMessage());
            return null;
        }
    }

    /**
     * Get the current sub-season in the world.
     * Returns null if Serene Seasons is not loaded.
     *
     * @param level The level to check
     * @return The current sub-season, or null if Serene Seasons is not loaded
     */
    public static SubSeason getCurrentSubSeason(Level level) {
        if (!isLoaded() || level == null) {
            return null;
        }

        if (method_getSeasonState == null || method_getSubSeason == null) {
            return null;
        }

        try {
            // This makes a second getSeasonState call, separate from the one in getCurrentSeason,
            // so one check costs two reflective lookups.
            Object seasonState = method_getSeasonState.invoke(null, level);
            if (seasonState == null) {
                return null;
            }

            Object subSeasonEnum = method_getSubSeason.invoke(seasonState);
            if (subSeasonEnum == null) {
                return null;
            }

            String subSeasonName = subSeasonEnum.toString().toUpperCase();

            try {
                // There is no FALL-to-AUTUMN rename here; an external sub-season with a FALL name
                // gives null, which stops checkForSeasonChange at its null check.
                return SubSeason.valueOf(subSeasonName);
            } catch (IllegalArgumentException e) {
                WXMCWeatherAddon.LOGGER.warn("Unknown sub-season from Serene Seasons: {}", subSeasonName);
                return null;
            }
        } catch (Exception e) {
            WXMCWeatherAddon.LOGGER.warn("Failed to get current sub-season: {}", e.getMessage());
            return null;
        }
    }

    /**
     * Get the last known main season (without making API calls).
     *
     * @return The last known season, or null if never checked
     */
    public static Season getLastKnownSeason() {
        return lastKnownSeason;
    }

    /**
     * Get the last known sub-season (without making API calls).
     *
     * @return The last known sub-season, or null if never checked
     */
    public static SubSeason getLastKnownSubSeason() {
        return lastKnownSubSeason;
    }

    /**
     * Get the seasonal risk modifier for the current season.
     * Uses the main season for calculation.
     *
     * @param level The level to check
     * @return Risk modifier (0.25-1.4), or 1.0 if Serene Seasons is not loaded
     */
    public static float getSeasonalRiskModifier(Level level) {
        Season season = getCurrentSeason(level);
        if (season == null) {
            // A missing mod, a null level and any failed read all come out as the neutral 1.0.
            return 1.0f;
        }
        return season.getRiskModifier();
    }

    /**
     * Get the seasonal risk modifier without a level.
     *
     * @return Always the neutral modifier 1.0
     */
    public static float getSeasonalRiskModifier() {
        return 1.0f;
    }

    /**
     * Get the display name of the current season.
     *
     * @param level The level to check
     * @return Season name with capitalization (e.g., "Spring", "Summer")
     */
    public static String getCurrentSeasonName(Level level) {
        Season season = getCurrentSeason(level);
        if (season == null) {
            return "Unknown";
        }
        // For example WINTER becomes "Winter". This relies on the enum names being ASCII upper
        // case.
        return season.name().charAt(0) + season.name().substring(1).toLowerCase();
    }

    /**
     * Reset tracking state (useful when world changes).
     */
    public static void resetTracking() {
        // After a reset, the next check fires the initial callback again, with null previous
        // values.
        lastKnownSeason = null;
        lastKnownSubSeason = null;
    }
}
