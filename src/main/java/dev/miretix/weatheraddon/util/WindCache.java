package dev.miretix.weatheraddon.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.phys.Vec3;

/**
 * Thread-safe cache for expensive wind lookups keyed by grid cell and dimension.
 * Entries expire after CACHE_TICKS to ensure data freshness.
 */
public class WindCache {
    public static final int GRID_SIZE = 32;
    /**
     * An entry is served for ticks t, t+1 and t+2 after it is stored, then treated as stale.
     */
    public static final long CACHE_TICKS = 3;

    private static final Map<WindCacheKey, WindCacheEntry> windCache = new ConcurrentHashMap<>();
    /**
     * Not synchronized, so concurrent callers may both run cleanup in the same interval; that is
     * harmless apart from doing the work twice.
     */
    private static long lastCleanupTime = 0;
    public static final long CLEANUP_INTERVAL = 100;

    /**
     * Get cached wind if available and not stale.
     * @param key The cache key
     * @param gameTime Current game time in ticks
     * @return Cached wind vector, or null if not cached or stale
     */
    public static Vec3 getCached(WindCacheKey key, long gameTime) {
        WindCacheEntry cached = windCache.get(key);
        // Stale entries are not removed here; only cleanup removes them. An entry stored at a
        // later time (another world's clock) is stale too.
        if (cached != null && gameTime >= cached.timestamp && (gameTime - cached.timestamp) < CACHE_TICKS) {
            return cached.wind;
        }
        return null;
    }

    /**
     * Store wind in cache.
     */
    public static void put(WindCacheKey key, Vec3 wind, long gameTime) {
        windCache.put(key, new WindCacheEntry(wind, gameTime));
    }

    /**
     * Periodic cache cleanup to prevent unbounded growth.
     */
    public static void cleanupIfNeeded(long gameTime) {
        // Strictly greater, so cleanup runs at most once every 101 ticks. With lastCleanupTime
        // starting at 0, the first run is at tick 101. A clock that went back (another world)
        // counts the same way.
        if (Math.abs(gameTime - lastCleanupTime) > CLEANUP_INTERVAL) {
            cleanup(gameTime);
            lastCleanupTime = gameTime;
        }
    }

    /**
     * Clean up stale entries periodically.
     */
    private static void cleanup(long currentTime) {
        // Remove entries more than 30 ticks from now either way (a later time is another world's)
        windCache.entrySet().removeIf(entry -> Math.abs(currentTime - entry.getValue().timestamp) > 30);

        // If still too large, clear completely and log for monitoring
        if (windCache.size() > 10000) {
            // Clearing everything is a last resort that costs one round of recomputed lookups.
            WXMCDebugLogger.debug("[WIND-CACHE] Cache exceeded 10000 entries, clearing");
            windCache.clear();
        }
    }

    /**
     * Create a cache key from position and parameters.
     */
    public static WindCacheKey createKey(Vec3 position, String dimension,
            boolean ignoreStorms, boolean ignoreTornadoes, boolean windCheck, boolean windAnyway) {
        // floor keeps negative coordinates in their own cell: x = -1 maps to cell -1, not 0, so
        // cells never straddle the origin.
        int gridX = (int) Math.floor(position.x / GRID_SIZE);
        // Vertical cells are 64 blocks, so y = 63 maps to cell 0 and y = 64 maps to cell 1.
        int gridY = (int) Math.floor(position.y / (GRID_SIZE * 2)); // Y uses larger grid
        int gridZ = (int) Math.floor(position.z / GRID_SIZE);
        return new WindCacheKey(gridX, gridY, gridZ, dimension, ignoreStorms, ignoreTornadoes, windCheck, windAnyway);
    }

    /**
     * The flags are part of the key, so lookups with different options never share a cached
     * vector.
     */
    public record WindCacheKey(int gridX, int gridY, int gridZ, String dimension,
                                boolean ignoreStorms, boolean ignoreTornadoes,
                                boolean windCheck, boolean windAnyway) {}

    public static class WindCacheEntry {
        public final Vec3 wind;
        public final long timestamp;

        public WindCacheEntry(Vec3 wind, long timestamp) {
            this.wind = wind;
            this.timestamp = timestamp;
        }
    }
}
