package dev.miretix.weatheraddon.util;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;

/**
 * Unified wind speed management system that integrates with PMWeather
 * when available, but works standalone when PMWeather is not present.
 *
 * Provides integration with PMWeather through reflection while falling back
 * to calculated defaults in standalone mode.
 */
public final class WindSpeedManager {

    private static final String PMWEATHER_CONFIG_CLASS = "dev.protomanly.pmweather.config.ServerConfig";
    private static final String CONFIG_FILE_PATH = "config/pmweather-server.toml";

    private static Object blockStrengths;

    // State tracking
    private static boolean pmweatherAvailable = false;
    private static boolean initialized = false;

    // Constants for fallback calculations
    private static final float UNBREAKABLE_WIND_SPEED = 999.0f;
    private static final float DEFAULT_WIND_SPEED = 100.0f;
    private static final float BASE_WIND_SPEED = 60.0f;

    private WindSpeedManager() {
        // Utility class - no instantiation
    }

    /**
     * Initialize the wind speed management system.
     * Attempts to detect PMWeather and sets up integration if available.
     * Safe to call multiple times.
     */
    public static void init() {
        // The flag is set before integration runs, so a failed first attempt is not retried here;
        // isPMWeatherAvailable does the retrying. There is no synchronization, so concurrent first
        // calls may both run the integration.
        if (initialized) {
            return;
        }

        initialized = true;
        initializePMWeatherIntegration();
    }

    /**
     * Initialize PMWeather integration by reading its block strength map through reflection.
     */
    private static void initializePMWeatherIntegration() {
        WXMCDebugLogger.debug("[WindSpeed] Starting PMWeather integration initialization...");

        try {
            // Load ServerConfig class
            WXMCDebugLogger.debug("[WindSpeed] Attempting to load PMWeather ServerConfig class...");
            Class<?> serverConfigClass = Class.forName(PMWEATHER_CONFIG_CLASS);
            WXMCDebugLogger.debug("[WindSpeed] Successfully loaded ServerConfig class");

            // Access the static blockStrengths field
            WXMCDebugLogger.debug("[WindSpeed] Attempting to access blockStrengths field...");
            Field blockStrengthsField = serverConfigClass.getField("blockStrengths");
            // Passing null to get works because blockStrengths is a static field. The value is
            // kept as Object so this class loads without PMWeather present.
            blockStrengths = blockStrengthsField.get(null);

            WXMCDebugLogger.debug("[WindSpeed] Successfully accessed blockStrengths field, map exists: {}", blockStrengths != null);

            // Initialize the map if it's null
            if (blockStrengths == null) {
                WXMCDebugLogger.debug("[WindSpeed] BlockStrengths map is null, initializing...");
                try {
                    // A new map is written back into PMWeather's static field, so entries added
                    // here are the same ones PMWeather reads.
                    blockStrengths = new ConcurrentHashMap<>();
                    blockStrengthsField.set(null, blockStrengths);
                    WXMCDebugLogger.debug("[WindSpeed] Successfully initialized blockStrengths map");
                } catch (Exception initEx) {
                    WXMCDebugLogger.debug("[WindSpeed] Failed to initialize blockStrengths map: {}", initEx.getMessage());
                }
            }

            // Integration is still treated as available if the null map could not be replaced.
            // Callers therefore check blockStrengths != null as well.
            pmweatherAvailable = true;
            WXMCDebugLogger.info("[WindSpeed] PMWeather integration initialized successfully");

            if (blockStrengths != null) {
                @SuppressWarnings("unchecked")
                Map<Block, Float> pmweatherMap = (Map<Block, Float>) blockStrengths;
                WXMCDebugLogger.info("[WindSpeed] PMWeather blockStrengths map loaded with {} entries", pmweatherMap.size());
            }

        } catch (Exception e) {
            pmweatherAvailable = false;
            WXMCDebugLogger.info("[WindSpeed] PMWeather integration failed - addon will work in standalone mode: {}", e.getMessage());
        }
    }

    /**
     * Check if PMWeather integration is available and functional.
     * Retries detection while PMWeather has not been found, to catch late initialization.
     */
    public static boolean isPMWeatherAvailable() {
        if (!initialized) {
            init();
        }

        // If we think PMWeather is not available, try live detection again
        if (!pmweatherAvailable) {
            WXMCDebugLogger.debug("[WindSpeed] Retrying PMWeather integration...");
            // Each call made while PMWeather is missing repeats the reflective lookup and its
            // logging, which puts this cost on every check in standalone mode.
            initializePMWeatherIntegration();
        }

        return pmweatherAvailable;
    }

    /**
     * Get the wind speed for a block.
     * Uses PMWeather values if available, otherwise uses calculated defaults.
     *
     * @param block The block to get wind speed for
     * @return Wind speed in MPH
     */
    public static float getBlockWindSpeed(Block block) {
        if (!initialized) {
            init();
        }

        ResourceLocation blockId = BuiltInRegistries.BLOCK.getKey(block);

        // If PMWeather is available and has this block, use its value
        if (pmweatherAvailable && blockStrengths != null) {
            try {
                @SuppressWarnings("unchecked")
                Map<Block, Float> pmweatherMap = (Map<Block, Float>) blockStrengths;
                // containsKey and get are separate calls, so a concurrent removal between them
                // makes get return null. Unboxing that null throws, and the catch then falls
                // through to the default calculation.
                if (pmweatherMap.containsKey(block)) {
                    float speed = pmweatherMap.get(block);
                    WXMCDebugLogger.debug("[WindSpeed] Found {} in PMWeather map: {} MPH", blockId, speed);
                    return speed;
                } else {
                    WXMCDebugLogger.debug("[WindSpeed] {} not found in PMWeather map (size: {})", blockId, pmweatherMap.size());
                }
            } catch (Exception e) {
                WXMCDebugLogger.debug("[WindSpeed] Error accessing PMWeather block strengths: {}", e.getMessage());
            }
        }

        // Fall back to calculated default value
        float defaultSpeed = calculateDefaultWindSpeed(block);
        WXMCDebugLogger.debug("[WindSpeed] Using default calculation for {}: {} MPH", blockId, defaultSpeed);
        return defaultSpeed;
    }

    /**
     * Set the wind speed for a block.
     * Updates PMWeather config in memory and persistently in the TOML file.
     *
     * @param block The block to set wind speed for
     * @param windSpeed Wind speed in MPH
     */
    public static void setBlockWindSpeed(Block block, float windSpeed) {
        if (!initialized) {
            init();
        }

        // Only works if PMWeather integration is available
        if (pmweatherAvailable && blockStrengths != null) {
            try {
                @SuppressWarnings("unchecked")
                Map<Block, Float> pmweatherMap = (Map<Block, Float>) blockStrengths;

                Float oldValue = pmweatherMap.put(block, windSpeed);
                ResourceLocation blockId = BuiltInRegistries.BLOCK.getKey(block);
                WXMCDebugLogger.info("[WindSpeed] Updated PMWeather runtime map: {} from {} to {} MPH", blockId, oldValue, windSpeed);

                // Also update the TOML config file for persistence
                updatePMWeatherConfigFile(blockId.toString(), Math.round(windSpeed));

                WXMCDebugLogger.debug("[WindSpeed] PMWeather blockStrengths map now contains {} entries", pmweatherMap.size());
            } catch (Exception e) {
                WXMCDebugLogger.info("[WindSpeed] Failed to update PMWeather runtime map: {}", e.getMessage());
            }
        } else {
            // In standalone mode the request is dropped and only logged, and getBlockWindSpeed
            // keeps returning the calculated default.
            WXMCDebugLogger.info("[WindSpeed] PMWeather integration not available - cannot set wind speed");
        }
    }

    /**
     * Remove a custom wind speed setting for a block.
     * Removes from PMWeather config and reverts to default value.
     *
     * @param block The block to remove custom wind speed for
     */
    public static void removeBlockWindSpeed(Block block) {
        if (!initialized) {
            init();
        }

        // Only works if PMWeather integration is available
        if (pmweatherAvailable && blockStrengths != null) {
            try {
                @SuppressWarnings("unchecked")
                Map<Block, Float> pmweatherMap = (Map<Block, Float>) blockStrengths;

                // The entry is removed from memory before the file is edited. If the file edit
                // fails, the entry is still gone for this session but comes back after a config
                // reload.
                pmweatherMap.remove(block);
                ResourceLocation blockId = BuiltInRegistries.BLOCK.getKey(block);

                // Also remove from the TOML config file
                removePMWeatherConfigEntry(blockId.toString());

                WXMCDebugLogger.info("[WindSpeed] Removed {} from PMWeather", blockId);
            } catch (Exception e) {
                WXMCDebugLogger.info("[WindSpeed] Failed to remove PMWeather config entry: {}", e.getMessage());
            }
        }
    }

    /**
     * Check if a block has a custom wind speed set.
     *
     * @param block The block to check
     * @return true if the block has been set with a custom wind speed
     */
    public static boolean hasCustomWindSpeed(Block block) {
        if (!initialized) {
            init();
        }

        if (pmweatherAvailable && blockStrengths != null) {
            try {
                @SuppressWarnings("unchecked")
                Map<Block, Float> pmweatherMap = (Map<Block, Float>) blockStrengths;
                return pmweatherMap.containsKey(block);
            } catch (Exception e) {
                WXMCDebugLogger.debug("[WindSpeed] Error checking PMWeather block strengths: {}", e.getMessage());
                return false;
            }
        } else {
            // When PMWeather is not available, we don't store custom values anyway
            return false;
        }
    }

    /**
     * Get the default wind speed for a block based on its hardness.
     *
     * @param block The block to calculate default wind speed for
     * @return Default wind speed in MPH
     */
    public static float getDefaultBlockWindSpeed(Block block) {
        return calculateDefaultWindSpeed(block);
    }

    /**
     * Get all custom block wind speeds.
     *
     * @return Map of blocks to their custom wind speeds, or empty map if PMWeather unavailable
     */
    public static Map<Block, Float> getAllCustomWindSpeeds() {
        if (!initialized) {
            init();
        }

        if (pmweatherAvailable && blockStrengths != null) {
            try {
                @SuppressWarnings("unchecked")
                Map<Block, Float> pmweatherMap = (Map<Block, Float>) blockStrengths;
                // The copy is shallow and taken at the moment of the call, so later changes in
                // either map do not affect the other.
                return new HashMap<>(pmweatherMap); // Return a copy to prevent external modification
            } catch (Exception e) {
                WXMCDebugLogger.debug("[WindSpeed] Error accessing PMWeather block strengths: {}", e.getMessage());
                return new HashMap<>();
            }
        } else {
            return new HashMap<>();
        }
    }

    // Private helper methods

    private static float calculateDefaultWindSpeed(Block block) {
        try {
            ItemStack axe = new ItemStack(Items.IRON_AXE);
            // Passing null for the level and position relies on the default state's hardness not
            // reading them. Any exception here falls to the outer catch, which returns
            // DEFAULT_WIND_SPEED.
            float destroySpeed = block.defaultBlockState().getDestroySpeed(null, null);

            // Negative hardness marks a block that cannot be broken, so it is checked before
            // dividing and taking the square root.
            if (destroySpeed < 0) {
                return UNBREAKABLE_WIND_SPEED; // Unbreakable
            }

            // Calculate breaking time with iron axe
            try {
                float axeDestroySpeed = axe.getDestroySpeed(block.defaultBlockState());
                // This divides hardness by the iron axe's mining speed for the block. Blocks the
                // axe is not suited for use a speed of 1 and keep their raw hardness. For example,
                // hardness 2.0 with speed 6.0 gives 0.333, and sqrt of that times 60 plus 60 gives
                // about 94.6 MPH.
                destroySpeed = destroySpeed / axeDestroySpeed;
            } catch (Exception e) {
                // If we can't get axe speed, use raw destroy speed
            }

            // 60 + sqrt(hardness) * 60
            return BASE_WIND_SPEED + (float) Math.sqrt(destroySpeed) * BASE_WIND_SPEED;
        } catch (Exception e) {
            WXMCDebugLogger.debug("[WindSpeed] Error calculating default wind speed for {}: {}", block, e.getMessage());
            return DEFAULT_WIND_SPEED; // Safe default
        }
    }

    /**
     * Update the PMWeather TOML config file to persist wind speed changes.
     */
    private static void updatePMWeatherConfigFile(String blockId, int windSpeed) {
        Path configPath = Paths.get(CONFIG_FILE_PATH);

        // The path is relative to the working directory, so it only finds the file when the
        // process runs from the game directory.
        if (!Files.exists(configPath)) {
            WXMCDebugLogger.debug("[WindSpeed] PMWeather config file not found at: {}", configPath);
            return;
        }

        try {
            List<String> lines = Files.readAllLines(configPath);
            // The pattern includes the opening quote and "=", so "minecraft:oak" does not match
            // inside "minecraft:oak_log=...". The substring test and the regex below must agree on
            // this quoted form.
            String entryPattern = "\"" + blockId + "=";
            String newEntry = "\"" + blockId + "=" + windSpeed + "\"";

            boolean found = false;

            for (int i = 0; i < lines.size(); i++) {
                String line = lines.get(i).trim();

                // Find the blockstrengths line
                if (line.startsWith("blockstrengths") && line.contains("[")) {
                    // Check if this block ID already exists and update it
                    if (line.contains(entryPattern)) {
                        // The regex takes any value up to the closing quote, so a decimal or signed
                        // value is replaced too. The blockId is used in the regex unescaped, so a
                        // "." in it matches any character.
                        String updatedLine = line.replaceAll("\"" + blockId + "=[^\"]*\"", newEntry);
                        lines.set(i, updatedLine);
                        WXMCDebugLogger.debug("[WindSpeed] Updated existing entry: {}", newEntry);
                    } else {
                        // Add new entry to the list, with no comma when the list is empty
                        String head = line.substring(0, line.lastIndexOf("]"));
                        String updatedLine = head + (head.trim().endsWith("[") ? "" : ", ") + newEntry + "]";
                        lines.set(i, updatedLine);
                        WXMCDebugLogger.debug("[WindSpeed] Added new entry: {}", newEntry);
                    }
                    found = true;
                    break;
                }
            }

            if (found) {
                Files.write(configPath, lines);
                WXMCDebugLogger.info("[WindSpeed] Updated PMWeather config for {}", blockId);
            } else {
                WXMCDebugLogger.debug("[WindSpeed] Could not find blockstrengths section in config");
            }

        } catch (IOException e) {
            WXMCDebugLogger.info("[WindSpeed] Failed to update PMWeather config: {}", e.getMessage());
        }
    }

    /**
     * Remove a block entry from the PMWeather TOML config file.
     */
    private static void removePMWeatherConfigEntry(String blockId) {
        Path configPath = Paths.get(CONFIG_FILE_PATH);

        if (!Files.exists(configPath)) {
            WXMCDebugLogger.debug("[WindSpeed] PMWeather config file not found at: {}", configPath);
            return;
        }

        try {
            List<String> lines = Files.readAllLines(configPath);
            String entryPattern = "\"" + blockId + "=";
            boolean removed = false;

            for (int i = 0; i < lines.size(); i++) {
                String line = lines.get(i).trim();

                // Find the blockstrengths line
                if (line.startsWith("blockstrengths") && line.contains("[")) {
                    if (line.contains(entryPattern)) {
                        // Remove the entry and clean up commas
                        String pattern = ",?\\s*\"" + blockId + "=[^\"]*\"";
                        String updatedLine = line.replaceAll(pattern, "");

                        // Clean up double commas and comma at start of array
                        updatedLine = updatedLine.replaceAll(",\\s*,", ",").replaceAll("\\[\\s*,", "[");

                        lines.set(i, updatedLine);
                        removed = true;
                        WXMCDebugLogger.debug("[WindSpeed] Removed {} from config", blockId);
                    }
                    // Only the first line that looks like the blockstrengths array is examined,
                    // whether or not it held the entry.
                    break;
                }
            }

            if (removed) {
                Files.write(configPath, lines);
                WXMCDebugLogger.info("[WindSpeed] Removed {} from PMWeather config", blockId);
            } else {
                WXMCDebugLogger.debug("[WindSpeed] Entry not found in config: {}", blockId);
            }

        } catch (IOException e) {
            WXMCDebugLogger.info("[WindSpeed] Failed to remove from PMWeather config: {}", e.getMessage());
        }
    }
}
