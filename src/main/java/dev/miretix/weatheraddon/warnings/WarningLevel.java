/*
 * Defines nine warning levels, each with a priority from 0 to 8, a display name and a color packed
 * as 0xRRGGBB. Callers compare levels by priority, unpack the color into channels, group levels
 * into tornado or severe-thunderstorm families, and get a short text code.
 */
package dev.miretix.weatheraddon.warnings;

/**
 * Warning levels ranked by severity.
 */
public enum WarningLevel {
    /**
     * Priorities follow declaration order, but comparisons read the priority field rather than the
     * ordinal.
     */
    NONE(0, "None", 0xFFFFFF),
    STATEMENT(1, "Special Weather Statement", 0xFFE4B5),
    SVR_WARNING(2, "Severe Thunderstorm Warning", 0xFFA500),
    SVR_PDS(3, "Severe Thunderstorm Warning - PDS", 0xFFA500),
    SVR_DESTRUCTIVE(4, "Severe Thunderstorm Warning - Destructive", 0xFFA500),
    TOR_INDICATED(5, "Tornado Warning - Radar Indicated", 0xFF0000),
    TOR_CONFIRMED(6, "Tornado Warning - Confirmed", 0xFF0000),
    TOR_PDS(7, "Tornado Warning - PDS", 0xFF0000),
    TOR_EMERGENCY(8, "Tornado Emergency", 0xFF0000);

    private final int priority;
    private final String displayName;
    private final int color;

    WarningLevel(int priority, String displayName, int color) {
        this.priority = priority;
        this.displayName = displayName;
        this.color = color;
    }

    public int getPriority() {
        return priority;
    }

    public String getDisplayName() {
        return displayName;
    }

    public int getColor() {
        return color;
    }

    /**
     * Shifts and masks out one byte of the packed color; for 0xFFA500, red is 255, green 165 and
     * blue 0.
     */
    public int getRed() {
        return (color >> 16) & 0xFF;
    }

    public int getGreen() {
        return (color >> 8) & 0xFF;
    }

    public int getBlue() {
        return color & 0xFF;
    }

    public boolean isTornadoWarning() {
        return this == TOR_INDICATED || this == TOR_CONFIRMED
            || this == TOR_PDS || this == TOR_EMERGENCY;
    }

    public boolean isSevereThunderstormWarning() {
        return this == SVR_WARNING || this == SVR_PDS || this == SVR_DESTRUCTIVE;
    }

    public boolean isPDS() {
        return this == SVR_PDS || this == TOR_PDS;
    }

    /**
     * Strictly greater, so a level is never higher than itself; other must be non-null.
     */
    public boolean isHigherThan(WarningLevel other) {
        return this.priority > other.priority;
    }

    /**
     * TOR_INDICATED and TOR_CONFIRMED share "TOR", so the code alone cannot tell them apart; NONE
     * gives an empty string.
     */
    public String getShortCode() {
        return switch (this) {
            case NONE -> "";
            case STATEMENT -> "SPS";
            case SVR_WARNING -> "SVR";
            case SVR_PDS -> "SVR-PDS";
            case SVR_DESTRUCTIVE -> "SVR-DSW";
            case TOR_INDICATED -> "TOR";
            case TOR_CONFIRMED -> "TOR";
            case TOR_PDS -> "TOR-PDS";
            case TOR_EMERGENCY -> "TOR-E";
        };
    }
}
