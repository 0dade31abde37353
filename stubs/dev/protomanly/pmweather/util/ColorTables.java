// Stand-in for PMWeather's dev.protomanly.pmweather.util.ColorTables (plain, for this mod's build and launcher).
package dev.protomanly.pmweather.util;

import java.awt.Color;

/**
 * Radar colour ramps: reflectivity (dBZ) and radial velocity (mph, negative toward the radar).
 * Colours are interpolated linearly between the stops.
 */
public class ColorTables {
    private static final float[] REFLECTIVITY_STOPS = {5f, 20f, 30f, 40f, 45f, 50f, 55f, 60f, 65f, 70f};
    private static final Color[] REFLECTIVITY_COLORS = {
        new Color(100, 180, 230),  // 5 dBZ: light blue
        new Color(0, 200, 60),     // 20: green
        new Color(0, 140, 40),     // 30: dark green
        new Color(240, 230, 0),    // 40: yellow
        new Color(240, 150, 0),    // 45: orange
        new Color(230, 0, 0),      // 50: red
        new Color(160, 0, 0),      // 55: dark red
        new Color(230, 0, 200),    // 60: magenta
        new Color(140, 60, 220),   // 65: purple
        new Color(255, 255, 255),  // 70+: white
    };

    private static final float[] VELOCITY_STOPS = {-100f, -60f, -30f, -5f, 0f, 5f, 30f, 60f, 100f};
    private static final Color[] VELOCITY_COLORS = {
        new Color(120, 255, 200),  // strong inbound: pale cyan-green
        new Color(0, 230, 0),      // inbound: bright green
        new Color(0, 130, 0),      // weak inbound: dark green
        new Color(70, 100, 70),    // near zero, inbound side
        new Color(90, 90, 90),     // zero: grey
        new Color(100, 70, 70),    // near zero, outbound side
        new Color(140, 0, 0),      // weak outbound: dark red
        new Color(240, 0, 0),      // outbound: bright red
        new Color(255, 200, 120),  // strong outbound: pale orange
    };

    /**
     * The colour of reflectivity {@code val} (dBZ). Below 5 dBZ there is no echo and the ground
     * colour {@code startColor} shows; from 5 to 20 dBZ the echo fades in over it.
     */
    public static Color getReflectivity(float val, Color startColor) {
        if (val < REFLECTIVITY_STOPS[0]) {
            return startColor;
        }
        Color echo = ramp(REFLECTIVITY_STOPS, REFLECTIVITY_COLORS, val);
        if (val < REFLECTIVITY_STOPS[1]) {
            float fade = (val - REFLECTIVITY_STOPS[0]) / (REFLECTIVITY_STOPS[1] - REFLECTIVITY_STOPS[0]);
            return mix(startColor, echo, 0.4f + 0.6f * fade);
        }
        return echo;
    }

    /** The colour of radial velocity {@code vel} (mph; negative toward the radar). */
    public static Color getVelocity(float vel) {
        return ramp(VELOCITY_STOPS, VELOCITY_COLORS, vel);
    }

    private static Color ramp(float[] stops, Color[] colors, float value) {
        if (value <= stops[0]) {
            return colors[0];
        }
        for (int i = 1; i < stops.length; i++) {
            if (value <= stops[i]) {
                return mix(colors[i - 1], colors[i], (value - stops[i - 1]) / (stops[i] - stops[i - 1]));
            }
        }
        return colors[colors.length - 1];
    }

    private static Color mix(Color from, Color to, float t) {
        return new Color(
            Math.round(from.getRed() + (to.getRed() - from.getRed()) * t),
            Math.round(from.getGreen() + (to.getGreen() - from.getGreen()) * t),
            Math.round(from.getBlue() + (to.getBlue() - from.getBlue()) * t),
            Math.round(from.getAlpha() + (to.getAlpha() - from.getAlpha()) * t));
    }
}
