package dev.miretix.weatheraddon.radar;

/**
 * Predefined radar velocity color table presets.
 */
public enum VelocityColorTablePreset {

    ALPHA("Alpha", "Birchwood Designs velocity style"),
    MACDONALD_EMMERSON("Morgan Ellis", "NWS 8-bit velocity curve"),
    PMWEATHER_DEFAULT("PMWeather Default", "Default PMWeather Velocity"),
    SAM_BV("TaylorBV", "Taylor's velocity palette"),
    SR_RADAR_LOOPS("StormLoopsHQ", "StormLoopsHQ style");

    private final String displayName;
    private final String description;

    VelocityColorTablePreset(String displayName, String description) {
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
    public VelocityColorTablePreset next() {
        VelocityColorTablePreset[] values = values();
        // Wraps from the last constant back to the first, so the cycle order follows declaration
        // order.
        return values[(this.ordinal() + 1) % values.length];
    }

    /**
     * Maps an ordinal to the enum value, wrapping around if out of range.
     */
    public static VelocityColorTablePreset byOrdinal(int ordinal) {
        // Saved configs use name(), not ordinal, but callers of this method depend on declaration
        // order, so reordering constants changes what each ordinal maps to.
        VelocityColorTablePreset[] values = values();
        // floorMod keeps negatives in range: with 5 presets, -1 maps to index 4 and 7 maps to
        // index 2.
        return values[Math.floorMod(ordinal, values.length)];
    }
}
