package dev.miretix.weatheraddon.radar;

import dev.miretix.weatheraddon.WXMCWeatherAddon;
import dev.miretix.weatheraddon.util.WXMCFiles;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

/**
 * Manages the active color table preset and its persistence for radar layers
 * (reflectivity and velocity).
 * <p>
 * The active presets are saved to a standalone properties file
 * ({@code radar-colors.properties}) in the WXMC config directory.
 */
public class RadarColorConfig {

    private static final String CONFIG_FILE = "radar-colors.properties";
    private static final String PRESET_KEY = "reflectivity_preset";
    private static final String VELOCITY_PRESET_KEY = "velocity_preset";

    /**
     * Defaults used until load() reads the file, and kept for any key that is missing or
     * unrecognised.
     */
    private static ColorTablePreset currentPreset = ColorTablePreset.PMWEATHER_DEFAULT;
    private static VelocityColorTablePreset currentVelocityPreset = VelocityColorTablePreset.PMWEATHER_DEFAULT;
    private static boolean loaded = false;

    /**
     * Returns the currently active reflectivity color table preset.
     */
    public static ColorTablePreset getCurrentPreset() {
        if (!loaded) load();
        return currentPreset;
    }

    /**
     * Sets the active reflectivity color table preset and persists the change.
     */
    public static void setCurrentPreset(ColorTablePreset preset) {
        // Loads first, because save() writes both keys and the stored velocity preset must stay.
        if (!loaded) load();
        currentPreset = preset;
        WXMCWeatherAddon.LOGGER.info("Radar color table changed to: {}", preset.getDisplayName());
        save();
    }

    /**
     * Whether a custom reflectivity color table is active (anything other than PMWeather's
     * built-in default).
     */
    public static boolean isCustomColorsEnabled() {
        if (!loaded) load();
        return currentPreset != ColorTablePreset.PMWEATHER_DEFAULT;
    }

    /**
     * Cycles to the next reflectivity color table preset.
     */
    public static void cycleNext() {
        // The getter loads the saved preset first, so cycling starts from it.
        setCurrentPreset(getCurrentPreset().next());
    }

    /**
     * Returns the currently active velocity color table preset.
     */
    public static VelocityColorTablePreset getCurrentVelocityPreset() {
        if (!loaded) load();
        return currentVelocityPreset;
    }

    /**
     * Sets the active velocity color table preset and persists the change.
     */
    public static void setCurrentVelocityPreset(VelocityColorTablePreset preset) {
        if (!loaded) load();
        currentVelocityPreset = preset;
        WXMCWeatherAddon.LOGGER.info("Velocity color table changed to: {}", preset.getDisplayName());
        save();
    }

    /**
     * Whether a custom velocity color table is active (anything other than PMWeather's
     * built-in default).
     */
    public static boolean isCustomVelocityColorsEnabled() {
        if (!loaded) load();
        return currentVelocityPreset != VelocityColorTablePreset.PMWEATHER_DEFAULT;
    }

    /**
     * Cycles to the next velocity color table preset.
     */
    public static void cycleNextVelocity() {
        // Same as cycleNext: starts from the saved velocity preset.
        setCurrentVelocityPreset(getCurrentVelocityPreset().next());
    }

    /**
     * Loads the active presets from the config file. Safe to call multiple times.
     */
    public static void load() {
        // Set before any I/O so that a missing or unreadable file is not retried on every getter
        // call.
        loaded = true;
        Path configPath = WXMCFiles.getWXMCConfigDir().resolve(CONFIG_FILE);
        // With no file the current in-memory presets stay in place, and nothing is created until
        // the next save.
        if (!Files.exists(configPath)) return;

        try {
            Properties props = new Properties();
            try (BufferedReader reader = Files.newBufferedReader(configPath)) {
                props.load(reader);
            }

            String presetName = props.getProperty(PRESET_KEY);
            if (presetName != null) {
                try {
                    // valueOf is case-sensitive and needs the exact constant name written by
                    // save(), so renaming a constant makes older files fall back to the default.
                    currentPreset = ColorTablePreset.valueOf(presetName);
                    WXMCWeatherAddon.LOGGER.info("Loaded radar color preset: {}", currentPreset.getDisplayName());
                } catch (IllegalArgumentException e) {
                    WXMCWeatherAddon.LOGGER.warn("Unknown preset '{}', using default", presetName);
                }
            }

            String velocityPresetName = props.getProperty(VELOCITY_PRESET_KEY);
            if (velocityPresetName != null) {
                try {
                    currentVelocityPreset = VelocityColorTablePreset.valueOf(velocityPresetName);
                    WXMCWeatherAddon.LOGGER.info("Loaded velocity color preset: {}",
                            currentVelocityPreset.getDisplayName());
                } catch (IllegalArgumentException e) {
                    WXMCWeatherAddon.LOGGER.warn("Unknown velocity preset '{}', using default", velocityPresetName);
                }
            }
        } catch (IOException e) {
            // A read failure happens before any assignment, so both presets keep their previous
            // values.
            WXMCWeatherAddon.LOGGER.warn("Failed to load radar color config: {}", e.getMessage());
        }
    }

    private static void save() {
        Path configPath = WXMCFiles.getWXMCConfigDir().resolve(CONFIG_FILE);
        try {
            Properties props = new Properties();
            // Both keys are always written together, because the file is rewritten whole on every
            // change.
            props.setProperty(PRESET_KEY, currentPreset.name());
            props.setProperty(VELOCITY_PRESET_KEY, currentVelocityPreset.name());
            // Creates the file or truncates an existing one; the config directory must already
            // exist or this throws and the change stays only in memory.
            try (BufferedWriter writer = Files.newBufferedWriter(configPath)) {
                props.store(writer, "WXMC Weather Addon - Radar Color Preferences");
            }
            WXMCWeatherAddon.LOGGER.debug("Saved radar color presets: {}, {}",
                    currentPreset.name(), currentVelocityPreset.name());
        } catch (IOException e) {
            WXMCWeatherAddon.LOGGER.warn("Failed to save radar color config: {}", e.getMessage());
        }
    }
}
