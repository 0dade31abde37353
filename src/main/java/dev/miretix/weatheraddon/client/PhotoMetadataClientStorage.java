package dev.miretix.weatheraddon.client;

import dev.miretix.weatheraddon.util.WXMCDebugLogger;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * Client-side storage for photo metadata (photographer, location),
 * keyed by photo ID.
 */
@OnlyIn(Dist.CLIENT)
public class PhotoMetadataClientStorage {
    /**
     * Stores metadata for a single photo
     */
    public static class PhotoMetadata {
        private final String photographer;
        private final int x;
        private final int z;

        public PhotoMetadata(String photographer, int x, int z) {
            this.photographer = photographer;
            this.x = x;
            this.z = z;
        }

        public String getPhotographer() {
            return photographer;
        }

        public int getX() {
            return x;
        }

        public int getZ() {
            return z;
        }
    }

    // Map of photo ID to its metadata (photographer, location)
    private static final Map<String, PhotoMetadata> clientMetadata = new ConcurrentHashMap<>();

    /**
     * Store metadata for a photo; null or empty IDs are ignored
     */
    public static void storeMetadata(String photoId, String photographer, int x, int z) {
        if (photoId == null || photoId.isEmpty()) {
            return;
        }

        // A second store for the same ID replaces the first.
        clientMetadata.put(photoId, new PhotoMetadata(photographer, x, z));
        WXMCDebugLogger.debug("[PhotoMetadata Client] Stored metadata for photo {}: {} at ({}, {})",
                photoId, photographer, x, z);
    }

    /**
     * Retrieve stored metadata for a photo
     * Returns null if metadata not found for this photo
     */
    public static PhotoMetadata getMetadata(String photoId) {
        if (photoId == null || photoId.isEmpty()) {
            return null;
        }

        return clientMetadata.get(photoId);
    }

    /**
     * Check if metadata exists for a photo
     */
    public static boolean hasMetadata(String photoId) {
        // Unlike getMetadata, an empty ID is not rejected here, though storeMetadata never adds
        // one.
        return photoId != null && clientMetadata.containsKey(photoId);
    }

    /**
     * Clear all metadata
     */
    public static void clear() {
        clientMetadata.clear();
        // Everything stored is dropped at once; there is no removal by ID.
        WXMCDebugLogger.debug("[PhotoMetadata Client] Cleared all cached metadata");
    }

    /**
     * Get count of stored metadata entries
     */
    public static int size() {
        return clientMetadata.size();
    }
}
