package dev.miretix.weatheraddon.radar;

import java.awt.Color;

/**
 * The custom radar colour tables behind the presets, used by ColorTablesMixin in place of
 * PMWeather's own ColorTables when a preset other than PMWEATHER_DEFAULT is picked.
 * <p>
 * Each table is a list of {@code {value, 0xRRGGBB}} breakpoints in rising order; colours between
 * two breakpoints are interpolated linearly. Reflectivity values are dBZ. Velocity values are the
 * radial speed PMWeather's ColorTables.getVelocity takes (mph, negative = toward the radar,
 * positive = away from it).
 */
public class WXMCColorTables {

    // ==================== Reflectivity (dBZ) ====================

    /** "Jordan Reed" creator table: soft blues into greens, warm core, violet and white top. */
    private static final int[][] BEN_MITCHELL_REFLECTIVITY = {
            {5, 0x4A4A6A},
            {15, 0x3A7BD5},
            {22, 0x2ECC71},
            {32, 0x1E8449},
            {38, 0xF4D03F},
            {44, 0xE67E22},
            {50, 0xC0392B},
            {56, 0x7B241C},
            {62, 0xD35BE0},
            {68, 0x7D3C98},
            {74, 0xF2F3F4}
    };

    /** College of DuPage style: grey and blue light echoes, green, yellow-red core, magenta, white. */
    private static final int[][] COD_REFLECTIVITY = {
            {5, 0x8C8C8C},
            {15, 0x5BA3C9},
            {20, 0x1F7ACB},
            {25, 0x00C85A},
            {35, 0x007A1E},
            {40, 0xF5E400},
            {45, 0xF08C00},
            {50, 0xE60000},
            {55, 0x9B0000},
            {60, 0xF000F0},
            {65, 0x8A00D4},
            {70, 0xFFFFFF},
            {75, 0x00FFFF}
    };

    /** Radar Omega style: teal light echoes, green, yellow-orange, red, pink and purple, white. */
    private static final int[][] RADAR_OMEGA_REFLECTIVITY = {
            {5, 0x6E8296},
            {15, 0x4FB0E0},
            {20, 0x22D07A},
            {30, 0x138A3C},
            {38, 0xF2F23A},
            {45, 0xF59A22},
            {50, 0xE8242A},
            {55, 0xA8122A},
            {60, 0xF36BDB},
            {65, 0xB13BE0},
            {70, 0xE8E8FF},
            {75, 0xFFFFFF}
    };

    /** RadarScope style: blue light echoes, bright to dark green, yellow, orange, reds, magenta, white. */
    private static final int[][] RADAR_SCOPE_REFLECTIVITY = {
            {5, 0x3C4C5A},
            {10, 0x5AA0C8},
            {20, 0x00E400},
            {30, 0x008C00},
            {35, 0xFFFF00},
            {40, 0xE7C000},
            {45, 0xFF9000},
            {50, 0xFF0000},
            {55, 0xD60000},
            {60, 0xC00000},
            {65, 0xFF00FF},
            {70, 0x9955C9},
            {75, 0xFFFFFF}
    };

    // ==================== Velocity (mph, negative = inbound) ====================

    /** Birchwood Designs style: greens inbound, reds outbound, pale ends, grey near zero. */
    private static final int[][] ALPHA_VELOCITY = {
            {-140, 0xE0FFE0},
            {-100, 0x00FF7F},
            {-60, 0x00B050},
            {-30, 0x006428},
            {-5, 0x3A5A40},
            {0, 0x777777},
            {5, 0x5A3A3A},
            {30, 0x780000},
            {60, 0xC80000},
            {100, 0xFF5050},
            {140, 0xFFE0E0}
    };

    /** NWS 8-bit velocity curve: bright to dark greens inbound, grey zero band, dark to bright reds out. */
    private static final int[][] MACDONALD_EMMERSON_VELOCITY = {
            {-74, 0x02FC02},
            {-58, 0x01E401},
            {-41, 0x01C501},
            {-30, 0x07AC04},
            {-23, 0x068F03},
            {-12, 0x047202},
            {-1, 0x7C977B},
            {1, 0x987777},
            {12, 0x890000},
            {23, 0xA20000},
            {30, 0xB90000},
            {41, 0xD80000},
            {58, 0xEF0000},
            {74, 0xFE0000}
    };

    /** Taylor's palette: cyan-white to green inbound, reds into orange and pale yellow outbound. */
    private static final int[][] SAM_BV_VELOCITY = {
            {-150, 0xA0F0FF},
            {-110, 0x20C8F0},
            {-80, 0x00E060},
            {-40, 0x008C3C},
            {-10, 0x1E4628},
            {0, 0x505050},
            {10, 0x4A1E1E},
            {40, 0x960A0A},
            {80, 0xFF2A2A},
            {110, 0xFFB400},
            {150, 0xFFF5A0}
    };

    /** StormLoopsHQ style: white-blue-teal-green inbound, reds to orange and pale yellow outbound. */
    private static final int[][] SR_RADAR_LOOPS_VELOCITY = {
            {-130, 0xF0F0FF},
            {-100, 0x4060FF},
            {-70, 0x00FFC0},
            {-40, 0x00C040},
            {-15, 0x0A5A1E},
            {0, 0x6E6E6E},
            {15, 0x6A0F0F},
            {40, 0xC01010},
            {70, 0xFF6020},
            {100, 0xFFD040},
            {130, 0xFFFFE0}
    };

    /**
     * Reflectivity colour of a preset for a value in dBZ. Below the table's lowest breakpoint (no
     * echo) PMWeather's start colour is kept; above the highest the top colour is used. Never null.
     *
     * @param preset     the reflectivity preset the player picked
     * @param val        reflectivity in dBZ
     * @param startColor PMWeather's colour for "no echo" at this pixel
     */
    public static Color getReflectivity(ColorTablePreset preset, float val, Color startColor) {
        // This switch has no default, so adding a preset constant without a table here is a
        // compile error rather than a silent fallback.
        int[][] table = switch (preset) {
            case BEN_MITCHELL -> BEN_MITCHELL_REFLECTIVITY;
            case COD -> COD_REFLECTIVITY;
            case RADAR_OMEGA -> RADAR_OMEGA_REFLECTIVITY;
            case RADAR_SCOPE -> RADAR_SCOPE_REFLECTIVITY;
            case PMWEATHER_DEFAULT -> null;
        };
        // Written as !(val >= min) so a NaN value also takes the no-echo branch; every comparison
        // with NaN is false.
        if (table == null || !(val >= table[0][0])) {
            // A fully transparent colour (alpha 0) stands in when no start colour is given, so the
            // method never returns null.
            return startColor != null ? startColor : new Color(0, 0, 0, 0);
        }
        return interpolate(table, val);
    }

    /**
     * Velocity colour of a preset, clamped to the table's ends.
     *
     * @param preset the velocity preset the player picked
     * @param vel    radial velocity as PMWeather's ColorTables.getVelocity takes it
     * @return the colour, or null (PMWEATHER_DEFAULT, or a NaN velocity) to use PMWeather's own
     */
    public static Color getVelocity(VelocityColorTablePreset preset, float vel) {
        int[][] table = switch (preset) {
            case ALPHA -> ALPHA_VELOCITY;
            case MACDONALD_EMMERSON -> MACDONALD_EMMERSON_VELOCITY;
            case SAM_BV -> SAM_BV_VELOCITY;
            case SR_RADAR_LOOPS -> SR_RADAR_LOOPS_VELOCITY;
            case PMWEATHER_DEFAULT -> null;
        };
        // NaN must not reach interpolate: every comparison there is false for NaN, so it would
        // fall through to the top outbound colour.
        if (table == null || Float.isNaN(vel)) {
            return null;
        }
        return interpolate(table, vel);
    }

    /**
     * Linear interpolation between the two breakpoints around the value, clamped at both ends.
     */
    private static Color interpolate(int[][] table, float value) {
        if (value <= table[0][0]) {
            // new Color(int) ignores any alpha bits, so table colours always come out opaque.
            return new Color(table[0][1]);
        }
        for (int i = 1; i < table.length; i++) {
            if (value <= table[i][0]) {
                // Breakpoints must rise strictly. value is above the previous breakpoint and at
                // most this one, so the divisor is positive and t is in (0, 1]. For example, COD
                // at 22.5 dBZ lies between 20 (0x1F7ACB) and 25 (0x00C85A), so t = 0.5.
                float t = (value - table[i - 1][0]) / (table[i][0] - table[i - 1][0]);
                int from = table[i - 1][1];
                int to = table[i][1];
                // Each channel is blended on its own. Continuing the example: red round(31 + (0 -
                // 31) * 0.5) = 16, green 161, blue 147.
                return new Color(
                        lerp((from >> 16) & 0xFF, (to >> 16) & 0xFF, t),
                        lerp((from >> 8) & 0xFF, (to >> 8) & 0xFF, t),
                        lerp(from & 0xFF, to & 0xFF, t));
            }
        }
        // Values above the last breakpoint are clamped to its colour.
        return new Color(table[table.length - 1][1]);
    }

    private static int lerp(int from, int to, float t) {
        // Math.round rounds halves up, so 15.5 becomes 16 and 146.5 becomes 147.
        return Math.round(from + (to - from) * t);
    }
}
