/*
 * Declares a NeoForge ModConfigSpec in one static initializer, with nested sections for tornado
 * reporting, chat message templates, the warning system, real-world soundings and debug logging.
 * Each option sits in a public static handle, and the helper methods read those handles with get()
 * on every call, so a changed value takes effect on the next call. Most helpers catch the
 * IllegalStateException that get() throws before the spec is loaded and return a fixed fallback;
 * shouldSendWarning and the two cooldown getters do not. Each logging check ORs its category flag
 * with the verbose and debug flags, so either broader switch turns every category on.
 */
package dev.miretix.weatheraddon;

import dev.miretix.weatheraddon.warnings.WarningLevel;

import net.neoforged.neoforge.common.ModConfigSpec;

public class Config {
    /**
     * Built once at the end of the static block; every handle below belongs to this spec and only
     * yields values after the spec has been loaded.
     */
    public static final ModConfigSpec SPEC;

    // Tornado reporting settings
    public static final ModConfigSpec.DoubleValue REPORT_MAX_DISTANCE;
    /**
     * Degrees off the crosshair, kept between 5 and 90 with a default of 30.
     */
    public static final ModConfigSpec.DoubleValue REPORT_ANGLE_TOLERANCE;

    // Message settings
    public static final ModConfigSpec.ConfigValue<String> COUNT_MESSAGE;
    /**
     * The message templates hold & color codes and {name} placeholders as plain strings; this
     * class neither checks nor substitutes them.
     */
    public static final ModConfigSpec.ConfigValue<String> COUNT_MESSAGE_OTHER;
    public static final ModConfigSpec.ConfigValue<String> REPORT_SUCCESS_MESSAGE;
    public static final ModConfigSpec.ConfigValue<String> REPORT_COUNT_MESSAGE;
    public static final ModConfigSpec.ConfigValue<String> REPORT_ALREADY_SEEN_MESSAGE;
    public static final ModConfigSpec.ConfigValue<String> REPORT_NO_TORNADO_MESSAGE;

    // Warning system settings
    public static final ModConfigSpec.BooleanValue WARNING_SYSTEM_ENABLED;
    public static final ModConfigSpec.BooleanValue PLAY_ALERT_SOUND;
    public static final ModConfigSpec.BooleanValue SHOW_CHAT_WARNINGS;
    public static final ModConfigSpec.BooleanValue SHOW_RADAR_POLYGONS;
    /**
     * Compared by priority in shouldSendWarning rather than by enum order.
     */
    public static final ModConfigSpec.EnumValue<WarningLevel> MINIMUM_WARNING_LEVEL;
    /**
     * Both radii are whole blocks: warnings 64–2048 (default 512), radar detection 8–64 (default
     * 24).
     */
    public static final ModConfigSpec.IntValue WARNING_RADIUS;
    public static final ModConfigSpec.IntValue RADAR_DETECTION_RADIUS;
    
    // Polygon sizing settings
    public static final ModConfigSpec.DoubleValue POLYGON_REAR_BUFFER;
    /**
     * All polygon sizes are in blocks; the projection pair gives a lower and upper bound on
     * forward projection distance.
     */
    public static final ModConfigSpec.DoubleValue POLYGON_FRONT_BUFFER;
    public static final ModConfigSpec.DoubleValue POLYGON_WOBBLE_BUFFER;
    public static final ModConfigSpec.DoubleValue POLYGON_MIN_PROJECTION;
    public static final ModConfigSpec.DoubleValue POLYGON_MAX_PROJECTION;
    
    // Volume settings
    public static final ModConfigSpec.DoubleValue EAS_ALERT_VOLUME;
    
    // Time-based settings
    public static final ModConfigSpec.IntValue WARNING_COOLDOWN;
    /**
     * Both cooldowns are stored in seconds and turned into milliseconds by their getters.
     */
    public static final ModConfigSpec.IntValue UPGRADE_COOLDOWN;
    
    // Real-world sounding settings
    public static final ModConfigSpec.BooleanValue REAL_WORLD_SOUNDINGS_ENABLED;
    /**
     * Interval in minutes, 1–60; the match flag chooses between risk-matched and random sounding
     * picks.
     */
    public static final ModConfigSpec.IntValue SOUNDING_CHANGE_INTERVAL;
    public static final ModConfigSpec.BooleanValue SOUNDING_MATCH_RISK;

    // Debug and logging settings
    public static final ModConfigSpec.BooleanValue DEBUG_MODE;
    /**
     * Either of these two flags makes every shouldLog helper return true, whatever its own
     * category flag says.
     */
    public static final ModConfigSpec.BooleanValue VERBOSE_LOGGING;
    
    // Individual logging categories
    public static final ModConfigSpec.BooleanValue LOG_RADAR_SCANS;
    /**
     * One flag per log category; each is read only through its shouldLog helper, which also checks
     * the verbose and debug flags.
     */
    public static final ModConfigSpec.BooleanValue LOG_WARNING_DECISIONS;
    public static final ModConfigSpec.BooleanValue LOG_POLYGON_SYNCS;
    public static final ModConfigSpec.BooleanValue LOG_STORM_TRACKING;
    public static final ModConfigSpec.BooleanValue LOG_OCCLUSION_EVENTS;
    public static final ModConfigSpec.BooleanValue LOG_WARNING_SENDS;
    public static final ModConfigSpec.BooleanValue LOG_SOUNDING_DEBUG;

    static {
        // Each push adds a path segment to the keys defined after it and each pop removes the last
        // one, so max_distance below ends up at reporting.max_distance; pushes and pops must stay
        // paired for later sections to land at the intended depth.
        ModConfigSpec.Builder builder = new ModConfigSpec.Builder();

        // Tornado Reporting Section
        builder.comment("========================================",
                        " TORNADO REPORTING",
                        " Settings for the /report tornado command",
                        "========================================")
               .push("reporting");

        // Kept between 100 and 10000 blocks, default 512.
        REPORT_MAX_DISTANCE = builder
                .comment("Maximum distance (in blocks) a player can report a tornado from")
                .defineInRange("max_distance", 512.0, 100.0, 10000.0);

        REPORT_ANGLE_TOLERANCE = builder
                .comment("How many degrees off-center the player can be looking to report a tornado",
                        "30 degrees means the tornado must be within 30 degrees of the player's crosshair")
                .defineInRange("angle_tolerance", 30.0, 5.0, 90.0);

        builder.pop();

        // Messages Section
        builder.comment("========================================",
                        " MESSAGES",
                        " Customizable messages with & color codes",
                        " Placeholders vary by message type",
                        "========================================")
               .push("messages");

        // Defaults use & color codes; count_self and count_other both list {count} and {player} as
        // placeholders.
        COUNT_MESSAGE = builder
                .comment("Message shown when checking your own count",
                        "Placeholders: {count}, {player}")
                .define("count_self", "&aYou have reported &e{count} &atornadoes.");

        COUNT_MESSAGE_OTHER = builder
                .comment("Message shown when checking another player's count",
                        "Placeholders: {count}, {player}")
                .define("count_other", "&e{player} &ahas reported &e{count} &atornadoes.");

        // The longest template, with four placeholders: {count}, {distance}, {windspeed} and
        // {direction}.
        REPORT_SUCCESS_MESSAGE = builder
                .comment("Message sent when a player successfully reports a tornado",
                        "Placeholders: {count} = total reports, {distance} = blocks away,",
                        "             {windspeed} = wind in mph, {direction} = compass direction")
                .define("report_success", "&aYou have reported a Tornado! &7({windspeed} mph, {distance} blocks {direction})");

        REPORT_COUNT_MESSAGE = builder
                .comment("Message shown after reporting a tornado showing total count",
                        "Placeholders: {count} = total tornado reports")
                .define("report_count", "&fYou have reported &e{count} &ftornadoes.");

        REPORT_ALREADY_SEEN_MESSAGE = builder
                .comment("Message sent when a player tries to report a tornado they already reported")
                .define("report_already_seen", "&cYou have already reported this tornado.");

        // The default text holds a \n between the main line and the tip line, and states 512
        // blocks as fixed text.
        REPORT_NO_TORNADO_MESSAGE = builder
                .comment("Message sent when no tornado is found in the player's view direction")
                .define("report_no_tornado", "&cThere is no tornado to report\n" + "&7&oTIP: If you're reporting a tornado, look directly at it, you also need to be within 512 blocks to report.");

        builder.pop();

        // Warning System Section
        builder.comment("========================================",
                        " WARNING SYSTEM",
                        " NWS-style weather warnings",
                        "========================================")
               .push("warnings");

        // Nested inside warnings, so these keys resolve as warnings.general.enabled and
        // warnings.general.minimum_level.
        builder.comment("General warning system settings").push("general");

        // Checked first by shouldSendWarning; when false, no level passes, whatever minimum_level
        // is set to.
        WARNING_SYSTEM_ENABLED = builder
                .comment("Enable or disable the entire warning system")
                .define("enabled", true);

        // Stored by enum name; the comment lists NONE as a choice, and whichever level is set here
        // passes its own check because the comparison is greater-or-equal.
        MINIMUM_WARNING_LEVEL = builder
                .comment("Minimum warning level to display to players",
                        "Options: NONE, STATEMENT, SVR_WARNING, SVR_PDS, SVR_DESTRUCTIVE,",
                        "         TOR_INDICATED, TOR_CONFIRMED, TOR_PDS, TOR_EMERGENCY")
                .defineEnum("minimum_level", WarningLevel.STATEMENT);

        builder.pop();

        // Sub-section warnings.display, closed by the pop that follows show_polygons.
        builder.comment("Warning display settings").push("display");

        PLAY_ALERT_SOUND = builder
                .comment("Play alert sounds when warnings are issued")
                .define("play_sound", true);

        SHOW_CHAT_WARNINGS = builder
                .comment("Show warning messages in chat")
                .define("show_chat", true);

        SHOW_RADAR_POLYGONS = builder
                .comment("Show warning polygons on radar displays")
                .define("show_polygons", true);

        builder.pop();

        // Sub-section warnings.range for the two radius settings.
        builder.comment("Warning range settings").push("range");

        WARNING_RADIUS = builder
                .comment("How far away players receive warnings (in blocks)")
                .defineInRange("radius", 512, 64, 2048);

        RADAR_DETECTION_RADIUS = builder
                .comment("Radius (in blocks) to detect radar overlay blocks near players",
                        "Radars within this range will receive polygon updates")
                .defineInRange("radar_detection_radius", 24, 8, 64);

        builder.pop();

        // Sub-section warnings.polygons; all five sizes here are doubles measured in blocks.
        builder.comment("NWS-style warning polygon sizing",
                        "These values control the size and shape of warning polygons")
               .push("polygons");

        POLYGON_REAR_BUFFER = builder
                .comment("Buffer behind the storm's dBZ core (in blocks)",
                        "Extends polygon coverage behind the storm")
                .defineInRange("rear_buffer", 200.0, 50.0, 500.0);

        POLYGON_FRONT_BUFFER = builder
                .comment("Buffer ahead of the storm projection (in blocks)",
                        "Accounts for forecast uncertainty")
                .defineInRange("front_buffer", 200.0, 50.0, 500.0);

        POLYGON_WOBBLE_BUFFER = builder
                .comment("Lateral buffer for storm drift (in blocks)",
                        "Accounts for storm wobble and directional uncertainty")
                .defineInRange("wobble_buffer", 80.0, 20.0, 200.0);

        // Kept between 100 and 500 blocks, default 250; the upper bound equals the lowest value
        // max_projection accepts.
        POLYGON_MIN_PROJECTION = builder
                .comment("Minimum forward projection distance for slow/stationary storms (in blocks)")
                .defineInRange("min_projection", 250.0, 100.0, 500.0);

        // Kept between 500 and 3000 blocks, default 1200.
        POLYGON_MAX_PROJECTION = builder
                .comment("Maximum forward projection distance cap (in blocks)")
                .defineInRange("max_projection", 1200.0, 500.0, 3000.0);

        builder.pop();

        builder.comment("Warning timing settings").push("timing");

        // Seconds between repeats, 5–300; the default 30 becomes 30000 ms in getWarningCooldownMs.
        WARNING_COOLDOWN = builder
                .comment("Minimum time between repeated warnings of the same level for the same storm (in seconds)")
                .defineInRange("cooldown", 30, 5, 300);

        // Seconds between upgrades, 1–60; the default 10 becomes 10000 ms.
        UPGRADE_COOLDOWN = builder
                .comment("Minimum time between warning upgrades for the same storm (in seconds)")
                .defineInRange("upgrade_cooldown", 10, 1, 60);

        builder.pop();

        builder.comment("Volume settings for alerts").push("volume");

        // The range reaches 5.0, so values above 1.0 are allowed and exceed the normal level.
        EAS_ALERT_VOLUME = builder
                .comment("Volume for EAS warning alert tones (0.0 = silent, 1.0 = normal)")
                .defineInRange("eas_alert_volume", 1.0, 0.0, 5.0);

        builder.pop();

        // The pop just above closes volume and this one closes warnings, so the soundings section
        // that follows sits at the top level and not inside warnings.
        builder.pop();

        // Real-World Sounding Section
        builder.comment("========================================",
                        " REAL-WORLD SOUNDINGS",
                        " Server-side sounding data from JSON files",
                        " Files are loaded from config/wxmc/soundings/<RISK>/",
                        " Risk categories: HIGH, MDT, ENH, SLGT, MRGL, TSTM",
                        "========================================")
               .push("soundings");

        // Uses the key name enabled like warnings.general.enabled, but the path is
        // soundings.enabled, so the two do not clash.
        REAL_WORLD_SOUNDINGS_ENABLED = builder
                .comment("Enable real-world sounding data from server files",
                        "When enabled, PMWeather's atmospheric sampling will use real data",
                        "Soundings are loaded from config/wxmc/soundings/<RISK>/*.json")
                .define("enabled", true);

        // Minutes between possible changes of the active sounding, 1–60, default 5.
        SOUNDING_CHANGE_INTERVAL = builder
                .comment("How often to potentially change the active sounding (in minutes)",
                        "Server will pick a new random sounding from the appropriate category")
                .defineInRange("change_interval_minutes", 5, 1, 60);

        SOUNDING_MATCH_RISK = builder
                .comment("Match sounding selection to PMWeather's atmospheric risk",
                        "When true, server picks soundings from category matching current conditions",
                        "When false, soundings are picked randomly from all categories")
                .define("match_risk", true);

        // Closes soundings so debug is pushed at the top level.
        builder.pop();

        // Debug and Logging Section
        builder.comment("========================================",
                        " DEBUG & LOGGING",
                        " Console output control - all disabled by default",
                        " Enable these for troubleshooting issues",
                        "========================================")
               .push("debug");

        // Master switch; every shouldLog helper and isVerboseLogging return true when this is on.
        DEBUG_MODE = builder
                .comment("Master debug switch - enables all debug output",
                        "WARNING: Very verbose! Only enable when troubleshooting")
                .define("debug_mode", false);

        VERBOSE_LOGGING = builder
                .comment("Enable verbose logging for all warning system operations",
                        "WARNING: This generates a LOT of console output!")
                .define("verbose_logging", false);

        // Nested inside debug, so these keys resolve as debug.logging.radar_scans and so on.
        builder.comment("Individual logging categories - fine-grained control").push("logging");

        LOG_RADAR_SCANS = builder
                .comment("Log radar scan operations (every 3 seconds when enabled)")
                .define("radar_scans", false);

        LOG_WARNING_DECISIONS = builder
                .comment("Log warning decision process for each storm",
                        "Shows when warnings are issued, upgraded, or skipped")
                .define("warning_decisions", false);

        LOG_POLYGON_SYNCS = builder
                .comment("Log polygon sync operations to radars")
                .define("polygon_syncs", false);

        LOG_STORM_TRACKING = builder
                .comment("Log storm tracking updates from PMWeather",
                        "Shows storm positions, stages, and velocities")
                .define("storm_tracking", false);

        LOG_OCCLUSION_EVENTS = builder
                .comment("Log when tornadoes enter occlusion/cycling phase")
                .define("occlusion_events", false);

        LOG_WARNING_SENDS = builder
                .comment("Log when warnings are sent to individual players")
                .define("warning_sends", false);

        LOG_SOUNDING_DEBUG = builder
                .comment("Log detailed sounding system operations",
                        "Shows: file loading, risk calculations, sounding selection,",
                        "network syncs, and PMWeather injection status")
                .define("sounding_debug", false);

        // Closes logging; the next pop closes debug, leaving the builder at the top level before
        // build.
        builder.pop();

        builder.pop();

        // Assigned last, after every handle above has been defined on the builder.
        SPEC = builder.build();
    }

    // =============================
    // Helper methods for logging
    // =============================
    
    /**
     * Check if debug mode is enabled (all logs on)
     */
    public static boolean isDebugMode() {
        // get() throws IllegalStateException before the config is loaded, so debug output stays
        // off until then.
        try {
            return DEBUG_MODE.get();
        } catch (IllegalStateException e) {
            return false;
        }
    }

    /**
     * Check if verbose logging is enabled
     */
    public static boolean isVerboseLogging() {
        try {
            // Short-circuit OR: when verbose_logging is true, debug_mode is not read.
            return VERBOSE_LOGGING.get() || DEBUG_MODE.get();
        } catch (IllegalStateException e) {
            return false;
        }
    }

    /**
     * Check if radar scan logging is enabled
     */
    public static boolean shouldLogRadarScans() {
        try {
            // Example: radar_scans false, verbose false, debug true gives true; only when all
            // three are false does this return false.
            return LOG_RADAR_SCANS.get() || VERBOSE_LOGGING.get() || DEBUG_MODE.get();
        } catch (IllegalStateException e) {
            return false;
        }
    }

    /**
     * Check if warning decision logging is enabled
     */
    public static boolean shouldLogWarningDecisions() {
        try {
            // Same three-way OR as the other category checks; the order only affects which flags
            // get read.
            return LOG_WARNING_DECISIONS.get() || VERBOSE_LOGGING.get() || DEBUG_MODE.get();
        } catch (IllegalStateException e) {
            return false;
        }
    }

    /**
     * Check if polygon sync logging is enabled
     */
    public static boolean shouldLogPolygonSyncs() {
        try {
            return LOG_POLYGON_SYNCS.get() || VERBOSE_LOGGING.get() || DEBUG_MODE.get();
        } catch (IllegalStateException e) {
            return false;
        }
    }

    /**
     * Check if storm tracking logging is enabled
     */
    public static boolean shouldLogStormTracking() {
        try {
            // Before loading, the first get() throws and the catch returns false for the whole
            // check.
            return LOG_STORM_TRACKING.get() || VERBOSE_LOGGING.get() || DEBUG_MODE.get();
        } catch (IllegalStateException e) {
            return false;
        }
    }

    /**
     * Check if occlusion event logging is enabled
     */
    public static boolean shouldLogOcclusionEvents() {
        try {
            return LOG_OCCLUSION_EVENTS.get() || VERBOSE_LOGGING.get() || DEBUG_MODE.get();
        } catch (IllegalStateException e) {
            return false;
        }
    }

    /**
     * Check if warning send logging is enabled
     */
    public static boolean shouldLogWarningSends() {
        try {
            return LOG_WARNING_SENDS.get() || VERBOSE_LOGGING.get() || DEBUG_MODE.get();
        } catch (IllegalStateException e) {
            return false;
        }
    }

    /**
     * Check if sounding debug logging is enabled
     */
    public static boolean shouldLogSoundingDebug() {
        try {
            // Covers loading, risk calculation, selection, sync and injection logs per the
            // option's own comment, all behind one flag.
            return LOG_SOUNDING_DEBUG.get() || VERBOSE_LOGGING.get() || DEBUG_MODE.get();
        } catch (IllegalStateException e) {
            return false;
        }
    }

    /**
     * Check if a warning should be sent based on configured minimum level
     */
    public static boolean shouldSendWarning(WarningLevel level) {
        // No IllegalStateException is caught here, so calling before the config loads sends the
        // exception to the caller; a null level throws NullPointerException at getPriority below.
        if (!WARNING_SYSTEM_ENABLED.get()) return false;
        // A level passes when its priority is at least the configured minimum's, so the minimum
        // level itself is sent.
        return level.getPriority() >= MINIMUM_WARNING_LEVEL.get().getPriority();
    }

    /**
     * Get the warning cooldown in milliseconds
     */
    public static long getWarningCooldownMs() {
        // The long literal makes the multiplication long; 30 seconds gives 30000 ms.
        return WARNING_COOLDOWN.get() * 1000L;
    }

    /**
     * Get the upgrade cooldown in milliseconds
     */
    public static long getUpgradeCooldownMs() {
        // Same conversion as the warning cooldown; 10 seconds gives 10000 ms.
        return UPGRADE_COOLDOWN.get() * 1000L;
    }

    /**
     * Check if real-world soundings are enabled
     */
    public static boolean isRealWorldSoundingsEnabled() {
        try {
            return REAL_WORLD_SOUNDINGS_ENABLED.get();
        } catch (IllegalStateException e) {
            // Before loading, soundings count as disabled, although the configured default is
            // true.
            return false;
        }
    }

    /**
     * Get the sounding change interval in minutes
     */
    public static int getSoundingChangeIntervalMinutes() {
        try {
            return SOUNDING_CHANGE_INTERVAL.get();
        } catch (IllegalStateException e) {
            // Fallback equals the configured default of 5 minutes.
            return 5;
        }
    }

    /**
     * Check if soundings should match PMWeather's risk assessment
     */
    public static boolean shouldMatchSoundingToRisk() {
        try {
            return SOUNDING_MATCH_RISK.get();
        } catch (IllegalStateException e) {
            // Fallback equals the configured default of true.
            return true;
        }
    }

    /**
     * Alias for getSoundingChangeIntervalMinutes()
     */
    public static int getSoundingFetchIntervalMinutes() {
        // Returns the same change interval in minutes; no separate fetch setting exists in this
        // spec.
        return getSoundingChangeIntervalMinutes();
    }
}
