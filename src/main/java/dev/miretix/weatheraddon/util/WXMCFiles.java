package dev.miretix.weatheraddon.util;

import dev.miretix.weatheraddon.WXMCWeatherAddon;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import net.neoforged.fml.loading.FMLPaths;

/**
 * Centralized file path utility for WXMC Weather Addon.
 * All WXMC-related files are stored under config/WXMC/
 */
public class WXMCFiles {

    private static final String WXMC_FOLDER = "WXMC";
    private static final String TORDB_FOLDER = "TorDB";
    private static final String PHOTOS_FOLDER = "photos";

    /**
     * Get the root WXMC config directory.
     * Creates it if it doesn't exist.
     * @return Path to config/WXMC/
     */
    public static Path getWXMCConfigDir() {
        // Resolved on every call; directory creation errors are only logged, so the returned path
        // may not exist.
        Path configDir = FMLPaths.CONFIGDIR.get().resolve(WXMC_FOLDER);
        ensureDirectoryExists(configDir);
        return configDir;
    }

    /**
     * Get the TorDB directory for tornado database storage.
     * Creates it if it doesn't exist.
     * @return Path to config/WXMC/TorDB/
     */
    public static Path getTorDBDir() {
        Path tordbDir = getWXMCConfigDir().resolve(TORDB_FOLDER);
        ensureDirectoryExists(tordbDir);
        return tordbDir;
    }

    /**
     * Get the photos directory for a specific tornado entry.
     * Creates it if it doesn't exist.
     * @param entryId The UUID of the tornado entry
     * @return Path to config/WXMC/TorDB/{entryId}/photos/
     */
    public static Path getEntryPhotosDir(String entryId) {
        // entryId is used directly as a path segment, so it must be a single plain name.
        Path photosDir = getTorDBDir().resolve(entryId).resolve(PHOTOS_FOLDER);
        ensureDirectoryExists(photosDir);
        return photosDir;
    }

    /**
     * Get the path for a specific photo.
     * @param entryId The UUID of the tornado entry
     * @param photoIndex The photo index
     * @return Path to the photo file
     */
    public static Path getPhotoPath(String entryId, int photoIndex) {
        // Calling this creates the entry's photo directory even if only checking for a photo.
        return getEntryPhotosDir(entryId).resolve("photo_" + photoIndex + ".png");
    }

    /**
     * Check if a photo exists.
     * @param entryId The UUID of the tornado entry
     * @param photoIndex The photo index
     * @return true if the photo exists
     */
    public static boolean photoExists(String entryId, int photoIndex) {
        return Files.exists(getPhotoPath(entryId, photoIndex));
    }

    /**
     * Get the count of photos for an entry.
     * @param entryId The UUID of the tornado entry
     * @return Number of sequentially numbered photos
     */
    public static int getPhotoCount(String entryId) {
        // Resolved without ensureDirectoryExists so that counting never creates folders.
        Path photosDir = getTorDBDir().resolve(entryId).resolve(PHOTOS_FOLDER);
        if (!Files.exists(photosDir)) return 0;

        int count = 0;
        // Photos are sequential; stop at the first missing index
        while (Files.exists(photosDir.resolve("photo_" + count + ".png"))) {
            count++;
        }
        return count;
    }

    /**
     * Delete all photos for an entry.
     * @param entryId The UUID of the tornado entry
     */
    public static void deleteEntryPhotos(String entryId) {
        // Deletes the whole entry directory, not only photos/, including the entry folder itself.
        Path entryDir = getTorDBDir().resolve(entryId);
        if (Files.exists(entryDir)) {
            try (Stream<Path> pathStream = Files.walk(entryDir)) {
                pathStream
                    .sorted((a, b) -> -a.compareTo(b)) // Delete files before directories
                    .forEach(path -> {
                        try {
                            // A failure on one path is logged and the rest still get deleted; a
                            // parent of a failed file will then fail too.
                            Files.deleteIfExists(path);
                        } catch (IOException e) {
                            WXMCWeatherAddon.LOGGER.warn("Failed to delete: {}", path, e);
                        }
                    });
            } catch (IOException e) {
                WXMCWeatherAddon.LOGGER.warn("Failed to delete entry photos for: {}", entryId, e);
            }
        }
    }

    /**
     * Ensure a directory exists, creating it if necessary.
     */
    private static void ensureDirectoryExists(Path dir) {
        if (!Files.exists(dir)) {
            try {
                Files.createDirectories(dir);
                WXMCWeatherAddon.LOGGER.debug("Created directory: {}", dir);
            } catch (IOException e) {
                WXMCWeatherAddon.LOGGER.error("Failed to create directory: {}", dir, e);
            }
        }
    }
}
