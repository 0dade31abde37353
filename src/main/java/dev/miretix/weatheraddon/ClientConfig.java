package dev.miretix.weatheraddon;

import dev.miretix.weatheraddon.warnings.WarningLevel;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Client-side configuration for visual preferences.
 * These settings only affect the local client.
 */
public class ClientConfig {

    /**
     * Built once in the static block below; every value field must be defined before build() or it
     * will not belong to this spec.
     */
    public static final ModConfigSpec SPEC;

    // Polygon line opacity (0.0 = invisible, 1.0 = fully opaque)
    public static final ModConfigSpec.DoubleValue POLYGON_LINE_OPACITY;

    // Polygon line width for rendering
    public static final ModConfigSpec.DoubleValue POLYGON_LINE_WIDTH;

    // Warning level colors (hex values without # symbol)
    public static final ModConfigSpec.ConfigValue<String> COLOR_STATEMENT;
    public static final ModConfigSpec.ConfigValue<String> COLOR_SVR_WARNING;
    public static final ModConfigSpec.ConfigValue<String> COLOR_SVR_PDS;
    public static final ModConfigSpec.ConfigValue<String> COLOR_SVR_DESTRUCTIVE;
    public static final ModConfigSpec.ConfigValue<String> COLOR_TOR_INDICATED;
    public static final ModConfigSpec.ConfigValue<String> COLOR_TOR_CONFIRMED;
    public static final ModConfigSpec.ConfigValue<String> COLOR_TOR_PDS;
    public static final ModConfigSpec.ConfigValue<String> COLOR_TOR_EMERGENCY;

    static {
        // Each push() must be matched by a pop() before build(), or later keys would nest under
        // the wrong section in the config file.
        ModConfigSpec.Builder builder = new ModConfigSpec.Builder();

        builder.comment("========================================",
                        " POLYGON DISPLAY",
                        " Client-side settings for warning polygon appearance",
                        "========================================")
               .push("polygon_display");

        POLYGON_LINE_OPACITY = builder
                .comment("Opacity of polygon outline lines (0.0 = invisible, 1.0 = fully opaque)")
                .defineInRange("line_opacity", 0.7, 0.0, 1.0);

        POLYGON_LINE_WIDTH = builder
                .comment("Width of polygon outline lines (default: 0.015)")
                .defineInRange("line_width", 0.015, 0.005, 0.1);

        builder.pop();

        builder.comment("========================================",
                        " WARNING COLORS",
                        " Customize polygon colors for each warning type",
                        " Use HEX color codes without the # symbol",
                        " Examples: FF0000 (red), 00FF00 (green), 0000FF (blue)",
                        "========================================")
               .push("warning_colors");

        COLOR_STATEMENT = builder
                .comment("Color for Special Weather Statement polygons",
                        "Default: FFE4B5 (Moccasin/tan)")
                .define("statement", "FFE4B5");

        COLOR_SVR_WARNING = builder
                .comment("Color for Severe Thunderstorm Warning polygons",
                        "Default: FFA500 (Orange)")
                .define("svr_warning", "FFA500");

        COLOR_SVR_PDS = builder
                .comment("Color for Severe Thunderstorm Warning - PDS polygons",
                        "Default: FFA500 (Orange)")
                .define("svr_pds", "FFA500");

        COLOR_SVR_DESTRUCTIVE = builder
                .comment("Color for Severe Thunderstorm Warning - Destructive polygons",
                        "Default: FFA500 (Orange)")
                .define("svr_destructive", "FFA500");

        COLOR_TOR_INDICATED = builder
                .comment("Color for Tornado Warning - Radar Indicated polygons",
                        "Default: FF0000 (Red)")
                .define("tor_indicated", "FF0000");

        COLOR_TOR_CONFIRMED = builder
                .comment("Color for Tornado Warning - Confirmed polygons",
                        "Default: FF0000 (Red)")
                .define("tor_confirmed", "FF0000");

        COLOR_TOR_PDS = builder
                .comment("Color for Tornado Warning - PDS polygons",
                        "Default: FF0000 (Red)")
                .define("tor_pds", "FF0000");

        COLOR_TOR_EMERGENCY = builder
                .comment("Color for Tornado Emergency polygons",
                        "Default: FF0000 (Red)")
                .define("tor_emergency", "FF0000");

        builder.pop();

        SPEC = builder.build();
    }

    /**
     * get() throws IllegalStateException before the client config is loaded, so early renders
     * receive the same 0.7 default as the spec.
     */
    public static float getPolygonOpacity() {
        try {
            return POLYGON_LINE_OPACITY.get().floatValue();
        } catch (IllegalStateException e) {
            // Config not yet loaded
            return 0.7f;
        }
    }

    /**
     * The fallback 0.015f must stay in step with the line_width default defined above.
     */
    public static float getPolygonLineWidth() {
        try {
            return POLYGON_LINE_WIDTH.get().floatValue();
        } catch (IllegalStateException e) {
            // Config not yet loaded
            return 0.015f;
        }
    }

    /**
     * Parse a hex color string to an integer RGB value.
     * Expects format "RRGGBB"; a leading # is stripped if present.
     * 
     * @param hex The hex color string
     * @param defaultColor Default color to return if parsing fails
     * @return RGB color as integer (0xRRGGBB)
     */
    private static int parseHexColor(String hex, int defaultColor) {
        // A null string would throw NullPointerException here, which this method does not catch.
        try {
            // Remove # if present
            if (hex.startsWith("#")) {
                hex = hex.substring(1);
            }
            // No length check: "FFF" parses as 0x000FFF rather than white, and eight digits such
            // as "80FF0000" exceed int range and fall back to the default.
            return Integer.parseInt(hex, 16);
        } catch (NumberFormatException e) {
            WXMCWeatherAddon.LOGGER.warn("Invalid hex color '{}', using default", hex);
            return defaultColor;
        }
    }

    /**
     * Get color for Special Weather Statement polygons.
     */
    public static int getStatementColor() {
        try {
            // The IllegalStateException from an unloaded config is caught here, not inside
            // parseHexColor, so each getter repeats its own default.
            return parseHexColor(COLOR_STATEMENT.get(), 0xFFE4B5);
        } catch (IllegalStateException e) {
            return 0xFFE4B5;
        }
    }

    /**
     * Get color for Severe Thunderstorm Warning polygons.
     */
    public static int getSvrWarningColor() {
        try {
            return parseHexColor(COLOR_SVR_WARNING.get(), 0xFFA500);
        } catch (IllegalStateException e) {
            return 0xFFA500;
        }
    }

    /**
     * Get color for Severe Thunderstorm Warning - PDS polygons.
     */
    public static int getSvrPdsColor() {
        try {
            return parseHexColor(COLOR_SVR_PDS.get(), 0xFFA500);
        } catch (IllegalStateException e) {
            return 0xFFA500;
        }
    }

    /**
     * Get color for Severe Thunderstorm Warning - Destructive polygons.
     */
    public static int getSvrDestructiveColor() {
        try {
            return parseHexColor(COLOR_SVR_DESTRUCTIVE.get(), 0xFFA500);
        } catch (IllegalStateException e) {
            return 0xFFA500;
        }
    }

    /**
     * Get color for Tornado Warning - Radar Indicated polygons.
     */
    public static int getTorIndicatedColor() {
        try {
            return parseHexColor(COLOR_TOR_INDICATED.get(), 0xFF0000);
        } catch (IllegalStateException e) {
            return 0xFF0000;
        }
    }

    /**
     * Get color for Tornado Warning - Confirmed polygons.
     */
    public static int getTorConfirmedColor() {
        try {
            return parseHexColor(COLOR_TOR_CONFIRMED.get(), 0xFF0000);
        } catch (IllegalStateException e) {
            return 0xFF0000;
        }
    }

    /**
     * Get color for Tornado Warning - PDS polygons.
     */
    public static int getTorPdsColor() {
        try {
            return parseHexColor(COLOR_TOR_PDS.get(), 0xFF0000);
        } catch (IllegalStateException e) {
            return 0xFF0000;
        }
    }

    /**
     * Get color for Tornado Emergency polygons.
     */
    public static int getTorEmergencyColor() {
        try {
            return parseHexColor(COLOR_TOR_EMERGENCY.get(), 0xFF0000);
        } catch (IllegalStateException e) {
            return 0xFF0000;
        }
    }

    /**
     * Get the appropriate color for a warning level.
     * Falls back to white if the warning level is null or unknown.
     */
    public static int getColorForLevel(WarningLevel level) {
        // The switch would throw NullPointerException on null, so null is turned into white before
        // it.
        if (level == null) return 0xFFFFFF;
        
        try {
            // NONE and any other level without a case fall through to white.
            return switch (level) {
                case STATEMENT -> getStatementColor();
                case SVR_WARNING -> getSvrWarningColor();
                case SVR_PDS -> getSvrPdsColor();
                case SVR_DESTRUCTIVE -> getSvrDestructiveColor();
                case TOR_INDICATED -> getTorIndicatedColor();
                case TOR_CONFIRMED -> getTorConfirmedColor();
                case TOR_PDS -> getTorPdsColor();
                case TOR_EMERGENCY -> getTorEmergencyColor();
                default -> 0xFFFFFF;
            };
        } catch (Exception e) {
            return 0xFFFFFF;
        }
    }
}
