package dev.miretix.weatheraddon.compat;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import dev.miretix.weatheraddon.util.WXMCDebugLogger;

import java.io.IOException;
import java.lang.reflect.Type;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.storage.LevelResource;

/**
 * Server-side storage for photo metadata. Persists photo UUID to photographer name and coordinate mappings in world
 * data for reconstructing mitigation objects after server restarts.
 */
public class PhotoMetadataStorage {

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final String STORAGE_FILE = "wxmc_photo_metadata.json";

    /**
     * Photo metadata entry.
     */
    public static class PhotoMetadata {
        private final String photographer;
        private final int x;
        private final int z;
        private final long timestamp;

        public PhotoMetadata(String photographer, int x, int z) {
            this.photographer = photographer;
            this.x = x;
            this.z = z;
            // The timestamp is set when the object is made; Gson fills fields directly when
            // loading from JSON, so loaded entries keep their saved time.
            this.timestamp = System.currentTimeMillis();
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

        public long getTimestamp() {
            return timestamp;
        }
    }

    // In-memory cache of photo ID -> metadata
    private static final Map<String, PhotoMetadata> metadata = new ConcurrentHashMap<>();

    /**
     * Null means there is no active world; save and load then do nothing, so storeMetadata keeps
     * data only in memory.
     */
    private static MinecraftServer server = null;

    /**
     * Initializes the storage for a server.
     */
    public static void init(MinecraftServer minecraftServer) {
        server = minecraftServer;
        // Any existing file replaces the in-memory map; a missing file leaves entries already in
        // memory untouched.
        load();
    }

    /**
     * Saves and clears metadata when server shuts down.
     */
    public static void shutdown() {
        save();
        metadata.clear();
        server = null;
    }

    /**
     * Stores metadata for a photo.
     */
    public static void storeMetadata(String photoId, String photographer, int x, int z) {
        if (photoId == null || photoId.isEmpty()) {
            return;
        }

        // A second photo with the same ID replaces the earlier entry along with its timestamp.
        metadata.put(photoId, new PhotoMetadata(photographer, x, z));
        WXMCDebugLogger.debug("[PhotoMetadata] Stored metadata for photo {}: {} at ({}, {})", photoId, photographer, x,
            z);

        // Persist immediately
        save();
    }

    /**
     * Gets metadata for a photo.
     */
    public static PhotoMetadata getMetadata(String photoId) {
        if (photoId == null || photoId.isEmpty()) {
            return null;
        }
        return metadata.get(photoId);
    }

    /**
     * Checks if metadata exists for a photo.
     */
    public static boolean hasMetadata(String photoId) {
        // Unlike getMetadata, an empty ID is not rejected here; it is looked up like any other
        // key.
        return photoId != null && metadata.containsKey(photoId);
    }

    /**
     * Gets all stored metadata.
     */
    public static Map<String, PhotoMetadata> getAllMetadata() {
        // The view is read-only but live, so later stores show up through it.
        return Collections.unmodifiableMap(metadata);
    }

    /**
     * Gets the storage file path.
     */
    private static Path getStoragePath() {
        if (server == null) {
            return null;
        }
        return server.getWorldPath(LevelResource.ROOT).resolve(STORAGE_FILE);
    }

    /**
     * Loads metadata from disk.
     */
    private static void load() {
        Path path = getStoragePath();
        if (path == null || !Files.exists(path)) {
            WXMCDebugLogger.debug("[PhotoMetadata] No existing metadata file found");
            return;
        }

        try {
            String json = Files.readString(path);
            Type type = new TypeToken<Map<String, PhotoMetadata>>() {
            }.getType();
            // Malformed JSON raises a Gson exception, caught below like a read failure.
            Map<String, PhotoMetadata> loaded = GSON.fromJson(json, type);
            if (loaded != null) {
                metadata.clear();
                metadata.putAll(loaded);
                WXMCDebugLogger.info("[PhotoMetadata] Loaded {} photo metadata entries", metadata.size());
            }
        } catch (IOException | JsonParseException e) {
            WXMCDebugLogger.warn("[PhotoMetadata] Failed to load metadata: {}", e.getMessage());
        }
    }

    /**
     * Saves metadata to disk.
     */
    private static void save() {
        Path path = getStoragePath();
        if (path == null) {
            return;
        }

        try {
            String json = GSON.toJson(metadata);
            // The whole map is rewritten on every call with no temporary file, so a crash during
            // the write can leave a partial file that fails to load next time.
            Files.writeString(path, json);
            WXMCDebugLogger.debug("[PhotoMetadata] Saved {} photo metadata entries", metadata.size());
        } catch (IOException e) {
            WXMCDebugLogger.warn("[PhotoMetadata] Failed to save metadata: {}", e.getMessage());
        }
    }
}
