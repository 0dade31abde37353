package dev.miretix.weatheraddon.radar;

/**
 * Predefined radar reflectivity color table presets.
 */
public enum ColorTablePreset {

    BEN_MITCHELL("Jordan Reed", "https://colortables.example/ creator!"),
    COD("CoD", "College of DuPage style"),
    PMWEATHER_DEFAULT("PMWeather Default", "Default PMWeather Reflectivity" ),
    RADAR_OMEGA("Radar Omega", "Radar Omega style"),
    RADAR_SCOPE("RadarScope", "RadarScope style");

    private final String displayName;
    private final String description;

    ColorTablePreset(String displayName, String description) {
        this.displayName = displayName;
        this.description = description;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Cycles to the next preset (wraps around).
     */
    public ColorTablePreset next() {
        ColorTablePreset[] values = values();
        // Wraps from the last constant back to the first, so the cycle order follows declaration
        // order.
        return values[(this.ordinal() + 1) % values.length];
    }

    /**
     * Maps an ordinal to the enum value, wrapping around if out of range.
     */
    public static ColorTablePreset byOrdinal(int ordinal) {
        // Saved configs use name(), not ordinal, but callers of this method depend on declaration
        // order, so reordering constants changes what each ordinal maps to.
        ColorTablePreset[] values = values();
        // floorMod keeps negatives in range: with 5 presets, -1 maps to index 4 and 7 maps to
        // index 2.
        return values[Math.floorMod(ordinal, values.length)];
    }
}
