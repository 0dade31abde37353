/*
 * A deprecated shim that points every setting back at Config. Each static field holds the same
 * config-value object as the Config field of the same name, so reading either one gives the same
 * value. Each static method simply calls the Config method of the same name and returns its
 * result. The class keeps no state or logic of its own, so behaviour changes belong in Config.
 */
package dev.miretix.weatheraddon.warnings;

import dev.miretix.weatheraddon.Config;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Configuration for the warning system
 *
 * This class is deprecated - config values are now in dev.miretix.weatheraddon.Config
 */
@Deprecated
public class WarningConfig {

    // Forward all config access to the Config class
    public static final ModConfigSpec.BooleanValue WARNING_SYSTEM_ENABLED = Config.WARNING_SYSTEM_ENABLED;
    public static final ModConfigSpec.BooleanValue PLAY_ALERT_SOUND = Config.PLAY_ALERT_SOUND;
    public static final ModConfigSpec.BooleanValue SHOW_CHAT_WARNINGS = Config.SHOW_CHAT_WARNINGS;
    public static final ModConfigSpec.BooleanValue SHOW_RADAR_POLYGONS = Config.SHOW_RADAR_POLYGONS;
    /**
     * Refers to the same enum setting object that Config uses, so the configured minimum warning
     * level is read in one place only.
     */
    public static final ModConfigSpec.EnumValue<WarningLevel> MINIMUM_WARNING_LEVEL = Config.MINIMUM_WARNING_LEVEL;
    public static final ModConfigSpec.IntValue WARNING_RADIUS = Config.WARNING_RADIUS;
    public static final ModConfigSpec.IntValue WARNING_COOLDOWN = Config.WARNING_COOLDOWN;
    public static final ModConfigSpec.IntValue UPGRADE_COOLDOWN = Config.UPGRADE_COOLDOWN;
    public static final ModConfigSpec.BooleanValue DEBUG_MODE = Config.DEBUG_MODE;
    public static final ModConfigSpec.BooleanValue VERBOSE_LOGGING = Config.VERBOSE_LOGGING;
    public static final ModConfigSpec.BooleanValue LOG_RADAR_SCANS = Config.LOG_RADAR_SCANS;
    public static final ModConfigSpec.BooleanValue LOG_WARNING_DECISIONS = Config.LOG_WARNING_DECISIONS;
    public static final ModConfigSpec.BooleanValue LOG_POLYGON_SYNCS = Config.LOG_POLYGON_SYNCS;

    // Forward all methods to Config class
    public static boolean isDebugMode() { return Config.isDebugMode(); }
    public static boolean isVerboseLogging() { return Config.isVerboseLogging(); }
    public static boolean shouldLogRadarScans() { return Config.shouldLogRadarScans(); }
    public static boolean shouldLogWarningDecisions() { return Config.shouldLogWarningDecisions(); }
    public static boolean shouldLogPolygonSyncs() { return Config.shouldLogPolygonSyncs(); }
    /**
     * The check itself happens inside Config.shouldSendWarning; this method adds no filtering of
     * its own.
     */
    public static boolean shouldSendWarning(WarningLevel level) { return Config.shouldSendWarning(level); }
    /**
     * Calls Config on every use instead of caching, so callers always get whatever value Config
     * returns at that moment.
     */
    public static long getWarningCooldownMs() { return Config.getWarningCooldownMs(); }
    public static long getUpgradeCooldownMs() { return Config.getUpgradeCooldownMs(); }
}
