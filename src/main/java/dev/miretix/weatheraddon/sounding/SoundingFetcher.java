/*
 * Keeps the client's one cached sounding, its risk category and the wall-clock time it arrived,
 * all in static fields, so every caller sees one shared copy. The two setSounding overloads
 * overwrite the cache and stamp the time, and clearCache resets all three fields. The query
 * methods hasSounding, isStale and getSecondsSinceLastUpdate read the same fields back. The debug
 * helpers format that state into a string, or into log lines only when Config enables sounding
 * debug logging.
 */
package dev.miretix.weatheraddon.sounding;

import dev.miretix.weatheraddon.Config;
import dev.miretix.weatheraddon.util.WXMCDebugLogger;

import java.util.concurrent.CompletableFuture;

/**
 * Client-side storage for sounding data received from the server.
 */
public class SoundingFetcher {

    // Cached sounding data
    private static SoundingData currentSounding = null;
    /**
     * Epoch milliseconds of the last setSounding call; 0 is the "never set" sentinel that
     * getSecondsSinceLastUpdate, getDebugStatus and logDebugStatus test for.
     */
    private static long lastUpdateTime = 0;
    /**
     * Only the two-argument setSounding writes this. After the one-argument overload, the old
     * category stays paired with the new sounding.
     */
    private static String currentRiskCategory = null;

    /**
     * Initialize client-side sounding storage.
     */
    public static void init() {
        // Only logs. The fields already start empty, so other methods behave the same whether or
        // not this ran first.
        WXMCDebugLogger.info("[SOUNDING] Client-side sounding storage initialized");
    }

    /**
     * Get the current sounding data.
     */
    public static SoundingData getCurrentSounding() {
        return currentSounding;
    }

    /**
     * Check if we have valid sounding data.
     */
    public static boolean hasSounding() {
        // A cached sounding that fails isValid counts as absent here. getCurrentSounding still
        // returns such a sounding, so check this first where validity matters.
        return currentSounding != null && currentSounding.isValid();
    }

    /**
     * Check if we have valid sounding data and log debug info if debug enabled.
     *
     * @param context Context describing where this check is being made from
     */
    public static boolean hasSoundingWithDebug(String context) {
        // Same test as hasSounding, repeated inline so the branches below can log whether the
        // sounding was null or invalid.
        boolean hasSounding = currentSounding != null && currentSounding.isValid();

        // The result is computed before any logging, so the debug setting never changes the
        // returned value.
        if (Config.shouldLogSoundingDebug()) {
            if (hasSounding) {
                WXMCDebugLogger.debug(
                    "[SOUNDING DEBUG] [CLIENT] hasSounding check ({}): TRUE - {} ({}) with {} levels",
                    context,
                    currentSounding.getStationId(),
                    currentRiskCategory,
                    currentSounding.getLevelCount()
                );
            } else {
                WXMCDebugLogger.debug(
                    "[SOUNDING DEBUG] [CLIENT] hasSounding check ({}): FALSE - No valid sounding data available",
                    context
                );
                // A false result has exactly two causes, no sounding or an invalid one, and this
                // picks which one to report.
                if (currentSounding == null) {
                    WXMCDebugLogger.debug("[SOUNDING DEBUG] [CLIENT]   Reason: currentSounding is null");
                } else {
                    WXMCDebugLogger.debug("[SOUNDING DEBUG] [CLIENT]   Reason: sounding.isValid() returned false");
                }
            }
        }

        return hasSounding;
    }

    /**
     * Get the current risk category.
     */
    public static String getCurrentRiskCategory() {
        return currentRiskCategory;
    }

    /**
     * Get seconds since last data update.
     */
    public static long getSecondsSinceLastUpdate() {
        if (lastUpdateTime == 0) {
            // Returning -1 rather than 0 lets callers tell "never updated" apart from "updated
            // this second".
            return -1L; // Never updated
        }
        // Integer division truncates, so an update 2,999 ms ago reports 2 seconds. The difference
        // uses the system clock, so a clock set backwards can make it negative.
        return (System.currentTimeMillis() - lastUpdateTime) / 1000L;
    }

    /**
     * Clear all cached sounding data.
     */
    public static void clearCache() {
        currentSounding = null;
        currentRiskCategory = null;
        // Resetting to 0 makes getSecondsSinceLastUpdate return -1 and the status output show the
        // never-updated form again.
        lastUpdateTime = 0;
        WXMCDebugLogger.info("[SOUNDING] Client cache cleared");
    }

    /**
     * Set sounding data received from the server.
     */
    public static void setSounding(SoundingData data) {
        // Captured before the overwrite so the debug dump can name the station being replaced.
        SoundingData previousSounding = currentSounding;
        currentSounding = data;
        // Stamped even when data is null, so the age counts from this call. isStale still reports
        // true in that case because it checks the sounding before the time.
        lastUpdateTime = System.currentTimeMillis();

        if (data != null) {
            // Logged through info on every non-null update, independent of the sounding debug
            // setting.
            WXMCDebugLogger.info("[SOUNDING] Received sounding: {} ({}) with {} levels",
                data.getStationId(), data.getStationName(), data.getLevelCount());

            if (Config.shouldLogSoundingDebug()) {
                WXMCDebugLogger.debug("[SOUNDING DEBUG] [CLIENT] ========== SOUNDING RECEIVED ==========");
                WXMCDebugLogger.debug("[SOUNDING DEBUG] [CLIENT] Station ID: {}", data.getStationId());
                WXMCDebugLogger.debug("[SOUNDING DEBUG] [CLIENT] Station Name: {}", data.getStationName());
                WXMCDebugLogger.debug("[SOUNDING DEBUG] [CLIENT] Level Count: {}", data.getLevelCount());
                WXMCDebugLogger.debug("[SOUNDING DEBUG] [CLIENT] Height Range: {}m - {}m",
                    (int)data.getMinHeight(), (int)data.getMaxHeight());
                WXMCDebugLogger.debug("[SOUNDING DEBUG] [CLIENT] Valid: {}", data.isValid());
                WXMCDebugLogger.debug("[SOUNDING DEBUG] [CLIENT] Previous sounding: {}",
                    previousSounding != null ? previousSounding.getStationId() : "none");
                WXMCDebugLogger.debug("[SOUNDING DEBUG] [CLIENT] ===========================================");
            }
        } else {
            if (Config.shouldLogSoundingDebug()) {
                WXMCDebugLogger.debug("[SOUNDING DEBUG] [CLIENT] Received null sounding data!");
            }
        }
    }

    /**
     * Set sounding data with risk category information.
     */
    public static void setSounding(SoundingData data, String riskCategory) {
        SoundingData previousSounding = currentSounding;
        // Both previous values are saved so the debug dump can show what this update replaced.
        String previousRisk = currentRiskCategory;

        currentSounding = data;
        // Overwritten even when riskCategory is null, which clears any earlier category.
        currentRiskCategory = riskCategory;
        lastUpdateTime = System.currentTimeMillis();

        if (data != null) {
            WXMCDebugLogger.info("[SOUNDING] Received {} sounding: {} ({}) with {} levels",
                riskCategory, data.getStationId(), data.getStationName(), data.getLevelCount());

            if (Config.shouldLogSoundingDebug()) {
                WXMCDebugLogger.debug("[SOUNDING DEBUG] [CLIENT] ========== SOUNDING RECEIVED ==========");
                WXMCDebugLogger.debug("[SOUNDING DEBUG] [CLIENT] Risk Category: {}", riskCategory);
                WXMCDebugLogger.debug("[SOUNDING DEBUG] [CLIENT] Station ID: {}", data.getStationId());
                WXMCDebugLogger.debug("[SOUNDING DEBUG] [CLIENT] Station Name: {}", data.getStationName());
                WXMCDebugLogger.debug("[SOUNDING DEBUG] [CLIENT] Level Count: {}", data.getLevelCount());
                WXMCDebugLogger.debug("[SOUNDING DEBUG] [CLIENT] Height Range: {}m - {}m",
                    (int)data.getMinHeight(), (int)data.getMaxHeight());
                WXMCDebugLogger.debug("[SOUNDING DEBUG] [CLIENT] Valid: {}", data.isValid());
                WXMCDebugLogger.debug("[SOUNDING DEBUG] [CLIENT] Previous: {} ({})",
                    previousSounding != null ? previousSounding.getStationId() : "none",
                    previousRisk != null ? previousRisk : "none");
                WXMCDebugLogger.debug("[SOUNDING DEBUG] [CLIENT] ===========================================");
            }
        } else {
            if (Config.shouldLogSoundingDebug()) {
                WXMCDebugLogger.debug("[SOUNDING DEBUG] [CLIENT] Received null sounding data for risk category: {}", riskCategory);
            }
        }
    }

    /**
     * Check if cached data is missing or older than expected.
     */
    public static boolean isStale() {
        // Missing data is stale regardless of the timestamp.
        if (currentSounding == null) {
            return true;
        }

        // Consider data stale after 30 minutes
        long maxAgeMs = 30L * 60L * 1000L;
        // The limit is 30 × 60 × 1000 = 1,800,000 ms. Because the comparison is strict, an update
        // 1,800,000 ms old is still fresh and one at 1,800,001 ms is stale.
        return System.currentTimeMillis() - lastUpdateTime > maxAgeMs;
    }

    /**
     * Returns the currently cached sounding as an already completed future.
     */
    @Deprecated
    public static CompletableFuture<SoundingData> fetchSounding() {
        // Does no fetching: it wraps the current value, possibly null, in a future that is already
        // complete.
        return CompletableFuture.completedFuture(currentSounding);
    }

    /**
     * Get comprehensive debug information about client-side sounding state.
     */
    public static String getDebugStatus() {
        StringBuilder sb = new StringBuilder();
        sb.append("=== Client Sounding Status ===\n");
        // Calls hasSounding and isStale rather than testing fields directly, so the report applies
        // the same rules as other callers.
        sb.append("Has Sounding: ").append(hasSounding()).append("\n");
        sb.append("Current Sounding: ").append(currentSounding != null ? currentSounding.getStationId() : "null").append("\n");
        sb.append("Risk Category: ").append(currentRiskCategory != null ? currentRiskCategory : "unknown").append("\n");

        if (currentSounding != null) {
            sb.append("Station Name: ").append(currentSounding.getStationName()).append("\n");
            sb.append("Level Count: ").append(currentSounding.getLevelCount()).append("\n");
            // Heights are cast to int, so fractional metres are truncated in the report.
            sb.append("Height Range: ").append((int)currentSounding.getMinHeight()).append("m - ").append((int)currentSounding.getMaxHeight()).append("m\n");
            sb.append("Is Valid: ").append(currentSounding.isValid()).append("\n");
        }

        sb.append("Last Update: ");
        // Tested here so the report prints "Never" instead of the -1 sentinel.
        if (lastUpdateTime == 0) {
            sb.append("Never\n");
        } else {
            long secondsAgo = getSecondsSinceLastUpdate();
            sb.append(secondsAgo).append(" seconds ago\n");
        }

        // With no sounding this prints true whatever the update time.
        sb.append("Is Stale: ").append(isStale()).append("\n");

        return sb.toString();
    }

    /**
     * Log current sounding status to debug logger (if debug enabled).
     */
    public static void logDebugStatus() {
        // Every status line sits behind this check, so nothing is computed or logged when debug
        // logging is off.
        if (Config.shouldLogSoundingDebug()) {
            WXMCDebugLogger.debug("[SOUNDING DEBUG] [CLIENT] Current Status:");
            WXMCDebugLogger.debug("[SOUNDING DEBUG] [CLIENT]   Has Sounding: {}", hasSounding());
            WXMCDebugLogger.debug("[SOUNDING DEBUG] [CLIENT]   Current: {} ({})",
                currentSounding != null ? currentSounding.getStationId() : "null",
                currentRiskCategory != null ? currentRiskCategory : "unknown");
            if (currentSounding != null) {
                WXMCDebugLogger.debug("[SOUNDING DEBUG] [CLIENT]   Levels: {}, Range: {}m - {}m",
                    currentSounding.getLevelCount(),
                    (int)currentSounding.getMinHeight(),
                    (int)currentSounding.getMaxHeight());
            }
            // The conditional yields either the String "never" or a boxed long. With no update
            // this prints "never seconds ago".
            WXMCDebugLogger.debug("[SOUNDING DEBUG] [CLIENT]   Last Update: {} seconds ago",
                lastUpdateTime == 0 ? "never" : getSecondsSinceLastUpdate());
        }
    }
}
